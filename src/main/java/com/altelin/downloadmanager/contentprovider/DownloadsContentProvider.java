/*
 * Exposes one SQLite table of download records to other components through content URIs, with
 * query, insert, update, delete and MIME-type lookups. A static UriMatcher turns each incoming URI
 * into an integer code. The code picks either the whole table, one row by numeric id, or the rows
 * whose named column equals the value in the URI's last path segment. Each method gets its
 * database from a shared helper created in onCreate. Inserts, updates and deletes notify the
 * content resolver. Query cursors register for those notifications, so observers reload after a
 * write.
 */
package com.altelin.downloadmanager.contentprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * Clients address rows with URIs of three shapes under one authority: the table path alone, the
 * table path plus a numeric id, or the table path plus a column name and a value. For example, a
 * URI ending in downloads/status/2 selects rows whose status column equals the text 2.
 */
public class DownloadsContentProvider extends ContentProvider {

    /**
     * Column names of the downloads table. They are used as SQL identifiers in WHERE clauses, as
     * keys and values in the projection map, and as the middle path segment of the field URIs.
     */
    public static final String SRC = "src";
    public static final String MIME_TYPE = "mime_type";
    public static final String EXTRAS = "extras";
    public static final String _ID = "_id";
    public static final String REQUEST_ID = "request_id";
    public static final String STATUS = "status";
    public static final String USER_ID = "user_id";
    public static final String DOWNLOAD_FILE_NAME = "download_file_name";
    public static final String DOWNLOAD_CONTENT_TYPE = "download_content_type";
    public static final String FILE_SIZE = "file_size";
    public static final String CREATED_AT = "created_at";
    public static final String UPDATED_AT = "updated_at";
    public static final String AFTER_COMMAND = "after_command";
    public static final String PRIORITY = "priority";
    public static final String DOWNLOADED_AT = "downloaded_at";
    public static final String ENCRYPTED = "encrypted";
    public static final String DESTINATION_DIR = "destination_dir";
    public static final String DOWNLOADED_FILE_SIZE = "downloaded_file_size";
    public static final String PASSWD = "passwd";
    public static final String EXTRACT_DES_DIR = "extract_des_dir";
    public static final String BROADCAST_INTENT = "broadcast_intent";
    public static final String BROADCAST_PERMISSIONS = "broadcast_permissions";
    /**
     * Authority under which every URI of this provider is built and matched. The matcher entries
     * and the public URIs below both use it, so changing it here changes both sides together.
     */
    private static final String AUTHORITY = "com.schand.mystudygear.com.altelin.android.downloadmanager.download.providers.downloadscontentprovider";
    /**
     * Table that every query, insert, update and delete reads or writes. Its lower-cased form is
     * also the first path segment of every matched URI.
     */
    private static final String TABLE_NAME = "downloads";
    /**
     * Base URI for the whole table. It matches the DOWNLOADS code, and insert appends the new row
     * id to it to form the returned item URI.
     */
    public static final Uri CONTENT_URI
            = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
    /**
     * Built from the same authority and lower-cased table name as CONTENT_URI, so it resolves to
     * the same path and matches DOWNLOADS, not DOWNLOADS__ID. A caller must append a numeric
     * segment to reach a single row.
     */
    public static final Uri _ID_FIELD_CONTENT_URI
            = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase());
    /**
     * Each field URI stops at the column name. The matcher patterns need one more path segment
     * holding the value, so callers append it, for example downloads/request_id/abc. Used bare,
     * the URI matches no pattern, and every method then throws IllegalArgumentException.
     */
    public static final Uri REQUEST_ID_FIELD_CONTENT_URI
            = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + REQUEST_ID);
    /**
     * Same shape as the other field URIs: the table path plus one column name, waiting for a value
     * segment.
     */
    public static final Uri DOWNLOAD_FILE_NAME_FIELD_CONTENT_URI
            = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + DOWNLOAD_FILE_NAME);
    public static final Uri DOWNLOAD_CONTENT_TYPE_FIELD_CONTENT_URI
            = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + DOWNLOAD_CONTENT_TYPE);
    public static final Uri FILE_SIZE_FIELD_CONTENT_URI
            = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + FILE_SIZE);
    public static final Uri CREATED_AT_FIELD_CONTENT_URI
            = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + CREATED_AT);
    public static final Uri UPDATED_AT_FIELD_CONTENT_URI
            = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + UPDATED_AT);
    public static final Uri SRC_FIELD_CONTENT_URI
            = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + SRC);
    public static final Uri MIME_TYPE_FIELD_CONTENT_URI
            = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + MIME_TYPE);
    public static final Uri EXTRAS_FIELD_CONTENT_URI
            = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + EXTRAS);
    public static final Uri STATUS_FIELD_CONTENT_URI
            = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + STATUS);
    public static final Uri USER_ID_FIELD_CONTENT_URI
            = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + USER_ID);
    public static final Uri AFTER_COMMAND_FIELD_CONTENT_URI
            = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + AFTER_COMMAND);
    public static final Uri PRIORITY_FIELD_CONTENT_URI
            = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + PRIORITY);
    public static final Uri DOWNLOADED_AT_FIELD_CONTENT_URI
            = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + DOWNLOADED_AT);
    public static final Uri ENCRYPTED_FIELD_CONTENT_URI
            = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + ENCRYPTED);
    public static final Uri DESTINATION_DIR_FIELD_CONTENT_URI
            = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + DESTINATION_DIR);
    public static final Uri DOWNLOADED_FILE_SIZE_FIELD_CONTENT_URI
            = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + DOWNLOADED_FILE_SIZE);
    /**
     * Like its siblings, this URI only selects by equality on the column once a value segment is
     * appended.
     */
    public static final Uri PASSWD_FIELD_CONTENT_URI
            = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + PASSWD);
    public static final Uri EXTRACT_DES_DIR_FIELD_CONTENT_URI
            = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + EXTRACT_DES_DIR);
    public static final Uri BROADCAST_INTENT_FIELD_CONTENT_URI
            = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + BROADCAST_INTENT);
    public static final Uri BROADCAST_PERMISSIONS_FIELD_CONTENT_URI
            = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + BROADCAST_PERMISSIONS);
    /**
     * Ordering that query falls back to when the caller passes a null or empty sort order, so
     * unsorted requests list rows by ascending _id.
     */
    public static final String DEFAULT_SORT_ORDER = "_id ASC";
    /**
     * Shared, static and filled once in the class initializer. Every public method calls match on
     * it first and throws IllegalArgumentException for the NO_MATCH result.
     */
    private static final UriMatcher URL_MATCHER;
    /**
     * Match codes returned by URL_MATCHER. Code 1 is the whole table, code 2 is a single row by
     * numeric _id, and codes 3 to 23 each mean equality on one column, taken from the third path
     * segment.
     */
    private static final int DOWNLOADS = 1;
    private static final int DOWNLOADS__ID = 2;
    private static final int DOWNLOADS_REQUEST_ID = 3;
    private static final int DOWNLOADS_DOWNLOAD_FILE_NAME = 4;
    private static final int DOWNLOADS_DOWNLOAD_CONTENT_TYPE = 5;
    private static final int DOWNLOADS_FILE_SIZE = 6;
    private static final int DOWNLOADS_CREATED_AT = 7;
    private static final int DOWNLOADS_UPDATED_AT = 8;
    private static final int DOWNLOADS_SRC = 9;
    private static final int DOWNLOADS_MIME_TYPE = 10;
    private static final int DOWNLOADS_EXTRAS = 11;
    private static final int DOWNLOADS_STATUS = 12;
    private static final int DOWNLOADS_USER_ID = 13;
    private static final int DOWNLOADS_AFTER_COMMAND = 14;
    private static final int DOWNLOADS_PRIORITY = 15;
    private static final int DOWNLOADS_DOWNLOADED_AT = 16;
    private static final int DOWNLOADS_ENCRYPTED = 17;
    private static final int DOWNLOADS_DESTINATION_DIR = 18;
    private static final int DOWNLOADS_DOWNLOADED_FILE_SIZE = 19;
    private static final int DOWNLOADS_PASSWD = 20;
    private static final int DOWNLOADS_EXTRACT_DES_DIR = 21;
    private static final int DOWNLOADS_BROADCAST_INTENT = 22;
    private static final int DOWNLOADS_BROADCAST_PERMISSIONS = 23;
    /**
     * Identity mapping from each requested column name to the same table column. Query installs it
     * only for the whole-table URI.
     */
    private static HashMap<String, String> DOWNLOADS_PROJECTION_MAP;

    /**
     * Database helper created in onCreate. Query, insert, update and delete replace it with a
     * fresh instance when it hands back a null database.
     */
    private DownloadDataHelper dbHelper;

    static {
        // NO_MATCH is what match returns for a URI that fits no pattern below. The switch
        // statements treat it as their default case.
        URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        // Bare table path, matching CONTENT_URI and _ID_FIELD_CONTENT_URI.
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase(), DOWNLOADS);
        // The # wildcard accepts only a segment of digits. A URI such as downloads/42 therefore
        // yields DOWNLOADS__ID, while downloads/abc matches nothing.
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/#", DOWNLOADS__ID);
        // The * wildcard accepts any single segment. A value containing a slash would split into
        // extra segments and fail to match, so values must be one encoded segment.
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/request_id/*", DOWNLOADS_REQUEST_ID);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/download_file_name/*", DOWNLOADS_DOWNLOAD_FILE_NAME);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/download_content_type/*", DOWNLOADS_DOWNLOAD_CONTENT_TYPE);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/file_size/*", DOWNLOADS_FILE_SIZE);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/created_at/*", DOWNLOADS_CREATED_AT);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/updated_at/*", DOWNLOADS_UPDATED_AT);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/src/*", DOWNLOADS_SRC);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/mime_type/*", DOWNLOADS_MIME_TYPE);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/extras/*", DOWNLOADS_EXTRAS);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/status/*", DOWNLOADS_STATUS);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/user_id/*", DOWNLOADS_USER_ID);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/after_command/*", DOWNLOADS_AFTER_COMMAND);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/priority/*", DOWNLOADS_PRIORITY);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/downloaded_at/*", DOWNLOADS_DOWNLOADED_AT);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/encrypted/*", DOWNLOADS_ENCRYPTED);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/destination_dir/*", DOWNLOADS_DESTINATION_DIR);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/downloaded_file_size/*", DOWNLOADS_DOWNLOADED_FILE_SIZE);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/passwd/*", DOWNLOADS_PASSWD);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/extract_des_dir/*", DOWNLOADS_EXTRACT_DES_DIR);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/broadcast_intent/*", DOWNLOADS_BROADCAST_INTENT);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/broadcast_permissions/*", DOWNLOADS_BROADCAST_PERMISSIONS);

        // Every column maps to itself, so the map renames nothing. Its effect is to make
        // SQLiteQueryBuilder check requested column names against the listed keys.
        DOWNLOADS_PROJECTION_MAP = new HashMap<String, String>();
        DOWNLOADS_PROJECTION_MAP.put(_ID, _ID);
        DOWNLOADS_PROJECTION_MAP.put(REQUEST_ID, REQUEST_ID);
        DOWNLOADS_PROJECTION_MAP.put(DOWNLOAD_FILE_NAME, DOWNLOAD_FILE_NAME);
        DOWNLOADS_PROJECTION_MAP.put(DOWNLOAD_CONTENT_TYPE, DOWNLOAD_CONTENT_TYPE);
        DOWNLOADS_PROJECTION_MAP.put(FILE_SIZE, FILE_SIZE);
        DOWNLOADS_PROJECTION_MAP.put(CREATED_AT, CREATED_AT);
        DOWNLOADS_PROJECTION_MAP.put(UPDATED_AT, UPDATED_AT);
        DOWNLOADS_PROJECTION_MAP.put(SRC, SRC);
        DOWNLOADS_PROJECTION_MAP.put(MIME_TYPE, MIME_TYPE);
        DOWNLOADS_PROJECTION_MAP.put(EXTRAS, EXTRAS);
        DOWNLOADS_PROJECTION_MAP.put(STATUS, STATUS);
        DOWNLOADS_PROJECTION_MAP.put(USER_ID, USER_ID);
        DOWNLOADS_PROJECTION_MAP.put(AFTER_COMMAND, AFTER_COMMAND);
        DOWNLOADS_PROJECTION_MAP.put(PRIORITY, PRIORITY);
        DOWNLOADS_PROJECTION_MAP.put(DOWNLOADED_AT, DOWNLOADED_AT);
        DOWNLOADS_PROJECTION_MAP.put(ENCRYPTED, ENCRYPTED);
        DOWNLOADS_PROJECTION_MAP.put(DESTINATION_DIR, DESTINATION_DIR);
        DOWNLOADS_PROJECTION_MAP.put(DOWNLOADED_FILE_SIZE, DOWNLOADED_FILE_SIZE);
        DOWNLOADS_PROJECTION_MAP.put(PASSWD, PASSWD);
        DOWNLOADS_PROJECTION_MAP.put(EXTRACT_DES_DIR, EXTRACT_DES_DIR);
        DOWNLOADS_PROJECTION_MAP.put(BROADCAST_INTENT, BROADCAST_INTENT);
        DOWNLOADS_PROJECTION_MAP.put(BROADCAST_PERMISSIONS, BROADCAST_PERMISSIONS);

    }


    /**
     * Called once by the platform before any other method. It builds the helper that all later
     * database calls go through.
     */
    @Override
    public boolean onCreate() {
        dbHelper = new DownloadDataHelper(getContext(), true);
        // A just-constructed object is never null, so this returns true whenever the helper
        // constructor does not throw.
        return (dbHelper != null);
    }

    /**
     * Builds a SELECT with SQLiteQueryBuilder. The URI chooses the table and a fixed WHERE
     * fragment. The caller's selection, arguments and projection are then combined with it by the
     * builder. The cursor is registered for change notifications on the request URI before it is
     * returned.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {

        // The database is fetched before the URI is examined, so an unknown URI still opens the
        // database before the exception is thrown.
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // When the helper yields no database, a new helper is built with the same arguments and
        // asked once more.
        if (db == null) {
            dbHelper = new DownloadDataHelper(getContext(), true);
            db = dbHelper.getReadableDatabase();
        }


        // A fresh builder per call, since it accumulates the table, WHERE fragment and projection
        // map set in the switch.
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        // Each field case adds "column = quoted value" through appendWhere. The builder then ANDs
        // this fixed condition with the caller's selection.
        switch (URL_MATCHER.match(uri)) {

            case DOWNLOADS_BROADCAST_INTENT:
                qb.setTables(TABLE_NAME);
                // The value is the third path segment (index 2), after the table name and the
                // column name. sqlEscapeString wraps it in single quotes and doubles any quote
                // inside, so a value of O'Brien becomes 'O''Brien' and stays one string literal.
                qb.appendWhere(BROADCAST_INTENT + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;
            case DOWNLOADS_BROADCAST_PERMISSIONS:
                qb.setTables(TABLE_NAME);
                qb.appendWhere(BROADCAST_PERMISSIONS + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;
            case DOWNLOADS_EXTRACT_DES_DIR:
                qb.setTables(TABLE_NAME);
                qb.appendWhere(EXTRACT_DES_DIR + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;
            case DOWNLOADS_PASSWD:
                qb.setTables(TABLE_NAME);
                // Same pattern as the other field cases: the URI value is compared for text
                // equality against this column.
                qb.appendWhere(PASSWD + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;
            case DOWNLOADS_DOWNLOADED_FILE_SIZE:
                qb.setTables(TABLE_NAME);
                qb.appendWhere(DOWNLOADED_FILE_SIZE + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;
            case DOWNLOADS_DESTINATION_DIR:
                qb.setTables(TABLE_NAME);
                qb.appendWhere(DESTINATION_DIR + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;
            case DOWNLOADS_ENCRYPTED:
                qb.setTables(TABLE_NAME);
                qb.appendWhere(ENCRYPTED + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;
            case DOWNLOADS_DOWNLOADED_AT:
                qb.setTables(TABLE_NAME);
                qb.appendWhere(DOWNLOADED_AT + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;
            case DOWNLOADS_PRIORITY:
                qb.setTables(TABLE_NAME);
                qb.appendWhere(PRIORITY + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;
            case DOWNLOADS_AFTER_COMMAND:
                qb.setTables(TABLE_NAME);
                qb.appendWhere(AFTER_COMMAND + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;
            case DOWNLOADS_USER_ID:
                qb.setTables(TABLE_NAME);
                qb.appendWhere(USER_ID + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;
            case DOWNLOADS_STATUS:
                qb.setTables(TABLE_NAME);
                qb.appendWhere(STATUS + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;
            case DOWNLOADS_EXTRAS:
                qb.setTables(TABLE_NAME);
                qb.appendWhere(EXTRAS + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;
            case DOWNLOADS_MIME_TYPE:
                qb.setTables(TABLE_NAME);
                qb.appendWhere(MIME_TYPE + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;
            case DOWNLOADS_SRC:
                qb.setTables(TABLE_NAME);
                qb.appendWhere(SRC + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;
            case DOWNLOADS_UPDATED_AT:
                qb.setTables(TABLE_NAME);
                qb.appendWhere(UPDATED_AT + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;
            case DOWNLOADS_CREATED_AT:
                qb.setTables(TABLE_NAME);
                qb.appendWhere(CREATED_AT + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;
            case DOWNLOADS_FILE_SIZE:
                qb.setTables(TABLE_NAME);
                qb.appendWhere(FILE_SIZE + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;
            case DOWNLOADS_DOWNLOAD_CONTENT_TYPE:
                qb.setTables(TABLE_NAME);
                qb.appendWhere(DOWNLOAD_CONTENT_TYPE + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;
            case DOWNLOADS_DOWNLOAD_FILE_NAME:
                qb.setTables(TABLE_NAME);
                qb.appendWhere(DOWNLOAD_FILE_NAME + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;
            case DOWNLOADS_REQUEST_ID:
                qb.setTables(TABLE_NAME);
                // Lookup by request id, for example downloads/request_id/r-17 becomes
                // request_id='r-17'.
                qb.appendWhere(REQUEST_ID + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;
            // Single row by primary key. The id is the second path segment (index 1), as in
            // downloads/42.
            case DOWNLOADS__ID:
                qb.setTables(TABLE_NAME);
                // The # pattern has already restricted this segment to digits, so it is appended
                // without quoting, giving for example _id=42.
                qb.appendWhere(_ID + "=" + uri.getPathSegments().get(1));
                break;
            // Whole-table queries get no fixed WHERE fragment, so only the caller's selection
            // filters rows.
            case DOWNLOADS:
                qb.setTables(TABLE_NAME);
                // Set only for the whole-table case. Here a requested column missing from the map
                // makes the builder throw, and a null projection selects the mapped columns.
                qb.setProjectionMap(DOWNLOADS_PROJECTION_MAP);
                break;

            // Reached for NO_MATCH. The unknown URI is reported to the caller instead of running a
            // query.
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }

        String orderBy;
        // TextUtils.isEmpty is true for both null and the empty string, so either falls back to
        // DEFAULT_SORT_ORDER.
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = DEFAULT_SORT_ORDER;
        } else {
            orderBy = sortOrder;
        }

        // No GROUP BY or HAVING is applied. The caller's selectionArgs bind to ? placeholders in
        // its selection, not to the value taken from the URI, which is already inlined.
        Cursor c = qb.query(db, projection, selection, selectionArgs,
                null, null, orderBy);
        // The cursor watches the request URI, so notifyChange calls from insert, update or delete
        // on related URIs let an attached cursor reload.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /**
     * Maps a URI to a MIME type without touching the database.
     */
    @Override
    public String getType(Uri uri) {
        switch (URL_MATCHER.match(uri)) {

            // The bare table path is reported as a directory of rows.
            case DOWNLOADS:
                return "vnd.android.cursor.dir/vnd.com.altelin.android.downloadmanager.download.providers.downloads";
            // The numeric-id path and every column-value path share the single-item type, whatever
            // number of rows the column filter would select.
            case DOWNLOADS__ID:
            case DOWNLOADS_REQUEST_ID:
            case DOWNLOADS_DOWNLOAD_FILE_NAME:
            case DOWNLOADS_DOWNLOAD_CONTENT_TYPE:
            case DOWNLOADS_FILE_SIZE:
            case DOWNLOADS_CREATED_AT:
            case DOWNLOADS_UPDATED_AT:
            case DOWNLOADS_SRC:
            case DOWNLOADS_MIME_TYPE:
            case DOWNLOADS_EXTRAS:
            case DOWNLOADS_STATUS:
            case DOWNLOADS_USER_ID:
            case DOWNLOADS_AFTER_COMMAND:
            case DOWNLOADS_PRIORITY:
            case DOWNLOADS_DOWNLOADED_AT:
            case DOWNLOADS_ENCRYPTED:
            case DOWNLOADS_DESTINATION_DIR:
            case DOWNLOADS_DOWNLOADED_FILE_SIZE:
            case DOWNLOADS_PASSWD:
            case DOWNLOADS_EXTRACT_DES_DIR:
            case DOWNLOADS_BROADCAST_INTENT:
            case DOWNLOADS_BROADCAST_PERMISSIONS:
                return "vnd.android.cursor.item/vnd.com.altelin.android.downloadmanager.download.providers.downloads";
            // Unmatched URIs throw here, as in the other methods, rather than returning null.
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
    }

    /**
     * Inserts through the table URI only, and returns a URI naming the new row. A failed insert
     * raises SQLException rather than returning null.
     */
    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        // Acquired before the URI check, with the same one-time retry on a null database as query.
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        if (db == null) {
            dbHelper = new DownloadDataHelper(getContext(), true);
            db = dbHelper.getWritableDatabase();
        }


        ContentValues values;
        // The caller's values are copied into a new ContentValues. With null input, an empty set
        // is used so that insert still runs.
        if (initialValues != null) {
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }


        // Only the bare table path is accepted. Id and column-value URIs throw here, so new rows
        // can only be added to the collection.
        switch (URL_MATCHER.match(uri)) {
            case DOWNLOADS:
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }


        // _id is passed as the null-column hack. When values is empty, SQLite inserts a row with
        // _id NULL instead of rejecting an INSERT with no columns. The call returns -1 on failure.
        long rowId = db.insert(TABLE_NAME, _ID, values);


        // A positive row id means success. For example, id 7 yields a URI ending in downloads/7,
        // which matches DOWNLOADS__ID.
        if (rowId > 0) {
            Uri downloadsUri = ContentUris.withAppendedId(CONTENT_URI, rowId);
            // Observers are told about the new item URI. Cursors registered on the bare table URI
            // hear of it only if they observe descendants.
            getContext().getContentResolver().notifyChange(downloadsUri, null);
            return downloadsUri;
        }

        // Reached when insert returned -1 or any value not above zero.
        throw new SQLException("Failed to insert row into " + uri);
    }

    /**
     * Deletes rows chosen by the URI, optionally narrowed further by the caller's where clause.
     * Returns the number removed and notifies observers of the request URI.
     */
    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        if (db == null) {
            dbHelper = new DownloadDataHelper(getContext(), true);
            db = dbHelper.getWritableDatabase();
        }

        // Assigned in every non-throwing branch, so it is always set before the return.
        int count;
        // Each field case inlines "column = quoted value" and appends the caller's clause after
        // AND inside parentheses. Parentheses keep a caller's OR from widening the match:
        // status='2' AND (a=1 OR b=2) rather than status='2' AND a=1 OR b=2.
        switch (URL_MATCHER.match(uri)) {

            case DOWNLOADS_BROADCAST_INTENT:
                String broadcastIntent = uri.getPathSegments().get(2);
                broadcastIntent = DatabaseUtils.sqlEscapeString(broadcastIntent);
                // With an empty or null where, only the column condition remains. The whereArgs
                // still bind to any ? placeholders in the caller's clause.
                count = db.delete(TABLE_NAME, BROADCAST_INTENT + "=" + broadcastIntent
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case DOWNLOADS_BROADCAST_PERMISSIONS:
                String broadcastPermissions = uri.getPathSegments().get(2);
                broadcastPermissions = DatabaseUtils.sqlEscapeString(broadcastPermissions);
                count = db.delete(TABLE_NAME, BROADCAST_PERMISSIONS + "=" + broadcastPermissions
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case DOWNLOADS_EXTRACT_DES_DIR:
                String extractDesDir = uri.getPathSegments().get(2);
                extractDesDir = DatabaseUtils.sqlEscapeString(extractDesDir);
                count = db.delete(TABLE_NAME, EXTRACT_DES_DIR + "=" + extractDesDir
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case DOWNLOADS_PASSWD:
                String passwd = uri.getPathSegments().get(2);
                passwd = DatabaseUtils.sqlEscapeString(passwd);
                // Same construction as the other field branches, keyed on this column.
                count = db.delete(TABLE_NAME, PASSWD + "=" + passwd
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case DOWNLOADS_DOWNLOADED_FILE_SIZE:
                String downloadedFileSize = uri.getPathSegments().get(2);
                downloadedFileSize = DatabaseUtils.sqlEscapeString(downloadedFileSize);
                count = db.delete(TABLE_NAME, DOWNLOADED_FILE_SIZE + "=" + downloadedFileSize
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case DOWNLOADS_DESTINATION_DIR:
                String destinationDir = uri.getPathSegments().get(2);
                destinationDir = DatabaseUtils.sqlEscapeString(destinationDir);
                count = db.delete(TABLE_NAME, DESTINATION_DIR + "=" + destinationDir
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case DOWNLOADS_ENCRYPTED:
                String encrypted = uri.getPathSegments().get(2);
                encrypted = DatabaseUtils.sqlEscapeString(encrypted);
                count = db.delete(TABLE_NAME, ENCRYPTED + "=" + encrypted
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case DOWNLOADS_DOWNLOADED_AT:
                String downloadedAt = uri.getPathSegments().get(2);
                downloadedAt = DatabaseUtils.sqlEscapeString(downloadedAt);
                count = db.delete(TABLE_NAME, DOWNLOADED_AT + "=" + downloadedAt
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case DOWNLOADS_PRIORITY:
                String priority = uri.getPathSegments().get(2);
                priority = DatabaseUtils.sqlEscapeString(priority);
                count = db.delete(TABLE_NAME, PRIORITY + "=" + priority
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case DOWNLOADS_AFTER_COMMAND:
                String afterCommand = uri.getPathSegments().get(2);
                afterCommand = DatabaseUtils.sqlEscapeString(afterCommand);
                count = db.delete(TABLE_NAME, AFTER_COMMAND + "=" + afterCommand
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case DOWNLOADS_USER_ID:
                String userId = uri.getPathSegments().get(2);
                userId = DatabaseUtils.sqlEscapeString(userId);
                count = db.delete(TABLE_NAME, USER_ID + "=" + userId
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case DOWNLOADS_STATUS:
                String status = uri.getPathSegments().get(2);
                status = DatabaseUtils.sqlEscapeString(status);
                count = db.delete(TABLE_NAME, STATUS + "=" + status
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case DOWNLOADS_EXTRAS:
                String extras = uri.getPathSegments().get(2);
                extras = DatabaseUtils.sqlEscapeString(extras);
                count = db.delete(TABLE_NAME, EXTRAS + "=" + extras
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case DOWNLOADS_MIME_TYPE:
                String mimeType = uri.getPathSegments().get(2);
                mimeType = DatabaseUtils.sqlEscapeString(mimeType);
                count = db.delete(TABLE_NAME, MIME_TYPE + "=" + mimeType
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case DOWNLOADS_SRC:
                String src = uri.getPathSegments().get(2);
                src = DatabaseUtils.sqlEscapeString(src);
                count = db.delete(TABLE_NAME, SRC + "=" + src
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case DOWNLOADS_UPDATED_AT:
                String updatedAt = uri.getPathSegments().get(2);
                updatedAt = DatabaseUtils.sqlEscapeString(updatedAt);
                count = db.delete(TABLE_NAME, UPDATED_AT + "=" + updatedAt
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case DOWNLOADS_CREATED_AT:
                String createdAt = uri.getPathSegments().get(2);
                createdAt = DatabaseUtils.sqlEscapeString(createdAt);
                count = db.delete(TABLE_NAME, CREATED_AT + "=" + createdAt
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case DOWNLOADS_FILE_SIZE:
                String fileSize = uri.getPathSegments().get(2);
                fileSize = DatabaseUtils.sqlEscapeString(fileSize);
                count = db.delete(TABLE_NAME, FILE_SIZE + "=" + fileSize
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case DOWNLOADS_DOWNLOAD_CONTENT_TYPE:
                String downloadContentType = uri.getPathSegments().get(2);
                downloadContentType = DatabaseUtils.sqlEscapeString(downloadContentType);
                count = db.delete(TABLE_NAME, DOWNLOAD_CONTENT_TYPE + "=" + downloadContentType
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case DOWNLOADS_DOWNLOAD_FILE_NAME:
                String downloadFileName = uri.getPathSegments().get(2);
                downloadFileName = DatabaseUtils.sqlEscapeString(downloadFileName);
                count = db.delete(TABLE_NAME, DOWNLOAD_FILE_NAME + "=" + downloadFileName
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case DOWNLOADS_REQUEST_ID:
                String requestId = uri.getPathSegments().get(2);
                requestId = DatabaseUtils.sqlEscapeString(requestId);
                count = db.delete(TABLE_NAME, REQUEST_ID + "=" + requestId
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            // The id segment comes from a # match, so it is digits only and is used unquoted, as
            // in query.
            case DOWNLOADS__ID:
                String downloadsId = uri.getPathSegments().get(1);
                count = db.delete(TABLE_NAME, _ID + "=" + downloadsId
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            // The caller's clause is used alone. A null where removes every row of the table.
            case DOWNLOADS:
                count = db.delete(TABLE_NAME, where, whereArgs);
                break;

            // Unmatched URIs throw before any rows are touched.
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }

        // Fired on the request URI even when count is zero, so observers may be woken when nothing
        // changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Mirrors delete: the URI picks the rows, the caller's where narrows them, and the supplied
     * values are written to each selected row. Returns the number of rows changed.
     */
    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        // Same one-time helper rebuild as the other methods when no writable database is returned.
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        if (db == null) {
            dbHelper = new DownloadDataHelper(getContext(), true);
            db = dbHelper.getWritableDatabase();
        }

        int count;
        // The WHERE clause is built as in delete. Only the SQL statement differs, and values
        // passes through unchanged.
        switch (URL_MATCHER.match(uri)) {

            case DOWNLOADS_BROADCAST_INTENT:
                String broadcastIntent = uri.getPathSegments().get(2);
                broadcastIntent = DatabaseUtils.sqlEscapeString(broadcastIntent);
                // For example, downloads/status/1 with where "user_id=?" and arg u5 updates rows
                // matching status='1' AND (user_id=?), bound to u5.
                count = db.update(TABLE_NAME, values, BROADCAST_INTENT + "=" + broadcastIntent
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case DOWNLOADS_BROADCAST_PERMISSIONS:
                String broadcastPermissions = uri.getPathSegments().get(2);
                broadcastPermissions = DatabaseUtils.sqlEscapeString(broadcastPermissions);
                count = db.update(TABLE_NAME, values, BROADCAST_PERMISSIONS + "=" + broadcastPermissions
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case DOWNLOADS_EXTRACT_DES_DIR:
                String extractDesDir = uri.getPathSegments().get(2);
                extractDesDir = DatabaseUtils.sqlEscapeString(extractDesDir);
                count = db.update(TABLE_NAME, values, EXTRACT_DES_DIR + "=" + extractDesDir
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case DOWNLOADS_PASSWD:
                String passwd = uri.getPathSegments().get(2);
                passwd = DatabaseUtils.sqlEscapeString(passwd);
                count = db.update(TABLE_NAME, values, PASSWD + "=" + passwd
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case DOWNLOADS_DOWNLOADED_FILE_SIZE:
                String downloadedFileSize = uri.getPathSegments().get(2);
                downloadedFileSize = DatabaseUtils.sqlEscapeString(downloadedFileSize);
                count = db.update(TABLE_NAME, values, DOWNLOADED_FILE_SIZE + "=" + downloadedFileSize
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case DOWNLOADS_DESTINATION_DIR:
                String destinationDir = uri.getPathSegments().get(2);
                destinationDir = DatabaseUtils.sqlEscapeString(destinationDir);
                count = db.update(TABLE_NAME, values, DESTINATION_DIR + "=" + destinationDir
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case DOWNLOADS_ENCRYPTED:
                String encrypted = uri.getPathSegments().get(2);
                encrypted = DatabaseUtils.sqlEscapeString(encrypted);
                count = db.update(TABLE_NAME, values, ENCRYPTED + "=" + encrypted
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case DOWNLOADS_DOWNLOADED_AT:
                String downloadedAt = uri.getPathSegments().get(2);
                downloadedAt = DatabaseUtils.sqlEscapeString(downloadedAt);
                count = db.update(TABLE_NAME, values, DOWNLOADED_AT + "=" + downloadedAt
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case DOWNLOADS_PRIORITY:
                String priority = uri.getPathSegments().get(2);
                priority = DatabaseUtils.sqlEscapeString(priority);
                count = db.update(TABLE_NAME, values, PRIORITY + "=" + priority
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case DOWNLOADS_AFTER_COMMAND:
                String afterCommand = uri.getPathSegments().get(2);
                afterCommand = DatabaseUtils.sqlEscapeString(afterCommand);
                count = db.update(TABLE_NAME, values, AFTER_COMMAND + "=" + afterCommand
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case DOWNLOADS_USER_ID:
                String userId = uri.getPathSegments().get(2);
                userId = DatabaseUtils.sqlEscapeString(userId);
                count = db.update(TABLE_NAME, values, USER_ID + "=" + userId
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case DOWNLOADS_STATUS:
                String status = uri.getPathSegments().get(2);
                status = DatabaseUtils.sqlEscapeString(status);
                count = db.update(TABLE_NAME, values, STATUS + "=" + status
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case DOWNLOADS_EXTRAS:
                String extras = uri.getPathSegments().get(2);
                extras = DatabaseUtils.sqlEscapeString(extras);
                count = db.update(TABLE_NAME, values, EXTRAS + "=" + extras
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case DOWNLOADS_MIME_TYPE:
                String mimeType = uri.getPathSegments().get(2);
                mimeType = DatabaseUtils.sqlEscapeString(mimeType);
                count = db.update(TABLE_NAME, values, MIME_TYPE + "=" + mimeType
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case DOWNLOADS_SRC:
                String src = uri.getPathSegments().get(2);
                src = DatabaseUtils.sqlEscapeString(src);
                count = db.update(TABLE_NAME, values, SRC + "=" + src
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case DOWNLOADS_UPDATED_AT:
                String updatedAt = uri.getPathSegments().get(2);
                updatedAt = DatabaseUtils.sqlEscapeString(updatedAt);
                count = db.update(TABLE_NAME, values, UPDATED_AT + "=" + updatedAt
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case DOWNLOADS_CREATED_AT:
                String createdAt = uri.getPathSegments().get(2);
                createdAt = DatabaseUtils.sqlEscapeString(createdAt);
                count = db.update(TABLE_NAME, values, CREATED_AT + "=" + createdAt
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case DOWNLOADS_FILE_SIZE:
                String fileSize = uri.getPathSegments().get(2);
                fileSize = DatabaseUtils.sqlEscapeString(fileSize);
                count = db.update(TABLE_NAME, values, FILE_SIZE + "=" + fileSize
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case DOWNLOADS_DOWNLOAD_CONTENT_TYPE:
                String downloadContentType = uri.getPathSegments().get(2);
                downloadContentType = DatabaseUtils.sqlEscapeString(downloadContentType);
                count = db.update(TABLE_NAME, values, DOWNLOAD_CONTENT_TYPE + "=" + downloadContentType
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case DOWNLOADS_DOWNLOAD_FILE_NAME:
                String downloadFileName = uri.getPathSegments().get(2);
                downloadFileName = DatabaseUtils.sqlEscapeString(downloadFileName);
                count = db.update(TABLE_NAME, values, DOWNLOAD_FILE_NAME + "=" + downloadFileName
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case DOWNLOADS_REQUEST_ID:
                String requestId = uri.getPathSegments().get(2);
                requestId = DatabaseUtils.sqlEscapeString(requestId);
                count = db.update(TABLE_NAME, values, REQUEST_ID + "=" + requestId
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            // Updates the single row whose _id equals the digits in the second path segment,
            // further limited by any caller clause.
            case DOWNLOADS__ID:
                String downloadsId = uri.getPathSegments().get(1);
                count = db.update(TABLE_NAME, values, _ID + "=" + downloadsId
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            // With a null where, every row in the table receives the supplied values.
            case DOWNLOADS:
                count = db.update(TABLE_NAME, values, where, whereArgs);
                break;

            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }

        // Observers of the request URI, including cursors from query on that URI, are told to
        // refresh.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
