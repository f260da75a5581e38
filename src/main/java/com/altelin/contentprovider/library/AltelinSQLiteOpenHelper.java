package com.altelin.contentprovider.library;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/**
 * An open helper for a database kept at a given folder (dbPath ends with a separator), named by
 * a tag in the logs.
 */
public abstract class AltelinSQLiteOpenHelper extends SQLiteOpenHelper {
	public AltelinSQLiteOpenHelper(Context context, String dbPath, String dbName, String tag, int version) {
		super(context, prepare(dbPath) + dbName, null, version);
	}

	/**
	 * No upgrade steps by default; helpers whose schema changes override this.
	 */
	@Override
	public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private static String prepare(String dbPath) {
		new File(dbPath).mkdirs();
		return dbPath;
	}
}
