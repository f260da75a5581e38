package com.altelin.contentprovider.library;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/**
 * An open helper for a database kept in a given folder (dbPath ends with a separator). Subclasses
 * create their tables; a helper that has never changed its schema needs no upgrade step.
 */
public abstract class AltelinSQLiteOpenHelper extends SQLiteOpenHelper {

	public AltelinSQLiteOpenHelper(Context context, String dbPath, String dbName, String tag, int version) {
		super(context, prepare(dbPath) + dbName, null, version);
	}

	private static String prepare(String dbPath) {
		new File(dbPath).mkdirs();
		return dbPath;
	}

	/**
	 * No upgrade steps by default; helpers whose schema changes override this.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
