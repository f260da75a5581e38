/*
 * Carries a test's uri and its start and end times and packs them as text values for the test
 * configurations provider, with uri written to both uri and content_id.
 */
package com.altelin.android.lib.pojos;

import android.content.ContentValues;
import android.net.Uri;

public class TestInfo {
    public static final Uri CONTENT_URI;
    private static final String AUTHORITY = "com.schand.mystudygear.com.altelin.android.content.providers.testconfigurationscontentprovider";
    private static final String TABLE_NAME = "test_configurations";


    static {
        CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
    }

    public String uri;
    public String end_time;
    public String start_time;

    public ContentValues getValues() {
        ContentValues values = new ContentValues();
        // Prefixing "" turns a null field into the text "null".
        values.put("end_time", "" + end_time);
        values.put("start_time", "" + start_time);
        values.put("uri", "" + uri);
        values.put("content_id", "" + uri);
        return values;
    }

}
