/*
 * Opens assessment.db under the app's databases directory through AltelinSQLiteOpenHelper at
 * schema version 1. On first creation it builds the two tables, scorecardtable and
 * test_configurations. Both are created inside one transaction, and each statement is guarded on
 * its own.
 */
package com.altelin.assessment.datahelper;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.altelin.contentprovider.library.AltelinSQLiteOpenHelper;

/**
 * Database of the assessment providers: the score card of every attempt
 * (ScorecardtableContentProvider) and the test configurations (TestConfigurationsContentProvider).
 */
public class DataHelper extends AltelinSQLiteOpenHelper {

	private static String DB_NAME = "assessment.db";

	private static final String TAG = "AssessmentDatahelper";

	private static final int DB_VERSION = 1;

	public DataHelper(Context context) {
		super(context, "/data/data/" + context.getPackageName() + "/databases/",
				DB_NAME,
				TAG,
				DB_VERSION);
	}

	public DataHelper(Context context, boolean populate) {
		this(context);
	}

	/**
	 * Creates the schema. It is called only if the database does not exist.
	 */
	@Override
	public void onCreate(final SQLiteDatabase db) {
		db.beginTransaction();
		try {
			// Each CREATE has its own catch. A failure on one table is printed, the other table is
			// still attempted, and the transaction is still marked successful.
			try {
				// IF NOT EXISTS leaves an existing table untouched. sync defaults to 1 on every
				// new score row, and AUTOINCREMENT keeps the ids of deleted rows from being
				// reused.
				db.execSQL("CREATE TABLE IF NOT EXISTS scorecardtable (" +
						"_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
						"user_id INTEGER NULL," +
						"uri TEXT NULL," +
						"marks REAL NULL," +
						"attempt TEXT NULL," +
						"class TEXT NULL," +
						"percentage REAL NULL," +
						"time_taken_per_question TEXT NULL," +
						"last_modified INTEGER NULL," +
						"display_name TEXT NULL," +
						"edit TEXT NULL," +
						"uid TEXT NULL," +
						"version_number REAL NULL," +
						"play_order TEXT NULL," +
						"params TEXT NULL," +
						"bookid TEXT NULL," +
						"questions_attempt_data TEXT NULL," +
						"extras1 TEXT NULL," +
						"extras2 TEXT NULL," +
						"attempt_order TEXT NULL," +
						"publish_id TEXT NULL," +
						"sync INTEGER DEFAULT '1' NOT NULL" +
						");");
			} catch (SQLException sqle) {
				sqle.printStackTrace();
			}
			try {
				db.execSQL("CREATE TABLE IF NOT EXISTS test_configurations (" +
						"_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
						"content_id TEXT NULL," +
						"group_id TEXT NULL," +
						"start_time INTEGER NULL," +
						"end_time INTEGER NULL," +
						"topper_mark TEXT NULL," +
						"class_average TEXT NULL," +
						"status TEXT NULL," +
						"created_at INTEGER NULL," +
						"updated_at INTEGER NULL," +
						"published TEXT NULL," +
						"created_by TEXT NULL," +
						"body_message TEXT NULL," +
						"uid TEXT NULL," +
						"test_type TEXT NULL," +
						"uri TEXT NULL" +
						");");
			} catch (SQLException sqle) {
				sqle.printStackTrace();
			}
			// This is reached even when a statement failed, since those errors are caught above.
			// Only an exception outside them skips it, and the work is then rolled back.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Ends the transaction in every case, committing only if it was marked successful.
			db.endTransaction();
		}
	}

	/**
	 * Version 1 is the only schema, so there is nothing to migrate.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
