/*
 * Holds one user bookmark: a user id, a content uri and a bookmark value, packed by getValues for
 * the user bookmark provider and rendered as JSON by toString.
 */
package com.altelin.android.lib.pojos;

import android.content.ContentValues;
import android.net.Uri;

import com.google.gson.Gson;

public class UserBookmarkEntry {
    public static final Uri CONTENT_URI;
    /**
     * _id is listed for queries but has no field here, and getValues does not write it.
     */
    public static String[] PROJECTION = {"_id", "user_id", "uri", "bookmark"};
    private static final String AUTHORITY = "com.schand.mystudygear.com.altelin.android.content.providers.userbookmarkcontentprovider";
    private static final String TABLE_NAME = "user_bookmark";

    static {
        String url = "content://" + AUTHORITY + "/" + TABLE_NAME;
        CONTENT_URI = Uri.parse(url);
    }

    public int user_id;
    public String uri;
    public int bookmark;

    UserBookmarkEntry() {

    }

    public UserBookmarkEntry(int user_id) {
        this.user_id = user_id;
        uri = null;
        bookmark = 0;
    }

    public UserBookmarkEntry(int user_id, String uri, int bookmark) {
        this.user_id = user_id;
        this.uri = uri;
        this.bookmark = bookmark;
    }

    public ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put("user_id", user_id);
        // A null uri from the one-argument constructor is put as a null value.
        values.put("uri", uri);
        values.put("bookmark", bookmark);
        return values;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
