/*
 * Shows a title-less login form with two text fields, a header and login and cancel buttons, all
 * exposed as public fields for the caller to read and wire up. initDialog sets them after
 * setContentView when the dialog is first shown, and the back key is ignored.
 */
package com.altelin.common.app.assessment.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.altelin.common.app.assessment.R;

public class LoginPageDialog extends Dialog {

	public Button login;
	public Button loginCancel;
	public EditText userId;
	public EditText testId;
	public TextView header;
	
	public LoginPageDialog(Context context) {
		super(context);
		
	}

	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout params are changed before super.onCreate here, and the no-title request still
		// comes before any content is set.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.FILL_PARENT;
		params.height = WindowManager.LayoutParams.FILL_PARENT;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_page_dialog);
		initDialog();
	}
	
	private void initDialog() {
		login = (Button) findViewById(R.id.login);
		loginCancel = (Button) findViewById(R.id.cancel_login);
		userId =  (EditText)findViewById(R.id.userId);
		testId =  (EditText)findViewById(R.id.testPwd);
		header =  (TextView)findViewById(R.id.header);
	}
	
	@Override
	public void onBackPressed() {
		
	}
}
