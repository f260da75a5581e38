package com.altelin.deviceconfig.contentprovider;

import android.content.ContentProvider;
import android.content.ContentResolver;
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

public class ConfigContentProvider extends ContentProvider {

	private static final String AUTHORITY = "com.schand.mystudygear.com.altelin.android.content.providers.configcontentprovider";

	public static final String _ID = "_id";
	public static final String KEY = "key";
	public static final String VALUE = "value";
	public static final String TYPE = "type";
	public static final String EXTRAS = "extras";
	public static final String SYNC = "sync";

	private static final String TABLE_NAME = "config";

	public static final Uri CONTENT_URI = Uri.parse("content://" +
			AUTHORITY+"/" +
			TABLE_NAME);
	
	public static final Uri _ID_FIELD_CONTENT_URI = 
			Uri.parse("content://" +
					AUTHORITY+"/" +
					TABLE_NAME.toLowerCase());

	public static final Uri KEY_FIELD_CONTENT_URI = 
			Uri.parse("content://" +
					AUTHORITY+"/" +
					TABLE_NAME.toLowerCase()+"/key");

	public static final Uri VALUE_FIELD_CONTENT_URI = 
			Uri.parse("content://" +
					AUTHORITY+"/" +
					TABLE_NAME.toLowerCase()+"/value");

	public static final Uri TYPE_FIELD_CONTENT_URI = 
			Uri.parse("content://" +
					AUTHORITY+"/" +
					TABLE_NAME.toLowerCase()+"/type");

	public static final Uri EXTRAS_FIELD_CONTENT_URI = 
			Uri.parse("content://" +
					AUTHORITY+"/" +
					TABLE_NAME.toLowerCase()+"/extras");

	public static final Uri SYNC_FIELD_CONTENT_URI = 
			Uri.parse("content://" +
					AUTHORITY+"/" +
					TABLE_NAME.toLowerCase()+"/sync");

	public static final String DEFAULT_SORT_ORDER = _ID+" ASC";

	private static final UriMatcher URL_MATCHER;

	private static final int CONFIG = 1;
	private static final int CONFIG__ID = 2;
	private static final int CONFIG_KEY = 3;
	private static final int CONFIG_VALUE = 4;
	private static final int CONFIG_TYPE = 5;
	private static final int CONFIG_EXTRAS = 6;
	private static final int CONFIG_SYNC = 7;

	private static HashMap<String, String> CONFIG_PROJECTION_MAP;

	private DataHelper dbHelper;

	static {
		URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

		URL_MATCHER.addURI(
				AUTHORITY, 
				TABLE_NAME.toLowerCase(), 
				CONFIG);
		
		URL_MATCHER.addURI(
				AUTHORITY, 
				TABLE_NAME.toLowerCase() + "/#", 
				CONFIG__ID);

		URL_MATCHER.addURI(
				AUTHORITY, 
				TABLE_NAME.toLowerCase() + "/key/*", 
				CONFIG_KEY);

		URL_MATCHER.addURI(
				AUTHORITY, 
				TABLE_NAME.toLowerCase() + "/value/*", 
				CONFIG_VALUE);

		URL_MATCHER.addURI(
				AUTHORITY, 
				TABLE_NAME.toLowerCase() + "/type/*", 
				CONFIG_TYPE);

		URL_MATCHER.addURI(
				AUTHORITY, 
				TABLE_NAME.toLowerCase() + "/extras/*", 
				CONFIG_EXTRAS);

		URL_MATCHER.addURI(
				AUTHORITY, 
				TABLE_NAME.toLowerCase() + "/sync/*", 
				CONFIG_SYNC);

		
		CONFIG_PROJECTION_MAP = new HashMap<String, String>();
		
		CONFIG_PROJECTION_MAP.put(_ID, _ID);
		CONFIG_PROJECTION_MAP.put(KEY, KEY);
		CONFIG_PROJECTION_MAP.put(VALUE, VALUE);
		CONFIG_PROJECTION_MAP.put(TYPE, TYPE);
		CONFIG_PROJECTION_MAP.put(EXTRAS, EXTRAS);
		CONFIG_PROJECTION_MAP.put(SYNC, SYNC);
	}

	@Override
	public boolean onCreate() {

		// Create the database helper
		dbHelper = new DataHelper(getContext(), true);
		return (dbHelper != null) ? true : false;
	} // onCreate()

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		SQLiteDatabase db = dbHelper.getReadableDatabase();

		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

		switch (URL_MATCHER.match(uri)) {

		case CONFIG:
			// If the incoming URI is for the whole config table
			queryBuilder.setTables(TABLE_NAME);
			break;

		case CONFIG__ID:
			// If the incoming URI is for config/#
			queryBuilder.setTables(TABLE_NAME);
			queryBuilder.appendWhere(_ID + "=" + uri.getPathSegments().get(1));
			break;

		case CONFIG_KEY:
			// If the incoming URI is for config/key/*
			queryBuilder.setTables(TABLE_NAME);
			queryBuilder.appendWhere(KEY + "=");
			queryBuilder.appendWhereEscapeString(uri.getPathSegments().get(2));
			break;

		case CONFIG_VALUE:
			// If the incoming URI is for config/value/*
			queryBuilder.setTables(TABLE_NAME);
			queryBuilder.appendWhere(VALUE + "=");
			queryBuilder.appendWhereEscapeString(uri.getPathSegments().get(2));
			break;

		case CONFIG_TYPE:
			// If the incoming URI is for config/type/*
			queryBuilder.setTables(TABLE_NAME);
			queryBuilder.appendWhere(TYPE + "=");
			queryBuilder.appendWhereEscapeString(uri.getPathSegments().get(2));
			break;

		case CONFIG_EXTRAS:
			// If the incoming URI is for config/extras/*
			queryBuilder.setTables(TABLE_NAME);
			queryBuilder.appendWhere(EXTRAS + "=");
			queryBuilder.appendWhereEscapeString(uri.getPathSegments().get(2));
			break;

		case CONFIG_SYNC:
			// If the incoming URI is for config/sync/*
			queryBuilder.setTables(TABLE_NAME);
			queryBuilder.appendWhere(SYNC + "=");
			queryBuilder.appendWhereEscapeString(uri.getPathSegments().get(2));
			break;

		default:
			throw new IllegalArgumentException("Unknown URL " + uri);

		}

		queryBuilder.setProjectionMap(CONFIG_PROJECTION_MAP);
		queryBuilder.setStrict(true);

		Cursor cursor = queryBuilder.query(db, projection, selection,
				selectionArgs, null, null,
				TextUtils.isEmpty(sortOrder) ? DEFAULT_SORT_ORDER : sortOrder);

		cursor.setNotificationUri(getContext().getContentResolver(), uri);

		return cursor;
	} // query()

	@Override
	public String getType(Uri uri) {
		// A MIME type is a standard way to define the data type of a file.
		// It usually consists of two parts, type and subtype.
		String contentTypeVendor = "vnd.com.altelin.android.content.providers";
		String contentTypeSuffix = TABLE_NAME.toLowerCase();

		switch (URL_MATCHER.match(uri)) {
		
		// If the pattern is for the config table (multiple rows)
		case CONFIG:
			return ContentResolver.CURSOR_DIR_BASE_TYPE + "/" 
			+ contentTypeVendor + "." + contentTypeSuffix;
			
		case CONFIG__ID:
			// If the pattern is for a single config row

		case CONFIG_KEY:

		case CONFIG_VALUE:

		case CONFIG_TYPE:

		case CONFIG_EXTRAS:

		case CONFIG_SYNC:
			return ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" 
			+ contentTypeVendor + "." + contentTypeSuffix;
			
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
	} // getType()

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		ContentValues values = (initialValues != null) ? new ContentValues(
				initialValues) : new ContentValues();

		long rowId = -1;

		switch (URL_MATCHER.match(uri)) {

		case CONFIG:
			// If the incoming pattern is for the config table
			rowId = db.insert(TABLE_NAME, TABLE_NAME, values);
			break;

		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}

		// If the insert suceeded, then the rowId is the primary key id
		// for the inserted row
		if (rowId > 0) {
			// Create URI for accessing inserted row, using the
			// appendId method of the ContentUris helper class
			Uri insertedRowURI = ContentUris.withAppendedId(CONTENT_URI, rowId);

			getContext().getContentResolver().notifyChange(insertedRowURI, null);
			return insertedRowURI;
		}

		throw new SQLException("Failed to insert row into " + uri);
	} // insert()

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		String finalWhere;

		int count;

		String columnValue = null;

		switch (URL_MATCHER.match(uri)) {
		case CONFIG:
			// If the incoming pattern is to delete all rows in the table
			count = db.delete(TABLE_NAME, where, whereArgs);
			break;

		case CONFIG__ID:
			// If the incoming pattern is to delete a single row in the table
			columnValue = uri.getPathSegments().get(1);
			finalWhere = _ID + "=" + columnValue;

			if (!TextUtils.isEmpty(where)) {
				finalWhere = finalWhere + " AND (" + where + ")";
			}

			count = db.delete(TABLE_NAME, finalWhere, whereArgs);
			break;

		case CONFIG_KEY:
			// If the incoming pattern is to delete rows matching a key
			columnValue = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			finalWhere = KEY + "=" + columnValue;

			if (!TextUtils.isEmpty(where)) {
				finalWhere = finalWhere + " AND (" + where + ")";
			}

			count = db.delete(TABLE_NAME, finalWhere, whereArgs);
			break;

		case CONFIG_VALUE:
			// If the incoming pattern is to delete rows matching a value
			columnValue = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			finalWhere = VALUE + "=" + columnValue;

			if (!TextUtils.isEmpty(where)) {
				finalWhere = finalWhere + " AND (" + where + ")";
			}

			count = db.delete(TABLE_NAME, finalWhere, whereArgs);
			break;

		case CONFIG_TYPE:
			// If the incoming pattern is to delete rows matching a type
			columnValue = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			finalWhere = TYPE + "=" + columnValue;

			if (!TextUtils.isEmpty(where)) {
				finalWhere = finalWhere + " AND (" + where + ")";
			}

			count = db.delete(TABLE_NAME, finalWhere, whereArgs);
			break;

		case CONFIG_EXTRAS:
			// If the incoming pattern is to delete rows matching extras
			columnValue = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			finalWhere = EXTRAS + "=" + columnValue;

			if (!TextUtils.isEmpty(where)) {
				finalWhere = finalWhere + " AND (" + where + ")";
			}

			count = db.delete(TABLE_NAME, finalWhere, whereArgs);
			break;

		case CONFIG_SYNC:
			// If the incoming pattern is to delete rows matching a sync flag
			columnValue = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			finalWhere = SYNC + "=" + columnValue;

			if (!TextUtils.isEmpty(where)) {
				finalWhere = finalWhere + " AND (" + where + ")";
			}

			count = db.delete(TABLE_NAME, finalWhere, whereArgs);
			break;

		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}

		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	} // delete()

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		String finalWhere;
		int count;

		String columnValue = null;

		switch (URL_MATCHER.match(uri)) {
		case CONFIG:
			// If the incoming URI matched config
			count = db
					.update(TABLE_NAME, values, selection, selectionArgs);
			break;

		case CONFIG__ID:
			// If the incoming URI matched config/#
			columnValue = uri.getPathSegments().get(1);
			finalWhere = _ID + "=" + columnValue;

			if (!TextUtils.isEmpty(selection)) {
				finalWhere = finalWhere + " AND (" + selection + ")";
			}

			count = db.update(TABLE_NAME, values,
					finalWhere, selectionArgs);
			break;

		case CONFIG_KEY:
			// If the incoming URI matched config/key/*
			columnValue = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			finalWhere = KEY + "=" + columnValue;

			if (!TextUtils.isEmpty(selection)) {
				finalWhere = finalWhere + " AND (" + selection + ")";
			}

			count = db.update(TABLE_NAME, values,
					finalWhere, selectionArgs);
			break;

		case CONFIG_VALUE:
			// If the incoming URI matched config/value/*
			columnValue = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			finalWhere = VALUE + "=" + columnValue;

			if (!TextUtils.isEmpty(selection)) {
				finalWhere = finalWhere + " AND (" + selection + ")";
			}

			count = db.update(TABLE_NAME, values,
					finalWhere, selectionArgs);
			break;

		case CONFIG_TYPE:
			// If the incoming URI matched config/type/*
			columnValue = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			finalWhere = TYPE + "=" + columnValue;

			if (!TextUtils.isEmpty(selection)) {
				finalWhere = finalWhere + " AND (" + selection + ")";
			}

			count = db.update(TABLE_NAME, values,
					finalWhere, selectionArgs);
			break;

		case CONFIG_EXTRAS:
			// If the incoming URI matched config/extras/*
			columnValue = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			finalWhere = EXTRAS + "=" + columnValue;

			if (!TextUtils.isEmpty(selection)) {
				finalWhere = finalWhere + " AND (" + selection + ")";
			}

			count = db.update(TABLE_NAME, values,
					finalWhere, selectionArgs);
			break;

		case CONFIG_SYNC:
			// If the incoming URI matched config/sync/*
			columnValue = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			finalWhere = SYNC + "=" + columnValue;

			if (!TextUtils.isEmpty(selection)) {
				finalWhere = finalWhere + " AND (" + selection + ")";
			}

			count = db.update(TABLE_NAME, values,
					finalWhere, selectionArgs);
			break;

		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}

		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	} // update()
}// end class ConfigContentProvider
