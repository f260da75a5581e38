package com.altelin.android.content;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens a book's prebuilt content database (dbPath + dbName) in place. Like
 * DynamicContentDataHelper, onCreate and onUpgrade do nothing: the schema comes with the file, and
 * a missing file gives a null database.
 */
public class ContentDataHelper extends SQLiteOpenHelper {

	private final String dbFile;
	private final Context myContext;
	private SQLiteDatabase mDatabase = null;

	/**
	 * @param copyDBFile whether to put the file in place from the app's asset of the same name when
	 *        it is missing
	 */
	public ContentDataHelper(Context context, boolean copyDBFile, String dbName, String dbPath) {
		super(context, dbName, null, 1);
		this.myContext = context;
		this.dbFile = (dbPath == null ? "" : dbPath) + dbName;
		if (copyDBFile && !new File(dbFile).exists())
			copyDatabaseFileFromAsset(dbName);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

	@Override
	public synchronized SQLiteDatabase getWritableDatabase() {
		if (mDatabase != null && mDatabase.isOpen() && !mDatabase.isReadOnly())
			return mDatabase;
		return open(SQLiteDatabase.OPEN_READWRITE);
	}

	@Override
	public synchronized SQLiteDatabase getReadableDatabase() {
		if (mDatabase != null && mDatabase.isOpen())
			return mDatabase;
		SQLiteDatabase db = open(SQLiteDatabase.OPEN_READWRITE);
		return db != null ? db : open(SQLiteDatabase.OPEN_READONLY);
	}

	private SQLiteDatabase open(int flags) {
		if (!new File(dbFile).exists())
			return null;
		try {
			SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFile, null, flags);
			if (mDatabase != null && mDatabase.isOpen())
				mDatabase.close();
			mDatabase = db;
			return db;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public synchronized void close() {
		if (mDatabase != null && mDatabase.isOpen()) {
			mDatabase.close();
			mDatabase = null;
		}
	}

	private void copyDatabaseFileFromAsset(String dbName) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = myContext.getAssets().open(dbName);
			File f = new File(dbFile);
			if (f.getParentFile() != null)
				f.getParentFile().mkdirs();
			out = new FileOutputStream(f);
			byte[] buffer = new byte[1024];
			int length;
			while ((length = in.read(buffer)) > 0) {
				out.write(buffer, 0, length);
			}
		} catch (Exception e) {
			// no such asset: the database stays missing
		} finally {
			try {
				if (out != null)
					out.close();
				if (in != null)
					in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
