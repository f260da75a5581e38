/*
 * Lets the user redeem a 16-character licence key either by typing it into four linked boxes or by
 * scanning a QR code with the embedded ZXing camera view. Both paths submit through
 * LicenseKeyAsyncTask, which shows a blocking progress dialog, posts the key with the stored
 * auto-login token on a background thread, and hands the raw reply to showAlertDialog. That dialog
 * parses status and message from the JSON reply, sets the activity result and, on status 200,
 * broadcasts a sync request; its OK button then relaunches the home screen and finishes this
 * activity. The camera runs only while the scan tab is active: switching to manual entry or
 * receiving a scan result goes through onPause, which stops the camera and drops the view
 * reference, so qrScannerMethod must look the view up again.
 */
package com.altelin.ignitor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;
import com.altelin.android.lib.utils.NetworkHelper;
import com.altelin.android.lib.utils.Utils;
import com.altelin.ignitor.application.Preferences;
import com.google.zxing.Result;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONObject;

public class QrScannerActivity extends Activity implements ZXingScannerView.ResultHandler,
		View.OnClickListener, View.OnTouchListener,ActivityCompat.OnRequestPermissionsResultCallback {
	/**
	 * Request code passed to requestPermissions and matched again in onRequestPermissionsResult;
	 * any other code there is ignored.
	 */
	private static final int MY_PERMISSIONS_REQUEST_CAMERA =2;
	private EditText et1, et2, et3, et4;
	private TextView submitBtn, qrScannerBtn, manualEntryBtn, scanDetails,
			message, topBar, qrCodeUnderline, licenseKeyUnderline;
	private ZXingScannerView mScannerView;
	private LinearLayout manualLayout, autoLayout, tabBar;
	private boolean performScan = true;
	private ProgressDialog mLoadingProgressDialog;
	private boolean isCameraAllowed = false;
	/**
	 * Prompt shown under the tabs; onCreate swaps this and licenseKeyText for shorter wording in
	 * one build variant, and each tab method picks the one for its mode.
	 */
	private String qrText = "* Scan QR code found on the printed book to redeem the digital version";
	private String licenseKeyText = "* Enter Licence Key found on the printed book to redeem the digital version";
	/**
	 * Replaces the server text whenever handlePostRequest returns its no-connection sentinel.
	 */
	private String noInternetMessage = "Unable to reach server, please check your internet connection";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Title and fullscreen flags are set before setContentView, since window features must be
		// requested before any content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		if(Constants.BUILD_NAME == BuildName.OXFORD_FAZAR){
			qrText = "Scan your QR code to redeem your e-book";
			licenseKeyText = "Enter license code to redeem your e-book";
		}
		setContentView(R.layout.activity_qr_scanner);
		
		// orient builds hide the scanner and recolour the top bar and tabs
		topBar = (TextView) findViewById(R.id.top_bar);
		tabBar = (LinearLayout) findViewById(R.id.tab_bar);
		qrScannerBtn = (TextView) findViewById(R.id.automatic_scanner);
		manualEntryBtn = (TextView) findViewById(R.id.manual_entry);
		scanDetails = (TextView) findViewById(R.id.result);
		message = (TextView) findViewById(R.id.message);
		qrCodeUnderline = (TextView) findViewById(R.id.qr_code_underline);
		licenseKeyUnderline = (TextView) findViewById(R.id.license_key_underline);
		// Two build variants hide the QR scanner tab entirely, leaving manual entry as the only
		// path; the first of them also recolours the bars and underlines.
		if (Constants.BUILD_NAME == BuildName.ORIENT_BLACK_SWAN){
			findViewById(R.id.qr_scanner_layout).setVisibility(View.GONE);
			topBar.setBackgroundColor(getResources()
					.getColor(R.color.primary_color));
			tabBar.setBackgroundColor(getResources().getColor(R.color.dark_gray));
			qrCodeUnderline.setBackgroundColor(getResources().getColor(
					R.color.light_gray));
			licenseKeyUnderline.setBackgroundColor(getResources().getColor(
					R.color.light_gray));}
		 else if (Constants.BUILD_NAME == BuildName.CENGAGE){
				findViewById(R.id.qr_scanner_layout).setVisibility(View.GONE);}
		manualLayout = (LinearLayout) findViewById(R.id.manual_layout);
		autoLayout = (LinearLayout) findViewById(R.id.auto_layout);
		et1 = (EditText) findViewById(R.id.et1);
		et2 = (EditText) findViewById(R.id.et2);
		et3 = (EditText) findViewById(R.id.et3);
		et4 = (EditText) findViewById(R.id.et4);
		// The visible-password input type turns off suggestions and auto-correct, so the keyboard
		// does not alter the key characters.
		et1.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		et2.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		et3.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		et4.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

		submitBtn = (TextView) findViewById(R.id.submit_btn);

		// Each box gets its own watcher so the watcher can tell from the view id which neighbour
		// to focus.
		et1.addTextChangedListener(new GenericTextWatcher(et1));
		et2.addTextChangedListener(new GenericTextWatcher(et2));
		et3.addTextChangedListener(new GenericTextWatcher(et3));
		et4.addTextChangedListener(new GenericTextWatcher(et4));
		qrScannerBtn.setOnClickListener(this);
		manualEntryBtn.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
		// Touch listeners only add the fade feedback; clicks still reach onClick because onTouch
		// forwards the event to the view itself.
		qrScannerBtn.setOnTouchListener(this);
		manualEntryBtn.setOnTouchListener(this);
		submitBtn.setOnTouchListener(this);

		// Simulates a tap on the manual tab so the screen opens in licence key mode with the
		// keyboard requested and the camera off.
		manualEntryBtn.performClick();
	}

	// moves focus between the four licence key boxes
	private class GenericTextWatcher implements TextWatcher {
		private View view;

		private GenericTextWatcher(View view) {
			this.view = view;
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		/**
		 * Acts on the new length of the box that changed: reaching 4 moves focus to the next box
		 * and reaching 0 moves it back, so typing ABCD in et2 jumps to et3 and deleting the last
		 * character of et3 returns to et2. The first box never moves back and the last never moves
		 * forward.
		 */
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			int length = s.length();
			switch (view.getId()) {
			case R.id.et1:
				if(length == 4){
					et2.requestFocus();
				}
				break;
			case R.id.et2:
				if(length == 0){
					et1.requestFocus();
				}
				if(length == 4){
					et3.requestFocus();
				}

				break;
			case R.id.et3:
				if(length == 0){
					et2.requestFocus();
				}
				if(length == 4){
					et4.requestFocus();
				}
				break;
			case R.id.et4:
				if(length == 0){
					et3.requestFocus();
				}
				break;
			default:
				break;
			}
		}

		public void afterTextChanged(Editable s) {
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.automatic_scanner:
			checkForCameraPermission();
			break;
		case R.id.manual_entry:
			manualEntryMethod();
			break;
		case R.id.submit_btn:
			// The four boxes are joined and upper-cased before the check, so how the characters
			// are split between boxes does not matter: abcd+efgh+ijkl+mnop gives ABCDEFGHIJKLMNOP,
			// length 16, and is sent; any other total length only shows the toast.
			String licenceKey = getLicenseString().toUpperCase();
			if (licenceKey.length() == 16) {
				LicenseKeyAsyncTask licenseKeyCall = new LicenseKeyAsyncTask();
				licenseKeyCall.execute(licenceKey);
			} else {
				Toast.makeText(QrScannerActivity.this,
						"Enter the complete 16 character code and then press submit", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	private String getLicenseString() {
		return et1.getText().toString() + et2.getText().toString()
				+ et3.getText().toString() + et4.getText().toString();
	}

	/**
	 * Decides whether the camera can start now or must be requested. Below API 23 result stays
	 * false, so there the request path and its callback run every time. From API 23 the check
	 * depends on this app's target SDK read from PackageInfo, which falls back to 21 if the lookup
	 * fails and so selects PermissionChecker.
	 */
	private void checkForCameraPermission() {
		int targetV=21;
		boolean result=false;
		try {
			PackageInfo info=getPackageManager().getPackageInfo(getPackageName(), 0);
			targetV=  info.applicationInfo.targetSdkVersion;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if(targetV >= 23){
				result = ContextCompat.checkSelfPermission(QrScannerActivity.this,
						Manifest.permission.CAMERA)
						== PackageManager.PERMISSION_GRANTED;
			} else{
				result=PermissionChecker.checkSelfPermission(QrScannerActivity.this,
						Manifest.permission.CAMERA)
						== PackageManager.PERMISSION_GRANTED;
			}
		}

		if (!result) {
			// The rationale check only logs; the permission request is made in every case where
			// result is false.
			if (!ActivityCompat.shouldShowRequestPermissionRationale(
					QrScannerActivity.this, Manifest.permission.CAMERA)) {
				Log.v("never ask again", " ticked");
			}

			ActivityCompat.requestPermissions(
					QrScannerActivity.this,
					new String[] { Manifest.permission.CAMERA },
					MY_PERMISSIONS_REQUEST_CAMERA);
		}else{
			qrScannerMethod();
		}
	}

	/**
	 * Starts the scanner only when the first grant result is PERMISSION_GRANTED; a denial or an
	 * empty result shows the alert dialog, whose OK button leaves this screen for the home screen.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
	      case MY_PERMISSIONS_REQUEST_CAMERA: {
	          // If request is cancelled, the result arrays are empty.
	          if (grantResults.length > 0
	                  && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	              qrScannerMethod();
	          } else {
	        	  showAlertDialog("Camera Permission is mandatory for the Scanner to work");
	          }
	      }
	  }
	}

	/**
	 * Switches to the scan tab and starts the camera. The view is looked up again each time
	 * because onPause sets mScannerView to null, and the result handler is set before startCamera
	 * so the first decoded code reaches handleResult.
	 */
	public void qrScannerMethod() {
		mScannerView = (ZXingScannerView) findViewById(R.id.scanner_view);
		autoLayout.setVisibility(View.VISIBLE);
		manualLayout.setVisibility(View.GONE);
		message.setText(qrText);

		// change the underlines
		qrCodeUnderline.setVisibility(View.VISIBLE);
		licenseKeyUnderline.setVisibility(View.INVISIBLE);

		// closing the keyboard
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// getCurrentFocus can be null when no view holds focus, so the keyboard is hidden only
		// when a focused window token exists.
		if (imm != null && getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		mScannerView.setResultHandler(QrScannerActivity.this);
		mScannerView.startCamera();
	}

	/**
	 * Switches to the licence key tab; it calls onPause directly to stop a running camera and
	 * clear mScannerView before showing the boxes and asking for the keyboard on the first one.
	 */
	public void manualEntryMethod() {
		autoLayout.setVisibility(View.GONE);

		// change the underlines
		qrCodeUnderline.setVisibility(View.INVISIBLE);
		licenseKeyUnderline.setVisibility(View.VISIBLE);

		message.setText(licenseKeyText);
		onPause();
		manualLayout.setVisibility(View.VISIBLE);
		et1.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(et1, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/**
	 * Stops the camera whenever the activity pauses or a tab switch or scan result calls this
	 * directly; nulling the field makes repeated calls do nothing and forces qrScannerMethod to
	 * fetch the view again.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (mScannerView != null) {
			mScannerView.stopCamera();
			mScannerView = null;
		}
	}

	/**
	 * Stops the camera first so no further codes are decoded, shows the raw text, then submits it
	 * with hyphens removed: ABCD-EFGH-IJKL-MNOP becomes ABCDEFGHIJKLMNOP. Unlike the manual path
	 * there is no upper-casing or length check here.
	 */
	@Override
	public void handleResult(Result rawResult) {
		onPause();
		scanDetails.setText(rawResult.getText());
		LicenseKeyAsyncTask licenseKeyCall = new LicenseKeyAsyncTask();
		licenseKeyCall.execute(rawResult.getText().replace("-", ""));
	}

	/**
	 * Shows the server reply and sets the activity result from it. The reply is read as JSON with
	 * a string status parsed to int and a message; input that does not parse leaves status 0 and
	 * message null, which ends in RESULT_CANCELED. Only status 200 gives RESULT_OK and sends the
	 * sync broadcast, while the OK button leads to launchCoursesScreenActivity whatever the
	 * status.
	 */
	public void showAlertDialog(String response) {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		LayoutInflater li = getLayoutInflater();
		View alertView = li.inflate(R.layout.custom_alert_dialog, null);
		alertDialogBuilder.setView(alertView);
		TextView portalResponse = (TextView) alertView
				.findViewById(R.id.portal_response);
		Button portalResponseOk = (Button) alertView
				.findViewById(R.id.response_ok);
		portalResponseOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchCoursesScreenActivity();
			}
		});

		int status = 0;
		String message = null;
		try {
			JSONObject jobBook = new JSONObject(response);
			status = Integer.parseInt(jobBook.getString("status"));
			message = jobBook.getString("message");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The no-connection sentinel from handlePostRequest is not JSON, so the friendlier
		// noInternetMessage is shown in place of the null message.
		if (response.equalsIgnoreCase("No Internet Connection")) {
			portalResponse.setText(noInternetMessage);
		} else {
			portalResponse.setText(message);
		}
		if (status == 200) {
			setResult(RESULT_OK);
			Intent broadcastIntent = new Intent();
			broadcastIntent
					.setAction("com.schand.mystudygear.com.altelin.data.sync.all");
			// FLAG_INCLUDE_STOPPED_PACKAGES lets receivers in apps that are in the stopped state
			// get the broadcast too.
			broadcastIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			sendBroadcast(broadcastIntent);
		}else{
			setResult(RESULT_CANCELED);	
		}

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
		// show it
		alertDialog.show();
	}

	// launches the home screen and asks it to resync
	private void launchCoursesScreenActivity() {

		try {
			// Targets the home activity by explicit component; NEW_TASK with CLEAR_TOP brings an
			// existing instance forward and removes anything above it, and FIRST_LAUNCH is passed
			// as true. Two broadcasts follow, then this activity finishes; an exception at any
			// step skips the rest, including finish.
			Intent launchIntent = new Intent(Intent.ACTION_MAIN);
			launchIntent.putExtra("FIRST_LAUNCH", true);
			launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			launchIntent.setComponent(new ComponentName(
					"com.schand.mystudygear",
					"com.altelin.ignitor.IgnitorHomeScreenActivity"));
			startActivity(launchIntent);

			Intent broadcastIntent = new Intent(
					"com.schand.mystudygear.com.altelin.data.sync.all");
			broadcastIntent
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			broadcastIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			sendBroadcast(broadcastIntent);

			Intent broadcastIntentImage = new Intent(
					"com.schand.mystudygear.com.altelin.android.apps.updated");
			broadcastIntentImage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			broadcastIntentImage
					.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			sendBroadcast(broadcastIntentImage);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// function for Post request
	public String handlePostRequest(String licenceKey) {
		// Returns the raw body. If the body is null or empty and no connected network exists, it
		// returns "No Internet Connection". With a network but no body, it returns null or "".
		// Runs off the main thread from doInBackground.
		String postResponse = null;
		// The request body is a JSON object holding the stored auto-login token and the key,
		// posted to the store's base URL plus /assign_license.json.
		String licenceUrl = Constants.store.getBaseUrl()
				+ "/assign_license.json";
		String authenticationToken = Preferences.getInstance(this)
				.getAutologinToken();
		JSONObject postData = new JSONObject();
		try {
			postData.put("token", authenticationToken);
			postData.put("license_key", licenceKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String jsonBody = postData.toString();

		// Any exception from the post leaves postResponse null, which then falls into the
		// connectivity check below.
		try {
			postResponse = NetworkHelper.postJsonResponse(
					QrScannerActivity.this, licenceUrl, jsonBody);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (postResponse == null || postResponse.equalsIgnoreCase("")) {
			if (!isNetworkAvailable(this)) {
				postResponse = "No Internet Connection";
			}
		}

		return postResponse;
	}

	// function to check if network is available or not
	public static boolean isNetworkAvailable(Context mycontext) {
		ConnectivityManager connectivityManager = (ConnectivityManager) mycontext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		// True only when an active network exists and is connected.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	// posts the licence key and shows the server's response
	class LicenseKeyAsyncTask extends AsyncTask<String, String, String> {

		/**
		 * Runs on the main thread after the post: the progress dialog is dismissed before the
		 * reply dialog is shown, and any exception from either is only logged.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				dismissLoadingProgressDialog();
				showAlertDialog(result);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		protected String doInBackground(String... value) {
			// Uses only the first argument; both callers pass exactly one key.
			return handlePostRequest(value[0]);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				showLoadingProgress();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// loading progress dialog works here
	private void showLoadingProgress() {
		// Each call builds a new dialog and replaces the field; touches outside and the back key
		// cannot close it, so only dismissLoadingProgressDialog does.
		mLoadingProgressDialog = new ProgressDialog(this,
				AlertDialog.THEME_HOLO_LIGHT);
		mLoadingProgressDialog.setTitle(R.string.loading);
		mLoadingProgressDialog.setMessage("Please wait...");
		mLoadingProgressDialog.setCanceledOnTouchOutside(false);
		mLoadingProgressDialog.setCancelable(false);
		mLoadingProgressDialog.show();
	}

	private void dismissLoadingProgressDialog() {
		// Checks for null and isShowing so a call with no dialog, or one already closed, does
		// nothing.
		if (mLoadingProgressDialog != null
				&& mLoadingProgressDialog.isShowing()) {
			mLoadingProgressDialog.dismiss();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		performScan = false;
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Handles a result from the ZXing IntentIntegrator flow: a non-null parse result with
		// contents only shows the text in scanDetails without submitting it, and results from
		// other requests go to the superclass.
		IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
		if (scanResult != null) {
			if (scanResult.getContents() != null) {
				scanDetails.setText(scanResult.getContents());
			}
		} else {
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Lets the view handle the event itself, which keeps normal click handling, then applies
		// the 0.3 transparency effect; the view's own return value says whether the touch was
		// consumed.
		boolean isTouched = view.onTouchEvent(event);
		Utils.makeButtonTransparent(view, event, 0.3);
		return isTouched;
	}
}
