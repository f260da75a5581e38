/*
 * SQLiteOpenHelper for edbmarks.db, which holds one bookmarks table. BookMarks uses the column
 * constants for writes. The column order in the create statement fixes the positions BookMarks
 * reads by index.
 */
package com.altelin.ignitorreader.ignitorlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.altelin.android.lib.utils.Log;

public class BookMarksDB extends SQLiteOpenHelper
{
	private final String TAG = "BookMarksDB";
	
	public static final String TABLE_NAME = "bookmarks";
	public static final String COL_ID = "_id";
	public static final String COL_TYPE = "type";
	public static final String COL_CREATION_DATE = "creation_date";
	public static final String COL_UPDATION_DATE = "updation_date";
	public static final String COL_COLOR = "color";
	public static final String COL_CATEGORY = "category";
	public static final String COL_TEXT = "contentText";
	public static final String COL_DATA = "data";
	public static final String COL_CFI = "cfi";
	public static final String COL_CFI_END = "cfi_end";
	public static final String COL_START_OFFSET = "start_offset";
	public static final String COL_END_OFFSET = "end_offset";
	public static final String COL_BOOK_ID = "book_id";
	public static final String COL_SECTION_ID = "section_id";
	public static final String COL_BOOK_NAME = "book_name";
	/**
	 * Names section_name, the last column, read at index 15.
	 */
	public static final String COL_SECTYION_NAME = "section_name";

	/**
	 * AUTOINCREMENT keeps deleted ids from being reused, and ids start above -1, the value
	 * BookMarks treats as unsaved.
	 */
	private static final String DATABASE_CREATE = 
			"create table " + TABLE_NAME 
			+ " ( "
			+ COL_ID + " integer primary key autoincrement, "
			+ COL_TYPE + " integer, "
			+ COL_CREATION_DATE + " integer, "
			+ COL_UPDATION_DATE + " integer, "
			+ COL_COLOR + " integer, "
			+ COL_CATEGORY + " integer, "
			+ COL_TEXT + " text, "
			+ COL_DATA + " text, "
			+ COL_CFI + " text, "
			+ COL_CFI_END + " text, "
			+ COL_START_OFFSET + " integer, "
			+ COL_END_OFFSET + " integer, "
			+ COL_BOOK_ID + " text, "
			+ COL_SECTION_ID + " text, "
			+ COL_BOOK_NAME + " text, "
			+ COL_SECTYION_NAME+ " text "

			+  "  " +");";
	
	/**
	 * Any change to this number, up or down, runs onUpgrade or onDowngrade. Both drop the table
	 * and recreate it empty, so all stored EPUB bookmarks are lost.
	 */
	private static final int DATABASE_VERSION = 3;

	private static final String DATABASE_NAME = "edbmarks.db";
	
	
	public BookMarksDB (Context context)
	{
		super (context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/**
	 * Runs only when the database file does not exist yet, on the first getWritableDatabase call.
	 */
	public void onCreate (SQLiteDatabase db)
	{
		db.execSQL(DATABASE_CREATE);
		
	} // end method onCreate
	
	public void onUpgrade (SQLiteDatabase db, int oldVersion, int newVersion)
	{
		Log.i(TAG, "Upgrading database from version " + oldVersion + " to " 
				+ newVersion);		
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	} // end method onUpgrade
	
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		Log.i(TAG, "Downgrading database from version " + oldVersion + " to " 
				+ newVersion);
		
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

} // end class BookMarksDB
