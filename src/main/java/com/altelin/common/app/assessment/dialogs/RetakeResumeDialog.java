/*
 * A dialog with no title for a paused test, offering resume or retake buttons that initDialog
 * looks up and labels during onCreate. Callers attach click handling to the public button fields
 * after creation. The back key cancels, and the key listener only logs.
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
import android.widget.Button;
import android.widget.TextView;

import com.altelin.android.lib.utils.Log;
import com.altelin.common.app.assessment.R;

public class RetakeResumeDialog extends Dialog {

	public Button resumeTest, retakeTest;
	TextView message;

	@Override
	public void onBackPressed() {
		this.cancel();
	}

	public RetakeResumeDialog(final Context context) {
		super(context);

	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		final WindowManager.LayoutParams lp = this.getWindow()
				.getAttributes();
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.height = ViewGroup.LayoutParams.MATCH_PARENT;

		super.onCreate(savedInstanceState);
		setContentView(R.layout.resume_retake_dialog);

		setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(final DialogInterface dialog,
					final int keyCode, final KeyEvent event) {
				Log.d("HintsSubmitDialogFragment", "onKey");
				if (keyCode == KeyEvent.KEYCODE_HOME) {
					Log.d("HintsSubmitDialogFragment", "KEYCODE_HOME");
				}
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					Log.d("HintsSubmitDialogFragment", "KEYCODE_BACK");
				}
				// Returning false passes every key on to default handling, so the back key still
				// reaches onBackPressed.
				return false;
			}
		});

		initDialog();
	}

	private void initDialog() {
		message = (TextView) this.findViewById(R.id.resumeRetakeMessage);
		// The message and button labels are set in code and replace whatever text the layout
		// holds.
		message.setText("You have a paused Test. Do you want to ");
		resumeTest = (Button) this.findViewById(R.id.resume);
		resumeTest.setText("Resume Test");
		retakeTest = (Button) this.findViewById(R.id.retake);
		retakeTest.setText("Retake Test");

	}

}
