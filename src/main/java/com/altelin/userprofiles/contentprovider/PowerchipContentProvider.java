/*
 * Serves the powerchip table from the DataHelper database as a ContentProvider. A static
 * UriMatcher turns each incoming URI into a code, and query, getType, insert, delete and update
 * all switch on that code. The bare table URI works on the whole table, a numeric segment picks
 * one row by rowid, and a column name followed by a value filters on that column. Queries are
 * limited to the seven columns in a static projection map. Every write notifies the content
 * resolver so registered cursors can refresh.
 */
package com.altelin.userprofiles.contentprovider;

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
 * Exposes the powerchip table through DataHelper. A URI selects the whole table, one row by
 * the rowid that insert returns (_id is a plain column here), or rows whose column equals a
 * value given in the path.
 */
public class PowerchipContentProvider extends ContentProvider {

	private static final String TABLE_NAME = "powerchip";

	/**
	 * Every URI built and matched in this class uses this authority. A URI with any other
	 * authority gets NO_MATCH, and each method then throws IllegalArgumentException.
	 */
	private static final String AUTHORITY = "com.schand.mystudygear.com.altelin.android.content.providers.powerchipcontentprovider";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/"
			+ TABLE_NAME);
	public static final Uri FREE_BLOCKS_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "/" + TABLE_NAME.toLowerCase() + "/free_blocks");
	public static final Uri BLOCK_SIZE_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "/" + TABLE_NAME.toLowerCase() + "/block_size");
	public static final Uri BLOCK_COUNT_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "/" + TABLE_NAME.toLowerCase() + "/block_count");
	public static final Uri AVAILABLE_BLOCKS_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/available_blocks");
	public static final Uri SERIAL_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "/" + TABLE_NAME.toLowerCase() + "/serial");
	/**
	 * This has the same path as CONTENT_URI. Appending a number, as in .../powerchip/5, gives the
	 * single-row form matched as POWERCHIP__ID.
	 */
	public static final Uri _ID_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/"
			+ TABLE_NAME.toLowerCase());
	public static final Uri CID_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/"
			+ TABLE_NAME.toLowerCase() + "/cid");

	public static final String FREE_BLOCKS = "free_blocks";
	public static final String BLOCK_SIZE = "block_size";
	public static final String BLOCK_COUNT = "block_count";
	public static final String AVAILABLE_BLOCKS = "available_blocks";
	public static final String SERIAL = "serial";
	public static final String _ID = "_id";
	public static final String CID = "cid";

	/**
	 * free_blocks is a TEXT column, so this order is textual: '10' sorts before '9'.
	 */
	public static final String DEFAULT_SORT_ORDER = "free_blocks ASC";

	private static final UriMatcher URL_MATCHER = new UriMatcher(
			UriMatcher.NO_MATCH);

	private static final int POWERCHIP = 1;
	private static final int POWERCHIP_FREE_BLOCKS = 2;
	private static final int POWERCHIP_BLOCK_SIZE = 3;
	private static final int POWERCHIP_BLOCK_COUNT = 4;
	private static final int POWERCHIP_AVAILABLE_BLOCKS = 5;
	private static final int POWERCHIP_SERIAL = 6;
	private static final int POWERCHIP__ID = 7;
	private static final int POWERCHIP_CID = 8;

	static {
		// A * segment matches any text and # matches only digits. So .../powerchip/serial/ABC
		// yields POWERCHIP_SERIAL and .../powerchip/7 yields POWERCHIP__ID. A bare
		// .../powerchip/serial with no value matches nothing.
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase(), POWERCHIP);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase()
				+ "/free_blocks/*", POWERCHIP_FREE_BLOCKS);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase()
				+ "/block_size/*", POWERCHIP_BLOCK_SIZE);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase()
				+ "/block_count/*", POWERCHIP_BLOCK_COUNT);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase()
				+ "/available_blocks/*", POWERCHIP_AVAILABLE_BLOCKS);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/serial/*",
				POWERCHIP_SERIAL);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/#",
				POWERCHIP__ID);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/cid/*",
				POWERCHIP_CID);
	}

	/**
	 * Created once in onCreate and shared by every call. Each method asks it for a database
	 * instead of keeping one.
	 */
	private DataHelper dbHelper;

	@Override
	public boolean onCreate() {

		// No database is requested here; each query or write asks dbHelper for one when it runs.
		dbHelper = new DataHelper(getContext(), true);
		if (dbHelper != null) {
			return true;
		}
		return false;
	}

	@Override
	public Cursor query(Uri url, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		Cursor c = null;

		switch (URL_MATCHER.match(url)) {

		case POWERCHIP:
			qb.setTables(TABLE_NAME);
			qb.setProjectionMap(POWERCHIP_PROJECTION_MAP);
			break;

		case POWERCHIP_FREE_BLOCKS:
			qb.setTables(TABLE_NAME);
			// Path segments count from the table name. For .../powerchip/free_blocks/4096, get(2)
			// is "4096". sqlEscapeString wraps it in single quotes and doubles any quote inside,
			// giving free_blocks='4096'.
			qb.appendWhere("free_blocks="
					+ DatabaseUtils.sqlEscapeString((String) url.getPathSegments().get(2)));
			break;

		case POWERCHIP_BLOCK_SIZE:
			qb.setTables(TABLE_NAME);
			qb.appendWhere("block_size="
					+ DatabaseUtils.sqlEscapeString((String) url.getPathSegments().get(2)));
			break;

		case POWERCHIP_BLOCK_COUNT:
			qb.setTables(TABLE_NAME);
			qb.appendWhere("block_count="
					+ DatabaseUtils.sqlEscapeString((String) url.getPathSegments().get(2)));
			break;

		case POWERCHIP_AVAILABLE_BLOCKS:
			qb.setTables(TABLE_NAME);
			qb.appendWhere("available_blocks="
					+ DatabaseUtils.sqlEscapeString((String) url.getPathSegments().get(2)));
			break;

		case POWERCHIP_SERIAL:
			qb.setTables(TABLE_NAME);
			qb.appendWhere("serial="
					+ DatabaseUtils.sqlEscapeString((String) url.getPathSegments().get(2)));
			break;

		case POWERCHIP__ID:
			qb.setTables(TABLE_NAME);
			// get(1) is the numeric segment. The # pattern only matches digits, so it is appended
			// unquoted as a rowid test.
			qb.appendWhere("rowid=" + (String) url.getPathSegments().get(1));
			break;

		case POWERCHIP_CID:
			qb.setTables(TABLE_NAME);
			qb.appendWhere("cid="
					+ DatabaseUtils.sqlEscapeString((String) url.getPathSegments().get(2)));
			break;
		default:
			throw new IllegalArgumentException("Unknown URL " + url);
		}
		// The map is filled by a static block further down, which runs at class load, so it is set
		// before any query runs. With the map in place, a plain column name outside its keys is
		// rejected with IllegalArgumentException.
		qb.setProjectionMap(POWERCHIP_PROJECTION_MAP);
		// Strict mode makes the builder check the caller's selection before running the query.
		qb.setStrict(true);
		String orderBy;

		if (TextUtils.isEmpty(sortOrder)) {
			orderBy = DEFAULT_SORT_ORDER;
		} else {
			orderBy = sortOrder;
		}
		// groupBy and having are always null; only the selection and sort order come from the
		// caller.
		c = qb.query(db, projection, selection, selectionArgs, null, null,
				orderBy);

		// Watching the requested URI lets this cursor hear the notifyChange calls made by insert,
		// delete and update. Insert notifies a child of CONTENT_URI, not CONTENT_URI itself.
		c.setNotificationUri(getContext().getContentResolver(), url);
		return c;
	}

	@Override
	public String getType(Uri url) {
		// Every column-filter URI may match many rows and gets the dir type. Only the numeric
		// rowid URI names a single row and gets the item type.
		switch (URL_MATCHER.match(url)) {
		case POWERCHIP:
		case POWERCHIP_FREE_BLOCKS:
		case POWERCHIP_BLOCK_SIZE:
		case POWERCHIP_BLOCK_COUNT:
		case POWERCHIP_AVAILABLE_BLOCKS:
		case POWERCHIP_SERIAL:

		case POWERCHIP_CID:
			return "vnd.android.cursor.dir/vnd.com.altelin.android.content.providers."
					+ TABLE_NAME;

		case POWERCHIP__ID:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers."
					+ TABLE_NAME;

		default:
			throw new IllegalArgumentException("Unknown URL " + url);
		}
	}

	/**
	 * Maps each exposed column name to itself, and these are the only names a query projection may
	 * use.
	 */
	private static HashMap<String, String> POWERCHIP_PROJECTION_MAP;

	static {

		POWERCHIP_PROJECTION_MAP = new HashMap<String, String>();
		POWERCHIP_PROJECTION_MAP.put(FREE_BLOCKS, FREE_BLOCKS);
		POWERCHIP_PROJECTION_MAP.put(BLOCK_SIZE, BLOCK_SIZE);
		POWERCHIP_PROJECTION_MAP.put(BLOCK_COUNT, BLOCK_COUNT);
		POWERCHIP_PROJECTION_MAP.put(AVAILABLE_BLOCKS, AVAILABLE_BLOCKS);
		POWERCHIP_PROJECTION_MAP.put(SERIAL, SERIAL);

		POWERCHIP_PROJECTION_MAP.put(_ID, _ID);
		POWERCHIP_PROJECTION_MAP.put(CID, CID);
	}

	@Override
	public Uri insert(Uri url, ContentValues initialValues) {

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values;
		if (initialValues != null) {
			// Copies the caller's values so the caller's object is left untouched. A null argument
			// becomes an empty set of values.
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}

		// Only the bare table URI accepts inserts; a filter or rowid URI throws here before
		// anything is written.
		if (URL_MATCHER.match(url) != POWERCHIP) {
			throw new IllegalArgumentException("Unknown URL " + url);
		}

		// _ID is the null-column hack. With empty values SQLite still needs one column, so the row
		// is inserted with _id NULL.
		long rowID = db.insert(TABLE_NAME, _ID,
				values);

		if (rowID > 0) {
			Uri itemUri = ContentUris.withAppendedId(CONTENT_URI,
					rowID);
			getContext().getContentResolver().notifyChange(itemUri, null);
			return itemUri;
		}

		// android.database.SQLException is unchecked, so a failed insert reaches the caller as an
		// exception, never as a null URI.
		throw new SQLException("Failed to insert row into " + url);

	}

	@Override
	public int delete(Uri url, String where, String[] whereArgs) {

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count = 0;

		switch (URL_MATCHER.match(url)) {
		case POWERCHIP:
			// The caller's where and whereArgs pass straight through. A null where deletes every
			// row and returns how many were deleted.
			count = db.delete(TABLE_NAME, where, whereArgs);
			break;
		case POWERCHIP_FREE_BLOCKS:
			String free_blocksId = DatabaseUtils.sqlEscapeString(
					(String) url.getPathSegments().get(2));
			// The path condition is ANDed with the caller's where in parentheses, so an OR in that
			// where cannot widen the match. For example, .../serial/ABC with where cid=? gives
			// serial='ABC' AND (cid=?). whereArgs fill only the caller's ? marks, because the path
			// value is written inline.
			count = db.delete(
					TABLE_NAME,
					FREE_BLOCKS
							+ "="
							+ free_blocksId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);

			break;
		case POWERCHIP_BLOCK_SIZE:
			String block_sizeId = DatabaseUtils.sqlEscapeString(
					(String) url.getPathSegments().get(2));
			count = db.delete(
					TABLE_NAME,
					BLOCK_SIZE
							+ "="
							+ block_sizeId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);

			break;
		case POWERCHIP_BLOCK_COUNT:
			String block_countId = DatabaseUtils.sqlEscapeString(
					(String) url.getPathSegments().get(2));
			count = db.delete(TABLE_NAME,
					BLOCK_COUNT
							+ "="
							+ block_countId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);

			break;
		case POWERCHIP_AVAILABLE_BLOCKS:
			String available_blocksId = DatabaseUtils.sqlEscapeString(
					(String) url.getPathSegments().get(2));
			count = db.delete(
					TABLE_NAME,
					AVAILABLE_BLOCKS
							+ "="
							+ available_blocksId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);

			break;

		case POWERCHIP_SERIAL:
			String serialId = DatabaseUtils.sqlEscapeString(
					(String) url.getPathSegments().get(2));
			count = db.delete(
					TABLE_NAME,
					SERIAL
							+ "="
							+ serialId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);

			break;

		case POWERCHIP__ID:
			String _id = (String) url.getPathSegments().get(1);
			count = db.delete(TABLE_NAME,
					"rowid=" + _id
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;

		case POWERCHIP_CID:
			String cidId = DatabaseUtils.sqlEscapeString(
					(String) url.getPathSegments().get(2));
			count = db.delete(TABLE_NAME,
					CID + "=" + cidId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);

			break;

		default:
			throw new IllegalArgumentException("Unknown URL " + url);
		}

		// Notifies on the request URI even when count is 0, so observers can be woken when no row
		// changed.
		getContext().getContentResolver().notifyChange(url, null);

		return count;
	}

	@Override
	public int update(Uri url, ContentValues values, String where,
			String[] whereArgs) {

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count = 0;
		switch (URL_MATCHER.match(url)) {
		case POWERCHIP:
			// As in delete, a null where updates every row in the table.
			count = db.update(TABLE_NAME, values, where, whereArgs);
			break;

		case POWERCHIP_FREE_BLOCKS:
			String free_blocksId = DatabaseUtils.sqlEscapeString(
					(String) url.getPathSegments().get(2));
			// Builds the same combined condition as delete: the escaped path value first, then the
			// caller's where in parentheses when it is non-empty.
			count = db.update(TABLE_NAME, values,
					FREE_BLOCKS + "=" + free_blocksId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);

			break;

		case POWERCHIP_BLOCK_SIZE:
			String block_sizeId = DatabaseUtils.sqlEscapeString(
					(String) url.getPathSegments().get(2));
			count = db.update(TABLE_NAME, values,
					BLOCK_SIZE + "=" + block_sizeId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);

			break;

		case POWERCHIP_BLOCK_COUNT:
			String block_countId = DatabaseUtils.sqlEscapeString(
					(String) url.getPathSegments().get(2));
			count = db.update(TABLE_NAME, values,
					BLOCK_COUNT + "=" + block_countId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);

			break;

		case POWERCHIP_AVAILABLE_BLOCKS:
			String available_blocksId = DatabaseUtils.sqlEscapeString(
					(String) url.getPathSegments().get(2));
			count = db.update(TABLE_NAME, values,
					AVAILABLE_BLOCKS + "=" + available_blocksId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);

			break;

		case POWERCHIP_SERIAL:
			String serialId = DatabaseUtils.sqlEscapeString(
					(String) url.getPathSegments().get(2));
			count = db.update(TABLE_NAME, values,
					SERIAL + "=" + serialId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);

			break;

		case POWERCHIP__ID:
			String _id = (String) url.getPathSegments().get(1);
			count = db.update(TABLE_NAME, values, "rowid=" + _id
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
					whereArgs);
			break;

		case POWERCHIP_CID:
			String cidId = DatabaseUtils.sqlEscapeString(
					(String) url.getPathSegments().get(2));
			count = db.update(TABLE_NAME, values,
					CID + "=" + cidId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);

			break;
		default:
			throw new IllegalArgumentException("Unknown URL " + url);
		}

		// Notifies on the URI the caller used, not on each changed row. When that URI is a filter
		// or rowid URI, observers of CONTENT_URI hear it only if they also watch descendants.
		getContext().getContentResolver().notifyChange(url, null);

		return count;
	}
}
