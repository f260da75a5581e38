/*
 * Defines the SQLite schema for the messages store: metadata, acknowledgements, archive, assets,
 * messages and sync_flags tables, plus their indexes. Both constructors hand the base helper the
 * app's databases directory, the file name, the log tag and schema version 1. onCreate then runs
 * every CREATE and INSERT in one transaction, and IF NOT EXISTS on each statement lets it run
 * again over an existing file without error.
 */
package com.altelin.messages.contentprovider;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.altelin.contentprovider.library.AltelinSQLiteOpenHelper;

public class DataHelper extends AltelinSQLiteOpenHelper {
	private static final String TAG = "MESSAGES_DEBUG_DATABASE";
	private static String DB_NAME = "messages.db";
	/**
	 * Static, so every instance shares it; each constructor overwrites it with the same
	 * package-derived directory.
	 */
	private static String DB_PATH;

   public DataHelper(Context context) {
	   // For a package "a.b" the directory passed is "/data/data/a.b/databases/", and the file is
	   // messages.db inside it.
	   super(context, "/data/data/" + context.getPackageName() + "/databases/", DB_NAME, TAG, 1);
	   this.DB_PATH = "/data/data/" + context.getPackageName() + "/databases/";
   }

   /**
    * The flag is ignored; this behaves exactly like the one-argument constructor.
    */
   public DataHelper(Context context, boolean createTables) {
	   this(context);
	   this.DB_PATH = "/data/data/" + context.getPackageName() + "/databases/";
   }

   @Override
   public void onCreate(SQLiteDatabase db) {
       // Each statement sits in its own try/catch that only prints the error, so one failing
       // statement does not stop the ones after it.
       db.beginTransaction();
       try {
           try {
			db.execSQL("CREATE TABLE IF NOT EXISTS "
					+ "android_metadata (locale TEXT DEFAULT en_US, UNIQUE (locale) ON CONFLICT IGNORE);");
		} catch (SQLException e) {
			e.printStackTrace();
		}
           // The NOT EXISTS guard, together with the UNIQUE ON CONFLICT IGNORE constraint above,
           // keeps the table at one 'en_US' row even when this runs repeatedly.
           try {
			db.execSQL("INSERT INTO android_metadata(locale) SELECT 'en_US' "
					+ "WHERE NOT EXISTS(SELECT 1 FROM android_metadata WHERE locale = 'en_US');");
		} catch (SQLException e) {
			e.printStackTrace();
		}
           // sync defaults to 1, so rows inserted without a sync value start flagged.
           try {
			db.execSQL("CREATE TABLE IF NOT EXISTS "
					+ "acknowledgements (" + " _id INTEGER "
					+ " PRIMARY KEY AUTOINCREMENT NOT NULL," + "message_id TEXT " + " NULL,"
					+ "user_id TEXT " + " NULL," + "state INTEGER "
					+ " NULL," + "created_at INTEGER " + " NULL,"
					+ "updated_at INTEGER " + " NULL,"
					+ "sync INTEGER DEFAULT '1' NULL" + ");");
		} catch (SQLException e) {
			e.printStackTrace();
		}

        try {
			db.execSQL("CREATE TABLE IF NOT EXISTS archive("
					+ "_id INTEGER "
					+ " PRIMARY KEY AUTOINCREMENT NOT NULL " + ", "
					+ "content_path TEXT  " + ", " + "archive_id TEXT "
					+ " );");
		} catch (SQLException e) {
			e.printStackTrace();
		}

        try {
			db.execSQL("CREATE TABLE IF NOT EXISTS assets ("
					+ "_id INTEGER "
					+ " PRIMARY KEY AUTOINCREMENT NOT NULL," + "message_id INTEGER"
					+ " DEFAULT NULL," + "attachment_file_name TEXT"
					+ " DEFAULT NULL," + "attachment_content_type TEXT"
					+ " DEFAULT NULL," + "attachment_file_size INTEGER"
					+ " DEFAULT NULL," + "created_at INTEGER"
					+ " DEFAULT NULL," + "updated_at INTEGER"
					+ " DEFAULT NULL," + "archive_id INTEGER"
					+ " DEFAULT NULL," + "archive_type TEXT"
					+ " DEFAULT NULL," + "src TEXT"
					+ " DEFAULT NULL," + "mime_type TEXT"
					+ " DEFAULT NULL," + "nav_labeltext TEXT"
					+ " DEFAULT NULL," + "nav_labelimage TEXT"
					+ " DEFAULT NULL," + "extras TEXT"
					+ " DEFAULT NULL" + ");");
		} catch (SQLException e) {
			e.printStackTrace();
		}

		try {
			// UNIQUE (recipient_id, message_id) lets one message_id exist once per recipient;
			// inserting the same pair twice fails.
			db.execSQL("CREATE TABLE IF NOT EXISTS messages ("
					+ "_id  INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT ,"
					+ "sender_id INTEGER DEFAULT NULL," + "recipient_id INTEGER DEFAULT NULL,"
					+ "subject TEXT DEFAULT NULL," + "body TEXT,"
					+ "message_type TEXT DEFAULT NULL," + "severity INTEGER DEFAULT NULL,"
					+ "state TEXT DEFAULT NULL," + "label TEXT DEFAULT NULL,"
					+ "created_at INTEGER DEFAULT NULL," + "updated_at INTEGER DEFAULT NULL,"
					+ "attachments TEXT DEFAULT NULL," + "group_id INTEGER DEFAULT NULL, "
					+ "message_id TEXT NOT NULL, UNIQUE (recipient_id, message_id)" + ");");
		} catch (SQLException e) {
			e.printStackTrace();
		}

		try {
			// name is the primary key, so each sync flag name maps to exactly one row holding its
			// time and flag.
			db.execSQL("CREATE TABLE IF NOT EXISTS sync_flags (" +
                    "name TEXT " + " NOT NULL PRIMARY KEY," +
					"time NUMERIC " + " NOT NULL," +
                    "flag INTEGER" + " DEFAULT '1' NULL" + ");");
		} catch (SQLException e) {
			e.printStackTrace();
		}

		try {
			db.execSQL("CREATE INDEX IF NOT EXISTS IDX_ACKNOWLEDGEMENTS_ "
					+ "ON acknowledgements(user_id  ASC);");
		} catch (SQLException e) {
			e.printStackTrace();
		}
		 try {
			db.execSQL("CREATE INDEX IF NOT EXISTS IDX_ASSETS_ ON assets(message_id  ASC);");
		} catch (SQLException e) {
			e.printStackTrace();
		}
		try {
			// The column order matters: lookups filtering on state, or state plus message_type,
			// can use this index, but lookups on recipient_id alone rely on IDX_MESSAGES_userid
			// below.
			db.execSQL("CREATE INDEX IF NOT EXISTS IDX_MESSAGES_STATE ON messages(state  ASC"
                    + "," + "message_type"+ "  ASC," + "recipient_id"+ "  ASC);");
		} catch (SQLException e) {
			e.printStackTrace();
		}
		try {
			db.execSQL("CREATE INDEX IF NOT EXISTS IDX_MESSAGES_mid ON messages(message_id  ASC);");
		} catch (SQLException e) {
			e.printStackTrace();
		}
		try {
			db.execSQL("CREATE INDEX IF NOT EXISTS IDX_MESSAGES_userid ON messages(recipient_id  ASC);");
		} catch (SQLException e) {
			e.printStackTrace();
		}
           // This is reached even when inner statements failed, because their exceptions were
           // already caught, so the transaction is still marked successful.
           db.setTransactionSuccessful();
       } catch (SQLException e) {
           e.printStackTrace();
       } finally {
           // The transaction commits only if it was marked successful above; otherwise it rolls
           // back.
           db.endTransaction();
       }
   }

}
