/*
 * Serves read-only lookups against a per-book SQLite file that holds a "keys" table. A query maps
 * its sortOrder argument to a database path, matches the URI either to the whole table or to one
 * field equal to a given value, and runs the query. It then copies only the first row into a
 * KeysCursor. Missing files, empty results and exceptions all come back as null. Insert, update
 * and delete touch no database.
 */
package com.altelin.ignitorreader.content.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.altelin.android.lib.utils.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Holds no instance state, so concurrent queries share only the static URI matcher and projection
 * map, which are filled once in the static block.
 */
public class KeysContentProvider extends ContentProvider
{
    public static final String SOURCE_FILE_PATH = "source_file_path";

    public static final String DESTINATION_FILE_PATH = "destination_file_path";

    public static final String MD5O = "md5o";

    public static final String MD5E = "md5e";

    public static final String MIMETYPE = "mimetype";

    /**
     * The constant is camel-case, but every URI path and the database column use the lower-cased
     * form "filesize".
     */
    public static final String FILESIZE = "fileSize";

    public static final String KEY = "key";
    
    /**
     * Every query sorts by this, because the sortOrder argument is used to pick the book's
     * database instead.
     */
    public static final String DEFAULT_SORT_ORDER = SOURCE_FILE_PATH + " ASC";
    
    /**
     * Match codes: 1 is the whole table; 2 through 8 each select rows by one field's value taken
     * from the last URI segment.
     */
    private static final int KEYS = 1;
    private static final int KEYS_SOURCE_FILE_PATH = 2;
    private static final int KEYS_DESTINATION_FILE_PATH = 3;
    private static final int KEYS_MD5O = 4;
    private static final int KEYS_MD5E = 5;
    private static final int KEYS_MIMETYPE = 6;
    private static final int KEYS_FILESIZE = 7;
    private static final int KEYS_KEY = 8;

    private static final String TABLE_NAME = "keys";
    
    /**
     * Filled in column order; with a null projection the query builder expands the map in
     * iteration order, which the index-based reads in query depend on.
     */
    private static HashMap<String, String> KEYS_PROJECTION_MAP;
    
    private static final String AUTHORITY = "com.schand.mystudygear.com.altelin.android.content.providers.keyscontentprovider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
    
    /**
     * These are prefixes: a lookup appends the value as one more segment, e.g.
     * MD5O_FIELD_CONTENT_URI + "/abc" matches code 4.
     */
    public static final Uri SOURCE_FILE_PATH_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + SOURCE_FILE_PATH);
    public static final Uri DESTINATION_FILE_PATH_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + DESTINATION_FILE_PATH);
    public static final Uri MD5O_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + MD5O);
    public static final Uri MD5E_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + MD5E);
    public static final Uri MIMETYPE_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + MIMETYPE);
    public static final Uri FILESIZE_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + FILESIZE.toLowerCase());    
    public static final Uri KEY_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + KEY);
    
    private static final UriMatcher URL_MATCHER;
    static {
        // Unregistered URIs match as NO_MATCH, which falls to the default branches of getType and
        // query, and both throw.
        URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase(), KEYS);
        // "*" matches any single segment, so the lookup value is always path segment 2: "keys" is
        // 0, the field name is 1.
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + SOURCE_FILE_PATH + "/*", KEYS_SOURCE_FILE_PATH);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + DESTINATION_FILE_PATH + "/*", KEYS_DESTINATION_FILE_PATH);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + MD5O + "/*", KEYS_MD5O);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + MD5E + "/*", KEYS_MD5E);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + MIMETYPE + "/*", KEYS_MIMETYPE);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + FILESIZE.toLowerCase() + "/*", KEYS_FILESIZE);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + KEY + "/*", KEYS_KEY);

        KEYS_PROJECTION_MAP = new LinkedHashMap<String, String>();
        KEYS_PROJECTION_MAP.put(SOURCE_FILE_PATH, SOURCE_FILE_PATH);
        KEYS_PROJECTION_MAP.put(DESTINATION_FILE_PATH, DESTINATION_FILE_PATH);
        KEYS_PROJECTION_MAP.put(MD5O, MD5O);
        KEYS_PROJECTION_MAP.put(MD5E, MD5E);
        KEYS_PROJECTION_MAP.put(MIMETYPE, MIMETYPE);
        // A caller may name the column "fileSize", but it is translated to the stored column
        // "filesize".
        KEYS_PROJECTION_MAP.put(FILESIZE, FILESIZE.toLowerCase());
        KEYS_PROJECTION_MAP.put(KEY, KEY);
    }

    @Override
    public boolean onCreate()
    {
        // No setup is needed here, because each query opens and closes its own database.
        return true;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        // Nothing is deleted and -1 is reported; update does the same.
        return -1;
    }

    @Override
    public String getType(Uri uri)
    {
        // The whole-table URI reports a directory type; each field lookup reports a single-item
        // type.
        switch (URL_MATCHER.match(uri))
        {
            case KEYS:
                return "vnd.android.cursor.dir/vnd.com.altelin.android.content.providers.keys";
            case KEYS_SOURCE_FILE_PATH:
            case KEYS_DESTINATION_FILE_PATH:
            case KEYS_MD5O:
            case KEYS_MD5E:
            case KEYS_MIMETYPE:
            case KEYS_FILESIZE:
            case KEYS_KEY:
                return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.keys";
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        // No row is written, and null is returned in place of a new row's URI.
        return null;
    }

    /**
     * Returns at most one row: the first match in source_file_path order, copied into a
     * KeysCursor, or null on any failure.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        KeysCursor keysCursor = null;
        SQLiteDatabase cacheDatabase = null;
        Cursor c = null;
        try
        {
            // the sortOrder argument names the book whose key database is opened
            String fileName = "/data/data/com.schand.mystudygear/books/" + FileUtils.md5(sortOrder) + ".db";
            File file = new File(fileName);
            // Returning here avoids having SQLite create an empty file for an unknown book.
            if (!file.exists())
            {
                return null;
            }
            try
            {
                // Opened read-only; a failure is printed and leaves cacheDatabase null.
                cacheDatabase = SQLiteDatabase.openDatabase(fileName, null, SQLiteDatabase.OPEN_READONLY, null);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                cacheDatabase = null;
            }
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            
            switch(URL_MATCHER.match(uri))
            {
                case KEYS:
                {
                    qb.setTables(TABLE_NAME);
                    // Only the whole-table case installs the projection map; field lookups pass
                    // the projection through unmapped, and a null projection becomes every table
                    // column in table order.
                    qb.setProjectionMap(KEYS_PROJECTION_MAP);
                    break;
                }
                case KEYS_SOURCE_FILE_PATH:
                {
                    qb.setTables(TABLE_NAME);
                    qb.appendWhere(SOURCE_FILE_PATH + "=");
                    qb.appendWhereEscapeString(uri.getPathSegments().get(2));
                    break;
                }
                case KEYS_DESTINATION_FILE_PATH:
                {
                    qb.setTables(TABLE_NAME);
                    qb.appendWhere(DESTINATION_FILE_PATH + "=");
                    qb.appendWhereEscapeString(uri.getPathSegments().get(2));
                    break;
                }
                case KEYS_MD5O:
                {
                    qb.setTables(TABLE_NAME);
                    qb.appendWhere(MD5O + "=");
                    qb.appendWhereEscapeString(uri.getPathSegments().get(2));
                    break;
                }
                case KEYS_MD5E:
                {
                    qb.setTables(TABLE_NAME);
                    qb.appendWhere(MD5E + "=");
                    qb.appendWhereEscapeString(uri.getPathSegments().get(2));
                    break;
                }
                case KEYS_MIMETYPE:
                {
                    qb.setTables(TABLE_NAME);
                    qb.appendWhere(MIMETYPE + "=");
                    qb.appendWhereEscapeString(uri.getPathSegments().get(2));
                    break;
                }
                case KEYS_FILESIZE:
                {
                    qb.setTables(TABLE_NAME);
                    // Lower-cased to match the stored column name.
                    qb.appendWhere(FILESIZE.toLowerCase() + "=");
                    qb.appendWhereEscapeString(uri.getPathSegments().get(2));
                    break;
                }
                case KEYS_KEY:
                {
                    qb.setTables(TABLE_NAME);
                    qb.appendWhere(KEY + "=");
                    qb.appendWhereEscapeString(uri.getPathSegments().get(2));
                    break;
                }
                default:
                {
                    throw new IllegalArgumentException("Unknown URL " + uri);
                }
            }
            
            // The builder combines the appended field condition with any caller selection using
            // AND; DEFAULT_SORT_ORDER replaces the caller's sortOrder.
            c = qb.query(
                    cacheDatabase, 
                    projection,
                    selection,
                    selectionArgs,
                    null /* don't group anything */,
                    null /* don't filter by row groups */,
                    DEFAULT_SORT_ORDER
                );
            // A null or empty result yields null; the empty cursor is closed here and the database
            // in finally.
            if (c == null)
            {
                return null;
            }
            else if (c.getCount() == 0)
            {
                c.close();
                return null;
            }
            // Columns are read by position 0 to 6, so any projection must list all seven columns
            // in the map's order. With {KEY} alone, getString(1) throws and the catch returns
            // null.
            c.moveToFirst();        
            String source_file_path = c.getString(0) ;
            String destination_file_path = c.getString(1);
            String md5o = c.getString(2);
            String md5e = c.getString(3) ;
            String mimeType = c.getString(4);
            long fileSize = c.getLong(5);
            byte[] key = c.getBlob(6);

            
            keysCursor = new KeysCursor(
                    source_file_path, 
                    destination_file_path, 
                    md5o, 
                    md5e, 
                    mimeType, 
                    fileSize, 
                    key
                );
            
            // Closed on the success path; the finally block covers the paths that throw before
            // this point.
            c.close();  
            cacheDatabase.close();
        }
        catch (Exception e)
        {
            // Any failure, including an unknown URI, is logged and turned into a null result, not
            // thrown to the caller.
            e.printStackTrace();
            keysCursor = null;
        }
        finally
        {
            // The isClosed and isOpen checks stop a second close after the success path has
            // already closed both.
            try{if (c!=null && !c.isClosed()){c.close();}}catch(Exception ex){ex.printStackTrace();}
            try{if (cacheDatabase!=null && cacheDatabase.isOpen()){cacheDatabase.close();}}catch(Exception ex){ex.printStackTrace();}
        }
        
        return keysCursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        return -1;
    }
}
