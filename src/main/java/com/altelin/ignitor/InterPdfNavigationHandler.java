/*
 * Treats a book's PDFs as one continuous page sequence. getTotalPages opens each PDF, counts its
 * pages and caches the counts in mChapterPages. getChapterForProgress and
 * getTotalPagesUptoPdfIndex read those counts, so getTotalPages must be called before them. Each
 * PDF is identified by the physical path of its first chapter.
 */
package com.altelin.ignitor;

import android.app.Activity;

import com.altelin.content.InValidContentException;
import com.altelin.content.PDFCore;
import com.altelin.livepage.utils.Book;
import com.altelin.livepage.utils.Chapter;
import com.altelin.livepage.utils.TocParser;

public class InterPdfNavigationHandler {
    private Activity mActivity;
    private int mWidth, mHeight;
    private TocParser mTocParser;
    private Book mBook;
    /**
     * Page count per PDF index, filled by getTotalPages; null until it runs.
     */
    private int[] mChapterPages;

    public InterPdfNavigationHandler(Activity activity, TocParser tocParser, int width, int height) {
        this.mActivity = activity;
        this.mWidth = width;
        this.mHeight = height;
        this.mBook = tocParser.getBook();
        this.mTocParser = tocParser;
    }

    public int getNoOfPdfs() {
        return mBook.getBookPdfs().size();
    }

    /**
     * Returns 0 when no PDF matches, the same as a match on the first PDF.
     */
    public int getPdfWithFilePath(String filePath) {
        for (int i = 0; i < getNoOfPdfs(); i++) {
            if (filePath.equals(((Book.Pdf) mBook.getBookPdfs().get(i)).chapterList.get(0).getPhysicalPath()))
                return i;
        }

        return 0;
    }

    /**
     * Walks the counts, subtracting each PDF's pages. With counts {10, 5, 8}, progress 12 exceeds
     * 10, leaves 2, which fits in 5, so index 1. Progress past the total returns 0.
     */
    public int getChapterForProgress(int progress) {
        for (int i = 0; i < getNoOfPdfs(); i++) {
            int currentPages = mChapterPages[i];
            if (progress <= currentPages)
                return i;

            progress -= currentPages;
        }

        return 0;
    }

    /**
     * Sum of the pages before the given index, e.g. index 2 with counts {10, 5, 8} gives 15.
     */
    public int getTotalPagesUptoPdfIndex(int index) {
        int totalPages = 0;
        for (int i = 0; i < index; i++) {
            totalPages += mChapterPages[i];
        }

        return totalPages;
    }

    /**
     * Reallocates the cache on every call. A PDF whose first chapter has no path counts as 0 pages
     * and is never opened.
     */
    public int getTotalPages(int noOfPdfs) {
        mChapterPages = new int[noOfPdfs];
        int totalPages = 0;
        for (int i = 0; i < noOfPdfs; i++) {
            Chapter chapter = ((Book.Pdf) mBook.getBookPdfs().get(i)).chapterList.get(0);
            if (chapter.getPhysicalPath() != null && !chapter.getPhysicalPath().isEmpty()) {
                mChapterPages[i] = getNumberOfPagesInCurrentPdf(chapter);
                totalPages += mChapterPages[i];
            } else
                mChapterPages[i] = 0;


        }
        return totalPages;
    }

    /**
     * Any failure to open or count the PDF yields 0 pages, which the running totals treat as an
     * empty PDF.
     */
    public int getNumberOfPagesInCurrentPdf(Chapter chapter) {
        int pages = 0;
        try {
            PDFCore core = new PDFCore(chapter, mActivity);
            pages = core.countPages();
        } catch (InValidContentException vce){
            vce.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pages;
    }
}
