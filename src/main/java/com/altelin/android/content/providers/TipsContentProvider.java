package com.altelin.android.content.providers;

import com.altelin.contentprovider.library.AltelinSQLiteOpenHelper;
import com.altelin.deviceconfig.contentprovider.DataHelper;

/**
 * The tips table the sync service writes (TipEntry.CONTENT_URI): the text of each delivered tip and
 * its user, in the device config database.
 */
public class TipsContentProvider extends TableContentProvider {

	@Override
	protected AltelinSQLiteOpenHelper createHelper() {
		return new DataHelper(getContext(), true);
	}

	@Override
	protected String getTableName() {
		return "tips";
	}

	@Override
	protected String getCreateTable() {
		return "CREATE TABLE IF NOT EXISTS tips (_id INTEGER PRIMARY KEY AUTOINCREMENT, text TEXT, user_id INTEGER)";
	}
}
