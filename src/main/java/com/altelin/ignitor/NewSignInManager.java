/*
 * Signs a user in or registers them with a backend by mobile number and password, mobile number
 * and OTP, school ID and password, or caller-supplied social login fields, and also sets name and
 * grade after sign-up. Each public entry point stores its context in the shared static mContext
 * and then starts an AsyncTask. That task shows the shared progress dialog, posts form fields
 * through NetworkHelper on a worker thread, then hides the dialog and parses the JSON reply on the
 * UI thread. On success, handleSignInResponse stores the ids and tokens, then the task opens the
 * home or grade-selection screen and finishes the calling Activity. The OTP helpers and the
 * five-argument registerUser run their request on the calling thread and show the raw reply in a
 * Toast.
 */
package com.altelin.ignitor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.provider.Settings.Secure;
import android.util.Log;
import android.widget.Toast;

import com.altelin.android.constants.Constants;
import com.altelin.android.datamanagers.UserManager;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.NetworkHelper;
import com.altelin.ignitor.application.IgnitorApplication;
import com.altelin.ignitor.application.Preferences;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and the nested tasks read the shared fields directly, so a later entry
 * point call replaces the context that an earlier task's callbacks will use.
 */
public class NewSignInManager {

    /**
     * Relative paths: the login tasks append these to DeviceUtils.getServerAddress, while sign-up
     * appends MOBILE_SIGN_UP_API to Constants.store.getBaseUrl().
     */
    private static final String MOBILE_LOGIN_API = "/phone_login.json";
    private static final String MOBILE_OTP_LOGIN_API = "/phone_otp_login.json";
    private static final String SCHOOL_ID_LOGIN_API = "/school_uid_login.json";
    private static final String MOBILE_SIGN_UP_API = "/phone_number_registration.json";
    private static final String USER_DETAILS_API = "/api/v2/user/set_user_details.json";
    private static final String TAG = NewSignInManager.class.getSimpleName();
    /**
     * Holds only the most recently shown dialog, which is the one hideProgressDialog dismisses.
     */
    private static ProgressDialog progressDialog;
    /**
     * Used for dialogs, preference writes, broadcasts, network calls and Activity casts, so it
     * must be set before any task starts. Several paths cast it to Activity, and two of them cast
     * it to a specific screen class.
     */
    private static Context mContext;

    /**
     * A dialog can't be attached to the window of a finishing or destroyed Activity, so nothing is
     * shown in that case.
     */
    private static void showProgressDialog() {
        if (isActivityFinished())
            return;
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    /**
     * A context that is not an Activity counts as not finished, so the dialog is still built with
     * it.
     */
    private static boolean isActivityFinished() {
        boolean status = false;
        if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            status = activity.isFinishing() || activity.isDestroyed();
        }

        return status;
    }

    /**
     * The null check covers a task that finishes before any dialog was ever shown, for example
     * when showProgressDialog returned early.
     */
    private static void hideProgressDialog() {
        if (isActivityFinished())
            return;

        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Returns 1 when the number is registered, 0 when it is not registered but an OTP was sent,
     * and -1 in every other case. For example, {"is_registered":false,"otp_sent":true} gives 0,
     * and {"is_registered":false} throws on the missing otp_sent key and stays -1.
     */
    public static int isUserRegistered(Context context, String mobileNumber) {
        String URL = Constants.store.getBaseUrl() + "/verify_mobile_registration";
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("phone_number", mobileNumber);
        String results = NetworkHelper.getJsonResponse(URL, paramMap, context);

        Log.d(TAG, results);
        Toast.makeText(context, results, Toast.LENGTH_SHORT).show();

        // -1 is also the result when the reply is not JSON or has no is_registered key, because
        // the exception skips both assignments.
        int isUserRegistered = -1;
        try {
            JSONObject object = new JSONObject(results);

            boolean isRegistered = object.getBoolean("is_registered");
            isUserRegistered = isRegistered ? 1 : -1;

            if (!isRegistered) {
                boolean otp = object.getBoolean("otp_sent");
                isUserRegistered = otp ? 0 : -1;
            }

        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return isUserRegistered;
    }

    /**
     * Runs the request on the calling thread; the reply text is shown as a Toast before it is
     * checked.
     */
    public static boolean resendOtp(Context context, String mobileNumber) {
        String URL = Constants.store.getBaseUrl() + "/resend_otp";
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("phone_number", mobileNumber);
        String results = NetworkHelper.getJsonResponse(URL, paramMap, context);

        Log.d(TAG, results);
        Toast.makeText(context, results, Toast.LENGTH_SHORT).show();

        // Success means the text "true" appears anywhere in the reply, so {"sent":true} gives true
        // and any other field whose text contains "true" would also match.
        return results.contains("true");
    }

    /**
     * Runs on the calling thread like resendOtp and uses the same substring test, so for
     * {"verified":true} it returns true.
     */
    public static boolean verifyOtp(Context context, String mobileNumber, String otp) {
        String URL = Constants.store.getBaseUrl() + "/verify_otp.json";
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("phone_number", mobileNumber);
        paramMap.put("otp", otp);
        String results = NetworkHelper.getJsonResponse(URL, paramMap, context);

        Log.d(TAG, results);
        Toast.makeText(context, results, Toast.LENGTH_SHORT).show();

        return results.contains("true");
    }

    /**
     * Arguments are passed as params[0]=schoolId and params[1]=password, the order doInBackground
     * reads them in.
     */
    public static void loginUserWithSchoolId(Context context, String schoolId, String password) {
        mContext = context;
        LoginUserWithSchoolIdAsyncTask task = new LoginUserWithSchoolIdAsyncTask();
        task.execute(schoolId, password);
    }

    public static void loginUserWithMobileNumber(Context context, String mobileNumber, String password) {
        mContext = context;
        LoginUserWithMobileAsyncTask task = new LoginUserWithMobileAsyncTask();
        task.execute(mobileNumber, password);
    }

    /**
     * The OTP travels as params[1] and is sent as user[otp] by LoginUserWithMobileOtpAsyncTask.
     */
    public static void loginUserWithOtp(Context context, String mobileNumber, String otp) {
        mContext = context;
        LoginUserWithMobileOtpAsyncTask task = new LoginUserWithMobileOtpAsyncTask();
        task.execute(mobileNumber, otp);
    }

    public static void registerUser(Context context, String mobileNumber, String otp, String name, String board, String grade) {
        mContext = context;
        RegisterUserAsyncTask task = new RegisterUserAsyncTask();
        // Grade is passed before board to match doInBackground's params[3]=grade and
        // params[4]=board. The OTP is params[1] and is sent as user[password].
        task.execute(mobileNumber, otp, name, grade, board);
    }

    /**
     * On success the task saves name and grade locally and opens the home screen. The caller must
     * be an Activity because it is finished afterwards.
     */
    public static void setUserDetails(Context context, String name, String grade) {
        mContext = context;
        SetUserDetailsAsyncTask task = new SetUserDetailsAsyncTask();
        task.execute(name, grade);
    }

    /**
     * Overload without an OTP: it makes an 8-character random password and sends it with the
     * device fields. It runs on the calling thread and shows the reply in a Toast without
     * returning it.
     */
    public static void registerUser(Context context, String mobileNumber, String name, String board, String grade) {
        String URL = Constants.store.getBaseUrl() + MOBILE_SIGN_UP_API;

        String androidId = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
        String device_info = DeviceUtils.getDeviceInfo(context) + "";
        String otp = generateRandomString(8);

        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("user[phone_number]", mobileNumber);
        paramMap.put("user[password]", otp);
        paramMap.put("user[name]", name);
        paramMap.put("user[grade]", grade);
        paramMap.put("user[board]", board);
        paramMap.put("device[android_id]", androidId);
        paramMap.put("device[mac_id]", androidId);
        paramMap.put("device[info]", device_info);

        String results = NetworkHelper.getJsonResponse(URL, paramMap, context);
        Log.d(TAG, results);
        Toast.makeText(context, results, Toast.LENGTH_LONG).show();
    }

    /**
     * Builds a 62-character alphabet (26 upper, 26 lower, 10 digits) and picks each character
     * uniformly with SecureRandom.nextInt(62). For textSize 8 that gives 62^8 possible strings.
     * Locale.ROOT keeps the lowercase letters ASCII even on a Turkish-locale device, where a
     * default-locale "I" would become a dotless i.
     */
    private static String generateRandomString(int textSize) {
        String lettersAndDigits = "ABCDEFGHIJKLMNOPQRSTUVWXYZ" +
                "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toLowerCase(Locale.ROOT) +
                "0123456789";
        Random rand = new SecureRandom();

        String retVal = "";
        for (int i = 0; i < textSize; i++) {
            retVal += lettersAndDigits.charAt(rand.nextInt(lettersAndDigits.length()));
        }

        return retVal;
    }

    /**
     * Returns "" when the key is missing. org.json returns the text "null" for a JSON null value,
     * which is why callers compare against "null".
     */
    private static String getStringFromJsonObject(JSONObject object, String key) {

        try {
            return object.getString(key);
        } catch (JSONException e) {

            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns false when the key is missing or its value is not a boolean.
     */
    private static Boolean getBooleanFromJsonObject(JSONObject object, String key) {

        try {
            return object.getBoolean(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Any parse failure, including a non-JSON reply or a missing sign_in key, counts as not signed
     * in.
     */
    private static boolean isSignedIn(String results) {
        try {
            return new JSONObject(results).getBoolean("sign_in");
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Writes are applied in order, and an exception stops the rest. If "user" is missing, nothing
     * is stored. If "user.profile" is missing, the id, device id and token are already saved but
     * the photo, login kind, user row and saveSignIn are skipped. mContext must be an Activity
     * because of the cast passed to SignInManager.saveSignIn.
     */
    public static void handleSignInResponse(String results, boolean isMyMilestoneLogin) {
        try {
            JSONObject main = new JSONObject(results);

            boolean sign_in = getBooleanFromJsonObject(main, "sign_in");

            String message = getStringFromJsonObject(main, "message");

            // The failure message is shown with the application context, so it does not depend on
            // mContext.
            if (!sign_in) {
                Toast.makeText(IgnitorApplication.getContext(), message, Toast.LENGTH_SHORT).show();
                Log.d(TAG, message);
                return;
            }

            Log.d(TAG, message);

            JSONObject userObj = main.getJSONObject("user");

            String altelin_id = getStringFromJsonObject(userObj, "altelin_id");
            // The id is kept both in the private "USER_INFO" preferences file and in Preferences.
            mContext.getSharedPreferences("USER_INFO", Context.MODE_PRIVATE).edit()
                    .putString("altelin_id", altelin_id).apply();

            Preferences.getInstance(IgnitorApplication.getContext()).setAltelinId(altelin_id);

            String device_id = getStringFromJsonObject(main, "device_id");
            Preferences.getInstance(IgnitorApplication.getContext()).setDeviceId(device_id);

            String autoLoginToken = getStringFromJsonObject(main, "authentication_token");
            Preferences.getInstance(IgnitorApplication.getContext()).setAutologinToken(autoLoginToken);

            String profileImageUrl = getStringFromJsonObject(userObj.getJSONObject("profile"), "photo");
            // Skips both a JSON null photo, which reads as "null", and the case where no value
            // could be read.
            if (profileImageUrl != null && !"null".equals(profileImageUrl))
                Preferences.getInstance(IgnitorApplication.getContext()).setUserProfileImageURL(profileImageUrl);
            Preferences.getInstance(IgnitorApplication.getContext()).setIsMylestoneLogin(isMyMilestoneLogin);

            // The row insert result is only logged; saveSignIn runs whether or not it succeeded.
            boolean isSuccessful = UserManager.insertOrUpdateIntoUsersTable(userObj);
            SignInManager.saveSignIn((Activity) mContext, main);

            if (isSuccessful) {
                Log.d(TAG, "handleSignInResponse: User row created successfully");
            } else {
                Log.d(TAG, "handleSignInResponse: User row creation failed");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a new mutable map on each call so callers can add their own fields. The Android ID
     * fills both android_id and mac_id, and the institute id is turned into a string by
     * concatenation.
     */
    private static Map<String, String> getLoginParamsMap() {
        String institute_id = Constants.store.getInstituteId() + "";
        String androidId = Secure.getString(mContext.getContentResolver(), Secure.ANDROID_ID);
        String device_info = DeviceUtils.getDeviceInfo(mContext) + "";
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("device[android_id]", androidId);
        paramMap.put("device[mac_id]", androidId);
        paramMap.put("device[info]", device_info);
        paramMap.put("user[inst]", institute_id);
        return paramMap;
    }

    /**
     * Sends three app broadcasts and then starts the home screen by explicit component with
     * rebuild_course=true. FLAG_ACTIVITY_NEW_TASK lets startActivity work even when mContext is
     * not an Activity. CLEAR_TOP removes any screens above an existing home instance.
     */
    private static void launchIgnitorHome() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.putExtra("rebuild_course", true);
        intent.setComponent(new ComponentName("com.schand.mystudygear", "com.altelin.ignitor.IgnitorHomeScreenActivity"));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent notificationIntent = new Intent("com.schand.mystudygear.com.altelin.data.sync.all");
        mContext.sendBroadcast(notificationIntent);
        Intent AppUpdatedIntent = new Intent("com.schand.mystudygear.com.altelin.android.apps.updated");
        mContext.sendBroadcast(AppUpdatedIntent);
        mContext.sendBroadcast(new Intent("com.schand.mystudygear.com.altelin.android.user.loggedin"));
        mContext.startActivity(intent);
    }

    public static boolean registerMobileNumber(String mobileNumber) {
        return true;
    }

    /**
     * School ID login is the only flow that calls handleSignInResponse with
     * isMyMilestoneLogin=true.
     */
    private static class LoginUserWithSchoolIdAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected String doInBackground(String... params) {
            MathJaxHelper.setup();

            String URL = DeviceUtils.getServerAddress(IgnitorApplication.getContext()) + SCHOOL_ID_LOGIN_API;
            String schoolId = params[0], password = params[1];

            // Starts from the shared device and institute fields, then adds the school
            // credentials.
            Map<String, String> paramMap = getLoginParamsMap();
            paramMap.put("user[school_uid]", schoolId);
            paramMap.put("user[password]", password);

            String results = NetworkHelper.getJsonResponse(URL, paramMap, mContext);

            return results;
        }

        @Override
        protected void onPostExecute(String results) {
            super.onPostExecute(results);
            hideProgressDialog();

            // On failure the reply's message is shown. A reply that is not JSON or has no message
            // only prints a stack trace, so the user sees no feedback.
            if (isSignedIn(results)) {
                handleSignInResponse(results, true);
                launchIgnitorHome();
                ((Activity) mContext).finish();
            } else {
                try {
                    JSONObject resultJson = new JSONObject(results);
                    String message = resultJson.getString("message");
                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * currentMobile is written in doInBackground and read in onPostExecute. AsyncTask makes fields
     * set in the background visible to onPostExecute.
     */
    private static class LoginUserWithMobileOtpAsyncTask extends AsyncTask<String, Void, String> {

        private String currentMobile = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected String doInBackground(String... params) {
            MathJaxHelper.setup();

            // Unlike the mobile and school logins, this request omits user[inst] and adds
            // user[package_id].
            String URL = DeviceUtils.getServerAddress(IgnitorApplication.getContext()) + MOBILE_OTP_LOGIN_API;
            String mobileNumber = params[0], otp = params[1];

            String androidId = Secure.getString(mContext.getContentResolver(), Secure.ANDROID_ID);
            String device_info = DeviceUtils.getDeviceInfo(mContext) + "";

            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("user[phone_number]", mobileNumber);
            paramMap.put("user[password]", "4123");
            paramMap.put("user[otp]", otp);
            paramMap.put("user[package_id]", "com.schand.mystudygear");
            paramMap.put("device[mac_id]", androidId);
            paramMap.put("device[android_id]", androidId);
            paramMap.put("device[info]", device_info);

            String results = NetworkHelper.getJsonResponse(URL, paramMap, mContext);

            currentMobile = mobileNumber;

            return results;
        }

        @Override
        protected void onPostExecute(String results) {
            super.onPostExecute(results);
            hideProgressDialog();

            try {
                JSONObject resultJson = new JSONObject(results);
                boolean isSignIn = resultJson.getBoolean("sign_in");

                // The mobile number is saved before handleSignInResponse, so it is kept even if a
                // later step in that method throws.
                if (isSignIn) {
                    Preferences.getInstance(mContext).setIsMylestoneLogin(false);
                    mContext.getSharedPreferences("USER_INFO", Context.MODE_PRIVATE).edit()
                            .putString("mobile", currentMobile).apply();

                    handleSignInResponse(results, false);

                    // A true is_setup_complete opens home; false opens grade selection with the
                    // mobile number. If the key is missing, the exception skips both screens and
                    // the finish call, although sign-in data is already stored.
                    boolean isSetupComplete = resultJson.getBoolean("is_setup_complete");
                    if (isSetupComplete)
                        launchIgnitorHome();
                    else {
                        Intent intent = new Intent(mContext, GradeSelectionActivity.class);
                        intent.putExtra("mobile_number", currentMobile);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    }
                    ((Activity) mContext).finish();
                } else {
                    String message = resultJson.getString("message");
                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Password login for mobile numbers. onPostExecute casts mContext to
     * MobileNumberLoginActivity, so loginUserWithMobileNumber must be called from that screen.
     */
    private static class LoginUserWithMobileAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected String doInBackground(String... params) {
            MathJaxHelper.setup();

            String URL = DeviceUtils.getServerAddress(IgnitorApplication.getContext()) + MOBILE_LOGIN_API;
            String mobileNumber = params[0], password = params[1];

            String institute_id = Constants.store.getInstituteId() + "";
            String androidId = Secure.getString(mContext.getContentResolver(), Secure.ANDROID_ID);
            String device_info = DeviceUtils.getDeviceInfo(mContext) + "";

            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("user[phone_number]", mobileNumber);
            paramMap.put("user[password]", password);
            paramMap.put("user[inst]", institute_id);
            paramMap.put("device[android_id]", androidId);
            paramMap.put("device[mac_id]", androidId);
            paramMap.put("device[info]", device_info);

            // The reply is parsed here and again in onPostExecute; storing the number now keeps it
            // off the UI thread.
            String results = NetworkHelper.getJsonResponse(URL, paramMap, mContext);

            if (isSignedIn(results)) {
                mContext.getSharedPreferences("USER_INFO", Context.MODE_PRIVATE).edit()
                        .putString("mobile", mobileNumber).apply();
            }

            return results;
        }

        @Override
        protected void onPostExecute(String results) {
            super.onPostExecute(results);
            hideProgressDialog();

            // A successful sign-in always goes to the home screen; this flow does not check
            // is_setup_complete.
            if (isSignedIn(results)) {
                handleSignInResponse(results, false);
                launchIgnitorHome();
                ((MobileNumberLoginActivity) mContext).finish();
            } else {
                try {
                    JSONObject resultJson = new JSONObject(results);
                    String message = resultJson.getString("message");
                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Sign-up sends no device fields or institute id, and posts to the base URL instead of the
     * server address used by the login tasks.
     */
    private static class RegisterUserAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected String doInBackground(String... params) {
            MathJaxHelper.setup();

            String URL = Constants.store.getBaseUrl() + MOBILE_SIGN_UP_API;
            String mobileNumber = params[0], password = params[1], name = params[2], grade = params[3], board = params[4];

            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("user[phone_number]", mobileNumber);
            paramMap.put("user[password]", password);
            paramMap.put("user[name]", name);
            paramMap.put("user[grade]", grade);
            paramMap.put("user[board]", board);

            String results = NetworkHelper.getJsonResponse(URL, paramMap, mContext);

            Log.d(TAG, results);

            return results;
        }

        @Override
        protected void onPostExecute(String results) {
            super.onPostExecute(results);
            hideProgressDialog();

            // Success is the substring "true" anywhere in the reply, and nothing is shown
            // otherwise. On success it opens the login screen by explicit component and finishes
            // the caller, which must be a GradeSelectionActivity because of the cast.
            if (results.contains("true")) {
                Toast.makeText(mContext, "Please login to continue", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.schand.mystudygear", "com.altelin.ignitor.MobileNumberLoginActivity"));
                mContext.startActivity(intent);
                ((GradeSelectionActivity) mContext).finish();
            }
        }
    }

    private static class SetUserDetailsAsyncTask extends AsyncTask<String, Void, String> {

        /**
         * Name and grade are copied here in the background so onPostExecute can save them after a
         * successful reply; the "-" values remain only if doInBackground never runs.
         */
        String profileName="-", profileGrade="-";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected String doInBackground(String... params) {
            // The request carries only name and grade, with no device fields.
            String URL = DeviceUtils.getServerAddress(IgnitorApplication.getContext()) + USER_DETAILS_API;
            String name = params[0], grade = params[1];

            profileName = name;
            profileGrade = grade;

            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("user[name]", name);
            paramMap.put("user[grade]", grade);

            String results = NetworkHelper.getJsonResponse(URL, paramMap, mContext);
            MathJaxHelper.setup();

            Log.d(TAG, results);

            return results;
        }

        @Override
        protected void onPostExecute(String results) {
            super.onPostExecute(results);
            hideProgressDialog();

            // A reply containing "true" saves the details locally, opens home and finishes the
            // caller. Any other reply shows a fixed error Toast.
            if (results.contains("true")) {
                UserManager.setGradeSelectionDetails(profileName, profileGrade);
                launchIgnitorHome();
                ((Activity) mContext).finish();
            } else
                Toast.makeText(mContext, "Error updating details.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Public, and constructed directly instead of through a static entry point, so its constructor
     * is the place where it sets the shared context.
     */
    public static class SocialLoginAsyncTask extends AsyncTask<String, Void, String> {

        /**
         * The caller's map is changed in place: package_id and the device fields are added, and
         * putAll replaces any caller values under the same keys. The map must therefore be
         * mutable.
         */
        Map<String, String> loginParams;

        public SocialLoginAsyncTask(Context context, Map<String, String> loginParams) {
            this.loginParams = loginParams;
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected String doInBackground(String... params) {
            MathJaxHelper.setup();

            // The full URL comes from the store, not from a base URL plus one of the paths above.
            String URL = Constants.store.getSocialSignInUrl();

            loginParams.put("package_id", "com.schand.mystudygear");
            loginParams.putAll(getLoginParamsMap());
            String results = NetworkHelper.getJsonResponse(URL, loginParams, mContext);

            return results;
        }

        @Override
        protected void onPostExecute(String results) {
            super.onPostExecute(results);
            hideProgressDialog();

            try {
                JSONObject resultJson = new JSONObject(results);
                boolean isSignIn = resultJson.getBoolean("sign_in");

                // Follows the same success steps as the OTP flow, but grade selection gets an
                // empty mobile_number because no number is known here.
                if (isSignIn) {
                    Preferences.getInstance(mContext).setIsMylestoneLogin(false);
                    handleSignInResponse(results, false);

                    boolean isSetupComplete = resultJson.getBoolean("is_setup_complete");
                    if (isSetupComplete)
                        launchIgnitorHome();
                    else {
                        Intent intent = new Intent(mContext, GradeSelectionActivity.class);
                        intent.putExtra("mobile_number", "");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    }
                    ((Activity) mContext).finish();
                } else {
                    String message = resultJson.getString("message");
                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }
}
