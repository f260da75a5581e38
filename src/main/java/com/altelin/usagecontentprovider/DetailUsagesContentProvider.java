/*
 * Exposes the detail_usages table through a content provider, routing each request by URI shape to
 * the whole table, to one row by numeric _id, or to the rows whose named column equals the last
 * path segment. Every operation asks the DataHelper created in onCreate for a database, matches
 * the URI against the codes registered in the static block, builds the SQL condition, runs it and
 * notifies the ContentResolver. Query, update and delete pass the caller's selection and arguments
 * through the Utils user-id helpers before use. Insert passes a copy of its values through the
 * matching helper.
 */
package com.altelin.usagecontentprovider;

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

import com.altelin.android.lib.utils.Utils;

import java.util.HashMap;

/**
 * Clients address rows with CONTENT_URI plus a numeric id, or with one of the field URIs plus a
 * value segment; any other path under AUTHORITY is rejected with IllegalArgumentException by every
 * operation, and insert accepts only CONTENT_URI itself.
 */
public class DetailUsagesContentProvider extends ContentProvider {

	/**
	 * Every constant URI and every UriMatcher pattern below is built from AUTHORITY, so it must
	 * match the authority the provider is registered under, and changing it changes all of them
	 * together.
	 */
	private static final String AUTHORITY = "com.schand.mystudygear.com.altelin.android.content.detailusagescontentprovider";

	/**
	 * TABLE_NAME serves as both the SQL table name and the first path segment; it is already
	 * lowercase, so the toLowerCase() calls below leave it unchanged.
	 */
	private static final String TABLE_NAME = "detail_usages";

	/**
	 * Base URI for the whole table; it is the only URI insert accepts, and insert returns it with
	 * the new row id appended.
	 */
	public static final Uri CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
	/**
	 * Because TABLE_NAME is lowercase, this URI is identical to CONTENT_URI; appending a numeric
	 * id to either, e.g. .../detail_usages/42, matches DETAIL_USAGES__ID.
	 */
	public static final Uri _ID_FIELD_CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase());
	/**
	 * Each field URI needs one value segment appended before use: .../detail_usages/uri/<value>
	 * matches DETAIL_USAGES_URI, while the bare field URI has too few segments for any registered
	 * pattern and is rejected.
	 */
	public static final Uri URI_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/uri");
	public static final Uri START_TIME_FIELD_CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/"
					+ TABLE_NAME.toLowerCase() + "/start_time");
	public static final Uri END_TIME_FIELD_CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/"
					+ TABLE_NAME.toLowerCase() + "/end_time");
	public static final Uri USER_ID_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase()
			+ "/user_id");
	public static final Uri SYNC_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/sync");
	public static final Uri APP_NAME_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase()
			+ "/app_name");
	public static final Uri BOOK_ID_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase()
			+ "/book_id");
	public static final Uri DURATION_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase()
			+ "/duration");
	public static final Uri CLASS_TYPE_FIELD_CONTENT_URI = Uri.parse(
			"content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase()
					+ "/class_type");
	public static final Uri FILE_TYPE_FIELD_CONTENT_URI = Uri.parse(
			"content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase()
					+ "/file_type");
	public static final Uri TIME_ZONE_FIELD_CONTENT_URI = Uri.parse(
			"content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase()
					+ "/time_zone");

	/**
	 * Match codes returned by URL_MATCHER; each is distinct and none equals UriMatcher.NO_MATCH
	 * (-1), so an unregistered URI falls to the default branch of each switch.
	 */
	private static final int DETAIL_USAGES = 1;
	private static final int DETAIL_USAGES__ID = 2;
	private static final int DETAIL_USAGES_URI = 3;
	private static final int DETAIL_USAGES_START_TIME = 4;
	private static final int DETAIL_USAGES_END_TIME = 5;
	private static final int DETAIL_USAGES_USER_ID = 6;
	private static final int DETAIL_USAGES_SYNC = 7;
	private static final int DETAIL_USAGES_APP_NAME = 8;
	private static final int DETAIL_USAGES_BOOK_ID = 9;
	private static final int DETAIL_USAGES_DURATION = 10;
	private static final int DETAIL_USAGES_CLASS_TYPE = 11;
	private static final int DETAIL_USAGES_FILE_TYPE = 12;
	private static final int DETAIL_USAGES_TIME_ZONE = 13;

	// a content URI pattern matcher
	// Given a content URI that is passed to the method, it's easy for the
	// UriMatcher tell the difference between a request for all records
	// and a request for a single record.
	private static final UriMatcher URL_MATCHER;
	/**
	 * Identity mapping of the twelve column names, filled in the static block; query installs it
	 * only for the whole-table URI, where a requested column missing from the map makes
	 * SQLiteQueryBuilder reject the query.
	 */
	private static HashMap<String, String> DETAIL_USAGES_PROJECTION_MAP;

	// default sort order for queries
	public static final String DEFAULT_SORT_ORDER = "_id ASC";

	// instance of the database
	private DataHelper dbHelper;

	// ===========================================================
	// Methods
	// ===========================================================

	@Override
	public boolean onCreate() {
		// initializes the database
		dbHelper = new DataHelper(getContext(), true);
		// No database is opened here; query, insert, update and delete each ask dbHelper for a
		// readable or writable database when they run.
		return (dbHelper == null) ? false : true;
	}

	/**
	 * Returns the result of the specified query to the caller
	 */
	@Override
	public Cursor query(Uri url, String[] projectionIn, String selection,
			String[] selectionArgs, String sortOrder) {
		// access a database you can read from

		SQLiteDatabase dbase = dbHelper.getReadableDatabase();
		Cursor cursor = null;

		// constructs an SQL query
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

		// The matched code decides which fixed condition, if any, goes into the builder; the
		// caller's selection is added later in builder.query, and SQLiteQueryBuilder joins it to
		// the appended text with AND, e.g. appended _id=5 plus selection sync=? gives (_id=5) AND
		// (sync=?).
		switch (URL_MATCHER.match(url)) {
		case DETAIL_USAGES:
			// returns all records
			builder.setTables(TABLE_NAME);
			// Only this branch sets the projection map, so only whole-table queries check the
			// requested columns against it; the other branches pass projectionIn to SQLite as
			// given.
			builder.setProjectionMap(DETAIL_USAGES_PROJECTION_MAP);

			break;

		case DETAIL_USAGES__ID:
			// returns records with a matching ID
			builder.setTables(TABLE_NAME);
			// The '#' pattern admits only digits in segment 1 (for .../detail_usages/5 the
			// segments are detail_usages and 5), which is why this value is appended without
			// quoting.
			builder.appendWhere("_id="
					+ url.getPathSegments().get(1));

			break;

		case DETAIL_USAGES_URI:
			// return records based on uri
			builder.setTables(TABLE_NAME);
			// For .../detail_usages/uri/abc the segments are detail_usages, uri, abc, so get(2) is
			// the value; sqlEscapeString wraps it in single quotes and doubles any embedded quote,
			// giving uri='abc'.
			builder.appendWhere("uri="
					+ DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));

			break;

		case DETAIL_USAGES_START_TIME:
			// return records based on start_time
			builder.setTables(TABLE_NAME);
			// Every field branch repeats this pattern: the value arrives as text and is compared
			// as a quoted SQL string literal, e.g. .../start_time/1000 gives start_time='1000'.
			builder.appendWhere("start_time="
					+ DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));

			break;

		case DETAIL_USAGES_END_TIME:
			// return records based on end_time
			builder.setTables(TABLE_NAME);
			builder.appendWhere("end_time="
					+ DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));

			break;

		case DETAIL_USAGES_USER_ID:
			// return records based on user_id
			builder.setTables(TABLE_NAME);
			builder.appendWhere("user_id="
					+ DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));

			break;

		case DETAIL_USAGES_SYNC:
			// return records based on sync
			builder.setTables(TABLE_NAME);
			builder.appendWhere("sync="
					+ DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));

			break;

		case DETAIL_USAGES_APP_NAME:
			// return records based on app_name
			builder.setTables(TABLE_NAME);
			builder.appendWhere("app_name="
					+ DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));

			break;

		case DETAIL_USAGES_BOOK_ID:
			// return records based on book_id
			builder.setTables(TABLE_NAME);
			builder.appendWhere("book_id="
					+ DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));

			break;

		case DETAIL_USAGES_DURATION:
			// return records based on duration
			builder.setTables(TABLE_NAME);
			builder.appendWhere("duration="
					+ DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));

			break;

		case DETAIL_USAGES_CLASS_TYPE:
			// return records based on class_type
			builder.setTables(TABLE_NAME);
			builder.appendWhere("class_type="
					+ DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));

			break;

		case DETAIL_USAGES_FILE_TYPE:
			// return records based on file_type
			builder.setTables(TABLE_NAME);
			builder.appendWhere("file_type="
					+ DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));

			break;

		case DETAIL_USAGES_TIME_ZONE:
			// return records based on time_zone
			builder.setTables(TABLE_NAME);
			builder.appendWhere("time_zone="
					+ DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));

			break;

		default:
			// if nothing matched, it's an error
			throw new IllegalArgumentException("Unknown URL " + url);
		}

		// if no sort order specified, uses the default
		String orderBy = null;
		// TextUtils.isEmpty treats both null and "" as missing, so either falls back to
		// DEFAULT_SORT_ORDER, ascending by _id.
		if (TextUtils.isEmpty(sortOrder)) {
			orderBy = DEFAULT_SORT_ORDER;
		} else {
			orderBy = sortOrder;
		}

		// queries the database
		cursor = builder.query(dbase, projectionIn,
				Utils.selectionStringWithUserId(selection),
				Utils.selectionArgsWithUserId(selectionArgs), null, null,
				orderBy);

		// register the content URI to watch for changes
		cursor.setNotificationUri(getContext().getContentResolver(),
				url);
		// return the result cursor
		return cursor;
	}

	/**
	 * Returns the content-provider-style MIME types of the various types
	 * accessible through this content provider
	 */
	@Override
	public String getType(Uri url) {
		// Returns the directory type only for the whole-table URI and the single-item type for the
		// id URI and every field URI, using the same match codes as the data methods, so a URI
		// rejected here is rejected by them too.
		int match = URL_MATCHER.match(url);
		switch (match) {
		case DETAIL_USAGES:
			return "vnd.android.cursor.dir/vnd.com.altelin.android.content.providers.detail_usages";
		case DETAIL_USAGES__ID:
		case DETAIL_USAGES_URI:
		case DETAIL_USAGES_START_TIME:
		case DETAIL_USAGES_END_TIME:
		case DETAIL_USAGES_USER_ID:
		case DETAIL_USAGES_SYNC:
		case DETAIL_USAGES_APP_NAME:
		case DETAIL_USAGES_BOOK_ID:
		case DETAIL_USAGES_DURATION:
		case DETAIL_USAGES_CLASS_TYPE:
		case DETAIL_USAGES_FILE_TYPE:
		case DETAIL_USAGES_TIME_ZONE:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.detail_usages";

		default:
			throw new IllegalArgumentException("Unknown URL " + url);
		}
	}

	/**
	 * Inserts a record into the database.
	 * 
	 * @param url
	 *            the content URI for the insertion
	 * @param initialValues
	 *            the values to be inserted
	 */
	@Override
	public Uri insert(Uri url, ContentValues initialValues) throws SQLException {
		SQLiteDatabase dbase = dbHelper.getWritableDatabase();

		// A copy of initialValues, or a new empty set when it is null, is handed to
		// Utils.contentValuesWithUserId, so the helper never receives the caller's own object and
		// null is not passed on.
		ContentValues values = Utils
				.contentValuesWithUserId(initialValues != null ? new ContentValues(
						initialValues) : new ContentValues());

		long rowID = 0;
		Uri uri = null;

		switch (URL_MATCHER.match(url)) {
		case DETAIL_USAGES:
			// On a database error insertOrThrow raises SQLException instead of returning -1; the
			// "_id" null-column hack lets an empty value set still form a valid INSERT by writing
			// NULL into _id.
			rowID = dbase.insertOrThrow(TABLE_NAME,
					"_id", values);

			// Only a positive row id counts as success; any other value skips this block, leaves
			// the switch and reaches the SQLException below.
			if (rowID > 0) {
				uri = ContentUris.withAppendedId(CONTENT_URI, rowID);

				// Notifies the new row's URI, e.g. CONTENT_URI/7; Cursor.setNotificationUri in
				// query registers for descendant URIs as well, so a cursor opened on CONTENT_URI
				// is told too.
				getContext().getContentResolver().notifyChange(uri, null);

				return uri;
			}

			break;
		// Row-id and field URIs are not insert targets; only CONTENT_URI reaches the insert above.
		default:
			throw new IllegalArgumentException("Unknown URL " + url);
		}

		// if the insert didn't succeed, then the rowID is <= 0. Throws an
		// exception.
		throw new SQLException("Failed to insert row into " + url);
	}

	/**
	 * Deletes a record from the database. Use the where and whereArgs parameter
	 * to indicate which record(s) to be deleted.
	 * 
	 * @param url
	 *            the content URI of the records to delete
	 * @param where
	 *            the selection condition
	 * @param whereArgs
	 *            the array of values for the selection parameters
	 * @return the number of affected records
	 */
	@Override
	public int delete(Uri url, String where, String[] whereArgs) {
		SQLiteDatabase dbase = dbHelper.getWritableDatabase();

		// The caller's where and whereArgs are replaced by the helper results before the switch,
		// so every branch, including those with a fixed column test, uses the rewritten condition
		// and arguments.
		int count = 0;
		where = Utils.selectionStringWithUserId(where);
		whereArgs = Utils.selectionArgsWithUserId(whereArgs);

		// The fixed column values are inlined as literals rather than bound, so whereArgs still
		// lines up one-to-one with the ? marks in the caller's where.
		switch (URL_MATCHER.match(url)) {
		case DETAIL_USAGES:
			// For the whole-table URI the condition goes straight to SQLiteDatabase.delete, where
			// a null condition deletes every row.
			count = dbase.delete(TABLE_NAME, where, whereArgs);
			break;
		case DETAIL_USAGES__ID:
			String segment = url.getPathSegments().get(1);
			// The fixed test is ANDed with the caller's condition in parentheses, so an OR inside
			// it cannot widen the match: .../detail_usages/5 with where "sync=? OR sync=?" becomes
			// _id=5 AND (sync=? OR sync=?).
			count = dbase.delete(TABLE_NAME, "_id"
					+ "="
					+ segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
					whereArgs);
			break;
		case DETAIL_USAGES_URI:
			// Field values are escaped as in query; e.g. .../app_name/it's yields app_name='it''s'
			// before the caller's condition is appended.
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = dbase.delete(TABLE_NAME, "uri"
					+ "="
					+ segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
					whereArgs);
			break;
		case DETAIL_USAGES_START_TIME:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = dbase.delete(TABLE_NAME, "start_time"
					+ "="
					+ segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
					whereArgs);
			break;
		case DETAIL_USAGES_END_TIME:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = dbase.delete(TABLE_NAME, "end_time"
					+ "="
					+ segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
					whereArgs);
			break;
		case DETAIL_USAGES_USER_ID:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = dbase.delete(TABLE_NAME, "user_id"
					+ "="
					+ segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
					whereArgs);
			break;
		case DETAIL_USAGES_SYNC:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = dbase.delete(TABLE_NAME, "sync"
					+ "="
					+ segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
					whereArgs);
			break;
		case DETAIL_USAGES_APP_NAME:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = dbase.delete(TABLE_NAME, "app_name"
					+ "="
					+ segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
					whereArgs);
			break;
		case DETAIL_USAGES_BOOK_ID:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = dbase.delete(TABLE_NAME, "book_id"
					+ "="
					+ segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
					whereArgs);
			break;
		case DETAIL_USAGES_DURATION:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = dbase.delete(TABLE_NAME, "duration"
					+ "="
					+ segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
					whereArgs);
			break;
		case DETAIL_USAGES_CLASS_TYPE:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = dbase.delete(TABLE_NAME, "class_type"
					+ "="
					+ segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
					whereArgs);
			break;
		case DETAIL_USAGES_FILE_TYPE:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = dbase.delete(TABLE_NAME, "file_type"
					+ "="
					+ segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
					whereArgs);
			break;
		case DETAIL_USAGES_TIME_ZONE:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = dbase.delete(TABLE_NAME, "time_zone"
					+ "="
					+ segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
					whereArgs);
			break;

		default:
			throw new IllegalArgumentException("Unknown URL " + url);
		}

		// Observers of the request URI are notified after every delete that returns, even when
		// count is 0; an exception from the database skips this.
		getContext().getContentResolver().notifyChange(url, null);
		// returns the number of affected rows
		return count;
	}

	/**
	 * Updates records in the database.
	 * 
	 * @param url
	 *            the content URI of the records to update
	 * @param values
	 *            a set of column_name/value pairs to update in the database.
	 *            This must not be null.
	 * @param where
	 *            the selection condition
	 * @param whereArgs
	 *            the array of values for the selection parameters
	 * @return the number of affected records
	 */
	@Override
	public int update(Uri url, ContentValues values, String where,
			String[] whereArgs) {
		SQLiteDatabase dbase = dbHelper.getWritableDatabase();

		int count = 0;
		where = Utils.selectionStringWithUserId(where);
		whereArgs = Utils.selectionArgsWithUserId(whereArgs);

		switch (URL_MATCHER.match(url)) {
		// values is passed to SQLiteDatabase.update as given; that method throws
		// IllegalArgumentException when values is null or empty.
		case DETAIL_USAGES:
			count = dbase
					.update(TABLE_NAME, values, where, whereArgs);
			break;
		case DETAIL_USAGES__ID:
			String segment = url.getPathSegments().get(1);
			// Conditions are composed as in delete: .../detail_usages/5 with where "sync=?" and
			// values {sync=1} updates the rows where _id=5 AND (sync=?).
			count = dbase.update(TABLE_NAME, values, "_id"
					+ "="
					+ segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
					whereArgs);
			break;
		case DETAIL_USAGES_URI:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = dbase.update(TABLE_NAME, values, "uri"
					+ "="
					+ segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
					whereArgs);
			break;
		case DETAIL_USAGES_START_TIME:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = dbase.update(TABLE_NAME, values, "start_time"
					+ "="
					+ segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
					whereArgs);
			break;
		case DETAIL_USAGES_END_TIME:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = dbase.update(TABLE_NAME, values, "end_time"
					+ "="
					+ segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
					whereArgs);
			break;
		case DETAIL_USAGES_USER_ID:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = dbase.update(TABLE_NAME, values, "user_id"
					+ "="
					+ segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
					whereArgs);
			break;
		case DETAIL_USAGES_SYNC:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = dbase.update(TABLE_NAME, values, "sync"
					+ "="
					+ segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
					whereArgs);
			break;
		case DETAIL_USAGES_APP_NAME:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = dbase.update(TABLE_NAME, values, "app_name"
					+ "="
					+ segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
					whereArgs);
			break;
		case DETAIL_USAGES_BOOK_ID:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = dbase.update(TABLE_NAME, values, "book_id"
					+ "="
					+ segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
					whereArgs);
			break;
		case DETAIL_USAGES_DURATION:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = dbase.update(TABLE_NAME, values, "duration"
					+ "="
					+ segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
					whereArgs);
			break;
		case DETAIL_USAGES_CLASS_TYPE:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = dbase.update(TABLE_NAME, values, "class_type"
					+ "="
					+ segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
					whereArgs);
			break;
		case DETAIL_USAGES_FILE_TYPE:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = dbase.update(TABLE_NAME, values, "file_type"
					+ "="
					+ segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
					whereArgs);
			break;
		case DETAIL_USAGES_TIME_ZONE:
			segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = dbase.update(TABLE_NAME, values, "time_zone"
					+ "="
					+ segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
					whereArgs);
			break;

		default:
			throw new IllegalArgumentException("Unknown URL " + url);
		}

		// As in delete, the request URI is notified whatever count is, and the returned count is
		// the number of rows SQLite reports changed.
		getContext().getContentResolver().notifyChange(url, null);
		return count;
	}

	static {
		// Runs once when the class loads, before any provider method can use URL_MATCHER or the
		// projection map; a URI with no registered pattern maps to NO_MATCH.
		URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		// Patterns are matched segment by segment: "#" accepts one all-digit segment and "*" any
		// single segment, so .../detail_usages/12 hits DETAIL_USAGES__ID while
		// .../detail_usages/sync/1 hits DETAIL_USAGES_SYNC.
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase(),
				DETAIL_USAGES);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/#",
				DETAIL_USAGES__ID);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase()
				+ "/uri" + "/*", DETAIL_USAGES_URI);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase()
				+ "/start_time" + "/*", DETAIL_USAGES_START_TIME);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase()
				+ "/end_time" + "/*", DETAIL_USAGES_END_TIME);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase()
				+ "/user_id" + "/*", DETAIL_USAGES_USER_ID);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase()
				+ "/sync" + "/*", DETAIL_USAGES_SYNC);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase()
				+ "/app_name" + "/*", DETAIL_USAGES_APP_NAME);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase()
				+ "/book_id" + "/*", DETAIL_USAGES_BOOK_ID);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase()
				+ "/duration" + "/*", DETAIL_USAGES_DURATION);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase()
				+ "/class_type" + "/*", DETAIL_USAGES_CLASS_TYPE);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase()
				+ "/file_type" + "/*", DETAIL_USAGES_FILE_TYPE);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase()
				+ "/time_zone" + "/*", DETAIL_USAGES_TIME_ZONE);

		// Every key maps to itself, so whole-table queries return columns under their own names; a
		// column left out of this map could not be requested through CONTENT_URI.
		DETAIL_USAGES_PROJECTION_MAP = new HashMap<String, String>();
		DETAIL_USAGES_PROJECTION_MAP.put("_id",
				"_id");
		DETAIL_USAGES_PROJECTION_MAP.put("uri",
				"uri");
		DETAIL_USAGES_PROJECTION_MAP.put("start_time",
				"start_time");
		DETAIL_USAGES_PROJECTION_MAP.put("end_time",
				"end_time");
		DETAIL_USAGES_PROJECTION_MAP.put("user_id",
				"user_id");
		DETAIL_USAGES_PROJECTION_MAP.put("sync",
				"sync");
		DETAIL_USAGES_PROJECTION_MAP.put("app_name",
				"app_name");
		DETAIL_USAGES_PROJECTION_MAP.put("book_id",
				"book_id");
		DETAIL_USAGES_PROJECTION_MAP.put("duration",
				"duration");
		DETAIL_USAGES_PROJECTION_MAP.put("class_type",
				"class_type");
		DETAIL_USAGES_PROJECTION_MAP.put("file_type",
				"file_type");
		DETAIL_USAGES_PROJECTION_MAP.put("time_zone",
				"time_zone");

	}

}
