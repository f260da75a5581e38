/*
 * Gathers user and device details from two sources: the content provider and preferences for the
 * signed-in user and class data, and one-line marker files under LOCATION for device facts such as
 * firmware, vendor, chip location and key. The private getFileData reads the first line of a
 * marker file, and some getters fall back to a fixed default when it returns null. All methods are
 * static and nothing is kept between calls.
 */
package com.altelin.android.lib.utils;

import android.content.Context;
import android.database.Cursor;

import com.altelin.android.constants.Constants;
import com.altelin.android.lib.pojos.ConfigEntry;
import com.altelin.android.lib.pojos.ProfileDataEntry;
import com.altelin.android.lib.pojos.UserEntry;
import com.altelin.android.lib.pojos.UserStatusEntry;
import com.altelin.ignitor.application.IgnitorApplication;
import com.altelin.ignitor.application.Preferences;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Properties;

public class IntDeviceUtils {

    /**
     * Directory that holds the dot-prefixed marker files read below and the .version folder whose
     * first entry is read as the firmware version.
     */
    private static final String LOCATION = "/data/data/com.cbo.bookden";

    /**
     * Takes the id column of the first row whose login_status is 1 and falls back to the id stored
     * in preferences when there is none; a null or blank id, or any exception, gives null.
     */
    public static String getAltelinID(Context context) {
        try {
            Cursor cur = context.getContentResolver().query(
                    UserStatusEntry.CONTENT_URI, UserStatusEntry.PROJECTION,
                    "login_status=?",
                    new String[]{"1"},
                    null);
            if (cur == null) {
                return null;
            }
            String altelinId = null;
            if (cur.moveToFirst()) {
                altelinId = cur.getString(cur.getColumnIndex("altelin_id"));
            }
            cur.close();
            if (altelinId == null) {
                // a sign-in through NewSignInManager keeps the user in the preferences only
                altelinId = Preferences.getInstance(context).getAltelinId();
            }
            if (altelinId == null) {
                return null;
            }
            if (altelinId.trim().isEmpty()) {
                return null;
            }
            return altelinId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static int getNumOfUsers(Context context) {
        return UserEntry.getNumOfUsers(context);
    }

    /**
     * Removes the unregistered entry from the total only when it exists and the count is positive,
     * e.g. 3 users including it gives 2.
     */
    public static int getNumOfRegUsers(Context context) {
        int count = UserEntry.getNumOfUsers(context);
        if (hasUnRegistered(context) && count > 0) {
            return count - 1;
        }
        return count;
    }

    public static boolean hasUnRegistered(Context context) {
        UserEntry entry = UserEntry.getUser(context, "ES-unregistered");
        if (entry != null) {
            return true;
        }
        return false;
    }

    /**
     * Returns the name of the first entry that File.list reports in .version (that order is not
     * sorted), or null if the folder is missing, empty or not a directory.
     */
    public static String getCurrentFirmwareVersion(Context context) {
        String fw = null;
        try {
            File f = new File(LOCATION + "/.version");
            if (f.exists()) {
                if (f.list() != null && f.list().length > 0)
                    fw = f.list()[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fw;
    }

    /**
     * An empty config table is treated as a sign of a damaged database.
     */
    public static boolean isDatabaseCorrupted(Context context) {
        int count = ConfigEntry.getNumOfRows(context);
        return count == 0;
    }

    /**
     * Reads class and section from class_details.properties under powerchipRoot and joins them as
     * class:section, e.g. 5:B; a missing key shows up as the text null, and a missing or
     * unreadable file gives null.
     */
    public static String getClassFromPowerchip(Context context, String powerchipRoot) {
        File chipPropFile = new File(powerchipRoot, "class_details.properties");
        if (chipPropFile.exists()) {
            Properties prop = new Properties();
            try {
                InputStream in = new FileInputStream(chipPropFile);
                try {
                    prop.load(in);
                } finally {
                    in.close();
                }
                String classId = prop.getProperty("class", null);
                String sectionId = prop.getProperty("section", null);
                String classFromPowerchip = classId + ":" + sectionId;
                return classFromPowerchip;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static String getStudentClass(Context context, int academic_class_id) {
        // Looks up the profile row by class id and returns its firstname field, or null when no
        // row matches.
        ProfileDataEntry entry = ProfileDataEntry.getUserProfile(context, academic_class_id);
        if (entry == null) {
            return null;
        }
        return entry.firstname;
    }

    public static String getClassName(Context context, UserEntry entry) {
        // Asks for one class name and returns the first element; a null array from the lookup
        // gives null.
        String[] names = ProfileDataEntry.getClassNames(context,
                new int[]{(int) entry.academic_class_id});
        if (names == null) {
            return null;
        }
        return names[0];
    }

    public static String getSection(Context context, UserEntry entry) {
        // Same lookup as getClassName, keyed by section_id.
        String[] names = ProfileDataEntry.getSectionNames(context,
                new int[]{(int) entry.section_id});
        if (names == null) {
            return null;
        }
        return names[0];
    }

    /**
     * Gives the same hex digest as FileUtils.md5, but returns an empty string rather than null
     * when MD5 is unavailable.
     */
    public static String md5(String st) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(st.getBytes());
            byte[] digest = messageDigest.digest();
            StringBuffer md5Hex = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                // two hex digits per byte, keeping the leading zero
                md5Hex.append(Integer.toString((digest[i] & 0xff) + 256, 16).substring(1));
            }
            return md5Hex.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Parses the part after the first hyphen, e.g. ES-42 gives 42; null, the unregistered id and a
     * non-numeric part give 0. An id with no hyphen throws ArrayIndexOutOfBoundsException, which
     * is not caught here.
     */
    public static Integer getUserIdFromAltelinId(String DEFAULT_ALTELIN_ID) {
        if (DEFAULT_ALTELIN_ID == null) {
            return 0;
        }
        if (DEFAULT_ALTELIN_ID.equals("ES-unregistered")) {
            return 0;
        }
        Integer userId = 0;
        try {
            userId = Integer.parseInt(DEFAULT_ALTELIN_ID.split("-")[1]);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return userId;
    }

    /**
     * Uses the first line of the .powerchipkey marker file and otherwise a fixed built-in value.
     */
    public static String getEduchipPassword() {
        String key = getFileData(LOCATION + "/.powerchipkey");
        if (key != null) {
            return key;
        }

        return "Altelin.content";
    }

    /**
     * Returns only the first line, trimmed and stripped of CR and LF; an empty file, a missing
     * file or any exception gives null. The finally block closes all three stream layers.
     */
    private static String getFileData(String path) {
        try {
            File file = new File(path);
            if (!file.exists()) {
                return null;
            }
            FileInputStream fstream = new FileInputStream(file);
            DataInputStream in = new DataInputStream(fstream);
            BufferedReader br = null;
            try {
                br = new BufferedReader(new InputStreamReader(in));
                String strLine = br.readLine();
                String result;
                if (strLine != null) {
                    result = strLine.trim().replace("\n", "").replace("\r", "");
                } else {
                    result = null;
                }
                return result;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fstream != null) {
                    try {
                        fstream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getVendorId() {
        String key = getFileData(LOCATION + "/.vendorid");
        if (key != null) {
            return key;
        }
        return "Altelin";
    }

    public static String getPowerchipLocation() {
        String key = getFileData(LOCATION + "/.powerchiplocation");
        if (key != null) {
            return key;
        }
        // Without a marker file the location comes from Constants.getPowerChipLocation whatever
        // CHIP_TYPE_OPEN_ENCRYPTED is.
        if (Constants.CHIP_TYPE_OPEN_ENCRYPTED) {
            return Constants.getPowerChipLocation();
        }
        return Constants.getPowerChipLocation();
    }

    /**
     * The device id the last sign-in reply gave (NewSignInManager keeps it in the preferences),
     * else the one in the marker file.
     */
    public static String getDeviceId() {
        String deviceId = Preferences.getInstance(IgnitorApplication.getContext()).getDeviceId();
        // Only an empty preference value switches to the marker file, and that read can itself
        // return null.
        return deviceId.isEmpty() ? getFileData(LOCATION + "/.deviceid") : deviceId;
    }

    /**
     * Firmware string from the .edutorfv marker, or NA when it is absent.
     */
    public static String getAltelinFirmwareVersion() {
        String key = getFileData(LOCATION + "/.edutorfv");
        if (key != null) {
            return key;
        }

        return "NA";
    }

    /**
     * This getter and the three below return the marker file's first line with no default, so a
     * missing file gives null; the context argument is not used.
     */
    public static String getDeviceBuildTime(Context context) {
        return getFileData(LOCATION + "/.buildtime");
    }

    public static String getDeviceCreatedTime(Context context) {
        return getFileData(LOCATION + "/.createtime");
    }

    public static String getDeviceBuildOnMacid(Context context) {
        return getFileData(LOCATION + "/.macid");
    }

    public static String getDeviceBuildSystemName(Context context) {
        return getFileData(LOCATION + "/.username");
    }

    public static String getSyllabus(Context context) {
        return null;
    }
}
