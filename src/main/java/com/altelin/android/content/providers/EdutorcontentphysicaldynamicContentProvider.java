package com.altelin.android.content.providers;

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

import com.altelin.android.content.DynamicContentDataHelper;

import java.util.HashMap;

/**
 * Content provider for the edutorcontentphysicaldynamic table. Rows can be addressed
 * as a whole, by id, or by the value of a single field.
 */
public class EdutorcontentphysicaldynamicContentProvider extends ContentProvider {

    /**
     * Created in onCreate and replaced by whichever data method gets a null database from it, so
     * it may change after startup.
     */
    private DynamicContentDataHelper dbHelper;

    /**
     * The authority for the edutorcontentphysicaldynamic provider
     */
    private static final String AUTHORITY = "com.schand.mystudygear.com.altelin.android.content.providers.edutorcontentphysicaldynamiccontentprovider";

    /**
     * The table for this provider
     */
    private static final String TABLE_NAME = "edutorcontentphysicaldynamic";

    /**
     * The content:// style URL for this table
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/edutorcontentphysicaldynamic");

    // Field CONTENT_URI
    /**
     * The content:// style URL for this table
     */
    public static final Uri _ID_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase());
    /**
     * The content:// style URL for this table
     */
    public static final Uri URI_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/uri");
    /**
     * The content:// style URL for this table
     */
    public static final Uri SRC_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/src");
    /**
     * The content:// style URL for this table
     */
    public static final Uri MIME_TYPE_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/mime_type");
    /**
     * The content:// style URL for this table
     */
    public static final Uri NAV_LABELTEXT_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/nav_labeltext");
    /**
     * The content:// style URL for this table
     */
    public static final Uri NAV_LABELIMG_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/nav_labelimg");
    /**
     * The content:// style URL for this table
     */
    public static final Uri EXTRAS_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/extras");
    /**
     * The content:// style URL for this table
     */
    public static final Uri UID_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/uid");
    /**
     * The content:// style URL for this table
     */
    public static final Uri PUBLISHER_ID_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/publisher_id");
    /**
     * The content:// style URL for this table
     */
    public static final Uri UPDATED_AT_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/updated_at");

    // Field _Id
    public static final String _ID = "_id";
    // Field uri
    public static final String URI = "uri";
    // Field src
    public static final String SRC = "src";
    // Field mime_type
    public static final String MIME_TYPE = "mime_type";
    // Field nav_labeltext
    public static final String NAV_LABELTEXT = "nav_labeltext";
    // Field nav_labelimg
    public static final String NAV_LABELIMG = "nav_labelimg";
    // Field extras
    public static final String EXTRAS = "extras";
    // Field uid
    public static final String UID = "uid";
    // Field publisher_id
    public static final String PUBLISHER_ID = "publisher_id";
    // Field updated_at
    public static final String UPDATED_AT = "updated_at";


    /**
     * Used whenever the caller's sortOrder is null or empty.
     */
    public static final String DEFAULT_SORT_ORDER = "_id ASC";

    /**
     * Match codes returned by URL_MATCHER. They must stay distinct, because every switch below
     * branches on them.
     */
    private static final int EDUTORCONTENTPHYSICALDYNAMIC = 1;
    private static final int EDUTORCONTENTPHYSICALDYNAMIC__ID = 2;
    private static final int EDUTORCONTENTPHYSICALDYNAMIC_URI = 3;
    private static final int EDUTORCONTENTPHYSICALDYNAMIC_SRC = 4;
    private static final int EDUTORCONTENTPHYSICALDYNAMIC_MIME_TYPE = 5;
    private static final int EDUTORCONTENTPHYSICALDYNAMIC_NAV_LABELTEXT = 6;
    private static final int EDUTORCONTENTPHYSICALDYNAMIC_NAV_LABELIMG = 7;
    private static final int EDUTORCONTENTPHYSICALDYNAMIC_EXTRAS = 8;
    private static final int EDUTORCONTENTPHYSICALDYNAMIC_UID = 9;
    private static final int EDUTORCONTENTPHYSICALDYNAMIC_PUBLISHER_ID = 10;
    private static final int EDUTORCONTENTPHYSICALDYNAMIC_UPDATED_AT = 11;

    /**
     * Filled once in the static block and only read afterwards. It maps each accepted URI shape to
     * one of the codes above.
     */
    private static final UriMatcher URL_MATCHER;
    /**
     * Keys are column names a caller may request and values are the columns they resolve to. Every
     * entry maps a name to itself.
     */
    private static HashMap<String, String> EDUTORCONTENTPHYSICALDYNAMIC_PROJECTION_MAP;

    static {
        // Unregistered URIs match as NO_MATCH, which reaches the default branch of each switch and
        // throws IllegalArgumentException.
        URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

        //matchers for the whole table and for a single row by id
        URL_MATCHER.addURI(
                AUTHORITY,
                TABLE_NAME.toLowerCase(),
                EDUTORCONTENTPHYSICALDYNAMIC);
        // "#" accepts only a numeric segment, so ".../edutorcontentphysicaldynamic/42" matches
        // here but ".../edutorcontentphysicaldynamic/abc" matches nothing.
        URL_MATCHER.addURI(
                AUTHORITY,
                TABLE_NAME.toLowerCase() + "/#",
                EDUTORCONTENTPHYSICALDYNAMIC__ID);

        //matcher for fields
        URL_MATCHER.addURI(
                AUTHORITY,
                TABLE_NAME.toLowerCase() + "/uri/*",
                EDUTORCONTENTPHYSICALDYNAMIC_URI);
        // "*" takes exactly one segment after the field name. A value with an unencoded "/" splits
        // into extra segments and matches no pattern.
        URL_MATCHER.addURI(
                AUTHORITY,
                TABLE_NAME.toLowerCase() + "/src/*",
                EDUTORCONTENTPHYSICALDYNAMIC_SRC);
        URL_MATCHER.addURI(
                AUTHORITY,
                TABLE_NAME.toLowerCase() + "/mime_type/*",
                EDUTORCONTENTPHYSICALDYNAMIC_MIME_TYPE);
        URL_MATCHER.addURI(
                AUTHORITY,
                TABLE_NAME.toLowerCase() + "/nav_labeltext/*",
                EDUTORCONTENTPHYSICALDYNAMIC_NAV_LABELTEXT);
        URL_MATCHER.addURI(
                AUTHORITY,
                TABLE_NAME.toLowerCase() + "/nav_labelimg/*",
                EDUTORCONTENTPHYSICALDYNAMIC_NAV_LABELIMG);
        URL_MATCHER.addURI(
                AUTHORITY,
                TABLE_NAME.toLowerCase() + "/extras/*",
                EDUTORCONTENTPHYSICALDYNAMIC_EXTRAS);
        URL_MATCHER.addURI(
                AUTHORITY,
                TABLE_NAME.toLowerCase() + "/uid/*",
                EDUTORCONTENTPHYSICALDYNAMIC_UID);
        URL_MATCHER.addURI(
                AUTHORITY,
                TABLE_NAME.toLowerCase() + "/publisher_id/*",
                EDUTORCONTENTPHYSICALDYNAMIC_PUBLISHER_ID);
        URL_MATCHER.addURI(
                AUTHORITY,
                TABLE_NAME.toLowerCase() + "/updated_at/*",
                EDUTORCONTENTPHYSICALDYNAMIC_UPDATED_AT);


        // Once this map is set on a SQLiteQueryBuilder, requesting a column that is not a key here
        // throws IllegalArgumentException.
        EDUTORCONTENTPHYSICALDYNAMIC_PROJECTION_MAP = new HashMap<String, String>();
        // Field _Id
        EDUTORCONTENTPHYSICALDYNAMIC_PROJECTION_MAP.put(_ID, _ID);
        // Field uri
        EDUTORCONTENTPHYSICALDYNAMIC_PROJECTION_MAP.put(URI, URI);
        // Field src
        EDUTORCONTENTPHYSICALDYNAMIC_PROJECTION_MAP.put(SRC, SRC);
        // Field mime_type
        EDUTORCONTENTPHYSICALDYNAMIC_PROJECTION_MAP.put(MIME_TYPE, MIME_TYPE);
        // Field nav_labeltext
        EDUTORCONTENTPHYSICALDYNAMIC_PROJECTION_MAP.put(NAV_LABELTEXT, NAV_LABELTEXT);
        // Field nav_labelimg
        EDUTORCONTENTPHYSICALDYNAMIC_PROJECTION_MAP.put(NAV_LABELIMG, NAV_LABELIMG);
        // Field extras
        EDUTORCONTENTPHYSICALDYNAMIC_PROJECTION_MAP.put(EXTRAS, EXTRAS);
        // Field uid
        EDUTORCONTENTPHYSICALDYNAMIC_PROJECTION_MAP.put(UID, UID);
        // Field publisher_id
        EDUTORCONTENTPHYSICALDYNAMIC_PROJECTION_MAP.put(PUBLISHER_ID, PUBLISHER_ID);
        // Field updated_at
        EDUTORCONTENTPHYSICALDYNAMIC_PROJECTION_MAP.put(UPDATED_AT, UPDATED_AT);


    }

    /**
     * Does not open the database. Query, insert, delete and update each ask dbHelper for it on
     * every call.
     */
    @Override
    public boolean onCreate() {
        dbHelper = new DynamicContentDataHelper(getContext(), true);
        return (dbHelper == null) ? false : true;
    }

    /**
     * Returns rows for the whole table, one id, or one field value. The caller's selection,
     * selectionArgs and sortOrder are applied on top of the URI's own condition.
     */
    @Override
    public Cursor query(Uri url, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // A null database triggers one rebuild of the helper and a single retry. There is no
        // further fallback.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db == null) {
            dbHelper = new DynamicContentDataHelper(getContext(), true);
            db = dbHelper.getReadableDatabase();
        }
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        // Every branch sets the same table. The branches differ only in the WHERE prefix that the
        // URI adds.
        switch (URL_MATCHER.match(url)) {
            case EDUTORCONTENTPHYSICALDYNAMIC:
                // query the database for all the rows
                qb.setTables(TABLE_NAME);
                // The projection map is applied only to whole-table queries. In the other branches
                // the requested columns pass through by name as given.
                qb.setProjectionMap(EDUTORCONTENTPHYSICALDYNAMIC_PROJECTION_MAP);
                break;
            case EDUTORCONTENTPHYSICALDYNAMIC__ID:
                // query the database using the row's id
                qb.setTables(TABLE_NAME);
                // Segment 1 is the id, and the "/#" pattern guarantees it is all digits. For
                // example, ".../edutorcontentphysicaldynamic/42" gives "_id=42".
                qb.appendWhere(_ID + "="
                        + url.getPathSegments().get(1));
                break;
            case EDUTORCONTENTPHYSICALDYNAMIC_URI:
                // query the database using a single field
                qb.setTables(TABLE_NAME);
                qb.appendWhere(URI + "=");
                // Segment 2 is the value after the field name. For ".../uid/O'Brien" the segments
                // are [table, "uid", "O'Brien"], and the escaped condition becomes uid='O''Brien'.
                qb.appendWhereEscapeString(url.getPathSegments().get(2));
                break;
            case EDUTORCONTENTPHYSICALDYNAMIC_SRC:
                // query the database using a single field
                qb.setTables(TABLE_NAME);
                qb.appendWhere(SRC + "=");
                qb.appendWhereEscapeString(url.getPathSegments().get(2));
                break;
            case EDUTORCONTENTPHYSICALDYNAMIC_MIME_TYPE:
                // query the database using a single field
                qb.setTables(TABLE_NAME);
                qb.appendWhere(MIME_TYPE + "=");
                qb.appendWhereEscapeString(url.getPathSegments().get(2));
                break;
            case EDUTORCONTENTPHYSICALDYNAMIC_NAV_LABELTEXT:
                // query the database using a single field
                qb.setTables(TABLE_NAME);
                qb.appendWhere(NAV_LABELTEXT + "=");
                qb.appendWhereEscapeString(url.getPathSegments().get(2));
                break;
            case EDUTORCONTENTPHYSICALDYNAMIC_NAV_LABELIMG:
                // query the database using a single field
                qb.setTables(TABLE_NAME);
                qb.appendWhere(NAV_LABELIMG + "=");
                qb.appendWhereEscapeString(url.getPathSegments().get(2));
                break;
            case EDUTORCONTENTPHYSICALDYNAMIC_EXTRAS:
                // query the database using a single field
                qb.setTables(TABLE_NAME);
                qb.appendWhere(EXTRAS + "=");
                qb.appendWhereEscapeString(url.getPathSegments().get(2));
                break;
            case EDUTORCONTENTPHYSICALDYNAMIC_UID:
                // query the database using a single field
                qb.setTables(TABLE_NAME);
                qb.appendWhere(UID + "=");
                qb.appendWhereEscapeString(url.getPathSegments().get(2));
                break;
            case EDUTORCONTENTPHYSICALDYNAMIC_PUBLISHER_ID:
                // query the database using a single field
                qb.setTables(TABLE_NAME);
                qb.appendWhere(PUBLISHER_ID + "=");
                qb.appendWhereEscapeString(url.getPathSegments().get(2));
                break;
            case EDUTORCONTENTPHYSICALDYNAMIC_UPDATED_AT:
                // query the database using a single field
                qb.setTables(TABLE_NAME);
                qb.appendWhere(UPDATED_AT + "=");
                qb.appendWhereEscapeString(url.getPathSegments().get(2));
                break;
            default:
                // Reached for NO_MATCH, because every registered code has its own case.
                throw new IllegalArgumentException("Unknown URL " + url);
        }

        // Run the query
        Cursor c = qb.query(db, projection, selection, selectionArgs, null,
                null, TextUtils.isEmpty(sortOrder) ? DEFAULT_SORT_ORDER
                        : sortOrder);

        // Tell the cursor what uri to watch, so it knows when its source data
        // changes
        c.setNotificationUri(getContext().getContentResolver(), url);
        // The cursor watches the request URI. Insert notifies on the new row's URI, while delete
        // and update notify on their request URI.
        return c;
    }

    /**
     * The whole-table URI is reported as a directory type. Every by-id and by-field URI is
     * reported as the single-item type.
     */
    @Override
    public String getType(Uri url) {
        // Unknown URIs throw here as they do in the data methods. getType never returns null.
        switch (URL_MATCHER.match(url)) {
            case EDUTORCONTENTPHYSICALDYNAMIC:
                return "vnd.android.cursor.dir/vnd.com.altelin.android.content.providers.edutorcontentphysicaldynamic";
            case EDUTORCONTENTPHYSICALDYNAMIC__ID:
            case EDUTORCONTENTPHYSICALDYNAMIC_URI:
            case EDUTORCONTENTPHYSICALDYNAMIC_SRC:
            case EDUTORCONTENTPHYSICALDYNAMIC_MIME_TYPE:
            case EDUTORCONTENTPHYSICALDYNAMIC_NAV_LABELTEXT:
            case EDUTORCONTENTPHYSICALDYNAMIC_NAV_LABELIMG:
            case EDUTORCONTENTPHYSICALDYNAMIC_EXTRAS:
            case EDUTORCONTENTPHYSICALDYNAMIC_UID:
            case EDUTORCONTENTPHYSICALDYNAMIC_PUBLISHER_ID:
            case EDUTORCONTENTPHYSICALDYNAMIC_UPDATED_AT:
                return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentphysicaldynamic";
            default:
                throw new IllegalArgumentException("Unknown URL " + url);
        }
    }

    /**
     * Accepts only the whole-table URI and returns the URI of the new row.
     */
    @Override
    public Uri insert(Uri url, ContentValues initialValues) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db == null) {
            dbHelper = new DynamicContentDataHelper(getContext(), true);
            db = dbHelper.getWritableDatabase();
        }
        ContentValues values;
        if (initialValues != null) {
            // Works on a copy of the caller's values. A null argument becomes an empty set.
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }

        // Validate the requested uri
        if (URL_MATCHER.match(url) != EDUTORCONTENTPHYSICALDYNAMIC) {
            // Id and field URIs are rejected for insert, even though query, delete and update
            // accept them.
            throw new IllegalArgumentException("Unknown URL " + url);
        }

        // Insert into the database
        long rowId = db.insert(
                TABLE_NAME, _ID, values);
        // SQLiteDatabase.insert returns -1 on failure. Any row id that is not above 0 ends in the
        // SQLException below.
        if (rowId > 0) {
            // For row id 17 this gives CONTENT_URI with "/17" appended.
            Uri insertUri = ContentUris.withAppendedId(CONTENT_URI, rowId);
            // Notifies only the new row's URI, not the whole-table URI directly.
            getContext().getContentResolver().notifyChange(insertUri, null);
            return insertUri;
        }
        throw new SQLException("Failed to insert row into " + url);
    }

    /**
     * Returns the number of rows deleted. An id or field URI narrows the delete, and the caller's
     * where clause is ANDed onto that.
     */
    @Override
    public int delete(Uri url, String where, String[] whereArgs) {
        // Same single rebuild and retry on a null database as in query.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db == null) {
            dbHelper = new DynamicContentDataHelper(getContext(), true);
            db = dbHelper.getWritableDatabase();
        }
        int count;
        // idDescription holds the digit string from an id URI. uriDescription holds the quoted
        // value for every field branch, not just the uri field.
        String idDescription, uriDescription;
        // Each field branch follows the same pattern: quote segment 2, then AND the caller's where
        // clause in parentheses.
        switch (URL_MATCHER.match(url)) {
            case EDUTORCONTENTPHYSICALDYNAMIC:
                // Delete all rows matching the condition
                count = db.delete(TABLE_NAME,where,whereArgs);
                break;
            case EDUTORCONTENTPHYSICALDYNAMIC__ID:
                // Digits only, guaranteed by the "/#" pattern, so it goes into the clause without
                // quoting.
                idDescription = url.getPathSegments().get(1);
                // Delete the requested row, adding the condition if there is one
                count = db.delete(
                        TABLE_NAME,
                        _ID+"="+idDescription+(!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
                        whereArgs);
                break;
            case EDUTORCONTENTPHYSICALDYNAMIC_URI:
                // sqlEscapeString wraps the value in single quotes and doubles any quote inside
                // it, so abc becomes 'abc'.
                uriDescription = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                // Delete the requested rows, adding the condition if there is one
                count = db.delete(
                        TABLE_NAME,
                        URI+"="+uriDescription+(!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
                        whereArgs);
                break;
            case EDUTORCONTENTPHYSICALDYNAMIC_SRC:
                uriDescription = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                // Delete the requested rows, adding the condition if there is one
                count = db.delete(
                        TABLE_NAME,
                        SRC+"="+uriDescription+(!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
                        whereArgs);
                break;
            case EDUTORCONTENTPHYSICALDYNAMIC_MIME_TYPE:
                uriDescription = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                // Delete the requested rows, adding the condition if there is one
                count = db.delete(
                        TABLE_NAME,
                        MIME_TYPE+"="+uriDescription+(!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
                        whereArgs);
                break;
            case EDUTORCONTENTPHYSICALDYNAMIC_NAV_LABELTEXT:
                uriDescription = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                // Delete the requested rows, adding the condition if there is one
                count = db.delete(
                        TABLE_NAME,
                        NAV_LABELTEXT+"="+uriDescription+(!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
                        whereArgs);
                break;
            case EDUTORCONTENTPHYSICALDYNAMIC_NAV_LABELIMG:
                uriDescription = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                // Delete the requested rows, adding the condition if there is one
                count = db.delete(
                        TABLE_NAME,
                        NAV_LABELIMG+"="+uriDescription+(!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
                        whereArgs);
                break;
            case EDUTORCONTENTPHYSICALDYNAMIC_EXTRAS:
                uriDescription = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                // Delete the requested rows, adding the condition if there is one
                count = db.delete(
                        TABLE_NAME,
                        EXTRAS+"="+uriDescription+(!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
                        whereArgs);
                break;
            case EDUTORCONTENTPHYSICALDYNAMIC_UID:
                uriDescription = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                // Delete the requested rows, adding the condition if there is one
                count = db.delete(
                        TABLE_NAME,
                        UID+"="+uriDescription+(!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
                        whereArgs);
                break;
            case EDUTORCONTENTPHYSICALDYNAMIC_PUBLISHER_ID:
                uriDescription = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                // Delete the requested rows, adding the condition if there is one
                count = db.delete(
                        TABLE_NAME,
                        PUBLISHER_ID+"="+uriDescription+(!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
                        whereArgs);
                break;
            case EDUTORCONTENTPHYSICALDYNAMIC_UPDATED_AT:
                uriDescription = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                // Delete the requested rows, adding the condition if there is one
                count = db.delete(
                        TABLE_NAME,
                        UPDATED_AT+"="+uriDescription+(!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
                        whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + url);
        }

        // Sent even when count is 0, and always on the request URI.
        getContext().getContentResolver().notifyChange(url, null);
        return count;
    }

    /**
     * Returns the number of rows changed. URI narrowing and where handling are the same as in
     * delete.
     */
    @Override
    public int update(Uri url, ContentValues values, String where,
                      String[] whereArgs) {
        // Same single rebuild and retry on a null database as in query.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db == null) {
            dbHelper = new DynamicContentDataHelper(getContext(), true);
            db = dbHelper.getWritableDatabase();
        }
        int count;
        String idDescription, uriDescription;
        switch (URL_MATCHER.match(url)) {
            // A null or empty where here applies values to every row in the table.
            case EDUTORCONTENTPHYSICALDYNAMIC:
                // update all rows matching the condition
                count = db.update(
                        TABLE_NAME,
                        values,
                        where,
                        whereArgs);
                break;
            case EDUTORCONTENTPHYSICALDYNAMIC__ID:
                // Digits only, as in delete, so it goes into the clause without quoting.
                idDescription = url.getPathSegments().get(1);
                // Update the requested row, adding the condition if there is one
                count = db.update(
                        TABLE_NAME,
                        values,
                        _ID+"="+idDescription+(!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
                        whereArgs);
                break;
            case EDUTORCONTENTPHYSICALDYNAMIC_URI:
                // Quoted the same way as in delete. For ".../src/a.png" the condition starts
                // src='a.png'.
                uriDescription = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                // Update the requested rows, adding the condition if there is one
                count = db.update(
                        TABLE_NAME,
                        values,
                        URI+"="+uriDescription+(!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
                        whereArgs);
                break;
            case EDUTORCONTENTPHYSICALDYNAMIC_SRC:
                uriDescription = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                // Update the requested rows, adding the condition if there is one
                count = db.update(
                        TABLE_NAME,
                        values,
                        SRC+"="+uriDescription+(!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
                        whereArgs);
                break;
            case EDUTORCONTENTPHYSICALDYNAMIC_MIME_TYPE:
                uriDescription = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                // Update the requested rows, adding the condition if there is one
                count = db.update(
                        TABLE_NAME,
                        values,
                        MIME_TYPE+"="+uriDescription+(!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
                        whereArgs);
                break;
            case EDUTORCONTENTPHYSICALDYNAMIC_NAV_LABELTEXT:
                uriDescription = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                // Update the requested rows, adding the condition if there is one
                count = db.update(
                        TABLE_NAME,
                        values,
                        NAV_LABELTEXT+"="+uriDescription+(!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
                        whereArgs);
                break;
            case EDUTORCONTENTPHYSICALDYNAMIC_NAV_LABELIMG:
                uriDescription = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                // Update the requested rows, adding the condition if there is one
                count = db.update(
                        TABLE_NAME,
                        values,
                        NAV_LABELIMG+"="+uriDescription+(!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
                        whereArgs);
                break;
            case EDUTORCONTENTPHYSICALDYNAMIC_EXTRAS:
                uriDescription = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                // Update the requested rows, adding the condition if there is one
                count = db.update(
                        TABLE_NAME,
                        values,
                        EXTRAS+"="+uriDescription+(!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
                        whereArgs);
                break;
            case EDUTORCONTENTPHYSICALDYNAMIC_UID:
                uriDescription = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                // Update the requested rows, adding the condition if there is one
                count = db.update(
                        TABLE_NAME,
                        values,
                        UID+"="+uriDescription+(!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
                        whereArgs);
                break;
            case EDUTORCONTENTPHYSICALDYNAMIC_PUBLISHER_ID:
                uriDescription = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                // Update the requested rows, adding the condition if there is one
                count = db.update(
                        TABLE_NAME,
                        values,
                        PUBLISHER_ID+"="+uriDescription+(!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
                        whereArgs);
                break;
            case EDUTORCONTENTPHYSICALDYNAMIC_UPDATED_AT:
                uriDescription = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                // Update the requested rows, adding the condition if there is one
                count = db.update(
                        TABLE_NAME,
                        values,
                        UPDATED_AT+"="+uriDescription+(!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
                        whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + url);
        }
        // Sent even when no row changed.
        getContext().getContentResolver().notifyChange(url, null);
        return count;
    }

}
