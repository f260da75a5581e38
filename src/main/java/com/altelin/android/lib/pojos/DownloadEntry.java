/*
 * Models one row of the downloads content provider table and turns it into ContentValues for
 * writing. CONTENT_URI addresses the whole table, and STATUS_FIELD_CONTENT_URI addresses a status
 * path under it. PROJECTION lists the 21 columns. Several constructors fill different subsets of
 * fields, from a four-value request up to every column, and the remaining fields keep their
 * defaults. Identity rests on request_id alone, since equals and hashCode both use only it, so a
 * hash-based set holds one entry per request_id.
 */
package com.altelin.android.lib.pojos;

import android.content.ContentValues;
import android.net.Uri;

public class DownloadEntry {

    public static final String TABLE_NAME = "downloads";
    private static final String AUTHORITY =
            "com.schand.mystudygear.com.altelin.android.downloadmanager" +
                    ".download.providers.downloadscontentprovider";
    public static final Uri CONTENT_URI =
            Uri.parse("content://" + AUTHORITY + "/"
                    + TABLE_NAME);
    /**
     * TABLE_NAME is already lowercase, so this resolves to the same authority with the path
     * downloads/status.
     */
    public static final Uri STATUS_FIELD_CONTENT_URI =
            Uri.parse("content://" + AUTHORITY + "/"
                    + TABLE_NAME.toLowerCase() + "/status");
    /**
     * The column names are snake_case; the fields id, broadcastIntent and broadcastPermissions
     * correspond to _id, broadcast_intent and broadcast_permissions.
     */
    public static final String[] PROJECTION = {"_id",
            "request_id", "download_file_name", "download_content_type",
            "file_size", "created_at", "updated_at", "src", "mime_type",
            "extras", "status", "user_id", "after_command", "priority",
            "downloaded_at", "encrypted", "destination_dir",
            "downloaded_file_size", "extract_des_dir", "broadcast_intent",
            "broadcast_permissions"};
    public static final String ONLINE_PACKAGE_ASSET_TYPE = "package_asset";
    public static final String ONLINE_BOOK_INFO_TYPE = "info_package";
    public static final String ONLINE_ASSET_TYPE = "online_asset";
    public static final String STATUS_START_DOWNLOAD = "start_download";
    public static final String STATUS_EXECUTION = "execution";

    /**
     * Stored as the text "false" rather than as a boolean. This default survives only in
     * constructors that leave the field alone or that skip a null argument, as the eleven-argument
     * constructor does.
     */
    public String encrypted = "false";
    public int id;
    public String request_id;
    public String download_file_name;
    public String download_content_type;
    public long file_size;
    public long created_at;
    public long updated_at;
    public String src;
    public String mime_type;
    public String extras;
    public String status;
    public String user_id;
    public String after_command;
    public int priority;
    public long downloaded_at;
    public String destination_dir;
    public long downloaded_file_size;
    public String extract_des_dir;
    public String broadcastIntent;
    public String broadcastPermissions;

    /**
     * Leaves every field at its Java default except encrypted, which stays "false".
     */
    public DownloadEntry() {
    }

    /**
     * Sets every field except extract_des_dir, broadcastIntent and broadcastPermissions. encrypted
     * is assigned as given, so passing null replaces the "false" default with null.
     */
    public DownloadEntry(int id, String request_id,
                         String download_file_name, String download_content_type,
                         long file_size, long created_at, long updated_at,
                         String src, String mime_type, String extras,
                         String status, String user_id, String after_command,
                         int priority, long downloaded_at,
                         String encrypted, String destination_dir,
                         long downloaded_file_size) {

        this.id = id;
        this.request_id = request_id;
        this.download_content_type = download_content_type;
        this.src = src;
        this.file_size = file_size;
        this.download_file_name = download_file_name;
        this.updated_at = updated_at;
        this.created_at = created_at;
        this.extras = extras;
        this.mime_type = mime_type;
        this.status = status;
        this.user_id = user_id;
        this.after_command = after_command;
        this.priority = priority;
        this.downloaded_at = downloaded_at;
        this.encrypted = encrypted;
        this.destination_dir = destination_dir;
        this.downloaded_file_size = downloaded_file_size;

    }

    /**
     * Same as the eighteen-argument form plus extract_des_dir. The assignments are written out
     * again rather than delegated, so a field added to one constructor must be added to each of
     * them.
     */
    public DownloadEntry(int id, String request_id,
                         String download_file_name, String download_content_type,
                         long file_size, long created_at, long updated_at,
                         String src, String mime_type, String extras,
                         String status, String user_id, String after_command,
                         int priority, long downloaded_at,
                         String encrypted, String destination_dir,
                         long downloaded_file_size, String extract_des_dir) {

        this.id = id;
        this.request_id = request_id;
        this.download_content_type = download_content_type;
        this.src = src;
        this.file_size = file_size;
        this.download_file_name = download_file_name;
        this.updated_at = updated_at;
        this.created_at = created_at;
        this.extras = extras;
        this.mime_type = mime_type;
        this.status = status;
        this.user_id = user_id;
        this.after_command = after_command;
        this.priority = priority;
        this.downloaded_at = downloaded_at;
        this.encrypted = encrypted;
        this.destination_dir = destination_dir;
        this.downloaded_file_size = downloaded_file_size;
        this.extract_des_dir = extract_des_dir;

    }

    /**
     * Sets every one of the 21 instance fields, one for each PROJECTION column; encrypted again
     * takes the argument as given, null included.
     */
    public DownloadEntry(int id, String request_id,
                         String download_file_name, String download_content_type,
                         long file_size, long created_at, long updated_at,
                         String src, String mime_type, String extras,
                         String status, String user_id, String after_command,
                         int priority, long downloaded_at,
                         String encrypted, String destination_dir, long downloaded_file_size,
                         String extract_des_dir, String broadcastIntent,
                         String broadcastPermissions) {
        this.id = id;
        this.request_id = request_id;
        this.download_content_type = download_content_type;
        this.src = src;
        this.file_size = file_size;
        this.download_file_name = download_file_name;
        this.updated_at = updated_at;
        this.created_at = created_at;
        this.extras = extras;
        this.mime_type = mime_type;
        this.status = status;
        this.user_id = user_id;
        this.after_command = after_command;
        this.priority = priority;
        this.downloaded_at = downloaded_at;
        this.encrypted = encrypted;
        this.destination_dir = destination_dir;
        this.downloaded_file_size = downloaded_file_size;
        this.extract_des_dir = extract_des_dir;
        this.broadcastIntent = broadcastIntent;
        this.broadcastPermissions = broadcastPermissions;

    }

    /**
     * A minimal request: id stays 0, status and user_id stay null, priority stays 0 and encrypted
     * stays "false".
     */
    public DownloadEntry(String request_id,
                         String download_file_name, long file_size, String src) {
        this.request_id = request_id;
        this.download_file_name = download_file_name;
        this.file_size = file_size;
        this.src = src;

    }

    /**
     * Same as the four-value form plus the broadcast intent and broadcast permission strings.
     */
    public DownloadEntry(String request_id,
            String download_file_name, long file_size, String src,
            String broadcastIntent, String broadcastPermissions) {
        this.request_id = request_id;
        this.download_file_name = download_file_name;
        this.file_size = file_size;
        this.src = src;
        this.broadcastIntent = broadcastIntent;
        this.broadcastPermissions = broadcastPermissions;
    }

    /**
     * Builds an entry without an id or timestamps, so created_at, updated_at and downloaded_at
     * stay 0, and extras stays null.
     */
    public DownloadEntry(String request_id,
                         String download_file_name, long file_size, String src,
                         String status, String user_id, String after_command,
                         int priority, String encrypted, String destination_dir,
                         long downloaded_file_size) {
        this.request_id = request_id;
        this.download_file_name = download_file_name;
        this.file_size = file_size;
        this.src = src;
        this.status = status;
        this.user_id = user_id;
        this.after_command = after_command;
        this.priority = priority;
        // A null argument keeps the "false" default, unlike the longer constructors. For example,
        // passing null leaves encrypted as "false", while passing "true" stores "true".
        if (encrypted != null) {
            this.encrypted = encrypted;
        }
        this.destination_dir = destination_dir;
        this.downloaded_file_size = downloaded_file_size;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        } else if (getClass() != o.getClass()) {
            return false;
        } else if (((DownloadEntry) o).request_id.equals(this.request_id)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes only request_id, matching equals, and uses 0 for a null request_id.
        return request_id == null ? 0 : request_id.hashCode();
    }

    /**
     * Writes twenty columns, every PROJECTION name except _id, so id is never written from this
     * object. A null field is stored as an explicit null under its key, and each key is the
     * snake_case column name, such as broadcast_intent for broadcastIntent.
     */
    public ContentValues getVlaues() {
        ContentValues cv = new ContentValues();
        cv.put("request_id", request_id);
        cv.put("download_content_type", download_content_type);
        cv.put("src", src);
        cv.put("download_file_name", download_file_name);
        cv.put("file_size", file_size);
        cv.put("updated_at", updated_at);
        cv.put("created_at", created_at);
        cv.put("mime_type", mime_type);
        cv.put("status", status);
        cv.put("user_id", user_id);
        cv.put("after_command", after_command);
        cv.put("priority", priority);
        cv.put("downloaded_at", downloaded_at);
        cv.put("encrypted", encrypted);
        cv.put("extras", extras);
        cv.put("destination_dir", destination_dir);
        cv.put("downloaded_file_size", downloaded_file_size);
        cv.put("extract_des_dir", extract_des_dir);
        cv.put("broadcast_intent", broadcastIntent);
        cv.put("broadcast_permissions", broadcastPermissions);
        return cv;
    }

}
