/*
 * Runs a sign-up screen that checks a name, email and password form, posts it to the sign-up URL
 * from Constants.store in a background task, and then signs the new user in through SignInManager.
 * Every build needs a password of 8 or more characters. The OXFORD_FAZAR build also needs an
 * uppercase letter, a lowercase letter, a digit and a special character, and it hides the
 * institute and course fields. An OTP dialog lets the user verify an email with a code or ask for
 * a new code; both calls run in AsyncTasks that read the form fields and report through toasts.
 * Google sign-in is started for a result, and that result is handed to SignInManager.
 */
package com.altelin.ignitor;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;
import com.altelin.android.lib.utils.NetworkUtils;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends Activity implements View.OnClickListener {


    private EditText mName, mEmail, mPassword, mConfirmPassword, mInstitute, mCourse;
    private Button mSubmitButton, mCancelButton;
    private TextView loginScreen;
    private TextView mHaveOtp;
    /**
     * Each showOtpDialog call replaces these three fields, and OtpVerify and ResendOtp read and
     * write them, so those tasks depend on the dialog having been shown first.
     */
    private Dialog otpDialog;
    private EditText mOtp;
    private TextView wrongOtp;
    private ProgressDialog progressDialog;
    /**
     * Request code that onActivityResult compares against to recognise the result of the Google
     * sign-in intent.
     */
    private static final int RC_SIGN_IN = 9001;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Written by resendOtpForVerification on the background thread and read by
     * ResendOtp.onPostExecute after that task finishes. It holds a success text, the server's
     * first email error, or null.
     */
    private String resendOtpErrorStr;
    /**
     * Set by signupMethod so that SignupAsyncTask.onPostExecute can tell a failed request apart
     * from a server answer whose success is false.
     */
    private boolean signupRequestFailed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView; here the request also comes
        // before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        // Asks Google sign-in for the account email and for an ID token whose audience is the
        // server client ID stored in resources.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(getResources().getString(R.string.server_client_id))
                .build();
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        init();
    }

    private void init() {
        mName = (EditText) findViewById(R.id.name_edit);
        mEmail = (EditText) findViewById(R.id.email_edit);
        mPassword = (EditText) findViewById(R.id.password_edit);
        mConfirmPassword = (EditText) findViewById(R.id.confirm_password_edit);
        mInstitute = (EditText) findViewById(R.id.institute_edit);
        mCourse = (EditText) findViewById(R.id.course_edit);
        mSubmitButton = (Button) findViewById(R.id.signup_button);
        mSubmitButton.setOnClickListener(this);
        mCancelButton = (Button) findViewById(R.id.signup_cancel_button);
        mCancelButton.setOnClickListener(this);
        loginScreen = (TextView) findViewById(R.id.sign_in_screen);
        loginScreen.setOnClickListener(this);
        mHaveOtp = (TextView) findViewById(R.id.have_otp);
        mHaveOtp.setOnClickListener(this);
        // Starts hidden, so the have_otp branch in onClick needs this view to be made visible
        // first.
        mHaveOtp.setVisibility(View.GONE);
        // The OXFORD_FAZAR build hides the institute and course inputs, but signupMethod still
        // sends their current text.
        if (Constants.BUILD_NAME == BuildName.OXFORD_FAZAR) {
            mInstitute.setVisibility(View.GONE);
            mCourse.setVisibility(View.GONE);
        }

        // Login button for google
        findViewById(R.id.google_sign_in_button).setOnClickListener(this);
        // One dialog is created here and shown again by each SignupAsyncTask, so the show and hide
        // helpers work on this shared instance.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Processing request! Please Wait...");
        progressDialog.setCanceledOnTouchOutside(false);
        mPassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String password = mPassword.getText().toString();
                if (Constants.BUILD_NAME == BuildName.OXFORD_FAZAR) {
                    // Each lookahead requires one character class somewhere in the text: an
                    // uppercase letter, a lowercase letter, a digit, and one of # ? ! @ $ % ^ & *
                    // -, with at least 8 characters overall. For example, Abcdef1! passes, while
                    // abcdef1! fails because it has no uppercase letter.
                    if ((!password.matches("^(?=.*?[A-Z])(?=.*?[a-z])(?=.*?[0-9])(?=.*?[#?!@$%^&*-]).{8,}$"))) {
                        mPassword.setError("Password must contain at least 1 Uppercase, 1 Lowercase, 1 Numeric and 1 Special Character");
                    } else {
                        if (!password.isEmpty()) {
                            mPassword.setError(null);
                            mPassword.setCompoundDrawables(null, null, null, null);
                            // The earlier call clears any drawables, and this call puts the tick
                            // at the right end; it takes resource ids, and 0 means no drawable on
                            // that side.
                            mPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.password_tick, 0);
                        }
                    }

                } else {
                    // Other builds check only the length. For example, password1 has 9 characters
                    // and passes with no further checks.
                    if (password.length() < 8) {
                        mPassword.setError("Password must be atleast 8 characters in length");
                    } else {
                        if (!password.isEmpty()) {
                            mPassword.setError(null);
                            mPassword.setCompoundDrawables(null, null, null, null);
                            mPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.password_tick, 0);
                        }
                    }
                }

            }
        });
        mConfirmPassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs only on edits to the confirm field, so later edits to the password field do
                // not re-run it; onClick compares the two fields again on submit.
                String password = mPassword.getText().toString();
                String confirmPassword = mConfirmPassword.getText().toString();
                // When both fields are empty they are equal, so neither an error nor a tick is
                // set.
                if (!password.equals(confirmPassword)) {
                    mConfirmPassword.setError("Passwords do not match");
                } else {
                    if (!confirmPassword.isEmpty()) {
                        mConfirmPassword.setError(null);
                        mConfirmPassword.setCompoundDrawables(null, null, null, null);
                        mConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.password_tick, 0);
                    }
                }

            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * One listener serves every registered view, and each view is handled according to its id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.signup_button:
                // The checks run in order: passwords match, name present, email present and
                // containing @, length of 8 or more, the build rule, then network. The first check
                // that fails shows its message and stops the chain. For example, matching
                // passwords "short7" with name and email a@b reach the length check and show the
                // length toast.
                if (!mPassword.getText().toString()
                        .equals(mConfirmPassword.getText().toString())) {
                    mConfirmPassword.setError("Passwords do not match");
                } else {
                    mConfirmPassword.setError(null);
                    mConfirmPassword.setCompoundDrawables(null, null, null, null);
                    mConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.password_tick, 0);

                    // Only an empty string is rejected here; a name of spaces counts as filled in.
                    if (!mName.getText().toString().equalsIgnoreCase("") && !mName.getText().toString().isEmpty()) {
                        if (!mEmail.getText().toString().equalsIgnoreCase("") && !mEmail.getText().toString().isEmpty()) {
                            // Only requires an @ somewhere in the text, so user@host passes
                            // without a dot.
                            if (mEmail.getText().toString().contains("@")) {
                                if (mPassword.getText().toString().length() >= 8) {
                                    // The length check above has already passed, and the regex
                                    // enforces 8 or more characters as well.
                                    if (Constants.BUILD_NAME == BuildName.OXFORD_FAZAR) {
                                        if (mPassword.getText().toString().matches("^(?=.*?[A-Z])(?=.*?[a-z])(?=.*?[0-9])(?=.*?[#?!@$%^&*-]).{8,}$")) {
                                            if (NetworkUtils.hasNetworkConectivity(this)) {
                                                new SignupAsyncTask()
                                                        .execute();
                                            } else {
                                                Toast.makeText(this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            Toast.makeText(this, "Password must contain at least 1 Uppercase, 1 Lowercase, 1 Numeric and 1 Special Character", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        if (NetworkUtils.hasNetworkConectivity(this)) {
                                            new SignupAsyncTask()
                                                    .execute();
                                        } else {
                                            Toast.makeText(this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                } else {
                                    Toast.makeText(this, "Password must be atleast 8 characters in length", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(this, "Enter complete Email-Id including @xxxxx.com ", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(this, "Email field can't be empty", Toast.LENGTH_SHORT).show();

                        }
                    } else {
                        Toast.makeText(this, "Name field can't be empty", Toast.LENGTH_SHORT).show();

                    }
                }
                break;
            case R.id.signup_cancel_button:
            case R.id.sign_in_screen:
                Intent i = new Intent(this, LoginOptionsActivity.class);
                // CLEAR_TOP together with SINGLE_TOP reuses an existing LoginOptionsActivity lower in the
                // stack and removes the activities above it, instead of creating a second
                // instance.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
                finish();
                break;
            case R.id.have_otp:
                showOtpDialog();
                break;
            case R.id.google_sign_in_button:
                // When offline, the toast appears only if SignInManager.isOfflineAccessible
                // returns true; otherwise the click has no visible effect.
                if (NetworkUtils.hasNetworkConectivity(this)) {
                initiateGoogleSignIn();
                } else {
                    if (SignInManager.isOfflineAccessible(this)) {
                        Toast.makeText(this, "Network Unavailable!", Toast.LENGTH_SHORT).show();
                    }
                }
                break;


        }
    }

    private void initiateGoogleSignIn() {
        // Builds the account-picker intent from the client configured in onCreate, and its answer
        // returns through onActivityResult under RC_SIGN_IN.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Google sign-in intent
        if (requestCode == RC_SIGN_IN) {
            // resultCode is not checked. The sign-in result parsed from the data is passed on as
            // it is, and its status tells success from failure.
            SignInManager.performGoogleSignIn(this, Auth.GoogleSignInApi.getSignInResultFromIntent(data));
        }
    }


    /**
     * method to initiate the progress dialog
     */
    private void showProgressDialog() {
        if (progressDialog != null) {
            progressDialog.show();
        }
    }


    /**
     * method to dismiss the progress dialog
     */
    private void hideProgressDialog() {
        // The isShowing check makes a second call harmless, since both the timeout runnable and
        // onPostExecute may call this.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    private void showOtpDialog() {
        // A new dialog is built on each call and replaces otpDialog, so the tasks act on the
        // dialog opened most recently.
        otpDialog = new Dialog(this);
        otpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        otpDialog.setContentView(R.layout.otp_dialog);
        // Back presses and outside taps do not close the dialog. It closes through the cancel
        // view, a successful verify or a successful resend.
        otpDialog.setCancelable(false);
        final EditText email = (EditText) otpDialog.findViewById(R.id.otp_email);
        if (!mEmail.getText().toString().isEmpty()) {
            email.setText(mEmail.getText().toString());
        }
        mOtp = (EditText) otpDialog.findViewById(R.id.otp_et);
        wrongOtp = (TextView) otpDialog.findViewById(R.id.otp_text);
        TextView submit = (TextView) otpDialog.findViewById(R.id.otp_submit);
        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!email.getText().toString().isEmpty()) {
                    // sendOtpForVerification reads mEmail rather than this dialog field, so the
                    // address typed here is copied back first.
                    if (!email.getText().toString().equals(mEmail.getText().toString())) {
                        mEmail.setText(email.getText().toString());
                    }
                    Toast.makeText(SignUpActivity.this, "please wait..",
                            Toast.LENGTH_SHORT).show();
                    new OtpVerify().execute();
                } else {
                    Toast.makeText(SignUpActivity.this, "Email field can't be empty", Toast.LENGTH_SHORT).show();
                }
            }
        });
        TextView cancel = (TextView) otpDialog.findViewById(R.id.otp_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                otpDialog.dismiss();
            }
        });
        TextView resendOtp = (TextView) otpDialog.findViewById(R.id.resend_otp);
        resendOtp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!email.getText().toString().isEmpty()) {
                    // Copied every time because resendOtpForVerification also reads mEmail.
                    mEmail.setText(email.getText().toString());
                    Toast.makeText(SignUpActivity.this, "please wait..",
                            Toast.LENGTH_SHORT).show();
                    new ResendOtp().execute();
                } else {
                    Toast.makeText(SignUpActivity.this, "Email field can't be empty", Toast.LENGTH_SHORT).show();
                }
            }
        });
        otpDialog.show();
    }


    private void launchLoginActivity() {
        try {
            // Pauses the calling thread for 2000 ms before opening the login screen; an interrupt
            // only prints the stack trace, and the method continues.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Intent i = new Intent(SignUpActivity.this, LoginOptionsActivity.class);
        // NEW_TASK lets the intent start from a context outside an existing task. CLEAR_TOP with
        // SINGLE_TOP reuses an existing LoginOptionsActivity instance.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);
        finish();
    }

    /*
     * Method to Resend the OTP for Mail verification
     */
    private boolean resendOtpForVerification() {
        // The resend request sends the institute id under user[institution_id], while
        // sendOtpForVerification sends it under user[inst].
        BasicNameValuePair emailPair = new BasicNameValuePair(
                "user[email]", mEmail
                .getText().toString());
        BasicNameValuePair instPair = new BasicNameValuePair(
                "user[institution_id]", "" + Constants.store.getInstituteId());
        String result = NetworkUtils.getOtpResponse(this, Constants.store
                .getResendOtpConfirmationUrl(), emailPair, instPair);
        JSONObject jsonResponseObject = null;
        try {

            jsonResponseObject = new JSONObject(result);

            // A failure response must carry message.email as an array, and its first entry is
            // shown to the user. If parsing fails, resendOtpErrorStr is reset to null, so the
            // generic hint is shown.
            if (jsonResponseObject.getString("status").equalsIgnoreCase(
                    "true")) {

                resendOtpErrorStr = "You will shortly receive OTP and verification link on your registered email";
                return true;
            } else {
                JSONObject messageObject = jsonResponseObject
                        .getJSONObject("message");
                JSONArray emailArray = messageObject.getJSONArray("email");
                // getString(0) takes the first error text for the email field. A missing message
                // object, a missing email array or an empty array throws JSONException, and the
                // catch below handles it.
                resendOtpErrorStr = emailArray.getString(0);
            }

        } catch (JSONException e) {
            resendOtpErrorStr = null;
            e.printStackTrace();
        }
        return false;

    }

    /*
     * Method to verify the OTP entered by user and verify
     * the same
     */
    private boolean sendOtpForVerification() {
        BasicNameValuePair emailPair = new BasicNameValuePair(
                "user[email]", mEmail
                .getText().toString());
        BasicNameValuePair otpPair = new BasicNameValuePair("user[otp]", mOtp
                .getText().toString());
        BasicNameValuePair instPair = new BasicNameValuePair("user[inst]", ""
                + Constants.store.getInstituteId());

        String result = NetworkUtils.getOtpResponse(this, Constants.store
                .getOtpConfirmationUrl(), emailPair, otpPair, instPair);

        JSONObject jsonResponseObject = null;
        boolean success = false;
        try {
            jsonResponseObject = new JSONObject(result);
            // This endpoint reports through a success key read as a string and compared
            // case-insensitively, unlike the status key in the resend call. A JSONException leaves
            // success false.
            success = jsonResponseObject.getString("success").equalsIgnoreCase(
                    "true");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (success) {
            return true;
        } else {
            return false;
        }

    }


    /*
 * Method to create the User
 */
    private boolean signupMethod() {
        BasicNameValuePair fullName = new BasicNameValuePair(
                "profile[firstname]", mName.getText().toString());
        BasicNameValuePair email = new BasicNameValuePair("user[email]", mEmail
                .getText().toString());
        BasicNameValuePair password = new BasicNameValuePair("user[password]",
                mPassword.getText().toString());
        BasicNameValuePair school_uid = new BasicNameValuePair(
                "user[school_uid]", mInstitute.getText().toString());
        BasicNameValuePair extras = new BasicNameValuePair("user[extras]",
                mCourse.getText().toString());
        // Institute and course are sent as user[school_uid] and user[extras], even in builds that
        // hide those fields.
        BasicNameValuePair inst = new BasicNameValuePair("user[inst]", ""
                + Constants.store.getInstituteId());
        String result = NetworkUtils.getSignUpJsonResponse(this, Constants.store
                .getSignUpUrl(), fullName, email, password, school_uid, extras,
                inst);
        JSONObject jsonResponseObject;
        // Reset on each call so that a failure from an earlier attempt does not change how this
        // attempt is reported.
        signupRequestFailed = false;
        // A null body is reported as a failed request, not as an email that is already registered.
        if (result == null) {
            signupRequestFailed = true;
            return false;
        }
        try {
            jsonResponseObject = new JSONObject(result);
            if (jsonResponseObject.has("success")) {
                // Android's org.json getBoolean also accepts the strings "true" and "false". A
                // missing key, a non-JSON body or a parse error also return false, but mark the
                // request as failed so the caller does not report an already-registered email.
                return jsonResponseObject.getBoolean("success");
            } else {
                signupRequestFailed = true;
                return false;
            }
        } catch (JSONException e) {
            signupRequestFailed = true;
            return false;
        }

    }

    class OtpVerify extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs off the UI thread and sends the current contents of mEmail and mOtp.
            boolean result = sendOtpForVerification();
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                Toast.makeText(SignUpActivity.this,
                        "User Created Successfully!", Toast.LENGTH_SHORT).show();
                otpDialog.dismiss();
                // An empty password means the form was not filled, so no automatic sign-in is
                // possible and the user is only told to sign in from the sign-in screen.
                if (mPassword.getText().toString().isEmpty()) {
                    Toast.makeText(SignUpActivity.this, "Please Sign in from the sign in screen", Toast.LENGTH_SHORT).show();
                } else {
                    SignInManager.performEmailPasswordSignIn(SignUpActivity.this, mEmail, mPassword);
                }
            } else {
                wrongOtp.setText(getResources().getString(
                        R.string.wrong_otp));
            }
            super.onPostExecute(result);
        }
    }

    class SignupAsyncTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {

            showProgressDialog();
            // A Handler created without arguments uses the current thread's Looper; onPreExecute
            // runs on the UI thread, so the timeout runnable runs there too.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // If the dialog is still showing after 20000 ms, the wait is reported as a
                    // timeout. The task keeps running, and its onPostExecute still shows its own
                    // toast when it finishes.
                    if (progressDialog.isShowing()) {
                        hideProgressDialog();
                        Toast.makeText(SignUpActivity.this, "Connection timed out...", Toast.LENGTH_SHORT).show();
                    }
                }
            }, 20000);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean result = signupMethod();
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            hideProgressDialog();
            // There are three outcomes. True signs the user in with the form's email and password.
            // False with signupRequestFailed set asks the user to retry. False without it means
            // the server answered success false, which is reported as an already registered email.
            if (result) {
                Toast.makeText(SignUpActivity.this,
                        "User Created Successfully! Please Wait...",
                        Toast.LENGTH_SHORT).show();
                SignInManager.performEmailPasswordSignIn(SignUpActivity.this, mEmail, mPassword);
            } else if (signupRequestFailed) {
                Toast.makeText(SignUpActivity.this, "Sign up failed. Please try again.", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(SignUpActivity.this, "Email already registered.Go back and Login.", Toast.LENGTH_LONG).show();
            }
        }

    }

    class ResendOtp extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean result = resendOtpForVerification();
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                Toast.makeText(SignUpActivity.this, "OTP has been resent!",
                        Toast.LENGTH_SHORT).show();
                otpDialog.dismiss();
            } else {
                // Null means no server message was parsed from this answer, so a generic hint is
                // shown. An empty string shows no toast at all.
                if (resendOtpErrorStr == null) {
                    Toast.makeText(SignUpActivity.this, "Please check your email", Toast.LENGTH_LONG).show();
                } else if (!resendOtpErrorStr.isEmpty()) {
                    Toast.makeText(SignUpActivity.this, resendOtpErrorStr, Toast.LENGTH_LONG).show();
                }
                // A failed resend also shows the wrong_otp text in the dialog, just as a failed
                // verify does.
                wrongOtp.setText(getResources().getString(
                        R.string.wrong_otp));
            }
            super.onPostExecute(result);
        }
    }

}
