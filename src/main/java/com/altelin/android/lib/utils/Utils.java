/*
 * Collects small helpers used across the app: device, SD card and storage facts packed into Gson
 * JsonObjects, suffix and folder checks for books, packages and PDFs, view and orientation tweaks,
 * date formatting, and query builders that scope database selections and content values to the
 * current user. The query builders come in pairs: a selection-string method adds one placeholder
 * only when its matching args method adds one value, because both test the same id from
 * DeviceUtils before changing anything. All methods are static, and the user-scoping ones read the
 * id from the application context on every call.
 */
package com.altelin.android.lib.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.StatFs;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;

import com.altelin.android.constants.EConstants;
import com.altelin.ignitor.application.IgnitorApplication;
import com.google.gson.JsonObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class Utils {

	/**
	 * Matched as a substring of the package path in isTocEmbedded, so only archives whose path
	 * contains it are checked for an embedded table of contents.
	 */
	public static final String SPECIAL_EPUB_NAME = "9781782367970";

	/**
	 * Reads one sysfs file per key in EConstants.SD_KEYS under /sys/block/mmcblk1/device/ and
	 * stores its trimmed text under the same key. Trimming drops the trailing newline that sysfs
	 * files end with. This expects FileUtils.getFileData to return a non-null string.
	 */
	public static JsonObject getSdCardInfo() {
		JsonObject sdInfo = new JsonObject();
		for (String key : EConstants.SD_KEYS) {
			String value = FileUtils.getFileData("/sys/block/mmcblk1/device/"
					+ key);
			sdInfo.addProperty(key, value.trim());
		}
		return sdInfo;
	}

	/**
	 * Copies the static Build fields into flat properties, then adds the ANDROID_ID setting and
	 * the Wi-Fi MAC address. The MAC lookup has its own try, so a missing Wi-Fi service or a
	 * failing call drops only that key and the rest of the object is still returned.
	 */
	public static JsonObject getDeviceInfo(Context context) {
		JsonObject deviceInfo = new JsonObject();
		deviceInfo.addProperty("build_time", Build.TIME);
		deviceInfo.addProperty("board", Build.BOARD);
		deviceInfo.addProperty("bootloader", Build.BOOTLOADER);
		deviceInfo.addProperty("brand", Build.BRAND);
		deviceInfo.addProperty("cpu_abi", Build.CPU_ABI);
		deviceInfo.addProperty("cpu_abi2", Build.CPU_ABI2);
		deviceInfo.addProperty("device", Build.DEVICE);
		deviceInfo.addProperty("display", Build.DISPLAY);
		deviceInfo.addProperty("fingerprint", Build.FINGERPRINT);
		deviceInfo.addProperty("hardware", Build.HARDWARE);
		deviceInfo.addProperty("host", Build.HOST);
		deviceInfo.addProperty("build_id", Build.ID);
		deviceInfo.addProperty("manufacturer", Build.MANUFACTURER);
		deviceInfo.addProperty("model", Build.MODEL);
		deviceInfo.addProperty("product", Build.PRODUCT);
		deviceInfo.addProperty("radio", Build.RADIO);
		deviceInfo.addProperty("serial", Build.SERIAL);
		deviceInfo.addProperty("tags", Build.TAGS);
		deviceInfo.addProperty("build_type", Build.TYPE);
		deviceInfo.addProperty("user", Build.USER);
		deviceInfo.addProperty("version_codename", Build.VERSION.CODENAME);
		deviceInfo.addProperty("radio_version", Build.getRadioVersion());

		deviceInfo.addProperty(
				"android_id",
				Settings.Secure.getString(context.getContentResolver(),
						Settings.Secure.ANDROID_ID));
		try {
			// The imei key is always present with an empty string as its value.
			deviceInfo.addProperty("imei", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wInfo = wifiManager.getConnectionInfo();
			deviceInfo.addProperty("mac_id", wInfo.getMacAddress());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return deviceInfo;
	}

	/**
	 * Reports StatFs block counts for the file system holding dirPath, and sizes in bytes follow
	 * by multiplying a count by block_size: 1000 available blocks of 4096 bytes give 4,096,000
	 * bytes free. It returns null when StatFs throws, for example for a path that doesn't exist,
	 * so callers must check.
	 */
	public static JsonObject getPowerchipFileSystemInfo(String dirPath) {
		try {
			StatFs stat = new StatFs(dirPath);
			JsonObject spaceInfo = new JsonObject();
			spaceInfo.addProperty("available_blocks",
					stat.getAvailableBlocks());
			spaceInfo.addProperty("block_count", stat.getBlockCount());
			spaceInfo.addProperty("block_size", stat.getBlockSize());
			spaceInfo.addProperty("free_blocks", stat.getFreeBlocks());
			return spaceInfo;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Writes each byte as two hex digits, so the result is twice as long as the array. %02X
	 * formats a negative byte as its unsigned value, so (byte) -1 gives "FF", and toLowerCase then
	 * turns it into "ff".
	 */
	public static String getStringFromByteArray(byte[] bytes) {
		StringBuilder hexString = new StringBuilder();
		for (byte byte1 : bytes) {
			hexString.append(String.format(Locale.US, "%02X", byte1));
		}
		return hexString.toString().toLowerCase();
	}

	/**
	 * Decides by suffix alone and is case-sensitive, so "a.EPUB" is not a book. The .epkg suffix
	 * counts both here and in isPackage.
	 */
	public static boolean isBook(String fileName) {
		if (fileName.endsWith(".epkg") || fileName.endsWith(".epub")) {
			return true;
		}
		return false;
	}

	public static boolean isPackage(String fileName) {
		if (fileName.endsWith(".zip") || fileName.endsWith(".epkg")) {
			return true;
		}
		return false;
	}

	/**
	 * Pins the current orientation, reversed variants included, by mapping the display rotation to
	 * a fixed request. For example, portrait at ROTATION_180 requests reverse portrait, and
	 * landscape at ROTATION_270 requests reverse landscape. Any other configuration value leaves
	 * the request unchanged.
	 */
	public static void lockOrientation(Activity activity) {

		// Stop the screen orientation changing during an event
		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		int orientation = activity.getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_180)
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			else
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90)
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			else
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
		}

	}

	/**
	 * Returns the bare name, not the path, of the first non-directory ending in .pdf, in the
	 * unspecified order that File.list gives. It returns an empty string when the folder is
	 * missing, but null when the folder exists and has no match, so callers must handle both.
	 */
	public static String findPdfInFolder(String folderPath) {

		File parentDirHandler = new File(folderPath);
		if (!parentDirHandler.exists()) {
			Log.d("Utils", "pdf parent folder doesn't exist");
			return "";
		}

		String childName[] = parentDirHandler.list();
		String pdfChildName = null;

		for (int i = 0; i < childName.length; i++) {
			File tempHandler = new File(parentDirHandler, childName[i]);
			if (tempHandler.isDirectory()) {
				continue;
			}
			if (childName[i].endsWith(".pdf")) {
				pdfChildName = childName[i];
				break;
			}
		}
		return pdfChildName;
	}

	/**
	 * True when toc.db sits directly inside the unzipped package folder.
	 */
	public static boolean hasToc(String packageUnzippedPath) {
		return new File(packageUnzippedPath + "/toc.db").exists();
	}

	/**
	 * Needs both the marker in epkgName and a toc/chapters.json entry in that archive. The name
	 * test runs first, so other archives are never opened.
	 */
	public static boolean isTocEmbedded(String epkgName) {

		if (epkgName.contains(SPECIAL_EPUB_NAME)
				&& ZipUtils.getZipEntry(epkgName, "toc/chapters.json") != null) {
			return true;
		}

		return false;

	}

	public static void toggleViewVisibility(View view) {
		if (view != null) {
			if (view.getVisibility() == View.VISIBLE) {
				view.setVisibility(View.GONE);
			} else {
				view.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * If used as an OnTouchListener, it dims the view on press and restores full opacity on
	 * release or cancel, and it ignores moves. Returning true consumes every event, so the view's
	 * own onTouchEvent and click handling never run.
	 */
	public static boolean makeButtonTransparent(View view, MotionEvent event,
			double transparency) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			view.setAlpha((float) transparency);
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			view.setAlpha((float) 1.0);
			break;
		}
		}
		return true;
	}

	/**
	 * Counts a package as installed only when it has a launch intent that resolves to at least one
	 * activity, so packages without a launcher activity count as not installed.
	 */
	public static boolean isPackageInstalled(Context context,
			String packageName) {
		final PackageManager packageManager = context.getPackageManager();
		final Intent intent = packageManager
				.getLaunchIntentForPackage(packageName);
		if (intent == null)
			return false;

		final List<ResolveInfo> list = packageManager.queryIntentActivities(
				intent, PackageManager.MATCH_DEFAULT_ONLY);
		if (list.size() > 0)
			return true;
		return false;
	}

	/**
	 * Builds the intent but does not start it. CLEAR_TOP with SINGLE_TOP reuses an existing
	 * instance of the fixed activity and drops the activities above it, and NEW_TASK lets a
	 * non-Activity context start it.
	 */
	public static Intent navigateToHomeScreen() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setComponent(new ComponentName("com.schand.mystudygear",
				"com.altelin.ignitor.CourseScreenActivity"));
		return intent;
	}

	/**
	 * Uses the system display density, not an Activity's, and truncates: 10 dp at density 1.5
	 * gives 15 px, and 3 dp gives 4 px from 4.5.
	 */
	public static int dpToPx(int dp) {
		DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
		int px = (int) (dp * (displayMetrics.density));
		return px;
	}

	/**
	 * Takes seconds, not milliseconds: 86400 becomes 86,400,000 ms, which is 02.01.1970 in a UTC
	 * time zone.
	 */
	public static CharSequence getFormattedDate(long secs) {
		return DateFormat.format("dd.MM.yyyy", new Date(secs * 1000));
	}

	/**
	 * Takes milliseconds, unlike getFormattedDate, and formats in the default time zone. A new
	 * SimpleDateFormat on each call avoids sharing that class, which is not thread-safe.
	 */
	public static CharSequence getFormattedTime(long milliSecs) {
		Date date = new Date(milliSecs);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		String dateFormatted = sdf.format(date);
		return dateFormatted;
	}

	/**
	 * Compares the fully qualified class name with each service that getRunningServices reports
	 * and stops at the first match.
	 */
	public static boolean isServiceRunning(
			Class<?> applicationDownloadingServiceClass, Context context) {
		boolean isServiceRunning = false;
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (applicationDownloadingServiceClass.getName().equals(
					service.service.getClassName())) {
				isServiceRunning = true;
				break;
			}
		}
		return isServiceRunning;
	}

	/**
	 * Must stay paired with selectionArgsWithAltelinId: both skip on the same null or empty id
	 * check, so the count of placeholders and args agrees. For example, "a = ?" with ["x"] becomes
	 * "a = ? and  user_id like ? " with ["x", id].
	 */
	public static String selectionStringWithAltelinId(String selection) {
		String altelinId = DeviceUtils.getAltelinID(IgnitorApplication.getContext());
		if (altelinId == null || altelinId.isEmpty()) {
			return selection;
		}
		if (selection != null && !selection.isEmpty()) {
			selection = selection + " and  user_id like ? ";
		} else {
			selection = " user_id like ? ";
		}
		return selection;
	}

	/**
	 * Returns a new array one longer than the input, with the id last, and leaves the caller's
	 * array as it was. For example, ["x"] becomes ["x", id], and null becomes [id].
	 */
	public static String[] selectionArgsWithAltelinId(String[] selectionArgs) {
		String altelinId = DeviceUtils.getAltelinID(IgnitorApplication.getContext());
		if (altelinId == null || altelinId.isEmpty()) {
			return selectionArgs;
		}
		if (selectionArgs != null) {
			int originalLen = selectionArgs.length;
			selectionArgs = Arrays.copyOf(selectionArgs, originalLen + 1);
			selectionArgs[originalLen] = DeviceUtils
					.getAltelinID(IgnitorApplication.getContext());
		} else {
			selectionArgs = new String[] { DeviceUtils
					.getAltelinID(IgnitorApplication.getContext()) };
		}
		return selectionArgs;
	}

	/**
	 * Unlike the selection helpers, this changes the given ContentValues in place and returns that
	 * same object.
	 */
	public static ContentValues contentValuesWithAltelinId(ContentValues values) {
		String altelinId = DeviceUtils.getAltelinID(IgnitorApplication.getContext());
		if (altelinId == null || altelinId.isEmpty()) {
			return values;
		}
		values.put("user_id", altelinId);
		return values;
	}

	/**
	 * Follows the same pairing rule as the Altelin variants, but keys on a numeric user id where 0
	 * means no user, and it matches with = instead of like. It must stay in step with
	 * selectionArgsWithUserId.
	 */
	public static String selectionStringWithUserId(String selection) {
		if (DeviceUtils.getUserID(IgnitorApplication.getContext(),"") == 0) {
			return selection;
		}
		if (selection != null && !selection.isEmpty()) {
			selection = selection + " and  user_id = ? ";
		} else {
			selection = " user_id = ? ";
		}
		return selection;
	}

	/**
	 * Appends the id as text, so 42 becomes "42", because selection args are strings.
	 */
	public static String[] selectionArgsWithUserId(String[] selectionArgs) {
		if (DeviceUtils.getUserID(IgnitorApplication.getContext(),"") == 0) {
			return selectionArgs;
		}
		if (selectionArgs != null) {
			int originalLen = selectionArgs.length;
			selectionArgs = Arrays.copyOf(selectionArgs, originalLen + 1);
			selectionArgs[originalLen] = "" + DeviceUtils.getUserID(IgnitorApplication
					.getContext(),"");
		} else {
			selectionArgs = new String[] { "" + DeviceUtils.getUserID(IgnitorApplication
					.getContext(),"") };
		}
		return selectionArgs;
	}

	/**
	 * Stores the id as an Integer under user_id. This replaces any user_id already in values,
	 * including one written by contentValuesWithAltelinId.
	 */
	public static ContentValues contentValuesWithUserId(ContentValues values) {
		int userId = DeviceUtils.getUserID(IgnitorApplication.getContext(),"");
		if (userId == 0) {
			return values;
		}
		values.put("user_id", userId);
		return values;
	}

	/**
	 * Returns an empty string for null or empty input. A null element is appended as the text
	 * "null" through string concatenation.
	 */
	public static String stringJoin(String delimiter,
			Collection<String> elements) {
		StringBuilder joinedElements = new StringBuilder("");
		if (elements == null || elements.size() == 0) {
			return joinedElements.toString();
		}
		Iterator<String> it = elements.iterator();
		while (it.hasNext()) {
			String element = it.next();
			joinedElements.append(element + delimiter);
		}
		// Drops the trailing delimiter.
		// For example, "," with [a, b] gives "a,b," and then "a,b".
		joinedElements.setLength(joinedElements.length() - delimiter.length());
		return joinedElements.toString();
	}

}
