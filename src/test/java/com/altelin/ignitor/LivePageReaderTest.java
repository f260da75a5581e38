package com.altelin.ignitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.altelin.android.content.AltelinBook;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.content.AltelinCourse;
import com.altelin.android.content.manager.LPController;
import com.altelin.android.content.providers.ContentDynamicContentProvider;
import com.altelin.android.content.manager.PageProvider;
import com.altelin.android.datamodels.AccessInfo;
import com.altelin.livepage.utils.TocParser;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/** A licensed LivePage chapter opens in the PDF reader on its first page. */
@RunWith(RobolectricTestRunner.class)
public class LivePageReaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private File pdf;

    @Before
    public void book() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        File bookDir = tmp.newFolder("B1");
        pdf = new File(bookDir, "ch1.pdf");
        try (PDDocument doc = new PDDocument()) {
            doc.addPage(new PDPage(new PDRectangle(600, 800)));
            doc.addPage(new PDPage(new PDRectangle(600, 800)));
            doc.save(pdf);
        }
        // the book's table of contents, as its package brings it
        SQLiteDatabase toc = SQLiteDatabase.openOrCreateDatabase(new File(bookDir, "AltelinContent.db"), null);
        StringBuilder columns = new StringBuilder("_id integer primary key, is_content text");
        for (String c : TocParser.logicalTableProjection)
            if (!c.equals("_id")) columns.append(", ").append(c).append(" text");
        toc.execSQL("create table edutorcontentlogical (" + columns + ")");
        ContentValues row = new ContentValues();
        row.put("uri", "B1/ch1");
        row.put("class", "live-page");
        row.put("is_content", "true");
        row.put("name", "Chapter One");
        row.put("params", "page_start:1,page_end:2");
        row.put("book_id", "B1");
        row.put("guid", "G1");
        row.put("target_guid", "T1");
        row.put("src", "");
        toc.insert("edutorcontentlogical", null, row);
        toc.close();
        // where the chapter's file was downloaded to (the dynamic content database is shared by runs)
        app.getContentResolver().delete(ContentDynamicContentProvider.CONTENT_URI, "target_guid=?", new String[] {"T1"});
        ContentValues file = new ContentValues();
        file.put("book_id", "B1");
        file.put("target_guid", "T1");
        file.put("is_content", "false");
        file.put("class", "live-page");
        file.put("parent_path", bookDir.getPath() + "/");
        file.put("src", "ch1.pdf");
        app.getContentResolver().insert(ContentDynamicContentProvider.CONTENT_URI, file);

        AccessInfo licensed = new AccessInfo();
        licensed.startDate = 0;
        licensed.endDate = Long.MAX_VALUE / 2;
        HashMap<String, AccessInfo> access = new HashMap<>();
        access.put("G1", licensed);
        AltelinBook book = new AltelinBook(app, "B1", "Physics");
        book.setBookFilePath(bookDir.getPath());
        book.setAccessInfoCacheMap(access);
        AltelinCatalog.getinstance().setCurrentBook(book);
        HashMap<String, String> location = new HashMap<>();
        location.put("B1", bookDir.getPath());
        AltelinCourse course = new AltelinCourse("All Books", new ArrayList<>(Arrays.asList("B1")), location,
                Arrays.asList("B1"), new HashMap<String, String>());
        course.addBooksInBookMap(0, book);
        AltelinCatalog.getinstance().setCurrentCourse(course);
    }

    @Test
    public void chapterOpensOnItsFirstPage() {
        Intent intent = new Intent(app, AltelinSWFPlayerActivity.class)
                .setData(Uri.fromFile(pdf)).putExtra("CONTENT_ID", "B1/ch1");
        AltelinSWFPlayerActivity activity = Robolectric.buildActivity(AltelinSWFPlayerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        PageProvider provider = LPController.getInstance().pageProvider;
        assertNotNull(provider);
        assertEquals(2, provider.numPages);
        assertEquals("Location 1 of 2", ((TextView) activity.findViewById(R.id.location_of_page_no)).getText().toString());
    }
}
