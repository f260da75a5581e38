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

	private static String prepare(String dbPath) {
		new File(dbPath).mkdirs();
		return dbPath;
	}
}
