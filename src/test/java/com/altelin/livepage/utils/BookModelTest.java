/*
 * Unit tests for the live page model without any parser: content and chapter build objects
 * straight from constructors with filler values. The params string carries comma-separated
 * key:value pairs. The tests check how params become page numbers, locations and a hotspot
 * rectangle, and how Book places contents on pages. They also check how chapters are grouped by
 * PDF file, and how Toc finds chapters by page and finds the next chapter, including when ids are
 * equal text in separate String objects.
 */
package com.altelin.livepage.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import com.altelin.android.constants.ContentConstant.ContentTypes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The rules of the live page's book model that TocParser fills: page ranges, hotspots, chapters and files. */
@RunWith(RobolectricTestRunner.class)
public class BookModelTest {

    /**
     * Builds a Content whose id and uri are the given uri and whose physical path is /books/B1/
     * followed by the uri.
     */
    private static Content content(String uri, ContentTypes type, String params) {
        // the columns in TocParser's order: uri ... isPackage
        return new Content(uri, "", "", "", "", "", "false", type, 0, params, "/books/B1/" + uri, uri, null, 1,
                "true", null, type.name(), "g-" + uri, "t-" + uri, "false", "", "B1", false);
    }

    /**
     * index is the chapter number that getChapterWithIndex looks up; path is the PDF file the
     * chapter shares with others.
     */
    private static Chapter chapter(String uri, String params, String path, int index) {
        return new Chapter(uri, "", "", "", "", "", "false", ContentTypes.LIVE_PAGE, 0, params, path, uri, index,
                "g-" + uri, "t-" + uri, "false", "", "B1", false);
    }

    @Test
    public void contentParamsGivePagesAndHotspot() {
        Content quiz = content("Quiz", ContentTypes.ASSESSMENT_QUIZ, "page_start:2,page_end:3,start_loc:4,X:10,Y:20,w:50,h:40,isTransparent:true");
        assertEquals(2, quiz.getStartPageNumber());
        assertEquals(3, quiz.getEndPageNumber());
        assertEquals(4f, quiz.getStartLocation(), 0f);
        assertTrue(quiz.isHotspot());
        assertTrue(quiz.isTransparent());
        // The rectangle is left X, top Y, right X + w, bottom Y + h: 10, 20, 10 + 50 = 60, 20 + 40
        // = 60.
        assertEquals(new RectF(10, 20, 60, 60), quiz.getHsRect());

        // no X means no hotspot; a bad page number falls back to 0; no params starts on page 1
        Content noted = content("Note", ContentTypes.TEXT_BOOK, "page_start:x,Y:5");
        assertFalse(noted.isHotspot());
        assertNull(noted.getHsRect());
        assertEquals(0, noted.getStartPageNumber());
        // No params at all gives start page 1.
        assertEquals(1, content("Plain", ContentTypes.TEXT_BOOK, null).getStartPageNumber());
    }

    @Test
    public void contentLandsOnEveryPageOfItsRange() {
        Book book = new Book();
        // Quiz covers pages 2 to 4; Link gives only a start, so it sits on page 3 alone.
        book.addContentToPage(content("Quiz", ContentTypes.ASSESSMENT_QUIZ, "page_start:2,page_end:4"));
        book.addContentToPage(content("Link", ContentTypes.WEBLINK, "page_start:3,start_loc:2"));
        // an end of 0 takes the start
        book.addContentToPage(content("Audio", ContentTypes.AUDIO, "page_start:6,page_end:0"));

        // Pages that received no content have no page object, so 1 and 5 give null.
        assertNull(book.getPageWithIndex(1));
        assertEquals(1, book.getPageWithIndex(2).getContents().size());
        // Page 3 holds Quiz (range 2–4) and Link.
        assertEquals(2, book.getPageWithIndex(3).getContents().size());
        assertEquals(1, book.getPageWithIndex(4).getContents().size());
        assertNull(book.getPageWithIndex(5));
        // A page's contents are keyed by content id.
        assertTrue(book.getPageWithIndex(6).getContents().containsKey("Audio"));

        // location -1 gives the whole page sorted by id; another location only what starts there
        ArrayList<Content> all = book.getPageWithIndex(3).getContentsAtLocation(-1);
        // Sorted by id, "Link" comes before "Quiz".
        assertEquals("Link", all.get(0).getId());
        assertEquals("Quiz", all.get(1).getId());
        ArrayList<Content> atTwo = book.getPageWithIndex(3).getContentsAtLocation(2);
        // Quiz has no start_loc, so at location 2 only Link, whose start_loc is 2, is returned.
        assertEquals(1, atTwo.size());
        assertEquals("Link", atTwo.get(0).getId());
    }

    @Test
    public void chaptersFindTheirPagesAndShareFiles() {
        Book book = new Book();
        Chapter one = chapter("B1/One", "page_start:1,page_end:4,offset:2,margin_left:5", "/books/B1/part1.pdf", 1);
        Chapter two = chapter("B1/Two", "page_start:5,page_end:9", "/books/B1/part1.pdf", 2);
        Chapter three = chapter("B1/Three", "page_start:1,page_end:3", "/books/B1/part2.pdf", 3);
        for (Chapter c : new Chapter[]{one, two, three}) {
            book.addChapter(c);
            book.addPdf(c.getPhysicalPath(), c);
        }
        // offset becomes the chapter offset, and margin_left becomes the left of the page border.
        assertEquals(2, one.getChapterOffset());
        assertEquals(5.0, one.mPageBorder.left, 0);
        // The range end is inclusive: page 4 is in the chapter, page 5 is not.
        assertTrue(one.isPageInChapter(4));
        assertFalse(one.isPageInChapter(5));
        // The expected page count is page_end minus page_start: 9 − 5 = 4.
        assertEquals(4, two.getPageCount());

        // chapters of one file share one pdf entry
        assertEquals(2, book.getBookPdfs().size());
        assertEquals(2, book.getBookPdfs().get(0).chapterList.size());
        // Indexes follow the order of adding: part1 is 0, part2 is 1, and an unknown path gives
        // -1.
        assertEquals(1, book.getPdfIndex("/books/B1/part2.pdf"));
        assertEquals(-1, book.getPdfIndex("/books/B1/none.pdf"));

        Toc toc = book.getToc();
        // Logical page 7 falls in Two's range 5–9 within part1; in part2 only Three (1–3) exists,
        // so null.
        assertEquals("B1/Two", toc.getIDWithLogicalPageNumber(7, "/books/B1/part1.pdf"));
        assertNull(toc.getIDWithLogicalPageNumber(7, "/books/B1/part2.pdf"));
        assertEquals(two, book.getChapterWithIndex(2));
        // the next chapter counts only when it is in the same file
        assertEquals("B1/Two", toc.getNextChapterIDOnEqualPDFPath(one));
        // After Two comes Three, which is in part2.pdf, so there is no next chapter in the same
        // file.
        assertNull(toc.getNextChapterIDOnEqualPDFPath(two));
    }

    @Test
    public void nextChapterIsFoundWhenTheTocIsReadAgain() {
        // a parser makes new strings each time: equal text, separate objects
        Book book = new Book();
        // new String makes each id and path a separate object with equal text.
        book.addChapter(chapter(new String("B2/One"), "page_start:1,page_end:4", new String("/books/B2/part1.pdf"), 1));
        book.addChapter(chapter(new String("B2/Two"), "page_start:5,page_end:9", new String("/books/B2/part1.pdf"), 2));
        Chapter again = chapter(new String("B2/One"), "page_start:1,page_end:4", new String("/books/B2/part1.pdf"), 1);
        // again is a third chapter equal in text to the first; B2/Two is expected for it, which
        // holds only if the chapter is matched by equal text rather than by the object passed in.
        book.addChapter(again);
        assertEquals("B2/Two", book.getToc().getNextChapterIDOnEqualPDFPath(again));
    }
}
