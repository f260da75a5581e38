/*
 * Moves usage records between the usage details provider and Java objects. getUsages reads every
 * row into entries, and getContentValues turns an entry back into column values. Times and edit
 * are held as decimal text in the entry, while duration and count stay numeric.
 */
package com.altelin.android.lib.pojos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

public class UsageEntry implements Serializable {
    private static final long serialVersionUID = 6197213429121792928L;
    private static final String AUTHORITY = "com.schand.mystudygear.com.altelin.android.content.usagedetailscontentprovider";
    private static final String TABLE_NAME = "usage_details";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
    /**
     * Column names shared by PROJECTION, the reader and getContentValues.
     */
    public static final String USER_ID = "user_id";
    public static final String TIME_STAMP = "time_stamp";
    public static final String EDIT = "edit";
    public static final String URI = "uri";
    public static final String DURATION = "duration";
    public static final String COUNT = "count";
    public static final String LAST_USED_TIME = "last_used_time";
    public static final String LAST_USED_DURATION = "last_used_duration";
    public static final String ENTRY_ID = "_id";

    /**
     * Positions of the columns in PROJECTION, where INDEX_CONTENT_ID is the uri column. Reordering
     * PROJECTION shifts these, though getUsages finds columns by name and does not use them.
     */
    public static final int INDEX_CONTENT_ID = 0;
    public static final int INDEX_DURATION = 1;
    public static final int INDEX_USER_ID = 2;
    public static final int INDEX_COUNT = 3;
    public static final int INDEX_LAST_USED_TIME = 4;
    public static final int INDEX_LAST_USED_DURATION = 5;
    public static final int INDEX_EDIT = 6;
    public static final int INDEX_TIME_STAMP = 7;
    public static final String[] PROJECTION = {URI, DURATION, USER_ID, COUNT, LAST_USED_TIME, LAST_USED_DURATION, EDIT, TIME_STAMP, ENTRY_ID};

    public int _id;

    public int user_id;
    public String uri;
    public long duration;
    public int count;
    public String last_used_time;
    public String last_used_duration;
    public String edit;
    public String time_stamp;

    /**
     * Package-private, so only code in this package can make an empty entry.
     */
    UsageEntry() {
    }

    public UsageEntry(int id, String uri, long duration, int user_id, int count, long last_used_time, long last_used_duration, int edit, long timeStamp) {
        _id = id;
        this.uri = uri;
        this.duration = duration;
        this.user_id = user_id;
        this.count = count;
        // Numbers become decimal text here, so an edit of 1 is kept as "1".
        this.last_used_time = "" + last_used_time;
        this.last_used_duration = "" + last_used_duration;
        this.edit = "" + edit;
        this.time_stamp = "" + timeStamp;
    }


    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    public static ArrayList<UsageEntry> getUsages(Context context) {
        // Reads all rows in default order; a null cursor yields null and no rows yields an empty
        // list.
        Cursor cursor = context.getContentResolver().query(CONTENT_URI, PROJECTION, null, null, null);
        if (cursor == null)
            return null;
        ArrayList<UsageEntry> usageEntries = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                UsageEntry entry = new UsageEntry(
                        cursor.getInt(cursor.getColumnIndex(ENTRY_ID)),
                        cursor.getString(cursor.getColumnIndex(URI)),
                        cursor.getLong(cursor.getColumnIndex(DURATION)),
                        cursor.getInt(cursor.getColumnIndex(USER_ID)),
                        cursor.getInt(cursor.getColumnIndex(COUNT)),
                        cursor.getLong(cursor.getColumnIndex(LAST_USED_TIME)),
                        cursor.getInt(cursor.getColumnIndex(LAST_USED_DURATION)),
                        cursor.getInt(cursor.getColumnIndex(EDIT)),
                        cursor.getLong(cursor.getColumnIndex(TIME_STAMP)));
                usageEntries.add(entry);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return usageEntries;
    }

    /**
     * _id is not written, and last_used_time, last_used_duration, edit and time_stamp go in as
     * strings.
     */
    public static ContentValues getContentValues(UsageEntry entry) {
        ContentValues values = new ContentValues();
        values.put(URI, entry.uri);
        values.put(DURATION, entry.duration);
        values.put(USER_ID, entry.user_id);
        values.put(COUNT, entry.count);
        values.put(LAST_USED_TIME, entry.last_used_time);
        values.put(LAST_USED_DURATION, entry.last_used_duration);
        values.put(EDIT, entry.edit);
        values.put(TIME_STAMP, entry.time_stamp);
        return values;
    }
}
