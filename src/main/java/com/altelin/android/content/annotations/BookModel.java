/*
 * Holds the pages of one book, keyed by page number in a SparseArray. getOrCreatePage builds a
 * page and loads its annotations from the store on first request, then serves the cached one.
 * getPage only looks up, and returns null for a page that was never created or was removed.
 */
package com.altelin.android.content.annotations;

import android.content.Context;
import android.util.SparseArray;

import com.altelin.android.content.annotations.data.AnnotationsDataSource;

import java.util.ArrayList;

public class BookModel {
    private SparseArray<PageModel> pageMap = new SparseArray<PageModel>();
    private String contentID;

    public BookModel(String contentID) {
        this.contentID = contentID;
    }
    
    public String getContentID() {
        return contentID;
    }
    
    public PageModel getPage(int pg) {
        return pageMap.get(pg);
    }

    public void removePage(int pg) {
        pageMap.remove(pg);
        
    }
    /**
     * The page is loaded before it is cached, so a page in the map has already had load run on it.
     */
    public PageModel getOrCreatePage(int pg, Context ctx) {
        PageModel pm = pageMap.get(pg);
        if (pm == null) {
            pm = new PageModel(this, pg);
            pm.load(ctx);
            pageMap.put(pg, pm);
        }
        return pm;
    }

    public void clear() {
        pageMap.clear();
    }
    
    /**
     * Opens its own data source, so the result does not depend on which pages are cached.
     */
    public ArrayList<BookMark> getConvertedBookMarks(Context ctx) {
        AnnotationsDataSource annotationsDataSource = new AnnotationsDataSource(ctx);
        ArrayList<BookMark> result = annotationsDataSource
                .getConvertedBookMarks(ctx);
        annotationsDataSource.close();
        return result;
    }

    public void setContentId(String contentId) {
        this.contentID = contentId;
    }
 
    
    
}
