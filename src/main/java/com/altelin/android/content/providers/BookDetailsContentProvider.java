/*
 * A ContentProvider over the book_details table of BookDetails.db. It matches two URI shapes: the
 * whole table, and one row by _id. where() turns a row URI into an _id clause joined to any caller
 * selection, and query, update and delete all go through it. insert accepts only the table URI.
 * Each write notifies observers of the URI it was given, and each query cursor watches its own
 * URI.
 */
package com.altelin.android.content.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.altelin.contentprovider.library.AltelinSQLiteOpenHelper;

/**
 * The books each user holds: one row per user and book, with where the book lies, its key, its
 * licence window and whether it is enabled.
 */
public class BookDetailsContentProvider extends ContentProvider {

	private static final String TABLE_NAME = "book_details";
	private static final String AUTHORITY = "com.schand.mystudygear.com.altelin.android.content.providers.bookdetailscontentprovider";
	/**
	 * Callers use this URI; a row URI is this URI plus /<_id>.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

	/**
	 * A column list for callers such as BookDetailsManager; query uses whatever projection it is
	 * passed.
	 */
	public static final String[] projection = { "_id", "user_id", "book_id", "name", "url", "book_path",
			"hash_value", "size", "key", "start_date", "end_date", "book_status", "is_new_book",
			"assigned_via", "on_store", "purchased_guid", "purchased_at", "updated_at" };

	private static final UriMatcher URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	private static final int BOOK_DETAILS = 1;
	private static final int BOOK_DETAILS_ID = 2;

	static {
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME, BOOK_DETAILS);
		// # matches only a numeric segment, for example .../book_details/7.
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME + "/#", BOOK_DETAILS_ID);
	}

	private DataHelper dbHelper;

	private static class DataHelper extends AltelinSQLiteOpenHelper {

		DataHelper(Context context) {
			super(context, "/data/data/" + context.getPackageName() + "/databases/", "BookDetails.db",
					"BookDetailsDatabase", 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// IF NOT EXISTS makes this harmless if the table is already in the file.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME
					+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, user_id TEXT, book_id TEXT, name TEXT,"
					+ " url TEXT, book_path TEXT, hash_value TEXT, size INTEGER, key TEXT, start_date TEXT,"
					+ " end_date TEXT, book_status TEXT, is_new_book TEXT, assigned_via TEXT, on_store TEXT,"
					+ " purchased_guid TEXT, purchased_at TEXT, updated_at TEXT);");
		}
	}

	@Override
	public boolean onCreate() {
		dbHelper = new DataHelper(getContext());
		return true;
	}

	private String where(Uri uri, String selection) {
		switch (URL_MATCHER.match(uri)) {
		case BOOK_DETAILS:
			return selection;
		case BOOK_DETAILS_ID:
			String byId = "_id=" + ContentUris.parseId(uri);
			// For .../book_details/7 with the selection "user_id LIKE ?", the result is "_id=7 AND
			// (user_id LIKE ?)". The parentheses stop an OR inside the selection from escaping the
			// id filter.
			return selection == null || selection.isEmpty() ? byId : byId + " AND (" + selection + ")";
		default:
			// Any other URI throws, so query, update and delete reject unknown paths.
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor c = dbHelper.getReadableDatabase().query(TABLE_NAME, projection, where(uri, selection),
				selectionArgs, null, null, sortOrder);
		// The cursor watches the requested URI, so a notifyChange from a write can tell its
		// observers to reload.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		switch (URL_MATCHER.match(uri)) {
		case BOOK_DETAILS:
			return "vnd.android.cursor.dir/vnd.com.altelin.android.content.providers." + TABLE_NAME;
		case BOOK_DETAILS_ID:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers." + TABLE_NAME;
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Row URIs are rejected for insert, because the database assigns the new _id.
		if (URL_MATCHER.match(uri) != BOOK_DETAILS) {
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
		long rowId = dbHelper.getWritableDatabase().insert(TABLE_NAME, null, values);
		// SQLiteDatabase.insert signals failure by returning -1 instead of throwing, so that
		// result is turned into an exception here.
		if (rowId < 0) {
			throw new SQLException("Failed to insert row into " + uri);
		}
		// The returned URI is the table URI with the new row id appended, for example
		// .../book_details/12.
		Uri newUri = ContentUris.withAppendedId(CONTENT_URI, rowId);
		getContext().getContentResolver().notifyChange(newUri, null);
		return newUri;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = dbHelper.getWritableDatabase().update(TABLE_NAME, values, where(uri, selection), selectionArgs);
		// Observers are notified even when no row matched.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = dbHelper.getWritableDatabase().delete(TABLE_NAME, where(uri, selection), selectionArgs);
		// As with update, the notification is sent whatever the count.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
