/*
 * Defines the bookmarks table's name and column names and, as a SQLiteOpenHelper, creates the
 * table the first time the database is opened. Any change of DATABASE_VERSION, up or down, drops
 * the table and creates it again, so stored bookmarks are lost on that change. BookMarks reads
 * rows by column position, so the column order in DATABASE_CREATE must stay in line with its
 * cursor indexes.
 */
package com.altelin.android.content.annotations;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.altelin.android.lib.utils.Log;

/**
 * This class provides implementation of database table with column mapping of
 * book mark properties
 * 
 * 
 */
public class BookMarksDB extends SQLiteOpenHelper {

    public static final String TABLE_NAME = "bookmarks";

    /**
     * Integer autoincrement primary key. The row id returned on insert becomes the BookMark id.
     */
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

    /**
     * BookMarks writes the bookmark's content URI into this column.
     */
    public static final String COL_BOOK_ID = "book_id";
    public static final String COL_SECTION_ID = "section_id";

    /**
     * BookMarks writes the bookmark's content id into this column.
     */
    public static final String COL_BOOK_NAME = "book_name";
    public static final String COL_SECTYION_NAME = "section_name";


    private final String TAG = "BookMarksDB";

    private static final String DATABASE_NAME = "edbmarks.db";

    // Database creation SQL statement
    private static final String DATABASE_CREATE = "create table "
            + TABLE_NAME
            + " ( "
            +
            COL_ID + " integer primary key autoincrement, " +
            COL_TYPE + " integer, " +
            COL_CREATION_DATE + " integer, " +
            COL_UPDATION_DATE + " integer, " +
            COL_COLOR + " integer, " +
            COL_CATEGORY + " integer, " +
            COL_TEXT + " text, " +
            COL_DATA + " text, " +
            COL_CFI + " text, " +
            COL_CFI_END + " text, " +
            COL_START_OFFSET + " integer, " +
            COL_END_OFFSET + " integer, " +
            COL_BOOK_ID + " text, " +
            COL_SECTION_ID + " text, " +
            COL_BOOK_NAME + " text, " +
            COL_SECTYION_NAME + " text" +
            "" +
            "   );";

    /**
     * A stored database at a different version triggers onUpgrade or onDowngrade, and both of them
     * wipe the table.
     */
    private static final int DATABASE_VERSION = 3;

    public BookMarksDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file has no schema yet.
        db.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        Log.i(TAG,
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion);

        // Drops the table and then recreates it empty, so no rows carry over to the new version.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        Log.i(TAG,
                "Downgrading database from version " + oldVersion + " to "
                        + newVersion);

        // A downgrade is handled the same way as an upgrade: the table is dropped and rebuilt
        // empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }
}
