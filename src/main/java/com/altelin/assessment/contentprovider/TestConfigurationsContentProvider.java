/*
 * Exposes one SQLite table of test configurations through Android's ContentProvider interface,
 * with rows read and written through the DataHelper opened in onCreate. Every query, insert,
 * delete and update call first runs the request URI through a shared static UriMatcher. The match
 * code picks the scope: the whole table, one row by numeric _id, or the rows whose named column
 * equals the value in the last path segment. That scope becomes a WHERE clause, and the caller's
 * own selection is ANDed onto it. Writes and deletes then notify the content resolver so that
 * cursors registered by query can refresh.
 */
package com.altelin.assessment.contentprovider;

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

import com.altelin.assessment.datahelper.DataHelper;

import java.util.HashMap;

/**
 * Callers build request URIs from the public column names and URI constants below. Those URIs
 * share one authority and one table path, so any new column needs a constant, a matcher code, an
 * addURI entry, a projection-map entry and a case in query, getType, delete and update.
 */
public class TestConfigurationsContentProvider extends ContentProvider {

	// Authority Details
	private static final String AUTHORITY = "com.schand.mystudygear.com.altelin.android.content.providers.testconfigurationscontentprovider";
	private static final String TABLE_NAME = "test_configurations";

	// Database table columns
	
	public static final String _ID = "_id";

	public static final String CONTENT_ID = "content_id";

	public static final String GROUP_ID = "group_id";
	public static final String START_TIME = "start_time";
	public static final String END_TIME = "end_time";
	public static final String TOPPER_MARK = "topper_mark";
	public static final String CLASS_AVERAGE = "class_average";
	public static final String STATUS = "status";

	public static final String CREATED_AT = "created_at";
	public static final String UPDATED_AT = "updated_at";
	public static final String PUBLISHED = "published";
	public static final String CREATED_BY = "created_by";
	public static final String BODY_MESSAGE = "body_message";
	public static final String UID = "uid";
	public static final String TEST_TYPE = "test_type";
	public static final String URI = "uri";
	
	/**
	 * Used by query when the caller passes a null or empty sortOrder, so rows come back in
	 * ascending _id order.
	 */
	public static final String DEFAULT_SORT_ORDER = _ID + " ASC";

	// Create Content URI
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "/" + TABLE_NAME);
	/**
	 * TABLE_NAME is already lower case, so this URI has the same text as CONTENT_URI. It matches
	 * the table-wide pattern, and a numeric segment appended to it matches the single-row pattern.
	 */
	public static final Uri _ID_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase());
	
	public static final Uri CONTENT_ID_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase()	+ "/" + CONTENT_ID);
	
	public static final Uri GROUP_ID_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase()	+ "/" + GROUP_ID);
	
	public static final Uri START_TIME_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase()	+ "/" + START_TIME);
	
	public static final Uri END_TIME_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase()	+ "/" + END_TIME);
	
	public static final Uri TOPPER_MARK_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase()	+ "/" + TOPPER_MARK);
	
	public static final Uri CLASS_AVERAGE_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase()	+ "/" + CLASS_AVERAGE);
	
	public static final Uri STATUS_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase()	+ "/" + STATUS);
	
	public static final Uri CREATED_AT_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase()	+ "/" + CREATED_AT);
	
	public static final Uri UPDATED_AT_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase()	+ "/" + UPDATED_AT);
	
	public static final Uri PUBLISHED_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase()	+ "/" + PUBLISHED);
	
	public static final Uri CREATED_BY_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase()	+ "/" + CREATED_BY);
	
	public static final Uri BODY_MESSAGE_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase()	+ "/" + BODY_MESSAGE);
	
	public static final Uri UID_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase()	+ "/" + UID);
	
	public static final Uri TEST_TYPE_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase()	+ "/" + TEST_TYPE);
	
	public static final Uri URI_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase()	+ "/" + URI);
	
	
	/**
	 * Created in onCreate and used by every data method to get a readable or writable database, so
	 * no data method can run before onCreate.
	 */
	private DataHelper dbHelper;

	/**
	 * Built once in the static block below and shared by query, getType, insert, delete and
	 * update. Unmatched URIs return NO_MATCH, which each method's default branch turns into
	 * IllegalArgumentException.
	 */
	private static final UriMatcher URL_MATCHER;
	/**
	 * The codes only need to be distinct from each other and from UriMatcher.NO_MATCH. Each one
	 * selects a switch case in the data methods.
	 */
	private static final int TEST_CONFIGURATIONS = 1;

	/**
	 * Code 2 is for a single row addressed by its numeric _id, read from path segment 1.
	 */
	private static final int TEST_CONFIGURATIONS__ID = 2;
	/**
	 * Codes 3 through 17 each filter on one column, whose value is read from path segment 2.
	 */
	private static final int TEST_CONFIGURATIONS_CONTENT_ID = 3;

	private static final int TEST_CONFIGURATIONS_GROUP_ID = 4;
	private static final int TEST_CONFIGURATIONS_START_TIME = 5;
	private static final int TEST_CONFIGURATIONS_END_TIME = 6;
	private static final int TEST_CONFIGURATIONS_TOPPER_MARK = 7;
	private static final int TEST_CONFIGURATIONS_CLASS_AVERAGE = 8;
	private static final int TEST_CONFIGURATIONS_STATUS = 9;
	private static final int TEST_CONFIGURATIONS_CREATED_AT = 10;
	private static final int TEST_CONFIGURATIONS_UPDATED_AT = 11;
	private static final int TEST_CONFIGURATIONS_PUBLISHED = 12;
	private static final int TEST_CONFIGURATIONS_CREATED_BY = 13;
	private static final int TEST_CONFIGURATIONS_BODY_MESSAGE = 14;
	private static final int TEST_CONFIGURATIONS_UID = 15;
	private static final int TEST_CONFIGURATIONS_TEST_TYPE = 16;
	private static final int TEST_CONFIGURATIONS_URI = 17;
	
	static {
		URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		// This pattern has no trailing segment, so only the bare table path gets
		// TEST_CONFIGURATIONS.
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase(),
				TEST_CONFIGURATIONS);
		// The "#" wildcard accepts digits only. A column-name segment such as "status" therefore
		// never matches here and falls through to the patterns below.
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/#",
				TEST_CONFIGURATIONS__ID);

		// The "*" wildcard accepts any one text segment. For test_configurations/content_id/abc
		// the path segments are [test_configurations, content_id, abc], so get(2) in the data
		// methods yields "abc".
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/"
				+ CONTENT_ID  + "/*", TEST_CONFIGURATIONS_CONTENT_ID);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/"
				+ GROUP_ID  + "/*", TEST_CONFIGURATIONS_GROUP_ID);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/"
				+ START_TIME  + "/*", TEST_CONFIGURATIONS_START_TIME);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/"
				+ END_TIME  + "/*", TEST_CONFIGURATIONS_END_TIME);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/"
				+ TOPPER_MARK  + "/*", TEST_CONFIGURATIONS_TOPPER_MARK);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/"
				+ CLASS_AVERAGE  + "/*", TEST_CONFIGURATIONS_CLASS_AVERAGE);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/"
				+ STATUS  + "/*", TEST_CONFIGURATIONS_STATUS);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/"
				+ CREATED_AT  + "/*", TEST_CONFIGURATIONS_CREATED_AT);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/"
				+ UPDATED_AT  + "/*", TEST_CONFIGURATIONS_UPDATED_AT);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/"
				+ PUBLISHED  + "/*", TEST_CONFIGURATIONS_PUBLISHED);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/"
				+ CREATED_BY  + "/*", TEST_CONFIGURATIONS_CREATED_BY);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/"
				+ BODY_MESSAGE  + "/*", TEST_CONFIGURATIONS_BODY_MESSAGE);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/"
				+ UID  + "/*", TEST_CONFIGURATIONS_UID);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/"
				+ TEST_TYPE  + "/*", TEST_CONFIGURATIONS_TEST_TYPE);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/"
				+ URI  + "/*", TEST_CONFIGURATIONS_URI);
	}

	/**
	 * Maps every column name to itself. query installs it only for the table-wide URI, where
	 * requested projection columns are resolved through it. The other cases leave the builder
	 * without a map.
	 */
	private static HashMap<String, String> TEST_CONFIGURATIONS_PROJECTION_MAP;
	static {
		TEST_CONFIGURATIONS_PROJECTION_MAP = new HashMap<String, String>();
		TEST_CONFIGURATIONS_PROJECTION_MAP.put(_ID, _ID);

		TEST_CONFIGURATIONS_PROJECTION_MAP.put(CONTENT_ID, CONTENT_ID);
		TEST_CONFIGURATIONS_PROJECTION_MAP.put(GROUP_ID, GROUP_ID);
		TEST_CONFIGURATIONS_PROJECTION_MAP.put(START_TIME, START_TIME);
		TEST_CONFIGURATIONS_PROJECTION_MAP.put(END_TIME, END_TIME);
		TEST_CONFIGURATIONS_PROJECTION_MAP.put(TOPPER_MARK, TOPPER_MARK);
		TEST_CONFIGURATIONS_PROJECTION_MAP.put(CLASS_AVERAGE, CLASS_AVERAGE);
		TEST_CONFIGURATIONS_PROJECTION_MAP.put(STATUS, STATUS);
		TEST_CONFIGURATIONS_PROJECTION_MAP.put(CREATED_AT, CREATED_AT);
		TEST_CONFIGURATIONS_PROJECTION_MAP.put(UPDATED_AT, UPDATED_AT);
		TEST_CONFIGURATIONS_PROJECTION_MAP.put(PUBLISHED, PUBLISHED);
		TEST_CONFIGURATIONS_PROJECTION_MAP.put(CREATED_BY, CREATED_BY);
		TEST_CONFIGURATIONS_PROJECTION_MAP.put(BODY_MESSAGE, BODY_MESSAGE);
		TEST_CONFIGURATIONS_PROJECTION_MAP.put(UID, UID);
		TEST_CONFIGURATIONS_PROJECTION_MAP.put(TEST_TYPE, TEST_TYPE);
		TEST_CONFIGURATIONS_PROJECTION_MAP.put(URI, URI);
	}

	@Override
	public boolean onCreate() {
		// The second constructor argument is passed straight to DataHelper, and its meaning is
		// defined there.
		dbHelper = new DataHelper(getContext(), true);
		return dbHelper == null ? false : true;
	}

	@Override
	public Cursor query(Uri url, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		// Opened before the URI is matched, so an unknown URL still opens the database before the
		// default branch throws.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		switch (URL_MATCHER.match(url)) {

		case TEST_CONFIGURATIONS:
			// Each case names the table and adds at most one WHERE term. The caller's selection
			// and selectionArgs are passed separately to qb.query, which ANDs them with the
			// appended term.
			qb.setTables(TABLE_NAME);
			qb.setProjectionMap(TEST_CONFIGURATIONS_PROJECTION_MAP);
			break;
		case TEST_CONFIGURATIONS__ID:
			qb.setTables(TABLE_NAME);
			// Segment 1 holds the digits matched by the "#" pattern, so for test_configurations/12
			// this appends _id=12.
			qb.appendWhere(_ID + "=" + url.getPathSegments().get(1));
			break;
		case TEST_CONFIGURATIONS_CONTENT_ID:
			qb.setTables(TABLE_NAME);
			// Segment 2 is the value after the column name. sqlEscapeString quotes it and doubles
			// any embedded quote, so abc becomes 'abc' and O'Neil becomes 'O''Neil', and it is
			// compared as a string literal.
			String contentId = url.getPathSegments().get(2);
			qb.appendWhere(CONTENT_ID + "=" + DatabaseUtils.sqlEscapeString(contentId));
			break;
		case TEST_CONFIGURATIONS_GROUP_ID:
			qb.setTables(TABLE_NAME);
			String groupId = url.getPathSegments().get(2);
			qb.appendWhere(GROUP_ID + "=" + DatabaseUtils.sqlEscapeString(groupId));
			break;
		case TEST_CONFIGURATIONS_START_TIME:
			qb.setTables(TABLE_NAME);
			String startTime = url.getPathSegments().get(2);
			qb.appendWhere(START_TIME + "=" + DatabaseUtils.sqlEscapeString(startTime));
			break;
		case TEST_CONFIGURATIONS_END_TIME:
			qb.setTables(TABLE_NAME);
			String endTime = url.getPathSegments().get(2);
			qb.appendWhere(END_TIME + "=" + DatabaseUtils.sqlEscapeString(endTime));
			break;
		case TEST_CONFIGURATIONS_TOPPER_MARK:
			qb.setTables(TABLE_NAME);
			String topperMark = url.getPathSegments().get(2);
			qb.appendWhere(TOPPER_MARK + "=" + DatabaseUtils.sqlEscapeString(topperMark));
			break;
		case TEST_CONFIGURATIONS_CLASS_AVERAGE:
			qb.setTables(TABLE_NAME);
			String classAverage = url.getPathSegments().get(2);
			qb.appendWhere(CLASS_AVERAGE + "=" + DatabaseUtils.sqlEscapeString(classAverage));
			break;
		case TEST_CONFIGURATIONS_STATUS:
			qb.setTables(TABLE_NAME);
			String status = url.getPathSegments().get(2);
			qb.appendWhere(STATUS + "=" + DatabaseUtils.sqlEscapeString(status));
			break;
		case TEST_CONFIGURATIONS_CREATED_AT:
			qb.setTables(TABLE_NAME);
			String createdAt = url.getPathSegments().get(2);
			qb.appendWhere(CREATED_AT + "=" + DatabaseUtils.sqlEscapeString(createdAt));
			break;
		case TEST_CONFIGURATIONS_UPDATED_AT:
			qb.setTables(TABLE_NAME);
			String updatedAt = url.getPathSegments().get(2);
			qb.appendWhere(UPDATED_AT + "=" + DatabaseUtils.sqlEscapeString(updatedAt));
			break;
		case TEST_CONFIGURATIONS_PUBLISHED:
			qb.setTables(TABLE_NAME);
			String published = url.getPathSegments().get(2);
			qb.appendWhere(PUBLISHED + "=" + DatabaseUtils.sqlEscapeString(published));
			break;
		case TEST_CONFIGURATIONS_CREATED_BY:
			qb.setTables(TABLE_NAME);
			String createdBy = url.getPathSegments().get(2);
			qb.appendWhere(CREATED_BY + "=" + DatabaseUtils.sqlEscapeString(createdBy));
			break;
		case TEST_CONFIGURATIONS_BODY_MESSAGE:
			qb.setTables(TABLE_NAME);
			String bodyMessage = url.getPathSegments().get(2);
			qb.appendWhere(BODY_MESSAGE + "=" + DatabaseUtils.sqlEscapeString(bodyMessage));
			break;
		case TEST_CONFIGURATIONS_UID:
			qb.setTables(TABLE_NAME);
			String uid = url.getPathSegments().get(2);
			qb.appendWhere(UID + "=" + DatabaseUtils.sqlEscapeString(uid));
			break;
		case TEST_CONFIGURATIONS_TEST_TYPE:
			qb.setTables(TABLE_NAME);
			String testType = url.getPathSegments().get(2);
			qb.appendWhere(TEST_TYPE + "=" + DatabaseUtils.sqlEscapeString(testType));
			break;
		case TEST_CONFIGURATIONS_URI:
			qb.setTables(TABLE_NAME);
			String uri = url.getPathSegments().get(2);
			qb.appendWhere(URI + "=" + DatabaseUtils.sqlEscapeString(uri));
			break;
			
		// Reached for NO_MATCH and also for any code without a case here, so adding a matcher
		// pattern without a case makes queries on it fail.
		default:
			throw new IllegalArgumentException("Unknown URL " + url);

		}
		String orderBy;
		// A null or empty sortOrder both fall back to DEFAULT_SORT_ORDER, so callers never receive
		// an unordered result.
		if (TextUtils.isEmpty(sortOrder)) {
			orderBy = DEFAULT_SORT_ORDER;
		} else {
			orderBy = sortOrder;
		}
		// The GROUP BY and HAVING arguments are null, so each result row is one table row.
		Cursor c = qb.query(db, projection, selection, selectionArgs, null,
				null, orderBy);
		// Registering the request URI lets this cursor learn of the notifyChange calls made by
		// insert, delete and update.
		c.setNotificationUri(getContext().getContentResolver(), url);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		switch (URL_MATCHER.match(uri)) {
		// The table-wide URI reports the directory MIME type.
		case TEST_CONFIGURATIONS:
			return "vnd.android.cursor.dir/vnd.com.altelin.common.app.assessment.contentproviders."
					+ "test_configurations";
		// Every other matched pattern, including the column filters, falls through to the
		// single-item type.
		case TEST_CONFIGURATIONS__ID:
		case TEST_CONFIGURATIONS_CONTENT_ID:
		case TEST_CONFIGURATIONS_GROUP_ID:
		case TEST_CONFIGURATIONS_START_TIME:
		case TEST_CONFIGURATIONS_END_TIME:
		case TEST_CONFIGURATIONS_TOPPER_MARK:
		case TEST_CONFIGURATIONS_CLASS_AVERAGE:
		case TEST_CONFIGURATIONS_STATUS:
		case TEST_CONFIGURATIONS_CREATED_AT:
		case TEST_CONFIGURATIONS_UPDATED_AT:
		case TEST_CONFIGURATIONS_PUBLISHED:
		case TEST_CONFIGURATIONS_CREATED_BY:
		case TEST_CONFIGURATIONS_BODY_MESSAGE:
		case TEST_CONFIGURATIONS_UID:
		case TEST_CONFIGURATIONS_TEST_TYPE:
		case TEST_CONFIGURATIONS_URI:	
			return "vnd.android.cursor.item/vnd.com.altelin.common.app.assessment.contentproviders."
					+ "test_configurations";
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
	}


	@Override
	public Uri insert(Uri url, ContentValues initialValues) {

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Working on a copy keeps the caller's ContentValues unchanged. A null argument becomes an
		// empty set.
		ContentValues values = (initialValues != null) ? new ContentValues(
				initialValues) : new ContentValues();
				
		// Only the table-wide URI accepts inserts. Row and column-filter URIs go to the default
		// branch.
		switch (URL_MATCHER.match(url)) {
		case TEST_CONFIGURATIONS:
			
			// Passing _ID as the null-column hack lets an empty values set still insert a row,
			// with _id given an explicit NULL.
			long rowId = db.insert(TABLE_NAME, _ID, values);
			// SQLiteDatabase.insert returns -1 on failure, so only a positive row id counts as
			// success.
			if (rowId > 0) {
				// For row id 7 this builds CONTENT_URI/7, which matches the single-row pattern and
				// is both notified and returned.
				Uri rowUri = ContentUris.withAppendedId(CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(rowUri, null);

				return rowUri;
			}
			// Failed inserts raise an exception rather than returning null, so callers never
			// receive a null URI from this method.
			throw new SQLException("Failed to insert row into " + url);

		default:
			throw new IllegalArgumentException("Unknown URL " + url);
		}
	}

	@Override
	public int delete(Uri url, String where, String[] whereArgs) {

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Stays 0 only when the delete touches no rows, since every unmatched URI throws before it
		// is returned.
		int count = 0;

		switch (URL_MATCHER.match(url)) {

		case TEST_CONFIGURATIONS:
			// The caller's where is passed unchanged. A null where deletes every row of the table.
			count =  db.delete(TABLE_NAME, where, whereArgs);
			break;

		case TEST_CONFIGURATIONS__ID:
			
			// Segment 1 is the numeric id matched by "#".
			String id = url.getPathSegments().get(1);
			// The URI filter always comes first, and a non-empty caller where is wrapped in
			// parentheses before AND. For _id 12 and where "status=?" the clause is _id=12 AND
			// (status=?), and whereArgs fill only the caller's placeholders.
			count = db.delete(TABLE_NAME, _ID + "=" + id
				+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
				whereArgs);

			break;
			
		case TEST_CONFIGURATIONS_CONTENT_ID:
			
			// The escaped, quoted value is built as in query, so the clause for value abc starts
			// with content_id='abc'.
			String contentId = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = db.delete(TABLE_NAME, CONTENT_ID + "=" + contentId
				+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
				whereArgs);

			break;
			
		case TEST_CONFIGURATIONS_GROUP_ID:
			
			String groupId = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = db.delete(TABLE_NAME, GROUP_ID + "=" + groupId
				+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
				whereArgs);

			break;
		
		case TEST_CONFIGURATIONS_START_TIME:
			
			String startTime = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = db.delete(TABLE_NAME, START_TIME + "=" + startTime
				+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
				whereArgs);

			break;
			
		case TEST_CONFIGURATIONS_END_TIME:
			
			String endTime = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = db.delete(TABLE_NAME, END_TIME + "=" + endTime
				+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
				whereArgs);

			break;
		
		case TEST_CONFIGURATIONS_TOPPER_MARK:
			
			String topperMark = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = db.delete(TABLE_NAME, TOPPER_MARK + "=" + topperMark
				+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
				whereArgs);

			break;

		case TEST_CONFIGURATIONS_CLASS_AVERAGE:
			
			String classAverage = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = db.delete(TABLE_NAME, CLASS_AVERAGE + "=" + classAverage
				+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
				whereArgs);

			break;
		case TEST_CONFIGURATIONS_STATUS:
			
			String status = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = db.delete(TABLE_NAME, STATUS + "=" + status
				+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
				whereArgs);

			break;
		case TEST_CONFIGURATIONS_CREATED_AT:
			
			String createdAt = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = db.delete(TABLE_NAME, CREATED_AT + "=" + createdAt
				+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
				whereArgs);

			break;
		case TEST_CONFIGURATIONS_UPDATED_AT:
			
			 String updatedAt = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = db.delete(TABLE_NAME, UPDATED_AT + "=" + updatedAt
				+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
				whereArgs);

			break;
		case TEST_CONFIGURATIONS_PUBLISHED:
			
			String published = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = db.delete(TABLE_NAME, PUBLISHED + "=" + published
				+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
				whereArgs);

			break;
		case TEST_CONFIGURATIONS_CREATED_BY:
			
			String createdBy = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = db.delete(TABLE_NAME, CREATED_BY + "=" + createdBy
				+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
				whereArgs);

			break;
		case TEST_CONFIGURATIONS_BODY_MESSAGE:
			
			String bodyMessage = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = db.delete(TABLE_NAME, BODY_MESSAGE + "=" + bodyMessage
				+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
				whereArgs);

			break;
		case TEST_CONFIGURATIONS_UID:
			
			String uid = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = db.delete(TABLE_NAME, UID + "=" + uid
				+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
				whereArgs);

			break;
		case TEST_CONFIGURATIONS_TEST_TYPE:
			
			String testType = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = db.delete(TABLE_NAME, TEST_TYPE + "=" + testType
				+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
				whereArgs);

			break;	
		case TEST_CONFIGURATIONS_URI:
			
			String uri = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = db.delete(TABLE_NAME, URI + "=" + uri
				+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
				whereArgs);

			break;
		default:
			throw new IllegalArgumentException("Unknown URL " + url);
		}

		// Notifies the request URI after any matched delete, even one that removed no rows, so
		// cursors registered on it or its ancestors can requery.
		getContext().getContentResolver().notifyChange(url, null);
		return count;

	}

	@Override
	public int update(Uri url, ContentValues values, String where,
			String[] whereArgs) {

		// As in delete, the database is opened before the URI is checked.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count = 0;

		switch (URL_MATCHER.match(url)) {

		case TEST_CONFIGURATIONS:
			// The caller's where is passed unchanged, so a null where applies values to every row.
			count = db.update(TABLE_NAME, values, where, whereArgs);

			break;
		case TEST_CONFIGURATIONS__ID:
			
			// Segment 1 is the numeric id matched by "#".
			String id = url.getPathSegments().get(1);
			// Builds the same combined clause as delete. For id 3 and where "published=?" it
			// becomes _id=3 AND (published=?).
			count = db.update(TABLE_NAME, values, _ID + "=" + id
				+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
				whereArgs);

			break;
			
		case TEST_CONFIGURATIONS_CONTENT_ID:
			
			// Quoted and escaped as in query and delete, and then ANDed with any caller where in
			// the same way.
			String contentId = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = db.update(TABLE_NAME, values, CONTENT_ID + "=" + contentId
				+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
				whereArgs);

			break;
			
		case TEST_CONFIGURATIONS_GROUP_ID:
			
			String groupId = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = db.update(TABLE_NAME, values, GROUP_ID + "=" + groupId
				+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
				whereArgs);

			break;
			
		case TEST_CONFIGURATIONS_START_TIME:
			
			String startTime = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = db.update(TABLE_NAME, values, START_TIME + "=" + startTime
				+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
				whereArgs);

			break;
			
		case TEST_CONFIGURATIONS_END_TIME:
			
			String endTime = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = db.update(TABLE_NAME, values, END_TIME + "=" + endTime
				+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
				whereArgs);

			break;
			
		case TEST_CONFIGURATIONS_TOPPER_MARK:
			
			String topperMark = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = db.update(TABLE_NAME, values, TOPPER_MARK + "=" + topperMark
				+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
				whereArgs);

			break;
			
		case TEST_CONFIGURATIONS_CLASS_AVERAGE:
			
			String classAverage = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = db.update(TABLE_NAME, values, CLASS_AVERAGE + "=" + classAverage
				+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
				whereArgs);

			break;
			
		case TEST_CONFIGURATIONS_STATUS:
			
			String status = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = db.update(TABLE_NAME, values, STATUS + "=" + status
				+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
				whereArgs);

			break;
			
		case TEST_CONFIGURATIONS_CREATED_AT:
			
			String createdAt = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = db.update(TABLE_NAME, values, CREATED_AT + "=" + createdAt
				+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
				whereArgs);

			break;
			
		case TEST_CONFIGURATIONS_UPDATED_AT:
			
			 String updatedAt = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = db.update(TABLE_NAME, values, UPDATED_AT + "=" + updatedAt
				+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
				whereArgs);

			break;
			
		case TEST_CONFIGURATIONS_PUBLISHED:
			
			String published = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = db.update(TABLE_NAME, values, PUBLISHED + "=" + published
				+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
				whereArgs);

			break;
			
		case TEST_CONFIGURATIONS_CREATED_BY:
			
			String createdBy = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = db.update(TABLE_NAME, values, CREATED_BY + "=" + createdBy
				+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
				whereArgs);

			break;
			
		case TEST_CONFIGURATIONS_BODY_MESSAGE:
			
			String bodyMessage = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = db.update(TABLE_NAME, values, BODY_MESSAGE + "=" + bodyMessage
				+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
				whereArgs);

			break;
			
		case TEST_CONFIGURATIONS_UID:
			
			String uid = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = db.update(TABLE_NAME, values, UID + "=" + uid
				+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
				whereArgs);

			break;
			
		case TEST_CONFIGURATIONS_TEST_TYPE:
			
			String testType = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = db.update(TABLE_NAME, values, TEST_TYPE + "=" + testType
				+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
				whereArgs);

			break;
			
		case TEST_CONFIGURATIONS_URI:
			
			String uri = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = db.update(TABLE_NAME, values, URI + "=" + uri
				+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
				whereArgs);

			break;
			
		// Update has no table-level rule of its own, and an unmatched URI throws before any
		// notification.
		default:
			throw new IllegalArgumentException("Unknown URL " + url);
		}

		// Notifies the request URI after every matched update, whatever the count, so registered
		// cursors can refresh.
		getContext().getContentResolver().notifyChange(url, null);
		return count;
	}
}
