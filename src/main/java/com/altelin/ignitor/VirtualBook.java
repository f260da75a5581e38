/*
 * Maps all PDFs of a book onto one continuous range of logical page numbers starting at 1. For
 * each PDF, chapters are sorted by start page and chapters whose content ranges overlap are merged
 * into one LogicalPage. Each LogicalPage's logical range follows directly after the previous one.
 * The results are kept as an ordered list and grouped by PDF path. LogicalPage converts between
 * logical and content page numbers by a fixed offset and finds the chapter that holds a page.
 */
package com.altelin.ignitor;

import com.altelin.android.content.manager.PDFContent;
import com.altelin.livepage.utils.Book;
import com.altelin.livepage.utils.Chapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

public class VirtualBook {
    /**
     * Ordered by logical start, with each range starting right after the previous one.
     */
    private ArrayList<LogicalPage> mLogicalPageList;
    /**
     * -1 means not yet computed. getLogicalPageCount fills it on first use.
     */
    private int logicalPageCount = -1;
    /**
     * A TreeMap, so its keys are ordered by PDF path rather than by book order.
     */
    private TreeMap<String, List<LogicalPage>> pdfLogicalPageMap;
    private PDFContent mCurrentContent;

    public VirtualBook(PDFContent content) {
        pdfLogicalPageMap = new TreeMap<>();
        mCurrentContent = content;
        prepare(mCurrentContent);
    }

    public TreeMap<String, List<LogicalPage>> getPdfLogicalPageMap() {
        return pdfLogicalPageMap;
    }

    public void prepare(PDFContent currentContent) {
        mCurrentContent = currentContent;
        ArrayList<Book.Pdf> bookPdf = currentContent.getBook().getBookPdfs();
        mLogicalPageList = new ArrayList<>();
        // Carries the logical end across PDFs, so the first PDF starts at logical page 1.
        int prevEnd = 0;
        for (int pdfIndex = 0; pdfIndex < bookPdf.size(); pdfIndex++) {
            // Sorts the book's own chapter list in place. Each PDF needs at least one chapter,
            // because get(0) follows.
            List<Chapter> chapterList = getChaptersSortedWithStartPage(bookPdf.get(pdfIndex).chapterList);
            supportForOldBooks(chapterList.get(0));
            //merge interval.
            LogicalPage logicalPage = new LogicalPage(prevEnd + 1, chapterList.get(0));
            mLogicalPageList.add(logicalPage);
            //Add to pdf logical page map
            addToPdfLogicalPageMap(bookPdf.get(pdfIndex), logicalPage);
            for (int i = 1; i < chapterList.size(); i++) {
                Chapter chapter = chapterList.get(i);
                supportForOldBooks(chapter);
                // Example: after sorting, chapters 1..5 and 4..8 overlap because 4 <= 5. The
                // merged range becomes 1..8 and the logical end becomes logical start plus 7. A
                // following chapter 10..12 starts a new LogicalPage.
                if (chapterList.get(i).getStartPage() <= logicalPage.mergedInterval.end) {
                    //Merged
                    logicalPage.mergedInterval.end = Math.max(logicalPage.mergedInterval.end, chapter.getEndPage());
                    logicalPage.logical.end = logicalPage.logical.start + logicalPage.mergedInterval.diff();
                    logicalPage.mergedChapters.add(chapter);
                } else {
                    // A gap between content ranges is not carried into the logical numbers. The
                    // new range starts right after the previous logical end.
                    logicalPage = new LogicalPage(logicalPage.logical.end + 1, chapter);
                    mLogicalPageList.add(logicalPage);
                    //Add to pdf logical page map
                    addToPdfLogicalPageMap(bookPdf.get(pdfIndex), logicalPage);
                }
            }
            // Taken from the last LogicalPage of this PDF, so the next PDF continues from it.
            prevEnd = logicalPage.logical.end;
        }
    }

    private void addToPdfLogicalPageMap(Book.Pdf pdf, LogicalPage logicalPage) {
        if (pdfLogicalPageMap.containsKey(pdf.pdfPath)) {
            pdfLogicalPageMap.get(pdf.pdfPath).add(logicalPage);
        } else {
            List<LogicalPage> logicalPageList = new ArrayList<>();
            logicalPageList.add(logicalPage);
            pdfLogicalPageMap.put(pdf.pdfPath, logicalPageList);
        }
    }

    private void supportForOldBooks(Chapter chapter) {
        // A chapter whose start is after its end is treated as the single page at its start, and
        // the chapter itself is changed.
        if (chapter.getStartPage() > chapter.getEndPage()) {
            chapter.setEndPage(chapter.getStartPage());
        }
    }

    /**
     * Sums each range's length (diff + 1). For example, logical 1..8 and 9..11 give 8 + 3 = 11.
     * With an empty list it returns -1 and is recomputed on every call.
     */
    public int getLogicalPageCount() {
        if (logicalPageCount == -1) {
            for (LogicalPage logicalPage : mLogicalPageList) {
                if (logicalPageCount == -1) {
                    logicalPageCount = 0;
                }
                logicalPageCount += logicalPage.logical.diff() + 1;
            }
        }
        return logicalPageCount;
    }

    private List<Chapter> getChaptersSortedWithStartPage(List<Chapter> list) {
        Collections.sort(list, new Comparator<Chapter>() {
            @Override
            public int compare(Chapter o1, Chapter o2) {
                if (o1.getStartPage() == o2.getStartPage()) {
                    // On equal starts, the chapter with the larger end sorts first, so the first
                    // chapter of a start sets the widest end.
                    return o2.getEndPage() - o1.getEndPage();
                }
                return o1.getStartPage() - o2.getStartPage();
            }
        });
        return list;
    }

    public List<LogicalPage> getLogicalPageList() {
        return mLogicalPageList;
    }

    /**
     * Returns null when the book produced no logical pages.
     */
    public LogicalPage getLastPage() {
        if (this.mLogicalPageList.size() > 0) {
            return mLogicalPageList.get(mLogicalPageList.size() - 1);
        } else {
            return null;
        }
    }

    /**
     * Both ends are inclusive, so diff is the page count minus one.
     */
    public class Interval {
        public int start;
        public int end;

        public int diff() {
            return end - start;
        }

        public boolean contains(int page) {
            return (start <= page && page <= end);
        }
    }

    public class LogicalPage {
        public Interval logical;
        /**
         * Content page range inside the PDF covered by all merged chapters.
         */
        public Interval mergedInterval;
        public List<Chapter> mergedChapters;

        public LogicalPage(int startPage, Chapter chapter) {
            logical = new Interval();
            mergedInterval = new Interval();
            mergedChapters = new ArrayList<>();
            logical.start = startPage;
            // Logical end is start plus the chapter's content span. Start 1 with 10 pages gives
            // 1..10.
            logical.end = startPage + (chapter.getEndPage() - chapter.getStartPage());
            mergedInterval.start = chapter.getStartPage();
            mergedInterval.end = chapter.getEndPage();
            mergedChapters.add(chapter);
        }

        /**
         * Example: logical 9..11 over content 10..12 maps logical 10 to content 11. No range check
         * is made.
         */
        public int getContentPageNumberFromLogical(int logicalPage) {
            return mergedInterval.start + (logicalPage - logical.start);
        }

        /**
         * Inverse of getContentPageNumberFromLogical with the same offset.
         */
        public int getLogicalPageFromContentPage(int contentPageNumber) {
            return logical.start + (contentPageNumber - mergedInterval.start);
        }

        /**
         * Returns the first merged chapter, in sorted order, whose isPageInChapter accepts the
         * content page, or null if none does.
         */
        public Chapter getChapterFromLogicalPage(int logicalPage) {
            int contentPageNumber = getContentPageNumberFromLogical(logicalPage);
            for (Chapter c : mergedChapters) {
                if (c.isPageInChapter(contentPageNumber)) {
                    return c;
                }
            }
            return null;
        }

    }
}
