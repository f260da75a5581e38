/*
 * Opens or creates the vdo_offline.db SQLite file and, when it is first created, makes the
 * offline_vdos and vdo_queue tables from the names in VdoDbContract. VdoDownloader builds a new
 * helper for each status check, delete or listing and reads through getReadableDatabase. Every
 * column is TEXT or INTEGER, and each table's _id is INTEGER PRIMARY KEY, so SQLite fills it in
 * when an insert leaves it out.
 */
package com.ralronia.aegis.player;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class VdoDbHelper extends SQLiteOpenHelper {
    // If you change the database schema, you must increment the database version.
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "vdo_offline.db";

    /**
     * Each type string starts with a space, so "mediaId" + TEXT_TYPE becomes "mediaId TEXT".
     */
    private static final String TEXT_TYPE = " TEXT";
    private static final String INT_TYPE = " INTEGER";
    private static final String COMMA_SEP = ",";
    /**
     * Yields "CREATE TABLE offline_vdos (_id INTEGER PRIMARY KEY,mediaId TEXT,...,fragLenArray
     * TEXT )"; the last column takes no COMMA_SEP because a comma before the closing parenthesis
     * is an SQL syntax error.
     */
    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + VdoDbContract.OfflineDownloadsEntry.TABLE_NAME + " (" +
                    VdoDbContract.OfflineDownloadsEntry._ID + " INTEGER PRIMARY KEY" + COMMA_SEP +
                    VdoDbContract.OfflineDownloadsEntry.COLUMN_NAME_MEDIA_ID + TEXT_TYPE + COMMA_SEP +
                    VdoDbContract.OfflineDownloadsEntry.COLUMN_NAME_FILE_PATH + TEXT_TYPE + COMMA_SEP +
                    VdoDbContract.OfflineDownloadsEntry.COLUMN_NAME_TITLE + TEXT_TYPE + COMMA_SEP +
                    VdoDbContract.OfflineDownloadsEntry.COLUMN_NAME_DESCRIPTION + TEXT_TYPE + COMMA_SEP +
                    VdoDbContract.OfflineDownloadsEntry.COLUMN_NAME_DURATION + INT_TYPE + COMMA_SEP +
                    VdoDbContract.OfflineDownloadsEntry.COLUMN_NAME_CANCELLED + INT_TYPE + COMMA_SEP +
                    VdoDbContract.OfflineDownloadsEntry.COLUMN_NAME_DOWNLOAD_STATUS + INT_TYPE + COMMA_SEP +
                    VdoDbContract.OfflineDownloadsEntry.COLUMN_NAME_STATUS + INT_TYPE + COMMA_SEP +
                    VdoDbContract.OfflineDownloadsEntry.COLUMN_NAME_ERROR + TEXT_TYPE + COMMA_SEP +
                    VdoDbContract.OfflineDownloadsEntry.COLUMN_NAME_MOBILE_RESO + INT_TYPE + COMMA_SEP +
                    VdoDbContract.OfflineDownloadsEntry.COLUMN_NAME_KEY_ID + TEXT_TYPE + COMMA_SEP +
                    VdoDbContract.OfflineDownloadsEntry.COLUMN_NAME_EXTRAS + TEXT_TYPE + COMMA_SEP +
                    VdoDbContract.OfflineDownloadsEntry.COLUMN_NAME_FRAGMENT_COUNT + INT_TYPE + COMMA_SEP +
                    VdoDbContract.OfflineDownloadsEntry.COLUMN_NAME_FRAGMENTS_DOWNLOADED + INT_TYPE + COMMA_SEP +
                    VdoDbContract.OfflineDownloadsEntry.COLUMN_NAME_FRAGMENT_TIMES + TEXT_TYPE + COMMA_SEP +
                    VdoDbContract.OfflineDownloadsEntry.COLUMN_NAME_FRAGMENT_LENGTHS + TEXT_TYPE +
                    " )";

    /**
     * Yields "CREATE TABLE vdo_queue (_id INTEGER PRIMARY KEY,mediaId TEXT,cancelled
     * INTEGER,dlspec TEXT,extras TEXT )".
     */
    private static final String SQL_CREATE_QUEUE =
            "CREATE TABLE " + VdoDbContract.OfflineQueueEntry.TABLE_NAME + " (" +
                    VdoDbContract.OfflineQueueEntry._ID + " INTEGER PRIMARY KEY" + COMMA_SEP +
                    VdoDbContract.OfflineQueueEntry.COLUMN_NAME_MEDIA_ID + TEXT_TYPE + COMMA_SEP +
                    VdoDbContract.OfflineQueueEntry.COLUMN_NAME_CANCELLED + INT_TYPE + COMMA_SEP +
                    VdoDbContract.OfflineQueueEntry.COLUMN_NAME_DL_SPEC + TEXT_TYPE + COMMA_SEP +
                    VdoDbContract.OfflineQueueEntry.COLUMN_NAME_EXTRAS + TEXT_TYPE +
                    " )";

    /**
     * The null factory means default cursors; no file is opened until getReadableDatabase or
     * getWritableDatabase is first called.
     */
    public VdoDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the file does not exist yet; both statements run in this call.
        db.execSQL(SQL_CREATE_ENTRIES);
        db.execSQL(SQL_CREATE_QUEUE);
    }

    /**
     * SQLiteOpenHelper calls this only when DATABASE_VERSION is above the version stored in the
     * file; since it does nothing, existing tables keep their old columns.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
