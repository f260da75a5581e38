/*
 * Gathers the content items shown on one book page, keyed by content ID, and returns them sorted
 * by ContentComparator, either all of them or only those starting at a given location.
 */
package com.altelin.livepage.utils;

import com.altelin.android.lib.utils.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class BookPage implements Comparator<BookPage> {
	private int									mPageNumber;
	private HashMap<String, Content>	mContents;
	
	
	private static final String TAG = "BookPage";
	
	public BookPage(int pageNumber, Content content) {
		mContents = new HashMap<String, Content>();
		this.mPageNumber = pageNumber; 
		// A later content with the same ID replaces the earlier one, through this line or add.
		mContents.put(content.getId(), content);

	}

	public int getPageNumber() {
		return this.mPageNumber;
	}

	@Override
	public int compare(BookPage first, BookPage second) {
		// Orders pages ascending by page number, for example page 4 before page 9.
		return first.getPageNumber() - second.getPageNumber();
	}

	public HashMap<String, Content> getContents() {
		return this.mContents;
	}

	public ArrayList<Content> getContentsAtLocation(int location) {
		ArrayList<Content> contList;
		Log.e(TAG, "mContents.size "+mContents.size());
		// A location of -1 returns every content; any other value keeps contents whose start
		// location, truncated to an int, matches it exactly.
		if (location == -1) {
			Collection<Content> mcontents = mContents.values();
			contList = new ArrayList<Content>(mcontents);
			Collections.sort(contList, new ContentComparator());
			return contList;
		}

		contList = new ArrayList<Content>();
		for (Content content : mContents.values()) {
			int startLocation = (int) content.getStartLocation();
			content.getContentType();

			if (startLocation == location) {
				contList.add(content);
			}
		}
		Collections.sort(contList, new ContentComparator());
		return contList;
	}

	public void add(Content content) {
		mContents.put(content.getId(), content);
	}
}
