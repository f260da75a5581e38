/*
 * Opens and shares one SQLCipher database for the whole app. getDatabaseInstance hands out a
 * singleton bound to the application context. getDatabase opens the file lazily and, on every
 * open, runs each CREATE TABLE IF NOT EXISTS statement, so a newly listed table appears without a
 * schema version change. close drops the handle, and the next getDatabase call reopens the file.
 */
package com.altelin.android.content;

import android.content.Context;

import com.altelin.android.datamodels.AccessInfo;
import com.altelin.android.datamodels.BadgesInfo;
import com.altelin.android.datamodels.QrInfo;
import com.altelin.android.datamodels.RecommendationModel;
import com.altelin.android.datamodels.VdoDownloadModel;
import com.altelin.android.lib.pojos.AltelinUser;
import com.altelin.android.lib.utils.DeviceUtils;

import java.io.File;
import java.io.FileNotFoundException;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The app's encrypted (SQLCipher) books database, one per app: the content_dynamic and
 * keys_dynamic tables of the dynamic providers and the tables of the data managers. The tables are
 * created when the database is first opened; the passphrase is the device id.
 */
public class BooksOpenHelper {

    private static final String DB_NAME = "books.db";

    /**
     * Created once and never replaced.
     */
    private static BooksOpenHelper instance;

    private final Context mContext;

    private SQLiteDatabase mDatabase;

    private static final String CREATE_CONTENT_DYNAMIC = "CREATE TABLE IF NOT EXISTS content_dynamic ( "
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, book_id TEXT, uri TEXT, class TEXT, "
            + "parameters TEXT, name TEXT, is_content TEXT, is_assessment TEXT, is_homework TEXT, "
            + "show_in_live_page TEXT, show_in_toc TEXT, glossary_meaning TEXT, passwd TEXT, src TEXT, "
            + "parent_path TEXT, is_new_content TEXT, file_type TEXT, guid TEXT, is_streamable TEXT, "
            + "target_guid TEXT, parent_guid TEXT )";

    private static final String CREATE_KEYS_DYNAMIC = "CREATE TABLE IF NOT EXISTS keys_dynamic ( "
            + "source_file_path TEXT, source_parent_file_path TEXT, destination_file_path TEXT, md5o TEXT, "
            + "md5e TEXT, mimetype TEXT, filesize INTEGER, key BLOB )";

    private BooksOpenHelper(Context context) {
        mContext = context;
    }

    public static synchronized BooksOpenHelper getDatabaseInstance(Context context) {
        // A null context before the first successful call leaves instance null, so callers can get
        // null back.
        if (instance == null && context != null) {
            // The application context is kept so the singleton does not hold an activity; the
            // fallback covers a context whose getApplicationContext returns null.
            Context app = context.getApplicationContext();
            instance = new BooksOpenHelper(app != null ? app : context);
        }
        return instance;
    }

    /**
     * Opens (creating when missing) the database and its tables. Throws FileNotFoundException when
     * the databases folder cannot be made.
     */
    public synchronized SQLiteDatabase getDatabase() throws FileNotFoundException {
        // An open handle is reused; a handle that was closed elsewhere is opened again.
        if (mDatabase != null && mDatabase.isOpen())
            return mDatabase;

        File file = mContext.getDatabasePath(DB_NAME);
        if (!file.getParentFile().exists() && !file.getParentFile().mkdirs())
            throw new FileNotFoundException(file.getParent());

        // SQLCipher's native libraries have to be loaded before the first open.
        SQLiteDatabase.loadLibs(mContext);
        String key = DeviceUtils.getDeviceId(mContext);
        // A null device id falls back to an empty passphrase.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, key != null ? key : "", null);
        // IF NOT EXISTS makes each of these statements idempotent, so running them on every open
        // does no harm to existing tables.
        db.execSQL(CREATE_CONTENT_DYNAMIC);
        db.execSQL(CREATE_KEYS_DYNAMIC);
        db.execSQL(AccessInfo.CREATE_TABLE);
        db.execSQL(BadgesInfo.CREATE_TABLE);
        db.execSQL(QrInfo.CREATE_TABLE);
        db.execSQL(RecommendationModel.CREATE_TABLE);
        db.execSQL(VdoDownloadModel.CREATE_TABLE);
        db.execSQL(AltelinUser.CREATE_TABLE);
        mDatabase = db;
        return mDatabase;
    }

    public synchronized void close() {
        if (mDatabase != null && mDatabase.isOpen()) {
            mDatabase.close();
        }
        // The field is cleared even if the handle was already closed, so the next getDatabase call
        // opens a fresh one.
        mDatabase = null;
    }
}
