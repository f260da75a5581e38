/*
 * Shows a password prompt as a dialog over a full-screen, untitled activity and finishes the
 * activity whenever the dialog closes. A correct entry, compared with a fixed constant ignoring
 * case, sends a broadcast with a fixed action and closes. An empty entry shows a toast and leaves
 * the dialog open. Any other entry shows a toast and finishes.
 */
package com.altelin.common.app.settings;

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

  private static final String PASSWORD = "3128edu";
  private PasswordDialog mContext;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Window features must be requested before content is added, so this comes before
    // super.onCreate.
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);

    super.onCreate(savedInstanceState);
    mContext = this;
    AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
    alertDialog.setCancelable(true);
    alertDialog.setInverseBackgroundForced(true);

    final LayoutInflater input_layout = (LayoutInflater) mContext
            .getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
    final View password_input = input_layout.inflate(
            R.layout.password_input_layout, null);

    alertDialog.setView(password_input);

    // Left empty on purpose. The real handler is set on the button after show(), replacing the
    // default click handling that would dismiss the dialog on every press, so an empty entry can
    // keep it open.
    alertDialog.setPositiveButton("Submit",
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {

              }
            });

    alertDialog.setNegativeButton("Cancel",
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
              }
            });

    final AlertDialog alert = alertDialog.create();
    // Cancel, back, the negative button and alert.dismiss all lead here, so every way of closing
    // the dialog also ends the activity.
    alert.setOnDismissListener(new
                                       DialogInterface.OnDismissListener() {
                                         @Override
                                         public void onDismiss(DialogInterface arg0) {
                                           finish();
                                         }
                                       });
    alert.show();

    // getButton returns the button only once the dialog is shown, so this call must follow show().
    alert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {

                String password = ((TextView) password_input
                        .findViewById(R.id.password_input_layout_password))
                        .getText().toString();
                // getText().toString() gives a string here, so in practice the empty-string test
                // is what triggers the toast.
                if (password == null
                        || password
                        .equalsIgnoreCase("")) {
                  Toast.makeText(mContext,
                          "Please enter your password", Toast.LENGTH_LONG)
                          .show();
                } else if(password.equalsIgnoreCase(PASSWORD))
                {
                  Intent i = new Intent(
                          "com.schand.mystudygear.com.altelin.get.homeworks");
                  // Lets receivers in stopped applications get the broadcast too.
                  i.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                  sendBroadcast(i);
                  alert.dismiss();
                  finish();
                }
                else{
                  Toast.makeText(mContext,
                          "Invalid Password!", Toast.LENGTH_LONG).show();
                  // A wrong entry ends the screen instead of allowing another try.
                  finish();
                }
              }
            });
  }

  @Override
  protected void onResume() {
    super.onResume();
  }
}
