package com.altelin.ignitor;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.altelin.ignitor.application.ContentItem;

/**
 * Full-screen login dialog. Its views are bound in onCreate and left public for the caller to fill
 * in and wire up.
 */
public class PasswordDialog extends Dialog {
	// field for entering user id
	public EditText userId;
	// field for entering test id (here, test id is password)
	public EditText testId;
	public TextView header;
	// button for login
	public Button login;
	public Button loginCancel;
	public String passwordCheck;
	
	public ContentItem item;
	public Intent intent;
	public Intent broadcastIntent;

	public PasswordDialog(Context context) {
		super(context);
	}

	@Override
	public void onBackPressed() {
		// disable back button
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// dialog box without the title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Create a full-screen dialog box
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		// The title feature is requested before super.onCreate and setContentView, because window
		// features cannot be requested once content is set.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_page_dialog);
		initDialog();
	}

	// binding the UI components of dialog box to the instance variables
	private void initDialog() {
		// Valid only after setContentView. Before that, these lookups return null.
		login = (Button) findViewById(R.id.login);
		loginCancel = (Button) findViewById(R.id.cancel_login);
		userId = (EditText) findViewById(R.id.userId);
		testId = (EditText) findViewById(R.id.testPwd);
		header = (TextView) findViewById(R.id.header);
	}
}
