/*
 * Wraps one key record in a MatrixCursor of exactly one row, with the KeysContentProvider column
 * constants as its columns.
 */
package com.altelin.ignitorreader.content.providers;

import android.database.MatrixCursor;

/**
 * The one row KeysContentProvider.query found, under the provider's column names.
 */
public class KeysCursor extends MatrixCursor {

    public KeysCursor(String source_file_path, String destination_file_path, String md5o, String md5e,
                      String mimeType, long fileSize, byte[] key) {
        // The initial capacity is 1 because only one row is added. The order of the column names
        // must match the order of the values in addRow.
        super(new String[] { KeysContentProvider.SOURCE_FILE_PATH, KeysContentProvider.DESTINATION_FILE_PATH,
                KeysContentProvider.MD5O, KeysContentProvider.MD5E, KeysContentProvider.MIMETYPE,
                KeysContentProvider.FILESIZE, KeysContentProvider.KEY }, 1);
        // fileSize is boxed to a Long, and the key stays a byte array, which is read back as a
        // blob.
        addRow(new Object[] { source_file_path, destination_file_path, md5o, md5e, mimeType, fileSize, key });
    }
}
