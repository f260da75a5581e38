package com.altelin.timeusermanager.providers;

import com.altelin.android.content.providers.TableContentProvider;
import com.altelin.contentprovider.library.AltelinSQLiteOpenHelper;
import com.altelin.deviceconfig.contentprovider.DataHelper;

/**
 * The session table TimeService writes (a login or logout row of a user with its time; sync=1
 * until the server has it), in the device config database.
 */
public class SessionContentProvider extends TableContentProvider {

	@Override
	protected AltelinSQLiteOpenHelper createHelper() {
		return new DataHelper(getContext(), true);
	}

	@Override
	protected String getTableName() {
		return "session";
	}

	@Override
	protected String getCreateTable() {
		return "CREATE TABLE IF NOT EXISTS session (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, time INTEGER, type INTEGER, sync INTEGER)";
	}
}
