/*
 * Saves a highlight on page 2 of a book for the signed-in user, opens the Notes screen and checks
 * two things. First, that the grid lists the highlight's text. Second, that checking that note and
 * tapping the PDF action starts a chooser whose mail intent attaches a content URI with a read
 * grant, and that the URI resolves to a non-empty notes.pdf. Each test saves its own highlight and
 * the After hook deletes it, so the shared database does not carry it into later tests.
 */
package com.altelin.ignitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.widget.CheckBox;
import android.widget.ListAdapter;

import com.altelin.android.content.annotations.BookModel;
import com.altelin.android.content.annotations.HighLightAnnotation;
import com.altelin.android.content.annotations.PageModel;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.ignitor.data.Note;
import com.altelin.ui.CustomGridView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The Notes screen lists what the reader saved on its pages. */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by saveHighlight and deleted after each test; stays null when a test fails before
     * saving, so clean skips it.
     */
    private HighLightAnnotation saved;

    @After
    public void clean() {
        if (saved != null) saved.delete(app);
    }

    private void saveHighlight() {
        // Signs in before DeviceUtils.getUserID is read, so the user id stored on the highlight is
        // that of the signed-in user.
        HomeScreenTest.signIn(app);
        PageModel page = new BookModel("/books/BOOK-NOTES/notes.pdf").getOrCreatePage(2, app);
        saved = new HighLightAnnotation(page, "", "Photosynthesis needs light", 100L, 200L);
        saved.setUser_id(String.valueOf(DeviceUtils.getUserID(app, "LivePage")));
        saved.setContentURI("/BOOK-NOTES/ch1");
        saved.setBookId("BOOK-NOTES");
        saved.addRegion(new RectF(10, 20, 110, 32));
        saved.save(app);
    }

    @Test
    public void savedHighlightIsListed() {
        saveHighlight();
        NotesActivity screen = Robolectric.buildActivity(NotesActivity.class).setup().get();
        // Lets work queued on the main looper during setup run before the adapter is read.
        ShadowLooper.idleMainLooper();
        CustomGridView list = screen.findViewById(R.id.ignitor_bookmarks_listview);
        ListAdapter notes = (ListAdapter) list.getAdapter();
        boolean found = false;
        // Scans every row rather than one index, since other notes already in the database may
        // come first.
        for (int i = 0; i < notes.getCount(); i++) {
            found |= "Photosynthesis needs light".equals(((Note) notes.getItem(i)).getText());
        }
        assertTrue(found);
    }

    @Test
    @Config(shadows = HeaderOnlyShadowPdfDocument.class)
    public void emailedNotesAttachPdfThatMailAppCanRead() {
        saveHighlight();
        NotesActivity screen = Robolectric.buildActivity(NotesActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        CustomGridView list = screen.findViewById(R.id.ignitor_bookmarks_listview);
        ListAdapter notes = (ListAdapter) list.getAdapter();
        for (int i = 0; i < notes.getCount(); i++) {
            // Ticks the row's checkbox through a row view built with no convertView, marking only
            // the saved highlight for export.
            if ("Photosynthesis needs light".equals(((Note) notes.getItem(i)).getText()))
                ((CheckBox) notes.getView(i, null, list).findViewById(R.id.ignitor_bookmark_view_checkbox)).setChecked(true);
        }
        screen.getActionBar().getCustomView().findViewById(R.id.notes_list_select_pdf).performClick();

        // The started activity is a chooser, and the mail intent itself is carried in its
        // EXTRA_INTENT.
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri pdf = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", pdf.getScheme());
        // The read grant lets the receiving mail app open the content URI without holding its own
        // permission.
        assertTrue((mail.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Querying the URI through the app's resolver checks that the provider answers with
        // OpenableColumns name and size, as a mail app would.
        try (Cursor file = app.getContentResolver().query(pdf, null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals("notes.pdf", file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertTrue(file.getLong(file.getColumnIndex(OpenableColumns.SIZE)) > 0);
        }
    }
}
