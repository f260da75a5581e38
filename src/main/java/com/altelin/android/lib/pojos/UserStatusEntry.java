package com.altelin.android.lib.pojos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.altelin.android.lib.utils.DeviceUtils;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One row of the user_status table, reached through the provider at CONTENT_URI. The static
 * helpers write 1 or 0 into login_status and use_screenname.
 */
public class UserStatusEntry implements Serializable {

    private static final long serialVersionUID = -8957774451461586885L;

    private static final String AUTHORITY = "com.schand.mystudygear.com.altelin.android.content.providers.userstatuscontentprovider";
    private static final String TABLE_NAME = "user_status";

    public static final Uri CONTENT_URI = Uri.parse("content://"
            + AUTHORITY + "/" + TABLE_NAME);

    public static String[] PROJECTION =
            new String[]{"_id",
                    "altelin_id",
                    "screenname",
                    "login_status",
                    "use_screenname"};

    int _id;

    String altelin_id;
    String screenname;
    int use_screenname;
    int login_status;

    public UserStatusEntry(String altelin_id, String screenname, int login_status, int use_screenname) {
        this.altelin_id = altelin_id;
        this.screenname = screenname;
        this.use_screenname = use_screenname;
        this.login_status = login_status;
    }

    public UserStatusEntry() {
    }

    /**
     * Returns all users stored locally in device.
     *
     * @return a list of users in local device
     */
    public static ArrayList<UserStatusEntry> getUsers(Context context) {

        // A null cursor gives null, which differs from the empty list returned for an empty table.
        // The _id column is not read, so entries keep _id 0.
        Cursor cursor = context.getContentResolver().query(CONTENT_URI, PROJECTION, null, null, null);

        if (cursor == null) {
            return null;
        }

        ArrayList<UserStatusEntry> users = new ArrayList<>();

        if (cursor.moveToFirst()) {

            do {
                UserStatusEntry user = new UserStatusEntry(cursor.getString(cursor.getColumnIndex("altelin_id")),
                        cursor.getString(cursor.getColumnIndex("screenname")),
                        cursor.getInt(cursor.getColumnIndex("login_status")),
                        cursor.getInt(cursor.getColumnIndex("use_screenname")));

                users.add(user);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return users;
    }

    /**
     * Returns null for a null id, a null cursor or no match. If several rows share the id, the
     * cursor's first row is used.
     */
    public static UserStatusEntry getUser(Context context, String userId) {

        if (userId == null)
            return null;

        Cursor cursor = context.getContentResolver().query(CONTENT_URI, PROJECTION,
                "altelin_id=?", new String[]{userId}, null);

        if (cursor == null) {
            return null;
        }

        UserStatusEntry user = null;

        if (cursor.moveToFirst()) {

            user = new UserStatusEntry(cursor.getString(cursor.getColumnIndex("altelin_id")),
                    cursor.getString(cursor.getColumnIndex("screenname")),
                    cursor.getInt(cursor.getColumnIndex("login_status")),
                    cursor.getInt(cursor.getColumnIndex("use_screenname")));

            cursor.close();

            return user;
        }

        cursor.close();

        return null;
    }

    /**
     * Returns -1 when the resolver gives no cursor, 0 when the query throws, and the row count
     * otherwise. The finally block closes the cursor on every path.
     */
    public static int getNumOfRows(Context context) {

        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(CONTENT_URI, PROJECTION,
                    null, null, null);

            if (cursor == null) {
                return -1;
            }
            return cursor.getCount();

        } catch (Exception ex) {

            ex.printStackTrace();

        } finally {
            if (cursor != null)
                cursor.close();
        }

        return 0;
    }

    /**
     * Writes 1 for true and 0 for false. Because this goes through updateUserStatus, setting any
     * user's status also clears login_status on every other row. Returns false when no row has
     * this id, otherwise true.
     */
    public static boolean setLoginStatus(Context context, String userId, boolean status) {

        UserStatusEntry su = getUser(context, userId);

        if (su == null)
            return false;

        if (status)
            su.setLogin_status(1); //true
        else
            su.setLogin_status(0); //false

        updateUserStatus(context,su);

        return true;
    }

    /**
     * Unlike setLoginStatus, this updates only this user's row directly. Other rows and the
     * DeviceUtils reload are not touched. Returns false when no row has this id, otherwise true.
     */
    public static boolean setScreennameUse(Context context, String userId, boolean useit) {

        UserStatusEntry su = getUser(context, userId);

        if (su == null)
            return false;

        if (useit)
            su.setUse_screenname(1); //true
        else
            su.setUse_screenname(0); //false

        context.getContentResolver().update(CONTENT_URI, getContentValues(su),
                "altelin_id=?", new String[]{userId});

        return true;
    }

    /**
     * Inserts the row when no row has this altelin_id, otherwise updates it. Then login_status is
     * set to 0 on every other row, so this user's row is the only one left with a nonzero login
     * status. The DeviceUtils reload runs last, after both writes.
     */
    public static void updateUserStatus(Context context, UserStatusEntry user) {
        if (getUser(context, user.altelin_id) == null) {
            context.getContentResolver().insert(CONTENT_URI, getContentValues(user));
            // This runs after the insert, and the altelin_id!=? filter keeps the new row out of the
            // reset.
            context.getContentResolver().update(CONTENT_URI,getContentValuesOfOtherRow(),
                    "altelin_id!=?",new String[]{user.altelin_id});
        }
        else {
            context.getContentResolver().update(CONTENT_URI, getContentValues(user),
                    "altelin_id=?", new String[]{user.altelin_id});

            context.getContentResolver().update(CONTENT_URI,getContentValuesOfOtherRow(),
                    "altelin_id!=?",new String[]{user.altelin_id});
        }

        DeviceUtils.loadChangedUserData(context);
    }

   /**
    * Holds only login_status = 0. It is used to log out all rows other than the one being written.
    */
   public static ContentValues getContentValuesOfOtherRow(){
        ContentValues cv = new ContentValues();

        cv.put("login_status", 0);

        return cv;
    }

    /**
     * Matches on screenname instead of altelin_id. The first matching row is returned, or null when
     * none match.
     */
    public static UserStatusEntry getUserforScreenname(Context context, String screenName) {

        Cursor cursor = context.getContentResolver().query(CONTENT_URI,PROJECTION,
                "screenname=?",new String[]{screenName},null);

        UserStatusEntry user = null;

        if (cursor == null)
            return null;

        if (cursor.moveToFirst()) {
            user = new UserStatusEntry(cursor.getString(cursor.getColumnIndex("altelin_id")),
                    cursor.getString(cursor.getColumnIndex("screenname")),
                    cursor.getInt(cursor.getColumnIndex("login_status")),
                    cursor.getInt(cursor.getColumnIndex("use_screenname"))
            );
        }

        cursor.close();

        return user;
    }

    /**
     * Copies every column except _id, which is left for the provider to assign on insert.
     */
    public static ContentValues getContentValues(UserStatusEntry user) {

        ContentValues cv = new ContentValues();

        cv.put("altelin_id", user.altelin_id);
        cv.put("screenname", user.screenname);
        cv.put("use_screenname", user.use_screenname);
        cv.put("login_status", user.login_status);

        return cv;

    }

    public String getScreenname() {
        return screenname;
    }

    public void setScreenname(String screenname) {
        this.screenname = screenname;
    }

    public int getUse_screenname() {
        return use_screenname;
    }

    public void setUse_screenname(int use_screenname) {
        this.use_screenname = use_screenname;
    }

    public int getLogin_status() {
        return login_status;
    }

    public void setLogin_status(int login_status) {
        this.login_status = login_status;
    }

    public String getAltelin_id() {
        return altelin_id;
    }

    public void setAltelin_id(String altelin_id) {
        this.altelin_id = altelin_id;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
