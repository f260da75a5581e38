/*
 * Shows the mobile-number login form and prefills the number when one is passed in. A tap on the
 * login button checks both fields and only then passes the number and password on.
 */
package com.altelin.ignitor;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Login of a registered mobile number with its password. The number comes in the
 * "mobile_number" extra from the login options; NewSignInManager signs in and closes this screen.
 */
public class MobileNumberLoginActivity extends AppCompatActivity {

    private EditText mobileET;
    private EditText passwordET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_number_login);
        GoogleAnalyticsLogger.sendScreenView(this, this.getClass().getSimpleName());

        mobileET = (EditText) findViewById(R.id.mobile_entry);
        passwordET = (EditText) findViewById(R.id.password);
        // The extra is optional; without it the number field starts empty.
        String mobile = getIntent().getStringExtra("mobile_number");
        if (mobile != null) {
            mobileET.setText(mobile);
        }

        findViewById(R.id.fab_mobile_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobileNumber = mobileET.getText().toString();
                String password = passwordET.getText().toString();
                // The number must be exactly ten characters and the password just non-empty; a
                // nine-digit number, for example, only shows the toast and nothing is sent.
                if (mobileNumber.length() != 10 || password.isEmpty()) {
                    Toast.makeText(MobileNumberLoginActivity.this, "Please fill all fields to continue.", Toast.LENGTH_SHORT).show();
                } else {
                    NewSignInManager.loginUserWithMobileNumber(MobileNumberLoginActivity.this, mobileNumber, password);
                }
            }
        });
    }
}
