/*
 * Shows the check_dialog layout as a title-less dialog with no views bound and no buttons wired.
 * It closes only through the back key, which onBackPressed turns into dismiss, while the key
 * listener logs home and back presses without consuming them.
 */
package com.altelin.common.app.assessment.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.altelin.android.lib.utils.Log;
import com.altelin.common.app.assessment.R;

public class CheckDialog extends Dialog {

	/**
	 * Calls dismiss rather than cancel, so no cancel listener fires when back is pressed.
	 */
	@Override
	public void onBackPressed() {
		dismiss();
	}
	public CheckDialog(Context context) {
		super(context);
	}

	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.FILL_PARENT;
		params.height = WindowManager.LayoutParams.FILL_PARENT;
		setContentView(R.layout.check_dialog);

		/**
		 * Setting up the onKeyListener;
		 */
		setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				Log.d("HintsSubmitDialogFragment","onKey");
				if (keyCode == KeyEvent.KEYCODE_HOME) {
					Log.d("HintsSubmitDialogFragment","KEYCODE_HOME");
				}
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					Log.d("HintsSubmitDialogFragment","KEYCODE_BACK");
				}

				// Returning false lets the back key go on to onBackPressed.
				return false;
			}

		});
	}


}
