/*
 * Serves device settings and the signed-in user's details to other apps through a content provider
 * whose insert call works as a request channel: the caller puts a numeric COMMAND into
 * ContentValues and gets the answer back as a Uri parsed from the value's text. onCreate starts a
 * background thread that loads device config and then user data while holding the provider's
 * monitor. insert is synchronized on that same monitor, so a request and those loads never
 * interleave, and a request reruns whichever load has not yet set its loaded flag. Login, logout
 * and reload commands change the cached fields and rerun the loaders; query, update and delete do
 * nothing.
 */
package com.altelin.user.info;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.net.Uri;

import com.altelin.android.constants.DeviceConstants;
import com.altelin.android.lib.pojos.ConfigEntry;
import com.altelin.android.lib.pojos.UserEntry;
import com.altelin.android.lib.pojos.UserStatusEntry;
import com.altelin.android.lib.utils.IntDeviceUtils;
import com.altelin.android.lib.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class UserManager extends ContentProvider {

    private static final String TAG = "UserManager";
    /**
     * Every config entry by key, rebuilt on each device load; GET_CONFIG_VALUE, GET_LAST_SYNC_TIME
     * and IS_AUTO_LOGIN_ENABLED read it directly, so it is null until a device load gets past
     * building the map, and those commands then end in insert's catch and return null.
     */
    private HashMap<String, String> mConfig;
    private String ALTELIN_ID;
    /**
     * Derived from the Altelin id when user data loads; stays 0 until then.
     */
    private int USER_ID;
    private long INSTITUTE_ID;
    private String CLASS;
    private String SECTION;
    private String SYLLABUS;
    private String STUDENT_CLASS;
    private String USER_PASSWORD;
    private String IS_HTTPS;
    private String IS_DOWNLOAD_HTTPS;
    private String IS_TEACHER_TAB;
    private String DISPLAY_HOMEWORK;
    private String PROTOCOL;
    private String SERVER_IP;
    private String SERVER_PORT;
    private String SERVER_ADDRESS;
    private String OTA_URL;
    private String KEY_STORE_PATH;
    private String KET_STORE_PASSWORD;
    private String CURRENT_FIRMWARE_VERSION;
    private String DEVICE_TYPE;
    private String EDUCHIP_MOUNTPOINT;
    private String SDCARD_LOCATION;
    private String STORE_FRONT_URL;
    private String EDUCHIP_PASSWORD;
    private String DEVICE_ID;
    private String USER_LIMIT;
    /**
     * These three counts are read once per device load and change only after RELOAD_DEVICE_CONFIG.
     */
    private int NUMBER_OF_USERS;
    private int NUMBER_OF_REGISTERED_USERS;
    private boolean HAS_UNREGISTERED_USER;
    private UserEntry mCurrentUser;
    /**
     * True while loadUserData runs; GET_ALTELIN_ID checks it together with USER_CONFIG_LOADED to
     * tell a missing user from one not read yet.
     */
    private boolean IS_RUNNING_USER_DATA;
    private boolean IS_SECONDARY_USER;
    private Context mContext;
    /**
     * Each flag turns true only when its loader reaches its end, so a load that throws stays
     * pending and insert retries it on the next request.
     */
    private boolean DEVICE_CONFIG_LOADED;
    private boolean USER_CONFIG_LOADED;
    /**
     * Indexed by the COMMAND number, which must be a DeviceRequest ordinal; any other number
     * throws inside insert's try and the request returns null.
     */
    private DeviceConstants.DeviceRequest [] mDeviceRequestValues ;
    private String SUBJECTS_PER_ROW;
    private boolean IS_USAGE_DETAILS_ENABLED;
    private String WIFI_SSID;
    private String WIFI_KEY;
    private String PROXY_SERVER;
    private String PROXY_PORT;


    /**
     * Both flags start false, so the first request loads anything the background thread has not
     * finished.
     */
    public UserManager(){
        DEVICE_CONFIG_LOADED = false;
        USER_CONFIG_LOADED = false;
        IS_SECONDARY_USER = false;

    }
    @Override
    public boolean onCreate() {

        // The enum array is taken once here so each request indexes it without building a new
        // array.
        mDeviceRequestValues = DeviceConstants.DeviceRequest.values();
        mContext = getContext();
        // Loading runs off the calling thread so onCreate can return at once.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Same lock as the synchronized insert, so an early request waits until this load
                // releases it.
                synchronized (UserManager.this) {
                    // Device config goes first, then user data.
                    loadDeviceConfig();
                    loadUserData();
                }
            }
        });
        t.start();
        return true;
    }

    /**
     * Reads the current id from IntDeviceUtils; when none is stored it returns without setting
     * USER_CONFIG_LOADED and leaves the earlier user's fields in place, so every later request
     * tries again.
     */
    private void loadUserData() {
        try {
           IS_RUNNING_USER_DATA = true;
            ALTELIN_ID = IntDeviceUtils.getAltelinID(mContext);
            if(ALTELIN_ID == null)
            {
                IS_RUNNING_USER_DATA = false;
                return;
            }
            // USER_CONFIG_LOADED is set before the password is read, so a failure reading it still
            // leaves the flag true.
            mCurrentUser = UserEntry.getUser(mContext, ALTELIN_ID);
            USER_ID = IntDeviceUtils.getUserIdFromAltelinId(ALTELIN_ID);
            USER_CONFIG_LOADED = true;
            USER_PASSWORD = mCurrentUser.plain_password;
            // Institute, class, section and student class are fixed values here, not read from the
            // user record.
            INSTITUTE_ID = 1;
            CLASS = "10";
            SECTION = "A";
            SYLLABUS = IntDeviceUtils.getSyllabus(mContext);
            STUDENT_CLASS = "GT";

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after the catch as well, so the running flag is cleared whether or not loading
        // threw.
        IS_RUNNING_USER_DATA = false;
    }

    /**
     * Fields read before an exception keep their new values, the rest keep old ones, and
     * DEVICE_CONFIG_LOADED stays false so the next request reloads.
     */
    private void loadDeviceConfig() {
        try {
            ArrayList<ConfigEntry> mConfigEntries = ConfigEntry.getConfigs(mContext, false);
            // Sized to the entry count; with duplicate keys the later entry wins.
            mConfig = new HashMap<String, String>(mConfigEntries.size());
            for (ConfigEntry ce : mConfigEntries) {
                mConfig.put(ce.key, ce.value);
            }
            IS_HTTPS = mConfig.get("is_https");
            IS_DOWNLOAD_HTTPS = mConfig.get("is_download_https");
            IS_TEACHER_TAB = mConfig.get("is_teacher_tab");
            DISPLAY_HOMEWORK = mConfig.get("display_homework");
            PROTOCOL = "true".equalsIgnoreCase(IS_HTTPS) ? "https://" : "http://";
            SERVER_PORT = mConfig.get("server_port");
            SERVER_IP = mConfig.get("server_ip");
            SERVER_ADDRESS = PROTOCOL + SERVER_IP+SERVER_PORT;
            OTA_URL = mConfig.get("firmware_upgrade_url");
            KEY_STORE_PATH = mConfig.get("cert_keystore");
            KET_STORE_PASSWORD = mConfig.get("cert_keystore_pwd");
            CURRENT_FIRMWARE_VERSION = IntDeviceUtils.getCurrentFirmwareVersion(mContext);
            DEVICE_TYPE = mConfig.get("device_type");
            if (DEVICE_TYPE == null) {
                DEVICE_TYPE = "retail";
            }
            // The value found on the device wins; the config key is used only when that lookup
            // gives null.
            EDUCHIP_MOUNTPOINT = IntDeviceUtils.getPowerchipLocation();
            if (EDUCHIP_MOUNTPOINT == null) {
                EDUCHIP_MOUNTPOINT = mConfig.get("educhip_mountpoint");
            }
            SDCARD_LOCATION = mConfig.get("sdcard_mountpoint");
            STORE_FRONT_URL = mConfig.get("storefront_url");
            SUBJECTS_PER_ROW = mConfig.get("subjects_per_row");
            if (SUBJECTS_PER_ROW == null) {
                SUBJECTS_PER_ROW = "5";
            }
            EDUCHIP_PASSWORD = IntDeviceUtils.getEduchipPassword();
            WIFI_SSID = mConfig.get("wifi_SSID");
            WIFI_KEY = mConfig.get("wifi_key");
            PROXY_SERVER = mConfig.get("proxy_server");
            PROXY_PORT = mConfig.get("proxy_port");
            DEVICE_ID = IntDeviceUtils.getDeviceId();
            USER_LIMIT = mConfig.get("max_users");
            if (USER_LIMIT == null) {
                USER_LIMIT = "5";
            }
            NUMBER_OF_USERS = IntDeviceUtils.getNumOfUsers(mContext);
            NUMBER_OF_REGISTERED_USERS = IntDeviceUtils.getNumOfRegUsers(mContext);
            HAS_UNREGISTERED_USER = IntDeviceUtils.hasUnRegistered(mContext);
            // Enabled unless the value is "false" in any case, so a missing key counts as enabled.
            IS_USAGE_DETAILS_ENABLED = !"false".equalsIgnoreCase(mConfig.get("is_usage_stats_enabled"));
            DEVICE_CONFIG_LOADED = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        Uri resultUri = null;
        try {

            // A missing COMMAND comes back as a null Short and unboxing it throws, which ends the
            // request with null.
            int command = values.getAsShort("COMMAND");

            if (!DEVICE_CONFIG_LOADED) {
                Log.e(TAG, "device config loading");
                loadDeviceConfig();
            }
            if (!USER_CONFIG_LOADED) {
                Log.e(TAG, "user config loading");
                loadUserData();
            }

            // Most cases append "" to the cached field, so a null field comes back as the text
            // "null", not as a null Uri; a SYLLABUS of null gives Uri "null".
            switch (mDeviceRequestValues[command]) {
                case GET_USER_ID:
                    resultUri = Uri.parse(USER_ID + "");
                    if (resultUri == null) {
                        launchSignInActivity();
                    }

                    break;

                case GET_STUDENT_CLASS:
                    resultUri = Uri.parse(STUDENT_CLASS + "");
                    break;

                case GET_INSTITUTE_ID:
                    resultUri = Uri.parse(INSTITUTE_ID + "");
                    break;

                case GET_CLASS:
                    resultUri = Uri.parse(CLASS + "");
                    break;

                case GET_SECTION:
                    resultUri = Uri.parse(SECTION + "");
                    break;

                case GET_SYLLABUS:
                    resultUri = Uri.parse(SYLLABUS + "");
                    break;

                case GET_CONFIG_VALUE:
                    // Returns null when KEY is absent or not in the config map.
                    String key = values.getAsString("KEY");
                    if (key == null) {
                        return null;
                    }
                    String mValue = mConfig.get(key);
                    if (mValue == null) {
                        return null;
                    }
                    resultUri = Uri.parse(mValue + "");
                    break;

                case GET_SERVER_IP:
                    resultUri = Uri.parse(SERVER_IP + "");

                    break;

                case GET_SERVER_PORT:
                    resultUri = Uri.parse(SERVER_PORT + "");
                    break;


                case GET_PROTOCOL:
                    resultUri = Uri.parse(PROTOCOL + "");
                    break;

                case GET_SERVER_ADDRESS:
                    resultUri = Uri.parse(SERVER_ADDRESS + "");
                    break;

                case GET_OTA_URL:
                    resultUri = Uri.parse(OTA_URL + "");
                    break;

                case GET_KEY_STORE_PATH:
                    resultUri = Uri.parse(KEY_STORE_PATH + "");
                    break;

                case GET_KET_STORE_PASSWORD:
                    resultUri = Uri.parse(KET_STORE_PASSWORD + "");
                    break;

                case GET_CURRENT_FIRMWARE_VERSION:
                    resultUri = Uri.parse(CURRENT_FIRMWARE_VERSION + "");
                    break;

                case GET_DEVICE_TYPE:
                    resultUri = Uri.parse(DEVICE_TYPE + "");
                    break;

                // Only acts when no user is held; on success it returns "true" at once.
                case LOGIN_USER:
                    Log.e(TAG,"edutirod 4"+ALTELIN_ID);
                    if (ALTELIN_ID == null) {
                        String loginId = values.getAsString("ALTELIN_ID");
                        // The login flag is stored before the id is taken, so a failed store
                        // leaves the held id null.
                        if(UserStatusEntry.setLoginStatus(mContext, loginId, true)){
                            ALTELIN_ID = loginId;
                            // loadUserData reads the id again from IntDeviceUtils and overwrites
                            // the one just set.
                            loadUserData();
                            resultUri = Uri.parse("true");
                            Log.e(TAG,"edutirod 4");
                            return resultUri;
                        }else{
                            Log.e(TAG,"edutirod 5");
                        }
                    }
                    // when not logged in here, falls through and reports the build time
                case GET_DEVICE_BUILD_TIME:
                    // Reports the modification time of the classes.dex entry in the installed
                    // package, as ZipEntry.getTime gives it in milliseconds; any failure gives
                    // null.
                    try {
                        Context context = getContext();
                        ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
                        final ZipFile zf = new ZipFile(ai.sourceDir);
                        ZipEntry ze = zf.getEntry("classes.dex");
                        long time = ze.getTime();
                        resultUri = Uri.parse(Long.toString(time));
                        zf.close();
                    } catch (Exception e) {
                        resultUri = null;
                        e.printStackTrace();
                    }
                    break;

                case GET_EDUCHIP_MOUNTPOINT:
                    resultUri = Uri.parse(EDUCHIP_MOUNTPOINT + "");
                    break;

                case GET_SDCARD_LOCATION:
                    resultUri = Uri.parse(SDCARD_LOCATION + "");
                    break;

                case GET_STORE_FRONT_URL:
                    resultUri = Uri.parse(STORE_FRONT_URL + "");
                    break;

                case GET_USER_PASSWORD:
                    resultUri = Uri.parse(USER_PASSWORD + "");
                    break;

                case GET_EDUCHIP_PASSWORD:
                    resultUri = Uri.parse(EDUCHIP_PASSWORD + "");
                    break;

                // When the config load found no id the lookup is tried again here and kept; either
                // branch returns the same text.
                case GET_DEVICE_ID:
                    if (DEVICE_ID == null) {
                        DEVICE_ID = IntDeviceUtils.getDeviceId();
                        resultUri = Uri.parse(DEVICE_ID + "");
                        return resultUri;
                    }
                    resultUri = Uri.parse(DEVICE_ID + "");
                    break;

                case GET_USER_LIMIT:
                    resultUri = Uri.parse(USER_LIMIT + "");
                    break;

                case GET_LAST_SYNC_TIME:
                    // DATABASE names the config key holding that database's sync time; an unknown
                    // name gives "null".
                    String DATABASE = values.getAsString("DATABASE");
                    resultUri = Uri.parse(mConfig.get(DATABASE) + "");
                    break;

                case GET_CLASS_FROM_POWERCHIP:
                    // Read from the mount point on each request, not cached.
                    resultUri = Uri.parse(IntDeviceUtils.getClassFromPowerchip(mContext ,EDUCHIP_MOUNTPOINT) + "");
                    break;

                case IS_AUTO_LOGIN_ENABLED:
                    resultUri = Uri.parse(mConfig.get("auto_login") + "");
                    break;

                case IS_SECONDARY_USER :
                    resultUri = Uri.parse(IS_SECONDARY_USER + "");
                    break;

                case IS_HTTPS:
                    resultUri = Uri.parse(IS_HTTPS + "");
                    break;

                case IS_TEACHER_TAB:
                    resultUri = Uri.parse(IS_TEACHER_TAB + "");
                    break;

                case DISPLAY_HOMEWORK:
                    resultUri = Uri.parse(DISPLAY_HOMEWORK + "");
                    break;

                case IS_DOWNLOAD_HTTPS :
                    resultUri = Uri.parse(IS_DOWNLOAD_HTTPS + "");
                    break;

                case IS_DATABASE_CORRUPTED :
                    // Checked anew on each request.
                    resultUri = Uri.parse(IntDeviceUtils.isDatabaseCorrupted(mContext) + "");
                    break;

                case GET_NUMBER_OF_USERS :
                    resultUri = Uri.parse(NUMBER_OF_USERS + "");
                    break;

                case GET_NUMBER_OF_REGISTERED_USERS:
                    resultUri = Uri.parse(NUMBER_OF_REGISTERED_USERS + "");
                    break;

                case HAS_UNREGISTERED_USER :
                    resultUri = Uri.parse(HAS_UNREGISTERED_USER + "");
                    break;

                case IS_USAGE_DETAILS_ENABLED:
                    resultUri = Uri.parse(IS_USAGE_DETAILS_ENABLED + "");
                    break;

                case GET_SUBJECTS_PER_ROW:
                    resultUri = Uri.parse(SUBJECTS_PER_ROW + "");
                    break;
                case GET_WIFI_SSID:
                    resultUri = Uri.parse(WIFI_SSID + "");
                    break;
                case GET_WIFI_KEY:
                    resultUri = Uri.parse(WIFI_KEY + "");
                    break;
                case GET_PROXY_PORT:
                    resultUri = Uri.parse(PROXY_PORT + "");
                    break;
                case GET_PROXY_SERVER:
                    resultUri = Uri.parse(PROXY_SERVER + "");
                    break;

                case GET_ALTELIN_ID:
                    // With no held id: if a user load has finished and none is running, no user is
                    // signed in and null is returned; otherwise the stored id is read directly, so
                    // a request during loading still gets an answer.
                    if (ALTELIN_ID == null) {

                        if (!IS_RUNNING_USER_DATA && USER_CONFIG_LOADED) {
                            launchSignInActivity();
                            return null;
                        } else {

                            String altelinId = IntDeviceUtils.getAltelinID(mContext);
                            if (altelinId == null) {
                                launchSignInActivity();
                                return null;
                            }
                            resultUri = Uri.parse(altelinId);
                        }
                    } else {
                        resultUri = Uri.parse(ALTELIN_ID);
                    }

                    break;

                case RELOAD_USER_DATA:
                    // Clearing the flag first means it stays false if no user is stored; the reply
                    // is "true" either way.
                    USER_CONFIG_LOADED = false;
                    loadUserData();
                    resultUri = Uri.parse("true");
                    break;

                case RELOAD_DEVICE_CONFIG:
                    // The reply is "true" even when the reload throws and the flag stays false.
                    DEVICE_CONFIG_LOADED = false;
                    loadDeviceConfig();
                    resultUri = Uri.parse("true");
                    break;
                case LOGOUT_USER:
                    Log.e(TAG,"edutirod "+ALTELIN_ID);
                    // The logged-out status is stored first; only when that succeeds is the held
                    // id cleared and user data reloaded.
                    if(UserStatusEntry.setLoginStatus(mContext, ALTELIN_ID, false)){
                        Log.e(TAG,"edutirod 2");
                        ALTELIN_ID = null;
                        // If the store now reports no user, loadUserData returns early and the
                        // previous user's other fields remain.
                        loadUserData();
                        resultUri = Uri.parse("true");
                    }else{
                        Log.e(TAG,"edutirod 3");
                        resultUri = Uri.parse("false");
                    }
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // Returning from finally makes any exception in the request end with this value, which
            // is null unless a case already set it.
            return resultUri;
        }

    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Queries return no cursor; all reads go through insert.
        return null;
    }



    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        // Nothing is stored, so delete and update report zero rows.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        return 0;
    }

    private void launchSignInActivity() {
    }


    /**
     * Clients reach the provider with CONTENT_URI built from this authority, so it must match the
     * provider's manifest entry.
     */
    private static final String AUTHORITY = "com.schand.mystudygear." + "com.altelin.user.info.usermanager";
    public static final Uri CONTENT_URI = Uri.parse("content://"+AUTHORITY + "/" + "manager");
    private static final String TABLE_NAME = "manager";
}
