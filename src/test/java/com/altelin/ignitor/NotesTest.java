package com.altelin.ignitor;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.RectF;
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
import org.robolectric.shadows.ShadowLooper;

/** The Notes screen lists what the reader saved on its pages. */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private HighLightAnnotation saved;

    @After
    public void clean() {
        if (saved != null) saved.delete(app);
    }

    @Test
    public void savedHighlightIsListed() {
        HomeScreenTest.signIn(app);
        PageModel page = new BookModel("/books/BOOK-NOTES/notes.pdf").getOrCreatePage(2, app);
        saved = new HighLightAnnotation(page, "", "Photosynthesis needs light", 100L, 200L);
        saved.setUser_id(String.valueOf(DeviceUtils.getUserID(app, "LivePage")));
        saved.setContentURI("/BOOK-NOTES/ch1");
        saved.setBookId("BOOK-NOTES");
        saved.addRegion(new RectF(10, 20, 110, 32));
        saved.save(app);

        NotesActivity screen = Robolectric.buildActivity(NotesActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        CustomGridView list = screen.findViewById(R.id.ignitor_bookmarks_listview);
        ListAdapter notes = (ListAdapter) list.getAdapter();
        boolean found = false;
        for (int i = 0; i < notes.getCount(); i++) {
            found |= "Photosynthesis needs light".equals(((Note) notes.getItem(i)).getText());
        }
        assertTrue(found);
    }
}
