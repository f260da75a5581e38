/*
 * Records one reading session and stores it as a row in the detail_usages content provider.
 * `initiate` stamps the app name, book id, user id, sync flag and start time. `recordUsage` then
 * stamps the end time and inserts the row through the application's content resolver. `getUsages`
 * reads rows back from a cursor by column index, so it depends on the column order in
 * `PROJECTION`.
 */
package com.altelin.ignitorreader.ignitorlite.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.altelin.ignitor.application.IgnitorApplication;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Usage {

    private static final String AUTHORITY = "com.schand.mystudygear.com.altelin.android.content.providers" +
            ".detailusagescontentprovider";

    private static final String TABLE_NAME = "detail_usages";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/" + TABLE_NAME);

    /**
     * `getUsages` reads columns by position 0 to 6, so a cursor queried with this array returns
     * them in the order that method expects.
     */
    public static final String[] PROJECTION = new String[]{"_id",
            "uri",
            "start_time",
            "end_time",
            "user_id",
            "sync",
            "app_name"
    };

    public int _id;
    public String uri;
    public String app_name;
    public long start_time;
    public long end_time;
    public String user_id;
    /**
     * `transient` makes Gson skip this field in `toString`, but `getContentValues` still writes it
     * to the row.
     */
    public transient int sync;

    public Usage(int id, String uri, String app_name, long start_time, long end_time, String user_id, int sync) {
        this._id = id;
        this.uri = uri;
        this.app_name = app_name;
        this.start_time = start_time;
        this.end_time = end_time;
        this.user_id = user_id;
        this.sync = sync;
    }

    public Usage(){
    }

    /**
     * Maps the given object, not necessarily this one, to column values; `recordUsage` passes
     * itself. `_id` is never put.
     */
    public ContentValues getContentValues(Usage detailUsage) {
        ContentValues values = new ContentValues();
        values.put("uri", detailUsage.uri);
        values.put("start_time",detailUsage.start_time);
        values.put("end_time",detailUsage.end_time);
        values.put("user_id",detailUsage.user_id);
        values.put("sync",detailUsage.sync);
        values.put("app_name",detailUsage.app_name);
        return values;
    }

    /**
     * The book id is stored in the `uri` field, sync is set to 1 and the start time is in whole
     * epoch seconds.
     */
    public void initiate(String appName, String bookid, String userId) {
        this.setApp_name(appName);
        this.setUri(bookid);
        this.setUser_id(userId);
        this.setSync(1);
        this.setStart_time(getCurrentTimeInSeconds());
    }

    /**
     * Must follow `initiate`, or the start time stays 0. Each call inserts a new row, so calling
     * it twice gives two rows with the same start time.
     */
    public void recordUsage() {
        this.setEnd_time(getCurrentTimeInSeconds());
        ContentValues cv = this.getContentValues(this);
        IgnitorApplication.getInstance().getContentResolver().insert(Usage.CONTENT_URI, cv);
    }

    // Reads all rows of the cursor (columns in PROJECTION order); stops quietly on errors and always closes the cursor.
    public List<Usage> getUsages(Cursor cursor){
        List<Usage> usageList =  new ArrayList<>();
        try{
            // On an empty cursor `isAfterLast` is true right away, so an empty list is returned. A
            // null cursor throws here, the empty catch swallows it, and the result is also empty.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                int id = cursor.getInt(0);
                String uri = cursor.getString(1);
                long start_time = cursor.getLong(2);
                long end_time = cursor.getLong(3);
                String user_id = cursor.getString(4);
                int sync = cursor.getInt(5);
                String app_name = cursor.getString(6);
                // The constructor takes `app_name` third, while the cursor holds it in column 6.
                Usage usage = new Usage(id, uri, app_name, start_time, end_time, user_id, sync);
                usageList.add(usage);
                cursor.moveToNext();
            }
        }catch (Exception e){
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return usageList;
    }


    /**
     * Integer division drops the milliseconds; for example 1,700,000,123,456 ms becomes
     * 1,700,000,123 s.
     */
    private long getCurrentTimeInSeconds() {
        Calendar cal = Calendar.getInstance();
        return cal.getTimeInMillis() / 1000;
    }


    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getApp_name() {
        return app_name;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public long getStart_time() {
        return start_time;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

    public long getEnd_time() {
        return end_time;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public int getSync() {
        return sync;
    }

    public void setSync(int sync) {
        this.sync = sync;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
