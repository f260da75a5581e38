/*
 * Defines the single annotations table and lets SQLiteOpenHelper create it the first time the
 * database file is opened. In creation order the columns are _id, content_id, user_id, page_no,
 * type, color, content and content_uri, and readers index cursor columns by that order.
 */
package com.altelin.android.video.annotations.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.altelin.android.lib.utils.Log;

/**
 * This is the annotations SQLite data helper
 */
public class AnnotationsSQLiteHelper extends SQLiteOpenHelper {
	/**
	 * Qualifying each name with the class allows using constants declared further down. Because
	 * they are compile-time constants their values are inlined, so the string is complete when it
	 * is built.
	 */
	private static final String DATABASE_CREATE = "create table "
			+ AnnotationsSQLiteHelper.TABLE_NAME + " ( " + AnnotationsSQLiteHelper._id_COL_NAME
			+ " integer primary key autoincrement, "
			+ AnnotationsSQLiteHelper.content_id_COL_NAME + " text  , "
			+ AnnotationsSQLiteHelper.user_id_COL_NAME + " text, "
			+ AnnotationsSQLiteHelper.page_no_COL_NAME + " integer , "
			+ AnnotationsSQLiteHelper.type_COL_NAME + " integer , "
			+ AnnotationsSQLiteHelper.color_COL_NAME + " integer , "
			+ AnnotationsSQLiteHelper.content_COL_NAME + " blob , "
			+ AnnotationsSQLiteHelper.content_uri_COL_NAME + " text  "
			+ ");";
	
	public static final String DATABASE_NAME = "annotations.db";
	
	// Table name
	public static final String TABLE_NAME = "annotations_table";

	/**
	 * SQLiteOpenHelper compares this value with the version stored in the file to decide whether
	 * onUpgrade runs.
	 */
	private static final int DATABASE_VERSION = 1;

	// Integer primary key
	public static final String _id_COL_NAME = "_id";
	
	// Str
	public static final String content_id_COL_NAME = "content_id";
	
	// Str
	public static final String user_id_COL_NAME = "user_id";
	
	//Int
	public static final String page_no_COL_NAME = "page_no";
	
	//Int
	public static final String type_COL_NAME = "type";
	
	//Int
	public static final String color_COL_NAME = "color";
	
	//Blob
	public static final String content_COL_NAME = "content";
	
	//Str
	public static final String content_uri_COL_NAME = "content_uri";

	public AnnotationsSQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(AnnotationsSQLiteHelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		// Drops the table instead of migrating it, so every stored annotation is lost on any
		// version change before onCreate rebuilds an empty table.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

}
