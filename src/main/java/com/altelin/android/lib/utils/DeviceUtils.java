/*
 * Reads device configuration and user state for the rest of the app, mostly by inserting a COMMAND
 * value into the provider at CONTENT_URI and reading the answer back from the string form of the
 * Uri that the insert returns. Most public getters wrap one of the getValue overloads and swap a
 * null answer for a fixed default, so callers rarely see null. setSyncFlag and getSyncFlags share
 * the separate sync-flag table at FLAG_CONTENT_URI: a set flag can also trigger an upload
 * broadcast, and getSyncFlags lists the names still flagged. The rest collects Build and Wi-Fi
 * details into Gson objects, checks book licences through BookDetailsContentProvider, and runs
 * shell commands through RootTools.
 */
package com.altelin.android.lib.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.StatFs;
import android.provider.Settings;

import com.altelin.android.constants.Constants;
import com.altelin.android.constants.DeviceConstants;
import com.altelin.android.constants.DeviceConstants.DeviceRequest;
import com.altelin.android.content.providers.BookDetailsContentProvider;
import com.altelin.android.lib.pojos.ConfigEntry;
import com.altelin.android.lib.pojos.ProfileDataEntry;
import com.altelin.android.lib.pojos.TestResultEntry;
import com.altelin.android.lib.pojos.UserEntry;
import com.altelin.android.lib.root.utils.RootTools;
import com.altelin.android.lib.root.utils.RootToolsException;
import com.altelin.ignitor.application.Preferences;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigInteger;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeoutException;

import net.sqlcipher.SQLException;

public class DeviceUtils {
    /**
     * Points at the sync-flag table that setSyncFlag writes and getSyncFlags reads. Each row holds
     * a name, a time in seconds and a flag of 0 or 1. The string is FLAG_AUTHORITY followed by
     * FLAG_TABLE_NAME.
     */
    public static final Uri FLAG_CONTENT_URI = Uri.parse("content://com.schand.mystudygear.com.altelin.android.content.providers.syncflagscontentprovider/sync_flags");
    private static final String FLAG_AUTHORITY = "com.schand.mystudygear.com.altelin.android.content.providers.syncflagscontentprovider";
    private static final String FLAG_TABLE_NAME = "sync_flags";
    private static final String AUTHORITY = "com.schand.mystudygear.com.altelin.user.info.usermanager";
    private static final String TABLE_NAME = "manager";
    /**
     * The getValue overloads, signIn and signOut all insert into this Uri. These inserts are
     * commands, and the provider sends its reply back as the returned Uri rather than storing a
     * row.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.schand.mystudygear.com.altelin.user.info.usermanager/manager");
    private static String sServerIp = "";

    /**
     * Looks up the config key "tips". Only a case-insensitive "true" enables tips. A missing key,
     * or any other text, gives false.
     */
    public static boolean isTipsEnabled(Context context) {
        boolean status = false;
        String key = "tips";
        String tipsValue = DeviceUtils.getValue(context, key);
        if (tipsValue == null) return status;

        if (tipsValue.equalsIgnoreCase("true")) {
            status = true;
        }

        return status;
    }

    public static void speakOut(Context context, String data) {

    }

    /**
     * The userId argument is only logged. The ID that is parsed always comes from the stored
     * preference, because the two-argument getAltelinID ignores its second parameter.
     */
    public static Integer getUserID(Context context, String userId) {
        Log.e("signing ", userId + "  userid " + context.getApplicationInfo());
        String altelin_id = DeviceUtils.getAltelinID(context, userId);
        Integer id = 0;
        if (altelin_id == null) return id;
        if (altelin_id.equals("ES-unregistered")) return id;

        id = 0;
        try {
            // Takes the number after the first hyphen. For example, "ES-00042" splits into {"ES",
            // "00042"} and gives 42. An ID with no hyphen, or with a non-numeric second part, is
            // caught here and leaves 0.
            String[] parts = altelin_id.split("-");
            id = Integer.parseInt(parts[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Returns the altelin ID stored in the preferences.
     */
    public static String getAltelinID(Context context) {
        return Preferences.getInstance(context).getAltelinId();
    }

    /**
     * Returns the same stored preference as the one-argument form. altelin_id_param has no effect
     * on the result.
     */
    public static String getAltelinID(Context context, String altelin_id_param) {
        return Preferences.getInstance(context).getAltelinId();
    }

    /**
     * Gives true only when no UserEntry exists for userId. If a user is found, status is never
     * changed, so the method returns false.
     */
    public static boolean isSecondaryUser(Context context, String userId) {
        boolean status = false;

        UserEntry user = UserEntry.getUser(context, userId);
        if (user == null) {
            return true;
        }

        return status;
    }

    /**
     * Returns the number of users on this device.
     */
    public static int getNumOfUsers(Context context) {
        int num = UserEntry.getNumOfUsers(context);
        return num;
    }

    /**
     * Leaves the "ES-unregistered" placeholder user out of the count. For example, 3 rows with
     * that user present give 2. The num > 0 guard keeps the result from dropping below zero.
     */
    public static int getNumOfRegUsers(Context context) {
        int num = UserEntry.getNumOfUsers(context);
        if (hasUnRegistered(context) && num > 0) {
            num = num - 1;
        }
        return num;
    }

    /**
     * True exactly when a UserEntry exists under the fixed ID "ES-unregistered".
     */
    public static boolean hasUnRegistered(Context context) {
        boolean status = false;
        String altelin_id = "ES-unregistered";
        UserEntry user = UserEntry.getUser(context, altelin_id);
        if (user != null) {
            status = true;
        }
        return status;
    }

    /**
     * Rejects null, empty, the HTML "&nbsp;" entity and the literal text "null". Whitespace-only
     * strings pass.
     */
    public static boolean isValidString(String string) {
        boolean status = true;
        if (string == null) status = false;
        else if (string.isEmpty()) status = false;
        else if (string.equals("&nbsp;")) status = false;
        else if (string.equals("null")) status = false;

        return status;
    }

    /**
     * Passes on whatever getValue returns, including null. The empty string is returned only when
     * the provider call throws.
     */
    public static String getDeviceId(Context context) {
        String val = "";
        try {
            return getValue(context, DeviceRequest.GET_DEVICE_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return val;
    }

    /**
     * Reads one file per entry in Constants.SD_KEYS from the SD block directory and stores each
     * trimmed value under its key name. The result has as many properties as SD_KEYS has entries.
     */
    public static JsonObject getSdCardInfo() {
        JsonObject obj = new JsonObject();
        String location = Constants.getSdBlockLocation();

        for (String key : Constants.SD_KEYS) {
            String value = FileUtils.getFileData(location + "/" + key);
            obj.addProperty(key, value.trim());
        }

        return obj;
    }

    /**
     * Collects static Build fields plus the Android ID into one JSON object. The object also
     * carries a fixed empty imei and the current Wi-Fi MAC address.
     */
    public static JsonObject getDeviceInfo(Context context) {
        JsonObject obj = new JsonObject();
        obj.addProperty("build_time", Build.TIME);
        obj.addProperty("board", Build.BOARD);
        obj.addProperty("bootloader", Build.BOOTLOADER);
        obj.addProperty("brand", Build.BRAND);
        obj.addProperty("cpu_abi", Build.CPU_ABI);
        obj.addProperty("cpu_abi2", Build.CPU_ABI2);
        obj.addProperty("device", Build.DEVICE);
        obj.addProperty("display", Build.DISPLAY);
        obj.addProperty("fingerprint", Build.FINGERPRINT);
        obj.addProperty("hardware", Build.HARDWARE);
        obj.addProperty("host", Build.HOST);
        obj.addProperty("build_id", Build.ID);
        obj.addProperty("manufacturer", Build.MANUFACTURER);
        obj.addProperty("model", Build.MODEL);
        obj.addProperty("product", Build.PRODUCT);
        obj.addProperty("radio", Build.RADIO);
        obj.addProperty("serial", Build.SERIAL);
        obj.addProperty("tags", Build.TAGS);
        obj.addProperty("build_type", Build.TYPE);
        obj.addProperty("user", Build.USER);
        //version parameters
        obj.addProperty("version_codename", Build.VERSION.CODENAME);
        obj.addProperty("radio_version", Build.getRadioVersion());
        obj.addProperty("android_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        try {
            // imei is always written as an empty string, so this try block has nothing in it that
            // can throw.
            obj.addProperty("imei", "");
        } catch (Exception e) {
            if (Constants.DEBUG) e.printStackTrace();
        }
        try {
            // When the Wi-Fi service or its connection info cannot be read, the exception is
            // caught and mac_id is simply left out. The rest of the object is still returned.
            WifiManager wifimgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiinfo = wifimgr.getConnectionInfo();
            String mac_address = wifiinfo.getMacAddress();
            obj.addProperty("mac_id", mac_address);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * All four values are counts of blocks, not bytes. To get bytes, multiply by block_size: 1000
     * available blocks of 4096 bytes come to 4,096,000 bytes. StatFs throws for a path it cannot
     * stat, and in that case this returns null.
     */
    public static JsonObject getPowerchipFileSystemInfo(String mountPoint) {
        try {
            StatFs stat = new StatFs(mountPoint);

            JsonObject json = new JsonObject();
            json.addProperty("available_blocks", stat.getAvailableBlocks());
            json.addProperty("block_count", stat.getBlockCount());
            json.addProperty("block_size", stat.getBlockSize());
            json.addProperty("free_blocks", stat.getFreeBlocks());
            return json;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * The interval defaults to 120 when the provider answers null or "". A non-numeric answer is
     * not caught here: Integer.parseInt throws NumberFormatException out to the caller.
     */
    public static int getDeviceSyncInterval(Context context) {
        int default_val = 120;
        DeviceConstants.DeviceRequest key = DeviceConstants.DeviceRequest.GET_DEVICE_SYNC_INTERVAL;

        String val = DeviceUtils.getValue(context, key);
        if (val == null || val.equals("")) val = "" + default_val;
        return Integer.parseInt(val);
    }

    /**
     * Only a null answer falls back to "retail". An empty string is returned unchanged.
     */
    public static String getDeviceType(Context context) {
        String default_val = "retail";
        DeviceRequest key = DeviceRequest.GET_DEVICE_TYPE;

        String val = DeviceUtils.getValue(context, key);
        if (val == null) return default_val;
        return val;
    }

    /**
     * A null, empty or whitespace-only answer becomes "3.1". Any real value is returned trimmed,
     * so " 3.4 " becomes "3.4".
     */
    public static String getCurrentFirmwareVersion(Context context) {
        String default_version = "3.1";
        DeviceRequest key = DeviceRequest.GET_CURRENT_FIRMWARE_VERSION;
        String current_firmware_version = DeviceUtils.getValue(context, key);
        if (current_firmware_version == null || current_firmware_version.trim().isEmpty())
            current_firmware_version = default_version;
        current_firmware_version = current_firmware_version.trim();
        return current_firmware_version;
    }

    /**
     * Returns 0 when the value is missing, blank or not a valid long. Otherwise it returns the
     * trimmed value parsed as a long.
     */
    public static long getDeviceBuildTime(Context context) {
        long build_time = 0;
        DeviceRequest key = DeviceRequest.GET_DEVICE_BUILD_TIME;
        String val = DeviceUtils.getValue(context, key);
        if (val == null || val.trim().isEmpty()) return build_time;
        try {
            build_time = Long.parseLong(val.trim());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return build_time;
    }

    /**
     * Sends the reload command and throws the reply away. The reload itself is the only effect.
     */
    public static void reloadDeviceData(Context context) {
        DeviceUtils.getValue(context, DeviceRequest.RELOAD_DEVICE_CONFIG);
    }

    public static void reloadUserData(Context context) {
        DeviceUtils.getValue(context, DeviceRequest.RELOAD_USER_DATA);
    }

    /**
     * Sends the same RELOAD_USER_DATA command as reloadUserData, so the two calls behave the same.
     */
    public static void loadChangedUserData(Context context) {
        DeviceUtils.getValue(context, DeviceRequest.RELOAD_USER_DATA);
    }

    /**
     * Reads the last sync time stored in the file for the given name.
     *
     * @return long Sync time
     */
    public static long getLastSyncTimeFromFile(Context context, String name) {

        long value = 0L;

        try {
            // The file path is built from the package name and the given name. For example, the
            // name "usages" reads lastsynctime/usages.txt under the app's data directory. A
            // missing file, an empty file (readLine gives null) or a non-numeric first line all
            // end in 0.
            File file = new File("/data/data/" + context.getPackageName() + "/lastsynctime/" + name + ".txt");
            if (!file.exists()) return 0;
            String val = readDataFromFile(file.getAbsolutePath());
            value = Long.parseLong(val);

        } catch (Exception e) {
            value = 0;
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Returns the first line of the file, "0" when opening or reading fails, and null when the
     * file is empty.
     */
    private static String readDataFromFile(String filename) {

        BufferedReader input;
        String result = "0";
        try {
            input = new BufferedReader(new FileReader(filename));
            result = input.readLine();
            input.close();
        } catch (Exception e) {
            System.err.println("Error: " + e.getMessage());
            result = "0";
        }

        return result;
    }

    /**
     * identifier is sent as the provider's DATABASE value. A null answer or one that fails to
     * parse as a long gives 0.
     */
    public static long getLastSyncTime(Context context, String identifier) {
        long default_val = 0;
        DeviceRequest key = DeviceRequest.GET_LAST_SYNC_TIME;

        String val = getValue(context, key, identifier);
        long last_sync_time = default_val;
        try {
            if (val == null) return default_val;
            last_sync_time = Long.parseLong(val);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return last_sync_time;
    }

    /**
     * The provider tells commands apart by DeviceRequest.ordinal(), so adding or reordering enum
     * constants changes which command each request sends. A reply of null, or the literal text
     * "null" in any case, becomes Java null.
     */
    public static String getValue(Context context, DeviceRequest request) {
        ContentValues cv = new ContentValues(); // Initializing ContentValues
        cv.put("COMMAND", request.ordinal()); // Building Values to insert
        Uri result = context.getContentResolver().insert(CONTENT_URI, cv); // Content Resolver call to provider for inserting values

        String value = null;
        if (result != null) {
            if (!"null".equalsIgnoreCase(result.toString())) {
                value = result.toString();
            }
        }

        return value;
    }

    /**
     * Same as the two-argument form, except that it also sends DATABASE so the provider can act on
     * a particular store, as getLastSyncTime does.
     */
    public static String getValue(Context context, DeviceRequest request, String database) {
        // content provider
        ContentValues cv = new ContentValues(); // Initializing ContentValues
        cv.put("DATABASE", database);
        cv.put("COMMAND", request.ordinal()); // Building Values to insert
        Uri result = context.getContentResolver().insert(CONTENT_URI, cv); // Content Resolver call to provider for inserting values

        String value = null;
        if (result != null) {
            if (!"null".equalsIgnoreCase(result.toString())) {
                value = result.toString();
            }
        }

        return value;
    }

    /**
     * Sends the key with the GET_CONFIG_VALUE command. Unlike the DeviceRequest overloads, a reply
     * of the literal text "null" is returned as that string, not as null. Callers that only check
     * for null will therefore treat it as a real value.
     */
    public static String getValue(Context context, String key) {
        ContentValues cv = new ContentValues(); // Initializing ContentValues
        cv.put("KEY", key);
        cv.put("COMMAND", DeviceRequest.GET_CONFIG_VALUE.ordinal()); // Building Values to insert
        Uri result = context.getContentResolver().insert(CONTENT_URI, cv); // Content Resolver call to provider for inserting values

        String value = null;
        if (result != null) {
            value = result.toString();
        }

        return value;
    }

    /**
     * Asks the provider to log in the given ID and returns the reply as it came, or null when
     * there was no reply.
     */
    public static String signIn(Context context, String altelinId) {
        ContentValues cv = new ContentValues(); // Initializing ContentValues
        cv.put("ALTELIN_ID", altelinId);
        cv.put("COMMAND", DeviceRequest.LOGIN_USER.ordinal()); // Building Values to insert
        Uri result = context.getContentResolver().insert(CONTENT_URI, cv); // Content Resolver call to provider for inserting values

        String value = null;
        if (result != null) {
            value = result.toString();
        }
        return value;
    }

    /**
     * Sends LOGOUT_USER without naming a user, so the provider decides which user is logged out.
     */
    public static String signOut(Context context) {
        ContentValues cv = new ContentValues(); // Initializing ContentValues
        cv.put("COMMAND", DeviceRequest.LOGOUT_USER.ordinal()); // Building Values to insert
        Uri result = context.getContentResolver().insert(CONTENT_URI, cv); // Content Resolver call to provider for inserting values

        String value = null;
        if (result != null) {
            value = result.toString();
        }

        return value;
    }

    /**
     * Falls back to the relative path "/store/tab" when there is no reply. Callers presumably join
     * it to a server address.
     */
    public static String getStoreFrontURL(Context context) {
        String default_url = "/store/tab";
        DeviceRequest key = DeviceRequest.GET_STORE_FRONT_URL;
        String url = getValue(context, key);
        String val = url != null ? url : default_url;
        return val;
    }

    public static String getOtaUrl(Context context) {
        String default_url = "firmware/get_updates.json";
        DeviceRequest key = DeviceRequest.GET_OTA_URL;
        String url = getValue(context, key);
        String val = url != null ? url : default_url;
        return val;
    }

    /**
     * Has no default, so a missing key store path comes back as null.
     */
    public static String getKeyStoreFilePath(Context context) {
        DeviceRequest key = DeviceRequest.GET_KEY_STORE_PATH;
        String val = getValue(context, key);
        return val;
    }

    public static String getKeyStorePassword(Context context) {
        DeviceRequest key = DeviceRequest.GET_KET_STORE_PASSWORD;
        String val = getValue(context, key);
        return val;
    }

    /**
     * Treats a configuration table with no rows as corrupted. Any row count above zero counts as
     * healthy.
     */
    public static boolean isConfigDatabaseCorrupted(Context context) {
        boolean status = false;
        int numRows = 0;
        numRows = ConfigEntry.getNumOfRows(context);
        if (numRows == 0) status = true;
        return status;
    }

    /**
     * Gives true when either the user table or the profile table is empty. If counting either
     * table throws, the method returns false rather than reporting corruption.
     */
    public static boolean isUserDatabaseCorrupted(Context context) {
        boolean status = false;

        UserEntry user = new UserEntry();
        int numOfUserRows = 0;
        try {
            numOfUserRows = UserEntry.getNumOfRows(context);
        } catch (Exception e) {
            e.printStackTrace();
            return status;
        }

        int numOfProfileRows = 0;
        try {
            numOfProfileRows = ProfileDataEntry.getNumOfRows(context);
        } catch (Exception e) {
            e.printStackTrace();
            return status;
        }
        if (numOfUserRows == 0 || numOfProfileRows == 0) status = true;

        return status;
    }

    /**
     * An empty test-result table is reported as corrupted, in the same way as the config check.
     */
    public static boolean isAssessmentDatabaseCorrupted(Context context) {
        boolean status = false;
        int numRows = 0;
        numRows = TestResultEntry.getNumOfRows(context);
        if (numRows == 0) status = true;
        return status;
    }

    /**
     * Enabled only when the provider answers "true" in any case. No answer gives false.
     */
    public static boolean displayHomeWork(Context context) {
        boolean status = false;
        DeviceRequest key = DeviceRequest.DISPLAY_HOMEWORK;
        String value = getValue(context, key);
        if (value == null) return status;

        if (value.equalsIgnoreCase("true")) {
            status = true;
        }

        return status;
    }

    /**
     * A missing SSID becomes an empty string, so callers never receive null here.
     */
    public static String getWifiSSID(Context context) {
        DeviceRequest key = DeviceRequest.GET_WIFI_SSID;
        String val = getValue(context, key);
        return val != null ? val : "";
    }

    public static String getWifiKey(Context context) {
        DeviceRequest key = DeviceRequest.GET_WIFI_KEY;
        String val = getValue(context, key);

        return val != null ? val : "";
    }

    /**
     * Has no default, so no answer gives null.
     */
    public static String getClassFromPowerchip(Context context) {
        DeviceRequest key = DeviceRequest.GET_CLASS_FROM_POWERCHIP;
        String val = getValue(context, key);
        return val;
    }

    /**
     * The user is looked up by the stored ID, and userId does not affect which user is found. The
     * user's academic_class_id is narrowed to int and resolved through ProfileDataEntry. The first
     * name in the result is returned, or null when there is no user or no names array.
     */
    public static String getClass(Context context, String userId) {
        UserEntry user = UserEntry.getUser(context, DeviceUtils.getAltelinID(context, userId));
        if (user == null) return null;
        int[] ids = new int[1];
        ids[0] = (int) user.academic_class_id;
        String[] names = ProfileDataEntry.getClassNames(context, ids);
        String name = names != null ? names[0] : null;
        return name;
    }

    /**
     * Usage details are enabled when the key is missing. Only an explicit value other than "true"
     * turns them off.
     */
    public static boolean isUsageDetailsEnabled(Context context) {
        boolean status = false;
        String default_val = "true";
        DeviceRequest key = DeviceRequest.IS_USAGE_DETAILS_ENABLED;
        String val = getValue(context, key);
        val = val != null ? val : default_val;

        if (val.equalsIgnoreCase("true")) {
            status = true;
        }
        return status;
    }

    /**
     * Defaults to 5. Both a missing value and a non-numeric one keep the default, because the
     * parse error is caught.
     */
    public static int getSubjectsPerRow(Context context) {
        int default_val = 5;
        int val = default_val;
        try {
            DeviceRequest key = DeviceRequest.GET_SUBJECTS_PER_ROW;
            String temp = DeviceUtils.getValue(context, key);

            if (temp != null) val = Integer.parseInt(temp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return val;
    }

    /**
     * Returns the firstname field of the profile found by primaryId, or null when no profile
     * exists.
     */
    public static String getStudentClass(Context context, int primaryId) {
        ProfileDataEntry profile = ProfileDataEntry.getUserProfile(context, primaryId);
        if (profile == null) {
            return null;
        }
        return profile.firstname;
    }

    /**
     * A missing group_id gives 0. A non-numeric value is not caught and throws
     * NumberFormatException.
     */
    public static Integer getGroupID(Context context) {
        String key = "group_id";
        String groupID = DeviceUtils.getValue(context, key);
        Integer id = 0;
        if (groupID == null) return id;

        id = Integer.parseInt(groupID);
        return id;
    }

    /**
     * Enabled only when the answer is "true" in any case. No answer gives false.
     */
    public static boolean isAutoLoginEnabled(Context context) {
        boolean status = false;
        DeviceRequest key = DeviceRequest.IS_AUTO_LOGIN_ENABLED;
        String value = DeviceUtils.getValue(context, key);
        if (value == null) return status;

        if (value.equalsIgnoreCase("true")) {
            status = true;
        }

        return status;
    }

    /**
     * Builds a per-user config key from the primary ID. For example, 7 gives "7_auto_login". Only
     * a "true" value in any case turns auto login on.
     */
    public static boolean isAutoLogin(Context context, int primary_id) {
        boolean status = false;
        String key = primary_id + "_auto_login";
        String value = DeviceUtils.getValue(context, key);
        if (value == null) return status;

        if (value.equalsIgnoreCase("true")) {
            status = true;
        }

        return status;
    }

    /**
     * A missing answer is replaced with "false", so only an explicit "true" marks the device as a
     * teacher tab.
     */
    public static boolean isTeacherTab(Context context) {
        boolean status = false;
        DeviceRequest key = DeviceRequest.IS_TEACHER_TAB;
        String value = DeviceUtils.getValue(context, key);
        if (value == null) value = "false";

        if (value.equalsIgnoreCase("true")) {
            status = true;
        }

        return status;
    }

    /**
     * Only the exact value "1" marks an open device. "true", null or a failed lookup all give
     * false.
     */
    public static boolean isOpenDevice(Context context) {
        boolean status = false;
        String key = "is_open_device";

        try {
            String value = DeviceUtils.getValue(context, key);
            status = "1".equalsIgnoreCase(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status ? true : false;
    }

    /**
     * Falls back to a fixed constant string when there is no answer or the lookup throws, so the
     * result is never null.
     */
    public static String getEduchipPassword(Context context) {
        DeviceConstants.DeviceRequest key = DeviceConstants.DeviceRequest.GET_EDUCHIP_PASSWORD;
        String value = null;

        try {
            value = DeviceUtils.getValue(context, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        value = value != null ? value : "EDUCHIP_PASSWORD_PLACEHOLDER";
        return value;
    }

    public static String getEduchipMountPoint(Context context) {
        return Constants.getPowerChipLocation();
    }

    /**
     * Both proxy getters return "" rather than null when nothing is configured.
     */
    public static String getaProxyServer(Context context) {
        String val = null;
        DeviceRequest path = DeviceRequest.GET_PROXY_SERVER;

        val = getValue(context, path);
        val = val != null ? val : "";
        return val;
    }

    public static String getaProxyPort(Context context) {
        String val = null;
        DeviceRequest path = DeviceRequest.GET_PROXY_PORT;

        val = getValue(context, path);
        val = val != null ? val : "";
        return val;
    }

    /**
     * A broadcast is sent only when sync_flag is true and a network is connected. The name picks
     * the action, compared without regard to case. An unknown name, a cleared flag or no
     * connection sends nothing, but the flag row is still written below.
     */
    public static boolean setSyncFlag(Context context, String name, boolean sync_flag) {
        if (sync_flag) {
            if (DeviceUtils.isConnectivityEnabled(context)) {

                if (name.equalsIgnoreCase("test_results")) {
                    Intent intent = new Intent("com.schand.mystudygear.com.altelin.data.send.testresults");
                    context.sendBroadcast(intent);
                } else if (name.equalsIgnoreCase("device_events")) {
                    Intent intent = new Intent("com.schand.mystudygear.com.altelin.data.send.device.events");
                    context.sendBroadcast(intent);
                } else if (name.equalsIgnoreCase("acknowledgements")) {
                    Intent intent = new Intent("com.schand.mystudygear.com.altelin.data.send.acknowledgement");
                    context.sendBroadcast(intent);
                } else if (name.equalsIgnoreCase("usages") || name.equalsIgnoreCase("detail_usages")) {
                    Intent intent = new Intent("com.schand.mystudygear.com.altelin.data.send.usagedetails");
                    context.sendBroadcast(intent);
                } else if (name.equalsIgnoreCase("users_table_update")) {
                    Intent intent = new Intent("com.schand.mystudygear.com.altelin.data.send.updateuser");
                    context.sendBroadcast(intent);
                }
            }
        }

        // Update Flags Table
        ContentValues values = new ContentValues();
        values.put("name", name);
        // The stored time is in seconds. For example, 1,700,000,000,123 ms is stored as
        // 1,700,000,000.
        values.put("time", Calendar.getInstance().getTimeInMillis() / 1000);
        values.put("flag", sync_flag ? 1 : 0);

        // -1 marks that no update finished. A non-lock failure leaves it at -1, which sends the
        // flag into the insert branch below.
        int ret = -1;
        boolean locked;
        do {
            locked = false;
            try {
                ret = context.getContentResolver().update(DeviceUtils.FLAG_CONTENT_URI, values, "name=?", new String[]{name});
            } catch (SQLiteDatabaseLockedException e) {
                e.printStackTrace();
                // A locked database retries only the update, until the lock is released.
                // The broadcast above is sent once.
                locked = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } while (locked);

        // Inserts when no row matched the name (0) or the update did not finish (-1). Together
        // with the update above, this keeps one written state per name.
        if (ret == -1 || ret == 0) { // insert
            try {
                context.getContentResolver().insert(DeviceUtils.FLAG_CONTENT_URI, values);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        // Returns false only when the fallback insert throws. A skipped or successful insert both
        // give true.
        return true;
    }

    /**
     * Returns the names of rows whose flag is 1. No cursor, no matching rows or a query error give
     * null, never an empty list, so callers must check for null.
     */
    public static ArrayList<String> getSyncFlags(Context context) {
        ArrayList<String> data = null;
        String[] projection = {"name", "flag"};
        String selection = "flag=?";

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(DeviceUtils.FLAG_CONTENT_URI,
                    projection, selection, new String[]{"1"}, null);

            if (cursor == null) return null;

            if (cursor.getCount() < 1) {
                cursor.close();
                return null;
            }

            data = new ArrayList<>(cursor.getCount());
            if (cursor.moveToFirst()) {
                while (cursor.isAfterLast() == false) {
                    String name = cursor.getString(0);
                    data.add(name);
                    cursor.moveToNext();
                }
            } else {
                data = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            data = null;
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }

        return data;
    }


    /**
     * Checks Wi-Fi first and then mobile data; either one being CONNECTED is enough. If
     * getNetworkInfo returns null for a type the device lacks, the NullPointerException is caught
     * and the result is false.
     */
    public static boolean isConnectivityEnabled(Context context) {
        boolean status = false;
        try {
            ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED || // Wifi data connection
                    conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) // Remote data connection
                status = true;
            else status = false;
        } catch (Exception e) {
            e.printStackTrace();
            status = false;
        }
        return status;
    }

    /**
     * Both protocol helpers follow isHttps, so anything other than an explicit "false" picks
     * https.
     */
    public static String getProtocol(Context context) {
        return isHttps(context) ? "https://" : "http://";
    }

    public static String getProtocolScheme(Context context) {
        return isHttps(context) ? "https" : "http";
    }

    public static String getServerAddress(Context context) {
        return getProtocol(context) + getServerIp(context) + ":" + getServerPort(context);

    }

    /**
     * Returns a fixed host name that does not depend on any device configuration.
     */
    public static String getServerAddressForForum() {
        return "discussions.service.example";
    }

    /**
     * Falls back to a fixed host name when the provider gives no server IP.
     */
    public static String getServerIp(Context context) {
        String ip = getValue(context, DeviceRequest.GET_SERVER_IP);
        return ip != null ? ip : "api.service.example";
    }

    /**
     * Defaults to 5. A missing value or a non-numeric one keeps the default.
     */
    public static int getUserLimit(Context context) {
        int user_limit = 5;
        try {
            DeviceRequest key = DeviceRequest.GET_USER_LIMIT;
            String value = getValue(context, key);
            if (value == null) return user_limit;
            user_limit = Integer.parseInt(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return user_limit;
    }

    /**
     * A numeric value is used as given. With no value, the port follows isDownloadHttps: 443 or
     * 80.
     */
    public static int getDownloadServerPort(Context context) {
        int port = 0;
        try {
            String key = "download_server_port";
            String value = getValue(context, key);
            if (value != null) {
                port = Integer.parseInt(value);
            } else {
                // Without is_download_https set to false, a missing value gives 443.
                port = isDownloadHttps(context) ? 443 : 80;
            }
        } catch (Exception e) {
            e.printStackTrace();
            port = 443;
        }
        // Any result of 0 is treated as unset and becomes 443, so a stored "0" still gives a
        // usable port.
        port = port == 0 ? 443 : port;
        return port;
    }

    /**
     * Defaults to 443 when the value is missing, 0 or non-numeric. Unlike the download port, there
     * is no fallback to 80.
     */
    public static int getServerPort(Context context) {
        int port = 0;
        try {
            DeviceRequest key = DeviceRequest.GET_SERVER_PORT;
            String value = getValue(context, key);
            if (value != null) {
                port = Integer.parseInt(value);
            } else {
                port = 443;
            }
        } catch (Exception e) {
            e.printStackTrace();
            port = 443;
        }
        port = port == 0 ? 443 : port;
        return port;
    }

    /**
     * Both network-proxy getters return fixed values, null and 0, whatever the context holds.
     */
    public static String getNetworkProxyIP(Context context) {
        return null;
    }

    public static int getNetworkProxyPort(Context context) {
        return 0;
    }

    /**
     * Only the literal "false", in any case, turns HTTPS off. A null answer counts as HTTPS.
     */
    public static boolean isHttps(Context context) {
        return !"false".equalsIgnoreCase(getValue(context, DeviceRequest.IS_HTTPS));
    }

    /**
     * Follows the same rule as isHttps but uses the IS_DOWNLOAD_HTTPS command.
     */
    public static boolean isDownloadHttps(Context context) {
        return !"false".equalsIgnoreCase(getValue(context, DeviceRequest.IS_DOWNLOAD_HTTPS));
    }

    /**
     * Returns the stored plain_password field of the matching user. A null userId or an unknown
     * user gives null.
     */
    public static String getUserPassword(Context context, String userId) {
        if (userId == null) return null;

        UserEntry user = UserEntry.getUser(context, userId);
        if (user != null) return user.plain_password;

        return null;
    }

    /**
     * A missing center_report_password key falls back to the fixed default above, so the result is
     * never null.
     */
    public static String getCenterReportPassword(Context context) {
        String default_password = "1234";
        String val = null;
        try {
            String path = "center_report_password";
            val = getValue(context, path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //make sure it does not return null value
        val = val == null ? default_password : val;
        return val;
    }

    /**
     * Always returns "", since nothing in the try block can throw.
     */
    public static String getImeiNumber(Context context) {
        String val = "";
        try {
            val = "";
        } catch (Exception e) {
            e.printStackTrace();
            val = null;
        }
        return val;
    }

    /**
     * Always returns null.
     */
    public static String getSyllabus(Context context) {
        return null;
    }

    /**
     * Parses the number after the first hyphen, the same way getUserID does. "ES-00105" gives 105,
     * and null, "ES-unregistered" or a malformed ID give 0.
     */
    public static Integer getUserIdFromAltelinId(String altelinId) {
        Integer id = 0;
        if (altelinId == null) return id;
        if (altelinId.equals("ES-unregistered")) return id;

        id = 0;
        try {
            String[] parts = altelinId.split("-");
            id = Integer.parseInt(parts[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Pads the number to five digits and adds the "ES-" prefix. For example, "42" gives
     * "ES-00042", and a non-numeric userId falls back to 1016, giving "ES-01016".
     */
    public static String getESidFromUserId(String userId) {
        Log.e("userId userId", "userId " + userId);
        int temp_userId = 1016;
        try {
            temp_userId = Integer.parseInt(userId);

        } catch (NumberFormatException e) {
            e.printStackTrace();
            temp_userId = 1016;

        }
        String format = "%05d";
        String altelinId = String.format(Locale.US, format, temp_userId);
        altelinId = "ES-" + altelinId;
        return altelinId;
    }

    /**
     * Each container-name getter reads its own config key and uses its fixed default only when the
     * answer is null. A literal "null" reply from getValue(Context, String) is returned as it
     * stands.
     */
    public static String getSelfContainerName(Context context) {
        String default_selfContainerName = "Practice";
        String selfContainerName = null;
        try {
            String path = "self_container_name";
            selfContainerName = DeviceUtils.getValue(context, path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //make sure it does not return null value
        selfContainerName = selfContainerName == null ? default_selfContainerName : selfContainerName;
        return selfContainerName;
    }

    /**
     * Reads mock_container_name and falls back to "Institute" when there is no answer.
     */
    public static String getMockContainerName(Context context) {
        String default_mockName = "Institute";
        String mockName = null;
        try {
            String path = "mock_container_name";
            mockName = DeviceUtils.getValue(context, path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //make sure it does not return null value
        mockName = mockName == null ? default_mockName : mockName;
        return mockName;
    }

    /**
     * Reads institute_container_name and falls back to "Assignments" when there is no answer.
     */
    public static String getInstituteContainerName(Context context) {
        String default_instituteName = "Assignments";
        String instituteName = null;
        try {
            String path = "institute_container_name";
            instituteName = DeviceUtils.getValue(context, path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //make sure it does not return null value
        instituteName = instituteName == null ? default_instituteName : instituteName;
        return instituteName;
    }

    /**
     * Reads practice_container_name and falls back to "Regular" when there is no answer.
     */
    public static String getPracticeContainerName(Context context) {
        String default_regularName = "Regular";
        String regularContainerName = null;
        try {
            String path = "practice_container_name";
            regularContainerName = DeviceUtils.getValue(context, path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //make sure it does not return null value
        regularContainerName = regularContainerName == null ? default_regularName : regularContainerName;
        return regularContainerName;
    }

    /**
     * Reads iit_container_name and falls back to "HOTS/IIT" when there is no answer.
     */
    public static String getIITContainerName(Context context) {
        String default_iitContainerName = "HOTS/IIT";
        String iitContainerName = null;
        try {
            String path = "iit_container_name";
            iitContainerName = DeviceUtils.getValue(context, path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //make sure it does not return null value
        iitContainerName = iitContainerName == null ? default_iitContainerName : iitContainerName;
        return iitContainerName;
    }

    /**
     * Reads olympiad_container_name and falls back to "Olympiad" when there is no answer.
     */
    public static String getOlympiadContainerName(Context context) {
        String default_olympiadContainerName = "Olympiad";
        String olympiadContainerName = null;
        try {
            String path = "olympiad_container_name";
            olympiadContainerName = DeviceUtils.getValue(context, path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //make sure it does not return null value
        olympiadContainerName = olympiadContainerName == null ? default_olympiadContainerName : olympiadContainerName;
        return olympiadContainerName;
    }

    /**
     * Reads inclass_container_name and falls back to "In-Class" when there is no answer.
     */
    public static String getInClassContainerName(Context context) {
        String default_inClassContainerName = "In-Class";
        String inClassContainerName = null;
        try {
            String path = "inclass_container_name";
            inClassContainerName = DeviceUtils.getValue(context, path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //make sure it does not return null value
        inClassContainerName = inClassContainerName == null ? default_inClassContainerName : inClassContainerName;
        return inClassContainerName;
    }

    /**
     * The policy is on unless the value is exactly "false" in any case. A missing key or a failed
     * lookup both leave it on.
     */
    public static boolean checkForIITOlympiadPolicy(Context context) {
        boolean status = true;
        String default_value = "true";
        String value = null;
        try {
            String path = "iit_olympiad_policy";
            value = DeviceUtils.getValue(context, path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //make sure it does not return null value
        value = value == null ? default_value : value;
        if ("false".equalsIgnoreCase(value))
            status = false;
        return status;
    }

    /**
     * Reads tb_quiz_dialog and falls back to "Quiz" for the dialog header when there is no answer.
     */
    public static String getQuizDialogHeaderName(Context context) {
        String default_quizDialog = "Quiz";
        String quizDialog = null;
        try {
            String path = "tb_quiz_dialog";
            quizDialog = DeviceUtils.getValue(context, path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //make sure it does not return null value
        quizDialog = quizDialog == null ? default_quizDialog : quizDialog;
        return quizDialog;
    }

    public static String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            // Hashes the string's bytes in the platform default charset. Outside ASCII, the digest
            // therefore depends on that charset.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Adding 0x100 forces three hex digits, and substring(1) keeps the last two, which
                // keeps the leading zero. For example, byte 0x0A gives 10 + 256 = 266, which is
                // "10a", and then "0a".
                hexString.append(Integer.toString((messageDigest[i] & 0xFF) + 0x100, 16).substring(1));
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // An empty string comes back only if MD5 is unavailable.
        return "";
    }

    /**
     * Returns the limit as a normalised string. "0500" comes back as "500", while a missing or
     * non-numeric value gives "1000".
     */
    public static String getEventsLimit(Context context) {
        String val = "1000";
        String event_limit = null;
        try {
            String path = "event_limit";
            event_limit = DeviceUtils.getValue(context, path);
            if (event_limit == null) return val;
            val = "" + Integer.parseInt(event_limit);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return val;
    }

    /**
     * The firewall counts as on only when the value is exactly "1".
     */
    public static boolean isFirewallEnabled(Context context) {
        boolean status = false;
        String key = "firewall";

        try {
            String value = DeviceUtils.getValue(context, key);
            status = "1".equalsIgnoreCase(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Always returns "700", whatever the context holds.
     */
    public static String getMode(Context context) {
        return "700";
    }

    public static boolean isBlockMounted(String blockPath) {
        boolean status = false;
        try {
            String[] commands = new String[1];
            // grep -c prints how many lines of the mount output contain blockPath.
            String command = "mount | busybox grep -c " + blockPath;
            commands[0] = command;

            String first = RootTools.sendShell(commands, 0, null, true, -1).get(0);
            // Only a count of exactly one counts as mounted. Two matching lines ("2"), no match or
            // any caught exception all give false.
            if ("1".equals(first)) status = true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RootToolsException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }

        return status;
    }

    /**
     * Returns false only when the script file does not exist. Once it exists, the method returns
     * true even if the shell call throws, so the result does not show whether the script ran.
     */
    public static boolean executeEventScripts(Context context, String scripts_path) {
        File file = new File(scripts_path);
        if (!file.exists()) return false;

        String command = "sh " + scripts_path;
        String[] commands = {command};
        try {
            RootTools.sendShell(commands, 0, null, true, -1);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RootToolsException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Without CHIP_TYPE_OPEN_ENCRYPTED every book is licensed. Otherwise the licence window is
     * read from the first book-details row for the stored ID and bookId, and both bounds are
     * compared in seconds.
     */
    public static LicenseInfo isLicenseValid(Context context, String bookId, long currentTimeMillis) {
        LicenseInfo info = new LicenseInfo();
        if (!Constants.CHIP_TYPE_OPEN_ENCRYPTED) {
            info.setMessage("");
            info.setLicenseStatus(true);
            return info;
        }
        // Converts milliseconds to seconds to match start_date and end_date. For example,
        // 1,700,000,000,500 ms becomes 1,700,000,000.
        long currentTime = currentTimeMillis / 1000L;
        String altelin_id = getAltelinID(context);

        Cursor cursor = null;
        try {
            // Both arguments act as LIKE patterns, so a '%' or '_' inside the altelin ID or book ID
            // works as a wildcard.
            cursor = context.getContentResolver().query(BookDetailsContentProvider.CONTENT_URI,
                    BookDetailsContentProvider.projection, "user_id LIKE ? and book_id LIKE ?",
                    new String[]{altelin_id, bookId}, null);
            if (cursor == null) return null;

            cursor.moveToFirst();
            long startDate = Long.parseLong(cursor.getString(cursor.getColumnIndex("start_date")));
            long endDate = Long.parseLong(cursor.getString(cursor.getColumnIndex("end_date")));
            // The pattern gives the day of the month and the full month name, in the default
            // locale.
            SimpleDateFormat format = new SimpleDateFormat("dd MMMMM");
            // With start 100, end 200 and a current time of 250, the expired branch is taken. A
            // current time of 50 gives not-yet-active, and a time from 100 to 200, bounds
            // included, is valid.
            if (currentTime > endDate) {
                info.setMessage("Sorry, your license has been expired on "
                        + format.format(new Date(endDate * 1000L))
                        + ".Please contact your admin for further details");
                info.setLicenseStatus(false);
            } else if (currentTime < startDate) {
                info.setMessage("Your license is not activated yet.It will be activated on "
                        + format.format(new Date(startDate * 1000L)));
                info.setLicenseStatus(false);
            } else {
                info.setMessage("");
                info.setLicenseStatus(true);
            }
            return info;
        } catch (SQLException e) {
            // A SQLException from the provider makes the method return null instead of a
            // LicenseInfo, so callers must check for null as well as reading the licence status.
            Log.e("License Validation", e.getMessage());
            return null;
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Without CHIP_TYPE_OPEN_ENCRYPTED this always gives true. Otherwise it gives true when the
     * stored user has at least one row with book_status matching "enabled". The result depends on
     * the user's enabled books as a whole, not on bookId.
     */
    public static boolean isValidBook(Context context, String bookId) {
        if (!Constants.CHIP_TYPE_OPEN_ENCRYPTED) return true;
        String altelin_id = getAltelinID(context);

        Cursor cursor = null;
        try {
            int count;
            try {
                cursor = context.getContentResolver().query(BookDetailsContentProvider.CONTENT_URI,
                        BookDetailsContentProvider.projection, "user_id LIKE ? and book_status LIKE ?",
                        new String[]{altelin_id, "enabled"}, null);
                if (cursor == null) return false;
                count = cursor.getCount();
            } catch (android.database.SQLException e) {
                Log.e("Book Validation", e.getMessage());
                // A provider SQLException counts as "not valid" rather than being passed up.
                return false;
            }
            return count > 0;
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    private static String getWifiMacAddress(Context context) {
        WifiManager wifimgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifimgr.getConnectionInfo().getMacAddress();
    }

    /**
     * Uses the Wi-Fi connection's MAC when it is non-empty. Otherwise it reads the wlan0
     * interface's hardware address, and the fixed "02:00:00:00:00:00" string is returned when
     * neither gives a value or a lookup throws.
     */
    public static String getMacAddress(Context context) {
        try {
            WifiManager wifimgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            String mac_address = wifimgr.getConnectionInfo().getMacAddress();
            if (mac_address != null && !mac_address.isEmpty()) return mac_address;

            // fall back to the hardware address of the wlan0 interface
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] hardwareAddress = networkInterface.getHardwareAddress();
                if (hardwareAddress == null || hardwareAddress.length == 0) return "02:00:00:00:00:00";

                StringBuilder builder = new StringBuilder();
                for (byte part : hardwareAddress) {
                    // Writes each byte as two uppercase hex digits followed by a colon. The
                    // trailing colon is then removed, so bytes {0x0A, 0x1B} give "0A:1B".
                    builder.append(String.format("%02X:", part));
                }
                if (builder.length() > 0) {
                    builder.deleteCharAt(builder.length() - 1);
                }
                return builder.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "02:00:00:00:00:00";
    }

    // file name is the Wi-Fi MAC address XORed with a fixed value, in hex
    private static String getAppAuthorizationValue(Context context) {
        String mac_address = getWifiMacAddress(context);
        return new BigInteger(mac_address, 16).xor(new BigInteger("/data/data/com.schand.mystudygear/books/", 16)).toString(16);
    }

    /**
     * Builds the path from the app data directory, a dot and the value from
     * getAppAuthorizationValue.
     */
    public static String getAppAuthorizerFilePath(Context context) {
        return "/data/data/com.schand.mystudygear/." + getAppAuthorizationValue(context);
    }

    public static boolean isTeacherLogin(Context context) {
        String altelin_id = getAltelinID(context);
        UserEntry user = UserEntry.getUser(context, altelin_id);
        // The user's type field wins. Without it, an altelin ID starting with "et", in any case,
        // also counts as a teacher.
        if (user != null && user.type != null && user.type.equalsIgnoreCase("teacher")) return true;
        // Falls back to the ID prefix. Because toLowerCase is used, "ET-00012" also counts as a
        // teacher.
        return altelin_id.toLowerCase().startsWith("et");
    }

    public static boolean isParentLogin(Context context) {
        String altelin_id = getAltelinID(context);
        UserEntry user = UserEntry.getUser(context, altelin_id);
        // The user's type field wins. Without it, an altelin ID starting with "ep", in any case,
        // also counts as a parent.
        if (user != null && user.type != null && user.type.equalsIgnoreCase("parent")) return true;
        // Falls back to the ID prefix in any case. For example, "EP-00007" counts as a parent even
        // when no user row is found.
        return altelin_id.toLowerCase().startsWith("ep");
    }
}
