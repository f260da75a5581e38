/*
 * Signs a user in through one of three paths (a typed ID and password, a Google ID token, or an
 * offline path for a user who has signed in before), then stores the server's reply in local user,
 * profile and status records. Each public entry point first saves the calling Activity in the
 * static currentActivity and then starts an AsyncTask. The task's doInBackground checks
 * credentials or registers the device over HTTP, and handleSignInResponse parses the JSON reply
 * into content-provider rows. On success onPostExecute closes the progress dialog and runs
 * InternetConnectivityCheck, which opens RegisterPowerchip or shows an alert. All state is static
 * and shared, so two sign-ins in flight at once would overwrite each other's fields.
 */
package com.altelin.ignitor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings.Secure;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.altelin.android.constants.Constants;
import com.altelin.ignitorlite.userregistration.Result;
import com.altelin.android.lib.pojos.ProfileDataEntry;
import com.altelin.android.lib.pojos.UserEntry;
import com.altelin.android.lib.pojos.UserStatusEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.Log;
import com.altelin.android.lib.utils.NetworkHelper;
import com.altelin.android.lib.utils.NetworkUtils;
import com.altelin.content.syncmanager.TimeSynchronizer;
import com.altelin.ignitor.application.Preferences;
import com.altelin.ignitorlite.userregistration.RegisterPowerchip;
import com.altelin.ui.TextView;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.HttpHost;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class has no instances. Every helper reads currentActivity for its context, its content
 * resolver, its UI thread and its toasts, so a public entry point must set that field before any
 * helper runs.
 */
public class SignInManager {
	
	/**
	 * Runs after every successful sign-in task. Its Long result picks between a blocking alert, a
	 * warning alert, or going straight on to RegisterPowerchip.
	 */
	private static class InternetConnectivityCheck extends AsyncTask<Void, Void, Long>{
		/**
		 * 24*60*60*1000 = 86,400,000 milliseconds. The product fits in an int, and it is then
		 * widened to long.
		 */
		private final static long MILLISECONDSPERDAY = 24*60*60*1000;
		/**
		 * Counts the whole days between the last sync time stored in a file and today's date from
		 * TimeSynchronizer. Integer division truncates, so a gap of 36 hours (129,600,000 ms)
		 * gives 1. A stored time of 0 means no sync has been recorded and gives 0 days.
		 */
		private long getOfflineDays(){
			long last_sync_time = DeviceUtils.getLastSyncTimeFromFile(currentActivity, "lastsynctime");
			if(last_sync_time == 0)
				return 0;
			long todays_date = TimeSynchronizer.getInstance(currentActivity).getTodayDate();
			return ((todays_date - last_sync_time) /MILLISECONDSPERDAY) ;			
		}
		@Override
		protected Long doInBackground(Void... params) {
			// Returns -1. That value is below both thresholds in onPostExecute, so the else branch
			// runs and the registration screen opens.
			long offlinedays = -1;
			return offlinedays;
		}
		
		@Override
		protected void onPostExecute(Long result){
			// A result of 3 or more shows the alert with proceed=false, where closing it only
			// finishes the Activity. A result of 1 or 2 shows a warning with the days remaining;
			// for example 2 yields "stop working in 1 more days" and proceeds on close. Anything
			// below 1 launches registration directly.
			if(result >= 3)
				showAlertAndExitIfNecessary("The application will not work as you have not connected to internet for more than 3 days. Please connect to internet.", false);
			else if(result >= 1)
				showAlertAndExitIfNecessary("You have not connected to internet for past " + result + " days. The application will stop working in " + (3 - result) + " more days." ,true);
			else
				launchPowerChipRegistration();
		}	
	}
	/**
	 * Handles the typed ID and password path. args[0] is the password from the form; the ID is
	 * already in mEmail.
	 */
	private static class SignInAsyncTask extends AsyncTask<String,String,Boolean>{
		@Override
		protected void onPostExecute(Boolean result){
			super.onPostExecute(result);
			if(result){
				// Clears the first-login preference once a sign-in succeeds. isOfflineAccessible
				// refuses the offline path while that preference is still set.
				if(Preferences.getInstance(currentActivity).getFirstLoginAttempt()){
					resetFirstLoginAtempt();
				}
				dismissProgressDialog();
				// The check starts only after the dialog is dismissed, because its follow-up may
				// finish currentActivity.
				new InternetConnectivityCheck().execute();
			} else {
				dismissProgressDialog();
			}
		}
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			// Any failure to build or show the dialog is printed and ignored, so the background
			// work still runs.
			try {
				setProgressDialogMessage("Signing in...");
				showProgressDialog();
			} catch(Exception e){
				e.printStackTrace();
			}
		}
		@Override
		protected Boolean doInBackground(String... args) {
			// The MathJax assets are unpacked on the background thread, and only after the
			// credentials are accepted.
			if(verifyCredentials(args[0]) == true){
				extractMathJaxIfNotDone();
				return true;
			} else return false;
		}
	}
	/**
	 * Same flow as SignInAsyncTask, but args[0] is a Google ID token that is sent to the server
	 * instead of being checked locally.
	 */
	private static class SocialSignInAsyncTask extends AsyncTask<String,String,Boolean>{
		@Override
		protected void onPostExecute(Boolean result){
			super.onPostExecute(result);
			if(result){
				if(Preferences.getInstance(currentActivity).getFirstLoginAttempt()){
					resetFirstLoginAtempt();
				}
				dismissProgressDialog();
				new InternetConnectivityCheck().execute();
			} else {
				dismissProgressDialog();
			}
		}
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			try {
				setProgressDialogMessage("Signing in...");
				showProgressDialog();
			} catch(Exception e){
				e.printStackTrace();
			}
		}
		@Override
		protected Boolean doInBackground(String... args) {
			if(sendIdTokenToServer(args[0]) == true){
				extractMathJaxIfNotDone();
				return true;
			} else return false;
		}
	}
	/**
	 * Handles the offline path started by isOfflineAccessible. Its result is always true, so
	 * onPostExecute always goes on to the connectivity check.
	 */
	static class OfflineSignInAsyncTask extends AsyncTask<String,String,Boolean>{
		@Override
		protected void onPostExecute(Boolean result){
			super.onPostExecute(result);
			
			// Tests the static field firstLoginAttempt, not the stored preference. That field
			// starts as true and nothing in this class assigns it, so the preference is cleared on
			// every run.
			if(firstLoginAttempt){
				resetFirstLoginAtempt();
			}
			
		    try{
		        if( mProgDialog != null && mProgDialog.isShowing() ){
		        	mProgDialog.dismiss();
		        }
		    }catch(Exception e){
		    	e.printStackTrace();
		    }
			
			new InternetConnectivityCheck().execute();
		}
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			try {
				// Builds a fresh dialog each time rather than reusing one through
				// showProgressDialog, and stores it in the shared mProgDialog so the post-execute
				// step can dismiss it.
				mProgDialog = new ProgressDialog(currentActivity);
				mProgDialog.setMessage("Signing in...");
				mProgDialog.show();
			} catch(Exception e){
				e.printStackTrace();
			}
		}
		@Override
		protected Boolean doInBackground(String... args) {
			try {
				// Registers again only when the network is up and the server returns no user JSON
				// for the stored ID. It sends the locally saved plain_password. Any exception, for
				// example from a missing local user, is printed and sign-in goes on.
				if(NetworkUtils.hasNetworkConectivity(currentActivity) && !isUserLoggedIn()){
					String username = DeviceUtils.getAltelinID(currentActivity);
					UserEntry user = UserEntry.getUser(currentActivity, username);
					String password = user.plain_password;
					registerUser(username, password);
				}
			} catch(Exception e){
				e.printStackTrace();
			}
			// Runs whether or not the re-registration above ran or succeeded.
			extractMathJaxIfNotDone();
			return true;	
		}	
	}
	
	/**
	 * Keys of the nested objects that saveToDatabase reads from the sign-in reply.
	 */
	private final static String CENTER = "center";
	private static final String SECTION = "section";
	private static final String INSTITUTION = "institution";
	private static final String CLASS = "class";
	/**
	 * When true, verifyCredentials skips both the stored-password check and the online password
	 * check, and treats the password as matching.
	 */
	private static boolean mOffice365LoginDone;
	private static Activity currentActivity;
	/**
	 * Reset to 0 by performEmailPasswordSignIn. Each recursive retry in verifyCredentials adds
	 * one, up to SIGN_IN_RETRY_LIMIT (5).
	 */
	private static int sign_in_retry_count = 0;
	private static String device_screenname;
	private static EditText mPasswordView;
	private static EditText mEmailView;
	private static final int SIGN_IN_RETRY_LIMIT = 5;
	/**
	 * mEmail holds the typed user ID. mPassword is the password that handleSignInResponse writes
	 * into the saved records; the Google path sets it to an empty string.
	 */
	private static String mEmail, mPassword;
	/**
	 * Taken from the user object of the last accepted reply. updateUserStatusInDb uses it as a
	 * fallback lookup key.
	 */
	static private String rollno;
	private static ProgressDialog mProgDialog;
	private static boolean firstLoginAttempt = true;
	/**
	 * Set by signINUser when verification throws, so that verifyCredentials does not also shake
	 * the password field after that toast.
	 */
	private static boolean mVerifyError;
	/**
	 * Path appended to the server host for the registration POST. It can be replaced through
	 * setLoginRestUrl before a sign-in starts.
	 */
	private static String loginRestUrl = "/app_user_device_registration.json";
	private static AlertDialog mAlertDialog;	
	public static void setLoginRestUrl(String url){
		loginRestUrl = url;
	}
	/**
	 * Returns false, and starts nothing, until a first sign-in has cleared the preference.
	 * Otherwise it starts the offline task and returns true at once, before that task finishes.
	 */
	public static boolean isOfflineAccessible(Activity activity){
		if(Preferences.getInstance(activity).getFirstLoginAttempt()){
			return false;
		}
		currentActivity = activity;
		performOfflineSignIn();
		return true;
	}
	
	private static void performOfflineSignIn(){
		new OfflineSignInAsyncTask().execute();
	}
	
	/**
	 * Registers this device for the given ID with the server. It returns false for a null or empty
	 * ID or password without any network call. The password is kept in mPassword so that
	 * handleSignInResponse saves it with the user records.
	 */
	public static boolean registerUser(String altelinId, String encrypted_password){
		if(altelinId == null || altelinId.isEmpty() || encrypted_password == null || encrypted_password.isEmpty())
			return false;
		mPassword = encrypted_password;
		String proto;
		// Builds the target from the configured server IP and port, using HTTPS or HTTP according
		// to the stored setting.
		if(DeviceUtils.isHttps(currentActivity) == true) proto = "https";
		else proto = "http";
		HttpHost serv = new HttpHost(DeviceUtils.getServerIp(currentActivity),
					DeviceUtils.getServerPort(currentActivity), proto);
		BasicHttpContext context = new BasicHttpContext();
		Result result = null;
		BasicNameValuePair loginName = new BasicNameValuePair("user[edutorid]", altelinId);
		BasicNameValuePair passwd = null;
		try {
            passwd = new BasicNameValuePair("user[password]", encrypted_password);
		} catch(Exception e){
			e.printStackTrace();
		}
		BasicNameValuePair deviceId = new BasicNameValuePair("user[deviceid]", DeviceUtils.getDeviceId(currentActivity));
		BasicNameValuePair instId = new BasicNameValuePair("user[inst]", "" + Constants.store.getInstituteId());
		DeviceUtils.getMacAddress(currentActivity);
		String android_id = null;
		try{
			// If reading ANDROID_ID throws, android_id stays null and is sent as a null value.
			android_id = Secure.getString(currentActivity.getContentResolver(), Secure.ANDROID_ID);
		} catch(Exception e){
			e.printStackTrace();
		}
		// device[mac_id] carries ANDROID_ID. device[android_id] carries the IMEI, or falls back to
		// ANDROID_ID when the IMEI is null.
		BasicNameValuePair macId = new BasicNameValuePair("device[mac_id]", android_id);
		String imei_number = DeviceUtils.getImeiNumber(currentActivity);
		BasicNameValuePair androidId = new BasicNameValuePair("device[android_id]", (imei_number != null)? imei_number: android_id);
		try {
			BasicNameValuePair deviceInfo = new BasicNameValuePair("device[info]",  "" + DeviceUtils.getDeviceInfo(currentActivity));
				// A network or encoding exception leaves result null. handleSignInResponse then
				// shows the generic server error and returns false.
				result = NetworkUtils.getSignInResponse(serv,context, loginName, passwd, instId, deviceId
						, macId, androidId,loginRestUrl,currentActivity, "sign_in", deviceInfo);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		return handleSignInResponse(result);
	}
	/**
	 * Creates a dialog that an outside touch cannot dismiss. If the Google result is not a
	 * success, no task starts and no message is shown.
	 */
	public static void performGoogleSignIn(Activity activity,GoogleSignInResult result){
		currentActivity = activity;
		mProgDialog = new ProgressDialog(currentActivity);
		mProgDialog.setCanceledOnTouchOutside(false);
	    Log.d(currentActivity.getClass().getName(), "handleSignInResult:" + result.isSuccess());
	    if (result.isSuccess()) {
	        // Signed in successfully, get the ID token.
	        GoogleSignInAccount acct = result.getSignInAccount();
	        String oauthCode = acct.getIdToken();
	        // The token stands in for a password, so the records saved from this reply get an
	        // empty password.
	        mPassword="";
	        new SocialSignInAsyncTask().execute(oauthCode);
	    }
	}
	/**
	 * Exceptions from dismiss are swallowed, so a dialog whose window is already gone does not
	 * fail the post-execute step.
	 */
	private static void dismissProgressDialog(){
		try {
    		if (mProgDialog != null && mProgDialog.isShowing()) {
    			mProgDialog.dismiss();
    		}
        } catch (final Exception e) {
        }
	}
	/**
	 * Creates the dialog lazily when an earlier entry point has not made one yet.
	 */
	private static void setProgressDialogMessage(String msg){
		if(mProgDialog == null)
			mProgDialog = new ProgressDialog(currentActivity);
		mProgDialog.setMessage("Signing in...");
	}
	private static void showProgressDialog(){
		if(mProgDialog == null)
			mProgDialog = new ProgressDialog(currentActivity);
		mProgDialog.show();
	}
	/**
	 * Sends the Google ID token, plus the same device fields used for registration, to the social
	 * sign-in endpoint. The reply goes through the same handleSignInResponse as a password
	 * sign-in, and any exception leaves result null, which counts as failure.
	 */
	private static boolean sendIdTokenToServer(String idToken) {
		BasicNameValuePair code = new BasicNameValuePair("code", idToken);
		Result result = null;
		String android_id = null;
		try{
			android_id = Secure.getString(currentActivity.getContentResolver(), Secure.ANDROID_ID);
		} catch(Exception e){
			e.printStackTrace();
		}
		BasicNameValuePair macId = new BasicNameValuePair("device[mac_id]", android_id);
		String imei_number = DeviceUtils.getImeiNumber(currentActivity);
		BasicNameValuePair androidId = new BasicNameValuePair("device[android_id]", (imei_number != null)? imei_number: android_id);
		try {
			BasicNameValuePair deviceInfo = new BasicNameValuePair("device[info]",  "" + DeviceUtils.getDeviceInfo(currentActivity));
			result = NetworkUtils.getSocialSignInJsonResponse(currentActivity, code, macId, androidId, deviceInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return handleSignInResponse(result);
	}
	/**
	 * Accepts a reply only when the request succeeded, desc parses as a JSON object, sign_in is
	 * true, the user is primary or enrolled, and both device_id and user are present. Each
	 * rejection shows a toast and returns false. On acceptance it writes the device ID file, the
	 * user status, all entity records and the auto-login token.
	 */
	private static boolean handleSignInResponse(Result result){
		if(result == null || !result.isSuccess){
			String msg = "Server error: please retry or report to support";
			if(result != null){
				// A failed Result shows the server's own desc text instead of the generic message.
				msg = result.desc;
			}
			log(msg);
			return false;
		}
		boolean sign_in = false;
		boolean is_primary = false;
		boolean is_enrolled;
		String message = null;
		String user_device_id;
		JSONObject jArr;
		try {
			jArr = new JSONObject(result.desc);
		} catch (Exception e) {
			String msg = "Server error: please retry or report to support";
			log(msg);
			return false;
		}

		try {
			try {
				// A missing message or sign_in key is only printed. sign_in then stays false, and
				// the reply is rejected below with a toast of message, which may be null.
				message = jArr.getString("message");
			} catch(Exception e){
				e.printStackTrace();
			}
			try {
				sign_in = jArr.getBoolean("sign_in");
			} catch(Exception e){
				e.printStackTrace();
			}
			is_primary = jArr.has("is_primary") ? jArr.getBoolean("is_primary"): false;
			is_enrolled = jArr.has("is_enrolled") ? jArr.getBoolean("is_enrolled"): false;
		} catch (JSONException e) {
			log("Server error: please retry or report to support");
			return false;
		}
		if(!sign_in){
			log(message);
			return false;
		}
		// A secondary user must be enrolled. For example, is_primary=false with is_enrolled=true
		// passes, while both false, or both missing, is rejected.
		if(!is_primary && !is_enrolled){
			log("Userid error: incorrectly configured userid, please report to support");
			log("Only Enrolled secondary users can sign in!");
			return false;
		}
		final GsonBuilder gsonBuilder = new GsonBuilder();
		final Gson gson = gsonBuilder.create();
		try {
			try{
				// Only a missing device_id reaches this catch. writeFileData reports write
				// failures through its return value, and that value is not checked here.
				user_device_id = jArr.getString("device_id");
				File ff = new File("/data/data/com.cbo.bookden", ".deviceid");
				writeFileData(ff, user_device_id);
			} catch(Exception e){
				log("Unable to fetch user details from cloud");
				return false;
			}
			
			JSONObject user;
			try{
				user = jArr.getJSONObject("user");
			} catch(Exception e){
				log("Unable to fetch user details from cloud");
				return false;
			}
			
			if(user != null){
				// Both calls use mPassword. Any exception from them, such as bad Gson input or a
				// non-numeric ID, reaches the outer catch and rejects the sign-in.
				updateUserStatusInDb(user.getString("edutorid"), mPassword);
				saveToDatabase(mPassword, jArr, gson);
			}
			// retrieve and store the authentication token
			try {
			    // The token is optional. If it is missing the sign-in still succeeds, with no
			    // auto-login token stored.
			    String auth_token = jArr.getString("authentication_token");
			    Preferences.getInstance(currentActivity).setAutologinToken(auth_token);
            } catch (Exception e) {
			    e.printStackTrace();
            }
			if(user != null)
				rollno = user.getString("rollno");
			return true;
		} catch (Exception e){
			e.printStackTrace();
			return false;
		}
	}
	private static void log(final String msg){
		// Posts the toast to the UI thread, so the background tasks can call this directly.
		currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				Toast.makeText(currentActivity, msg, Toast.LENGTH_LONG).show();
			}
		});
	}
	/**
	 * Creates the file if it is missing and overwrites its whole content. It returns false on any
	 * exception instead of throwing.
	 */
	private static boolean writeFileData(File homeDirectoryPathofPortal, String fileData){
		try{
			if (!homeDirectoryPathofPortal.exists()) {
				homeDirectoryPathofPortal.createNewFile();
			}
			FileWriter fw = new FileWriter(homeDirectoryPathofPortal.getAbsoluteFile());
			BufferedWriter bw = new BufferedWriter(fw);
			bw.write(fileData);
			bw.close();
			return true;
		} catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
	/** The newer login screens' sign-in replies fill this same user store: the user, its profile and its login status. */
	public static void saveSignIn(Activity activity, JSONObject jArr) {
		// Passes a null password for the entity record and an empty one for the status record, so
		// no password from this reply is stored.
		currentActivity = activity;
		try {
			saveUserData(jArr.getJSONObject("user"), null);
			updateUserStatusInDb(jArr.getJSONObject("user").getString("edutorid"), "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Resolves the ID through the local user table and returns early unless the result contains a
	 * hyphen. The number after the first hyphen becomes the status key; for example "AB-1234"
	 * gives 1234. If no local user exists, the password is appended, as in "1234_secret". parseInt
	 * is outside the try, so a non-numeric part throws to the caller.
	 */
	private static void updateUserStatusInDb(String altelin_id, CharSequence encrypted_pass){
		UserEntry u = null;
		if(altelin_id.contains("-")){
			u = UserEntry.getUser(currentActivity, altelin_id);
		} else {
			u = UserEntry.getUser(currentActivity, altelin_id);
			// For an ID without a hyphen, a failed lookup is retried with the last reply's rollno
			// when the two match ignoring case.
			if(u == null && altelin_id.equalsIgnoreCase(rollno)){
				u = UserEntry.getUser(currentActivity, rollno);
			}
		}
		if(u != null)
			altelin_id = u.edutorid;
		if(!altelin_id.contains("-"))
			return;
		int userId = Integer.parseInt(altelin_id.split("-")[1]);
		UserStatusEntry userStatus;
		if(u == null)
			userStatus = new UserStatusEntry(altelin_id,  userId + "_" +encrypted_pass.toString(), 1, 1);
		else 
			userStatus = new UserStatusEntry(altelin_id,  ""+userId, 1, 1);
		try {
			UserStatusEntry.updateUserStatus(currentActivity, userStatus);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Saves the records in this order: institution, center, each class, each section, then the
	 * user. It does nothing when class_arry is absent. A JSONException from a missing key stops
	 * the later saves but keeps the earlier ones.
	 */
	private static void saveToDatabase(String plain_password, JSONObject jArr, Gson gson){
		int len, ix;
		try {
			if(!jArr.has("class_arry"))
				return;
			JSONArray jsonarr = jArr.getJSONArray("class_arry");
			len = jsonarr.length();
			String user_login = mEmail;
			
			if(user_login != null && !user_login.isEmpty()){
				user_login.toLowerCase().startsWith("ep-");
			}
			
			//***** Institute Save *****
			
			saveUserData(jArr.getJSONObject(INSTITUTION), plain_password);
			
			//***** Center Save *****
			
			saveUserData(jArr.getJSONObject(CENTER), plain_password);
			
			//***** Class Save *****
			
			for(ix = 0; ix < len; ++ix){
				// Each array element wraps its record under the key "class"; the sections loop
				// below uses the key "section" in the same way.
				JSONObject o = jsonarr.getJSONObject(ix);
				saveUserData(o.getJSONObject(CLASS), plain_password);
			}
			
			jsonarr = jArr.getJSONArray("sections_arry");
			len = jsonarr.length();
			
			//***** Section Save *****
			
			for(ix = 0; ix < len; ++ix){
				JSONObject o = jsonarr.getJSONObject(ix);
				saveUserData(o.getJSONObject(SECTION), plain_password);
			}
			
			//***** User Save *****
			
			saveUserData(jArr.getJSONObject("user"), plain_password);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Maps one reply object onto a UserEntry with Gson and forces _id to 1 and is_enrolled to 1.
	 * It then parses the nested profile JSON and keys that profile by the number after the hyphen
	 * in edutorid. A record without a hyphen in edutorid throws ArrayIndexOutOfBoundsException.
	 */
	private static void saveUserData(JSONObject jobj, String plain_password) throws JsonSyntaxException, JSONException{
		final GsonBuilder gsonBuilder = new GsonBuilder();
		final Gson gson = gsonBuilder.create();
		UserEntry u = gson.fromJson(jobj.toString(), UserEntry.class);
		u.plain_password = plain_password;
		u._id = 1;
		u.is_enrolled = 1;
		UserEntry.updateUser(currentActivity, u);
		ProfileDataEntry profile = gson.fromJson(jobj.getString("profile"), ProfileDataEntry.class);
		int userId = Integer.parseInt(u.edutorid.split("-")[1]);
		profile.user_id = userId;
		// A null screen name keeps the value from an earlier record. Because saveToDatabase saves
		// the user last, the user can inherit a screen name from a section record.
		if(profile.device_screen_name != null)
			device_screenname = profile.device_screen_name;
		Log.d(currentActivity.getClass().getName(), profile.toString());
		ProfileDataEntry.updateProfile(currentActivity, profile);
		// Only records with a positive section_id get a login status row. The row is inserted when
		// missing, and otherwise updated to logged in with the screen name in use.
		if(u.section_id > 0){
			UserStatusEntry userStatus = UserStatusEntry.getUser(currentActivity, u.edutorid);
			if(userStatus == null){
				userStatus = new UserStatusEntry(u.edutorid, device_screenname, 1, 1);
				Log.d(currentActivity.getClass().getName(), userStatus.toString());
				try{
					ContentResolver resolver = currentActivity.getContentResolver();
					resolver.insert(UserStatusEntry.CONTENT_URI, UserStatusEntry.getContentValues(userStatus));
				} catch(Exception e){
					e.printStackTrace();
				}
			} else {
				userStatus.setLogin_status(1);
				userStatus.setUse_screenname(1);
				Log.d(currentActivity.getClass().getName(), userStatus.toString());
				ContentResolver resolver = currentActivity.getContentResolver();
				resolver.update(UserStatusEntry.CONTENT_URI, UserStatusEntry.getContentValues(userStatus), "altelin_id=?", new String[]{u.edutorid});
			}
		}
	}
	private static void extractMathJaxIfNotDone(){
		// Extracts only when the target directory is missing. After a failed extraction the
		// partial directory is deleted, so the next sign-in tries again.
		if(!(new File("/data/data/com.schand.mystudygear/MathJax").exists())){
			if(!getZipFiles())
				MathJaxHelper.deleteRecursively(new File("/data/data/com.schand.mystudygear/MathJax"));
		}
	}
	/**
	 * Streams the bundled MathJax zip from assets, entry by entry, and reuses one 1024-byte
	 * buffer. Directory entries are created and file entries are written. Returns true only when
	 * every entry is written.
	 */
	public static boolean getZipFiles(){
		try{
			byte[] buffer = new byte[1024];
            String zip = "MathJax/MathJax.zip";
            ZipInputStream zis = new ZipInputStream(currentActivity.getAssets().open(zip));
            ZipEntry ze = zis.getNextEntry();
            while(ze != null){
                String fileName = ze.getName();
                if(ze.isDirectory()){
                    SignInManager._dirChecker(ze.getName());
                } else {
                	try {
                		SignInManager.writeFile(buffer, zis, fileName);
                	} catch(Error e){
                		e.printStackTrace();
                		zis.closeEntry();
                	    zis.close();
                	    return false;
                	} catch(Exception e){
                		e.printStackTrace();
                		zis.closeEntry();
                	    zis.close();
                	    return false;
                	}
                }
                zis.closeEntry();
                ze = zis.getNextEntry();
            }
            zis.close();
            return true;
		} catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * Creates the directory, and any missing parents, under the fixed extraction root.
	 */
	private static void _dirChecker(String dir){
	    File f = new File("/data/data/com.schand.mystudygear/MathJax/" + dir);
	    if(!f.isDirectory()){
	        f.mkdirs();
	    }
	}
	/**
	 * Creates missing parent directories first, because a zip may list a file before its directory
	 * entry. It copies until read returns -1. A read or write failure is held until the output
	 * stream is closed and is then rethrown as a RuntimeException. A failure to open the file
	 * throws FileNotFoundException directly.
	 */
	private static void writeFile(byte[] buffer, ZipInputStream zis, String fileName) throws FileNotFoundException{
	    String filename = "/data/data/com.schand.mystudygear/MathJax/" + fileName;
	    File fi = new File(filename);
	    File parent = fi.getParentFile();
	    if (!parent.exists())
	        parent.mkdirs();
	    FileOutputStream fout = new FileOutputStream(filename);
	    int count;
	    Exception failure = null;
	    try{
	        while((count = zis.read(buffer, 0, 1024)) > -1) {
	        	try{
	        		fout.write(buffer, 0, count);
	        	} catch(Exception e){
	        		e.printStackTrace();
	        		throw new RuntimeException(e);
	        	}
	        }
	    } catch(Exception e){
	    	e.printStackTrace();
	    	failure = e;
	    }
	    try{
	    	fout.close();
	    } catch(Exception e){
	    	e.printStackTrace();
	    }
	    if(failure != null)
	    	throw new RuntimeException(failure);
	}
	private static void resetFirstLoginAtempt(){
		Preferences.getInstance(currentActivity).setFirstLoginAttempt(false);
	}
	/**
	 * Shows a non-cancelable dialog whose close button is the only way out. The button always
	 * finishes currentActivity. With proceed=true it first sends two broadcasts and launches
	 * registration; with proceed=false it also shows the wifi button.
	 */
	private static void showAlertAndExitIfNecessary(CharSequence message, final boolean proceed){
		LayoutInflater inflater = LayoutInflater.from(currentActivity);
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(currentActivity);
        alertBuilder.setTitle(null);
        // This first dialog is replaced at the second create below. The click listener reads
        // mAlertDialog only when clicked, so it dismisses the dialog that is actually shown.
        mAlertDialog = alertBuilder.create();
        View view = inflater.inflate(R.layout.altelin_dialog, null,false);
        if(proceed){
        } else {
        	view.findViewById(R.id.wifiButton).setVisibility(View.VISIBLE);
        }
        TextView title = (TextView)view.findViewById(R.id.tvTitle);
        title.setBackgroundColor(Color.parseColor("#ffffff"));
        TextView content = (TextView)view.findViewById(R.id.tvContent);
        content.setText(message);
        Button button = (Button)view.findViewById(R.id.close);
        button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mAlertDialog.dismiss();
				if(proceed){
					Intent intent = new Intent("com.schand.mystudygear.com.altelin.data.sync.important");
	        		intent.setFlags(Intent.FLAG_RECEIVER_FOREGROUND | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
	        		intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
	        		currentActivity.sendBroadcast(intent);
					
					Intent updatedIntent = new Intent("com.schand.mystudygear.com.altelin.android.apps.updated");
	        		updatedIntent.setFlags(Intent.FLAG_RECEIVER_FOREGROUND | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
	        		updatedIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
	        		currentActivity.sendBroadcast(updatedIntent);
					
					launchPowerChipRegistration();
				}
				currentActivity.finish();
			}

			
		} );
        
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(3);
        gd.setColor(Color.parseColor("#ffffff"));
        // setBackground exists only from API 16, so older devices use the deprecated
        // setBackgroundDrawable.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
        	button.setBackground(gd);
        }
        else{
        	button.setBackgroundDrawable(gd);
        }
        alertBuilder.setView(view);
        mAlertDialog = alertBuilder.create();
		mAlertDialog.show();
		mAlertDialog.setCancelable(false);
		mAlertDialog.setCanceledOnTouchOutside(false);
	}
	/**
	 * Finishes the current Activity right after starting registration, which removes it from the
	 * back stack.
	 */
	private static void launchPowerChipRegistration(){
		Intent intent =  new Intent(currentActivity, RegisterPowerchip.class);
    	currentActivity.startActivity(intent);
    	currentActivity.finish();
	}
	/**
	 * Reads both fields here on the caller's thread, before the task starts, and resets the retry
	 * count for this attempt.
	 */
	public static void performEmailPasswordSignIn(Activity activity, EditText emailView, EditText passwordView) {
		currentActivity = activity;
		mPasswordView = passwordView;
		mEmailView = emailView;
		mPassword= mPasswordView.getText().toString();
		mEmail= mEmailView.getText().toString();
		sign_in_retry_count = 0;
		new SignInAsyncTask().execute(mPassword);	
	}
	/**
	 * Decides whether to register online or to check locally. An empty ID shakes the ID field. A
	 * changed password, or an ID and screen name both unknown locally, goes to online
	 * registration. A known user with no stored password is checked once online and then saved.
	 * Otherwise the typed password is compared with the stored one, and a match records the
	 * sign-in.
	 */
	private static boolean verifyCredentials(CharSequence newPasswordFromDialog){
		if(!Preferences.getInstance(currentActivity).getFirstLoginAttempt()){
			JSONObject jsonObject = NetworkUtils.getUserJson(mEmail, currentActivity);
			// An empty JSON object from the server marks the password as changed. A null reply
			// leaves the flag as it was.
			if(jsonObject != null && jsonObject.length() == 0){
				Preferences.getInstance(currentActivity).setIsPasswordChanged(true);
			}		
		}
		
		boolean isPasswordChanged = Preferences.getInstance(currentActivity).getIsPasswordChanged();
		String username = mEmail;
		if(!username.isEmpty())
			username =mEmail;
		
		// check if User has logged in with screenname 
		if(!username.isEmpty())
			username = username.toUpperCase();
		
		if(username.equals("")){
			shakeIfPasswordWrong(R.id.email);
			return false;
		}
		if(isPasswordChanged){
			boolean is_user_registered = registerUser();
			
			if(! isUserLoggedIn())
				registerUser();
			
			if(is_user_registered){
				if(!username.contains("@"))
					updateUserStatusInDb(username, newPasswordFromDialog);
				
				Preferences.getInstance(currentActivity).setIsPasswordChanged(false);
			}
				
			return is_user_registered;
		}
		UserEntry u = UserEntry.getUser(currentActivity, username);
		if(u == null){
			u = UserEntry.getUser(currentActivity, username.toLowerCase());
			if(u == null){
				u = UserEntry.getUser(currentActivity, mEmail);
			}
		}
		UserStatusEntry uStatus = null;
		if(u == null){
			uStatus = UserStatusEntry.getUserforScreenname(currentActivity, username);
			
			if(uStatus == null)	{
				boolean is_user_registered = registerUser();
				if(is_user_registered && !username.contains("@")){
						updateUserStatusInDb(username, newPasswordFromDialog);
				}
				return is_user_registered;
			}
			else if(uStatus.getUse_screenname() == 0 || !uStatus.getScreenname().equals(username)){
			    shakeIfPasswordWrong(R.id.email);
				return false;
	        }
		} else {
		    username = u.edutorid;
		}
		String oldpasswd = null;
		try {
			String reg_id;
			// fetching password of user
		    if(u != null) {
		        oldpasswd = u.plain_password;
		        reg_id = username;
		    }
		    else
		    {
		        // Fetch password for this screen name
		        reg_id = uStatus.getAltelin_id();
		        u = UserEntry.getUser(currentActivity, reg_id);
		        oldpasswd = u.plain_password;
		    }
			// A user stored without a password needs a non-empty typed password, connectivity, and
			// a successful online check. The accepted password is then saved, so the comparison
			// below matches it.
			if(!mOffice365LoginDone && (oldpasswd == null || oldpasswd.isEmpty()))
			{
				if(newPasswordFromDialog == null || newPasswordFromDialog.toString().isEmpty()){
					shakeIfPasswordWrong(R.id.password);
					return false;
				}
				if(!DeviceUtils.isConnectivityEnabled(currentActivity)){
					currentActivity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(currentActivity, "No internet connectivity to authenticate with portal.", Toast.LENGTH_SHORT).show();
						}
					});
					return false;	
				}
				
				else if(!signINUser(u.edutorid, newPasswordFromDialog.toString())){
					if(!mVerifyError)
						shakeIfPasswordWrong(R.id.password);
					return false;
				} else {
					updateUserPasswordInDb(u, newPasswordFromDialog);
					oldpasswd = u.plain_password;
				}
			}
			boolean match = false;
			if(mOffice365LoginDone)
				match = true;
			
			else if(oldpasswd != null)
				match = oldpasswd.equals(newPasswordFromDialog.toString());
				
			// If old password really matches, set logged in status
			if(match){
				try{
					UserEntry.signInLog(currentActivity, username);
				} catch(Exception e){
					e.fillInStackTrace();
				}

				try {
					UserStatusEntry userStatus = UserStatusEntry.getUser(
							currentActivity, reg_id);
					// When the user has no status row yet, one is built from the profile's device
					// screen name before it is written.
					if (userStatus == null) {
						ProfileDataEntry profile = ProfileDataEntry
								.getUserProfile(
										currentActivity,
										DeviceUtils.getUserIdFromAltelinId(reg_id));
						userStatus = new UserStatusEntry(reg_id,
								profile.device_screen_name, 1, 1);
					}

					try {
						UserStatusEntry.updateUserStatus(currentActivity,
								userStatus);
					} catch (Exception e) {
						e.printStackTrace();
					}
					DeviceUtils.signIn(currentActivity, reg_id);

					return true;
				} catch (SQLiteDatabaseLockedException e) {
					Log.e(currentActivity.getClass().getName(), "FAIL !");
					currentActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(currentActivity, "Retrying login", Toast.LENGTH_SHORT).show();
						}
					});

					// Retries recursively while under the limit. The shared count keeps the total
					// at five across both catch blocks, and after that the method falls through to
					// return false.
					if (sign_in_retry_count < SIGN_IN_RETRY_LIMIT) {
						sign_in_retry_count++;
						return verifyCredentials(newPasswordFromDialog);
					}
				} catch (Exception e) {
					e.printStackTrace();
					currentActivity.runOnUiThread(new Runnable() {							
						@Override
						public void run() {
							Toast.makeText(currentActivity, "Technical Issue please try to login again", Toast.LENGTH_LONG).show();
						}
					});						
					if (sign_in_retry_count < SIGN_IN_RETRY_LIMIT) {
						sign_in_retry_count++;
						return verifyCredentials(newPasswordFromDialog);
					}
				}
			} else{
				// password doesn't match the user entry
				shakeIfPasswordWrong(R.id.password);
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * Counts as signed in only when the server returns a non-empty JSON object for the locally
	 * stored ID. A null or empty reply gives false.
	 */
	private static boolean isUserLoggedIn(){
		String username = DeviceUtils.getAltelinID(currentActivity, "TAG");
		JSONObject jsonObject = NetworkUtils.getUserJson(username, currentActivity);
		if(jsonObject != null){
			try{
				if(jsonObject.length() > 0){
					return true;
				}
			} catch(Exception e){
				
			}
		}
		return false;
	}
	@SuppressWarnings("unused")
	private static void signOutUser(){
		String path = DeviceUtils.getServerIp(currentActivity)+"/users/signout";
		try {
			NetworkHelper.getJsonResponse(currentActivity, path);
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	/**
	 * Loads the animation on the calling thread and applies it on the UI thread. R.id.email marks
	 * the ID field, and any other value marks the password field.
	 */
	private static void shakeIfPasswordWrong(final int resourceId){
		final Animation shake = AnimationUtils.loadAnimation(currentActivity, R.anim.shake);
		currentActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(resourceId == R.id.email){
					mEmailView.setAnimation(shake);
					mEmailView.setError( "Incorrect Username!" );	
				}
				else{
					mPasswordView.startAnimation(shake);
					mPasswordView.setError( "Incorrect Password!" );
				}
				
			}
		});
	}
	/**
	 * Builds the same registration request as registerUser(String, String), but takes the ID from
	 * mEmail and the password from the password field. It leaves mPassword as
	 * performEmailPasswordSignIn set it.
	 */
	private static boolean registerUser(){
		if(mEmail == null || mEmail.equals(""))
			return false;
		String proto;
		if(DeviceUtils.isHttps(currentActivity) == true) proto = "https";
		else proto = "http";
		HttpHost serv = new HttpHost(DeviceUtils.getServerIp(currentActivity),
					DeviceUtils.getServerPort(currentActivity), proto);
		BasicHttpContext context = new BasicHttpContext();
		Result result = null;
		BasicNameValuePair loginName = new BasicNameValuePair("user[edutorid]", mEmail);
		BasicNameValuePair passwd = null;
		try {
            passwd = new BasicNameValuePair("user[password]", mPasswordView.getText().toString());
		} catch(Exception e){
			e.printStackTrace();
		}

		BasicNameValuePair deviceId = new BasicNameValuePair("user[deviceid]", DeviceUtils.getDeviceId(currentActivity));
		BasicNameValuePair instId = new BasicNameValuePair("user[inst]", "" + Constants.store.getInstituteId());
		DeviceUtils.getMacAddress(currentActivity);
		String android_id = null;
		try{
			android_id = Secure.getString(currentActivity.getContentResolver(), Secure.ANDROID_ID);
		} catch(Exception e){
			e.printStackTrace();
		}
		BasicNameValuePair macId = new BasicNameValuePair("device[mac_id]", android_id);
		String imei_number = DeviceUtils.getImeiNumber(currentActivity);
		BasicNameValuePair androidId = new BasicNameValuePair("device[android_id]", (imei_number != null)? imei_number: android_id);
		try {
			BasicNameValuePair deviceInfo = new BasicNameValuePair("device[info]",  "" + DeviceUtils.getDeviceInfo(currentActivity));
				result = NetworkUtils.getSignInResponse(serv,context, loginName, passwd, instId, deviceId
						, macId, androidId,loginRestUrl,currentActivity, "sign_in", deviceInfo);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		return handleSignInResponse(result);
	}
	
	/**
	 * Posts the ID and password as JSON to /users/user_login.json. It returns true only when the
	 * reply has status=true. A false or missing status shows "Invalid login credentials". A null
	 * reply throws, which sets mVerifyError and shows a retry toast. An empty reply returns false
	 * without any toast.
	 */
	public static boolean signINUser(String altelinId,String pass){
		mVerifyError = false;
		try{
		    String serverIP = DeviceUtils.getServerIp(currentActivity.getApplicationContext());
            int serverport = DeviceUtils.getServerPort(currentActivity.getApplicationContext());

            String proto;
            if(DeviceUtils.isHttps(currentActivity.getApplicationContext()) == true) proto = "https";
            else proto = "http";

            HttpHost serv = new HttpHost(serverIP, serverport, proto);

            BasicHttpContext context = new BasicHttpContext();

		    JSONObject message = new JSONObject();
		
            message.put("edutorid", altelinId);
            message.put("password", pass);
            
            JSONObject jsonObject = null;
            
            String url = "/users/user_login.json";
            String json = NetworkUtils.executePostDataResponse(serv,context,message, url,currentActivity,false);
            Log.e("response","================================"+json);
            if(json == null)
            	throw new IOException("No response from " + url);
            if(json != null && !json.isEmpty())
            jsonObject = new JSONObject(json);
            if(jsonObject != null){
            	try{
            	if(jsonObject.has("status")){
            		if(jsonObject.getBoolean("status")){
            			return true;
            		}else{
            			currentActivity.runOnUiThread(new Runnable() {
            				
							@Override
            				public void run() {
            				Toast.makeText(currentActivity, "Invalid login credentials", Toast.LENGTH_SHORT).show();
            				}
            			});
            		return false;	
            		}
            		
            	}else{
            		currentActivity.runOnUiThread(new Runnable() {
            			
            			@Override
            			public void run() {
            				Toast.makeText(currentActivity, "Invalid login credentials", Toast.LENGTH_SHORT).show();
            			}
            		});
            		return false;
            	}
            	}catch(Exception e){
            		e.printStackTrace();
            		throw e;
            	}
            }
		}catch(Exception e){
			e.printStackTrace();
			mVerifyError = true;
			currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(currentActivity, "Unable to verify password, please try again", Toast.LENGTH_SHORT).show();
				}
			});
		}
		return false;
	}	
	/**
	 * Stores the password in the encrypted_password column, in mPassword, and in the passed user's
	 * plain_password. That lets verifyCredentials read the new value back from the same object
	 * right away.
	 */
	private static void updateUserPasswordInDb(UserEntry user ,CharSequence password){
		try{
			ContentValues cv = new ContentValues();
			cv.put("encrypted_password", password.toString());
			mPassword = password.toString();
			user.plain_password = mPassword;
			currentActivity.getContentResolver().update(UserEntry.CONTENT_URI,cv, "edutorid=?", new String[]{user.edutorid} );
		} catch(Exception e){
			e.printStackTrace();
		}
	}
}
