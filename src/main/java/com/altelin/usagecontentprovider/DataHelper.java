/*
 * Creates the SQLite schema for stored usage records. The helper hands a database file name, a
 * directory under the app's data folder, a log tag and the number 1 to its parent class. onCreate
 * runs all schema statements inside one transaction. It first tries the metadata table and its
 * locale row, then builds the tables detail_usages, usage_details and productive_usages, then four
 * ascending indexes: three on detail_usages and one on productive_usages. A failed table or index
 * statement is rethrown, so the transaction ends unmarked and Android rolls back everything this
 * call created.
 */
package com.altelin.usagecontentprovider;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.altelin.contentprovider.library.AltelinSQLiteOpenHelper;

public class DataHelper extends AltelinSQLiteOpenHelper {

    private final static String TAG = "UsageTrackerDatabase";
    /**
     * Static, so every instance shares one value, and each construction overwrites it.
     */
    private static String DB_PATH;
    private static String DB_NAME = "DetailUsages.db";// Database name

    public DataHelper(Context context) {

        // The directory is built from the app's data folder, so a dataDir of /data/user/0/pkg
        // gives /data/user/0/pkg/databases/.
        super(context , context.getApplicationInfo().dataDir
                + "/databases/", DB_NAME, TAG, 1);

        // This path is built from the package name rather than from dataDir, so for package pkg it
        // is /data/data/pkg/databases/ and can differ from the directory passed to the parent.
        DB_PATH = "/data/data/" + context.getPackageName()
                + "/databases/";
    }

    public DataHelper(Context context , boolean isTest) {

        this(context);
        DB_PATH = "/data/data/" + context.getPackageName()
                + "/databases/";

    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Every statement below runs inside this transaction, so a rethrown failure undoes the
        // tables and indexes already created in this call.
        db.beginTransaction();

        try {

            // Each statement runs on its own; a failed table or index statement stops creation
            try {
                // UNIQUE with ON CONFLICT IGNORE makes SQLite silently drop an insert that repeats
                // an existing locale instead of raising an error.
                db.execSQL("CREATE TABLE IF NOT EXISTS android_metadata ("
                        + "locale TEXT DEFAULT en_US, "
                        + "UNIQUE (locale) ON CONFLICT IGNORE);");
            } catch (SQLException e) {
                e.printStackTrace();
            }

            try {
                // INSERT ... SELECT with WHERE NOT EXISTS adds 'en_US' only when that row is
                // absent, so running this again still leaves a single row.
                db.execSQL("INSERT INTO android_metadata("
                        + "locale) SELECT 'en_US'"
                        + " WHERE NOT EXISTS(SELECT 1 FROM android_metadata"
                        + " WHERE locale = 'en_US');");
            } catch (SQLException e) {
                e.printStackTrace();
            }

        try {
            // AUTOINCREMENT keeps SQLite from reusing ids of deleted rows. New rows get sync 1
            // unless a value is given, and duration defaults to 0 here but to NULL in the other
            // two tables.
            db.execSQL("CREATE TABLE IF NOT EXISTS detail_usages ("
                    + "_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
                    + "uri TEXT DEFAULT NULL,"
                    + "user_id TEXT  DEFAULT NULL,"
                    + "start_time INTEGER DEFAULT NULL,"
                    + "end_time INTEGER DEFAULT NULL,"
                    + "app_name TEXT DEFAULT NULL,"
                    + "sync INTEGER DEFAULT '1' NULL,"
                    +"book_id TEXT DEFAULT NULL,"
                    +"duration INTEGER DEFAULT 0,"
                    +"class_type TEXT DEFAULT NULL,"
                    +"file_type TEXT DEFAULT NULL,"
                +"time_zone TEXT DEFAULT NULL);");
        } catch (SQLException e) {
            e.printStackTrace();
            // Rethrowing skips setTransactionSuccessful, so the finally block rolls back.
            throw e;
        }

            try {
                db.execSQL("CREATE TABLE IF NOT EXISTS usage_details ("
                        + "_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
                        + "uri TEXT DEFAULT NULL,"
                        + "duration INTEGER DEFAULT NULL,"
                        + "user_id TEXT DEFAULT NULL,"
                        + "count INTEGER DEFAULT NULL,"
                        + "last_used_time INTEGER DEFAULT NULL,"
                        + "last_used_duration INTEGER DEFAULT NULL,"
                        + "edit INTEGER DEFAULT NULL,"
                        + "time_stamp INTEGER DEFAULT NULL,"
                        + "sync INTEGER DEFAULT '1' NULL);");
            } catch (SQLException e) {
                e.printStackTrace();
                throw e;
            }
            try {
                db.execSQL("CREATE TABLE IF NOT EXISTS productive_usages ("
                        + "_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
                        + "uri TEXT DEFAULT NULL, "
                        + "user_id TEXT DEFAULT NULL, "
                        + "app_name TEXT DEFAULT NULL, "
                        + "status DOUBLE DEFAULT NULL, "
                        + "mile_stones TEXT DEFAULT NULL, "
                        + "view_count INTEGER DEFAULT NULL, "
                        + "duration INTEGER DEFAULT NULL, "
                        + "sync INTEGER DEFAULT '1' NULL,"
                        + "book_id TEXT DEFAULT NULL);");
            } catch (SQLException e) {
                e.printStackTrace();
                throw e;
            }
            try {
                // IF NOT EXISTS turns a repeated run of an index statement into a no-op instead of
                // an error.
                db.execSQL("CREATE INDEX IF NOT EXISTS IDX_USAGE_DETAILS_APP_NAME" +
                        " ON detail_usages"
                        + "(app_name ASC);");
            } catch (SQLException e) {
                e.printStackTrace();
                throw e;
            }
            try {
                db.execSQL("CREATE INDEX IF NOT EXISTS IDX_USAGE_DETAILS_URI" +
                        " ON detail_usages"
                        + "(uri  ASC);");
            } catch (SQLException e) {
                e.printStackTrace();
                throw e;
            }
            try {
                db.execSQL("CREATE INDEX IF NOT EXISTS IDX_PRODUCTIVE_USAGES_URI" +
                        " ON productive_usages"
                        + "(uri  ASC);");
            } catch (SQLException e) {
                e.printStackTrace();
                throw e;
            }

            try {
                db.execSQL("CREATE INDEX IF NOT EXISTS IDX_USAGE_DETAILS_USER_ID" +
                        " ON detail_usages"
                        + "(user_id  ASC);");
            } catch (SQLException e) {
                e.printStackTrace();
                throw e;
            }

            // This is reached only when every table and index statement succeeded; a failed metadata
            // statement is caught on its own, so whatever did succeed is committed.
            db.setTransactionSuccessful();

        } catch (Exception e) {
            // Failures from the inner blocks get a second stack trace here before being rethrown.
            // This compiles because the try body throws only unchecked exceptions.
            e.printStackTrace();
            throw e;
        } finally {
            // endTransaction commits only when setTransactionSuccessful was reached; otherwise it
            // rolls back.
            db.endTransaction();
        }
    }

}
