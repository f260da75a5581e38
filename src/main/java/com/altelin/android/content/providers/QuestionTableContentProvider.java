package com.altelin.android.content.providers;

import com.altelin.assessment.datahelper.DataHelper;
import com.altelin.contentprovider.library.AltelinSQLiteOpenHelper;

/**
 * The questions of a test paper (QuestionEntry.CONTENT_URI and its open-format twin), a table of
 * the assessment database.
 */
public class QuestionTableContentProvider extends TableContentProvider {

	@Override
	protected AltelinSQLiteOpenHelper createHelper() {
		return new DataHelper(getContext(), true);
	}

	@Override
	protected String getTableName() {
		return "questiontable";
	}

	@Override
	protected String getCreateTable() {
		return "CREATE TABLE IF NOT EXISTS questiontable (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
				+ "question_no TEXT, status TEXT, uri TEXT, last_modified INTEGER, skills TEXT, difficulty TEXT, "
				+ "score TEXT, extras1 TEXT, extras2 TEXT, edit TEXT, answer TEXT, uid TEXT)";
	}
}
