/*
 * A dialog with no title, holding login and cancel buttons plus header and note text. These are
 * public fields that initDialog fills from the layout in onCreate, so callers can wire them only
 * after the dialog is created. The back key cancels the dialog.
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

import com.altelin.common.app.assessment.R;

public  class ResumePageDialog extends Dialog {

	public Button login, loginCancel;

	public TextView headerText, noteText;

	@Override
	public void onBackPressed() {
		this.cancel();
	}

	public ResumePageDialog(final Context context) {
		super(context);

	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		final WindowManager.LayoutParams lp = this.getWindow()
				.getAttributes();
		// The size is written into the window's current attribute object before the content is
		// set.
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.height = ViewGroup.LayoutParams.MATCH_PARENT;

		super.onCreate(savedInstanceState);
		setContentView(R.layout.resume_page_dialog);

		initDialog();
	}

	private void initDialog() {
		login = (Button) this.findViewById(R.id.resume_login);

		loginCancel = (Button) this.findViewById(R.id.resume_cancel_login);

		headerText = (TextView) this.findViewById(R.id.resume_header);
		noteText = (TextView) this.findViewById(R.id.resume_note);

	}

}
