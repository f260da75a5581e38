/*
 * Exposes the user_status table of the user profiles database through the generic table provider.
 */
package com.altelin.android.content.providers;

import com.altelin.contentprovider.library.AltelinSQLiteOpenHelper;
import com.altelin.userprofiles.contentprovider.DataHelper;

/**
 * The user_status table of the user profiles database (UserStatusEntry.CONTENT_URI).
 */
public class UserStatusContentProvider extends TableContentProvider {

	@Override
	protected AltelinSQLiteOpenHelper createHelper() {
		return new DataHelper(getContext(), true);
	}

	@Override
	protected String getTableName() {
		// Without a getCreateTable override, the helper's database must already hold this table.
		return "user_status";
	}
}
