package com.altelin.content;

import android.content.Context;

import com.altelin.android.datamanagers.AccessControlManager;
import com.altelin.android.lib.pojos.BookEntry;
import com.google.gson.Gson;

/**
 * Writes the user's complete access data (the portal's list of accessible books and their items)
 * into the access_info table: the user's old records are disabled, then each book is written.
 */
public class AccessInfoWriter {

	private Context mContext;

	public AccessInfoWriter(Context context) {
		mContext = context;
	}

	/**
	 * False when the text is not a list of books; nothing is changed then.
	 */
	public boolean parseAndWriteToDb(String json) {
		BookEntry[] bookEntries;
		try {
			bookEntries = new Gson().fromJson(json, BookEntry[].class);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		if (bookEntries == null) {
			return false;
		}
		AccessControlManager.disableAllAccessInfo();
		for (BookEntry bookEntry : bookEntries) {
			if (bookEntry != null && bookEntry.bookId != null) {
				AccessControlManager.insertAccessInfoFromBookEntry(bookEntry);
			}
		}
		return true;
	}
}
