package com.altelin.ignitor;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Entry of the OTP the server sent to the number in the "mobile_number" extra. NewSignInManager
 * signs in with it, then opens the grade selection or the home screen and closes this screen.
 */
public class MobileVerificationActivity extends AppCompatActivity {

    private EditText otpET;
    private String mobileNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_verification);
        GoogleAnalyticsLogger.sendScreenView(this, this.getClass().getSimpleName());

        mobileNumber = getIntent().getStringExtra("mobile_number");
        otpET = (EditText) findViewById(R.id.otp_et);

        findViewById(R.id.otp_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String otp = otpET.getText().toString();
                if (otp.isEmpty()) {
                    Toast.makeText(MobileVerificationActivity.this, "Please enter the OTP", Toast.LENGTH_SHORT).show();
                } else {
                    NewSignInManager.loginUserWithOtp(MobileVerificationActivity.this, mobileNumber, otp);
                }
            }
        });
    }
}
