package com.altelin.ignitor;

import android.graphics.Bitmap;

import com.altelin.livepage.utils.Chapter;

/**
 * A page thumbnail with the chapter, the page within its PDF and the PDF's index in the book.
 */
public class ThumbnailDetails {
    public final Chapter chapter;
    public final int contentPage;
    public final int pdfIndex;
    public final Bitmap bitmap;

    public ThumbnailDetails(Chapter chapter, int contentPage, int pdfIndex, Bitmap bitmap) {
        this.chapter = chapter;
        this.contentPage = contentPage;
        this.pdfIndex = pdfIndex;
        this.bitmap = bitmap;
    }
}
