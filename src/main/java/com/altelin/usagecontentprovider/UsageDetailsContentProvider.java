/*
 * Exposes the usage_details SQLite table through an Android content provider, turning content URIs
 * into query, insert, update and delete calls on a database reached through DataHelper. A static
 * UriMatcher maps each incoming URI to one of eleven integer codes: the whole table, one row by
 * numeric _id, or the rows whose named column equals the value in the last path segment. Query,
 * update and delete first replace their selection and arguments with what the Utils helpers
 * return, then add the URI's own column condition in front; insert instead passes its values
 * through a Utils helper. Each change is announced to the content resolver so cursors registered
 * on the affected URIs can refresh, and onCreate must have set dbHelper before any other call.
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

public class UsageDetailsContentProvider extends ContentProvider{
	
	/**
	 * The matcher recognizes only URIs under this authority, and every public URI below is built
	 * from it, so changing it moves all of them together.
	 */
	private static final String AUTHORITY = "com.schand.mystudygear.com.altelin.android.content.usagedetailscontentprovider";
	/**
	 * Already lowercase, so the toLowerCase calls below leave it unchanged and the matcher paths
	 * equal the table name.
	 */
	private static final String TABLE_NAME = "usage_details";
	/**
	 * Column names used by callers, by the projection map and as the column words in the matcher
	 * paths.
	 */
	public static final String _ID = "_id";
	public static final String URI = "uri";
	public static final String DURATION = "duration";
	public static final String USER_ID = "user_id";
	public static final String COUNT = "count";
	public static final String LAST_USED_TIME = "last_used_time";
	public static final String LAST_USED_DURATION = "last_used_duration";
	public static final String EDIT = "edit";
	public static final String TIME_STAMP = "time_stamp";
	public static final String SYNC = "sync";
	
	/**
	 * Whole-table URI: the only one insert accepts, and the base that insert appends new row ids
	 * to.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/"
			+ TABLE_NAME);
	/**
	 * Resolves to the same path as CONTENT_URI, so the matcher gives it the whole-table code; a
	 * single row is reached by appending a numeric id, as insert does with
	 * ContentUris.withAppendedId.
	 */
	public static final Uri _ID_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/"
			+ TABLE_NAME.toLowerCase());
	/**
	 * These field URIs stop at the column word, while the matcher patterns need one more segment,
	 * so callers append the value: URI_FIELD_CONTENT_URI plus "/abc" matches code 3 and path
	 * segment 2 is "abc". Used without a value they match nothing and the provider throws
	 * IllegalArgumentException.
	 */
	public static final Uri URI_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/"
			+ TABLE_NAME.toLowerCase() + "/" + URI);
	public static final Uri DURATION_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/"
			+ TABLE_NAME.toLowerCase() + "/" + DURATION);
	public static final Uri USER_ID_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/"
			+ TABLE_NAME.toLowerCase() + "/" + USER_ID);
	public static final Uri COUNT_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/"
			+ TABLE_NAME.toLowerCase() + "/" + COUNT);
	public static final Uri LAST_USED_TIME_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/"
			+ TABLE_NAME.toLowerCase() + "/" + LAST_USED_TIME);
	public static final Uri LAST_USED_DURATION_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/"
			+ TABLE_NAME.toLowerCase() + "/" + LAST_USED_DURATION);
	public static final Uri EDIT_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/"
			+ TABLE_NAME.toLowerCase() + "/" + EDIT);
	public static final Uri TIME_STAMP_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/"
			+ TABLE_NAME.toLowerCase() + "/" + TIME_STAMP);	
	public static final Uri SYNC_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/"
			+ TABLE_NAME.toLowerCase() + "/" + SYNC);

	/**
	 * Codes returned by URL_MATCHER and switched on in query, getType, delete and update; they
	 * must stay distinct and differ from NO_MATCH (-1).
	 */
	private static final int USAGE_DETAILS = 1;
	private static final int USAGE_DETAILS__ID = 2;
	private static final int USAGE_DETAILS_URI = 3;
	private static final int USAGE_DETAILS_DURATION = 4;
	private static final int USAGE_DETAILS_USER_ID = 5;
	private static final int USAGE_DETAILS_COUNT = 6;
	private static final int USAGE_DETAILS_LAST_USED_TIME = 7;
	private static final int USAGE_DETAILS_LAST_USED_DURATION = 8;
	private static final int USAGE_DETAILS_EDIT = 9;
	private static final int USAGE_DETAILS_TIME_STAMP = 10;
	private static final int USAGE_DETAILS_SYNC = 11;
	
	/**
	 * Used by query whenever the caller's sortOrder is null or empty.
	 */
	public static final String DEFAULT_SORT_ORDER = "_id ASC";
	/**
	 * The root code NO_MATCH makes any unrecognized URI return -1, which reaches the default
	 * branch that throws.
	 */
	private static final UriMatcher URL_MATCHER = new UriMatcher(
			UriMatcher.NO_MATCH);
	/**
	 * Maps each column to the same name; it is set only for whole-table queries, where
	 * SQLiteQueryBuilder uses it to translate requested columns and rejects a column the map
	 * lacks.
	 */
	private static HashMap<String, String> USAGE_DETAILS_PROJECTION_MAP;
	/**
	 * Assigned in onCreate and used by every other method to open the database.
	 */
	private DataHelper dbHelper;
	
	static {
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase(), USAGE_DETAILS);
		// "#" matches a single all-digit segment, so path segment 1 is numeric by the time it is
		// written unquoted into an _id condition.
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/#",USAGE_DETAILS__ID);
		// "*" matches any one segment; the value sits at index 2, after the table name and the
		// column word.
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/uri/*",USAGE_DETAILS_URI);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/duration/*",USAGE_DETAILS_DURATION);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/user_id/*",USAGE_DETAILS_USER_ID);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/count/*",USAGE_DETAILS_COUNT);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/last_used_time/*",USAGE_DETAILS_LAST_USED_TIME);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/last_used_duration/*",USAGE_DETAILS_LAST_USED_DURATION);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/edit/*",USAGE_DETAILS_EDIT);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/time_stamp/*",USAGE_DETAILS_TIME_STAMP);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/sync/*",USAGE_DETAILS_SYNC);
		USAGE_DETAILS_PROJECTION_MAP = new HashMap<String, String>();
		USAGE_DETAILS_PROJECTION_MAP.put(_ID,_ID);	
		USAGE_DETAILS_PROJECTION_MAP.put(URI, URI);
		USAGE_DETAILS_PROJECTION_MAP.put(DURATION, DURATION);	
		USAGE_DETAILS_PROJECTION_MAP.put(USER_ID, USER_ID);
		USAGE_DETAILS_PROJECTION_MAP.put(COUNT, COUNT);
		USAGE_DETAILS_PROJECTION_MAP.put(LAST_USED_TIME,LAST_USED_TIME);
		USAGE_DETAILS_PROJECTION_MAP.put(LAST_USED_DURATION,LAST_USED_DURATION);
		USAGE_DETAILS_PROJECTION_MAP.put(EDIT, EDIT);
		USAGE_DETAILS_PROJECTION_MAP.put(TIME_STAMP, TIME_STAMP);
		USAGE_DETAILS_PROJECTION_MAP.put(SYNC, SYNC);
	}

	@Override
	public boolean onCreate() {
		// onCreate reports success when this assignment leaves dbHelper non-null.
		dbHelper = new DataHelper(getContext(), true);
		return (dbHelper == null) ? false : true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		
		// The selection and its arguments are replaced by the Utils results before the switch;
		// appendWhere conditions below are joined with this selection by AND inside
		// SQLiteQueryBuilder.
		selection = Utils.selectionStringWithUserId(selection);
		selectionArgs = Utils.selectionArgsWithUserId(selectionArgs);
		
		switch (URL_MATCHER.match(uri)) {
		case USAGE_DETAILS:
			queryBuilder.setTables(TABLE_NAME);
			queryBuilder.setProjectionMap(USAGE_DETAILS_PROJECTION_MAP);
			break;
		case USAGE_DETAILS__ID:
			queryBuilder.setTables(TABLE_NAME);
			// For .../usage_details/42 this appends _id=42 with no quoting, relying on the "#"
			// pattern for a numeric value.
			queryBuilder.appendWhere(_ID + "=" + uri.getPathSegments().get(1));
			break;
		case USAGE_DETAILS_URI:
			queryBuilder.setTables(TABLE_NAME);
			// sqlEscapeString wraps the segment in single quotes and doubles any quote inside it,
			// so abc becomes 'abc' and it's becomes 'it''s'. These branches set no projection map,
			// so projection names go to SQL as given.
			queryBuilder.appendWhere(URI + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
			break;
		case USAGE_DETAILS_DURATION:
			queryBuilder.setTables(TABLE_NAME);
			queryBuilder.appendWhere(DURATION + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
			break;
		case USAGE_DETAILS_USER_ID:
			queryBuilder.setTables(TABLE_NAME);
			queryBuilder.appendWhere(USER_ID + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
			break;
		case USAGE_DETAILS_COUNT:
			queryBuilder.setTables(TABLE_NAME);
			queryBuilder.appendWhere(COUNT + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
			break;
		case USAGE_DETAILS_LAST_USED_TIME:
			queryBuilder.setTables(TABLE_NAME);
			queryBuilder.appendWhere(LAST_USED_TIME + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
			break;
		case USAGE_DETAILS_LAST_USED_DURATION:
			queryBuilder.setTables(TABLE_NAME);
			queryBuilder.appendWhere(LAST_USED_DURATION + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
			break;
		case USAGE_DETAILS_EDIT:
			queryBuilder.setTables(TABLE_NAME);
			queryBuilder.appendWhere(EDIT + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
			break;
		case USAGE_DETAILS_TIME_STAMP:
			queryBuilder.setTables(TABLE_NAME);
			queryBuilder.appendWhere(TIME_STAMP + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
			break;
		case USAGE_DETAILS_SYNC:
			queryBuilder.setTables(TABLE_NAME);
			queryBuilder.appendWhere(SYNC + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
			break;	
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
		// No grouping or having clause; an empty sortOrder falls back to "_id ASC".
		Cursor  c = queryBuilder.query(db,projection, selection, selectionArgs,null, null,TextUtils.isEmpty(sortOrder) ? DEFAULT_SORT_ORDER : sortOrder);
		// Registers the cursor on the requested URI; a cursor registered this way is also told of
		// changes to descendant URIs, so one on CONTENT_URI hears insert's notification for
		// CONTENT_URI/7.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		// Only the whole-table code gets the directory type; the id code and every column-value
		// code get the single-item type, including value matches on columns that may hold repeated
		// values.
		switch (URL_MATCHER.match(uri)) {
		case USAGE_DETAILS:
			return "vnd.android.cursor.dir/vnd.com.altelin.android.content.providers.usage_details";
		case USAGE_DETAILS__ID:			
		case USAGE_DETAILS_URI:
		case USAGE_DETAILS_DURATION:	
		case USAGE_DETAILS_USER_ID:
		case USAGE_DETAILS_COUNT:
		case USAGE_DETAILS_LAST_USED_TIME:	
		case USAGE_DETAILS_LAST_USED_DURATION:
		case USAGE_DETAILS_EDIT:
		case USAGE_DETAILS_TIME_STAMP:	
		case USAGE_DETAILS_SYNC:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.usage_details";
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Copies the caller's values so the helper below works on a separate object; null input
		// becomes an empty set.
		ContentValues values=(initialValues != null) ? new ContentValues(initialValues) : new ContentValues();
		
		// The values actually inserted are whatever this helper returns.
		values = Utils.contentValuesWithUserId(values);		
		// Only the whole-table URI is accepted; the check runs after the writable database is
		// opened, so an unknown URI still opens it before throwing.
		if (URL_MATCHER.match(uri) != USAGE_DETAILS) {
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
		// Passing _ID as the null-column hack lets an empty value set insert a row with _id NULL
		// instead of issuing an INSERT with no columns; SQLiteDatabase.insert returns -1 on
		// failure.
		long rowId = db.insert(TABLE_NAME, _ID,values);
	
		// A positive row id counts as success; -1 falls through to the SQLException below.
		if (rowId > 0) {
			// Row id 7 gives CONTENT_URI/7, which the matcher later maps to the single-row code.
			Uri uriWithRowId = ContentUris.withAppendedId(CONTENT_URI, rowId);
			getContext().getContentResolver().notifyChange(uriWithRowId, null);
			return uriWithRowId;
		}
		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();		
		// As in query, the Utils results replace the caller's selection and arguments before any
		// branch uses them.
		selection = Utils.selectionStringWithUserId(selection);
		selectionArgs = Utils.selectionArgsWithUserId(selectionArgs);
		int rowsDeleted = 0;
		switch (URL_MATCHER.match(uri)) {
		case USAGE_DETAILS:
			// The whole-table case passes the rewritten selection straight through;
			// SQLiteDatabase.delete with a null where clause removes every row.
			rowsDeleted = db.delete(TABLE_NAME, selection,selectionArgs);
			break;
		case USAGE_DETAILS__ID:
			String segment_id = uri.getPathSegments().get(1);
			// For /usage_details/5 and selection "sync=?" the clause becomes "_id=5 AND (sync=?)";
			// the parentheses keep an OR inside the selection from escaping the id condition.
			// selectionArgs bind only to placeholders in the selection, since the URI value is
			// written into the text.
			rowsDeleted = db.delete(TABLE_NAME, _ID + "=" + segment_id+ (!TextUtils.isEmpty(selection) ? " AND ("+ selection + ')' : ""),selectionArgs);
			break;
		case USAGE_DETAILS_URI:
			// The column value is quoted with sqlEscapeString before being joined to the selection
			// the same way as the id case.
			String segment_uri = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			rowsDeleted = db.delete(TABLE_NAME, URI + "=" + segment_uri+ (!TextUtils.isEmpty(selection) ? " AND ("+ selection + ')' : ""),selectionArgs);
			break;
		case USAGE_DETAILS_DURATION:
			String segment_duration = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			rowsDeleted = db.delete(TABLE_NAME, DURATION + "=" + segment_duration+ (!TextUtils.isEmpty(selection) ? " AND ("+ selection + ')' : ""),selectionArgs);
			break;	
		case USAGE_DETAILS_USER_ID:
			String segment_userId = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			rowsDeleted = db.delete(TABLE_NAME, USER_ID + "=" + segment_userId+ (!TextUtils.isEmpty(selection) ? " AND ("+ selection + ')' : ""),selectionArgs);
			break;	
		case USAGE_DETAILS_COUNT:
			String segment_count = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			rowsDeleted = db.delete(TABLE_NAME, COUNT + "=" + segment_count+ (!TextUtils.isEmpty(selection) ? " AND ("+ selection + ')' : ""),selectionArgs);
			break;
		case USAGE_DETAILS_LAST_USED_TIME:
			String segment_lastUsedTime = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			rowsDeleted = db.delete(TABLE_NAME, LAST_USED_TIME + "=" + segment_lastUsedTime+ (!TextUtils.isEmpty(selection) ? " AND ("+ selection + ')' : ""),selectionArgs);
			break;	
		case USAGE_DETAILS_LAST_USED_DURATION:
			String segment_lastUsedDuration = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			rowsDeleted = db.delete(TABLE_NAME, LAST_USED_DURATION + "=" + segment_lastUsedDuration+ (!TextUtils.isEmpty(selection) ? " AND ("+ selection + ')' : ""),selectionArgs);
			break;
		case USAGE_DETAILS_EDIT:
			String segment_edit = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			rowsDeleted = db.delete(TABLE_NAME, EDIT + "=" + segment_edit+ (!TextUtils.isEmpty(selection) ? " AND ("+ selection + ')' : ""),selectionArgs);
			break;	
		case USAGE_DETAILS_TIME_STAMP:
			String segment_timeStamp = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			rowsDeleted = db.delete(TABLE_NAME, TIME_STAMP + "=" + segment_timeStamp+ (!TextUtils.isEmpty(selection) ? " AND ("+ selection + ')' : ""),selectionArgs);
			break;	
		case USAGE_DETAILS_SYNC:
			String segment_sync = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			rowsDeleted = db.delete(TABLE_NAME, SYNC + "=" + segment_sync+ (!TextUtils.isEmpty(selection) ? " AND ("+ selection + ')' : ""),selectionArgs);
			break;	
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
		
		// Notifies the requested URI even when no rows were deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsDeleted;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Same selection rewrite as query and delete, applied before the matcher decides the
		// branch.
		selection = Utils.selectionStringWithUserId(selection);
		selectionArgs = Utils.selectionArgsWithUserId(selectionArgs);
		int rowsUpdated=0;
		switch (URL_MATCHER.match(uri)) {
		case USAGE_DETAILS:
			// Whole-table update uses the rewritten selection alone; values are passed through
			// unchanged.
			rowsUpdated = db.update(TABLE_NAME, values, selection,selectionArgs);
			break;
		case USAGE_DETAILS__ID:
			String segment_id = uri.getPathSegments().get(1);
			// Builds the same "column=value AND (selection)" clause as delete, with the numeric id
			// unquoted.
			rowsUpdated = db.update(TABLE_NAME, values,_ID + "=" + segment_id+ (!TextUtils.isEmpty(selection) ? " AND ("+ selection + ')' : ""),selectionArgs);
			break;
		case USAGE_DETAILS_URI:
			// Quoted with sqlEscapeString, so the value is written into the clause as a string
			// literal.
			String segment_uri = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			rowsUpdated = db.update(TABLE_NAME, values,URI + "=" + segment_uri+ (!TextUtils.isEmpty(selection) ? " AND ("+ selection + ')' : ""),selectionArgs);
			break;
		case USAGE_DETAILS_DURATION:
			String segment_duration = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			rowsUpdated = db.update(TABLE_NAME, values,DURATION + "=" + segment_duration+ (!TextUtils.isEmpty(selection) ? " AND ("+ selection + ')' : ""),selectionArgs);
			break;
		case USAGE_DETAILS_USER_ID:
			String segment_userId = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			rowsUpdated = db.update(TABLE_NAME, values,USER_ID + "=" + segment_userId+ (!TextUtils.isEmpty(selection) ? " AND ("+ selection + ')' : ""),selectionArgs);
			break;
		case USAGE_DETAILS_COUNT:
			String segment_count = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			rowsUpdated = db.update(TABLE_NAME, values,COUNT + "=" + segment_count+ (!TextUtils.isEmpty(selection) ? " AND ("+ selection + ')' : ""),selectionArgs);
			break;
		case USAGE_DETAILS_LAST_USED_TIME:
			String segment_lastUsedTime = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			rowsUpdated = db.update(TABLE_NAME, values,LAST_USED_TIME + "=" + segment_lastUsedTime+ (!TextUtils.isEmpty(selection) ? " AND ("+ selection + ')' : ""),selectionArgs);
			break;
		case USAGE_DETAILS_LAST_USED_DURATION:
			String segment_lastUsedDuration = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			rowsUpdated = db.update(TABLE_NAME, values,LAST_USED_DURATION + "=" + segment_lastUsedDuration+ (!TextUtils.isEmpty(selection) ? " AND ("+ selection + ')' : ""),selectionArgs);
			break;
		case USAGE_DETAILS_EDIT:
			String segment_edit = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			rowsUpdated = db.update(TABLE_NAME, values,EDIT + "=" + segment_edit+ (!TextUtils.isEmpty(selection) ? " AND ("+ selection + ')' : ""),selectionArgs);
			break;
		case USAGE_DETAILS_TIME_STAMP:
			String segment_timeStamp = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			rowsUpdated = db.update(TABLE_NAME, values,TIME_STAMP + "=" + segment_timeStamp+ (!TextUtils.isEmpty(selection) ? " AND ("+ selection + ')' : ""),selectionArgs);
			break;
		case USAGE_DETAILS_SYNC:
			String segment_sync = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			rowsUpdated = db.update(TABLE_NAME, values,SYNC + "=" + segment_sync+ (!TextUtils.isEmpty(selection) ? " AND ("+ selection + ')' : ""),selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
		
		// Notifies the requested URI regardless of how many rows changed, and returns the count
		// from SQLiteDatabase.update.
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsUpdated;
	}
}
