package com.altelin;

import android.database.Cursor;

/** The tests' read of one column of a query's first row (null when there is none); closes the cursor. */
public final class Cursors {

    private Cursors() {
    }

    public static String one(Cursor c, String column) {
        try {
            return c.moveToFirst() ? c.getString(c.getColumnIndexOrThrow(column)) : null;
        } finally {
            c.close();
        }
    }
}
