/*
 * A confirmation dialog with no title that asks whether to submit the test and shows a
 * caller-supplied message below that question. Its button fields keep the resume and retake names:
 * resumeTest is labelled to go back and retakeTest to submit. Every dismissal, including through
 * the back key, calls the optional disableSubmit callback.
 */
package com.altelin.common.app.assessment.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.altelin.android.lib.utils.Log;
import com.altelin.common.app.assessment.R;
import com.altelin.openformat.apv.activities.DiableSubmitButtonOFTInterface;

public  class SubmitDialog extends Dialog {

	public Button resumeTest, retakeTest;
	TextView message;
	String mSubmitMessage;
	private DiableSubmitButtonOFTInterface disableSubmit;

	@Override
	public void onBackPressed() {
		this.dismiss();
	}

	public SubmitDialog(final Context context, final String message, final DiableSubmitButtonOFTInterface disableSubmit) {
		super(context);
		this.mSubmitMessage = message;
		this.disableSubmit = disableSubmit;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		final WindowManager.LayoutParams lp = this.getWindow()
				.getAttributes();
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.height = ViewGroup.LayoutParams.MATCH_PARENT;

		super.onCreate(savedInstanceState);
		setContentView(R.layout.submit_dialog);

		initDialog();
	}

	private void initDialog() {
		// The fixed question goes into the resumeRetakeMessage view, while the supplied text goes
		// into a separate submitMessage view.
		message = (TextView) this.findViewById(R.id.resumeRetakeMessage);
		message.setText("Do you want to submit this test?");
		Log.d("Submit Message : ", "Submitting!!!!!!"+mSubmitMessage);
		((TextView) this.findViewById(R.id.submitMessage)).setText(mSubmitMessage);
		resumeTest = (Button) this.findViewById(R.id.resume);
		resumeTest.setText("Go back to test");
		retakeTest = (Button) this.findViewById(R.id.submit);
		retakeTest.setText("Submit test");

	}

	@Override
	public void dismiss() {
		super.dismiss();
		// The callback runs after super.dismiss and is skipped when the constructor was given
		// null.
		if(disableSubmit!=null)
			disableSubmit.diableSubmitButtonOFT();
		Log.e("disable", "----------------------**********************%%%%%%%%%%%%33");
	
	}
}
