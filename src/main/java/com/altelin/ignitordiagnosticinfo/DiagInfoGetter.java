/*
 * Collects a one-time snapshot of Android device diagnostics into ordered key/value maps and a
 * package list, then renders them as text reports. Construction through getInstance runs
 * populateInfo, which fills every section from system services, files and DeviceUtils. The getters
 * getDebugInfoAsString, getPackageInfoAsString, getLogStr and getLibInfoStr build their text once
 * and cache it in string fields, where an empty string means not yet built. reloadInfo empties
 * those caches and the package list, then gathers again. getLibInfoStr formats whatever
 * mLibFilesList holds, so that list is filled only if getLibFileList ran before it.
 */
package com.altelin.ignitordiagnosticinfo;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.Display;
import android.view.WindowManager;

import com.altelin.android.constants.Constants;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class DiagInfoGetter {

	/**
	 * Created on the first getInstance call with that caller's context; contexts passed on later
	 * calls are ignored.
	 */
	private static DiagInfoGetter instance;

	/**
	 * Matched with contains, so a package name holding this text anywhere, not only at its start,
	 * counts as an Ignitor package.
	 */
	private static final String IGNITOR_PACKAGE_PREFIX = "com.altelin";
	
	/**
	 * Also matched with contains, and only tested when the Ignitor check fails.
	 */
	private static final String FLASHPLAYER_PACKAGE_NAME = "com.adobe.flashplayer";

	private static final String TYPE = "Type";

	private static final String STATE = "State";

	private static final String IS_AVAILABLE = "Available";

	private static final String IS_CONNECTED = "Connected";

	private static final String SD_CARD_TOTAL_SIZE = "SD Card Total Size";

	private static final String SD_CARD_FREE = "SD Card Free";

	private static final String SD_CARD_WRITABLE = "SD Card - Writable";

	private static final String SD_CARD_PATH = "SD Card ";

	private static final String INTERNAL_MEM_TOTAL_SIZE = "Internal Mem Total Size";

	private static final String INTERNAL_MEM_FREE = "Internal Mem Free";

	private static final String AVAILABLE_RAM = "Available RAM";

	private static final String WI_FI_SPEED = "WiFi Speed";

	private static final String REFRESH_RATE = "Refresh rate";

	private static final String RESOLUTION = "Resolution";

	private static final String BATTERY_LEVEL = "Battery Level";

	private static final String BATTERY_HEALTH = "Battery Health";

	public static final String PORTAL = "http://portal.example";

	private static final String FLASH_PLAYER_INSTALLED = "Flash Player installed";

	private static final String FLASH_PLAYER_VERSION = "Flash Player Version";

	/**
	 * LinkedHashMap keeps insertion order, so each report section lists its keys in the order the
	 * populate methods put them.
	 */
	private LinkedHashMap<String, String> mIgnitorInfo = new LinkedHashMap<String, String>();

	private LinkedHashMap<String, String> mSystemInfo = new LinkedHashMap<String, String>();

	private LinkedHashMap<String, String> mNetworkInfo = new LinkedHashMap<String, String>();

	/**
	 * Holds SD card, internal storage and available RAM entries, all shown under the MEMORY INFO
	 * heading.
	 */
	private LinkedHashMap<String, String> mSdCardInfo = new LinkedHashMap<String, String>();

	private LinkedHashMap<String, String> mDisplayInfo = new LinkedHashMap<String, String>();

	private LinkedHashMap<String, String> mBatteryInfo = new LinkedHashMap<String, String>();

	/**
	 * Stays empty until getLibFileList scans the library directory.
	 */
	private ArrayList<File> mLibFilesList = new ArrayList<File>();

	private ArrayList<PackageDiagInfo> mPackageInfo = new ArrayList<PackageDiagInfo>();

	/**
	 * Incremented once per matching package in populatePackageInfo and reset by reloadInfo before
	 * the recount, so the header count matches the listed Ignitor packages.
	 */
	private int mNumIgnitorPackages = 0;

	/**
	 * Cached report strings; an empty value tells the matching getter to rebuild it.
	 */
	private String mInfoStr = "";

	private String mLogStr = "";
	
	private String mPackageInfoStr = "";

	private String mLibInfoStr = "";
	
	private Context mContext = null;
	
	private boolean isFlashPlayerInstalled = false;

	private String fpVersion;

	/**
	 * Singleton class for fetching the information.
	 * 
	 * @param ctx
	 */
	private DiagInfoGetter(Context ctx) {
		// Must be set before populateInfo, since every populate method reads mContext.
		mContext = ctx;
		populateInfo();
	}

	/**
	 * Get the instance of DiaInfoGetter object
	 * 
	 * @param ctx
	 *            - calling application's context
	 * @return - instance to the class.
	 */
	public static DiagInfoGetter getInstance(Context ctx) {
		if (instance == null) {
			// Data is gathered here only once; later calls get the same snapshot until reloadInfo
			// is called.
			instance = new DiagInfoGetter(ctx);
		}
		return instance;
	}

	/**
	 * Populates device information .
	 */
	private void populateInfo() {
		// Applications info
		populatePackageInfo();

		// Ignitor Info
		populateIgnitorInfo();

		// System Info
		populateBuildInfo();

		// Network Info
		populateNetworkInfo();

		// SD Card and memory info
		populateMemoryInfo();

		// Display Info
		populateDisplayInfo();

		// Battery Info
		populateBatteryInfo();

	}

	/**
	 * Populate running application and installed applications
	 */
	private void populatePackageInfo() {
		// Runs first in populateInfo, so the Flash Player entries become the first keys of
		// mIgnitorInfo and lead the Ignitor section.
		PackageManager pm = mContext.getPackageManager();
		// Flags of 0 request only the basic PackageInfo fields.
		List<PackageInfo> applications = pm.getInstalledPackages(0);

		for (PackageInfo packageInfo : applications) {
			PackageDiagInfo pkgDiagInfo = new PackageDiagInfo(packageInfo);
			// isRunning queries the running task list afresh, so this is one ActivityManager query
			// per installed package.
			if (isRunning(pkgDiagInfo.packageName)) {
				pkgDiagInfo.isRunning = true;
			}
			// The Ignitor test comes first, so a name matching both texts is counted as Ignitor
			// and never sets the Flash Player fields.
			if (packageInfo.packageName.contains(IGNITOR_PACKAGE_PREFIX)) {
				pkgDiagInfo.isIgnitorPackage = true;
				mNumIgnitorPackages++;
			} else if (packageInfo.packageName.contains(FLASHPLAYER_PACKAGE_NAME)) {
				pkgDiagInfo.isIgnitorPackage = false;
				isFlashPlayerInstalled = true;
				fpVersion = packageInfo.versionName;
				
			} else {
				pkgDiagInfo.isIgnitorPackage = false;
			}
			// Every package is kept whatever its category; getPackageInfoAsString splits them into
			// groups later.
			mPackageInfo.add(pkgDiagInfo);
		}
		
		// Populate flash info
		mIgnitorInfo.put(FLASH_PLAYER_INSTALLED, (isFlashPlayerInstalled==true)?"Yes" : "No");
		// The version key is added only when Flash Player was found.
		if(isFlashPlayerInstalled) mIgnitorInfo.put(FLASH_PLAYER_VERSION, fpVersion);
	}

	/**
	 * Populate other Ignitor related details.
	 */
	private void populateIgnitorInfo() {
		mIgnitorInfo.put("Locale", mContext.getResources()
				.getConfiguration().locale.toString());
		mIgnitorInfo.put("Current Time",
				DiagInfoFormattingUtils.formatTime(System.currentTimeMillis()));
		// Fetched once and reused for both the Student ID entry and the secondary-user check.
		String altelinID = DeviceUtils.getAltelinID(mContext, "IGNITOR DIAGNOSTIC MODE");
		mIgnitorInfo.put("Student ID", altelinID);

		String userType = "Primary";
		if (DeviceUtils.isSecondaryUser(mContext, altelinID)) {
			userType = "Secondary";
		}
		mIgnitorInfo.put("User type", userType);
		mIgnitorInfo.put("Firmware Version",
				DeviceUtils.getCurrentFirmwareVersion(mContext));
		mIgnitorInfo.put("Device Id", DeviceUtils.getDeviceId(mContext));
		mIgnitorInfo.put("Network Proxy IP",
				DeviceUtils.getNetworkProxyIP(mContext));
		mIgnitorInfo.put("SD Card Block Location",
				Constants.getSdBlockLocation());
		mIgnitorInfo.put(
				"Is User Database corrupted",
				(DeviceUtils.isUserDatabaseCorrupted(mContext) == true) ? "Yes"
						: "No");
		mIgnitorInfo.put(
				"Is Config Database corrupted",
				(DeviceUtils.isConfigDatabaseCorrupted(mContext) == true) ? "Yes"
						: "No");
		mIgnitorInfo.put("Device Build Time",
				DiagInfoFormattingUtils.formatTime((DeviceUtils
						.getDeviceBuildTime(mContext))));
		mIgnitorInfo.put("Number of registered users",
				Integer.toString(DeviceUtils.getNumOfRegUsers(mContext)));
		mIgnitorInfo
				.put("Is Assessment Database corrupted",
						(DeviceUtils.isAssessmentDatabaseCorrupted(mContext) == true) ? "Yes"
								: "No");
		mIgnitorInfo.put("Is Firewall Enabled", (DeviceUtils
				.isFirewallEnabled(mContext) == true) ? "Yes" : "No");

		// A null location skips the File entirely; the size and writable keys are put only when
		// the path exists, so they are absent otherwise.
		String chipLocation = Constants.getPowerChipLocation();
		mIgnitorInfo.put("Powerchip Location", chipLocation);
		File powerChipLoc = null;
		if (chipLocation != null) {
			powerChipLoc = new File(chipLocation);
		}
		if (powerChipLoc != null && powerChipLoc.exists()) {
			mIgnitorInfo
					.put("Powerchip Size",
							Formatter.formatFileSize(mContext,
									powerChipLoc.getTotalSpace()));
			mIgnitorInfo.put("Is Powerchip writable",
					Boolean.toString(powerChipLoc.canWrite()));
		}
	}

	/**
	 * Populate information about Android build
	 */
	private void populateBuildInfo() {
		mSystemInfo.put("Brand", android.os.Build.BRAND);
		mSystemInfo.put("DEVICE", android.os.Build.DEVICE);
		mSystemInfo.put("MANUFACTURER", android.os.Build.MANUFACTURER);
		mSystemInfo.put("MODEL", android.os.Build.MODEL);
		mSystemInfo.put("PRODUCT", android.os.Build.PRODUCT);
		mSystemInfo.put("OS Version", android.os.Build.VERSION.RELEASE);
		// On Android the os.version system property reports the Linux kernel version.
		mSystemInfo.put("Kernel Version", System.getProperty("os.version"));
	}

	/**
	 * Populate Network information - Active network, WiFi Speed.
	 */
	private void populateNetworkInfo() {
		ConnectivityManager connMgr = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = connMgr.getActiveNetworkInfo();
		// Cleared so a reload does not keep entries from a previously active network.
		mNetworkInfo.clear();
		// getActiveNetworkInfo returns null with no active network; then only the WiFi speed entry
		// can appear.
		if (ni != null) {
			mNetworkInfo
					.put(IS_AVAILABLE, (ni.isAvailable()) ? "Yes" : "No");
			mNetworkInfo
					.put(IS_CONNECTED, (ni.isConnected()) ? "Yes" : "No");
			mNetworkInfo.put(TYPE, ni.getTypeName());
			mNetworkInfo.put(STATE, ni.getState().toString());
		}

		WifiManager wifiMgr = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiMgr.getConnectionInfo();

		// A link speed of -1 means the speed is unknown, so the entry is left out.
		if (wifiInfo != null && wifiInfo.getLinkSpeed() != -1) {
			mNetworkInfo.put(WI_FI_SPEED,
					Integer.toString(wifiInfo.getLinkSpeed()) + " Mbps");
		}
	}

	/**
	 * Capture memory information like internal, SD card, RAM
	 */
	private void populateMemoryInfo() {
		// SD card Info
		mSdCardInfo.clear();
		// Existence of this fixed path gates all four SD keys; getDebugInfoAsString checks for
		// SD_CARD_FREE to print an Unavailable line instead.
		File sdCard = new File("/mnt/sdcard");
		if (sdCard.exists()) {
			mSdCardInfo.put(SD_CARD_PATH, sdCard.getAbsolutePath());
			mSdCardInfo.put(SD_CARD_FREE,
					Formatter.formatFileSize(mContext, sdCard.getFreeSpace()));
			mSdCardInfo.put(
					SD_CARD_TOTAL_SIZE,
					Formatter.formatFileSize(mContext, sdCard.getTotalSpace()));
			mSdCardInfo.put(SD_CARD_WRITABLE,
					(sdCard.canWrite()) ? "Yes" : "No");
		}

		// Internal memory info
		File internalMem = Environment.getDataDirectory();
		// Internal storage entries go into the same map as the SD card entries.
		if (internalMem.exists()) {
			mSdCardInfo.put(INTERNAL_MEM_FREE, Formatter.formatFileSize(
					mContext, internalMem.getFreeSpace()));
			mSdCardInfo.put(INTERNAL_MEM_TOTAL_SIZE, Formatter.formatFileSize(
					mContext, internalMem.getTotalSpace()));
		}

		// Available RAM
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(memoryInfo);
		// Dividing by 1048576 (bytes per MiB) with integer division truncates; for example,
		// 734003200 bytes gives 700 and 734003199 gives 699.
		long availableMemoryInMB = memoryInfo.availMem / 1048576L;

		mSdCardInfo.put(AVAILABLE_RAM,
				Long.toString(availableMemoryInMB) + " MB");
	}

	/**
	 * Populate display information like resolution, refresh rate.
	 */
	@SuppressWarnings("static-access")
	private void populateDisplayInfo() {
		WindowManager wm = (WindowManager) mContext
				.getSystemService(mContext.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// getSize overwrites both coordinates, so the zeros only matter if the display reports
		// none.
		Point size = new Point(0, 0);
		display.getSize(size);
		mDisplayInfo.put(RESOLUTION, size.x + "x" + size.y);
		mDisplayInfo
				.put(REFRESH_RATE, Float.toString(display.getRefreshRate()));
	}

	/**
	 * Populate battery information like level and health.
	 */
	private void populateBatteryInfo() {
		// Battery Info
		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// Passing a null receiver registers nothing and returns the sticky battery-changed intent
		// holding the latest battery state.
		Intent batteryStatus = mContext.registerReceiver(null, ifilter);

		int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

		int health = batteryStatus.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);
		String healthString = getBatteryHealthStr(health);

		// Level is divided by scale as floats; for example, level 45 and scale 100 give 0.45,
		// shown as "45.0 %" after the multiply by 100.
		float batteryPct = level / (float) scale;

		mBatteryInfo.put(BATTERY_LEVEL, (batteryPct * 100) + " %");
		mBatteryInfo.put(BATTERY_HEALTH, healthString);
	}

	/**
	 * @return Basic device information.
	 */
	public LinkedHashMap<String, String> getSystemInfo() {
		// Returns the field itself, so changes made by a caller show up in later reports until the
		// map is refilled.
		return mSystemInfo;
	}

	/**
	 * @return - String representation of Ignitor, System, Network, SD Card, Battery
	 */
	public String getDebugInfoAsString() {
		// A non-empty cache is returned as is; reloadInfo clears it to force a rebuild.
		if (!mInfoStr.isEmpty()) {
			return mInfoStr;
		}

		StringBuilder infoStrBuilder = new StringBuilder();

		infoStrBuilder.append("--------------------------------------\n");
		infoStrBuilder.append("IGNITOR INFO");
		infoStrBuilder.append("\n--------------------------------------\n");
		infoStrBuilder.append(DiagInfoFormattingUtils
				.getMapAsFormattedString(mIgnitorInfo));

		infoStrBuilder.append("\n--------------------------------------\n");
		infoStrBuilder.append("MEMORY INFO");
		infoStrBuilder.append("\n--------------------------------------\n");
		// SD_CARD_FREE is present only when the SD path existed, so its absence marks the card as
		// unavailable.
		if(!mSdCardInfo.containsKey(SD_CARD_FREE)) {
			infoStrBuilder.append("SD Card : Unavailable\n");			
		}		
		infoStrBuilder.append(DiagInfoFormattingUtils
				.getMapAsFormattedString(mSdCardInfo));

		infoStrBuilder.append("\n--------------------------------------\n");
		infoStrBuilder.append("DEVICE INFO");
		infoStrBuilder.append("\n--------------------------------------\n");
		infoStrBuilder.append(DiagInfoFormattingUtils
				.getMapAsFormattedString(mSystemInfo));

		infoStrBuilder.append("\n--------------------------------------\n");
		infoStrBuilder.append("NETWORK INFO");
		infoStrBuilder.append("\n--------------------------------------\n");
		infoStrBuilder.append(DiagInfoFormattingUtils
				.getMapAsFormattedString(mNetworkInfo));

		infoStrBuilder.append("\n--------------------------------------\n");
		infoStrBuilder.append("DISPLAY INFO");
		infoStrBuilder.append("\n--------------------------------------\n");
		infoStrBuilder.append(DiagInfoFormattingUtils
				.getMapAsFormattedString(mDisplayInfo));

		infoStrBuilder.append("\n--------------------------------------\n");
		infoStrBuilder.append("BATTERY INFO");
		infoStrBuilder.append("\n--------------------------------------\n");
		infoStrBuilder.append(DiagInfoFormattingUtils
				.getMapAsFormattedString(mBatteryInfo));

		mInfoStr = infoStrBuilder.toString();
		return mInfoStr;
	}

	/**
	 * @return - String listing Ignitor packages first, then other packages
	 */
	public String getPackageInfoAsString() {
		// Set from each package's flag before it is appended to one of the two builders.
		boolean isIgnitorPackage = false;
		if (!mPackageInfoStr.isEmpty()) {
			return mPackageInfoStr;
		}
		StringBuilder ignitorPackageInfoStrBuilder = new StringBuilder();
		StringBuilder otherPackageInfoStrBuilder = new StringBuilder();

		otherPackageInfoStrBuilder
				.append("--------------------------------------\n");
		otherPackageInfoStrBuilder.append("OTHER PACKAGES");
		otherPackageInfoStrBuilder
				.append("\n--------------------------------------\n");

		// Packages keep the order from getInstalledPackages within each group.
		for (PackageDiagInfo pkg : mPackageInfo) {

			if (pkg.isIgnitorPackage)
				isIgnitorPackage = true;
			else
				isIgnitorPackage = false;

			if (isIgnitorPackage == true) {
				ignitorPackageInfoStrBuilder.append(pkg.toString());
			} else {
				otherPackageInfoStrBuilder.append(pkg.toString());
			}
		}
		String numIgnitorPackages = Integer.toString(mNumIgnitorPackages);

		// Ignitor packages are printed first under a header carrying their count, then the other
		// packages with their own header.
		mPackageInfoStr = "--------------------------------------\n"
				+ "IGNITOR PACKAGES (" + numIgnitorPackages + ")"
				+ "\n--------------------------------------\n"
				+ ignitorPackageInfoStrBuilder.toString() + "\n"
				+ otherPackageInfoStrBuilder.toString();
		return mPackageInfoStr;
	}

	/**
	 * Find if the given app is running
	 */
	public boolean isRunning(String pkg) {
		boolean isRunning = false;

		ActivityManager am = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);

		// Integer.MAX_VALUE asks for every task the system will return.
		List<RunningTaskInfo> taskInfo = am
				.getRunningTasks(Integer.MAX_VALUE);

		for (RunningTaskInfo task : taskInfo) {
			// Compares case-insensitively against the package of each task's base activity, so
			// only packages that own the root of a task are reported as running.
			if (pkg.equalsIgnoreCase(
					task.baseActivity.getPackageName())) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}
	
	public String getLibInfoStr() {
		// Formats whatever mLibFilesList holds at this point and caches the result.
		if (!mLibInfoStr.isEmpty()) {
			return mLibInfoStr;
		} else {
			mLibInfoStr = DiagInfoFormattingUtils.getLibInfoAsString(mContext,
					mLibFilesList);
		}
		return mLibInfoStr;
	}

	public List<File> getLibFileList() {
		// An empty list triggers a scan; if the directory holds no .so files, every call scans it
		// again.
		if (mLibFilesList.size() == 0) {
			File libFiles = new File("/system/lib");
			// Returns null rather than an empty list when the directory cannot be read.
			if (!libFiles.canRead()) {
				return null;

			}
			File[] fileList = libFiles.listFiles();

			for (File file : fileList) {
				if (file.isFile()) {
					String filename = file.getName();
					// For "libc.so" the last dot is at 4 and the extension is "so"; a name without
					// a dot gives -1, so the whole name is compared.
					int fileTypePos = filename.lastIndexOf(".");
					String fileType = filename.substring(fileTypePos + 1);
					if (fileType.equals("so")) {
						mLibFilesList.add(file);
					}
				}
			}
		}
		return mLibFilesList;
	}

	/**
	 * Get logcat information
	 * 
	 * @return - String representation of logcat
	 */
	public String getLogStr() {
		if (!mLogStr.isEmpty()) {
			return mLogStr;

		}
		StringBuilder log = new StringBuilder();
		Process process = null;
		BufferedReader bufferedReader = null;
		try {

			// logcat -d dumps the current buffer and exits, which lets the readLine loop reach end
			// of stream.
			process = Runtime.getRuntime().exec("logcat -d");
			bufferedReader = new BufferedReader(
					new InputStreamReader(process.getInputStream()));

			String line = "";
			while ((line = bufferedReader.readLine()) != null) {
				log.append(line + "\n");
			}

			// Cached only on success; an IOException returns an error message without caching it,
			// so the next call tries again.
			mLogStr = log.toString();
		} catch (IOException e) {
			Log.d("IGNITOR DIAGNOSTIC MODE", e.getMessage() + " while reading log");
			return "Failed to read log due to " + e.getMessage();
		} finally {
			// Runs on both the success and failure paths, closing the reader and ending the logcat
			// process.
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException e) {
					Log.d("IGNITOR DIAGNOSTIC MODE", e.getMessage() + " while closing log");
				}
			}
			if (process != null) {
				process.destroy();
			}
		}
		return mLogStr;
	}

	/**
	 * Repopulate the debug information.
	 */
	public void reloadInfo() {
		// Clears every cached string so each getter rebuilds from the fresh data.
		mInfoStr = "";
		mLogStr = "";
		mLibInfoStr = "";
		mPackageInfoStr = "";
		mNumIgnitorPackages = 0;
		// The package list and Ignitor count are reset here because populatePackageInfo only
		// appends and increments.
		mPackageInfo.clear();
		populateInfo();
	}

	/**
	 * Return Battery health status by reading from intent.
	 * 
	 * @param status - Integer representing battery health
	 * @return - name of the battery health status
	 */
	private String getBatteryHealthStr(int status) {
		// Maps the BatteryManager health constants to names; -1 (no extra in the intent) or any
		// other value gives UNKNOWN.
		String healthString = "";
		switch (status) {
		case BatteryManager.BATTERY_HEALTH_COLD:
			healthString = "COLD";
			break;
		case BatteryManager.BATTERY_HEALTH_DEAD:
			healthString = "DEAD";
			break;
		case BatteryManager.BATTERY_HEALTH_GOOD:
			healthString = "GOOD";
			break;
		case BatteryManager.BATTERY_HEALTH_OVERHEAT:
			healthString = "OVERHEAT";
			break;
		case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
			healthString = "OVER_VOLTAGE";
			break;
		default:
			healthString = "UNKNOWN";
			break;
		}
		return healthString;

	}

	/**
	 *
	 * Class representing the package level information
	 * 
	 */

	private class PackageDiagInfo {
		/**
		 * Holds one installed package's details for the package report; the inner class uses the
		 * outer mContext to load the label.
		 */
		String appName = "";

		String packageName = "";

		String versionName;

		int versionCode;

		long lastUpdateTime = -1;

		/**
		 * Set by populatePackageInfo after construction, not by the constructor.
		 */
		Boolean isRunning = false;

		Boolean isIgnitorPackage = false;

		public PackageDiagInfo(PackageInfo packageInfo) {
			PackageManager packageManager = mContext.getPackageManager();
			// loadLabel returns the application's display label, which is converted to a String
			// here.
			appName = (packageInfo.applicationInfo.loadLabel(packageManager))
					.toString();
			packageName = packageInfo.packageName;
			versionCode = packageInfo.versionCode;
			versionName = packageInfo.versionName;
			lastUpdateTime = packageInfo.lastUpdateTime;
		}

		@Override
		public String toString() {
			// Renders one block ending in a blank line, so consecutive packages in the report are
			// separated by an empty line.
			return "Application : " + appName + "\n" + "Package : "
					+ packageName + "\n" + "Version Code : " + versionCode
					+ "\n" + "Version Name :  " + versionName + "\n"
					+ "Last Update : "
					+ DiagInfoFormattingUtils.formatTime(lastUpdateTime)
					+ "\n" + "Status : "
					+ (isRunning ? "Running" : "Not running") + "\n\n";
		}
	}
}
