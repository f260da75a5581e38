/*
 * Stand-in for SQLCipher's SQLiteDatabase on the JVM host (Robolectric), where the library's
 * Android-only native code can't load: it hands on to the platform's SQLite. The passphrase is
 * taken and not applied, so databases are not encrypted on the host.
 */
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.io.File;

public class SQLiteDatabase {

    public interface CursorFactory {
    }

    final android.database.sqlite.SQLiteDatabase platform;

    private SQLiteDatabase(android.database.sqlite.SQLiteDatabase platform) {
        this.platform = platform;
    }

    public static void loadLibs(Context context) {
    }

    public static SQLiteDatabase openOrCreateDatabase(File file, String password, CursorFactory factory) {
        return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, null));
    }

    public static SQLiteDatabase openDatabase(String path, String password, CursorFactory factory, int flags) {
        return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openDatabase(path, null, flags));
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return platform.rawQuery(sql, selectionArgs);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
            String having, String orderBy) {
        return platform.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public void execSQL(String sql) {
        platform.execSQL(sql);
    }

    public void rawExecSQL(String sql) {
        platform.execSQL(sql);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return platform.insert(table, nullColumnHack, values);
    }

    public long insertOrThrow(String table, String nullColumnHack, ContentValues values) {
        try {
            return platform.insertOrThrow(table, nullColumnHack, values);
        } catch (android.database.SQLException e) {
            throw new net.sqlcipher.SQLException(e.getMessage(), e);
        }
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return platform.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return platform.delete(table, whereClause, whereArgs);
    }

    public boolean isOpen() {
        return platform.isOpen();
    }

    public void close() {
        platform.close();
    }
}
