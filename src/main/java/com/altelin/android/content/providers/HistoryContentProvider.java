package com.altelin.android.content.providers;

import com.altelin.contentprovider.library.AltelinSQLiteOpenHelper;
import com.altelin.deviceconfig.contentprovider.DataHelper;

/**
 * The history table (event log) of the device config database (EventLogEntry.CONTENT_URI).
 */
public class HistoryContentProvider extends TableContentProvider {

	@Override
	protected AltelinSQLiteOpenHelper createHelper() {
		return new DataHelper(getContext(), true);
	}

	@Override
	protected String getTableName() {
		return "history";
	}
}
