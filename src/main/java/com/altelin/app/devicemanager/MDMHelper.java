/*
 * Drives app management on the device by sending JSON requests to a separate device-admin package
 * through its content provider. Each policy method first asks DevicePolicyManager whether that
 * package's admin receiver is active. If it is, the method builds a one-element JSON array holding
 * policyName, methodName and a data object, passes the array's text to executeMdm, and reads the
 * boolean value field of the returned RESULT object. installOrUpdate chains these calls: it
 * whitelists the package and allows install and uninstall, installs or updates with the other
 * operation as a fallback, then disallows install and uninstall again. The only state is the
 * Context used for system services and the content resolver.
 */
package com.altelin.app.devicemanager;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MDMHelper {
	/**
	 * Package and receiver class of the device-admin app; isAdminEnabled builds its ComponentName
	 * from these two, and executeMdm's provider authority lives in the same package.
	 */
	public static final String ALTELIN_MDM_PKG = "com.altelin.edm.samsung";
	public static final String ALTELIN_MDM_ADMIN = "com.altelin.edm.samsung.AltelinAdmin";
	public static final String LAUNCHER_PKG = "com.altelin.app.launcherblack";

	/**
	 * Source of the DevicePolicyManager and the ContentResolver; every request goes through it, so
	 * it must be set through the constructor before any call.
	 */
	private Context context;

	public static final int ENABLE_ADMIN_REQ_CODE = 1004;

	public static final int APP_INSTALL_DISALLOW = 0;
	public static final int APP_INSTALL_ALLOW    = 1;

	public MDMHelper(Context c) {
		context = c;
	}

	/**
	 * Returns whether the Mdm is enabled on the device or not.
	 * @return True if enabled, false otherwise
	 */
	public boolean isAdminEnabled(){
		boolean mdmEnabled = false;

		// Any exception while looking up the service or querying it is printed and yields false,
		// so every policy method then skips its request and reports failure.
		try{
			ComponentName devAdminReceiver = new ComponentName(ALTELIN_MDM_PKG,ALTELIN_MDM_ADMIN);
			DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
			boolean admin = dpm.isAdminActive(devAdminReceiver);
			if (admin) mdmEnabled = true;
		}
		catch (Exception e){ e.printStackTrace(); }

		return mdmEnabled;
	}

	/**
	 * Sends the JSON request to the Mdm provider and returns the RESULT object of the first response entry.
	 * @param inputParams JSON array of Mdm requests
	 * @return The RESULT object, or null if the response has none
	 */
	public JSONObject executeMdm(String inputParams){
		JSONObject resultJson = null;
		// The key travels in the SKEY column next to the JINPUT request text; both go to the
		// provider in a single insert call.
		String autoKey = "YOUR_MDM_SECRET_KEY";
		Uri mdmProviderUri = Uri.parse("content://com.altelin.edm.samsung.stubprovider");
		ContentValues mdmContentValues = new ContentValues();

		mdmContentValues.put("SKEY", autoKey);
		mdmContentValues.put("JINPUT", inputParams);

		// The reply is carried in the returned Uri itself: its string form, once percent-decoded,
		// is parsed as a JSON array.
		Uri result = context.getContentResolver().insert(mdmProviderUri, mdmContentValues);
		// A null Uri means no reply; the method returns null, which each caller treats as failure.
		if (result == null) return resultJson;
		String formattedResult = Uri.decode(result.toString());

		try {
			// Malformed text, or a first entry without a RESULT object, throws JSONException,
			// which is printed and leaves the result null.
			JSONArray outputParams = new JSONArray(formattedResult);
			if (outputParams.length() > 0) {
				// Only the first entry is read, and an empty array leaves null. For a reply of
				// [{"RESULT":{"value":true}}] the method returns {"value":true}.
				resultJson = outputParams.getJSONObject(0).getJSONObject("RESULT");
			}
		} catch (JSONException e) { e.printStackTrace(); }

		return resultJson;
	}

	/**
	 * Uninstalls the application associated with pkgName
	 * @param pkgName  Name of the package to uninstall
	 * @return True if success else False
	 */
	public boolean uninstallPkg(String pkgName){
		boolean success = false;
		// Without an active admin no request is sent and the result stays false.
		if (isAdminEnabled() == true){
			try{
				JSONArray inputParams = new JSONArray();
				JSONObject eachMdmParam = new JSONObject();
				JSONObject eachMdmData = new JSONObject();

				eachMdmData.put("packageName", pkgName);
				eachMdmData.put("keepDataAndCache", false);

				// The request text sent for package p is
				// [{"policyName":"AP","methodName":"uninstallApplication","data":{"packageName":"p","keepDataAndCache":false}}].
				eachMdmParam.put("policyName", "AP");
				eachMdmParam.put("methodName", "uninstallApplication");
				eachMdmParam.put("data", eachMdmData);

				inputParams.put(eachMdmParam);

				JSONObject statusJson = executeMdm(inputParams.toString());

				if (statusJson != null){
					// getBoolean throws if value is missing or not a boolean; the catch below then
					// leaves success false.
					success = statusJson.getBoolean("value");
				}

			}
			catch (Exception e){
				e.printStackTrace();
			}
		}

		return success;
	}

	/**
	 * Returns an MdmResult rather than a boolean so callers also get detail text. That text is the
	 * raw RESULT JSON on a reply, "Response null" when none came, the exception message on
	 * failure, or a not-enabled note.
	 */
	public MdmResult updatePkg(String apkFilePath){
		if (isAdminEnabled() == true){
			try{
				JSONArray inputParams = new JSONArray();
				JSONObject eachMdmParam = new JSONObject();
				JSONObject eachMdmData = new JSONObject();

				eachMdmData.put("apkFilePath", apkFilePath);

				eachMdmParam.put("policyName", "AP");
				eachMdmParam.put("methodName", "updateApplication");
				eachMdmParam.put("data", eachMdmData);

				inputParams.put(eachMdmParam);

				JSONObject resultJson = executeMdm(inputParams.toString());

				if (resultJson != null){
					// A reply whose value is false still counts as failure; installOrUpdate relies
					// on isSuccess to choose its fallback.
					return new MdmResult(resultJson.getBoolean("value"), resultJson.toString());
				}
				else
					return new MdmResult(false, "Response null");

			}
			catch (Exception e){
				e.printStackTrace();
				return new MdmResult(false, e.getMessage());
			}
		}

		return new MdmResult(false, "Mdm not enabled or available");
	}

	/**
	 * Same shape as updatePkg; onSdCard is sent as installOnSDCard next to the file path.
	 */
	public MdmResult installPkg(String apkFilePath, boolean onSdCard){
		if (isAdminEnabled() == true){
			try{
				JSONArray inputParams = new JSONArray();
				JSONObject eachMdmParam = new JSONObject();
				JSONObject eachMdmData = new JSONObject();

				eachMdmData.put("apkFilePath", apkFilePath);
				eachMdmData.put("installOnSDCard", onSdCard);

				eachMdmParam.put("policyName", "AP");
				eachMdmParam.put("methodName", "installApplication");
				eachMdmParam.put("data", eachMdmData);

				inputParams.put(eachMdmParam);

				JSONObject resultJson = executeMdm(inputParams.toString());

				if (resultJson != null){
					return new MdmResult(resultJson.getBoolean("value"), resultJson.toString());
				}
				else
					return new MdmResult(false, "Response null");

			}
			catch (Exception e){
				e.printStackTrace();
				return new MdmResult(false, e.getMessage());
			}
		}

		return new MdmResult(false, "Mdm not enabled or available");
	}

	/**
	 * Success means the provider answered value true for the package. Errors, a null reply or an
	 * inactive admin also read as not installed, so installOrUpdate then tries an install first.
	 */
	public MdmResult isPackageInstalled(String pkgName){
		if (isAdminEnabled() == true){
			try{
				JSONArray inputParams = new JSONArray();
				JSONObject eachMdmParam = new JSONObject();
				JSONObject eachMdmData = new JSONObject();

				eachMdmData.put("packageName", pkgName);

				eachMdmParam.put("policyName", "AP");
				eachMdmParam.put("methodName", "isApplicationInstalled");
				eachMdmParam.put("data", eachMdmData);

				inputParams.put(eachMdmParam);

				JSONObject resultJson = executeMdm(inputParams.toString());

				if (resultJson != null){
					return new MdmResult(resultJson.getBoolean("value"), resultJson.toString());
				}
				else
					return new MdmResult(false, "Response null");
			}
			catch (Exception e){
				e.printStackTrace();
				return new MdmResult(false, e.getMessage());
			}
		}

		return new MdmResult(false, "Mdm not enabled or available");
	}

	/**
	 * Enables the app installation on the device.
	 * @param pkgName Package name of the app you are trying to install.
	 * @return Returns True if successful else False.
	 */
	public boolean setApplicationInstallationEnabled(String pkgName){
		boolean success = false;
		if (isAdminEnabled() == true){
			try{
				JSONArray inputParams = new JSONArray();
				JSONObject eachMdmParam = new JSONObject();
				JSONObject eachMdmData = new JSONObject();

				eachMdmData.put("packageName", pkgName);

				eachMdmParam.put("policyName", "AP");
				// The four enable and disable methods differ only in methodName; installOrUpdate
				// calls the enabling pair before the operation and the disabling pair after it.
				eachMdmParam.put("methodName", "setApplicationInstallationEnabled");
				eachMdmParam.put("data", eachMdmData);

				inputParams.put(eachMdmParam);

				JSONObject resultJson = executeMdm(inputParams.toString());

				if (resultJson != null){
					success = resultJson.getBoolean("value");
				}
			}
			catch (Exception e){
				e.printStackTrace();
			}
		}

		return success;
	}

	/**
	 * Enables app uninstallation
	 * @param pkgName
	 * @return True if success else False
     */
	public boolean setApplicationUninstallationEnabled(String pkgName){
		boolean success = false;
		if (isAdminEnabled() == true){
			try{
				JSONArray inputParams = new JSONArray();
				JSONObject eachMdmParam = new JSONObject();
				JSONObject eachMdmData = new JSONObject();

				eachMdmData.put("packageName", pkgName);

				eachMdmParam.put("policyName", "AP");
				eachMdmParam.put("methodName", "setApplicationUninstallationEnabled");
				eachMdmParam.put("data", eachMdmData);

				inputParams.put(eachMdmParam);

				JSONObject resultJson = executeMdm(inputParams.toString());

				if (resultJson != null){
					success = resultJson.getBoolean("value");
				}
			}
			catch (Exception e){
				e.printStackTrace();
			}
		}

		return success;
	}

	/**
	 * Disables app uninstallation
	 * @param pkgName
	 * @return True if success else False
	 */
	public boolean setApplicationUninstallationDisabled(String pkgName){
		boolean success = false;
		if (isAdminEnabled() == true){
			try{
				JSONArray inputParams = new JSONArray();
				JSONObject eachMdmParam = new JSONObject();
				JSONObject eachMdmData = new JSONObject();

				eachMdmData.put("packageName", pkgName);

				eachMdmParam.put("policyName", "AP");
				eachMdmParam.put("methodName", "setApplicationUninstallationDisabled");
				eachMdmParam.put("data", eachMdmData);

				inputParams.put(eachMdmParam);

				JSONObject resultJson = executeMdm(inputParams.toString());

				if (resultJson != null){
					success = resultJson.getBoolean("value");
				}
			}
			catch (Exception e){
				e.printStackTrace();
			}
		}

		return success;
	}

	/**
	 * Disables apk installation
	 * @param pkgName
	 * @return True if success else False
	 */
	public boolean setApplicationInstallationDisabled(String pkgName){
		boolean success = false;
		if (isAdminEnabled() == true){
			try{
				JSONArray inputParams = new JSONArray();
				JSONObject eachMdmParam = new JSONObject();
				JSONObject eachMdmData = new JSONObject();

				eachMdmData.put("packageName", pkgName);

				eachMdmParam.put("policyName", "AP");
				eachMdmParam.put("methodName", "setApplicationInstallationDisabled");
				eachMdmParam.put("data", eachMdmData);

				inputParams.put(eachMdmParam);

				JSONObject resultJson = executeMdm(inputParams.toString());

				if (resultJson != null){
					success = resultJson.getBoolean("value");
				}
			}
			catch (Exception e){
				e.printStackTrace();
			}
		}

		return success;
	}

	/**
	 * Adds an app to the white list
	 * @param pkgName
	 * @return True if success else False
     */
	public boolean addAppPackageNameToWhiteList(String pkgName){
		boolean success = false;
		if (isAdminEnabled() == true){
			try{
				JSONArray inputParams = new JSONArray();
				JSONObject eachMdmParam = new JSONObject();
				JSONObject eachMdmData = new JSONObject();

				eachMdmData.put("packageName", pkgName);

				eachMdmParam.put("policyName", "AP");
				eachMdmParam.put("methodName", "addAppPackageNameToWhiteList");
				eachMdmParam.put("data", eachMdmData);

				inputParams.put(eachMdmParam);

				JSONObject resultJson = executeMdm(inputParams.toString());

				if (resultJson != null){
					success = resultJson.getBoolean("value");
				}
			}
			catch (Exception e){
				e.printStackTrace();
			}
		}

		return success;
	}

	public MdmResult installOrUpdate(String apkFilePath) {
		MdmResult mdmResult = null, pkgInfoRes;
		File file = new File(apkFilePath);
		String fileName = file.getName();
		// The package name is the file name minus its last four characters, which expects an
		// extension such as .apk: /sdcard/x/com.example.app.apk gives com.example.app. A name
		// shorter than four characters throws StringIndexOutOfBoundsException, which nothing here
		// catches.
		String pkgName = fileName.substring(0, fileName.length() - 4);

		// The results of these three calls are not checked; the install or update below runs
		// whatever they return.
		addAppPackageNameToWhiteList(pkgName);
		setApplicationInstallationEnabled(pkgName);
		setApplicationUninstallationEnabled(pkgName);

		pkgInfoRes = isPackageInstalled(pkgName);

		if (pkgInfoRes.isSuccess()) {    // package is already installed, so update it
			// Kiosk mode is switched off only when the path contains the package name that
			// enableKioskMode(true) sends.
			if (apkFilePath.contains("com.schand.mystudygear")) {
				// disable kiosk mode so that we can update the package
				enableKioskMode(false);
			}

			mdmResult = updatePkg(apkFilePath);

			// Kiosk mode is requested on after every update attempt, whichever package was
			// updated.
			enableKioskMode(true);

			// A failed update falls back to install, and the else branch tries the opposite order.
			// Either path makes at most two attempts and keeps the last result.
			if (! mdmResult.isSuccess()) {
				mdmResult = installPkg(apkFilePath, false);
			}
		}
		else {
			mdmResult = installPkg(apkFilePath, false);

			if (! mdmResult.isSuccess()) {
				mdmResult = updatePkg(apkFilePath);
			}
		}

		// Install and uninstall are disallowed again however the operations ended; the returned
		// value is the last install or update attempt.
		setApplicationUninstallationDisabled(pkgName);
		setApplicationInstallationDisabled(pkgName);

		return mdmResult;
	}

	/**
	 * Enables or disables kiosk mode
	 * @param bolFlag True to enable, false to disable
	 * @return True if success else False
	 */
	public boolean enableKioskMode(boolean bolFlag){
		boolean success = false;
		if (isAdminEnabled() == true){
			try{
				JSONArray inputParams = new JSONArray();
				JSONObject eachMdmParam = new JSONObject();
				JSONObject eachMdmData = new JSONObject();

				// true sends the fixed package name, and false sends an empty packageName instead;
				// both go through the same kioskmode method.
				eachMdmData.put("packageName", bolFlag ? "com.schand.mystudygear" : "");

				eachMdmParam.put("policyName", "AP");
				eachMdmParam.put("methodName", "kioskmode");
				eachMdmParam.put("data", eachMdmData);

				inputParams.put(eachMdmParam);

				JSONObject resultJson = executeMdm(inputParams.toString());

				if (resultJson != null){
					success = resultJson.getBoolean("value");
				}
			}
			catch (Exception e){
				e.printStackTrace();
			}
		}

		return success;
	}
}
