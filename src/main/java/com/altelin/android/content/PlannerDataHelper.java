/*
 * Opens a prebuilt SQLite file from a folder and name the caller gives, instead of letting
 * SQLiteOpenHelper create one, and can restore that file from a backup copy when it is missing.
 * The constructors set the path, the name and the backup names. The four-argument constructor then
 * runs copyDatabaseFile, which checks for the file, opens a read-only handle through
 * getReadableDatabase, copies a recent or original backup byte by byte over the target, and
 * renames the recent backup afterwards. Both getters share one cached handle, mDatabase, and the
 * mIsInitializing flag, which blocks nested opens and closing while a file is being opened.
 */
package com.altelin.android.content;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.altelin.android.constants.Constants;
import com.altelin.android.lib.pojos.EventLogEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.Educhip;
import com.altelin.android.lib.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PlannerDataHelper extends SQLiteOpenHelper {

    /**
     * These names are per instance, so each constructor call sets the values for that helper only.
     */
    private String DB_PATH = null;

    private String DB_NAME = "PlanEstimator.db";

    private String RECENT_BACKUP_DB_NAME = "PlanEstimator_RBU.db";

    /**
     * This name is used only to find the original backup inside DB_PATH; the constructor replaces
     * these defaults when Constants.CHIP_TYPE_OPEN_ENCRYPTED is set.
     */
    private String ORIGINAL_BACKUP_DB_NAME = "PlanEstimator.db";

    private String LAST_RECENT_BACKUP_DB_NAME = "PlanEstimator_RBU_old.db";

    private final Context myContext;

    /**
     * Both getters and close share this one handle; a successful writable open closes whatever was
     * cached and replaces it.
     */
    private SQLiteDatabase mDatabase = null;

    /**
     * Set while a getter is opening a file; a nested getter call or close during that time throws
     * IllegalStateException.
     */
    private boolean mIsInitializing = false;

    /**
     * Constructor
     * Keeps a reference to the passed context and sets the database name and path.
     * @param context
     */
    public PlannerDataHelper(Context context, String DB_NAME, String DB_PATH) {
        super(context, DB_NAME, null, 1);
        this.myContext = context;
        this.DB_NAME = DB_NAME;
        this.DB_PATH = DB_PATH;
        // Example: with the flag set and DB_NAME "notes.db", the backups become
        // "notes.db_backup.db", "notes.db_RBU.db" and "notes.db_RBU_old.db", so each database has
        // its own backup set.
        if (Constants.CHIP_TYPE_OPEN_ENCRYPTED) {
            this.ORIGINAL_BACKUP_DB_NAME = this.DB_NAME + "_backup.db";
            this.RECENT_BACKUP_DB_NAME = this.DB_NAME + "_RBU.db";
            this.LAST_RECENT_BACKUP_DB_NAME = this.DB_NAME + "_RBU_old.db";
        }

    }

    /**
     * The restore runs inside the constructor, so when it returns the target file either existed
     * already, was copied from a backup, or is still missing because no backup was found.
     */
    public PlannerDataHelper(Context context, boolean importDataBase, String dbName, String dbPath) {
        this(context, dbName, dbPath);
        if (importDataBase) {
            copyDatabaseFile();
        }
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        // A cached read-only handle fails this check, so the code below reopens the file
        // read-write and closes the read-only one.
        if (mDatabase != null && mDatabase.isOpen() && !mDatabase.isReadOnly()) {
            return mDatabase;
        }

        if (mIsInitializing) {
            throw new IllegalStateException("getWritableDatabase called recursively");
        }

        boolean success = false;
        SQLiteDatabase db = null;
        try {
            mIsInitializing = true;
            File dbFile = new File(DB_PATH + DB_NAME);
            // Unlike the base helper, this method never creates a missing file: it returns null
            // and leaves mDatabase unchanged.
            if (dbFile.exists()) {
                Log.e("Estimator", "DB_NAME: " + DB_NAME);
                db = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
                // onOpen is called by hand because the file is opened directly rather than through
                // the base class.
                onOpen(db);
                success = true;
                return db;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mIsInitializing = false;
            // The old cached handle is closed and replaced only after a successful open; on
            // failure the new handle is closed and the cache is kept.
            if (success) {
                if (mDatabase != null) {
                    try { mDatabase.close(); } catch (Exception e) { }
                }
                mDatabase = db;
            } else {
                if (db != null) db.close();
            }
        }
        return db;
    }

    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        // Any open cached handle is returned here, including a writable one.
        if (mDatabase != null && mDatabase.isOpen()) {
            return mDatabase;
        }

        if (mIsInitializing) {
            throw new IllegalStateException("getReadableDatabase called recursively");
        }

        SQLiteDatabase db = null;
        try {
            mIsInitializing = true;
            db = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null,
                    SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            onOpen(db);
            Log.w("PlannerDataHelper", "Opened " + DB_NAME + " in read-only mode");
            mDatabase = db;
            return mDatabase;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mIsInitializing = false;
            // If onOpen throws, db was never cached, so it is closed here and the method returns
            // null.
            if (db != null && db != mDatabase) db.close();
        }
        return null;
    }

    @Override
    public synchronized void close() {
        if (mIsInitializing) throw new IllegalStateException("Closed during initialization");
        if (mDatabase != null && mDatabase.isOpen()) {
            mDatabase.close();
            mDatabase = null;
        }
    }

    /**
     * The overridden getters open the file directly and never go through the base class's create
     * or upgrade steps, so they do not act on the version number 1 passed to super.
     */
    @Override
    public void onCreate(SQLiteDatabase arg0) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void copyDatabaseFile() {
        // Nothing is restored when the target file exists; checkDataBaseExistence also creates a
        // missing parent folder so the copy below can write into it.
        if (true != checkDataBaseExistence()) {
            if (Educhip.isEduchipMounted(myContext)) {
                // This handle is opened before the copy and closed in the finally block; if the
                // file is missing, the read-only open fails and this is null, which the finally
                // block allows for.
                SQLiteDatabase erasetmpDb = this.getReadableDatabase(); 

                File backuprDbFile = new File("/data/" + RECENT_BACKUP_DB_NAME);
                boolean restoringRecent = false;
                File backupDbFile = null;
                InputStream myInput = null;
                OutputStream myOutput = null;
                String msg = null;

                try {
                    String deviceId =  DeviceUtils.getDeviceId(myContext) ;

                    // A recent backup under "/data/" is preferred over the original backup in
                    // DB_PATH; if neither exists, the event is logged and nothing is written.
                    if (backuprDbFile.exists()) {
                        msg = "Restoring to recent content DB";
                        backupDbFile = backuprDbFile;
                        restoringRecent = true;
                    } else {
                        backupDbFile = new File(DB_PATH + ORIGINAL_BACKUP_DB_NAME);
                        if (backupDbFile.exists()) {
                            msg = "Restoring original db";
                        } else {
                            //We aren't able to find a valid backup db - log this & cancel operation.
                            Log.event(myContext, "No backup db available", EventLogEntry.EventLogType.SYSTEM, "Content Data", deviceId);
                            return;
                        }
                    }

                    myInput = new FileInputStream(backupDbFile);
                    //Open the target db as the output stream
                    myOutput = new FileOutputStream(DB_PATH + DB_NAME);

                    //transfer bytes from the inputfile to the outputfile
                    byte[] buffer = new byte[1024];
                    int length;
                    // The file is copied in 1024-byte chunks; a 2500-byte backup takes writes of
                    // 1024, 1024 and 452 bytes.
                    while ((length = myInput.read(buffer))>0){
                        myOutput.write(buffer, 0, length);
                    }

                    Log.event(myContext, msg, EventLogEntry.EventLogType.SYSTEM, "Content Data", deviceId);

                    //Close the streams
                    myOutput.flush();
                    myOutput.close();
                    myInput.close();

                    // After a restore from the recent backup, that file is renamed to the
                    // old-recent name, replacing any earlier one, so the next restore with no new
                    // recent backup falls back to the original.
                    if (restoringRecent) {
                        File lastRDbFile = new File("/data/" + LAST_RECENT_BACKUP_DB_NAME);
                        if (lastRDbFile.exists()) {
                            lastRDbFile.delete();
                        }
                        backupDbFile.renameTo(lastRDbFile); //Do not delete the current RBDB but rename it.
                    }

                } catch (FileNotFoundException e) {
                } catch (IOException e) {
                    // A failed copy deletes the partly written target, so a later existence check
                    // does not treat it as a complete database.
                    new File(DB_PATH + DB_NAME).delete();
                } finally {
                    // The normal path has already closed the streams; closing them again here
                    // covers the early-return and error paths, and any exception is ignored.
                    try {
                        if (myOutput != null) {
                            myOutput.flush();
                            myOutput.close();
                        }
                        if (myInput != null) {
                            myInput.close();
                        }
                        if (erasetmpDb != null && erasetmpDb.isOpen()) {
                            erasetmpDb.close();
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Check if the database already exists; creates the parent folder if it doesn't.
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDataBaseExistence(){
        boolean exists = false;
        String myPath = DB_PATH + DB_NAME;
        File dbFile = new File(myPath);
        if (!dbFile.exists()) {
            try {
                File dbDir = dbFile.getParentFile();
                dbDir.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Existence is checked after mkdirs, which creates only the parent folder, so a missing
        // database file still gives false.
        exists = dbFile.exists();
        return exists;
    }
}
