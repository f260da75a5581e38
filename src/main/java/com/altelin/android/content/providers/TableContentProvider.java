package com.altelin.android.content.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.altelin.contentprovider.library.AltelinSQLiteOpenHelper;

/**
 * A provider over one table of one of the app's databases, for the authorities the code uses that
 * have no provider of their own. It serves content://AUTHORITY/TABLE and content://AUTHORITY/TABLE/#.
 * createTable, when not null, makes the table on first use where the database's helper has none.
 */
public abstract class TableContentProvider extends ContentProvider {

	private AltelinSQLiteOpenHelper dbHelper;
	private boolean tableReady;

	protected abstract AltelinSQLiteOpenHelper createHelper();

	protected abstract String getTableName();

	protected String getCreateTable() {
		return null;
	}

	@Override
	public boolean onCreate() {
		dbHelper = createHelper();
		return dbHelper != null;
	}

	private SQLiteDatabase getDatabase() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (!tableReady && getCreateTable() != null) {
			db.execSQL(getCreateTable());
		}
		tableReady = true;
		return db;
	}

	/**
	 * Returns the where clause for the uri: the caller's for the table, "_id = N" added for a row.
	 */
	private String where(Uri uri, String selection) {
		java.util.List<String> segments = uri.getPathSegments();
		if (segments.isEmpty() || !segments.get(0).equals(getTableName()) || segments.size() > 2)
			throw new IllegalArgumentException("Unknown URL " + uri);
		if (segments.size() == 1)
			return selection;
		String id = "_id=" + ContentUris.parseId(uri);
		return TextUtils.isEmpty(selection) ? id : id + " AND (" + selection + ")";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor c = getDatabase().query(getTableName(), projection, where(uri, selection), selectionArgs, null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return (uri.getPathSegments().size() > 1 ? "vnd.android.cursor.item/vnd." : "vnd.android.cursor.dir/vnd.")
				+ uri.getAuthority() + "." + getTableName();
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (uri.getPathSegments().size() != 1)
			throw new IllegalArgumentException("Unknown URL " + uri);
		where(uri, null);
		long rowId = getDatabase().insert(getTableName(), null, values != null ? values : new ContentValues());
		if (rowId > 0) {
			Uri rowUri = ContentUris.withAppendedId(uri, rowId);
			getContext().getContentResolver().notifyChange(rowUri, null);
			return rowUri;
		}
		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = getDatabase().delete(getTableName(), where(uri, selection), selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = getDatabase().update(getTableName(), values, where(uri, selection), selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
