/*
 * Builds one log entry, either from caller values or from a row of the history provider.
 * getContentValues turns it back into a provider row, and toString turns it into JSON through
 * Gson. The Cursor constructor reads columns by their position in PROJECTION order, while
 * getContentValues writes them by name.
 */
package com.altelin.android.lib.pojos;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.Gson;

import java.util.Calendar;

public class EventLogEntry {

    public static final Uri CONTENT_URI = Uri
            .parse("content://com.schand.mystudygear.com.altelin.android.content.providers.historycontentprovider/history");

    private static final String AUTHORITY =
            "com.schand.mystudygear.com.altelin.android.content.providers.historycontentprovider";

    private static final String TABLE_NAME = "history";

    public static final String[] PROJECTION =
            new String[] {"_id", "event_id", "user_id", "tag", "body", "type", "created_at"};

    String event_id;
    String user_id;
    long event_time;
    String body;
    String tag;
    String event_type;

    /**
     * body must be non-null because its toString is called. event_id joins the user and the index,
     * so "42" and 3 give "42_3". event_time is the current time in whole seconds, not millis.
     */
    public EventLogEntry(final Object body, final String userId, final int index,
            final EventLogType eventType, final String tag) {
        this.user_id = userId;
        this.body = "" + body.toString();
        this.event_id = userId + "_" + index;
        this.event_time = Calendar.getInstance().getTimeInMillis() / 1000;
        this.tag = tag;
        this.event_type = eventType.toString();
    }

    /**
     * Expects the cursor to be on a row already; column 0 (_id) is read and discarded.
     */
    public EventLogEntry(final Cursor cursor) {
        cursor.getInt(0);
        this.event_id = cursor.getString(1);
        this.user_id = cursor.getString(2);
        this.tag = cursor.getString(3);
        this.body = cursor.getString(4);
        this.event_type = cursor.getString(5);
        this.event_time = cursor.getLong(6);

    }

    public static enum EventLogType {
        USER, SYSTEM, BUG, CRASH, CONTENT_ERROR, TERRIBLE
    }

    public ContentValues getContentValues() {
        final ContentValues values = new ContentValues();
        values.put("event_id", this.event_id);
        values.put("body", this.body);
        values.put("user_id", this.user_id);
        values.put("created_at", this.event_time);
        values.put("type", this.event_type);
        values.put("tag", this.tag);
        values.put("sync", 1);
        return values;
    }

    /**
     * Gson serializes the fields under their Java names, so renaming a field changes the JSON
     * keys.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

}
