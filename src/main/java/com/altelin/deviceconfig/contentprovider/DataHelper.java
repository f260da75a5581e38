/*
 * Defines the SQLite schema for the device manager database: the constructors hand a databases
 * directory built from the package name, the file name, a log tag and a schema version to the
 * superclass, and onCreate builds the metadata, config and history tables plus a key index inside
 * one transaction.
 */
package com.altelin.deviceconfig.contentprovider;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.altelin.contentprovider.library.AltelinSQLiteOpenHelper;

/**
 * Extends SQlite database class for helper
 * e.g de-serializing our schema into
 * objects
 */
public class DataHelper extends AltelinSQLiteOpenHelper {

	private static String DB_NAME =
			"device_manager.db";
	
	private static final String TAG = "DeviceManagerDatahelper";

	
	private static final int DB_VERSION = 1;

	// Constructor
	public DataHelper(Context context) {
		// The directory is built from the package name, so for package p it is
		// /data/data/p/databases/.
		super(context, "/data/data/"+context.getPackageName()+"/databases/", 
				DB_NAME,
				TAG,
				DB_VERSION);
	}

	// Easy constructor
	public DataHelper(Context context, boolean populate) {

		this(context);

	}

	/**
	 * <code>onCreate</code> creates the schema. It is called only if the database does not
	 * exist.
	 * 
	 * @param db
	 *            : The database.
	 */
	@Override
	public void onCreate(final SQLiteDatabase db) {

		// Each statement has its own catch, so one failing statement is logged and the rest still
		// run in the same transaction.
		db.beginTransaction();
		try {

			try {
				db.execSQL(
						"CREATE TABLE IF NOT EXISTS android_metadata "+
								"(locale TEXT DEFAULT en_US, UNIQUE (locale) ON CONFLICT IGNORE);");
			}
			catch(SQLException sqle) {
				sqle.printStackTrace();
			}

			try {
				// Inserts en_US only when no such row exists, so a repeated run adds no duplicate.
				db.execSQL(
						"INSERT INTO android_metadata(locale) SELECT 'en_US' WHERE NOT EXISTS("+
								"SELECT 1 FROM android_metadata WHERE locale = 'en_US');");
			}
			catch(SQLException sqle) {
				sqle.printStackTrace();
			}
			try {
				// The key column is UNIQUE NOT NULL, so an insert through the provider without a
				// key, or with a key already stored, fails.
				db.execSQL("CREATE TABLE IF NOT EXISTS config (" +
						"_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
						"key TEXT UNIQUE NOT NULL," +
						"value TEXT NULL," +
						"type TEXT NULL," +
						"extras TEXT NULL," +
						"sync INTEGER DEFAULT '1' NOT NULL" +
						");");
			} catch (SQLException sqle) {
				sqle.printStackTrace();
			}
			
			try {
				db.execSQL("CREATE TABLE IF NOT EXISTS history (" +
						"_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
						"event_id text NOT NULL," +
						"user_id text NULL," +
						"tag text NULL," +
						"body text NULL," +
						"type text NOT NULL," +
						"created_at INTEGER DEFAULT NULL NULL," +
						"updated_at INTEGER DEFAULT NULL NULL," +
						"sync INTEGER DEFAULT '1' NOT NULL" +
						");");
			} catch (SQLException sqle) {
				sqle.printStackTrace();
			}

			// Unique index on the config key, sorted ascending
			try {
				db.execSQL(
						"CREATE UNIQUE INDEX IF NOT EXISTS IDX_" + 
								"CONFIG" +
								"_ "+
								"ON config(key ASC);");
			}
			catch(SQLException sqle) {
				sqle.printStackTrace();
			}
			
			// Reached only if nothing above escaped its catch; without this call endTransaction
			// rolls back every statement.
			db.setTransactionSuccessful();

		} catch (Exception e) {

			e.printStackTrace();

		}
		finally {
			db.endTransaction();
		}
	} // onCreate()


}
