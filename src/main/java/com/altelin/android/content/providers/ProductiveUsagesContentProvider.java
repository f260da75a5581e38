/*
 * Exposes the productive_usages table of the usage database through the generic table provider.
 */
package com.altelin.android.content.providers;

import com.altelin.contentprovider.library.AltelinSQLiteOpenHelper;
import com.altelin.usagecontentprovider.DataHelper;

/**
 * The productive_usages table of the usage database (ProductiveUsageEntry.CONTENT_URI).
 */
public class ProductiveUsagesContentProvider extends TableContentProvider {

	@Override
	protected AltelinSQLiteOpenHelper createHelper() {
		return new DataHelper(getContext(), true);
	}

	@Override
	protected String getTableName() {
		// This name must match the URI's first path segment, or every call is rejected.
		return "productive_usages";
	}
}
