/*
 * Collects a school ID and password and hands both to NewSignInManager.loginUserWithSchoolId.
 * Login is refused with a toast when either field is empty. The forgot-password link opens the
 * store's configured URL in a browser only while the store is active and the URL is non-empty.
 */
package com.altelin.ignitor;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.altelin.android.constants.Constants;

public class SchoolIDLoginActivity extends AppCompatActivity {

    private EditText schoolIdET;
    private EditText passwordET;
    private String schoolId;
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_idlogin);

        GoogleAnalyticsLogger.sendScreenView(this, this.getClass().getSimpleName());

        findViewById(R.id.fab_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fields are looked up at the end of onCreate; clicks can only arrive after
                // onCreate returns, so they are set by then.
                schoolId = schoolIdET.getText().toString();
                password = passwordET.getText().toString();

                if (schoolId.isEmpty() || password.isEmpty()) {
                    Toast.makeText(SchoolIDLoginActivity.this, "Please fill all fields to continue.", Toast.LENGTH_SHORT).show();
                    return;
                }

                NewSignInManager.loginUserWithSchoolId(SchoolIDLoginActivity.this, schoolId, password);
            }
        });

        findViewById(R.id.forgot_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Constants.store.isActive()){
                    String url = Constants.store.getForgotPasswordUrlLink();
                    // Nothing happens when the store gives an empty link.
                    if (!url.equals("")) {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(i);
                    }
                }
            }
        });

        schoolIdET = (EditText) findViewById(R.id.school_id);
        passwordET = (EditText) findViewById(R.id.school_id_password);
    }
}
