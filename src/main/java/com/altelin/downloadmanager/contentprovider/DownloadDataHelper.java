/*
 * Supplies the SQLite schema for stored downloads. On creation it builds an android_metadata table
 * holding one en_US locale row, and a downloads table whose columns record each download's source,
 * destination, sizes, status, timestamps and broadcast settings. The constructors only build the
 * databases directory under the app's package and pass it, the file name, a log tag and schema
 * version 1 to the superclass.
 */
package com.altelin.downloadmanager.contentprovider;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.altelin.contentprovider.library.AltelinSQLiteOpenHelper;

public class DownloadDataHelper extends AltelinSQLiteOpenHelper {

	private static String DB_PATH;
	private static String DB_NAME = "DownloadDatabase.db";
	private static final String TAG = "Download Database ";
	
	public DownloadDataHelper(Context ctx) {
		super(ctx, "/data/data/" + ctx.getPackageName() + "/databases/", DB_NAME,TAG,1);
		DB_PATH = "/data/data/"
		+ ctx.getPackageName() + "/databases/";
	}

	
	public DownloadDataHelper (Context ctx, boolean flag) {
		this(ctx);
		DB_PATH = "/data/data/"
			+ ctx.getPackageName() + "/databases/";
	}

	/**
	 * This will initialize the database table 
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {
		// All three statements run in one transaction, which is committed only if execution
		// reaches setTransactionSuccessful. Each statement has its own catch, so a failed CREATE
		// or INSERT is logged while the remaining statements still run and commit.
		database.beginTransaction();
		try {
			try{
				String sql = "CREATE TABLE IF NOT EXISTS android_metadata (locale TEXT DEFAULT en_US, UNIQUE (locale) ON CONFLICT IGNORE);";
				database.execSQL(sql);
			}catch (SQLException e) {
				e.printStackTrace();
			}

			try{
				// Inserts en_US only when no such row exists, so running this again leaves a
				// single row; the UNIQUE ... ON CONFLICT IGNORE clause on the table also drops
				// duplicate locales.
				String sql1 = "INSERT INTO android_metadata(locale) SELECT 'en_US' WHERE NOT EXISTS(SELECT 1 FROM android_metadata WHERE locale = 'en_US');";
				database.execSQL(sql1);
			}catch (SQLException e) {
				e.printStackTrace();
			}
			try{
				String sql = "CREATE TABLE IF NOT EXISTS "
					+ "downloads"
					+" (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
					+ "request_id TEXT DEFAULT NULL,"
					+ "download_file_name TEXT DEFAULT NULL,"
					+ "download_content_type TEXT DEFAULT  NULL,"
					+ "file_size REAL DEFAULT NULL,"
					+ "created_at INTEGER DEFAULT NULL,"
					+ "updated_at INTEGER DEFAULT NULL,"
					+ "src TEXT DEFAULT NULL," 
					+ "mime_type TEXT DEFAULT NULL,"
					+ "extras TEXT DEFAULT NULL,"
					+ "status TEXT DEFAULT NULL,"
					+ "user_id TEXT DEFAULT NULL,"
					+ "after_command TEXT DEFAULT NULL,"
					+ "priority INTEGER DEFAULT NULL,"
					+ "downloaded_at NUMERIC DEFAULT NULL,"
					+ "encrypted TEXT DEFAULT NULL,"
					+ "destination_dir TEXT DEFAULT NULL,"
					+ "downloaded_file_size REAL DEFAULT NULL,"
					+ "passwd TEXT DEFAULT NULL,"
					+ "extract_des_dir TEXT DEFAULT  NULL,"
					+ "broadcast_intent TEXT DEFAULT NULL,"
					+ "broadcast_permissions TEXT DEFAULT NULL"
					+");";
				database.execSQL(sql);
			}catch (SQLException e) {
				e.printStackTrace();
			}
			database.setTransactionSuccessful();
		}catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			database.endTransaction();
		}
	}
}
