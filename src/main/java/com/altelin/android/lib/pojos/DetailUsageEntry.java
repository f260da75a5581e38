/*
 * Represents one usage record from the detail_usages content provider. getUsages queries every row
 * with PROJECTION, turns each cursor row into an entry through fromCursor, and returns the entries
 * in cursor order. Entries can also be built directly. They are Serializable, and toString gives
 * their Gson JSON form.
 */
package com.altelin.android.lib.pojos;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

public class DetailUsageEntry implements Serializable {

    private static final String TABLE_NAME = "detail_usages";
    private static final String AUTHORITY =
            "com.schand.mystudygear.com.altelin.android.content.detailusagescontentprovider";
    public static final Uri CONTENT_URI =
            Uri.parse("content://" + AUTHORITY + "/detail_usages");
    /**
     * The sync column is requested, but fromCursor reads nothing from it and no field holds it.
     */
    public static final String[] PROJECTION = {"_id", "uri",
            "user_id", "start_time", "end_time", "app_name", "sync", "book_id", "duration",
            "class_type", "file_type", "time_zone"};
    /**
     * A fixed value keeps serialized forms readable across changes to this class, as long as the
     * fields stay compatible.
     */
    private static final long serialVersionUID = 6325755489980008859L;
    public int _id;
    public String uri;
    public int user_id;
    public long start_time;
    public long end_time;
    public String app_name;
    public String book_id;
    public long duration;
    public String class_type;
    public String file_type;
    public String time_zone;

    public DetailUsageEntry() {
    }

    public DetailUsageEntry(int id, String uri, int user_id, long start_time,
                            long end_time, String app_name, String book_id, long duration,
                            String class_type, String file_type, String time_zone) {
        this._id = id;
        this.uri = uri;
        this.user_id = user_id;
        this.start_time = start_time;
        this.end_time = end_time;
        // Concatenating with an empty string turns a null app_name into the four-character text
        // "null", so this field is never null after this constructor runs.
        this.app_name = app_name + "";
        this.book_id = book_id;
        this.duration = duration;
        this.class_type = class_type;
        this.file_type = file_type;
        this.time_zone = time_zone;
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * Returns null when the resolver gives no cursor and an empty list when no rows match;
     * otherwise it returns one entry per row. The cursor is closed before a list is returned.
     */
    public static ArrayList<DetailUsageEntry> getUsages(Context context) {
        Cursor cursor = context.getContentResolver().query(CONTENT_URI, PROJECTION,
                null, null, null);
        if (cursor == null) {
            return null;
        }
        ArrayList<DetailUsageEntry> usageEntries = new ArrayList<DetailUsageEntry>();
        // moveToFirst returns false on an empty cursor, which skips the do-while loop so
        // fromCursor is never called without a row.
        if (cursor.moveToFirst()) {
            do {
                usageEntries.add(fromCursor(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return usageEntries;
    }

    /**
     * Reads the row the cursor currently points at without moving it. Every named column must be
     * present in the cursor, because getColumnIndex returns -1 for an unknown name.
     */
    public static DetailUsageEntry fromCursor(Cursor cursor) {

        return new DetailUsageEntry(cursor.getInt(cursor.getColumnIndex("_id")),
                cursor.getString(cursor.getColumnIndex("uri")),
                cursor.getInt(cursor.getColumnIndex("user_id")),
                cursor.getLong(cursor.getColumnIndex("start_time")),
                cursor.getLong(cursor.getColumnIndex("end_time")),
                cursor.getString(cursor.getColumnIndex("app_name")),
                cursor.getString(cursor.getColumnIndex("book_id")),
                cursor.getLong(cursor.getColumnIndex("duration")),
                cursor.getString(cursor.getColumnIndex("class_type")),
                cursor.getString(cursor.getColumnIndex("file_type")),
                cursor.getString(cursor.getColumnIndex("time_zone")));
    }

}
