/*
 * Instance-level access to the badges_info table. insert stamps the current device user on the
 * row, update and delete match only that user's rows, getBadges reads through executeWithUserId,
 * and drop empties the whole table for every user.
 */
package com.altelin.android.datamanagers;

import android.content.ContentValues;

import com.altelin.android.datamodels.BadgesInfo;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.ignitor.application.IgnitorApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages badges_info data.
 * 
 */

public class BadgesInfoManager extends AbstractDataManager {

    public static final String TAG = "BadgesInfoManager";

    /**
     * The argument is bound to book_id, not to any language column. A failing query returns the
     * empty list created here.
     */
    public List<BadgesInfo> getBadges(String lang) {

        String[] where = {
                lang
        };

        List<BadgesInfo> records = new ArrayList<BadgesInfo>();

        try {

            records = (List<BadgesInfo>) executeWithUserId(BadgesInfo.class,
                    "badges_info", null, "book_id  = ? ", where, null, null, null);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return records;
    }

    public boolean insert(BadgesInfo badgesInfo) {

        long rowID;

        // The user id is set on the object before ContentValues is built, so the stored row
        // carries the current user.
        badgesInfo.userId = DeviceUtils.getAltelinID(IgnitorApplication.getContext(), TAG);

        ContentValues values = getContentValues(badgesInfo);

        try {

            rowID = getDatabase().insertOrThrow("badges_info", null, values);

            // insertOrThrow throws on failure, and the catch below turns that into false.
            if (rowID <= 0) {
                return false;
            }
        }
        catch (Exception e) {
            e.printStackTrace();

            return false;
        }

        return true;

    }

    /**
     * Updates badges_info records
     * 
     * @param badgesInfo
     * @return true if success and false if no badges_info record has been modified
     */
    public boolean update(BadgesInfo badgesInfo) {

        // Only negative ids are rejected here. An id of 0 still runs the update, which reports
        // false if no row has _id 0 for this user.
        if (badgesInfo.id < 0)
            return false;

        ContentValues values = getContentValues(badgesInfo);

        String where = " _id = ? and user_id = ? ";
        String[] whereArgs = { badgesInfo.id + "",
                DeviceUtils.getAltelinID(IgnitorApplication.getContext(), TAG) };

        int rowsUpdated = getDatabase().update("badges_info", values, where, whereArgs);

        return rowsUpdated > 0;
    }

    /**
     * Deletes a badges_info record from db for a particular user
     * 
     * @param code
     * @return true if success false if no badges_info record is deleted
     */
    public boolean delete(String code) {
        int rowsDeleted = 0;

        // The code is matched against the guid column, and deletion is limited to the current
        // user's rows.
        String selection = "guid = ? and user_id = ? ";
        String[] selectionArgs = { code + "",
                DeviceUtils.getAltelinID(IgnitorApplication.getContext(), TAG) };

        rowsDeleted = getDatabase().delete("badges_info", selection, selectionArgs);

        return rowsDeleted > 0;
    }

    /**
     * Deletes all rows of the table
     */
    public void drop() {

        StringBuilder dropQuery = new StringBuilder();

        // This removes every row of every user, while the table itself remains.
        dropQuery.append("delete from ").append("badges_info");
        getDatabase().execSQL(dropQuery.toString());
    }

}
