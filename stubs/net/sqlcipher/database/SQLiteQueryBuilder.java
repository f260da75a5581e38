/*
 * Stand-in for SQLCipher's SQLiteQueryBuilder on the JVM host (Robolectric): the platform's query
 * builder, run on the platform database that the stand-in SQLiteDatabase wraps.
 */
package net.sqlcipher.database;

import android.database.Cursor;

public class SQLiteQueryBuilder extends android.database.sqlite.SQLiteQueryBuilder {

    public Cursor query(SQLiteDatabase db, String[] projectionIn, String selection, String[] selectionArgs,
            String groupBy, String having, String sortOrder) {
        return super.query(db.platform, projectionIn, selection, selectionArgs, groupBy, having, sortOrder);
    }

    public Cursor query(SQLiteDatabase db, String[] projectionIn, String selection, String[] selectionArgs,
            String groupBy, String having, String sortOrder, String limit) {
        return super.query(db.platform, projectionIn, selection, selectionArgs, groupBy, having, sortOrder, limit);
    }
}
