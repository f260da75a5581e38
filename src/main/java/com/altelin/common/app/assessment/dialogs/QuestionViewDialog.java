/*
 * Shows the question_view_dialog layout as a full-screen dialog with no title, and the back key
 * simply dismisses it.
 */
package com.altelin.common.app.assessment.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.altelin.android.lib.utils.Log;
import com.altelin.common.app.assessment.R;

public class QuestionViewDialog extends Dialog {

    @Override
	public void onBackPressed() {
		this.dismiss();
	}

	public QuestionViewDialog(final Context context) {
        super(context);
        
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The title feature must be requested before content is set, so this runs ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.question_view_dialog);
       
        setOnKeyListener(new DialogInterface.OnKeyListener() {
   		@Override
   		public boolean onKey(final DialogInterface dialog, final int keyCode,
   		final KeyEvent event) {
   		Log.d("HintsSubmitDialogFragment", "onKey");
   		if (keyCode == KeyEvent.KEYCODE_HOME) {
   			Log.d("HintsSubmitDialogFragment", "KEYCODE_HOME");
   		}
   		if (keyCode == KeyEvent.KEYCODE_BACK) {
   			Log.d("HintsSubmitDialogFragment", "KEYCODE_BACK");
   		}
   		// Home and back keys are only logged. Returning false leaves normal key handling in
   		// effect, including onBackPressed.
   		return false;
   		}
   		});
        
    }
    
    
    
    
    @Override
    protected void onStart() {
      super.onStart();
      // In onStart the attributes are copied, widened to fill the screen and reapplied, together
      // with the fullscreen flag.
      WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
      lp.copyFrom(getWindow().getAttributes());
      lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
      lp.height = ViewGroup.LayoutParams.MATCH_PARENT;

      this.getWindow().setAttributes(lp);
      this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
