package com.altelin.android.content.annotations.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.altelin.android.lib.utils.Log;

public class AnnotationsSQLiteHelper extends SQLiteOpenHelper {

	public static final String TABLE_NAME = "annotations_table";
	public static final String _id_COL_NAME = "_id";
	public static final String content_id_COL_NAME = "content_id";
	public static final String page_no_COL_NAME = "page_no";
	public static final String type_COL_NAME = "type";
	public static final String color_COL_NAME = "color";
	public static final String content_COL_NAME = "content";
	public static final String content_uri_COL_NAME = "content_uri";	
	public static String book_id_COL_NAME = "book_id";
	public static final String user_id_COL_NAME = "user_id";
	
	/**
	 * set the database name
	 * Eg:  setting DATABASE_NAME as "database.db" creates a database named database.db at package_name path. <BR\>
	 * 		Eg path:=  data\data\com.example.sqliteexample\databases\database.db    
	 */
	public static final String DATABASE_NAME = "annotations.db";	//set any name 
	
	private static final int DATABASE_VERSION = 1;//version
	
	private static final String DATABASE_CREATE = 
			"create table "
			+ TABLE_NAME
			// To auto increment
			+ " ( "
			+ _id_COL_NAME
			+ " integer primary key autoincrement, "
			+ content_id_COL_NAME
			+ " text "
			+ " , "
			+ user_id_COL_NAME
			+ " text"
			+ ", "
			+ page_no_COL_NAME
			+ " integer "
			+ ", "
			+ type_COL_NAME
			+ " integer "
			+ ", "
			+ color_COL_NAME
			+ " integer "
			+ ", "
			+ content_COL_NAME
			+ " blob "
			+ ", "
			+ content_uri_COL_NAME
			+ " text"
			+ ", "
			+ book_id_COL_NAME
			+ " text " + " " + " );";
			

	//constructor
	public AnnotationsSQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// on creating a database
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DATABASE_CREATE);
	}

	// on upgrade of database: when you increment the value of DATABASE_VERSION OnUpgrade is called.
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(AnnotationsSQLiteHelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);	//this will call onCreate() of above
	}
}
