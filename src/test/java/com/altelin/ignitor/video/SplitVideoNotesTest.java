/*
 * Robolectric test of adding a note on the split video screen and seeing it listed. It writes an
 * empty video file and a one-slide slidedata.xml into a temporary root, registers the Keys
 * provider under both SSF authorities, marks external storage mounted, stores a user id, and sets
 * the catalog's book and content root and the application's current item. The activity is built,
 * the dialog from addNote is filled in and saved, and the list in the dialog from showNotes is
 * laid out so its first row's title can be read.
 */
package com.altelin.ignitor.video;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import c3.e1.w0.SSF;

import com.altelin.android.content.AltelinBook;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.ignitor.application.ContentItem;
import com.altelin.ignitor.application.IgnitorApplication;
import com.altelin.ignitor.application.Preferences;
import com.altelin.ignitor.video.swf.SplitVideoActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

/** A note added on the split video screen is saved and listed again. */
@RunWith(RobolectricTestRunner.class)
public class SplitVideoNotesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The keys table: each chip path is its own file, the video with a key, the slide list plain. */
    public static class Keys extends VideoActivityTest.Tables {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(projection);
            // Each path is its own stored file name, and a path ending in .xml gets a null key so
            // the slide list is read plain; for a path ending in slidedata.xml the row names
            // slidedata.xml with no key, and for lesson.mp4 it names lesson.mp4 with
            // VideoActivityTest.KEY.
            c.addRow(new Object[]{args[0], new File(args[0]).getName(), "", "", "", 10L,
                    args[0].endsWith(".xml") ? null : VideoActivityTest.KEY});
            return c;
        }
    }

    @Test
    public void aNoteAddedIsListed() throws Exception {
        File video = tmp.newFile("lesson.mp4");
        // One slide, on Media/One.swf with in-time 0 and out-time 10, so the screen has a slide
        // list to load.
        Files.write(new File(tmp.getRoot(), "slidedata.xml").toPath(), ("<Slides><Slide><Slide_File_Name>Media/One.swf</Slide_File_Name>"
                + "<Slide_In_Time>0</Slide_In_Time><Slide_Out_Time>10</Slide_Out_Time><Slide_Title>One</Slide_Title></Slide></Slides>").getBytes());
        // The same provider class serves both authorities, so keys and slide lookups get the same
        // rows.
        Robolectric.setupContentProvider(Keys.class, SSF.CONTENT_URI.getAuthority());
        Robolectric.setupContentProvider(Keys.class, SSF.DYNAMIC_CONTENT_URI.getAuthority());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Preferences.getInstance(RuntimeEnvironment.getApplication()).setAltelinId("ES-7");
        AltelinCatalog.getinstance().setCurrentBook(new AltelinBook(RuntimeEnvironment.getApplication(), "B1", "Book One"));
        AltelinCatalog.getinstance().setContentItemPath(tmp.getRoot().getPath());
        // the topic browser's current item: a video of a topic of a chapter
        ContentItem chapter = new ContentItem();
        ContentItem topic = new ContentItem();
        ContentItem item = new ContentItem();
        // The item hangs two levels below the chapter, the shape of a topic browser video.
        topic.setParentNode(chapter);
        item.setParentNode(topic);
        item.setType("animation");
        ((IgnitorApplication) RuntimeEnvironment.getApplication()).currentContextItem = item;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplitVideoActivity.class);
        intent.setData(Uri.parse(video.getPath()));
        intent.putExtra("LAUNCH_FILE_PATH", video.getPath());
        // nanoTime gives each run a fresh content id to save the note under.
        intent.putExtra("CONTENT_ID", "B1/Ch1/Video" + System.nanoTime());
        SplitVideoActivity activity = Robolectric.buildActivity(SplitVideoActivity.class, intent).setup().get();

        // The click handler is called directly with a null view.
        activity.addNote(null);
        Dialog note = ShadowDialog.getLatestDialog();
        ((EditText) note.findViewById(R.id.annot_note_title)).setText("Kinetic");
        ((EditText) note.findViewById(R.id.annot_note_content)).setText("energy of motion");
        note.findViewById(R.id.annot_note_save_btn).performClick();
        // Runs what saving posted before the notes are read.
        ShadowLooper.idleMainLooper();

        activity.showNotes(null);
        ListView notes = ShadowDialog.getLatestDialog().findViewById(R.id.notes_list_view);
        // The dialog's list gets no layout in the test on its own; measuring and laying it out at
        // 500 by 500 creates its rows, so getChildAt(0) returns a row.
        notes.measure(0, 0);
        notes.layout(0, 0, 500, 500);
        assertEquals("Kinetic", ((TextView) notes.getChildAt(0).findViewById(R.id.notes_list_item_title)).getText().toString());
    }
}
