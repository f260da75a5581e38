/*
 * Shows a password dialog and, when the typed text matches the password in its launch extras,
 * sends a broadcast to this app's own package carrying the same extras so the content can be
 * opened. The extras CONTENT_ID, CLASS_TYPE and PASSWORD set the target, the title and the
 * expected password. Every dismissal of the dialog finishes the activity, so the activity does not
 * stay open without its dialog.
 */
package com.altelin.app.filebrowser;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.altelin.lib.AltelinSecureActivity;

public class PasswordDialog extends AltelinSecureActivity {

	private PasswordDialog mContext;
	private Bundle mExtras;
	private String fileURI;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes before
		// super.onCreate and the dialog setup.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		super.onCreate(savedInstanceState);
		mContext = this;
		String dialog_pwd_var, class_type_var;
		View password_input;
		mExtras = getIntent().getExtras();

		fileURI = null;

		class_type_var = "";

		if (mExtras != null) {
			fileURI = mExtras.getString("CONTENT_ID");
			class_type_var = mExtras.getString("CLASS_TYPE");
			dialog_pwd_var = mExtras.getString("PASSWORD");

		} else {
			dialog_pwd_var = null;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

		builder.setCancelable(true);
		// A CLASS_TYPE containing assessment selects the test title; null or any other value gets
		// the content title.
		if (class_type_var != null && class_type_var.contains("assessment"))
			builder.setTitle("Please enter password to open the test");
		else
			builder.setTitle("Please enter password to open the content");
		builder.setInverseBackgroundForced(true);

		LayoutInflater factory = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
		password_input = factory.inflate(R.layout.password_input_layout, null);
		builder.setView(password_input);

		// Placeholder only, because getButton returns the button only after show(); the checking
		// listener is attached further down.
		builder.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {

			}
		});

		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		final AlertDialog alert = builder.create();

		// Cancel, the back key and a correct password all end up here and finish the activity.
		alert.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
				finish();
			}
		});

		alert.show();
		
		final String dialog_pwd_var_final = dialog_pwd_var;

		// replaces the default handler so the dialog stays open when the input is empty
		alert.getButton(alert.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String input_pwd = ((TextView) password_input.findViewById(R.id.password_input_layout_password))
						.getText().toString();
				if (input_pwd != null && !input_pwd.equalsIgnoreCase("")) {

					// The comparison ignores case. Without extras the expected password is null
					// and no input matches.
					if (input_pwd.equalsIgnoreCase(dialog_pwd_var_final)) {
						openFile(fileURI);
						alert.dismiss();
						finish();
					} else {
						Toast.makeText(mContext, "Invalid Password!", Toast.LENGTH_LONG).show();
						// A wrong password closes the activity after the toast, so another try
						// needs a new launch.
						finish();
					}
				} else {
					Toast.makeText(mContext, "Please enter your password", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	protected void openFile(String fileURI) {
		
		Intent intent_videoplay = new Intent();
		// setPackage limits delivery to this app's package. HAS_PASSWORD false is put before the
		// extras are copied, so a HAS_PASSWORD key in the launch extras overrides it.
		intent_videoplay.setAction("com.schand.mystudygear.com.altelin.intent.action.LAUNCH_FILE");
		intent_videoplay.putExtra("HAS_PASSWORD", false);
		intent_videoplay.putExtras(mExtras);
		intent_videoplay.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		intent_videoplay.setPackage(mContext.getPackageName());
		mContext.sendBroadcast(intent_videoplay);
	}

}
