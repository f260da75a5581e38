/*
 * Plain public fields describing one attachment. getValues maps them to the column names of the
 * assets provider.
 */
package com.altelin.android.lib.pojos;

import android.content.ContentValues;
import android.net.Uri;

public class FileInfo {

    public static final Uri CONTENT_URI = Uri
            .parse("content://com.schand.mystudygear.com.altelin.android.content.providers.assetscontentprovider/assets");

    private static final String AUTHORITY =
            "com.schand.mystudygear.com.altelin.android.content.providers.assetscontentprovider";
    private static final String TABLE_NAME = "assets";

    public String name;

    public String size;
    public String extras;
    public String type;
    public String path;
    public String message_id;
    public String created_at;
    public String updated_at;

    /**
     * Stores url in message_id as a side effect before writing it. Each value is joined with "",
     * so a null field is written as the string "null" rather than as a database null.
     */
    public ContentValues getValues(String url) {
        ContentValues cv = new ContentValues();
        this.message_id = url;
        cv.put("attachment_content_type", "" + this.type);
        cv.put("src", "" + this.path);
        cv.put("attachment_file_name", "" + this.name);
        cv.put("attachment_file_size", "" + this.size);
        cv.put("message_id", "" + this.message_id);
        return cv;
    }

}
