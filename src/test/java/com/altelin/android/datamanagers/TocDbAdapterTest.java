/*
 * Builds a small table of contents for one book in the dynamic content provider and reads it back
 * through TocDbAdapter. setUp clears the book's rows and the user's licences and refreshes the
 * catalog. It then stores a chapter, a topic under it and three assets under the topic, with only
 * the chapter and the topic marked as new. Each test licenses the book with a window around the
 * current time, builds the book's cache, hands the book to the adapter and walks the resulting
 * ContentItem tree. The third test calls clean itself so it can store rows in a different order.
 */
package com.altelin.android.datamanagers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;

import com.altelin.android.content.AltelinBook;
import com.altelin.android.content.providers.ContentDynamicContentProvider;
import com.altelin.android.lib.pojos.BookEntry;
import com.altelin.ignitor.AltelinContentBuilder;
import com.altelin.ignitor.application.ContentItem;
import com.altelin.ignitor.application.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A book's table of contents as the topic browser builds it from the content rows a download stored. */
@RunWith(RobolectricTestRunner.class)
public class TocDbAdapterTest {

    private static final String BOOK = "DATA-TB";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        clean();
        AltelinContentBuilder.refreshData(app);
        // parent_guid links each row to the one above it: the book id for the chapter, the
        // chapter's guid for the topic, and the topic's guid for the assets. Only the
        // practice-test asset is flagged as an assessment.
        row("data-ch1", BOOK, "chapter", "Motion", "false", "true");
        row("data-t1", "data-ch1", "topic", "Speed", "false", "true");
        row("data-a1", "data-t1", "assessment-practice-tests", "Speed quiz", "true", "false");
        row("data-a2", "data-t1", "assessment-mock", "Mock test", "false", "false");
        row("data-v1", "data-t1", "video", "Speed video", "false", "false");
    }

    @After
    public void clean() {
        Preferences.getInstance(app).setAltelinId("DATA-TOC");
        // Removes every content row of the test book, then the licences of this test user only.
        app.getContentResolver().delete(ContentDynamicContentProvider.CONTENT_URI, "book_id = ?", new String[] {BOOK});
        AbstractDataManager.getDatabase().delete("access_info", "user_id = ?", new String[] {"DATA-TOC"});
    }

    /**
     * Stores one content row whose uri is the guid with a leading slash. Every row is content
     * shown in the table of contents; none is homework or shown on the live page.
     */
    private void row(String guid, String parent, String type, String name, String assessment, String isNew) {
        ContentValues v = new ContentValues();
        v.put("book_id", BOOK);
        v.put("guid", guid);
        v.put("parent_guid", parent);
        v.put("uri", "/" + guid);
        v.put("class", type);
        v.put("name", name);
        v.put("is_assessment", assessment);
        v.put("is_new_content", isNew);
        for (String flag : new String[] {"is_content", "show_in_toc"}) v.put(flag, "true");
        for (String flag : new String[] {"is_homework", "show_in_live_page"}) v.put(flag, "false");
        app.getContentResolver().insert(ContentDynamicContentProvider.CONTENT_URI, v);
    }

    /**
     * Stores a book-level licence with the given window in seconds, then builds the book's cache
     * before the book is handed to the adapter.
     */
    private AltelinBook licensedBook(long start, long end) {
        AccessControlManager.insertAccessInfoFromBookEntry(new BookEntry(BOOK, "Physics", "http://127.0.0.1/" + BOOK,
                "hash", 10, "key", start, end, "portal", false, "g", "2026-12-01", "2026-12-01"));
        AltelinBook book = new AltelinBook(app, BOOK, "Physics");
        book.buildCache();
        return book;
    }

    private static String names(java.util.List<ContentItem> items) {
        StringBuilder s = new StringBuilder();
        for (ContentItem item : items) s.append(item.getName()).append(',');
        return s.toString();
    }

    @Test
    public void thePracticeTestsListHoldsTheChaptersAndOnlyTheirPracticeTests() {
        long now = System.currentTimeMillis() / 1000;
        // This constructor also takes the book id, and readPracticeTestData builds the
        // practice-test list instead of the full tree.
        TocDbAdapter toc = new TocDbAdapter(app, BOOK, licensedBook(now - 60, now + 3600));
        toc.readPracticeTestData();

        ContentItem chapter = toc.getParentNode().getChildrenArrayList().get(0);
        ContentItem topic = chapter.getChildrenArrayList().get(0);
        assertEquals("Motion", chapter.getName());
        // Only the asset whose class is assessment-practice-tests is kept; the mock test and the
        // video are dropped.
        assertEquals("Speed quiz,", names(topic.getAssetArrayList()));
        // The asset is open because the book licence covers the current time.
        assertTrue(topic.getAssetArrayList().get(0).isAccessible());
        assertTrue(toc.isDownloadEnabled());
    }

    @Test
    public void newContentIsCountedUpTheTreeAndAnExpiredBookStaysLocked() {
        long now = System.currentTimeMillis() / 1000;
        // The licence ended an hour ago.
        TocDbAdapter toc = new TocDbAdapter(app, licensedBook(now - 7200, now - 3600));
        toc.readData();

        ContentItem root = toc.getParentNode();
        ContentItem chapter = root.getChildrenArrayList().get(0);
        // readData keeps all three assets, in the order they were stored.
        assertEquals("Speed quiz,Mock test,Speed video,", names(chapter.getChildrenArrayList().get(0).getAssetArrayList()));
        // The root counts both new rows below it, the chapter and the topic, giving 2. The chapter
        // counts only the topic, giving 1, so a node's count does not include the node itself.
        assertEquals(2, root.getNoOfNewContent());
        assertEquals(1, chapter.getNoOfNewContent());
        // With the licence expired, the root and the chapter are locked and downloads are off.
        assertFalse(root.isAccessible());
        assertFalse(chapter.isAccessible());
        assertFalse(toc.isDownloadEnabled());
    }

    @Test
    public void newContentStoredBeforeItsChapterIsStillCountedUpToTheBook() {
        // Clears the rows setUp stored, so the topic can be stored before its chapter.
        clean();
        row("data-t1", "data-ch1", "topic", "Speed", "false", "true");
        row("data-ch1", BOOK, "chapter", "Motion", "false", "true");
        long now = System.currentTimeMillis() / 1000;
        TocDbAdapter toc = new TocDbAdapter(app, licensedBook(now - 60, now + 3600));
        toc.readData();

        // Both new rows still count at the root although the topic's parent did not exist when the
        // topic was stored.
        assertEquals(2, toc.getParentNode().getNoOfNewContent());
    }
}
