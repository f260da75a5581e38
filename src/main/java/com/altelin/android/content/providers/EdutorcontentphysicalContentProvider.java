/*
 * Exposes one SQLite table of content records through Android content URIs and reopens its
 * database whenever the catalog's current book changes. Each of query, insert, delete and update
 * first refreshes bookPath from AltelinCatalog, then calls onCreate, which keeps the open
 * ContentDataHelper if the book is unchanged or otherwise closes it and opens a new one. A static
 * UriMatcher then maps the URI to the whole table, one row id, or one column equal to a value from
 * the last path segment. That match becomes a WHERE clause joined with any caller selection, and
 * observers of the URI are notified of changes.
 */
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

import c3.e1.w0.NCIS;

import com.altelin.android.constants.Constants;
import com.altelin.android.content.ContentDataHelper;
import com.altelin.android.content.AltelinBook;
import com.altelin.android.content.AltelinCatalog;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

public class EdutorcontentphysicalContentProvider extends ContentProvider {
	/**
	 * Every URI constant and matcher pattern below is built from this authority, so changing it
	 * changes all of them together.
	 */
	private static final String AUTHORITY = "com.schand.mystudygear.com.altelin.android.content.providers.edutorcontentphysicalcontentprovider";
	private static final String TABLE_NAME = "edutorcontentphysical";
	
	/**
	 * Column names of the table, shared by the projection map, the matcher's field patterns and
	 * the WHERE clauses built in query, delete and update.
	 */
	public static final String _ID = "_id";
	public static final String URI = "uri";
	public static final String SRC = "src";
	public static final String MIME_TYPE = "mime_type";
	public static final String NAV_LABELTEXT = "nav_labeltext";
	public static final String NAV_LABELIMG = "nav_labelimg";
	public static final String EXTRAS = "extras";
	public static final String UID = "uid";
	public static final String PUBLISHER_ID = "publisher_id";

public static final String UPDATED_AT = "updated_at";
public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY +  "/" + TABLE_NAME);
	public static final Uri _ID_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase());
	/**
	 * These field URIs match nothing on their own, because each pattern needs one more segment; a
	 * caller appends the value, so URI_FIELD_CONTENT_URI plus "/abc" selects rows whose uri column
	 * is 'abc'.
	 */
	public static final Uri URI_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/uri");
	public static final Uri SRC_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/src");
	public static final Uri MIME_TYPE_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/mime_type");
	public static final Uri NAV_LABELTEXT_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/nav_labeltext");
	public static final Uri NAV_LABELIMG_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/nav_labelimg");
	public static final Uri EXTRAS_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/extras");
	public static final Uri UID_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/uid");
	public static final Uri PUBLISHER_ID_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/publisher_id");

public static final Uri UPDATED_AT_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/updated_at");
/**
 * Used by query only when the caller passes a null or empty sort order.
 */
public static final String DEFAULT_SORT_ORDER = _ID + " ASC";


/**
 * Match codes returned by URL_MATCHER; each pattern has its own code (1 to 11), and the switch
 * statements in query, getType, delete and update all branch on them.
 */
private static final int EDUTORCONTENTPHYSICAL = 1;

private static final int EDUTORCONTENTPHYSICAL__ID = 2;
	private static final int EDUTORCONTENTPHYSICAL_URI = 3;
	private static final int EDUTORCONTENTPHYSICAL_SRC = 4;
	private static final int EDUTORCONTENTPHYSICAL_MIME_TYPE = 5;
	private static final int EDUTORCONTENTPHYSICAL_NAV_LABELTEXT = 5+1;
	private static final int EDUTORCONTENTPHYSICAL_NAV_LABELIMG = 5+2;
	private static final int EDUTORCONTENTPHYSICAL_EXTRAS = 5+3;
	private static final int EDUTORCONTENTPHYSICAL_UID = 5+4;
	private static final int EDUTORCONTENTPHYSICAL_PUBLISHER_ID = 5+5;

private static final int EDUTORCONTENTPHYSICAL_UPDATED_AT = 5+6;

	private static final UriMatcher URL_MATCHER;
	/**
	 * Maps each exposed column to itself; query sets it only for the whole-table URI, where it
	 * limits which column names a projection may request.
	 */
	private static HashMap<String, String> EDUTORCONTENTPHYSICAL_PROJECTION_MAP;
	
	static {
	 // NO_MATCH is what match returns for an unregistered URI, which falls to the default branches
	 // that throw IllegalArgumentException.
	 URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	 URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase(), EDUTORCONTENTPHYSICAL);
	 // "#" accepts only a numeric segment, so path segment 1 is all digits when query, delete or
	 // update put it into SQL without quoting.
	 URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/#", EDUTORCONTENTPHYSICAL__ID);
	 // "*" accepts any single segment; that segment is path segment 2 and is always quoted before
	 // it reaches SQL.
	 URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/uri/*", EDUTORCONTENTPHYSICAL_URI);
	 URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/src/*", EDUTORCONTENTPHYSICAL_SRC);
	 URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/mime_type/*", EDUTORCONTENTPHYSICAL_MIME_TYPE);
	 URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/nav_labeltext/*", EDUTORCONTENTPHYSICAL_NAV_LABELTEXT);
	 URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/nav_labelimg/*", EDUTORCONTENTPHYSICAL_NAV_LABELIMG);
	 URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/extras/*", EDUTORCONTENTPHYSICAL_EXTRAS);
	 URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/uid/*", EDUTORCONTENTPHYSICAL_UID);
	 URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/publisher_id/*", EDUTORCONTENTPHYSICAL_PUBLISHER_ID);

	 URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/updated_at/*", EDUTORCONTENTPHYSICAL_UPDATED_AT);
	 EDUTORCONTENTPHYSICAL_PROJECTION_MAP = new HashMap<String, String>();
	 EDUTORCONTENTPHYSICAL_PROJECTION_MAP.put(_ID, _ID);
	 EDUTORCONTENTPHYSICAL_PROJECTION_MAP.put(URI, URI);
	 EDUTORCONTENTPHYSICAL_PROJECTION_MAP.put(SRC, SRC);
	 EDUTORCONTENTPHYSICAL_PROJECTION_MAP.put(MIME_TYPE, MIME_TYPE);
	 EDUTORCONTENTPHYSICAL_PROJECTION_MAP.put(NAV_LABELTEXT, NAV_LABELTEXT);
	 EDUTORCONTENTPHYSICAL_PROJECTION_MAP.put(NAV_LABELIMG, NAV_LABELIMG);
	 EDUTORCONTENTPHYSICAL_PROJECTION_MAP.put(EXTRAS, EXTRAS);
	 EDUTORCONTENTPHYSICAL_PROJECTION_MAP.put(UID, UID);
	 EDUTORCONTENTPHYSICAL_PROJECTION_MAP.put(PUBLISHER_ID, PUBLISHER_ID);

	 EDUTORCONTENTPHYSICAL_PROJECTION_MAP.put(UPDATED_AT, UPDATED_AT);
	}
	 /**
	  * Helper for the database that is open now; it is replaced whenever bookPath differs from
	  * openedBookPath.
	  */
	 private ContentDataHelper dbHelper;
	 /**
	  * Folder of the current book with a trailing "/", set by refreshBook and query; it stays null
	  * until a current book is found.
	  */
	 private String bookPath = null;
		private String dbPath = null;
		/**
		 * The bookPath the current dbHelper was opened for; onCreate compares it with bookPath to
		 * decide whether to reopen.
		 */
		private String openedBookPath = null;
	 /**
	  * Also called on every request, so it must stay cheap when nothing changed: it returns true
	  * at once if a helper exists for the same bookPath, and otherwise builds a new helper,
	  * returning false only when the file path lookup fails.
	  */
	 @Override
	 public synchronized boolean onCreate() {
		 /**
			 * check db path. If there is a change in book, means that we have to
			 * update the db path as well
			 * */
			if (dbHelper != null && TextUtils.equals(bookPath, openedBookPath)) {
				return true;
			}
			// Without the encrypted branch, the database is AltelinContent.db inside the book
			// folder; on the framework's first call bookPath is still null.
			dbPath = bookPath;
			String filename = "AltelinContent.db";
			try {
				// In this branch the directory and file name come from the path returned by
				// NCIS.handleNCISFilePath for a relative AltelinContent.db, not from bookPath.
				if (Constants.CHIP_TYPE_OPEN_ENCRYPTED) {
				dbPath = NCIS.handleNCISFilePath(new File(
						"AltelinContent.db"), this.getContext()).getOfsFilePath();
				// The last "/" segment becomes the file name and is removed from the path, so
				// "/x/y/AltelinContent.db" gives filename "AltelinContent.db" and dbPath "/x/y/".
				filename = dbPath.split("/")[dbPath.split("/").length - 1];
				dbPath = dbPath.replace(filename, "");
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return false;
			}

			// The old helper is closed before it is replaced so the database opened for the
			// previous book is not left open.
			if (dbHelper != null)
				dbHelper.close();
			
			// openedBookPath is set only after the new helper exists, so the next call with the
			// same bookPath takes the early return.
			dbHelper = new ContentDataHelper(getContext(),true,filename,dbPath);
			openedBookPath = bookPath;
	 return (dbHelper == null) ? false : true;
	 }

	 /**
	  * Copies the current book's folder into bookPath and reopens the database if it changed;
	  * insert, delete and update call it first and throw SQLException when it returns false.
	  */
	 private synchronized boolean refreshBook() {
			AltelinBook currentBook = AltelinCatalog.getinstance()
					.getCurrentBook();
			// With no current book the previous bookPath is kept, so requests go on using the last
			// book's database.
			if (currentBook != null) {
				bookPath = currentBook.getBookFilePath() + "/";
			}
			return this.onCreate();
	 }
	 /**
	  * Repeats refreshBook's steps inline, then returns null rather than throwing when the
	  * database cannot be opened or read; an unknown URI still throws IllegalArgumentException.
	  */
	 @Override
	 public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		 	// First lets get path for current book in store
			AltelinBook currentBook = AltelinCatalog.getinstance()
					.getCurrentBook();

			if (currentBook != null) {
				bookPath = currentBook.getBookFilePath() + "/";
			}
			// Must run before dbHelper is used, because it is what creates dbHelper on the first
			// request and swaps it after a book change.
			if (!this.onCreate()) {
				return null;
			}

			SQLiteDatabase db = dbHelper.getReadableDatabase();

			if (db == null) {
				return null;
			}

	 SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
	 switch (URL_MATCHER.match(uri)) {

	// Only this case sets the projection map; the id and field cases query the table without one.
	case EDUTORCONTENTPHYSICAL:
	 qb.setTables(TABLE_NAME);
	 qb.setProjectionMap(EDUTORCONTENTPHYSICAL_PROJECTION_MAP);
	 break;
		case EDUTORCONTENTPHYSICAL__ID:
	 qb.setTables(TABLE_NAME);
	 // The id goes in unquoted, which the "#" pattern allows because it matched digits only.
	 qb.appendWhere(_ID + "=" + uri.getPathSegments().get(1));
	 break;
case EDUTORCONTENTPHYSICAL_URI:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(URI + "=");
			// appendWhereEscapeString quotes the value, so a segment such as it's becomes 'it''s'
			// in the WHERE clause.
			qb.appendWhereEscapeString(uri.getPathSegments().get(2));
	 break;
case EDUTORCONTENTPHYSICAL_SRC:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(SRC + "=");
			qb.appendWhereEscapeString(uri.getPathSegments().get(2));
	 break;
case EDUTORCONTENTPHYSICAL_MIME_TYPE:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(MIME_TYPE + "=");
			qb.appendWhereEscapeString(uri.getPathSegments().get(2));
	 break;
case EDUTORCONTENTPHYSICAL_NAV_LABELTEXT:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(NAV_LABELTEXT + "=");
			qb.appendWhereEscapeString(uri.getPathSegments().get(2));
	 break;
case EDUTORCONTENTPHYSICAL_NAV_LABELIMG:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(NAV_LABELIMG + "=");
			qb.appendWhereEscapeString(uri.getPathSegments().get(2));
	 break;
case EDUTORCONTENTPHYSICAL_EXTRAS:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(EXTRAS + "=");
			qb.appendWhereEscapeString(uri.getPathSegments().get(2));
	 break;
case EDUTORCONTENTPHYSICAL_UID:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(UID + "=");
			qb.appendWhereEscapeString(uri.getPathSegments().get(2));
	 break;
case EDUTORCONTENTPHYSICAL_PUBLISHER_ID:

				qb.setTables(TABLE_NAME);
				qb.appendWhere(PUBLISHER_ID + "=");
				qb.appendWhereEscapeString(uri.getPathSegments().get(2));
				break;

				case EDUTORCONTENTPHYSICAL_UPDATED_AT:
	 qb.setTables(TABLE_NAME);
	 qb.appendWhere(UPDATED_AT + "=");
	 qb.appendWhereEscapeString(uri.getPathSegments().get(2));
	 break;
				default:
	 throw new IllegalArgumentException("Unknown URL " + uri);
	 }
	 String orderBy;
	 // An empty string counts as no order, so "" and null both sort by _id ascending.
	 if (TextUtils.isEmpty(sortOrder)) {
	 orderBy = DEFAULT_SORT_ORDER;
	 } else {
	 orderBy = sortOrder;
	 }
	 Cursor c = qb.query(db, projection, selection, selectionArgs, null, null,	 orderBy);
	 // Registers the cursor for changes to this URI, so the notifyChange calls in insert, delete
	 // and update can refresh open cursors.
	 c.setNotificationUri(getContext().getContentResolver(), uri);
	 return c;
	 }
	 /**
	  * Uses only the static matcher, so it needs no lock and opens no database; the whole-table
	  * URI is a directory type and every other match is reported as an item type.
	  */
	 @Override
	 public String getType(Uri uri) {
	 switch (URL_MATCHER.match(uri)) {
	case EDUTORCONTENTPHYSICAL:
			return "vnd.android.cursor.dir/vnd.com.altelin.android.content.providers.edutorcontentphysical";
	case EDUTORCONTENTPHYSICAL__ID:
case EDUTORCONTENTPHYSICAL_URI:
case EDUTORCONTENTPHYSICAL_SRC:
case EDUTORCONTENTPHYSICAL_MIME_TYPE:
case EDUTORCONTENTPHYSICAL_NAV_LABELTEXT:
case EDUTORCONTENTPHYSICAL_NAV_LABELIMG:
case EDUTORCONTENTPHYSICAL_EXTRAS:
case EDUTORCONTENTPHYSICAL_UID:
case EDUTORCONTENTPHYSICAL_PUBLISHER_ID:
case EDUTORCONTENTPHYSICAL_UPDATED_AT:
	return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentphysical";
	default:
	 throw new IllegalArgumentException("Unknown URL " + uri);
	 }
	 }

	 /**
	  * Rows can only be added through the whole-table URI; the result is CONTENT_URI with the new
	  * row id appended, for example .../edutorcontentphysical/42.
	  */
	 @Override
	 public synchronized Uri insert(Uri uri, ContentValues initialValues) {
	 if (!refreshBook()) {
	 throw new SQLException("Database not available for " + uri);
	 }
	 // The database is opened before the URI is checked, so an unknown URI still triggers
	 // refreshBook and opens the database before the exception.
	 SQLiteDatabase db = dbHelper.getWritableDatabase();
	 ContentValues values;
	 if (initialValues != null) {
	 // Inserts a copy so the caller's ContentValues object is not the one handed to the database.
	 values = new ContentValues(initialValues);
	 } else {
	 values = new ContentValues();
	 }
	 switch (URL_MATCHER.match(uri)) {
	case EDUTORCONTENTPHYSICAL:
	 break;
	 default:
	 throw new IllegalArgumentException("Unknown URL " + uri);
	 }
	 // Passing _ID as the null-column hack lets an empty ContentValues still insert a row; insert
	 // returns -1 on failure, which falls through to the exception below.
	 long rowId = db.insert(TABLE_NAME, _ID, values);
	 if (rowId > 0) {
	 Uri edutorcontentphysicalUri = ContentUris.withAppendedId(CONTENT_URI, rowId);
	 getContext().getContentResolver().notifyChange(edutorcontentphysicalUri, null);
	 return edutorcontentphysicalUri;
	 }
	 throw new SQLException("Failed to insert row into " + uri);
	 }
	 /**
	  * Returns the number of rows removed; for id and field URIs the caller's where is ANDed with
	  * the URI's own condition and whereArgs bind only to placeholders in that where.
	  */
	 @Override
	 public synchronized int delete(Uri uri, String where, String[] whereArgs) {
	 if (!refreshBook()) {
	 throw new SQLException("Database not available for " + uri);
	 }
	 SQLiteDatabase db = dbHelper.getWritableDatabase();
	 int count;
	 switch (URL_MATCHER.match(uri)) {
	case EDUTORCONTENTPHYSICAL:
	 count = db.delete(TABLE_NAME, where, whereArgs);
	 break;
	case EDUTORCONTENTPHYSICAL__ID: {
	 String _idPath = uri.getPathSegments().get(1);
	 // With id 5 and where "src=?" the clause becomes "_id=5 AND (src=?)"; the parentheses keep an
	 // OR in the caller's where from escaping the id condition.
	 count = db.delete(TABLE_NAME, _ID + "=" + _idPath + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
	 }
	break;
case EDUTORCONTENTPHYSICAL_URI: {
	 // The field value is quoted with sqlEscapeString, the same quoting query uses through
	 // appendWhereEscapeString.
	 String valuePath = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
	 count = db.delete(TABLE_NAME, URI + "=" + valuePath + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
 }
	break;
case EDUTORCONTENTPHYSICAL_SRC: {
	 String valuePath = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
	 count = db.delete(TABLE_NAME, SRC + "=" + valuePath + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
 }
	break;
case EDUTORCONTENTPHYSICAL_MIME_TYPE: {
	 String valuePath = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
	 count = db.delete(TABLE_NAME, MIME_TYPE + "=" + valuePath + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
 }
	break;
case EDUTORCONTENTPHYSICAL_NAV_LABELTEXT: {
	 String valuePath = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
	 count = db.delete(TABLE_NAME, NAV_LABELTEXT + "=" + valuePath + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
 }
	break;
case EDUTORCONTENTPHYSICAL_NAV_LABELIMG: {
	 String valuePath = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
	 count = db.delete(TABLE_NAME, NAV_LABELIMG + "=" + valuePath + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
 }
	break;
case EDUTORCONTENTPHYSICAL_EXTRAS: {
	 String valuePath = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
	 count = db.delete(TABLE_NAME, EXTRAS + "=" + valuePath + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
 }
	break;
case EDUTORCONTENTPHYSICAL_UID: {
	 String valuePath = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
	 count = db.delete(TABLE_NAME, UID + "=" + valuePath + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
 }
	break;
case EDUTORCONTENTPHYSICAL_PUBLISHER_ID: {
	 String valuePath = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
	 count = db.delete(TABLE_NAME, PUBLISHER_ID + "=" + valuePath + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
 }
	break;
case EDUTORCONTENTPHYSICAL_UPDATED_AT: {
	 String valuePath = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
	 count = db.delete(TABLE_NAME, UPDATED_AT + "=" + valuePath + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
 }
	break;
	default:
	 throw new IllegalArgumentException("Unknown URL " + uri);
	 }
	 // Notification goes to the URI as given, even when count is 0, and reaches cursors registered
	 // on it by query.
	 getContext().getContentResolver().notifyChange(uri, null);
	 return count;
	 }
	 /**
	  * Applies values to the rows chosen the same way as delete: the whole table through the
	  * caller's where, or the URI's id or field condition ANDed with it, and returns the number of
	  * rows changed.
	  */
	 @Override
	 public synchronized int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
	 if (!refreshBook()) {
	 throw new SQLException("Database not available for " + uri);
	 }
	 SQLiteDatabase db = dbHelper.getWritableDatabase();
	 int count;
	 switch (URL_MATCHER.match(uri)) {
	case EDUTORCONTENTPHYSICAL:
	 // A null where here updates every row of the table.
	 count = db.update(TABLE_NAME, values, where, whereArgs);
	 break;
	case EDUTORCONTENTPHYSICAL__ID: {
	 String _idPath = uri.getPathSegments().get(1);
	 count = db.update(TABLE_NAME, values, _ID + "=" + _idPath + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
 }
	break;
case EDUTORCONTENTPHYSICAL_URI: {
	 String valuePath = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
	 count = db.update(TABLE_NAME, values, URI + "=" + valuePath + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
 }
	break;
case EDUTORCONTENTPHYSICAL_SRC: {
	 String valuePath = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
	 count = db.update(TABLE_NAME, values, SRC + "=" + valuePath + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
 }
	break;
case EDUTORCONTENTPHYSICAL_MIME_TYPE: {
	 String valuePath = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
	 count = db.update(TABLE_NAME, values, MIME_TYPE + "=" + valuePath + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
 }
	break;
case EDUTORCONTENTPHYSICAL_NAV_LABELTEXT: {
	 String valuePath = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
	 count = db.update(TABLE_NAME, values, NAV_LABELTEXT + "=" + valuePath + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
 }
	break;
case EDUTORCONTENTPHYSICAL_NAV_LABELIMG: {
	 String valuePath = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
	 count = db.update(TABLE_NAME, values, NAV_LABELIMG + "=" + valuePath + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
 }
	break;
case EDUTORCONTENTPHYSICAL_EXTRAS: {
	 String valuePath = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
	 count = db.update(TABLE_NAME, values, EXTRAS + "=" + valuePath + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
 }
	break;
case EDUTORCONTENTPHYSICAL_UID: {
	 String valuePath = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
	 count = db.update(TABLE_NAME, values, UID + "=" + valuePath + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
 }
	break;
case EDUTORCONTENTPHYSICAL_PUBLISHER_ID: {
	 String valuePath = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
	 count = db.update(TABLE_NAME, values, PUBLISHER_ID + "=" + valuePath + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
 }
	break;
case EDUTORCONTENTPHYSICAL_UPDATED_AT: {
	 String valuePath = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
	 count = db.update(TABLE_NAME, values, UPDATED_AT + "=" + valuePath + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
 }
	break;
	default:
	 throw new IllegalArgumentException("Unknown URL " + uri);
	 }
	 // As in delete, observers of the request URI are notified whether or not any row changed.
	 getContext().getContentResolver().notifyChange(uri, null);
	 return count;
	 }
	}
