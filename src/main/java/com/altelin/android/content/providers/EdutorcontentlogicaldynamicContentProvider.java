/*
 * Exposes one SQLite table through the Android content provider interface, using a static
 * UriMatcher to turn each incoming content URI into one of twenty integer codes. Code 1 addresses
 * the whole table, code 2 addresses a single row by its numeric _id, and codes 3 to 20 address the
 * rows whose named column equals the last path segment. query, delete and update each turn the
 * matched code into a WHERE fragment and combine it with the caller's own selection, while insert
 * accepts only the whole-table URI. All four methods get their SQLiteDatabase from the
 * DynamicContentDataHelper created in onCreate. The methods that change data notify
 * ContentResolver observers afterwards, and query registers its cursor for those notifications.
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

import com.altelin.android.content.DynamicContentDataHelper;

import java.util.HashMap;

/**
 * Each instance holds only its helper; the matcher, the projection map and all URI and column
 * constants are static and shared by every instance.
 */
public class EdutorcontentlogicaldynamicContentProvider extends ContentProvider {

	/**
	 * Match codes returned by URL_MATCHER.match; query, getType, delete and update each switch on
	 * them, so a new column needs a code here, a matcher entry and a case in every one of those
	 * switches. Codes 3 to 20 follow the same order as the column constants below.
	 */
	private static final int EDUTORCONTENTLOGICALDYNAMIC = 1;
	private static final int EDUTORCONTENTLOGICALDYNAMIC__ID = 2;
	private static final int EDUTORCONTENTLOGICALDYNAMIC_URI = 3;
	private static final int EDUTORCONTENTLOGICALDYNAMIC_DESCRIPTION = 4;
	private static final int EDUTORCONTENTLOGICALDYNAMIC_POST_REQUISITE = 5;
	private static final int EDUTORCONTENTLOGICALDYNAMIC_PRE_REQUISITE = 6;
	private static final int EDUTORCONTENTLOGICALDYNAMIC_ACL = 7;
	private static final int EDUTORCONTENTLOGICALDYNAMIC_PASSWD = 8;
	private static final int EDUTORCONTENTLOGICALDYNAMIC_IS_LOCKED = 9;
	private static final int EDUTORCONTENTLOGICALDYNAMIC_CLASS = 10;
	private static final int EDUTORCONTENTLOGICALDYNAMIC_RATING = 11;
	private static final int EDUTORCONTENTLOGICALDYNAMIC_PLAY_ORDER = 12;
	private static final int EDUTORCONTENTLOGICALDYNAMIC_PARAMS = 13;
	private static final int EDUTORCONTENTLOGICALDYNAMIC_STATUS = 14;
	private static final int EDUTORCONTENTLOGICALDYNAMIC_EXTRAS = 15;
	private static final int EDUTORCONTENTLOGICALDYNAMIC_NAME = 16;
	private static final int EDUTORCONTENTLOGICALDYNAMIC_UID = 17;
	private static final int EDUTORCONTENTLOGICALDYNAMIC_UPDATED_AT = 18;
	private static final int EDUTORCONTENTLOGICALDYNAMIC_PRICE = 19;
	private static final int EDUTORCONTENTLOGICALDYNAMIC_TAGS = 20;


	/**
	 * Already lower case, so the toLowerCase() calls below leave it unchanged and every URI and
	 * matcher pattern uses this exact text as its first path segment.
	 */
	private static final String TABLE_NAME = "edutorcontentlogicaldynamic";
	/**
	 * Every matcher entry is registered under this authority, so a URI with any other authority
	 * matches no code and each method throws IllegalArgumentException for it.
	 */
	private static final String AUTHORITY = "com.schand.mystudygear.com.altelin.android.content.providers.edutorcontentlogicaldynamiccontentprovider";
	/**
	 * Column names, used both as SQL identifiers in the WHERE fragments and as the second path
	 * segment of the per-column URIs.
	 */
	public static final String _ID = "_id";
	public static final String URI = "uri";
	public static final String DESCRIPTION = "description";
	public static final String POST_REQUISITE = "post_requisite";
	public static final String PRE_REQUISITE = "pre_requisite";
	public static final String ACL = "acl";
	public static final String PASSWD = "passwd";
	public static final String IS_LOCKED = "is_locked";
	public static final String CLASS = "class";
	public static final String RATING = "rating";
	public static final String PLAY_ORDER = "play_order";
	public static final String PARAMS = "params";
	public static final String STATUS = "status";
	public static final String EXTRAS = "extras";
	public static final String NAME = "name";
	public static final String UID = "uid";
	public static final String UPDATED_AT = "updated_at";
	public static final String PRICE = "price";
	public static final String TAGS = "tags";

	/**
	 * Matches code 1; ContentUris.withAppendedId on it gives the single-row form, for example
	 * .../edutorcontentlogicaldynamic/42, which matches code 2.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "/" + TABLE_NAME);
	
	/**
	 * Has no column segment, so it is the same URI as CONTENT_URI and also matches code 1.
	 */
	public static final Uri _ID_FIELD_CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase());
	public static final Uri URI_FIELD_CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase()+"/"+URI);
	public static final Uri DESCRIPTION_FIELD_CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase()+"/"+DESCRIPTION);
	public static final Uri POST_REQUISITE_FIELD_CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase()+"/"+POST_REQUISITE);
	public static final Uri PRE_REQUISITE_FIELD_CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase()+"/"+PRE_REQUISITE);
	public static final Uri ACL_FIELD_CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase()+"/"+ACL);
	public static final Uri PASSWD_FIELD_CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase()+"/"+PASSWD);
	public static final Uri IS_LOCKED_FIELD_CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase()+"/"+IS_LOCKED);
	public static final Uri CLASS_FIELD_CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase()+"/"+CLASS);
	public static final Uri RATING_FIELD_CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase()+"/"+RATING);
	public static final Uri PLAY_ORDER_FIELD_CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase()+"/"+PLAY_ORDER);
	public static final Uri PARAMS_FIELD_CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase()+"/"+PARAMS);
	public static final Uri STATUS_FIELD_CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase()+"/"+STATUS);
	public static final Uri EXTRAS_FIELD_CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase()+"/"+EXTRAS);
	public static final Uri NAME_FIELD_CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase()+"/"+NAME);
	public static final Uri UID_FIELD_CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase()+"/"+UID);
	public static final Uri UPDATED_AT_FIELD_CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase()+"/"+UPDATED_AT);
	public static final Uri PRICE_FIELD_CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase()+"/"+PRICE);
	public static final Uri TAGS_FIELD_CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase()+"/"+TAGS);

	/**
	 * Used by query only when the caller passes a null or empty sortOrder.
	 */
	public static final String DEFAULT_SORT_ORDER = _ID + " ASC";
	/**
	 * Set in onCreate and replaced inside query, insert, delete or update whenever the current
	 * helper returns a null database.
	 */
	private DynamicContentDataHelper dbHelper;
	/**
	 * Maps content URIs to the codes above; it is filled once in the static block below and only
	 * read afterwards.
	 */
	private static final UriMatcher URL_MATCHER;
	static {
		// Built with NO_MATCH as the root code, so an unregistered URI yields -1 and reaches the
		// default branch, which throws IllegalArgumentException.
		URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase(), EDUTORCONTENTLOGICALDYNAMIC);
		// "#" accepts only a segment made of digits, so in the _ID cases the value at segment
		// index 1 is always a run of digits such as 42.
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/#", EDUTORCONTENTLOGICALDYNAMIC__ID);
		// "*" accepts any single segment, so the value sits at segment index 2:
		// .../edutorcontentlogicaldynamic/uid/abc gives segments [edutorcontentlogicaldynamic,
		// uid, abc]. getPathSegments returns them decoded, so a value appended with
		// Uri.withAppendedPath may contain an encoded slash.
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() +"/"+ URI+ "/*",
				EDUTORCONTENTLOGICALDYNAMIC_URI);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() +"/"+ DESCRIPTION+ "/*",
				EDUTORCONTENTLOGICALDYNAMIC_DESCRIPTION);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() +"/"+ POST_REQUISITE+ "/*",
				EDUTORCONTENTLOGICALDYNAMIC_POST_REQUISITE);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() +"/"+ PRE_REQUISITE+ "/*",
				EDUTORCONTENTLOGICALDYNAMIC_PRE_REQUISITE);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() +"/"+ ACL+ "/*",
				EDUTORCONTENTLOGICALDYNAMIC_ACL);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() +"/"+ PASSWD+ "/*",
				EDUTORCONTENTLOGICALDYNAMIC_PASSWD);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() +"/"+ IS_LOCKED+ "/*",
				EDUTORCONTENTLOGICALDYNAMIC_IS_LOCKED);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() +"/"+ CLASS+ "/*",
				EDUTORCONTENTLOGICALDYNAMIC_CLASS);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() +"/"+ RATING+ "/*",
				EDUTORCONTENTLOGICALDYNAMIC_RATING);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() +"/"+ PLAY_ORDER+ "/*",
				EDUTORCONTENTLOGICALDYNAMIC_PLAY_ORDER);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() +"/"+ PARAMS+ "/*",
				EDUTORCONTENTLOGICALDYNAMIC_PARAMS);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() +"/"+ STATUS+ "/*",
				EDUTORCONTENTLOGICALDYNAMIC_STATUS);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() +"/"+ EXTRAS+ "/*",
				EDUTORCONTENTLOGICALDYNAMIC_EXTRAS);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() +"/"+ NAME+ "/*",
				EDUTORCONTENTLOGICALDYNAMIC_NAME);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() +"/"+ UID+ "/*",
				EDUTORCONTENTLOGICALDYNAMIC_UID);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() +"/"+ UPDATED_AT+ "/*",
				EDUTORCONTENTLOGICALDYNAMIC_UPDATED_AT);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() +"/"+ PRICE+ "/*",
				EDUTORCONTENTLOGICALDYNAMIC_PRICE);
		// Last registration; a value with a further segment after it, such as .../tags/a/b, has
		// four segments and matches nothing.
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() +"/"+ TAGS+ "/*",
				EDUTORCONTENTLOGICALDYNAMIC_TAGS);

	}

	/**
	 * Identity map of all 19 columns; query sets it only for the whole-table code, where a null
	 * projection then yields exactly these mapped columns.
	 */
	private static HashMap<String, String> EDUTORCONTENTLOGICALDYNAMIC_PROJECTION_MAP;
	static {
		EDUTORCONTENTLOGICALDYNAMIC_PROJECTION_MAP = new HashMap<String, String>();
		EDUTORCONTENTLOGICALDYNAMIC_PROJECTION_MAP.put(_ID, _ID);
		EDUTORCONTENTLOGICALDYNAMIC_PROJECTION_MAP.put(URI, URI);
		EDUTORCONTENTLOGICALDYNAMIC_PROJECTION_MAP.put(DESCRIPTION, DESCRIPTION);
		EDUTORCONTENTLOGICALDYNAMIC_PROJECTION_MAP.put(POST_REQUISITE, POST_REQUISITE);
		EDUTORCONTENTLOGICALDYNAMIC_PROJECTION_MAP.put(PRE_REQUISITE, PRE_REQUISITE);
		EDUTORCONTENTLOGICALDYNAMIC_PROJECTION_MAP.put(ACL, ACL);
		EDUTORCONTENTLOGICALDYNAMIC_PROJECTION_MAP.put(PASSWD, PASSWD);
		EDUTORCONTENTLOGICALDYNAMIC_PROJECTION_MAP.put(IS_LOCKED, IS_LOCKED);
		EDUTORCONTENTLOGICALDYNAMIC_PROJECTION_MAP.put(CLASS, CLASS);
		EDUTORCONTENTLOGICALDYNAMIC_PROJECTION_MAP.put(RATING, RATING);
		EDUTORCONTENTLOGICALDYNAMIC_PROJECTION_MAP.put(PLAY_ORDER, PLAY_ORDER);
		EDUTORCONTENTLOGICALDYNAMIC_PROJECTION_MAP.put(PARAMS, PARAMS);
		EDUTORCONTENTLOGICALDYNAMIC_PROJECTION_MAP.put(STATUS, STATUS);
		EDUTORCONTENTLOGICALDYNAMIC_PROJECTION_MAP.put(EXTRAS, EXTRAS);
		EDUTORCONTENTLOGICALDYNAMIC_PROJECTION_MAP.put(NAME, NAME);
		EDUTORCONTENTLOGICALDYNAMIC_PROJECTION_MAP.put(UID, UID);
		EDUTORCONTENTLOGICALDYNAMIC_PROJECTION_MAP.put(UPDATED_AT, UPDATED_AT);
		EDUTORCONTENTLOGICALDYNAMIC_PROJECTION_MAP.put(PRICE, PRICE);
		EDUTORCONTENTLOGICALDYNAMIC_PROJECTION_MAP.put(TAGS, TAGS);
	}

	@Override
	public boolean onCreate() {
		// The second constructor argument is passed through as given; the helper is asked for a
		// database only later, when a request arrives.
		dbHelper = new DynamicContentDataHelper(getContext(), true);
		// A constructor call never evaluates to null, so this returns true whenever the helper is
		// built without throwing.
		return (dbHelper == null) ? false : true;
	}

	/**
	 * Builds a SELECT with SQLiteQueryBuilder: the matched code picks the table plus an optional
	 * fixed condition, and the caller's projection, selection, selectionArgs and sortOrder are
	 * then applied on top of it.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// Asks the current helper first; the null check below replaces the helper and asks the new
		// one once more.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		if (db == null) {
			dbHelper = new DynamicContentDataHelper(getContext(), true);
			db = dbHelper.getReadableDatabase();
		}
		// An unknown URI throws before any SQL is built or run.
		switch (URL_MATCHER.match(uri)) {

		case EDUTORCONTENTLOGICALDYNAMIC:
			qb.setTables(TABLE_NAME);
			// Only this branch sets a projection map; the other branches pass the caller's
			// projection through unchanged.
			qb.setProjectionMap(EDUTORCONTENTLOGICALDYNAMIC_PROJECTION_MAP);
			break;

		case EDUTORCONTENTLOGICALDYNAMIC__ID:
			qb.setTables(TABLE_NAME);
			// Segment index 1 holds the id, so .../42 appends "_id=42"; SQLiteQueryBuilder joins
			// the appended text and the caller's selection with AND.
			qb.appendWhere(_ID + "=" + uri.getPathSegments().get(1));
			break;
			
		case EDUTORCONTENTLOGICALDYNAMIC_URI:
			qb.setTables(TABLE_NAME);
			// sqlEscapeString wraps the value in single quotes and doubles any quote inside it, so
			// O'Neil becomes uri='O''Neil' and the value is compared as one text literal.
			qb.appendWhere(URI + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
			break;
			
		case EDUTORCONTENTLOGICALDYNAMIC_DESCRIPTION:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(DESCRIPTION + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
			break;
			
		case EDUTORCONTENTLOGICALDYNAMIC_POST_REQUISITE:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(POST_REQUISITE + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
			break;
			
		case EDUTORCONTENTLOGICALDYNAMIC_PRE_REQUISITE:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(PRE_REQUISITE + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
			break;
			
		case EDUTORCONTENTLOGICALDYNAMIC_ACL:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(ACL + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
			break;
			
		case EDUTORCONTENTLOGICALDYNAMIC_PASSWD:
			qb.setTables(TABLE_NAME);
			// Matches on the stored passwd value exactly as it appears in the URI path, using the
			// same escaping as every other column.
			qb.appendWhere(PASSWD + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
			break;
			
		case EDUTORCONTENTLOGICALDYNAMIC_IS_LOCKED:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(IS_LOCKED + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
			break;
			
		case EDUTORCONTENTLOGICALDYNAMIC_CLASS:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(CLASS + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
			break;
			
		case EDUTORCONTENTLOGICALDYNAMIC_RATING:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(RATING + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
			break;
			
		case EDUTORCONTENTLOGICALDYNAMIC_PLAY_ORDER:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(PLAY_ORDER + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
			break;
			
		case EDUTORCONTENTLOGICALDYNAMIC_PARAMS:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(PARAMS + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
			break;
			
		case EDUTORCONTENTLOGICALDYNAMIC_STATUS:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(STATUS + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
			break;
			
		case EDUTORCONTENTLOGICALDYNAMIC_EXTRAS:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(EXTRAS + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
			break;
			
		case EDUTORCONTENTLOGICALDYNAMIC_NAME:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(NAME + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
			break;
			
		case EDUTORCONTENTLOGICALDYNAMIC_UID:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(UID + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
			break;
			
		case EDUTORCONTENTLOGICALDYNAMIC_UPDATED_AT:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(UPDATED_AT + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
			break;
			
		case EDUTORCONTENTLOGICALDYNAMIC_PRICE:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(PRICE + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
			break;
			
		// The last column case; each column case above differs only in the column name and the
		// segment value it compares.
		case EDUTORCONTENTLOGICALDYNAMIC_TAGS:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(TAGS + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
			break;
			
		// Reached for codes that are not listed, including -1 from NO_MATCH.
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}

		String orderBy;
		// TextUtils.isEmpty treats both null and "" as empty, and in either case the rows are
		// sorted by _id ascending.
		if (TextUtils.isEmpty(sortOrder)) {
			orderBy = DEFAULT_SORT_ORDER;
		} else {
			orderBy = sortOrder;
		}
		// groupBy and having are always null, so each result row is one table row.
		Cursor c = qb.query(db, projection, selection, selectionArgs, null,
				null, orderBy);
		// The cursor is registered on the requested URI together with its descendants, so a
		// whole-table cursor is also notified by insert's notifyChange on
		// .../edutorcontentlogicaldynamic/7.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	/**
	 * Returns a directory MIME type for the whole-table code and an item type for every other
	 * code, so each column-match code reports the same type as a single-row _id lookup.
	 */
	@Override
	public String getType(Uri uri) {
		switch (URL_MATCHER.match(uri)) {
		case EDUTORCONTENTLOGICALDYNAMIC:
			return "vnd.android.cursor.dir/"
					+ "vnd.com.altelin.android.content.providers.edutorcontentlogicaldynamic";

		case EDUTORCONTENTLOGICALDYNAMIC__ID:
		case EDUTORCONTENTLOGICALDYNAMIC_URI:
		case EDUTORCONTENTLOGICALDYNAMIC_DESCRIPTION:
		case EDUTORCONTENTLOGICALDYNAMIC_POST_REQUISITE:
		case EDUTORCONTENTLOGICALDYNAMIC_PRE_REQUISITE:
		case EDUTORCONTENTLOGICALDYNAMIC_ACL:
		case EDUTORCONTENTLOGICALDYNAMIC_PASSWD:
		case EDUTORCONTENTLOGICALDYNAMIC_IS_LOCKED:
		case EDUTORCONTENTLOGICALDYNAMIC_CLASS:
		case EDUTORCONTENTLOGICALDYNAMIC_RATING:
		case EDUTORCONTENTLOGICALDYNAMIC_PLAY_ORDER:
		case EDUTORCONTENTLOGICALDYNAMIC_PARAMS:
		case EDUTORCONTENTLOGICALDYNAMIC_STATUS:
		case EDUTORCONTENTLOGICALDYNAMIC_EXTRAS:
		case EDUTORCONTENTLOGICALDYNAMIC_NAME:
		case EDUTORCONTENTLOGICALDYNAMIC_UID:
		case EDUTORCONTENTLOGICALDYNAMIC_UPDATED_AT:
		case EDUTORCONTENTLOGICALDYNAMIC_PRICE:
		case EDUTORCONTENTLOGICALDYNAMIC_TAGS:
			// The item and directory strings share the same vendor subtype and differ only in the
			// vnd.android.cursor prefix.
			return "vnd.android.cursor.item/"
					+ "vnd.com.altelin.android.content.providers.edutorcontentlogicaldynamic";

		default:
			// Thrown for any URI the matcher does not recognise, in the same way as the other
			// methods.
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
	}

	/**
	 * Inserts one row and returns its row URI; only CONTENT_URI, or the identical
	 * _ID_FIELD_CONTENT_URI, is accepted.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		// Obtains a writable database the same way query obtains a readable one, including the
		// single retry with a new helper.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db == null) {
			dbHelper = new DynamicContentDataHelper(getContext(), true);
			db = dbHelper.getWritableDatabase();
		}

		ContentValues values;
		if (initialValues != null) {
			// The copy constructor gives the method its own ContentValues, and a null argument
			// becomes an empty set.
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}
		switch (URL_MATCHER.match(uri)) {
		case EDUTORCONTENTLOGICALDYNAMIC: {

			// Passing _ID as the null-column hack lets an empty ContentValues still form a valid
			// INSERT, one that names _id with a NULL value; db.insert returns -1 on error instead
			// of throwing.
			long rowId = db.insert(TABLE_NAME, _ID, values);
			// A positive id builds the row URI; for example, id 7 gives
			// .../edutorcontentlogicaldynamic/7, and observers on that URI and its ancestors are
			// told of the change.
			if (rowId > 0) {
				Uri rowUri = ContentUris.withAppendedId(CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(rowUri,
						null);
				return rowUri;
			}
		}

			// Reached only when db.insert returned an id that is not positive, and it leads to the
			// SQLException below.
			break;

		default:
			// Every URI other than the whole-table one, including the single-row and column-match
			// URIs, is rejected here.
			throw new IllegalArgumentException("Unknown URL " + uri);
		}

		// Signals a failed insert: no row URI is returned and no notification is sent.
		throw new SQLException("Failed to insert row into " + uri);
	}

	/**
	 * Deletes the rows selected by the URI and by the caller's where clause, notifies observers of
	 * the request URI and returns the number of rows removed.
	 */
	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		int count = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db == null) {
			dbHelper = new DynamicContentDataHelper(getContext(), true);
			db = dbHelper.getWritableDatabase();
		}
		String finalWhere;
		switch (URL_MATCHER.match(uri)) {

		case EDUTORCONTENTLOGICALDYNAMIC:
			// The caller's where and whereArgs pass through unchanged; a null where makes
			// SQLiteDatabase.delete remove every row.
			count = db.delete(TABLE_NAME, where, whereArgs);
			break;

		case EDUTORCONTENTLOGICALDYNAMIC__ID:
			// Local variables in these cases reuse the column constant names, so this._ID,
			// this.URI and the others are needed to reach the static column names.
			String _ID = uri.getPathSegments().get(1);
			finalWhere = this._ID + "=" + _ID;
			if (!TextUtils.isEmpty(where)) {
				// The caller's clause is wrapped in parentheses so that an OR inside it cannot
				// escape the path condition: .../42 with "status=? OR rating=?" gives "_id=42 AND
				// (status=? OR rating=?)".
				finalWhere = finalWhere + " AND (" + where + ")";
			}
			// whereArgs bind only to "?" placeholders in the caller's where, because the path
			// value is already written into the SQL text.
			count = db.delete(TABLE_NAME, finalWhere, whereArgs);
			break;
			
		case EDUTORCONTENTLOGICALDYNAMIC_URI:
			// For .../description/Intro the condition becomes description='Intro', with any quote
			// in the segment doubled by sqlEscapeString.
			String URI = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			finalWhere = this.URI + "=" + URI;
			if (!TextUtils.isEmpty(where)) {
				finalWhere = finalWhere + " AND (" + where + ")";
			}
			count = db.delete(TABLE_NAME, finalWhere, whereArgs);
			break;
			
		case EDUTORCONTENTLOGICALDYNAMIC_DESCRIPTION:
			String DESCRIPTION = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			finalWhere = this.DESCRIPTION + "=" + DESCRIPTION;
			if (!TextUtils.isEmpty(where)) {
				finalWhere = finalWhere + " AND (" + where + ")";
			}
			count = db.delete(TABLE_NAME, finalWhere, whereArgs);
			break;
			
		case EDUTORCONTENTLOGICALDYNAMIC_POST_REQUISITE:
			String POST_REQUISITE = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			finalWhere = this.POST_REQUISITE + "=" + POST_REQUISITE;
			if (!TextUtils.isEmpty(where)) {
				finalWhere = finalWhere + " AND (" + where + ")";
			}
			count = db.delete(TABLE_NAME, finalWhere, whereArgs);
			break;
			
		case EDUTORCONTENTLOGICALDYNAMIC_PRE_REQUISITE:
			String PRE_REQUISITE = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			finalWhere = this.PRE_REQUISITE + "=" + PRE_REQUISITE;
			if (!TextUtils.isEmpty(where)) {
				finalWhere = finalWhere + " AND (" + where + ")";
			}
			count = db.delete(TABLE_NAME, finalWhere, whereArgs);
			break;
			
		case EDUTORCONTENTLOGICALDYNAMIC_ACL:
			String ACL = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			finalWhere = this.ACL + "=" + ACL;
			if (!TextUtils.isEmpty(where)) {
				finalWhere = finalWhere + " AND (" + where + ")";
			}
			count = db.delete(TABLE_NAME, finalWhere, whereArgs);
			break;
			
		case EDUTORCONTENTLOGICALDYNAMIC_PASSWD:
			String PASSWD = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			finalWhere = this.PASSWD + "=" + PASSWD;
			if (!TextUtils.isEmpty(where)) {
				finalWhere = finalWhere + " AND (" + where + ")";
			}
			count = db.delete(TABLE_NAME, finalWhere, whereArgs);
			break;
			
		case EDUTORCONTENTLOGICALDYNAMIC_IS_LOCKED:
			String IS_LOCKED = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			finalWhere = this.IS_LOCKED + "=" + IS_LOCKED;
			if (!TextUtils.isEmpty(where)) {
				finalWhere = finalWhere + " AND (" + where + ")";
			}
			count = db.delete(TABLE_NAME, finalWhere, whereArgs);
			break;
			
		case EDUTORCONTENTLOGICALDYNAMIC_CLASS:
			String CLASS = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			finalWhere = this.CLASS + "=" + CLASS;
			if (!TextUtils.isEmpty(where)) {
				finalWhere = finalWhere + " AND (" + where + ")";
			}
			count = db.delete(TABLE_NAME, finalWhere, whereArgs);
			break;
			
		case EDUTORCONTENTLOGICALDYNAMIC_RATING:
			String RATING = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			finalWhere = this.RATING + "=" + RATING;
			if (!TextUtils.isEmpty(where)) {
				finalWhere = finalWhere + " AND (" + where + ")";
			}
			count = db.delete(TABLE_NAME, finalWhere, whereArgs);
			break;
			
		case EDUTORCONTENTLOGICALDYNAMIC_PLAY_ORDER:
			String PLAY_ORDER = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			finalWhere = this.PLAY_ORDER + "=" + PLAY_ORDER;
			if (!TextUtils.isEmpty(where)) {
				finalWhere = finalWhere + " AND (" + where + ")";
			}
			count = db.delete(TABLE_NAME, finalWhere, whereArgs);
			break;
			
		case EDUTORCONTENTLOGICALDYNAMIC_PARAMS:
			String PARAMS = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			finalWhere = this.PARAMS + "=" + PARAMS;
			if (!TextUtils.isEmpty(where)) {
				finalWhere = finalWhere + " AND (" + where + ")";
			}
			count = db.delete(TABLE_NAME, finalWhere, whereArgs);
			break;
			
		case EDUTORCONTENTLOGICALDYNAMIC_STATUS:
			String STATUS = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			finalWhere = this.STATUS + "=" + STATUS;
			if (!TextUtils.isEmpty(where)) {
				finalWhere = finalWhere + " AND (" + where + ")";
			}
			count = db.delete(TABLE_NAME, finalWhere, whereArgs);
			break;
			
		case EDUTORCONTENTLOGICALDYNAMIC_EXTRAS:
			String EXTRAS = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			finalWhere = this.EXTRAS + "=" + EXTRAS;
			if (!TextUtils.isEmpty(where)) {
				finalWhere = finalWhere + " AND (" + where + ")";
			}
			count = db.delete(TABLE_NAME, finalWhere, whereArgs);
			break;
			
		case EDUTORCONTENTLOGICALDYNAMIC_NAME:
			String NAME = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			finalWhere = this.NAME + "=" + NAME;
			if (!TextUtils.isEmpty(where)) {
				finalWhere = finalWhere + " AND (" + where + ")";
			}
			count = db.delete(TABLE_NAME, finalWhere, whereArgs);
			break;
			
		case EDUTORCONTENTLOGICALDYNAMIC_UID:
			String UID = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			finalWhere = this.UID + "=" + UID;
			if (!TextUtils.isEmpty(where)) {
				finalWhere = finalWhere + " AND (" + where + ")";
			}
			count = db.delete(TABLE_NAME, finalWhere, whereArgs);
			break;
			
		case EDUTORCONTENTLOGICALDYNAMIC_UPDATED_AT:
			String UPDATED_AT = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			finalWhere = this.UPDATED_AT + "=" + UPDATED_AT;
			if (!TextUtils.isEmpty(where)) {
				finalWhere = finalWhere + " AND (" + where + ")";
			}
			count = db.delete(TABLE_NAME, finalWhere, whereArgs);
			break;
			
		case EDUTORCONTENTLOGICALDYNAMIC_PRICE:
			String PRICE = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			finalWhere = this.PRICE + "=" + PRICE;
			if (!TextUtils.isEmpty(where)) {
				finalWhere = finalWhere + " AND (" + where + ")";
			}
			count = db.delete(TABLE_NAME, finalWhere, whereArgs);
			break;
			
		case EDUTORCONTENTLOGICALDYNAMIC_TAGS:
			String TAGS = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			finalWhere = this.TAGS + "=" + TAGS;
			if (!TextUtils.isEmpty(where)) {
				finalWhere = finalWhere + " AND (" + where + ")";
			}
			// Same pattern as the cases above: an escaped segment at index 2, ANDed with the
			// caller's parenthesised where when that is present.
			count = db.delete(TABLE_NAME, finalWhere, whereArgs);
			break;

		default:
			// Throws before anything is deleted, so no notification is sent for an unknown URI.
			throw new IllegalArgumentException("Unknown URL " + uri);
		}

		// Notifies on the request URI even when count is 0, and for a column URI the notification
		// carries the column value path rather than the ids of the deleted rows.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * Applies values to the rows selected by the URI plus the caller's where clause, builds its
	 * conditions exactly as delete does, and returns the number of rows changed.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		int count = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db == null) {
			dbHelper = new DynamicContentDataHelper(getContext(), true);
			db = dbHelper.getWritableDatabase();
		}

		String finalWhere;

		switch (URL_MATCHER.match(uri)) {
		case EDUTORCONTENTLOGICALDYNAMIC:
			// With a null where, SQLiteDatabase.update changes every row in the table.
			count = db.update(TABLE_NAME, values, where, whereArgs);
			break;

		case EDUTORCONTENTLOGICALDYNAMIC__ID:
			// The id comes from segment index 1 as in delete; .../42 with a null where updates
			// only the row whose _id is 42.
			String _ID = uri.getPathSegments().get(1);
			finalWhere = this._ID + "=" + _ID;
			if (!TextUtils.isEmpty(where)) {
				finalWhere = finalWhere + " AND (" + where + ")";
			}
			count = db.update(TABLE_NAME, values, finalWhere, whereArgs);
			break;
			
		case EDUTORCONTENTLOGICALDYNAMIC_URI:
			// The escaped segment value is inlined, so whereArgs still refer only to placeholders
			// inside the caller's where.
			String URI = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			finalWhere = this.URI + "=" + URI;
			if (!TextUtils.isEmpty(where)) {
				finalWhere = finalWhere + " AND (" + where + ")";
			}
			count = db.update(TABLE_NAME, values, finalWhere, whereArgs);
			break;
			
		case EDUTORCONTENTLOGICALDYNAMIC_DESCRIPTION:
			String DESCRIPTION = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			finalWhere = this.DESCRIPTION + "=" + DESCRIPTION;
			if (!TextUtils.isEmpty(where)) {
				finalWhere = finalWhere + " AND (" + where + ")";
			}
			count = db.update(TABLE_NAME, values, finalWhere, whereArgs);
			break;
			
		case EDUTORCONTENTLOGICALDYNAMIC_POST_REQUISITE:
			String POST_REQUISITE = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			finalWhere = this.POST_REQUISITE + "=" + POST_REQUISITE;
			if (!TextUtils.isEmpty(where)) {
				finalWhere = finalWhere + " AND (" + where + ")";
			}
			count = db.update(TABLE_NAME, values, finalWhere, whereArgs);
			break;
			
		case EDUTORCONTENTLOGICALDYNAMIC_PRE_REQUISITE:
			String PRE_REQUISITE = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			finalWhere = this.PRE_REQUISITE + "=" + PRE_REQUISITE;
			if (!TextUtils.isEmpty(where)) {
				finalWhere = finalWhere + " AND (" + where + ")";
			}
			count = db.update(TABLE_NAME, values, finalWhere, whereArgs);
			break;
			
		case EDUTORCONTENTLOGICALDYNAMIC_ACL:
			String ACL = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			finalWhere = this.ACL + "=" + ACL;
			if (!TextUtils.isEmpty(where)) {
				finalWhere = finalWhere + " AND (" + where + ")";
			}
			count = db.update(TABLE_NAME, values, finalWhere, whereArgs);
			break;
			
		case EDUTORCONTENTLOGICALDYNAMIC_PASSWD:
			// Any row whose passwd column equals the path value gets the new values, combined with
			// the caller's where in the same way as the other columns.
			String PASSWD = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			finalWhere = this.PASSWD + "=" + PASSWD;
			if (!TextUtils.isEmpty(where)) {
				finalWhere = finalWhere + " AND (" + where + ")";
			}
			count = db.update(TABLE_NAME, values, finalWhere, whereArgs);
			break;
			
		case EDUTORCONTENTLOGICALDYNAMIC_IS_LOCKED:
			String IS_LOCKED = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			finalWhere = this.IS_LOCKED + "=" + IS_LOCKED;
			if (!TextUtils.isEmpty(where)) {
				finalWhere = finalWhere + " AND (" + where + ")";
			}
			count = db.update(TABLE_NAME, values, finalWhere, whereArgs);
			break;
			
		case EDUTORCONTENTLOGICALDYNAMIC_CLASS:
			String CLASS = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			finalWhere = this.CLASS + "=" + CLASS;
			if (!TextUtils.isEmpty(where)) {
				finalWhere = finalWhere + " AND (" + where + ")";
			}
			count = db.update(TABLE_NAME, values, finalWhere, whereArgs);
			break;
			
		case EDUTORCONTENTLOGICALDYNAMIC_RATING:
			String RATING = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			finalWhere = this.RATING + "=" + RATING;
			if (!TextUtils.isEmpty(where)) {
				finalWhere = finalWhere + " AND (" + where + ")";
			}
			count = db.update(TABLE_NAME, values, finalWhere, whereArgs);
			break;
			
		case EDUTORCONTENTLOGICALDYNAMIC_PLAY_ORDER:
			String PLAY_ORDER = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			finalWhere = this.PLAY_ORDER + "=" + PLAY_ORDER;
			if (!TextUtils.isEmpty(where)) {
				finalWhere = finalWhere + " AND (" + where + ")";
			}
			count = db.update(TABLE_NAME, values, finalWhere, whereArgs);
			break;
			
		case EDUTORCONTENTLOGICALDYNAMIC_PARAMS:
			String PARAMS = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			finalWhere = this.PARAMS + "=" + PARAMS;
			if (!TextUtils.isEmpty(where)) {
				finalWhere = finalWhere + " AND (" + where + ")";
			}
			count = db.update(TABLE_NAME, values, finalWhere, whereArgs);
			break;
			
		case EDUTORCONTENTLOGICALDYNAMIC_STATUS:
			String STATUS = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			finalWhere = this.STATUS + "=" + STATUS;
			if (!TextUtils.isEmpty(where)) {
				finalWhere = finalWhere + " AND (" + where + ")";
			}
			count = db.update(TABLE_NAME, values, finalWhere, whereArgs);
			break;
			
		case EDUTORCONTENTLOGICALDYNAMIC_EXTRAS:
			String EXTRAS = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			finalWhere = this.EXTRAS + "=" + EXTRAS;
			if (!TextUtils.isEmpty(where)) {
				finalWhere = finalWhere + " AND (" + where + ")";
			}
			count = db.update(TABLE_NAME, values, finalWhere, whereArgs);
			break;
			
		case EDUTORCONTENTLOGICALDYNAMIC_NAME:
			String NAME = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			finalWhere = this.NAME + "=" + NAME;
			if (!TextUtils.isEmpty(where)) {
				finalWhere = finalWhere + " AND (" + where + ")";
			}
			count = db.update(TABLE_NAME, values, finalWhere, whereArgs);
			break;
			
		case EDUTORCONTENTLOGICALDYNAMIC_UID:
			String UID = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			finalWhere = this.UID + "=" + UID;
			if (!TextUtils.isEmpty(where)) {
				finalWhere = finalWhere + " AND (" + where + ")";
			}
			count = db.update(TABLE_NAME, values, finalWhere, whereArgs);
			break;
			
		case EDUTORCONTENTLOGICALDYNAMIC_UPDATED_AT:
			String UPDATED_AT = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			finalWhere = this.UPDATED_AT + "=" + UPDATED_AT;
			if (!TextUtils.isEmpty(where)) {
				finalWhere = finalWhere + " AND (" + where + ")";
			}
			count = db.update(TABLE_NAME, values, finalWhere, whereArgs);
			break;
			
		case EDUTORCONTENTLOGICALDYNAMIC_PRICE:
			String PRICE = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			finalWhere = this.PRICE + "=" + PRICE;
			if (!TextUtils.isEmpty(where)) {
				finalWhere = finalWhere + " AND (" + where + ")";
			}
			count = db.update(TABLE_NAME, values, finalWhere, whereArgs);
			break;
			
		case EDUTORCONTENTLOGICALDYNAMIC_TAGS:
			String TAGS = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			finalWhere = this.TAGS + "=" + TAGS;
			if (!TextUtils.isEmpty(where)) {
				finalWhere = finalWhere + " AND (" + where + ")";
			}
			// values may set any column, including the column this URI filters on, so a later
			// query by the old value no longer finds the updated rows.
			count = db.update(TABLE_NAME, values, finalWhere, whereArgs);
			break;

		default:
			// Throws before any change or notification.
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
		// Observers of the request URI and its descendants are notified after the update, whether
		// or not any row changed.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
