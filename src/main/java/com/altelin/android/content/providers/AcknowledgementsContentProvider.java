/*
 * Exposes the acknowledgements table of the messages database through TableContentProvider, which
 * takes only the helper and the table name from this class.
 */
package com.altelin.android.content.providers;

import com.altelin.contentprovider.library.AltelinSQLiteOpenHelper;
import com.altelin.messages.contentprovider.DataHelper;

/**
 * The acknowledgements table of messages.db (AcknowledgementEntry.CONTENT_URI).
 */
public class AcknowledgementsContentProvider extends TableContentProvider {

	@Override
	protected AltelinSQLiteOpenHelper createHelper() {
		return new DataHelper(getContext(), true);
	}

	@Override
	protected String getTableName() {
		return "acknowledgements";
	}
}
