/*
 * Opens a prebuilt SQLite content database directly from the app's databases folder instead of
 * letting SQLiteOpenHelper create or upgrade it, so onCreate and onUpgrade do nothing. One open
 * handle is cached in mDatabase and shared by getWritableDatabase, getReadableDatabase and close,
 * which are all synchronized on the helper, and mIsInitializing guards against reentry. When the
 * file is missing, copyDatabaseFile restores it from a backup under /data and renames that backup
 * afterwards. If no backup exists, it copies the bundled asset of the same name instead.
 */
package com.altelin.android.content;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.altelin.android.lib.pojos.EventLogEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DynamicContentDataHelper extends SQLiteOpenHelper {
	
	/**
	 * Static and reassigned by each constructor, so every instance of this helper shares it.
	 */
	private static String DB_PATH;
	/**
	 * After a restore, the recent backup is renamed to this name, replacing any earlier file with
	 * it.
	 */
	private static String LAST_RECENT_BACKUP_DB_NAME = "AltelinContentDynamic_RBU_old.db";
	private static String RECENT_BACKUP_DB_NAME = "AltelinContentDynamic_RBU.db";
	private static String DB_NAME = "AltelinContentDynamic.db";
	private SQLiteDatabase mDatabase = null;
	/**
	 * True only while a handle is being opened. Reentry, or close during that window, throws
	 * IllegalStateException.
	 */
	private boolean mIsInitializing = false;
	
	private final Context myContext;
	/**
	 * Helper for the dynamic content database {@link SQLiteOpenHelper}.
	 * @param context the application context
	 */
	public DynamicContentDataHelper(Context context) {
		super(context, DB_NAME, null, 1);
		DB_PATH = "/data/data/"+ context.getPackageName() + "/databases/";
		this.myContext = context;
	}

	/**
	 * Helper for the dynamic content database {@link SQLiteOpenHelper}.
	 * @param context the application context
	 * @param copyDBFile whether to put the database file in place when it is missing
	 */
	public DynamicContentDataHelper(Context context, boolean copyDBFile) {
		this(context);
		DB_PATH = "/data/data/"+ context.getPackageName() + "/databases/";
		// The copy runs before the constructor returns, so any restore happens before the first
		// getter call.
		if(copyDBFile)
			copyDatabaseFile();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

	@Override
	public synchronized SQLiteDatabase getWritableDatabase() {
		if (mDatabase != null && mDatabase.isOpen() && !mDatabase.isReadOnly()) {
			return mDatabase; // The database is already open for business
		}

		if (mIsInitializing) {
			throw new IllegalStateException("getWritableDatabase called recursively");
		}

		boolean success = false;
		SQLiteDatabase db = null;
		try {
			mIsInitializing = true;
			// Unlike the base class, this does not create a missing file. It returns null, as it
			// also does when opening fails, since every exception is caught and printed.
			if (new File(DB_PATH + DB_NAME).exists()) {
				db = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);

				onOpen(db);
				success = true;
			} 
		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			mIsInitializing = false;
			if (success) {
				// A newly opened writable handle replaces the cached one, which may be a read-only
				// handle from getReadableDatabase, and the old one is closed.
				if (mDatabase != null) {
					try {
						mDatabase.close();
					} catch (Exception e) {
					}
				}
				mDatabase = db;
			} else {
				if (db != null)
					db.close();
			}
		}
		return db;
	}

	@Override
	public synchronized SQLiteDatabase getReadableDatabase() {
		// Returns any open cached handle, whether read-only or not.
		if (mDatabase != null && mDatabase.isOpen()) {
			return mDatabase; // The database is already open for business
		}

		if (mIsInitializing) {
			throw new IllegalStateException("getReadableDatabase called recursively");
		}

		try {
			// A writable handle is preferred. Null means the file is missing or could not be
			// opened, and a read-only open is tried next.
			SQLiteDatabase writableDb = getWritableDatabase();
			if (writableDb != null)
				return writableDb;
		} catch (SQLiteException e) {
			if (DB_NAME == null)
				throw e; // Can't open a temp database read-only!
			Log.e("ContentDataHelper", "Couldn't open " + DB_NAME + " for writing (will try read-only):",
					e);
		}

		SQLiteDatabase db = null;
		try {
			mIsInitializing = true;
			db = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READONLY);

			onOpen(db);
			Log.w("ContentDataHelper", "Opened " + DB_NAME + " in read-only mode");
			mDatabase = db;
			return mDatabase;
		} catch (Exception e) {

			e.printStackTrace();
			return null;
		} finally {
			mIsInitializing = false;
			// On success db equals mDatabase and stays open. If onOpen throws after the open, the
			// handle is closed here and null is returned.
			if (db != null && db != mDatabase)
				db.close();
		}
	}

	@Override
	public synchronized void close() {
		if (mIsInitializing)
			throw new IllegalStateException("Closed during initialization");

		if (mDatabase != null && mDatabase.isOpen()) {
			mDatabase.close();
			mDatabase = null;
		}
	}

	/**
	 * Acts only when the database file is missing. checkDataBaseExistence also creates the
	 * databases folder, so the copies below can write into it. A recent backup under /data is
	 * copied if one is present, otherwise the bundled asset.
	 */
	public void copyDatabaseFile() {
		// Nothing to do when the database file is already in place
		if (checkDataBaseExistence())
			return;

		SQLiteDatabase readDB = null;
		InputStream mInput = null;
		OutputStream mOutput = null;

		readDB = this.getReadableDatabase();
		File file = new File("/data/" + RECENT_BACKUP_DB_NAME);
		try {
			Log.e("TAG", "copy database checkDataBaseExistence " + file.exists());
			if (file.exists()) {

				mInput = new FileInputStream(file);
				File outputfile = new File(DB_PATH + DB_NAME);

				try {
					outputfile.getParentFile().mkdirs();

				} catch (Exception e) {

					e.printStackTrace();
				}
				mOutput = new FileOutputStream(outputfile);
				// transfer bytes from the inputfile to the outputfile
				byte[] buffer = new byte[1024];
				int length;
				while ((length = mInput.read(buffer)) > 0) {
					mOutput.write(buffer, 0, length);
				}

				Log.event(myContext, "Restoring to recent content DB", EventLogEntry.EventLogType.SYSTEM, "Content Data",
						DeviceUtils.getDeviceId(myContext));
			}

			else {
				// With no backup present, the asset is copied instead, and returning here skips
				// the backup rename below.
				copyDatabaseFileFromAsset();
				return;
			}

		} catch (FileNotFoundException e) {

			e.printStackTrace();
			return;
		} catch (IOException e) {

			e.printStackTrace();
			// A failed copy deletes the partial output, so a later call sees the file as missing
			// and tries again.
			new File(DB_PATH + DB_NAME).delete();
			return;
		} finally {
			try {
				if (mOutput != null) {
					mOutput.flush();
					mOutput.close();
				}
				if (mInput != null)
					mInput.close();
				if (readDB != null && readDB.isOpen())
					readDB.close();
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
		try {
			mOutput.flush();
			mOutput.close();
			mInput.close();
			// After a successful restore, the recent backup is moved to the _old name, and any
			// earlier file with that name is deleted first.
			File lastBackupFile = new File("/data/" + LAST_RECENT_BACKUP_DB_NAME);
			if (lastBackupFile.exists())
				lastBackupFile.delete();

			file.renameTo(lastBackupFile);
			file.setExecutable(true, false);
			file.setReadable(true, false);
			file.setWritable(true, false);

			if (readDB != null && readDB.isOpen())
				readDB.close();

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	private boolean checkDataBaseExistence() {
		String path = DB_PATH + DB_NAME;
		File f = new File(path);
		if (!f.exists()) {
			try {
				f.getParentFile().mkdirs();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return f.exists();
	}

	/**
	 * Overwrites the database file with the asset named DB_NAME. Errors are printed and not
	 * rethrown, so the caller cannot tell whether the copy succeeded.
	 */
	public void copyDatabaseFileFromAsset() {

		SQLiteDatabase readDB = null;

		InputStream dbInStream = null;
		OutputStream dbOutStream = null;
		readDB = this.getReadableDatabase();

		try {
			dbInStream = myContext.getAssets().open(DB_NAME);

			String outFileName = DB_PATH;
			File f = new File(outFileName);
			f.getParentFile().mkdirs();
			outFileName += DB_NAME;
			dbOutStream = new FileOutputStream(outFileName);
			byte[] buffer = new byte[1024];
			int length;
			while ((length = dbInStream.read(buffer)) > 0) {
				dbOutStream.write(buffer, 0, length);
			}
		} catch (FileNotFoundException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		} finally {
			try {
				if (dbOutStream != null) {
					dbOutStream.flush();
					dbOutStream.close();
				}
				if (dbInStream != null)
					dbInStream.close();
				if (readDB != null && readDB.isOpen())
					readDB.close();
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
	}
}
