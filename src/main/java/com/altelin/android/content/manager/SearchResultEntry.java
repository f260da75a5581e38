/*
 * Value holder for one search hit: page number and highlighted result text are fixed at
 * construction, while chapter and topic display names stay null until assigned later.
 */
package com.altelin.android.content.manager;

import android.text.Spannable;

public class SearchResultEntry {

    public final int mLogicalPageNumber;
    public final Spannable search_result;
    public String mChapterDisplayName = null;
    public String mTopicDisplayName = null;
    
    public SearchResultEntry(final int logical_page_num,
                      final Spannable search_result) {
        mLogicalPageNumber = logical_page_num;
        this.search_result = search_result;
    }
}
