/*
 * Tests the bookmark list kept by BookMarks against a Robolectric application. EPUB marks are
 * added, then read through a second BookMarks instance, updated and deleted. PDF annotations are
 * saved through their page model and turned into BookMark objects by
 * AnnotationHelper.decodeConvertedBookMark. Every test that saves something also removes it, so
 * the next test starts with no stored marks.
 */
package com.altelin.android.content.annotations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.ignitor.application.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The annotations list: the EPUB reader's bookmarks, highlights and notes with the PDF pages'
 * highlights and notes. (A PDF mark is listed only once the asset manager finds its content in
 * the encrypted books database, whose SQLCipher library does not load on the JVM, so these tests
 * keep no listable PDF row while a list is built.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BookMarksTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Every BookMarks and annotation in these tests is built after this id is set, so all of
        // them work under the same signed-in user.
        Preferences.getInstance(context).setAltelinId("ES-00042");
    }

    /**
     * Builds an unsaved EPUB mark in which only the type and the CFI vary; the CFI is the key that
     * findBookMark looks a mark up by.
     */
    private BookMark epubMark(int type, String cfi) {
        BookMark m = new BookMark();
        m.setType(type);
        m.setCfi(cfi);
        m.setText("Light travels in straight lines");
        m.setContentURI("/ch3/optics");
        m.setContentId("Physics");
        return m;
    }

    @Test
    public void storedHighlightIsListedByTypeAndDeleted() {
        // The mark is added through a throwaway instance, so the checks below read it through a
        // separate BookMarks object.
        new BookMarks(context).addBookMark(epubMark(BookMark.HIGHLIGHT, "/4/2/6"));

        BookMarks marks = new BookMarks(context);
        assertEquals(1, marks.getBookmarksByType(BookMark.HIGHLIGHT).size());
        assertTrue(marks.getBookmarksByType(BookMark.NOTE).isEmpty());
        BookMark m = marks.findBookMark("/4/2/6");
        assertEquals("Light travels in straight lines", m.getText());
        assertEquals("/ch3/optics", m.getContentURI());
        // The chapter name comes from the content URI: "/ch3/optics" gives "ch3", its first path
        // segment.
        assertEquals("ch3", m.getChapterName());
        assertEquals("Physics", m.getContentId());

        marks.deleteBookMark(m);
        assertTrue(marks.getBookMarks().isEmpty());
        // A new instance also finds nothing, so the delete reached storage as well as this
        // instance's list.
        assertTrue(new BookMarks(context).getBookMarks().isEmpty());
    }

    @Test
    public void updateRewritesTheStoredMarkAndUnsavedOnesAreSkipped() {
        BookMarks marks = new BookMarks(context);
        BookMark m = epubMark(BookMark.NOTE, "/4/2/8");
        marks.addBookMark(m);
        m.setText("see page 12");
        // The same object that was added is changed and passed to update, so the stored row for
        // "/4/2/8" gets the new text.
        marks.udpateBookMark(m);
        BookMark unsaved = epubMark(BookMark.NOTE, "/4/2/10");
        // Passing a mark that was never added to update and then to deleteEpubBookMark leaves
        // storage unchanged: the count below stays at one.
        marks.udpateBookMark(unsaved);
        marks.deleteEpubBookMark(unsaved);

        BookMarks again = new BookMarks(context);
        assertEquals(1, again.getBookMarks().size());
        assertEquals("see page 12", again.findBookMark("/4/2/8").getText());
        again.deleteBookMark(again.findBookMark("/4/2/8"));
    }

    @Test
    public void pdfMarkIsDeletedFromThePageAnnotations() {
        BookMarks marks = new BookMarks(context);
        PageModel page = new BookModel("/books/B1/physics.pdf").getOrCreatePage(2, context);
        // The first of the two longs becomes the converted mark's creation date, as the next test
        // checks with 5L.
        HighLightAnnotation h = new HighLightAnnotation(page, "", "refraction", 1L, 2L);
        // Page annotations are saved under the user id that DeviceUtils derives for "LivePage".
        h.setUser_id(String.valueOf(DeviceUtils.getUserID(context, "LivePage")));
        h.setBookId("B1");
        h.save(context);

        // Converts the saved highlight into a BookMark that carries its stored ID and type, so
        // deleting the mark can be checked against the page's saved annotations.
        BookMark m = AnnotationHelper.decodeConvertedBookMark(2, h.getID(), AnnotationType.HIGHLIGHT.getType(),
                0, h.toData(), "/B1/ch1", "B1");
        marks.deleteBookMark(m);
        // A new BookModel reloads page 2 from storage, so an empty list means the annotation row
        // itself was removed.
        assertTrue(new BookModel("/books/B1/physics.pdf").getOrCreatePage(2, context).getAnnotations().isEmpty());
    }

    @Test
    public void pdfAnnotationsConvertToMarksOfTheirKind() {
        PageModel page = new BookModel("/books/B1/physics.pdf").getOrCreatePage(1, context);
        HighLightAnnotation h = new HighLightAnnotation(page, "", "lens", 5L, 6L);
        NoteAnnotation n = new NoteAnnotation(page);
        n.setContent("formula");
        n.setCreated(7L);
        UnderlineAnnotation u = new UnderlineAnnotation(page, "", "focus", 1L, 1L);

        // The arguments are page, id, type code, 0, the annotation's bytes, content URI and book
        // id. Type code 1 gives HIGHLIGHT, 5 gives NOTE and 3 gives UNDERLINE, as the assertions
        // below show.
        BookMark hm = AnnotationHelper.decodeConvertedBookMark(1, 11, 1, 0, h.toData(), "/B1/ch1", "B1");
        assertEquals(BookMark.HIGHLIGHT, hm.getType());
        assertEquals("lens", hm.getText());
        assertEquals(5L, hm.getCreationDate());
        assertEquals(1, hm.pageNumber);
        assertTrue(hm.pdfannot);
        assertEquals("B1", hm.getBookId());
        BookMark nm = AnnotationHelper.decodeConvertedBookMark(1, 12, 5, 0, n.toData(), "/B1/ch1", "B1");
        assertEquals(BookMark.NOTE, nm.getType());
        assertEquals("formula", nm.getText());
        assertEquals(7L, nm.getCreationDate());
        assertEquals(BookMark.UNDERLINE, AnnotationHelper.decodeConvertedBookMark(1, 13, 3, 0, u.toData(), "/B1/ch1", "B1").getType());
        // Type code 4 with an empty byte array yields null instead of a mark.
        assertNull(AnnotationHelper.decodeConvertedBookMark(1, 14, 4, 0, new byte[0], "/B1/ch1", "B1"));
    }

    @Test
    public void pdfHighlightWithoutBookIsNotListed() {
        PageModel page = new BookModel("/books/B1/physics.pdf").getOrCreatePage(4, context);
        HighLightAnnotation h = new HighLightAnnotation(page, "", "mirror", 1L, 2L);
        h.setUser_id(String.valueOf(DeviceUtils.getUserID(context, "LivePage")));
        // This highlight is saved without setBookId, unlike the one in
        // pdfMarkIsDeletedFromThePageAnnotations.
        h.save(context);

        assertTrue(new BookMarks(context).getAllPdfBookMarks().isEmpty());
        // Deleted afterwards so that no PDF row is left for other tests.
        h.delete(context);
    }
}
