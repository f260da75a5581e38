package com.altelin.android.content.providers;

import com.altelin.contentprovider.library.AltelinSQLiteOpenHelper;
import com.altelin.userprofiles.contentprovider.DataHelper;

/**
 * The workspace_apps table of the user profiles database (the workspace apps the sync service and the apps workspace read).
 */
public class WorkspaceAppsContentProvider extends TableContentProvider {

	@Override
	protected AltelinSQLiteOpenHelper createHelper() {
		return new DataHelper(getContext(), true);
	}

	@Override
	protected String getTableName() {
		return "workspace_apps";
	}
}
