/*
 * Login screen offering Google sign-in, Facebook login, a mobile number with OTP, and school id
 * with password. The two tabs switched by toggleLoginOptions set currentPos, and the shared
 * floating button reads it: position 0 checks and submits the mobile number, and any other
 * position submits school id and password to NewSignInManager. Both social routes start from the
 * map built by getSocialLoginDefaultParams, fill it from the provider's result, and pass it to
 * NewSignInManager.SocialLoginAsyncTask. The mobile route posts the number to the server and,
 * depending on the JSON reply, opens a verification or login screen and closes this one. Storage
 * and camera permissions are requested as soon as the screen is created.
 */
package com.altelin.ignitor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;

import com.altelin.android.constants.Constants;
import com.altelin.android.lib.utils.NetworkHelper;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class LoginOptionsActivity extends AppCompatActivity {


    /**
     * Read from the input fields only when the button is pressed at tab position 1.
     */
    private String schoolId;
    private String password;


    //Social Login Code
    private ProgressDialog progressDialog;
    private LoginButton loginButton;
    private CallbackManager fbCallbackManager;
    private GoogleApiClient mGoogleApiClient;

    /**
     * Request code that picks out the Google sign-in result in onActivityResult, after the
     * Facebook callback manager has seen it.
     */
    private static final int RC_SIGN_IN = 9001;
    private static final String TAG = LoginOptionsActivity.class.getSimpleName();
    /**
     * Used both by the first permission request and by the repeat request made from the rationale
     * dialog, so both results arrive in the same switch case.
     */
    private static final int PERMISSION_REQUEST_CODE = 200;

    // Login Options
    private int currentPos = 0;
    private TextView mystudygearText;
    private TextView mylestoneText;
    private View mystudygearHighlight;
    private View mylestoneHighlight;
    private LinearLayout mystudygearLoginLayout;
    private LinearLayout mylestoneLoginLayout;

    //My Studygear
    private EditText schoolIdET;
    private EditText passwordET;

    // MyLestone
    EditText mobileNumber;


    //Keys that will be sent to server
    String EMAIL_KEY = "email";
    /**
     * These names are the parameter keys sent to the server for social login; FACE_BOOK_LOGIN and
     * GOOGLE_LOGIN are the values placed under VIA_KEY to tell the server which provider was used.
     */
    String VIA_KEY = "via";
    String FACE_BOOK_LOGIN = "facebook";
    String NAME_KEY = "name";
    String MOBILE_KEY = "mobile";
    String CODE_KEY = "code";
    String SOCIAL_LOGIN_UID_KEY = "user_id";
    String GOOGLE_LOGIN = "gmail";

    /**
     * Taken from SplashScreen in onCreate; it decides whether the mobile login row is shown.
     */
    private String countryName = "";

    /**
     * Makes a new dialog on every call, so only the most recent one is held for hideProgressDialog
     * to dismiss.
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    private void hideProgressDialog() {
        // progressDialog stays null until the first show.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this and the fullscreen
        // flags come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_options);
        GoogleAnalyticsLogger.sendScreenView(this, this.getClass().getSimpleName());

        //Social login configuration for Google login.
        GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(getResources().getString(R.string.server_client_id))
                .build();

        // The options ask for the email and an ID token for the server client id; that token is
        // later sent as CODE_KEY.
        mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(Auth.GOOGLE_SIGN_IN_API, googleSignInOptions).build();

        findViewById(R.id.google_sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen account comes back through onActivityResult with RC_SIGN_IN.
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                startActivityForResult(signInIntent, RC_SIGN_IN);
            }
        });

        //Trigger facebook log in on clicking custom View
        findViewById(R.id.custom_fb_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards the tap to the real LoginButton so the callback registered in
                // setupFaceBookLogin handles the login.
                loginButton.performClick();
            }
        });

        mystudygearText = (TextView) findViewById(R.id.mystudygear_text);
        mystudygearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleLoginOptions(0);

            }
        });
        mylestoneText = (TextView) findViewById(R.id.mylestone_text);
        mylestoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleLoginOptions(1);

            }
        });
        mystudygearHighlight = findViewById(R.id.mystudygear_highlight);
        mylestoneHighlight = findViewById(R.id.mylestone_highlight);

        mystudygearLoginLayout = (LinearLayout) findViewById(R.id.mystudygear_login_layout);

        countryName = SplashScreen.countryName;

        // The mobile number row and its "or" separator are shown when the country code is "in" in
        // any letter case (for example "IN") or empty; otherwise both are removed from the layout.
        if (countryName.equalsIgnoreCase("in") || countryName == "") {
            findViewById(R.id.mobile_no_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.or_text).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.mobile_no_layout).setVisibility(View.GONE);
            findViewById(R.id.or_text).setVisibility(View.GONE);

        }

        mylestoneLoginLayout = (LinearLayout) findViewById(R.id.mylestone_login_layout);
        mobileNumber = (EditText) findViewById(R.id.mobile_entry);

        findViewById(R.id.fab_mobile_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentPos == 0) {
                    // Only the length is checked: exactly 10 characters passes, so "98765" is
                    // rejected while any 10 characters, digits or not, are sent on.
                    if (mobileNumber.getText().toString().isEmpty() || mobileNumber.getText().toString().length() != 10) {
                        Toast.makeText(LoginOptionsActivity.this, "Invalid mobile", Toast.LENGTH_SHORT).show();
                    } else {
                        handleMobileLoginFlow(mobileNumber.getText().toString());
                    }
                } else {
                    schoolId = schoolIdET.getText().toString();
                    password = passwordET.getText().toString();

                    if (schoolId.isEmpty() || password.isEmpty()) {
                        Toast.makeText(LoginOptionsActivity.this, "Please fill all fields to continue.", Toast.LENGTH_SHORT).show();
                    } else {
                        // Sign-in and what follows it are left to NewSignInManager; this screen
                        // does not show a progress dialog for this route.
                        NewSignInManager.loginUserWithSchoolId(LoginOptionsActivity.this, schoolId, password);
                    }
                }
            }
        });

        // These fields are looked up after the listener above is attached, which works because
        // they are only read when the button is clicked.
        schoolIdET = (EditText) findViewById(R.id.school_id);
        passwordET = (EditText) findViewById(R.id.school_id_password);

        // The runtime permission prompt appears right away; its answer comes back in
        // onRequestPermissionsResult.
        requestPermission();
        setupFaceBookLogin();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the screen name on the shared tracker so later hits are not tagged with this
        // screen.
        GoogleAnalyticsLogger.getDefaultTracker(this).setScreenName(null);
    }

    private void setupFaceBookLogin() {

        //Callback to invoke on clicking the facebook sign in button
        fbCallbackManager = CallbackManager.Factory.create();
        // Asking for public_profile and email is what lets the later Graph request read the user's
        // email.
        loginButton = (LoginButton) findViewById(R.id.fb_sign_in_button);
        loginButton.setReadPermissions(Arrays.asList("public_profile", "email"));

        // Clears any current Facebook access token and profile before login.
        LoginManager.getInstance().logOut();

        // Callback registration
        loginButton.registerCallback(fbCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The map starts with every key set to "", so keys this provider does not fill are
                // still sent.
                final Map<String, String> params = getSocialLoginDefaultParams();

                // The access token and user id come from the login result itself, before the
                // profile request is made.
                params.put(CODE_KEY, loginResult.getAccessToken().getToken());
                params.put(SOCIAL_LOGIN_UID_KEY, loginResult.getAccessToken().getUserId());

                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                Log.v("LoginActivity", response.toString());

                                //Extract the fields from the response.

                                params.put(EMAIL_KEY, extractFacebookFields(object, EMAIL_KEY));
                                // The request asks only for id, name and email, so a field missing
                                // from the reply, such as mobile, becomes "" through
                                // extractFacebookFields.
                                params.put(NAME_KEY, extractFacebookFields(object, NAME_KEY));
                                params.put(MOBILE_KEY, extractFacebookFields(object, MOBILE_KEY));
                                params.put(VIA_KEY, FACE_BOOK_LOGIN);

                                // Logs out once the fields are read; the app's own login goes on
                                // with the collected params.
                                LoginManager.getInstance().logOut();

                                // Runs inside the Graph callback, so the server login starts only
                                // after the profile fields are in the map.
                                NewSignInManager.SocialLoginAsyncTask socialLoginAsyncTask = new NewSignInManager.SocialLoginAsyncTask(LoginOptionsActivity.this, params);
                                socialLoginAsyncTask.execute();
                            }
                        });
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,email");
                request.setParameters(parameters);
                // Runs asynchronously; the login result handling ends here and continues in
                // onCompleted.
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "onCancel: facebook login cancelled");
            }

            @Override
            public void onError(FacebookException e) {
                Log.d(TAG, "onError: " + e.getMessage());
                e.printStackTrace();
                Toast.makeText(LoginOptionsActivity.this,
                        "Facebook signin error",
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Any exception, including a missing field or a null response object, gives "", so callers
     * always get a string to put in the params.
     */
    private String extractFacebookFields(JSONObject object, String field) {
        try {
            return object.getString(field);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private void requestPermission() {
        // The results come back in the same order as this array: storage at index 0, camera at
        // index 1.
        ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE, CAMERA},
                PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // An empty results array, as Android returns when the request is interrupted, is
                // ignored with no message.
                if (grantResults.length > 0) {
                    boolean storagePermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean cameraPermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    if (storagePermission && cameraPermission)
                        Toast.makeText(this, "Permission Granted", Toast.LENGTH_LONG).show();

                    else {
                        Toast.makeText(this, "Permission Denied", Toast.LENGTH_LONG).show();

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // Android returns true here only after an earlier denial where the
                            // user did not choose not to be asked again; in that case the OK
                            // button in the dialog repeats the request.
                            if (shouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE) ||
                                    shouldShowRequestPermissionRationale(CAMERA)) {
                                showMessageOKCancel("You need to allow access to the requested permissions",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                // The same level check again, since
                                                // requestPermissions on the activity needs API 23.
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                    requestPermissions(new String[]{WRITE_EXTERNAL_STORAGE, CAMERA},
                                                            PERMISSION_REQUEST_CODE);
                                                }
                                            }
                                        });
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Only a positive button is added; closing the dialog any other way does nothing.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .create()
                .show();
    }

    /**
     * Every key sent for social login starts as "", and each provider overwrites what it has. For
     * example, Google sign-in never sets MOBILE_KEY, so it is sent empty.
     */
    public Map<String, String> getSocialLoginDefaultParams() {
        Map<String, String> params = new HashMap<>();
        params.put(CODE_KEY, "");
        params.put(SOCIAL_LOGIN_UID_KEY, "");
        params.put(EMAIL_KEY, "");
        params.put(NAME_KEY, "");
        params.put(MOBILE_KEY, "");
        params.put(VIA_KEY, "");
        return params;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the Facebook callback manager first, so the Facebook button's
        // callback is reached; the Google result is then picked out by its request code.
        fbCallbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled Google sign-in, or any non-OK result code, ends here with no message; only
        // an OK result that reports failure shows the error toast.
        if (requestCode == RC_SIGN_IN && resultCode == Activity.RESULT_OK) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                //User successfully logged in with google
                final Map<String, String> params = getSocialLoginDefaultParams();

                GoogleSignInAccount account = result.getSignInAccount();
                // The Google ID token goes under CODE_KEY, the same key the Facebook route uses
                // for its access token.
                params.put(CODE_KEY, account.getIdToken());
                params.put(EMAIL_KEY, account.getEmail());
                params.put(NAME_KEY, account.getDisplayName());
                params.put(SOCIAL_LOGIN_UID_KEY, account.getId());
                params.put(VIA_KEY, GOOGLE_LOGIN);

                NewSignInManager.SocialLoginAsyncTask socialLoginAsyncTask = new NewSignInManager.SocialLoginAsyncTask(LoginOptionsActivity.this, params);
                socialLoginAsyncTask.execute();
            } else {
                Toast.makeText(LoginOptionsActivity.this,
                        "Google signin error",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 0 selects the first tab and any other value the second; the color, highlight and layout of
     * both tabs are set each time so exactly one shows as active.
     */
    private void toggleLoginOptions(int position) {
        if (position == 0) {
            currentPos = 0;
            mystudygearText.setTextColor(
                    ContextCompat.getColor(this, android.R.color.holo_orange_dark));
            mylestoneText.setTextColor(
                    ContextCompat.getColor(this, android.R.color.darker_gray));
            mystudygearHighlight.setVisibility(View.VISIBLE);
            mylestoneHighlight.setVisibility(View.GONE);
            mystudygearLoginLayout.setVisibility(View.VISIBLE);
            mylestoneLoginLayout.setVisibility(View.GONE);
        } else {
            currentPos = 1;
            mystudygearText.setTextColor(
                    ContextCompat.getColor(this, android.R.color.darker_gray));
            mylestoneText.setTextColor(
                    ContextCompat.getColor(this, android.R.color.holo_orange_dark));
            mystudygearHighlight.setVisibility(View.GONE);
            mylestoneHighlight.setVisibility(View.VISIBLE);
            mystudygearLoginLayout.setVisibility(View.GONE);
            mylestoneLoginLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Turns the server's reply for a phone number into the -1, 0 or 1 codes read by
     * handleResponse.
     */
    private class VerifyRegistrationAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected String doInBackground(String... params) {
            String response = "";
            // Unlike UserExistenceCheckAsyncTask, this posts to the endpoint without ".json" and
            // sends no package id.
            String url = Constants.store.getBaseUrl() + "/verify_mobile_registration";

            HashMap<String, String> postDataParams = new HashMap<String, String>();
            postDataParams.put("phone_number", params[0]);

            response = NetworkHelper.getJsonResponse(url, postDataParams, LoginOptionsActivity.this);
            Log.d(TAG, response);
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            hideProgressDialog();
            // is_registered is checked first: {"is_registered":true} gives 1,
            // {"is_registered":false,"otp_sent":true} gives 0, and both false gives -1.
            int response = -1;
            try {
                JSONObject json = new JSONObject(result);
                if (json.getBoolean("is_registered"))
                    response = 1;
                else if (json.getBoolean("otp_sent"))
                    response = 0;
                else
                    response = -1;
                handleResponse(response);
            } catch (JSONException e) {
                e.printStackTrace();
                response = -1;
                handleResponse(response);
            }
        }


    }

    /**
     * If an OTP was sent, opens verification with the number and registration flag and closes this
     * screen; otherwise the server's message is shown. A JSON error is logged and reported to the
     * user as a failure.
     */
    private class UserExistenceCheckAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected String doInBackground(String... params) {
            String response = "";
            String url = Constants.store.getBaseUrl() + "/verify_mobile_registration.json";

            HashMap<String, String> postDataParams = new HashMap<>();
            postDataParams.put("phone_number", params[0]);
            // The package id is sent with the number on this endpoint.
            postDataParams.put("package_id", "com.schand.mystudygear");

            response = NetworkHelper.getJsonResponse(url, postDataParams, LoginOptionsActivity.this);
            Log.d(TAG, response);
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            hideProgressDialog();

            try {
                JSONObject json = new JSONObject(result);
                boolean isUserRegistered = json.getBoolean("is_registered");
                boolean isOtpSent = json.getBoolean("otp_sent");
                String message = json.getString("message");

                // Only otp_sent decides the path; is_registered is passed on to the verification
                // screen instead of picking the screen itself.
                if (isOtpSent) {
                    // The number is read again from the input field rather than from the task's
                    // parameter, so it reflects the field's content when the reply arrives.
                    Intent mobileActivity = new Intent(LoginOptionsActivity.this, MobileVerificationActivity.class);
                    mobileActivity.putExtra("mobile_number", mobileNumber.getText().toString());
                    mobileActivity.putExtra("is_registered", isUserRegistered);
                    startActivity(mobileActivity);
                    finish();
                } else {
                    Toast.makeText(LoginOptionsActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Shows the OTP-failure message through the -1 case.
                handleResponse(-1);
            }
        }
    }

    private void launchMobileEditScreen(String mobile) {
        Intent mobileVerificationActivity = new Intent(LoginOptionsActivity.this, MobileVerificationActivity.class);
        // This screen gets the number under the key "mobile", while the other paths to
        // MobileVerificationActivity use "mobile_number".
        mobileVerificationActivity.putExtra("mobile", mobile);
        startActivity(mobileVerificationActivity);
    }

    private void handleMobileLoginFlow(String mobile) {
        UserExistenceCheckAsyncTask userExistenceCheckAsyncTask = new UserExistenceCheckAsyncTask();
        // Runs on the thread pool executor, so this check does not wait in the default
        // one-at-a-time AsyncTask queue behind other tasks.
        userExistenceCheckAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                mobile);
    }

    /**
     * -1 shows an error toast, 0 sends a new user to OTP verification with is_new_user set, and 1
     * sends a registered user to MobileNumberLoginActivity; any other value does nothing.
     */
    private void handleResponse(int response) {
        switch (response) {
            case -1:
                Toast.makeText(this, "Could not send otp. Please check your number", Toast.LENGTH_SHORT).show();
                break;

            case 0:
                Intent mobileActivity = new Intent(LoginOptionsActivity.this, MobileVerificationActivity.class);
                mobileActivity.putExtra("mobile_number", mobileNumber.getText().toString());
                mobileActivity.putExtra("is_new_user", true);
                startActivity(mobileActivity);
                finish();
                break;
            case 1:
                Intent intent = new Intent(LoginOptionsActivity.this, MobileNumberLoginActivity.class);
                intent.putExtra("mobile_number", mobileNumber.getText().toString());
                // The shared-element transition pairs the mobile input field with the view named
                // "mobile" in the next screen.
                startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(this,
                        mobileNumber, "mobile").toBundle());
                // Both success paths finish this activity, so going back does not return to the
                // login options.
                finish();
                break;
        }
    }
}
