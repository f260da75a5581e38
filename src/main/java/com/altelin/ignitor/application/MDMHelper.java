/*
 * Locks down or restores a device by sending JSON commands to a device-management service's
 * content provider and by running root shell commands. Each command is a one-element JSON array of
 * an object with policyName, methodName and data. It goes to the provider through insert(), and
 * the reply is read from the decoded string of the returned Uri as a JSON array. Most command
 * methods first check that the service's device admin component is active; the per-package
 * enable/disable loop does not. blockApplications works separately through a root shell, renaming
 * package files that whitelist.txt in the app's files directory does not cover. The only state
 * shared across methods is the Context given to the constructor.
 */
package com.altelin.ignitor.application;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.altelin.android.lib.root.utils.RootTools;
import com.altelin.android.lib.root.utils.RootToolsException;
import com.altelin.android.lib.utils.Log;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless apart from the Context, so one instance can be shared, but lockDevice and unLockDevice
 * each start threads that run unsynchronised.
 */
public class MDMHelper
{
	/**
	 * Used for the device policy service, the content resolver, the package manager and the files
	 * directory that holds whitelist.txt.
	 */
	private Context context;
	/**
	 * Package and class of the admin component whose active state gates the JSON command methods.
	 */
	public static final String ALTELIN_MDM_PKG = "com.altelin.edm.samsung";
	public static final String ALTELIN_MDM_ADMIN = "com.altelin.edm.samsung.AltelinAdmin";
	public static final String LAUNCHER_PKG = "com.altelin.app.launcherblack";
	public static final int APP_INSTALL_DISALLOW = 0;
	public static final int APP_INSTALL_ALLOW = 1;
	/**
	 * Sent as the "mode" value by disableNotifications.
	 */
	public static final int APP_NOTIFICATION_BLOCK_ALL = 2;
	public static final int ENABLE_ADMIN_REQ_CODE = 1004;

	public MDMHelper(Context context)
	{
		this.context = context;
	}

	/**
	 * Returns at once; the lock command and the app-disable loop both run off the caller's thread,
	 * and their results are discarded.
	 */
	public void lockDevice()
	{
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				doMDMLock();
				// setDevicePolicies starts its own thread, so this call returns before any package
				// has been disabled.
				setDevicePolicies(true);
			}
		}).start();
	}

	/**
	 * Restores in reverse order of lockDevice, but since setDevicePolicies only starts a thread,
	 * the enable loop and the unlock command run at the same time.
	 */
	public void unLockDevice()
	{
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				setDevicePolicies(false);
				doMDMUnLock();
			}
		}).start();

	}

	/**
	 * Yields false when the admin is inactive or when any exception is thrown while looking it up,
	 * so callers treat a lookup failure the same as no admin.
	 */
	private boolean isAdminEnabled()
	{
		boolean adminEnabled = false;
		try
		{
			ComponentName componentName = new ComponentName(ALTELIN_MDM_PKG, ALTELIN_MDM_ADMIN);
			DevicePolicyManager mDPM = (DevicePolicyManager) context
					.getSystemService(Context.DEVICE_POLICY_SERVICE);
			adminEnabled = mDPM.isAdminActive(componentName);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return adminEnabled;
	}

	/**
	 * Returns the provider's reply as text; the reply is carried in the Uri that insert() returns,
	 * not in a cursor.
	 */
	private String executeMdm(final String jsonInput)
	{
		Uri uri = Uri.parse("content://com.altelin.edm.samsung.stubprovider");
		ContentValues vals = new ContentValues();
		// The provider receives the key and the JSON input together as one row of values.
		vals.put("SKEY", "YOUR_MDM_SECRET_KEY");
		vals.put("JINPUT", jsonInput);
		// If insert() returns null, the toString() call below throws NullPointerException, which
		// the calling method's catch block absorbs.
		Uri returnUri = context.getContentResolver().insert(uri, vals);
		// Uri.decode undoes percent-encoding so the string can be parsed as JSON.
		String search = Uri.decode(returnUri.toString());
		return search;
	}

	/**
	 * Returns the boolean "value" of the first reply object; false if the admin is inactive, the
	 * reply is empty, or any step throws.
	 */
	private boolean doMDMLock()
	{
		boolean result = false;
		if (isAdminEnabled())
		{
			try
			{
				// Builds [{"policyName":"ALTELIN","methodName":"lock","data":{}}]; the data object
				// is empty because the lock takes no arguments.
				JSONArray mdmCmdsArray = new JSONArray();
				JSONObject mdmCmdObject = new JSONObject();
				JSONObject mdmData = new JSONObject();
				mdmCmdObject.put("policyName", "ALTELIN");
				mdmCmdObject.put("methodName", "lock");
				mdmCmdObject.put("data", mdmData);
				mdmCmdsArray.put(mdmCmdObject);

				JSONArray resultsArray;
				String resultString;

				resultString = this.executeMdm(mdmCmdsArray.toString());

				// Non-JSON text here throws JSONException, which the catch turns into a false
				// result.
				resultsArray = new JSONArray(resultString);
				// An empty reply array leaves result false instead of failing on getJSONObject(0).
				if (resultsArray.length() > 0)
					result = resultsArray.getJSONObject(0).getBoolean("value");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Same flow as doMDMLock, sending methodName "unlockfull" instead of "lock".
	 */
	private boolean doMDMUnLock()
	{
		boolean result = false;
		if (isAdminEnabled())
		{
			try
			{
				JSONArray mdmCmdsArray = new JSONArray();
				JSONObject mdmCmdObject = new JSONObject();
				JSONObject mdmData = new JSONObject();
				mdmCmdObject.put("policyName", "ALTELIN");
				mdmCmdObject.put("methodName", "unlockfull");
				mdmCmdObject.put("data", mdmData);
				mdmCmdsArray.put(mdmCmdObject);

				JSONArray resultsArray;
				String resultString;

				resultString = this.executeMdm(mdmCmdsArray.toString());

				resultsArray = new JSONArray(resultString);
				if (resultsArray.length() > 0)
					result = resultsArray.getJSONObject(0).getBoolean("value");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Remounts /system read-write so blockApplication can rename files under /system/app; each
	 * failure is only printed.
	 */
	private void mountSystem()
	{
		try
		{
			RootTools.sendShell("mount -o rw,remount /system /system", -1);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (RootToolsException e)
		{
			e.printStackTrace();
		}
		catch (TimeoutException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Disables a package by renaming its file, e.g. /system/app/Foo.apk becomes
	 * /system/app/Foo.bkp.
	 */
	private void blockApplication(String pkgLoc)
	{
		// replace() changes every ".apk" in the path, not only the extension.
		String cmd = "busybox mv " + pkgLoc + " " + pkgLoc.replace(".apk", ".bkp");
		try
		{
			RootTools.sendShell(cmd, -1);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (RootToolsException e)
		{
			e.printStackTrace();
		}
		catch (TimeoutException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Recursively deletes the folder through the root shell; a missing folder or shell failure is
	 * only printed.
	 */
	public void removeNotifications()
	{
		String cmd = "busybox rm -r /mnt/sdcard/Notifications";
		try
		{
			RootTools.sendShell(cmd, -1);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (RootToolsException e)
		{
			e.printStackTrace();
		}
		catch (TimeoutException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Same pattern as removeNotifications, for the Ringtones folder.
	 */
	public void removeRingtones()
	{
		String cmd = "busybox rm -r /mnt/sdcard/Ringtones";
		try
		{
			RootTools.sendShell(cmd, -1);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (RootToolsException e)
		{
			e.printStackTrace();
		}
		catch (TimeoutException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Runs shell commands synchronously on the caller's thread. Installed packages are matched
	 * against whitelist.txt: /system/app files by exact file name, /data/app files by "package::"
	 * prefix. Packages not covered are renamed out of the way, and two sdcard folders are removed
	 * afterwards.
	 */
	public void blockApplications()
	{
		// Taken before any file is renamed, so the loop works on the packages present at the
		// start.
		List<PackageInfo> packageInfoList = context.getPackageManager().getInstalledPackages(
				PackageManager.GET_META_DATA);
		// Must run before the loop so the /system renames can succeed.
		mountSystem();
		ArrayList<String> whiteListApps = null;
		ArrayList<String> installedPkgs = null;
		for (PackageInfo appInfo : packageInfoList)
		{
			// The file path of the installed APK, used both for whitelist matching and as the
			// rename target.
			String pkgLoc = appInfo.applicationInfo.sourceDir;
			// Both lists are read from whitelist.txt again on every iteration, so edits to the
			// file during the loop are picked up.
			whiteListApps = getWhitelistApps();
			installedPkgs = getInstalledPackages();
			// Counts every whitelist line, since the two lists split the file between them; an
			// empty or unreadable file gives zero.
			int totalPkgsCount = whiteListApps.size() + getInstalledPackages().size();
			// Without any whitelist entries nothing is blocked or removed
			if (totalPkgsCount == 0)
				return;
			// Any package whose path contains this fixed name is never blocked, whatever the
			// whitelist says.
			if (pkgLoc.contains("com.schand.mystudygear"))
				continue;
			// Apps under neither /system/app nor /data/app are left alone.
			if (pkgLoc.startsWith("/system/app"))
			{
				// Plain whitelist lines must equal the file name exactly, e.g. "Foo.apk" for
				// /system/app/Foo.apk.
				if (whiteListApps.contains(pkgLoc.replace("/system/app/", "")) == false)
					blockApplication(pkgLoc);
			}
			else if (pkgLoc.startsWith("/data/app"))
			{
				// E.g. /data/app/com.example.app-1.apk becomes package::com.example.app-1.apk, so
				// a line "package::com.example.app" matches as a prefix.
				String pkgEntry = pkgLoc.replace("/data/app/", "package::");
				// Counts the whitelist lines that are not a prefix of this entry; the app is kept
				// if at least one line is a prefix.
				int didntMatchCount = 0;
				for (String installedPkg : installedPkgs)
				{
					if (pkgEntry.startsWith(installedPkg) == false)
					{
						didntMatchCount++;
					}
				}
				// When the file has no "package::" lines, both numbers are 0, so every /data/app
				// package is renamed.
				if (didntMatchCount == installedPkgs.size())
				{
					blockApplication(pkgLoc);
				}
			}
		}
		// Runs only when the loop finishes; the early return on an empty whitelist skips both
		// removals, though /system has already been remounted by then.
		removeNotifications();
		removeRingtones();
	}

	/**
	 * Returns only the "package::" lines of whitelist.txt, kept with their prefix so they compare
	 * directly with the rewritten /data/app paths.
	 */
	private ArrayList<String> getInstalledPackages()
	{
		ArrayList<String> whiteListApps = new ArrayList<String>();
		try
		{

			File file = new File(context.getFilesDir(), "whitelist.txt");
			FileInputStream fs = new FileInputStream(file);
			DataInputStream in = new DataInputStream(fs);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String strLine;

			while ((strLine = br.readLine()) != null)
			{
				// Lines are kept as read, so trailing spaces would stop a prefix match.
				if (strLine.startsWith("package::"))
					whiteListApps.add(strLine);
			}

			// Closing the outer stream closes the wrapped readers too; on an exception the stream
			// stays open.
			in.close();
		}
		catch (Exception e)
		{// Catch exception if any
			// A missing file only prints an error, and the method returns an empty list.
			System.err.println("Error: " + e.getMessage());
		}
		return whiteListApps;
	}
	/**
	 * Complement of getInstalledPackages: returns every whitelist.txt line that lacks the
	 * "package::" prefix, including blank lines.
	 */
	private ArrayList<String> getWhitelistApps()
	{
		ArrayList<String> whiteListApps = new ArrayList<String>();
		try
		{

			File file = new File(context.getFilesDir(), "whitelist.txt");
			FileInputStream fs = new FileInputStream(file);
			DataInputStream in = new DataInputStream(fs);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String strLine;

			while ((strLine = br.readLine()) != null)
			{
				// Each line of the file lands in exactly one of the two lists.
				if (strLine.startsWith("package::") == false)
					whiteListApps.add(strLine);
			}

			in.close();
		}
		catch (Exception e)
		{// Catch exception if any
			System.err.println("Error: " + e.getMessage());
		}
		return whiteListApps;
	}

	/**
	 * Sends one disable or enable command per listed package on a new thread, without checking the
	 * admin state first; the caller never learns the outcome.
	 */
	private void setDevicePolicies(final boolean disable)
	{
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				// Several names appear more than once, so those packages receive the same command
				// repeatedly.
				String[] packageNames = new String[]
				{ "com.sec.android.app.launcher", "android.googleSearch.googleSearchWidget",
						"com.android.contacts", "com.android.email", "com.android.exchange",
						"com.android.mms", "com.android.musicfx", "com.android.phone",
						"com.android.providers.contacts", "com.android.providers.telephony",
						"com.google.android.apps.maps", "com.google.android.gm",
						"com.google.android.apps.uploader", "com.google.android.apps.plus",
						"com.google.android.googlequicksearchbox", "com.google.android.voicesearch",
						"com.google.android.marvin.talkback", "com.google.android.street",
						"com.google.android.talk", "com.android.musicfx", "com.sec.android.app.camera",
						"com.sec.android.app.music", "com.sec.android.app.myfiles",
						"com.sec.android.app.samsungapps", "com.sec.android.app.samsungapps.una2",
						"com.sec.android.app.ve", "com.sec.android.app.wallpaperchooser",
						"com.sec.android.daemonapp.ap.accuweather",
						"com.sec.android.daemonapp.ap.yahoonews",
						"com.sec.android.daemonapp.ap.yahoostock.stockclock",
						"com.sec.android.gallery3d",
						"com.sec.android.widgetapp.at.hero.accuweather.widget",
						"com.sec.android.widgetapp.at.yahoostock.stockclock",
						"com.sec.android.widgetapp.ap.yahoonews",
						"com.sec.android.widgetapp.at.hero.accuweather", "com.siso.photoWall",
						"com.google.android.gsf.login", "com.google.android.gsf",
						"com.google.android.gms", "com.android.bluetooth", "com.samsung.avrcp",
						"com.sec.android.app.bluetoothtest", "com.dropbox.android", "com.sec.chaton",
						"com.kobobooks.samsung.android", "com.newspaperdirect.pressreader.android.samsung",
						"com.zinio.samsung.android", "com.osp.app.signin", "com.sec.android.app.DataCreate",
						"com.sec.android.app.FileShareClient", "com.sec.android.app.FileShareServer",
						"com.sec.android.app.SecSetupWizard", "com.sec.android.app.bluetoothtest",
						"com.sec.android.app.camera", "com.sec.android.app.controlpanel",
						"com.sec.android.app.gamehub", "com.sec.android.app.kieswifi",
						"com.sec.android.app.lcdtest", "com.sec.android.app.memo",
						"com.sec.android.app.minimode.res", "com.sec.android.app.mobileprint",
						"com.sec.android.app.music", "com.sec.android.app.myfiles",
						"com.sec.android.app.personalization", "com.sec.android.app.phoneutil",
						"com.sec.android.app.popupcalculator", "com.sec.android.app.popupuireceiver",
						"com.sec.android.app.readershub", "com.sec.android.app.samsungapps",
						"com.sec.android.app.samsungapps.una2", "com.sec.android.app.selftestmode",
						"com.sec.android.app.servicemodeapp", "com.sec.android.app.shareapp",
						"com.sec.android.app.soundplayer", "com.sec.android.app.sysscope",
						"com.sec.android.app.videoplayer", "com.sec.android.app.wallpaperchooser",
						"com.sec.android.app.wlantest", "com.sec.android.app.worldclock",
						"com.sec.android.daemonapp.ap.yahoonews",
						"com.sec.android.daemonapp.ap.yahoostock.stockclock", "com.sec.android.drmpopup",
						"com.sec.android.gallery3d", "com.sec.android.mimage.photoeditor",
						"com.sec.android.nearby.mediaserver", "com.sec.android.preloadinstaller",
						"com.sec.android.provider.badge", "com.sec.android.provider.logsprovider",
						"com.sec.android.saslideshow", "com.sec.android.widgetapp.SPlannerAppWidget",
						"com.sec.android.widgetapp.analogclocksimple",
						"com.sec.android.widgetapp.analogclockunique",
						"com.sec.android.widgetapp.ap.yahoonews",
						"com.sec.android.widgetapp.at.yahoostock.stockclock",
						"com.sec.android.widgetapp.digitalclock", "com.sec.android.widgetapp.dualclockanalog",
						"com.sec.android.widgetapp.dualclockdigital", "com.sec.android.widgetapp.minipaper",
						"com.sec.android.widgetapp.programmonitorwidget",
						"com.sec.android.widgetapp.weatherclock", "com.sec.chaton", "com.sec.dsm.phone",
						"com.sec.enterprise.permissions", "com.sec.minimode.minidialertabservice",
						"com.sec.minimode.mms", "com.sec.minimode.music", "com.sec.minimode.taskcloser",
						"com.sec.phone", "com.siso.photoWall", "com.android.MtpApplication",
						"com.android.apps.tag", "com.android.backupconfirm", "com.android.browser",
						"com.android.calendar", "com.android.cellbroadcastreceiver", "com.android.chrome",
						"com.android.dreams.basic", "com.android.dreams.phototable",
						"com.android.htmlviewer", "com.android.inputdevices", "com.android.noisefield",
						"com.android.phasebeam", "com.android.providers.calendar",
						"com.android.providers.downloads.ui", "com.android.vpndialogs",
						"com.android.wallpaper.livepicker", "com.google.android.apps.books",
						"com.google.android.apps.docs", "com.google.android.apps.magazines",
						"com.google.android.backup(depends)", "com.google.android.location",
						"com.google.android.partnersetup", "com.google.android.play.games",
						"com.google.android.setupwizard", "com.google.android.syncadapters.bookmarks",
						"com.google.android.syncadapters.calendar",
						"com.google.android.syncadapters.contacts", "com.google.android.tts",
						"com.google.android.videos", "com.google.android.youtube",
						"com.hp.android.printservice", "com.infraware.polarisoffice5tablet",
						"com.lifevibes.trimapp", "com.marvell.graphics.ceu", "com.marvell.logtools",
						"com.marvell.networkinfo", "com.marvell.ppdgadget", "com.marvell.thermal",
						"com.marvell.usbsetting", "com.monotype.android.font.chococooky",
						"com.monotype.android.font.cooljazz", "com.monotype.android.font.droidserifitalic",
						"com.monotype.android.font.rosemary", "com.monotype.android.font.samsungsans",
						"com.rxnetworks.rxnservicesxybrid", "com.samsung.SMT",
						"com.samsung.android.sdk.spenv10", "com.samsung.everglades.video",
						"com.samsung.pickuptutorial", "com.samsung.shareshot", "com.sec.android.Kies",
						"com.sec.android.SimpleWidget", "com.sec.android.allshare.service.controlshare",
						"com.sec.android.allshare.service.fileshare",
						"com.sec.android.allshare.service.mediashare", "com.sec.android.app.clockpackage",
						"com.sec.android.app.factorykeystring", "com.sec.android.app.keyguard",
						"com.sec.android.app.ringtoneBR", "com.sec.android.app.sns3",
						"com.sec.android.cloudagent.dropboxoobe", "com.sec.android.daemonapp",
						"com.sec.android.nearby.mediaserver", "com.sec.android.providers.downloads",
						"com.sec.android.sCloudBackupApp", "com.sec.android.sCloudBackupProvider",
						"com.sec.android.sCloudRelayData", "com.sec.android.sCloudSync",
						"com.sec.android.sCloudSyncBrowser", "com.sec.android.sCloudSyncCalendar",
						"com.sec.android.sCloudSyncContacts", "com.sec.android.sCloudSyncSNote",
						"com.sec.android.widgetapp.ap.hero.accuweather", "com.sec.android.widgetapp.memo",
						"com.sec.app.RilErrorNotifier", "com.sec.factory", "com.sec.factory.camera",
						"com.sec.pcw", "com.sec.pcw.device", "com.sec.phone",
						"com.sec.setdefaultlauncher", "com.sec.smartcard.pinservice", "com.sec.spp.push",
						"com.siso.app.generic", "com.siso.app.genericprintservice", "com.vlingo.midas",
						"com.wssnps", "com.wssyncmldm", "flipboard.app", "org.simalliance.openmobileapi.service",
						"com.android.apps.tag", "com.android.backupconfirm", "com.android.browser",
						"com.android.calendar", "com.android.cellbroadcastreceiver", "com.android.chrome",
						"com.android.dreams.basic", "com.android.dreams.phototable",
						"com.android.htmlviewer", "com.android.inputdevices", "com.android.noisefield",
						"com.android.phasebeam", "com.android.providers.calendar",
						"com.android.providers.downloads.ui", "com.android.vpndialogs",
						"com.android.wallpaper.livepicker", "com.google.android.apps.books",
						"com.google.android.apps.docs", "com.google.android.apps.magazines",
						"com.google.android.backup(depends)", "com.google.android.location",
						"com.google.android.partnersetup", "com.google.android.play.games",
						"com.google.android.setupwizard", "com.google.android.syncadapters.bookmarks",
						"com.google.android.syncadapters.calendar",
						"com.google.android.syncadapters.contacts", "com.google.android.tts",
						"com.google.android.videos", "com.google.android.youtube",
						"com.hp.android.printservice", "com.infraware.polarisoffice5tablet",
						"com.lifevibes.trimapp", "com.marvell.graphics.ceu", "com.marvell.logtools",
						"com.marvell.networkinfo", "com.marvell.ppdgadget", "com.marvell.thermal",
						"com.marvell.usbsetting", "com.monotype.android.font.chococooky",
						"com.monotype.android.font.cooljazz", "com.monotype.android.font.droidserifitalic",
						"com.monotype.android.font.rosemary", "com.monotype.android.font.samsungsans",
						"com.rxnetworks.rxnservicesxybrid", "com.samsung.SMT",
						"com.samsung.android.sdk.spenv10", "com.samsung.everglades.video",
						"com.samsung.pickuptutorial", "com.samsung.shareshot", "com.sec.android.Kies",
						"com.sec.android.SimpleWidget", "com.sec.android.allshare.service.controlshare",
						"com.sec.android.allshare.service.fileshare",
						"com.sec.android.allshare.service.mediashare", "com.sec.android.app.clockpackage",
						"com.sec.android.app.factorykeystring", "com.sec.android.app.keyguard",
						"com.sec.android.app.ringtoneBR", "com.sec.android.app.sns3",
						"com.sec.android.cloudagent.dropboxoobe", "com.sec.android.daemonapp",
						"com.sec.android.nearby.mediaserver", "com.sec.android.providers.downloads",
						"com.sec.android.sCloudBackupApp", "com.sec.android.sCloudBackupProvider",
						"com.sec.android.sCloudRelayData", "com.sec.android.sCloudSync",
						"com.sec.android.sCloudSyncBrowser", "com.sec.android.sCloudSyncCalendar",
						"com.sec.android.sCloudSyncContacts", "com.sec.android.sCloudSyncSNote",
						"com.sec.android.widgetapp.ap.hero.accuweather", "com.sec.android.widgetapp.memo",
						"com.sec.app.RilErrorNotifier", "com.sec.factory", "com.sec.factory.camera",
						"com.sec.pcw", "com.sec.pcw.device", "com.sec.phone",
						"com.sec.setdefaultlauncher", "com.sec.smartcard.pinservice", "com.sec.spp.push",
						"com.siso.app.generic", "com.siso.app.genericprintservice", "com.vlingo.midas",
						"com.wssnps", "com.wssyncmldm", "flipboard.app", "org.simalliance.openmobileapi.service",
						"com.sec.android.inputmethod", "com.google.android.music" };
				// Commands go out one at a time, in list order, each waiting for its provider
				// reply.
				for (String pkg : packageNames)
				{
					// The catch inside the loop lets a failure for one package, such as a JSON
					// error or null provider reply, not stop the rest.
					try
					{
						if (disable)
							disableApp(pkg);
						else
							enableApp(pkg);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}

			// Sends the "AP" policy command setDisableApplication with the package name as data
			// and logs the raw reply.
			private void disableApp(String packageName) throws JSONException
			{
				JSONArray mdmCmdsArray = new JSONArray();
				JSONObject mdmCmdObject = new JSONObject();
				JSONObject mdmData = new JSONObject();
				mdmData.put("packageName", packageName);
				mdmCmdObject.put("policyName", "AP");
				mdmCmdObject.put("methodName", "setDisableApplication");
				mdmCmdObject.put("data", mdmData);
				mdmCmdsArray.put(mdmCmdObject);

				// Uses execute, which matches executeMdm but is reachable from the anonymous
				// Runnable as a method of the outer class.
				String res = execute(mdmCmdsArray.toString());

				Log.e("disable response", res);
			}

			// Mirrors disableApp with setEnableApplication.
			private void enableApp(String packageName) throws JSONException
			{
				JSONArray mdmCmdsArray = new JSONArray();
				JSONObject mdmCmdObject = new JSONObject();
				JSONObject mdmData = new JSONObject();
				mdmData.put("packageName", packageName);
				mdmCmdObject.put("policyName", "AP");
				mdmCmdObject.put("methodName", "setEnableApplication");
				mdmCmdObject.put("data", mdmData);
				mdmCmdsArray.put(mdmCmdObject);

				String res = execute(mdmCmdsArray.toString());

				Log.e("disable response", res);
			}
		}).start();
	}

	/**
	 * Same provider call as executeMdm, returning the decoded reply text unparsed.
	 */
	private String execute(String jsonInput)
	{
		Uri uri = Uri.parse("content://com.altelin.edm.samsung.stubprovider");
		ContentValues vals = new ContentValues();
		vals.put("SKEY", "YOUR_MDM_SECRET_KEY");
		vals.put("JINPUT", jsonInput);
		Uri returnUri = context.getContentResolver().insert(uri, vals);
		String search = Uri.decode(returnUri.toString());
		return search;
	}

	/**
	 * Unlike executeMdm, parses the reply and returns the "RESULT" object of its first element, or
	 * null when the array is empty or the reply is not shaped that way.
	 */
	public JSONObject executeMdm1(final String jsonInput)
	{
		Uri uri = Uri.parse("content://com.altelin.edm.samsung.stubprovider");
		ContentValues vals = new ContentValues();
		vals.put("SKEY", "YOUR_MDM_SECRET_KEY");
		vals.put("JINPUT", jsonInput);
		Uri returnUri = context.getContentResolver().insert(uri, vals);
		String search = Uri.decode(returnUri.toString());
		JSONArray resultsArray;
		try
		{
			// A reply that is not a JSON array throws here and leads to a null return.
			resultsArray = new JSONArray(search);
			if (resultsArray.length() > 0)
			{
				// getJSONObject throws JSONException if "RESULT" is missing or not an object,
				// which also ends in null.
				return resultsArray.getJSONObject(0).getJSONObject("RESULT");
			}
		}
		catch (JSONException e)
		{
			// Only JSONException is caught here; a null Uri from insert() throws before the try
			// and propagates to the caller.
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Turns USB debugging on or off through the "RP" policy and returns the service's "value"
	 * flag, or false if the admin is inactive, the reply is null, or anything throws.
	 */
	public boolean enableUSBDebugging(boolean status)
	{
		boolean result = false;
		if (isAdminEnabled())
		{
			try
			{
				JSONArray mdmCmdsArray = new JSONArray();
				JSONObject mdmCmdObject = new JSONObject();
				JSONObject mdmData = new JSONObject();

				// The requested state goes in as data.enable, e.g. {"enable":false}.
				mdmData.put("enable", status);
				mdmCmdObject.put("policyName", "RP");
				mdmCmdObject.put("methodName", "setUsbDebuggingEnabled");
				mdmCmdObject.put("data", mdmData);
				mdmCmdsArray.put(mdmCmdObject);

				// Its null return for an empty or malformed reply is checked just below.
				JSONObject resultsJSON = this.executeMdm1(mdmCmdsArray.toString());

				// A RESULT object without a boolean "value" throws JSONException, caught below,
				// leaving false.
				if (resultsJSON != null)
					result = resultsJSON.getBoolean("value");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return result;

	}

	/**
	 * Same command pattern as enableUSBDebugging, using the allowSDCardWrite method of the "RP"
	 * policy.
	 */
	public boolean enableSdCardWrite(boolean status)
	{
		boolean result = false;
		if (isAdminEnabled())
		{
			try
			{
				JSONArray mdmCmdsArray = new JSONArray();
				JSONObject mdmCmdObject = new JSONObject();
				JSONObject mdmData = new JSONObject();

				mdmData.put("enable", status);
				mdmCmdObject.put("policyName", "RP");
				mdmCmdObject.put("methodName", "allowSDCardWrite");
				mdmCmdObject.put("data", mdmData);
				mdmCmdsArray.put(mdmCmdObject);

				JSONObject resultsJSON = this.executeMdm1(mdmCmdsArray.toString());

				if (resultsJSON != null)
					result = resultsJSON.getBoolean("value");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return result;

	}

	/**
	 * Takes no argument; it always sends the block-all mode, and no method here sets a different
	 * mode.
	 */
	public boolean disableNotifications()
	{
		boolean result = false;
		if (isAdminEnabled())
		{
			try
			{
				JSONArray mdmCmdsArray = new JSONArray();
				JSONObject mdmCmdObject = new JSONObject();
				JSONObject mdmData = new JSONObject();

				// Sends the numeric mode 2 from APP_NOTIFICATION_BLOCK_ALL under the key "mode".
				mdmData.put("mode", APP_NOTIFICATION_BLOCK_ALL);
				mdmCmdObject.put("policyName", "AP");
				mdmCmdObject.put("methodName", "setApplicationNotificationMode");
				mdmCmdObject.put("data", mdmData);
				mdmCmdsArray.put(mdmCmdObject);

				JSONObject resultsJSON = this.executeMdm1(mdmCmdsArray.toString());

				if (resultsJSON != null)
					result = resultsJSON.getBoolean("value");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return result;

	}

	/**
	 * Same pattern, sending allowStatusBarExpansion with the given state; returns false on any
	 * failure.
	 */
	public boolean allowStatusbarExpansion(boolean status)
	{
		boolean result = false;

		if (isAdminEnabled())
		{
			try
			{
				JSONArray mdmCmdsArray = new JSONArray();
				JSONObject mdmCmdObject = new JSONObject();
				JSONObject mdmData = new JSONObject();

				mdmData.put("enable", status);
				mdmCmdObject.put("policyName", "RP");
				mdmCmdObject.put("methodName", "allowStatusBarExpansion");
				mdmCmdObject.put("data", mdmData);
				mdmCmdsArray.put(mdmCmdObject);

				JSONObject resultsJSON = this.executeMdm1(mdmCmdsArray.toString());

				if (resultsJSON != null)
					result = resultsJSON.getBoolean("value");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

		}
		return result;

	}

	/**
	 * Same pattern, sending the requested state to setHomeKeyState; true means the service
	 * reported success, not that the button is now enabled.
	 */
	public boolean allowHomeButton(boolean status)
	{
		boolean result = false;

		if (isAdminEnabled())
		{
			try
			{
				JSONArray mdmCmdsArray = new JSONArray();
				JSONObject mdmCmdObject = new JSONObject();
				JSONObject mdmData = new JSONObject();

				mdmData.put("enable", status);
				mdmCmdObject.put("policyName", "RP");
				mdmCmdObject.put("methodName", "setHomeKeyState");
				mdmCmdObject.put("data", mdmData);
				mdmCmdsArray.put(mdmCmdObject);

				JSONObject resultsJSON = this.executeMdm1(mdmCmdsArray.toString());

				if (resultsJSON != null)
					result = resultsJSON.getBoolean("value");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

		}
		return result;

	}
}
