/*
 * Exposes one SQLite table of sync flags, with name, time and flag columns, through Android's
 * content-provider interface. A static UriMatcher sorts each incoming URI into either the whole
 * table or a lookup by one column's value, taken from the third path segment. Query, update and
 * delete turn that lookup into an escaped WHERE clause ANDed with the caller's selection; insert
 * accepts only the whole-table URI. Writes notify the content resolver, so cursors that query
 * registered on the same URL can refresh.
 */
package com.altelin.messages.contentprovider;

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

public class SyncFlagsContentProvider extends ContentProvider {

	private static final String AUTHORITY = "com.schand.mystudygear.com.altelin.android.content.providers.syncflagscontentprovider";
	private static final String TABLE_NAME = "sync_flags";
	/**
	 * This matches the SYNC_FLAGS pattern because TABLE_NAME is already lower case, so the
	 * toLowerCase() form registered in the matcher is the same string.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
	/**
	 * These end at the column segment; they match the column patterns below only once a value
	 * segment is appended, as in .../sync_flags/name/foo.
	 */
	public static final Uri NAME_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/name");
    public static final Uri TIME_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/time");
    public static final Uri FLAG_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/flag");
    
    /**
     * Used by query whenever the caller's sortOrder is null or empty.
     */
    public static final String DEFAULT_SORT_ORDER = "name ASC";
	public static final String NAME = "name";
	public static final String TIME = "time";
	public static final String FLAG = "flag";
	private static final UriMatcher URL_MATCHER;
    /**
     * Maps each public column to itself; query applies it only to whole-table URIs, and the column
     * lookups pass the projection through without it.
     */
    private static HashMap<String, String> SYNC_FLAGS_PROJECTION_MAP;
    private DataHelper dbHelper;
	/**
	 * Match codes returned by URL_MATCHER and switched on by query, getType, insert, delete and
	 * update; unregistered paths get NO_MATCH and fall to each default branch.
	 */
	private static final int SYNC_FLAGS = 1;
    private static final int SYNC_FLAGS_NAME = 2;
    private static final int SYNC_FLAGS_TIME = 3;
    private static final int SYNC_FLAGS_FLAG = 4;

	@Override
	public boolean onCreate() {
		dbHelper = new DataHelper(getContext(), true);
		if(dbHelper != null){
			return true;
		}else{
			return false;
		}
	}



	@Override
	public Cursor query(Uri url, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		switch (URL_MATCHER.match(url)) {
		case SYNC_FLAGS:
			qb.setTables(TABLE_NAME);
			qb.setProjectionMap(SYNC_FLAGS_PROJECTION_MAP);
			break;
		case SYNC_FLAGS_NAME:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(NAME + "=");
			// For .../sync_flags/name/foo the path segments are [sync_flags, name, foo], so index
			// 2 is "foo" and the built clause is name='foo'; SQLiteQueryBuilder ANDs this with any
			// caller selection.
			qb.appendWhereEscapeString(url.getPathSegments().get(2));
			break;
		case SYNC_FLAGS_TIME:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(TIME + "=");
			qb.appendWhereEscapeString(url.getPathSegments().get(2));
			break;
		case SYNC_FLAGS_FLAG:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(FLAG + "=");
			qb.appendWhereEscapeString(url.getPathSegments().get(2));
			break;
		default:
			throw new IllegalArgumentException("Unknown URL " + url);	
		}
		if (TextUtils.isEmpty(sortOrder)) {
			sortOrder = DEFAULT_SORT_ORDER;
		}

		// No GROUP BY or HAVING is applied; selectionArgs bind only to placeholders in the
		// caller's selection.
		Cursor c = qb.query(db, projection, selection, selectionArgs, null,
				null, sortOrder);
		// Ties the cursor to the request URL so notifyChange calls on that URL from update or
		// delete refresh it.
		c.setNotificationUri(getContext().getContentResolver(), url);

		return c;
	}
	
	@Override
	public String getType(Uri uri) {
		// The whole table is reported as a directory type, and every column lookup as a
		// single-item type, even if several rows share the value.
		switch (URL_MATCHER.match(uri)) {
		case SYNC_FLAGS:
			return "vnd.android.cursor.dir/vnd.com.altelin.android.content.providers.sync_flags";
		case SYNC_FLAGS_NAME:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.sync_flags";
		case SYNC_FLAGS_TIME:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.sync_flags";
		case SYNC_FLAGS_FLAG:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.sync_flags";
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
	}
	
	@Override
	public Uri insert(Uri url, ContentValues initialValues) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		long rowId = 0;
		ContentValues values;
		// The insert works on a copy, so the caller's ContentValues object is left untouched; null
		// input becomes an empty set.
		if (initialValues != null) {
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}
		if(URL_MATCHER.match(url) == SYNC_FLAGS){
			rowId = db.insert(TABLE_NAME, TABLE_NAME, values);
		}else{
			throw new IllegalArgumentException("Unknown URL " + url);	
		}
		// SQLiteDatabase.insert returns -1 on failure and row ids start at 1, so a positive id
		// means success; id 5 yields .../sync_flags/5.
		if (rowId > 0) {
			Uri uri = ContentUris.withAppendedId(CONTENT_URI, rowId);
			getContext().getContentResolver().notifyChange(uri, null);
			return uri;
		}
		throw new SQLException("Failed to insert row into " + url);
	}

	@Override
	public int delete(Uri url, String where, String[] whereArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count;
		String whereclause;
		switch (URL_MATCHER.match(url)) {
		case SYNC_FLAGS:
			count = db.delete(TABLE_NAME, where, whereArgs);
			break;
		case SYNC_FLAGS_NAME:
			// sqlEscapeString wraps the value in single quotes and doubles inner ones, so it's
			// becomes 'it''s'; a caller's where is added in parentheses, giving name='it''s' AND
			// (time > ?).
			whereclause = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = db.delete(TABLE_NAME, NAME + "="+ whereclause + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
			break;

		case SYNC_FLAGS_TIME:
			whereclause = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = db.delete(TABLE_NAME, TIME + "="+ whereclause+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
			break;

		case SYNC_FLAGS_FLAG:
			whereclause = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = db.delete(TABLE_NAME, FLAG + "="+ whereclause+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URL " + url);
		}
		// Observers of the request URL are notified even when count is 0.
		getContext().getContentResolver().notifyChange(url, null);
		return count;
	}

	@Override
	public int update(Uri url, ContentValues values, String where, String[] whereArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count;
		String whereclause;
		switch (URL_MATCHER.match(url)) {
		case SYNC_FLAGS:
			// With a null where, SQLiteDatabase.update changes every row.
			count = db.update(TABLE_NAME, values, where, whereArgs);
			break;
		case SYNC_FLAGS_NAME:
			whereclause = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = db.update(TABLE_NAME, values, NAME + "="
					+ whereclause + (!TextUtils.isEmpty(where) ? " AND ("
							+ where + ')' : ""), whereArgs);
			break;

		case SYNC_FLAGS_TIME:
			whereclause = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = db.update(TABLE_NAME, values, TIME + "="
					+ whereclause + (!TextUtils.isEmpty(where) ? " AND ("
							+ where + ')' : ""), whereArgs);
			break;

		case SYNC_FLAGS_FLAG:
			whereclause = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = db.update(TABLE_NAME, values, FLAG + "="
					+ whereclause + (!TextUtils.isEmpty(where) ? " AND ("
							+ where + ')' : ""), whereArgs);
			break;

		default:
			throw new IllegalArgumentException("Unknown URL " + url);
		}
		getContext().getContentResolver().notifyChange(url, null);
		return count;
	}

	static {
		// NO_MATCH is what match returns for any path not registered below.
		URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase(), SYNC_FLAGS);
        // The * wildcard matches exactly one path segment of any text, which is why the value is
        // always at index 2.
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/name/*", SYNC_FLAGS_NAME);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/time/*", SYNC_FLAGS_TIME);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/flag/*", SYNC_FLAGS_FLAG);

        SYNC_FLAGS_PROJECTION_MAP = new HashMap<String, String>();
        SYNC_FLAGS_PROJECTION_MAP.put(NAME, NAME);
        SYNC_FLAGS_PROJECTION_MAP.put(TIME, TIME);
        SYNC_FLAGS_PROJECTION_MAP.put(FLAG, FLAG);
	}

}
