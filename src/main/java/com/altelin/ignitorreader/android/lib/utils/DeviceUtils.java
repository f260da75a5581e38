/*
 * Gathers device-level helpers: account credentials and IDs stored in a private SharedPreferences
 * file, fixed server address settings, device and storage reports as Gson JsonObjects, small file
 * and system-property readers, and sync-flag bookkeeping through a content provider. Getters read
 * a preference into a static field and reuse it afterwards. Setters commit to preferences and
 * update the field, so changes must go through the setters to be seen in this process. setSyncFlag
 * broadcasts a send request for known data types when online and then upserts a flag row;
 * getSyncFlags reads back the names whose flag is set.
 */
package com.altelin.ignitorreader.android.lib.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

import com.altelin.android.constants.EConstants;
import com.altelin.android.lib.utils.FileUtils;
import com.altelin.android.lib.utils.Log;
import com.altelin.android.lib.pojos.UserEntry;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class DeviceUtils {

    /**
     * true = https, false = http
     */
    public static final boolean IS_HTTPS = true;

    /**
     * Combined with SERVER_PORT and the protocol chosen by IS_HTTPS in getServerAddress.
     */
    public static final String SERVER_IP = "203.0.113.10";

    public static final int SERVER_PORT = 443;

    /**
     * Private preferences file that holds the four values keyed below.
     */
    private static final String PREF_FILE = "ignitorliteu";
    private static final String PREF_EDUTORID = "edutorid";
    private static final String PREF_EDUTORPASS = "edutorpass";
    private static final String PREF_DEVICE_ID = "edutordeviceid";
    private static final String PREF_USER_NAME = "edutorusername";

    /**
     * In-process caches of the preference values. They are static, so every caller shares them
     * until the process ends.
     */
    private static String edutorid = null;
    private static String altelinPass = null;
    private static String deviceid = null;
    private static String userName = null;
    /**
     * Zero means both "not yet parsed" and "no valid user", so getUserID(Context) parses again on
     * each call while the ID yields no number.
     */
    private static int userid = 0;
    private static final String AUTHORITY = "com.schand.mystudygear.com.altelin.user.info.usermanager";
    private static final String TABLE_NAME = "manager";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
    private static final String FLAG_AUTHORITY = "com.schand.mystudygear.com.altelin.android.content.providers.syncflagscontentprovider";
    private static final String FLAG_TABLE_NAME = "sync_flags";
    /**
     * The sync_flags table that setSyncFlag writes and getSyncFlags queries.
     */
    public static final Uri FLAG_CONTENT_URI = Uri.parse("content://" + FLAG_AUTHORITY + "/" + FLAG_TABLE_NAME);

    public static String getAltelinID(Context context) {
        // Unlike the other getters, an empty stored value is cached here too. Within this process,
        // a later value only appears through setAltelinID.
        if (edutorid == null) {
            SharedPreferences pref = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
            String id = pref.getString(PREF_EDUTORID, "");
            edutorid = id;
            return id;
        }
        return edutorid;
    }

    public static String getAltelinPass(Context context) {
        // Only a non-empty cached value is reused, so an empty password is looked up in
        // preferences again on every call.
        if (altelinPass != null && altelinPass.length() > 0)
            return altelinPass;
        SharedPreferences pref = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        String id = pref.getString(PREF_EDUTORPASS, "");
        altelinPass = id;
        return id;
    }

    public static String getDeviceId(Context context) {
        // Same read-through caching as getAltelinPass: an empty cached ID causes a fresh
        // preference read.
        if (deviceid != null && deviceid.length() > 0)
            return deviceid;
        SharedPreferences pref = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        String id = pref.getString(PREF_DEVICE_ID, "");
        deviceid = id;
        return id;
    }


    /**
     * Derived lazily from getAltelinID. setAltelinID also refreshes it directly, so the two stay
     * in step.
     */
    public static Integer getUserID(Context context) {
        if (userid == 0)
            userid = getUserID(getAltelinID(context));
        return userid;
    }

    /**
     * Expects the form prefix-number. Example: ES-00042 splits into [ES, 00042] and gives 42. An
     * ID without a dash, or with a non-numeric second part such as ES-abc, is logged and gives 0,
     * the same result as an empty ID or the unregistered marker.
     */
    public static Integer getUserID(String id) {
        if (id == null || id.length() == 0)
            return 0;

        if (id.equals("ES-unregistered"))
            return 0;

        int userID = 0;
        String parts[] = id.split("-");
        try {
            userID = Integer.parseInt(parts[1]);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return userID;
    }

    /**
     * commit writes synchronously before the caches change. Passing null removes the stored key,
     * so a later getAltelinID reads an empty string; the parsed user ID then becomes 0.
     */
    public static void setAltelinID(Context context, String id) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).edit();
        editor.putString(PREF_EDUTORID, id);
        editor.commit();

        edutorid = id;
        // Keeps the cached numeric ID consistent with the new ID, so getUserID(Context) needs no
        // re-parse.
        userid = getUserID(edutorid);
    }

    public static void setAltelinPass(Context context, String pass) {
        // Same pattern as setAltelinID: a synchronous commit, then the cache is replaced.
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).edit();
        editor.putString(PREF_EDUTORPASS, pass);
        editor.commit();

        altelinPass = pass;
    }

    public static void setDeviceID(Context context, String id) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).edit();
        editor.putString(PREF_DEVICE_ID, id);
        editor.commit();
        deviceid = id;
    }

    public static String getUserName(Context context) {
        // Like the other non-empty checks, an empty name is read from preferences again on each
        // call.
        if (userName != null && userName.length() > 0)
            return userName;
        SharedPreferences pref = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        String id = pref.getString(PREF_USER_NAME, "");
        userName = id;
        return id;
    }

    public static void setUserName(Context context, String name) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).edit();
        editor.putString(PREF_USER_NAME, name);
        editor.commit();

        userName = name;
    }

    /**
     * True only when the Wi-Fi or mobile network info is in the CONNECTED state. Other network
     * types are not consulted. Any exception on the way is logged and gives false.
     */
    public static boolean isConnectivityEnabled(Context mContext) {
        boolean isEnabled = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            isEnabled = (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED || connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isEnabled;
    }
    
    /**
     * Writes the object with Java serialization to a file named filename, replacing any earlier
     * content. A null object writes nothing. The object graph must be Serializable. Failures are
     * only logged, so callers get no signal.
     */
    public static void serializeObject(Object object, String filename, Context context) {
        if (object == null) {
            return;
        }
        FileOutputStream fos = null;
        ObjectOutputStream os = null;
        try {
            // Resolves against the parent of the files directory, which is the app's data
            // directory, not files/ itself.
            File file = new File(context.getFilesDir().getParentFile(), filename);
            if (!file.exists()) {
                file.createNewFile();
            }
            fos = new FileOutputStream(file);
            os = new ObjectOutputStream(fos);
            os.writeObject(object);
            // The finally block handles paths where an exception skipped these closes.
            os.close();
            fos.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtils.closeQuietly(os);
            FileUtils.closeQuietly(fos);
        }
    }

    /**
     * Reads back one object from the directory serializeObject writes to, using pojoClassName as
     * the file name. Both values of type read the same way. Every Exception, including a missing
     * file or an unknown class, is caught and logged, so callers get null instead of the declared
     * exceptions.
     */
    public static Object extractPojo(String pojoClassName, int type, Context context)
            throws StreamCorruptedException, IOException, ClassNotFoundException{
        FileInputStream fis = null;
        ObjectInputStream is = null;
        try {
            fis = new FileInputStream(
                    context.getFilesDir().getParentFile() + "/" + pojoClassName);
            is = new ObjectInputStream(fis);
            Object retObj = null;
            if (type == 1) {
                retObj = (Object) is.readObject();
            } else {
                retObj = (Object) is.readObject();
            }
            is.close();
            fis.close();
            return retObj;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtils.closeQuietly(is);
            FileUtils.closeQuietly(fis);
        }
        return null;
    }

    /**
     * Reads each attribute named in EConstants.SD_KEYS from files under the mmcblk1 sysfs device
     * directory, trimmed. A key whose read fails is left out, so the result can be empty.
     */
    public static JsonObject getSdCardInfo(){
        JsonObject sdDetails = new JsonObject();
        for (String key : EConstants.SD_KEYS) {
            String data = "";
            try {
                data = FileUtils.getFileData("/sys/block/mmcblk1/device/" + key).trim();
                sdDetails.addProperty(key,data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sdDetails;
    }
    /**
     * Reports Build fields under fixed JSON keys, plus one system property, the Android ID and the
     * Wi-Fi MAC. The imei key is always an empty string. An exception while reading the property
     * or the MAC only drops that key, so the rest of the report is still returned.
     */
    public static JsonObject getDeviceInfo(Context mContext){
        JsonObject deviceDetails = new JsonObject();
        deviceDetails.addProperty("build_time", Build.TIME);
        deviceDetails.addProperty("board", Build.BOARD);
        deviceDetails.addProperty("bootloader", Build.BOOTLOADER);
        deviceDetails.addProperty("brand", Build.BRAND);
        deviceDetails.addProperty("cpu_abi", Build.CPU_ABI);
        deviceDetails.addProperty("cpu_abi2", Build.CPU_ABI2);
        deviceDetails.addProperty("device", Build.DEVICE);
        deviceDetails.addProperty("display", Build.DISPLAY);
        deviceDetails.addProperty("fingerprint", Build.FINGERPRINT);
        deviceDetails.addProperty("hardware", Build.HARDWARE);
        deviceDetails.addProperty("host", Build.HOST);
        deviceDetails.addProperty("build_id", Build.ID);
        deviceDetails.addProperty("manufacturer", Build.MANUFACTURER);
        deviceDetails.addProperty("model", Build.MODEL);
        deviceDetails.addProperty("product", Build.PRODUCT);
        deviceDetails.addProperty("radio", Build.RADIO);
        deviceDetails.addProperty("serial", Build.SERIAL);
        deviceDetails.addProperty("tags", Build.TAGS);
        deviceDetails.addProperty("build_type", Build.TYPE);
        deviceDetails.addProperty("user", Build.USER);
        try {
            deviceDetails.addProperty("serialnumber", readSystemProperty("ril.serialnumber"));
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        deviceDetails.addProperty("version_codename", Build.VERSION.CODENAME);
        deviceDetails.addProperty("radio_version", Build.getRadioVersion());
        deviceDetails.addProperty("android_id", Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID));
        try {
            deviceDetails.addProperty("imei", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wInfo = wifiManager.getConnectionInfo();
            deviceDetails.addProperty("mac_id", wInfo.getMacAddress());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceDetails;
    }
    /**
     * Always true, so getDeviceType always reports open.
     */
    public static boolean isOpenDevice(Context context){
        return true;
    }
    
    /**
     * Runs the getprop command and returns the first line of its output. An IOException leaves the
     * empty string, and no output at all gives null from readLine. The process is destroyed
     * whenever it was started.
     */
    public static String readSystemProperty(String propName) {
        String line = "";
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("getprop " + propName);
            BufferedReader input = new BufferedReader(new InputStreamReader(process.getInputStream()));
            line = input.readLine();

        } catch (IOException ex) {}
        if (process != null) {
            process.destroy();
        }
        return line;
    }
    /**
     * Reports raw StatFs counts in blocks; multiply by block_size to get bytes. Example: 1000
     * available blocks of 4096 bytes is 4,096,000 bytes free. A path StatFs rejects is logged and
     * gives null.
     */
    public static JsonObject getPowerchipFileSystemInfo(String internalPath){
        try{
            StatFs statfs = new StatFs(internalPath);
            JsonObject internalDetailObject = new JsonObject();
            internalDetailObject.addProperty("available_blocks", statfs.getAvailableBlocks());
            internalDetailObject.addProperty("block_count", statfs.getBlockCount());
            internalDetailObject.addProperty("block_size", statfs.getBlockSize());
            internalDetailObject.addProperty("free_blocks", statfs.getFreeBlocks());        
            return internalDetailObject;
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;        
    }
    public static void speakOut(Context mContext,String text) {
       
    }    
    /**
     * Builds ES- followed by the number zero-padded to five digits; Locale.US keeps the digits
     * ASCII. Example: 42 becomes ES-00042, and 123456 stays whole as ES-123456. Null or
     * non-numeric input is logged and falls back to 1016, giving ES-01016.
     */
    public static String getESidFromUserId(String id) {
        Log.___altelinLog("userId userId", "userId " + id);
        int userID = 1016;
        try {
            userID = Integer.parseInt(id);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return "ES-" + String.format(Locale.US, "%05d", userID);
    }
    public static String getDeviceType(Context mContext) {
        String deviceType = "dummy";
        deviceType = isOpenDevice(mContext) ? "open":"powerchip";
        return deviceType;
    }

    public static long getDeviceBuildTime(Context context) {
        return 0L;
    }

    public static String getEduchipMountPoint() {
        return "/mnt/extSdCard/";
    }

    public static String getEduchipMountPoint(Context context) {
        return "/mnt/extSdCard/";
    }

    public static String getEventsLimit(Context context) {
        return "1000";
    }

    public static String getMode(Context context) {
        return "700";
    }

    /**
     * Same parsing as getUserID(String). The difference is that an empty string reaches split,
     * yields a single part, fails on parts[1], and is logged before returning 0.
     */
    public static Integer getUserIdFromAltelinId(String altelinId) {
        if (altelinId == null)
            return 0;

        if (altelinId.equals("ES-unregistered"))
            return 0;

        int userId = 0;
        String parts[] = altelinId.split("-");
        try {
            userId = Integer.parseInt(parts[1]);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return userId;
    }
    
    public static boolean isHttps() {
        return IS_HTTPS;
    }

    /**
     * The Context overloads here and below ignore their argument and return the same constants as
     * the plain versions.
     */
    public static boolean isHttps(Context context) {
        return isHttps();
    }

    public static boolean isDownloadHttps(Context context) {
        return IS_HTTPS;
    }

    public static String getProtocol(Context context) {
        if (isHttps(context)) {
            return "https://";
        } else {
            return "http://";
        }
    }

    public static String getServerIp() {
        return SERVER_IP;
    }
    public static String getServerIp(Context context) {
        return getServerIp();
    }

    public static int getServerPort() {
        return SERVER_PORT;
    }
    public static int getServerPort(Context context) {
        return getServerPort();
    }
    public static int getDownloadServerPort(Context context) {
        return getServerPort();
    }
    
    public static String getServerAddress(Context context) {
        return getProtocol(context) + getServerIp(context) + ":" + getServerPort(context);
    }

    /**
     * resourceType is ignored here and in the two methods below, so every resource type gets the
     * same stored credentials.
     */
    public static String getAltelinID(Context context, String resourceType) {
        return getAltelinID(context);
    }

    public static String getUserPassword(Context context, String resourceType) {
        return getAltelinPass(context);
    }

    public static Integer getUserID(Context context, String resourceType) {
        return getUserID(context);
    }

    /**
     * Treats a null from UserEntry.getUser as a secondary user; any returned entry counts as not
     * secondary.
     */
    public static boolean isSecondaryUser(Context context, String resourceType) {
        UserEntry user = UserEntry.getUser(context, resourceType);
        return user == null;
    }

    /**
     * Reads a number stored as text in lastsynctime/<type>.txt under the app's data directory. A
     * missing file, null content or unparsable text all give 0.
     */
    public static long getLastSyncTime(Context context, String nudgetType) {
        String syncTimeDir = "/data/data/" + context.getPackageName() + "/lastsynctime";
        String timeFilePath = syncTimeDir + "/" + nudgetType + ".txt";
        File timeFile = new File(timeFilePath);
        if (!timeFile.exists()) {
            return 0;
        }
        String timeStamp = FileUtils.getFileData(timeFilePath);
        if (timeStamp == null)
            return 0;
        long time = 0;
        try {
            time = Long.parseLong(timeStamp);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return time;
    }
/**
 * Always 600; parsing this literal cannot fail.
 */
public static int getDeviceSyncInterval(Context context) {
        int interval = 0;
        try {
            interval = Integer.parseInt("600");
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return interval;
    }
    
    /**
     * Returns the lowercase hex MD5 of the string's bytes in the default charset, always 32
     * characters. Adding 0x100 forces three hex digits, and substring(1) drops the leading 1 so a
     * zero pad stays: byte 0x0a becomes 0x10a, "10a", then "0a". A null str throws
     * NullPointerException.
     */
    public static String md5(String str) {
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("MD5");

            messageDigest.update(str.getBytes());

            byte[] messageDigestMD5 = messageDigest.digest();

            StringBuffer stringBuffer = new StringBuffer();

            for (byte bytes : messageDigestMD5) {
                stringBuffer.append(Integer.toString((bytes & 0xff) + 0x100, 16).substring(1));
            }

            return stringBuffer.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Only reached when the platform has no MD5 provider.
        return "";
    }

    public static boolean setSyncFlag(Context context, String type, boolean flag) {
        // Sends a broadcast only when the flag is being set and a network is connected. Type names
        // match regardless of case, and usages and detail_usages share one action. An unknown type
        // sends nothing but is still recorded below.
        if (flag && DeviceUtils.isConnectivityEnabled(context)) {
            if (type.equalsIgnoreCase("test_results")) {
                context.sendBroadcast(new Intent("com.schand.mystudygear.com.altelin.data.send.testresults"));
            } else if (type.equalsIgnoreCase("device_events")) {
                context.sendBroadcast(new Intent("com.schand.mystudygear.com.altelin.data.send.device.events"));
            } else if (type.equalsIgnoreCase("acknowledgements")) {
                context.sendBroadcast(new Intent("com.schand.mystudygear.com.altelin.data.send.acknowledgement"));
            } else if (type.equalsIgnoreCase("usages")  || type.equalsIgnoreCase("detail_usages")) {
                context.sendBroadcast(new Intent("com.schand.mystudygear.com.altelin.data.send.usagedetails"));
            } else if (type.equalsIgnoreCase("users_table_update")) {
                context.sendBroadcast(new Intent("com.schand.mystudygear.com.altelin.data.send.updateuser"));
            }
        }
        // The row stores the type name, the current time in whole seconds, and the flag as 1 or 0.
        ContentValues values = new ContentValues();
        values.put("name", type);
        values.put("time", Calendar.getInstance().getTimeInMillis() / 1000);
        values.put("flag", flag ? 1 : 0);

        // Stays -1 when the update throws something other than a lock error; like 0 matched rows,
        // this leads to an insert.
        int count = -1;
        boolean locked;
        do {
            locked = false;
            try {
                count = context.getContentResolver().update(FLAG_CONTENT_URI, values, "name=?", new String[] { type });
            } catch (SQLiteDatabaseLockedException e) {
                e.printStackTrace();
                // Retries only the update, for as long as the database stays locked. The
                // broadcast above is sent once.
                locked = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } while (locked);
        // Inserting only when no row was updated keeps one row per name. The method returns false
        // only when this insert throws.
        if (count == -1 || count == 0) {
            try {
                context.getContentResolver().insert(FLAG_CONTENT_URI, values);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the names of rows whose flag is 1, in cursor order. It returns null when the query
     * throws, gives no cursor, or matches nothing, so callers must treat null as an empty result.
     */
    public static ArrayList<String> getSyncFlags(Context context) {
        ArrayList<String> dataTypes = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(FLAG_CONTENT_URI, new String[] { "name", "flag" }, "flag=?", new String[] { "1" }, null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        if (cursor == null) {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            return null;
        }
        try {
            if (cursor.getCount() < 1) {
                cursor.close();
                return null;
            }
            dataTypes = new ArrayList<String>(cursor.getCount());
            // A failed move after a positive count also returns null; the finally block still
            // closes the cursor.
            if (!cursor.moveToFirst()) {
                return null;
            }
            while (!cursor.isAfterLast()) {
                // Column 0 is name, the first entry in the query projection.
                dataTypes.add(cursor.getString(0));
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return dataTypes;
    }
    
}
