package com.altelin.android.content.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.altelin.android.content.BooksOpenHelper;

import java.io.FileNotFoundException;
import java.util.HashMap;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteQueryBuilder;

/**
 * Provides access to the keys_dynamic table of the encrypted books database.
 */
public class KeysDynamicContentProvider extends ContentProvider {

    private static final String TABLE_NAME = "keys_dynamic";

    public static final String SOURCE_FILE_PATH = "source_file_path";

    public static final String SOURCE_PARENT_FILE_PATH = "source_parent_file_path";

    public static final String DESTINATION_FILE_PATH = "destination_file_path";

    public static final String MD5O = "md5o";

    public static final String MD5E = "md5e";

    public static final String MIMETYPE = "mimetype";

    /**
     * The URI path and the projection map use lowercase "filesize" for this column, so that
     * spelling must be kept in those two places. SQLite column names ignore case, so both
     * spellings reach the same column.
     */
    public static final String FILESIZE = "fileSize";

    public static final String KEY = "key";


    public static final String DEFAULT_SORT_ORDER =  SOURCE_FILE_PATH + " ASC";


    /**
     * Content URIs reach this provider only if this string equals the authority declared for the
     * provider.
     */
    private static final String AUTHORITY =
            "com.schand.mystudygear.com.altelin.android.content.providers.keysdynamiccontentprovider";


    // The content URI for the whole table
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/" + KeysDynamicContentProvider.TABLE_NAME);


    private BooksOpenHelper dbHelper;

    public static final Uri SOURCE_FILE_PATH_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/" + TABLE_NAME.toLowerCase() + "/" + SOURCE_FILE_PATH);

    public static final Uri DESTINATION_FILE_PATH_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/" + TABLE_NAME.toLowerCase() + "/" + DESTINATION_FILE_PATH );

    public static final Uri MD5O_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/" + TABLE_NAME.toLowerCase() + "/" + MD5O );

    public static final Uri MD5E_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/" + TABLE_NAME.toLowerCase() + "/" + MD5E );

    public static final Uri MIMETYPE_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/" + TABLE_NAME.toLowerCase() + "/" + MIMETYPE );

    public static final Uri FILESIZE_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/" + TABLE_NAME.toLowerCase() + "/" + "filesize" );

    public static final Uri KEY_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/" + TABLE_NAME.toLowerCase() + "/" + "key" );

    public static final Uri SOURCE_PARENT_FILE_PATH_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/" + TABLE_NAME.toLowerCase() + "/" + SOURCE_PARENT_FILE_PATH);




    private String bookPath = null;

    /**
     * Static, so SQLCipher's native libraries load at most once per process, whatever the number
     * of provider instances.
     */
    private static boolean libLoaded = false;

    public static String[] projection = new String[]{SOURCE_FILE_PATH
                                                            ,DESTINATION_FILE_PATH
                                                            ,MD5O
                                                            ,MD5E
                                                            ,MIMETYPE
                                                            ,FILESIZE
                                                            ,KEY
                                                            ,SOURCE_PARENT_FILE_PATH
                                                            };

    // UriMatcher stuff
    private static final int KEYS = 1;
    /**
     * Codes 2 to 9 each filter on one column by the value in the last path segment. getType
     * reports all of them as item URIs.
     */
    private static final int KEYS_SOURCE_FILE_PATH = 2;
    private static final int KEYS_DESTINATION_FILE_PATH = 3;
    private static final int KEYS_MD5O = 4;
    private static final int KEYS_MD5E = 5;
    private static final int KEYS_MIMETYPE = 6;
    private static final int KEYS_FILESIZE = 7;
    private static final int KEYS_KEY = 8;
    private static final int KEYS_SOURCE_PARENT_FILE_PATH = 9;



    private static final UriMatcher URL_MATCHER;

    /**
     * Applied only to whole-table queries. Filtered queries pass the caller's projection to the
     * builder unmapped.
     */
    private static HashMap<String, String> KEYS_PROJECTION_MAP ;


    static {
        URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase(),KEYS);

        // "*" matches exactly one segment. A value holding "/", such as a file path, must be
        // percent-encoded into a single segment. getPathSegments() decodes it again in query.
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + SOURCE_FILE_PATH + "/*",KEYS_SOURCE_FILE_PATH);

        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + DESTINATION_FILE_PATH + "/*",KEYS_DESTINATION_FILE_PATH);

        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + MD5O + "/*",KEYS_MD5O);

        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + MD5E + "/*",KEYS_MD5E);

        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + MIMETYPE + "/*",KEYS_MIMETYPE);

        // Lowercase "filesize", matching FILESIZE_FIELD_CONTENT_URI. UriMatcher compares segments
        // case-sensitively, so the FILESIZE constant ("fileSize") would not match here.
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + "filesize" + "/*",KEYS_FILESIZE);

        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + KEY + "/*",KEYS_KEY);

        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + SOURCE_PARENT_FILE_PATH + "/*",KEYS_SOURCE_PARENT_FILE_PATH);

        // Create the projection map
        KEYS_PROJECTION_MAP = new HashMap<String, String>();
        KEYS_PROJECTION_MAP.put(SOURCE_FILE_PATH, SOURCE_FILE_PATH);
        KEYS_PROJECTION_MAP.put(DESTINATION_FILE_PATH, DESTINATION_FILE_PATH);
        KEYS_PROJECTION_MAP.put(MD5O,MD5O);
        KEYS_PROJECTION_MAP.put(MD5E,MD5E);
        KEYS_PROJECTION_MAP.put(MIMETYPE,MIMETYPE);
        // Maps the requested name "fileSize" to the lowercase column name used elsewhere in this
        // file.
        KEYS_PROJECTION_MAP.put(FILESIZE,"filesize");
        KEYS_PROJECTION_MAP.put(KEY,KEY);
        KEYS_PROJECTION_MAP.put(SOURCE_PARENT_FILE_PATH,SOURCE_PARENT_FILE_PATH);
    }


    /**
     * Called when the provider is activated.
     *
     * @return true, if a database helper could be obtained.
     */
    @Override
    public boolean onCreate() {


        // loadLibs must run before any SQLCipher database is opened. If it throws, the flag stays
        // false and the next onCreate tries again. The helper is still requested either way.
        if(!libLoaded) {
            try {
                SQLiteDatabase.loadLibs(getContext());
                libLoaded = true;
            }
            catch(Exception exp)
            {
                exp.printStackTrace();
            }
        }

        // If this instance already holds a helper, it is closed before being replaced.
        if(dbHelper != null)
        {
            dbHelper.close();
        }

        dbHelper = BooksOpenHelper.getDatabaseInstance(getContext());



        return dbHelper == null ? false : true;
    }

    /**
     * Queries the keys_dynamic table, optionally filtered by the column value given in the URI.
     *
     * @param uri The URI used in the query
     * @param projection A list of columns to return for each row
     * @param selection Selection criteria to apply. If empty, then the method returns all
     * rows in the database
     * @param selectionArgs An array of selection criteria. If the selection clause contains
     * any "?" placeholders, then each placeholder is replaced by the corresponding element in
     * the array
     * @param sortOrder An ORDER BY clause to apply to the data. If empty, then the
     * provider uses the default sort order, which is {@link #DEFAULT_SORT_ORDER}
     * @return A Cursor containing the query results
     */
    @Override
    public Cursor query(
            Uri uri,
            String[] projection,
            String selection,
            String[] selectionArgs,
            String sortOrder) {
        // Throws if the database file cannot be opened.
        SQLiteDatabase db = null;
        try {

            db = dbHelper.getDatabase();

        } catch (FileNotFoundException exp) {
            throw new IllegalStateException("Cannot open database", exp);
        }


        // Constructs a new query builder and sets its table name
        final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

        // Each column filter quotes the URI value as an SQL string literal through
        // appendWhereEscapeString. The builder ANDs that clause with the caller's selection, so a
        // filter can only narrow the rows.
        switch (URL_MATCHER.match(uri)) {

            case KEYS:
                // The query URI is for the whole table
                builder.setTables(TABLE_NAME);
                builder.setProjectionMap(KEYS_PROJECTION_MAP);
                break;
            case KEYS_SOURCE_FILE_PATH:
                builder.setTables(TABLE_NAME);
                builder.appendWhere(SOURCE_FILE_PATH + "=");
                // For .../keys_dynamic/md5o/abc, the segments are [keys_dynamic, md5o, abc], so
                // index 2 is the value.
                builder.appendWhereEscapeString(uri.getPathSegments().get(2));
                break;
            case KEYS_DESTINATION_FILE_PATH:
                builder.setTables(TABLE_NAME);
                builder.appendWhere(DESTINATION_FILE_PATH + "=");
                builder.appendWhereEscapeString(uri.getPathSegments().get(2));
                break;
            case KEYS_MD5O:
                builder.setTables(TABLE_NAME);
                builder.appendWhere(MD5O + "=");
                builder.appendWhereEscapeString(uri.getPathSegments().get(2));
                break;
            case KEYS_MD5E:
                builder.setTables(TABLE_NAME);
                builder.appendWhere(MD5E + "=");
                builder.appendWhereEscapeString(uri.getPathSegments().get(2));
                break;
            case KEYS_MIMETYPE:
                builder.setTables(TABLE_NAME);
                builder.appendWhere(MIMETYPE + "=");
                builder.appendWhereEscapeString(uri.getPathSegments().get(2));
                break;
            case KEYS_FILESIZE:
                builder.setTables(TABLE_NAME);
                builder.appendWhere("filesize"+ "=");
                builder.appendWhereEscapeString(uri.getPathSegments().get(2));
                break;
            case KEYS_KEY:
                builder.setTables(TABLE_NAME);
                builder.appendWhere(KEY+ "=");
                builder.appendWhereEscapeString(uri.getPathSegments().get(2));
                break;
            case KEYS_SOURCE_PARENT_FILE_PATH:
                builder.setTables(TABLE_NAME);
                builder.appendWhere(SOURCE_PARENT_FILE_PATH+ "=");
                builder.appendWhereEscapeString(uri.getPathSegments().get(2));
                break;
            default:
                // If the URI doesn't match any of the known patterns, throw an exception.
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
        // An empty or null sortOrder falls back to DEFAULT_SORT_ORDER, which sorts by
        // source_file_path ascending.
        Cursor cursor = builder.query(
                db,            // The database to query
                projection,    // The columns to return from the query
                selection,     // The columns for the where clause
                selectionArgs, // The values for the where clause
                null,          // don't group the rows
                null,          // don't filter by row groups
                TextUtils.isEmpty(sortOrder) ? this.DEFAULT_SORT_ORDER : sortOrder   // The sort order
        );
        // Cursors registered on the whole-table URI are told about inserts, because the row URI
        // sent by insert lies beneath it. Per-column URIs do not contain the row URI, so their
        // cursors are not notified.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * Returns the dir type for the whole table and the item type for every per-column URI. Unknown
     * URIs throw.
     */
    @Override
    public String getType(Uri uri) {

        switch (URL_MATCHER.match(uri)) {
            case KEYS:
                return "vnd.android.cursor.dir/vnd.com.altelin.android.content.providers.keys_dynamic";

            case KEYS_SOURCE_FILE_PATH:
            case KEYS_DESTINATION_FILE_PATH:
            case KEYS_MD5O:
            case KEYS_MD5E:
            case KEYS_MIMETYPE:
            case KEYS_FILESIZE:
            case KEYS_KEY:
            case KEYS_SOURCE_PARENT_FILE_PATH:
                return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.keys_dynamic";

            default:
                throw new IllegalArgumentException("Unknown URL " + uri);

        }
    }

    /**
     * Insert a new row into the database table. The data for the row is in the ContentValues
     * instance, values.
     *
     * @param uri The content URI for the table
     * @param values A set of column_name/value pairs containing the data for the new row
     * @return The content URI for the newly-inserted row
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {


        // Open the database; throws if it can't be opened.
        SQLiteDatabase db = null;

        try {
            db = dbHelper.getDatabase();

        } catch (FileNotFoundException exp) {
            throw new IllegalStateException("Cannot open database", exp);
        }

        // ContentValues is initialized  with the ContentValues object referred to by "values",
        // or if values is null, to an empty ContentValues. This sets up "values" to be
        // a valid ContentValues object.
        final ContentValues insertValues =
                (values != null) ? new ContentValues(values) : new ContentValues();

        // Only the URI for the whole table is accepted
        switch (URL_MATCHER.match(uri)) {
            // Inserts are accepted only on the whole-table URI. Per-column URIs throw.
            case KEYS:
                break;
            // If the URI pattern doesn't match any permitted pattern, throws an exception.
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }

        // Performs the insert and returns the ID of the new row.
        long rowId =
                // Inserts the row into the table and returns the row's _ID value.
                db.insert(
                        // The table to insert into
                        TABLE_NAME,
                        // The nullColumnHack
                        null,
                        // A ContentValues object containing the row to insert
                        insertValues
                );
        // If the insert succeeded, the row ID exists.
        if (rowId > 0) {
            // Creates a URI with the new row ID appended to it.
            Uri newBookUri = ContentUris.withAppendedId(CONTENT_URI, rowId);
            // The row URI has the form .../keys_dynamic/<rowId>, e.g. .../keys_dynamic/12. No
            // URL_MATCHER pattern has that two-segment shape, so query and getType reject it.
            getContext().getContentResolver().notifyChange(newBookUri, null);
            return newBookUri;
        }
        // If the insert didn't succeed, then the rowID is <= 0. Throws an exception.
        throw new SQLException("Failed to insert row into " + uri);
    }

    /**
     * Deleting is not supported.
     * @return always -1
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
      return -1;
    }

    /**
     * Updating is not supported.
     * @return always -1
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return -1;
    }


}
