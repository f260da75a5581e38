/*
 * Creates and upgrades the SQLite schema on top of AltelinSQLiteOpenHelper. The schema holds user
 * profiles, sessions, tips, user status, workspace apps and powerchip data. The constructor fixes
 * where the database file lives and passes 2 as the last argument to the base class. onCreate
 * builds every table and index inside one transaction, and onUpgrade adds the single column that a
 * version 1 file lacks. PowerchipContentProvider reaches its table only through an instance of
 * this helper.
 */
package com.altelin.userprofiles.contentprovider;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.altelin.contentprovider.library.AltelinSQLiteOpenHelper;

public class DataHelper extends AltelinSQLiteOpenHelper {

	private static final String TAG = "UserProfilesDatabase";
	private static String DB_NAME ="database_new.db";
	
	public DataHelper(Context context) {
		// The directory comes from the package name: a package com.example.app gives
		// /data/data/com.example.app/databases/. The base class receives that directory, the file
		// name, the log tag and 2.
		super(context, "/data/data/"+context.getPackageName()+"/databases/", DB_NAME, TAG, 2);
	}
	
	public DataHelper(Context context, boolean isCopyDatabase) {

		this(context);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// Each statement below catches its own SQLException, so a failing statement is printed and
		// skipped instead of aborting the rest. The transaction is still marked successful and
		// commits whatever did succeed.
		db.beginTransaction();
		try {
			try {
				// IF NOT EXISTS on every table and index lets this run against a file that already
				// holds part of the schema without raising errors.
				db.execSQL("CREATE TABLE IF NOT EXISTS android_metadata (locale TEXT DEFAULT en_US, UNIQUE (locale) ON CONFLICT IGNORE);");
			} catch (SQLException e) {
				e.printStackTrace();
			}
			try {
				// The NOT EXISTS guard, together with the UNIQUE ON CONFLICT IGNORE column above,
				// keeps a single en_US row even if onCreate runs again.
				db.execSQL("INSERT INTO android_metadata(locale) SELECT 'en_US' WHERE NOT EXISTS(SELECT 1 FROM android_metadata WHERE locale = 'en_US');");
			} catch (SQLException e) {
				e.printStackTrace();
			}
			try {
			db.execSQL("CREATE TABLE IF NOT EXISTS session (sync NUMERIC, _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, user_id TEXT, type INTEGER, time INTEGER);" );
			} catch (SQLException e) {
			e.printStackTrace();
			}
			try {
			// user_id is UNIQUE NOT NULL, so each user has at most one profile_data row. New rows
			// get sync 1 unless a value is given.
			db.execSQL("CREATE TABLE IF NOT EXISTS profile_data (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,surname TEXT NULL,middlename TEXT NULL,firstname TEXT NULL,gender TEXT NULL,address TEXT NULL,parent_email TEXT NULL,height NUMERIC NULL,weight NUMERIC NULL,blood_group TEXT NULL,user_id INTEGER UNIQUE NOT NULL,created_at INTEGER NULL,updated_at INTEGER NULL,photo_file_name TEXT NULL,photo_content_type TEXT NULL,photo_file_size NUMERIC NULL,photo_updated_at INTEGER NULL,parent_mobile TEXT NULL,alternateemail TEXT NULL,website TEXT NULL,phone TEXT NULL,web_screenname TEXT NULL,device_screenname TEXT NULL,sync NUMERIC DEFAULT '1' NULL);" );
			} catch (SQLException e) {
			e.printStackTrace();
			}
			try {
			db.execSQL("CREATE TABLE IF NOT EXISTS tips (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,text TEXT NOT NULL,user_id NUMERIC NOT NULL);" );
			} catch (SQLException e) {
			e.printStackTrace();
			}
			try {
			// school_uid is already part of this definition, so a database created here does not
			// need the ALTER in onUpgrade.
			db.execSQL("CREATE TABLE IF NOT EXISTS user_profiles (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,edutorid TEXT UNIQUE NOT NULL,email TEXT NOT NULL,encrypted_password VARCHAR(128),reset_password_token TEXT NULL,reset_password_sent INTEGER NULL,remember_created INTEGER NULL,sign_in_count INTEGER NULL,current_sign_in_at INTEGER NULL,last_sign_in_at INTEGER NULL,current_sign_in_ip TEXT NULL,last_sign_in_ip TEXT NULL,created_at INTEGER NULL,updated_at INTEGER NULL,institution_id INTEGER NULL,center_id INTEGER NULL,academic_class_id INTEGER NULL,section_id INTEGER NULL,rollno TEXT NULL,is_activated INTEGER NULL,role_id INTEGER NULL,is_group INTEGER NULL,is_class_teacher INTEGER NULL,type TEXT NULL,extras TEXT NULL,school_uid TEXT NULL,date_of_birth DATE NULL,is_enrolled INTEGER NULL,sync NUMERIC DEFAULT '1' NULL);" );
			} catch (SQLException e) {
			e.printStackTrace();
			}
			try {
			db.execSQL("CREATE TABLE IF NOT EXISTS user_status (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,altelin_id TEXT NULL,screenname TEXT UNIQUE NULL,login_status INTEGER NULL,use_screenname INTEGER NULL);" );
			} catch (SQLException e) {
			e.printStackTrace();
			}
			try {
			db.execSQL("CREATE TABLE IF NOT EXISTS workspace_apps (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,package_name TEXT UNIQUE NOT NULL,workspace INTEGER DEFAULT '1' NOT NULL,launch_activity TEXT NULL);" );
			} catch (SQLException e) {
			e.printStackTrace();
			}
			try {
			db.execSQL("CREATE INDEX IF NOT EXISTS IDX_PROFILE_DATA_ ON profile_data(user_id ASC);" );
			} catch (SQLException e) {
			e.printStackTrace();
			}
			try {
			// At most one user_status row per altelin_id. SQLite still allows several rows whose
			// altelin_id is NULL.
			db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS IDX_USER_STATUS_ ON user_status(altelin_id ASC);" );
			} catch (SQLException e) {
			e.printStackTrace();
			}
			try {
			db.execSQL("CREATE INDEX IF NOT EXISTS IDX_USER_STATUS_LOGIN_STATUS ON user_status(login_status ASC);" );
			} catch (SQLException e) {
			e.printStackTrace();
			}
			try {
			// No primary key is declared and _id is a plain NUMERIC column, so
			// PowerchipContentProvider addresses single rows by SQLite's rowid instead.
			db.execSQL("CREATE TABLE IF NOT EXISTS powerchip (free_blocks TEXT, block_size TEXT, block_count TEXT, available_blocks TEXT, serial TEXT, _id NUMERIC, cid TEXT);" );
			} catch (SQLException e) {
			e.printStackTrace();
			}

			// Reached whenever every statement above returned or had its exception caught.
			// endTransaction in the finally block then commits, and rolls back only if control
			// skips this line.
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			// Branches on the version stored in the file, not on the oldVersion argument. A
			// version 1 file gets school_uid added. If the column already exists, the ALTER fails
			// and the exception is printed and ignored.
			if (db.getVersion() == 1) {
				db.execSQL("ALTER TABLE user_profiles ADD COLUMN school_uid TEXT");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
