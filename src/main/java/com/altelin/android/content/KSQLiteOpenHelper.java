package com.altelin.android.content;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.DefaultDatabaseErrorHandler;

import com.altelin.android.content.providers.BookDetailsContentProvider;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.FileUtils;
import com.altelin.android.lib.utils.Log;

import java.io.File;
import java.io.FileNotFoundException;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Opens an SQLCipher database lazily, with its key read from the book details provider. There are
 * no create or upgrade callbacks.
 */
public abstract class KSQLiteOpenHelper {
    private String dbPath;
    private String bookId;

    private SQLiteDatabase mDatabase = null;
    /**
     * Blocks reentry while an open is in progress. close refuses to run while this is set.
     */
    private boolean mIsInitializing = false;
    private final SQLiteDatabase.CursorFactory mFactory;
    private Context mContext;

    private String TAG = "KQLOH";

    /**
     * version must be at least 1 and errorHandler non-null. version is checked but not stored.
     */
    private KSQLiteOpenHelper(String path, SQLiteDatabase.CursorFactory factory,
                                int version, DatabaseErrorHandler errorHandler) {
        if (version < 1) throw new IllegalArgumentException("Version must be >= 1, was " + version);
        if (errorHandler == null) {
            throw new IllegalArgumentException("DatabaseErrorHandler param value can't be null.");
        }

        dbPath = path;
        mFactory = factory;
    }

    /**
     * Create a helper object to open a database.
     * This method always returns very quickly.  The database is not actually
     * opened until {@link #getReadableDatabase} is called.
     *
     * @param path   to use to open the database
     * @param factory to use for creating cursor objects, or null for the default
     * @param version number of the database (starting at 1)
     * @param context to use to look up the database key
     */
    public KSQLiteOpenHelper(String path,SQLiteDatabase.CursorFactory factory, int version, Context context) {
        this(path, factory, version, new DefaultDatabaseErrorHandler());
        mContext = context;
    }

    public KSQLiteOpenHelper(String path, String bookId, SQLiteDatabase.CursorFactory factory, int version, Context context){
        this(path,factory,version,context);
        this.bookId = bookId;
    }

    /**
     * Returns the open handle if there is one, otherwise opens it. Throws FileNotFoundException
     * when no file exists at dbPath.
     */
    public synchronized SQLiteDatabase getReadableDatabase() throws FileNotFoundException {
        if (mDatabase != null) {
            if (mDatabase.isOpen()) {
                // Database is already opened for read. Return the database instance.
                return mDatabase;
            }
            // mDatabase is not null but isn't opened, so re-open the database.
            mDatabase = null;
        }

        if (mIsInitializing) {
            throw new IllegalStateException("getReadableDatabase called recursively");
        }

        SQLiteDatabase db = null;
        try {
            mIsInitializing = true;
            AltelinCatalog.getinstance().getContentPath();
            File keysFile = new File(dbPath);
            if (!keysFile.exists()) throw new FileNotFoundException("Keys not found");
            String key = getKey(bookId);

            // A database outside the books and content directories is copied once into a per-book
            // folder and opened from there. If the copy fails, the original path is used.
            if (!dbPath.startsWith("/data/data/com.schand.mystudygear/books/") && !dbPath.startsWith("/data/data/com.schand.mystudygear/content/")) {
                dbPath = getUpdatedDbPath(bookId,dbPath);
            }

            db = SQLiteDatabase.openDatabase(dbPath, key, mFactory, 0x10);
            // Must do the database handle swap inside synchronized block
            mDatabase = db;
            return mDatabase;
        } finally {
            mIsInitializing = false;

            // Closes a handle opened here that was not kept. In the current flow, db equals
            // mDatabase whenever it is set.
            if (db != null && db != mDatabase) db.close();
        }
    }

    /**
     * The copy persists, so later calls reuse the existing copy even if the source has changed.
     */
    private String getUpdatedDbPath(String bookId,String dbPath){

        String tempDictionaryPath = "/data/data/com.schand.mystudygear/toc_databases//"+bookId+"/enc_keys.db";
        File temp = new File(tempDictionaryPath);
        if(!temp.exists()){
            boolean hasDownloadedContent = FileUtils.copyFile(dbPath,tempDictionaryPath);
            if(hasDownloadedContent){
                return tempDictionaryPath;
            }
        }else{
            return tempDictionaryPath;
        }

        return dbPath;
    }

    /**
     * The key row is chosen by the catalog's current book, so that book must be the one whose
     * database is being opened. Returns null when no row matches or the query fails.
     */
    private String getKey(String bookId){
        String biid = AltelinCatalog.getinstance().getCurrentBook().getBookId();
        String ID = DeviceUtils.getAltelinID(mContext,TAG);

        Cursor keysCursor = null;
        try {
            keysCursor = mContext.getContentResolver().query(BookDetailsContentProvider.CONTENT_URI,
                    BookDetailsContentProvider.projection,"user_id = ? and book_id =?",
                    new String[] {ID,biid}, null);
            if (keysCursor != null && keysCursor.moveToFirst())
                return keysCursor.getString(keysCursor.getColumnIndex("key"));
        } catch (SQLException sqle) {
            Log.e(TAG, sqle.getMessage());
        } finally {
            if (keysCursor != null)
                keysCursor.close();
        }
        return null;
    }




    /**
     * Close any open database object.
     */
    public synchronized void close() {
        // Throws if called while an open is in progress.
        if (mIsInitializing) throw new IllegalStateException("Closed during initialization");

        if (mDatabase != null && mDatabase.isOpen()) {
            mDatabase.close();
            mDatabase = null;
        }
    }

}
