package com.altelin.android.content.manager;

/**
 * A page visited in a live page: the content, its PDF and the page.
 */
public class PageNavigationData {
    public final String docId;
    public final String pdfPath;
    public final int pageNumber;

    public PageNavigationData(String docId, String pdfPath, int pageNumber) {
        this.docId = docId;
        this.pdfPath = pdfPath;
        this.pageNumber = pageNumber;
    }
}
