/*
 * Opens a book's key database at a path, version 1, default cursor factory.
 */
package com.altelin.android.content;

import android.content.Context;

public class KDataHelper extends KSQLiteOpenHelper {

    public KDataHelper(String path,String bookId,Context context) {
        super(path,bookId,null, 1,context);
    }


}
