/*
 * Signs in, stores one highlight for a book through BookMarks, rebuilds the content catalog, and
 * opens AnnotationsActivity as the home drawer would. It then checks the first list item and the
 * number of entries in the book spinner. The highlight is looked up by its CFI and removed after
 * each test, and also before it is added, so a leftover from an earlier run is not doubled.
 */
package com.altelin.ignitor;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;

import com.altelin.android.content.annotations.BookMark;
import com.altelin.android.content.annotations.BookMarks;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The drawer's Notes screen: the reader's highlights, listed by book on the first page. */
@RunWith(RobolectricTestRunner.class)
public class AnnotationsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The Notes screen lists the signed-in reader's highlights, so a user must be signed in
        // first.
        HomeScreenTest.signIn(app);
        // Clears a highlight left by an interrupted run before adding this one.
        clean();
        BookMark mark = new BookMark();
        mark.setType(BookMark.HIGHLIGHT);
        mark.setCfi("/4/2/cells");
        mark.setText("Cells are the units of life");
        mark.setContentURI("/ch1/cells");
        mark.setBookId("BOOK-NOTES-1");
        new BookMarks(app).addBookMark(mark);
        // The home screen has built the catalog before its drawer opens this screen.
        AltelinContentBuilder.refreshData(app);
    }

    @After
    public void clean() {
        BookMarks marks = new BookMarks(app);
        // Looks the highlight up by its CFI; there is nothing to delete when it is absent.
        BookMark mark = marks.findBookMark("/4/2/cells");
        if (mark != null) marks.deleteBookMark(mark);
    }

    @Test
    public void highlightsAreListedFromHome() {
        Intent intent = new Intent(app, AnnotationsActivity.class);
        // Opens the screen the way the home screen does.
        intent.putExtra("isFromHome", true);
        AnnotationsActivity screen = Robolectric.buildActivity(AnnotationsActivity.class, intent).setup().get();
        // Lets the work the screen posted during setup run before the list is read.
        ShadowLooper.idleMainLooper();
        ListView list = screen.findViewById(R.id.annot_list);
        // The stored highlight is the first item in the list.
        BookMark shown = (BookMark) list.getAdapter().getItem(0);
        assertEquals("Cells are the units of life", shown.getText());
        Spinner books = screen.findViewById(R.id.book_name_spinner);
        // The spinner holds two entries while this one highlighted book is stored.
        assertEquals(2, books.getAdapter().getCount());
    }
}
