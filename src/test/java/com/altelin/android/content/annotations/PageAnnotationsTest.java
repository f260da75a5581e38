/*
 * Round-trips PDF page annotations through BookModel and PageModel. Each test creates annotations
 * on a page, saves them, and then reopens the page through a new BookModel to read what was
 * stored. Reads are scoped by PDF path, page number and signed-in id. A BookModel keeps the
 * PageModel it made for a page until removePage drops it. Each test deletes the rows it saved, so
 * pages start empty.
 */
package com.altelin.android.content.annotations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.RectF;

import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.ignitor.application.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** A PDF page's annotations as the LivePage reader keeps them: saved per book, page and user. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PageAnnotationsTest {
    /**
     * A different path, even with the same page number, reads a separate set of annotations.
     */
    private static final String PDF = "/books/B1/physics.pdf";
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        signIn("ES-00042");
    }

    /**
     * Changing this id changes whose annotations a page reads: after a switch to another id, the
     * saved note is no longer returned.
     */
    private void signIn(String altelinId) {
        Preferences.getInstance(context).setAltelinId(altelinId);
    }

    /**
     * Returns the annotation it was given, so a constructor call can be wrapped inline.
     */
    private <T extends AnnotationBase> T stamp(T a) {
        // what the reader's page provider sets on every annotation before it saves it
        a.setUser_id(String.valueOf(DeviceUtils.getUserID(context, "LivePage")));
        a.setContentURI("/B1/ch1");
        a.setBookId("B1");
        return a;
    }

    /**
     * A new BookModel is built on every call, so the page is read from storage and never taken
     * from a cached PageModel.
     */
    private List<AnnotationBase> reopen(String pdf, int pg) {
        return new BookModel(pdf).getOrCreatePage(pg, context).getAnnotations();
    }

    @Test
    public void highlightSavedOnAPageIsReadBackForThatPage() {
        PageModel page = new BookModel(PDF).getOrCreatePage(3, context);
        HighLightAnnotation h = stamp(new HighLightAnnotation(page, "", "Newton's first law", 100L, 200L));
        h.addRegion(new RectF(10, 20, 110, 32));
        // 0x60FF0000 is red with alpha 0x60, and the whole ARGB int is read back unchanged.
        h.setFG(0x60FF0000);
        h.save(context);

        List<AnnotationBase> read = reopen(PDF, 3);
        assertEquals(1, read.size());
        HighLightAnnotation back = (HighLightAnnotation) read.get(0);
        assertEquals(h.getID(), back.getID());
        assertEquals("Newton's first law", back.getContent());
        // The bounding rect equals the single region added above.
        assertEquals(new RectF(10, 20, 110, 32), back.getBoundingRect());
        assertEquals(0x60FF0000, back.getFG());
        assertEquals("/B1/ch1", back.getContentURI());
        assertEquals("B1", back.getBookId());
        back.delete(context);
    }

    @Test
    public void annotationsBelongToTheirBookPageAndUser() {
        PageModel page = new BookModel(PDF).getOrCreatePage(3, context);
        NoteAnnotation note = stamp(new NoteAnnotation(page));
        note.save(context);

        assertEquals(1, reopen(PDF, 3).size());
        assertTrue(reopen(PDF, 4).isEmpty());
        assertTrue(reopen("/books/B2/chemistry.pdf", 3).isEmpty());
        signIn("ES-00043");
        assertTrue(reopen(PDF, 3).isEmpty());
        // The first user is restored before the delete, so the note is deleted under the user who
        // saved it.
        signIn("ES-00042");
        note.delete(context);
    }

    @Test
    public void eachKindKeepsItsOwnData() {
        PageModel page = new BookModel(PDF).getOrCreatePage(5, context);
        NoteAnnotation note = stamp(new NoteAnnotation(page));
        note.setLocation(40, 60);
        note.setContent("ask in class");
        note.save(context);
        UnderlineAnnotation under = stamp(new UnderlineAnnotation(page));
        under.addRegion(new RectF(0, 0, 50, 10));
        under.save(context);
        StrikeThroughAnnotation strike = stamp(new StrikeThroughAnnotation(page));
        strike.save(context);
        FreeDrawAnnotation draw = stamp(new FreeDrawAnnotation(page));
        PathActions path = new PathActions();
        path.moveTo(1, 2);
        path.lineTo(30, 40);
        draw.addSegment(new FreeDrawAnnotation.Segment(new FreeDrawAnnotation.GState(0xFF0000FF, 4), path));
        draw.save(context);

        List<AnnotationBase> read = reopen(PDF, 5);
        // The annotations come back in the order they were saved: note, underline, strikethrough,
        // freehand.
        assertEquals(4, read.size());
        NoteAnnotation n = (NoteAnnotation) read.get(0);
        assertEquals("ask in class", n.getContent());
        // A note at (40, 60) gets a 50 by 50 bounding rect, which ends at (90, 110).
        assertEquals(new RectF(40, 60, 90, 110), n.getBoundingRect());
        assertEquals(new RectF(0, 0, 50, 10), ((UnderlineAnnotation) read.get(1)).getBoundingRect());
        assertEquals(AnnotationType.STRIKETHROUGH, read.get(2).getType());
        FreeDrawAnnotation.Segment s = ((FreeDrawAnnotation) read.get(3)).getSegments().get(0);
        assertEquals(0xFF0000FF, s.gs.getColor());
        assertEquals(4, s.gs.getWidth());
        // moveTo and lineTo are recorded as two path actions.
        assertEquals(2, s.getPathActions().getActions().size());
        for (AnnotationBase a : read) a.delete(context);
    }

    @Test
    public void savingAgainUpdatesTheRowAndDeleteRemovesIt() {
        PageModel page = new BookModel(PDF).getOrCreatePage(7, context);
        NoteAnnotation note = stamp(new NoteAnnotation(page));
        note.setContent("draft");
        note.save(context);
        int id = note.getID();
        note.setContent("final");
        // Saving the same object again updates its row: the ID is unchanged and there is still one
        // row.
        note.save(context);

        List<AnnotationBase> read = reopen(PDF, 7);
        assertEquals(1, read.size());
        assertEquals(id, read.get(0).getID());
        assertEquals("final", ((NoteAnnotation) read.get(0)).getContent());

        note.delete(context);
        // After delete the ID is reset to -1 and the page model no longer holds the annotation.
        assertEquals(-1, note.getID());
        assertTrue(page.getAnnotations().isEmpty());
        assertTrue(reopen(PDF, 7).isEmpty());
    }

    @Test
    public void aBookModelLoadsEachPageOnceUntilItIsDropped() {
        BookModel book = new BookModel(PDF);
        PageModel page = book.getOrCreatePage(9, context);
        // The note is saved through a different BookModel's page 9, so the page cached in `book`
        // does not see it.
        NoteAnnotation elsewhere = stamp(new NoteAnnotation(new BookModel(PDF).getOrCreatePage(9, context)));
        elsewhere.save(context);

        assertSame(page, book.getOrCreatePage(9, context));
        // The cached page is still empty, so getOrCreatePage returned the cached model without
        // reading storage again.
        assertTrue(page.getAnnotations().isEmpty());
        book.removePage(9);
        // After removePage, the next call builds a new PageModel, which reads the saved note.
        PageModel reloaded = book.getOrCreatePage(9, context);
        assertNotSame(page, reloaded);
        assertEquals(1, reloaded.getAnnotations().size());
        elsewhere.delete(context);
    }
}
