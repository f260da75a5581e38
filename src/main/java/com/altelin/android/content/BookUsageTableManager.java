/*
 * Stores a usage value for each book and user in a one-table SQLite database. updateUsageTask
 * writes a value given as strings and getUsageTask reads it back for the signed-in user. Each
 * method opens and closes its own connection, so the two can be called in any order.
 */
package com.altelin.android.content;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.altelin.android.lib.utils.DeviceUtils;

/**
 * Keeps each user's productive usage of each book (a percentage) in its own table.
 */
public class BookUsageTableManager extends SQLiteOpenHelper {

    private static final String DB_NAME = "book_usage.db";
    private static final String TABLE = "book_usage";
    private final Context mContext;

    public BookUsageTableManager(Context context) {
        super(context, DB_NAME, null, 1);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The composite key allows only one row for each book and user pair, which is what lets
        // updateUsageTask replace a row instead of adding one.
        db.execSQL("CREATE TABLE " + TABLE + " (book_id TEXT NOT NULL, user_id TEXT NOT NULL, usage INTEGER, "
                + "PRIMARY KEY (book_id, user_id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * @param data usage, book id, user's altelin id
     */
    public void updateUsageTask(String[] data) {
        ContentValues values = new ContentValues();
        // parseInt throws NumberFormatException on a non-numeric usage, before anything is
        // written.
        values.put("usage", Integer.parseInt(data[0]));
        values.put("book_id", data[1]);
        values.put("user_id", data[2]);
        SQLiteDatabase db = getWritableDatabase();
        // CONFLICT_REPLACE removes any row with the same book and user and inserts this one, so
        // writing "80" after "50" leaves a single row holding 80.
        db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
    }

    /** The current user's stored usage of the book, 0 when none is stored. */
    public int getUsageTask(String bookId) {
        SQLiteDatabase db = getReadableDatabase();
        // The user is the signed-in id read at query time, so the same book reads a different row
        // after the user changes.
        Cursor cursor = db.query(TABLE, new String[]{"usage"}, "book_id=? and user_id=?",
                new String[]{bookId, DeviceUtils.getAltelinID(mContext, "NEW_CONTENT")}, null, null, null);
        int usage = 0;
        // Only the first row is read; the primary key allows at most one.
        if (cursor.moveToFirst())
            usage = cursor.getInt(0);
        cursor.close();
        db.close();
        return usage;
    }
}
