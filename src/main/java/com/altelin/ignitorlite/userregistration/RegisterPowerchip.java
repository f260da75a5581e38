/*
 * Decides where the app goes after start-up, with only a progress bar on screen. A parent login
 * opens a portal web view in another package, pointed at the configured server. Any other login
 * opens that package's course screen and sends two broadcasts to it. In both cases this activity
 * then finishes. When the external registration screen returns success code 0, the user id is
 * stored in shared preferences. After any activity result, the course screen is opened.
 */
package com.altelin.ignitorlite.userregistration;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ProgressBar;

import com.altelin.android.constants.Constants;
import com.altelin.android.lib.pojos.Powerchip;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.Utils;
import com.altelin.lib.AltelinSecureActivity;

import java.io.File;

public class RegisterPowerchip extends AltelinSecureActivity {
	/**
	 * Request code for the external registration screen, and the CODE value it returns on success.
	 */
	private static final int EDUCOMP_REGISTRATIOIN_REQUEST_CODE = 1;
	private final static int EDUCOMP_REGISTRATIOIN_SUCCESS_CODE = 0;
	public static final String EDUCOMP_SHARED_PREF = "educompsharedpref";
	private static String activityName = "com.educomp.gentabletkey.OnlineLicenseActivity";
	private static String packageName = "com.educomp.gentabletkey"; // package name
	private String userId;

	protected static final String TAG = "HitBooks";

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Title removal is requested before any content is set, as the window requires.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(new ProgressBar(this));

		String sdBlockLocation = Constants.getSdBlockLocation();
		if (sdBlockLocation != null) {
			new File(sdBlockLocation).exists();
		}

		String educhipMountPoint = DeviceUtils.getEduchipMountPoint(getApplicationContext());
		if (educhipMountPoint != null) {
			new File(educhipMountPoint).exists();
		}

		// userId is used as the extra sent to the registration screen and as the preference value
		// written when it succeeds.
		userId = DeviceUtils.getAltelinID(this);
		launchNextActivity();
	}

	private void launchNextActivity() {
		if(DeviceUtils.isParentLogin(this)) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			// CLEAR_TOP together with NEW_TASK starts the portal in its own task and clears any
			// activities above it there.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setComponent(new ComponentName("com.schand.mystudygear",
					"com.altelin.ignitor.PortalWebviewActivity"));
			// The portal base URL is plain http to the configured server address, with an empty
			// path.
			intent.putExtra("KEY_BASE_URL", "http://"
					+ DeviceUtils.getServerIp(this));
			intent.putExtra("KEY_URL_PATH", "");
			startActivity(intent);
			finish();
		} else {
			Utils.isPackageInstalled(this, packageName);
			this.launchCourseScreenActivity();
		}
	}

	private void validatePowerChip() {
		// A chip that fails validation sends the user to RequestChipValidation; otherwise
		// navigation proceeds as in onCreate.
		boolean isValid = Powerchip.isValidPowerchip(getApplicationContext(), true);
		if(!isValid) {
			Intent intent = new Intent(this, RequestChipValidation.class);
			startActivity(intent);
			finish();
		} else {
			launchNextActivity();
		}
	}

	private void launchEducompRegistration() {
		Intent i = new Intent();
		i.putExtra("euserid", userId);
		i.setComponent(new ComponentName(packageName, activityName));
		// The answer comes back in onActivityResult under EDUCOMP_REGISTRATIOIN_REQUEST_CODE.
		startActivityForResult(i, EDUCOMP_REGISTRATIOIN_REQUEST_CODE);
	}

	private void launchCourseScreenActivity() {
		try {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.putExtra("FIRST_LAUNCH", true);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setComponent(new ComponentName("com.schand.mystudygear", "com.altelin.ignitor.CoursesScreenActivity"));
			startActivity(intent);

			{
				// Two broadcasts follow, with the actions data.sync.all and apps.updated; each
				// carries FLAG_INCLUDE_STOPPED_PACKAGES, so stopped packages still receive them.
				Intent i = new Intent("com.schand.mystudygear.com.altelin.data.sync.all");
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
				i.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
				sendBroadcast(i);
			}
			{
				Intent i = new Intent("com.schand.mystudygear.com.altelin.android.apps.updated");
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
				i.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
				sendBroadcast(i);
			}
			finish();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure still finishes the activity, so the progress screen does not stay open.
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes this screen directly and consumes the key event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Because super is not called, no view state is kept across recreation either.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// no instance state is saved
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent i) {

		super.onActivityResult(requestCode, resultCode, i);

		if (requestCode == EDUCOMP_REGISTRATIOIN_REQUEST_CODE) {
			String message = null;
			Integer code = null;

			if (resultCode == RESULT_OK) {
				// RESULT_OK alone is not enough; the CODE extra, which defaults to -1 when absent,
				// must equal 0.
				message = i.getStringExtra("MESSAGE");
				code = Integer.valueOf(i.getIntExtra("CODE", -1));

				if (code == EDUCOMP_REGISTRATIOIN_SUCCESS_CODE) {
					// mark user id as educomp registered user
					SharedPreferences sharedpref = getSharedPreferences(
							EDUCOMP_SHARED_PREF, Context.MODE_PRIVATE);
					SharedPreferences.Editor sharedPrefEditor = sharedpref.edit();
					sharedPrefEditor.putString("educomp_altelin_id", userId);
					// commit writes synchronously, before the course screen is launched.
					sharedPrefEditor.commit();
				}
			}
		}

		// This runs for any request code and result, so the flow always continues to the course
		// screen.
		launchCourseScreenActivity();
	}

}
