package com.altelin.android.content.providers;

import com.altelin.contentprovider.library.AltelinSQLiteOpenHelper;
import com.altelin.deviceconfig.contentprovider.DataHelper;

/**
 * The firewall's access list (the addresses the sync service stores from the server), a table of the device config database.
 */
public class AccessListContentProvider extends TableContentProvider {

	@Override
	protected AltelinSQLiteOpenHelper createHelper() {
		return new DataHelper(getContext(), true);
	}

	@Override
	protected String getTableName() {
		return "accesslist";
	}

	@Override
	protected String getCreateTable() {
		return "CREATE TABLE IF NOT EXISTS accesslist (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, ipaddress TEXT)";
	}
}
