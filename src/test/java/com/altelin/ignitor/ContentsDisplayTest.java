/*
 * Checks a book's contents: the contents screen, the topic browser and its book drawer, and
 * opening items through the launch-file helper and the FileLauncher receiver, by the intents they
 * start. setUp signs in, clears earlier rows, stores two books' details and the first book's
 * access info, inserts a small chapter, topic and item tree into the content provider, rebuilds
 * the course and makes the first book current. row builds each content row with defaults and adds
 * it to rows, which setUp inserts; later tests also call row and insert the result themselves.
 * clean runs both before and after each test and tears down any contents screen the test left
 * open.
 */
package com.altelin.ignitor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.altelin.android.content.AltelinBook;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.content.manager.LivePageUtil;
import com.altelin.app.filebrowser.PasswordDialog;
import com.altelin.ignitor.application.ContentItem;
import com.altelin.android.content.BookDetailsManager;
import com.altelin.android.datamanagers.AccessControlManager;
import com.radaee.altelin.SimplePdfReaderActivity;
import com.altelin.android.lib.pojos.BookEntry;
import com.altelin.android.content.providers.BookDetailsContentProvider;
import com.altelin.android.content.providers.ContentDynamicContentProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;

/**
 * A book's contents (the contents screen and the topic browser, whose book drawer switches books): its
 * chapters from the content database,
 * a chapter opening to its topics' items, an item opening in its reader (also by the launch-file broadcast).
 */
@RunWith(RobolectricTestRunner.class)
public class ContentsDisplayTest {
    /**
     * The first book, with one chapter, one topic and a PDF item.
     */
    static final String BOOK = "BOOK-CONT-1";
    /**
     * The second book, used only when the drawer switches books.
     */
    static final String BOOK2 = "BOOK-CONT-2";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        HomeScreenTest.signIn(app);
        clean();
        // As the sync stores an assigned book: its details and its licence window.
        long now = System.currentTimeMillis() / 1000;
        BookEntry entry = new BookEntry(BOOK, "Chemistry", "http://127.0.0.1/" + BOOK, "hash", 10, "key",
                now - 86400, now + 86400, "portal", false, "guid", "2026-12-01", "2026-12-01");
        BookDetailsManager.insertBookDetails(entry, app);
        BookDetailsManager.insertBookDetails(new BookEntry(BOOK2, "Genetics", "http://127.0.0.1/" + BOOK2, "hash", 10, "key",
                now - 86400, now + 86400, "portal", false, "guid", "2026-12-01", "2026-12-01"), app);
        // The course is rebuilt once after the details are stored and again after the content rows
        // are inserted.
        AltelinContentBuilder.refreshData(app);
        // Access info is stored for the first book only.
        AccessControlManager.insertAccessInfoFromBookEntry(entry);
        row("cont-ch1", BOOK, "/ch1", "chapter", "Atoms");
        row("cont-t1", "cont-ch1", "/ch1/t1", "topic", "Structure");
        // The item's file name; the reader is expected to open parent_path plus this name.
        row("cont-s1", "cont-t1", "/ch1/t1/s1", "text-book", "Electrons").put("src", "electrons.pdf");
        // The second book's rows override the book_id that row sets by default.
        row("cont-g1", BOOK2, "/g1", "chapter", "Heredity").put("book_id", BOOK2);
        row("cont-g2", "cont-g1", "/g1/a", "topic", "Traits").put("book_id", BOOK2);
        // Inserts every row collected so far, in the order row was called.
        for (ContentValues v : rows) app.getContentResolver().insert(ContentDynamicContentProvider.CONTENT_URI, v);
        AltelinContentBuilder.refreshData(app);
        AltelinCatalog.getinstance().setCurrentBook(AltelinContentBuilder.getAltelinCourse(app).getBookById(BOOK));
    }

    /**
     * JUnit creates a new instance for each test, so this list starts empty every time.
     */
    private final java.util.List<ContentValues> rows = new java.util.ArrayList<>();

    /**
     * Every field a content row needs is filled; the row is returned so callers can override a
     * value, such as src or book_id.
     */
    private ContentValues row(String guid, String parent, String uri, String type, String name) {
        ContentValues v = new ContentValues();
        rows.add(v);
        v.put("book_id", BOOK);
        v.put("guid", guid);
        v.put("parent_guid", parent);
        v.put("uri", uri);
        v.put("class", type);
        v.put("name", name);
        // The flags are stored as the strings "true" and "false".
        for (String flag : new String[]{"is_content", "show_in_toc"}) v.put(flag, "true");
        for (String flag : new String[]{"is_assessment", "is_homework", "show_in_live_page", "is_new_content"}) v.put(flag, "false");
        // Items are looked up under the book's own folder; the reader intents below are checked
        // against this path.
        v.put("parent_path", "/data/data/com.schand.mystudygear/books/" + BOOK + "/");
        return v;
    }

    /** The contents screen a test opened: it is left as the user leaves it, or its download receiver would act in later tests. */
    private ActivityController<ContentsDisplayActivity> shown;

    @After
    public void clean() {
        // Pausing, stopping and destroying the screen unregisters its download receiver before the
        // next test starts.
        if (shown != null) shown.pause().stop().destroy();
        // Removes the second book's folder made by the topic browser test and the badges file made
        // by the badge test.
        new File("/data/data/com.schand.mystudygear/books/" + BOOK2).delete();
        new File("/data/data/com.schand.mystudygear/books/" + BOOK + "/badges.json").delete();
        for (String id : new String[]{BOOK, BOOK2}) {
            // Both providers are cleared by book id; the ids contain no wildcards, so the like
            // matches them exactly.
            app.getContentResolver().delete(BookDetailsContentProvider.CONTENT_URI, "book_id like ?", new String[]{id});
            app.getContentResolver().delete(ContentDynamicContentProvider.CONTENT_URI, "book_id like ?", new String[]{id});
        }
    }

    @Test
    public void chaptersListAndOpenToTheirItems() throws Exception {
        // The screen is stored in shown so clean can tear it down.
        ContentsDisplayActivity screen = (shown = Robolectric.buildActivity(ContentsDisplayActivity.class).setup()).get();
        RecyclerView chapters = BookSyncTest.chapters(screen);
        assertEquals("Chemistry", ((TextView) screen.findViewById(R.id.book_name)).getText().toString());
        View chapter = chapters.getChildAt(0);
        assertEquals("Atoms", ((TextView) chapter.findViewById(R.id.content_name)).getText().toString());

        // Tapping the chapter name expands its child list.
        chapter.findViewById(R.id.content_name).performClick();
        RecyclerView items = chapter.findViewById(R.id.child_items_list);
        assertEquals(View.VISIBLE, items.getVisibility());
        // Without a measure and layout the RecyclerView creates no children, and getChildAt would
        // return null.
        items.measure(0, 0);
        items.layout(0, 0, 1000, 1000);
        TextView item = items.getChildAt(0).findViewById(R.id.content_name);
        assertEquals("Electrons", item.getText().toString());

        item.performClick();
        ShadowLooper.idleMainLooper();
        Intent reader = shadowOf(screen).getNextStartedActivity();
        assertEquals(SimplePdfReaderActivity.class.getName(), reader.getComponent().getClassName());
        // The reader receives parent_path plus src as its data, and the item's uri as CONTENT_ID.
        assertEquals("/data/data/com.schand.mystudygear/books/" + BOOK + "/electrons.pdf", reader.getData().toString());
        assertEquals("/ch1/t1/s1", reader.getStringExtra("CONTENT_ID"));
    }

    @Test
    public void aChapterShowsTheBadgeItWasAwarded() throws Exception {
        // The badge file goes into the current book's folder, where the contents screen reads it.
        File book = new File(AltelinCatalog.getinstance().getCurrentBook().getBookFilePath());
        book.mkdirs();
        FileWriter badges = new FileWriter(new File(book, "badges.json"));
        // Gives chapter cont-ch1 a completion badge.
        badges.write("[{\"guid\":\"cont-ch1\",\"conditions\":[{\"awardBadge\":\"completion\"}]}]");
        badges.close();
        ContentsDisplayActivity screen = (shown = Robolectric.buildActivity(ContentsDisplayActivity.class).setup()).get();
        ViewGroup shownBadges = BookSyncTest.chapters(screen).getChildAt(0).findViewById(R.id.badges_layout);
        int badge = 0;
        // Keeps the resource of the last visible badge view; if none is visible it stays 0 and the
        // assertion fails.
        for (int i = 0; i < shownBadges.getChildCount(); i++)
            if (shownBadges.getChildAt(i).getVisibility() == View.VISIBLE) badge = shadowOf(((ImageView) shownBadges.getChildAt(i)).getDrawable()).getCreatedFromResId();
        assertEquals(R.drawable.ic_badge_completed, badge);
    }

    @Test
    public void aWeblinkWithoutItsLinkYetFetchesIt() throws Exception {
        // A weblink row with no src, inserted straight into the provider after setUp.
        app.getContentResolver().insert(ContentDynamicContentProvider.CONTENT_URI, row("cont-w1", "cont-t1", "/ch1/t1/w1", "weblink", "Link"));
        ContentsDisplayActivity screen = (shown = Robolectric.buildActivity(ContentsDisplayActivity.class).setup()).get();
        RecyclerView chapters = BookSyncTest.chapters(screen);
        chapters.getChildAt(0).findViewById(R.id.content_name).performClick();
        RecyclerView items = chapters.getChildAt(0).findViewById(R.id.child_items_list);
        items.measure(0, 0);
        items.layout(0, 0, 1000, 1000);
        find(items, "Link").performClick();
        ShadowLooper.idleMainLooper();
        // With no link stored yet, tapping the item shows a progress dialog while the link is
        // fetched.
        assertEquals("Opening weblink", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void topicBrowserListsChaptersAndDrawsTheChosenOne() throws Exception {
        // The second book's folder must exist for the drawer switch to load it.
        new File("/data/data/com.schand.mystudygear/books/" + BOOK2).mkdirs();
        Intent intent = new Intent(app, TopicBrowserActivity.class);
        intent.putExtra("showCourses", false);
        intent.putExtra("selected_book_index", 0);
        intent.putExtra("KEY_SELECTED_BOOK_ID", BOOK);
        intent.putExtra("KEY_CONTENT_CATEGORY", "MY BOOKS");
        TopicBrowserActivity screen = Robolectric.buildActivity(TopicBrowserActivity.class, intent).setup().get();
        // The chapter list is added to the layout later; this polls up to 50 times at 100 ms.
        for (int i = 0; i < 50 && screen.findViewById(R.id.chapters_list) == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        ListView chapters = screen.findViewById(R.id.chapters_list);
        assertEquals("Atoms", ((ContentItem) chapters.getAdapter().getItem(0)).getName());

        View asset = find(screen.getWindow().getDecorView(), "Electrons");
        while (!asset.hasOnClickListeners()) asset = (View) asset.getParent();
        asset.performClick();
        ShadowLooper.idleMainLooper();
        Intent reader = shadowOf(screen).getNextStartedActivity();
        assertEquals(SimplePdfReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("/data/data/com.schand.mystudygear/books/" + BOOK + "/electrons.pdf", reader.getData().toString());

        // The book list drawer switches the browser to another book of the course, one whose files are here.
        ListView books = screen.findViewById(R.id.booklist_drawer);
        // The search starts at index 1, skipping the drawer's first entry, and walks until it
        // reaches the second book.
        int other = 1;
        while (!BOOK2.equals(((AltelinBook) books.getItemAtPosition(other)).getBookId())) other++;
        books.performItemClick(null, other, other);
        // Polls until the first chapter shown belongs to the second book.
        for (int i = 0; i < 50 && !"Heredity".equals(chapterName(screen)); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("Heredity", chapterName(screen));
    }

    private static String chapterName(TopicBrowserActivity screen) {
        ListView chapters = screen.findViewById(R.id.chapters_list);
        // Returns null while the chapter list is not in the layout yet.
        return chapters == null ? null : ((ContentItem) chapters.getAdapter().getItem(0)).getName();
    }

    @Test
    public void launchFileBroadcastOpensTheReaderOrAsksForThePassword() {
        String file = "/data/data/com.schand.mystudygear/books/" + BOOK + "/electrons.pdf";
        // With no password on the item, the helper starts the PDF reader from the application
        // context.
        LivePageUtil.openFile(app, file, "/ch1/t1/s1");
        ShadowLooper.idleMainLooper();
        Intent reader = shadowOf(app).getNextStartedActivity();
        assertEquals(SimplePdfReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(file, reader.getData().toString());

        ContentValues locked = new ContentValues();
        locked.put("passwd", "secret");
        // Setting passwd on the item's row makes the next open ask for the password instead.
        app.getContentResolver().update(ContentDynamicContentProvider.CONTENT_URI, locked, "uri=?", new String[]{"/ch1/t1/s1"});
        LivePageUtil.openFile(app, file, "/ch1/t1/s1");
        ShadowLooper.idleMainLooper();
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(PasswordDialog.class.getName(), ask.getComponent().getClassName());
        // The stored password is handed to the password screen as an extra.
        assertEquals("secret", ask.getStringExtra("PASSWORD"));
    }

    @Test
    public void inboxPageOpensWhenNoBookIsOpen() {
        ContentValues page = row("cont-h1", "cont-t1", "/ch1/t1/h1", "text-book", "Notes");
        app.getContentResolver().insert(ContentDynamicContentProvider.CONTENT_URI, page);
        // With no current book, the receiver has to find the book from the BOOK_ID extra.
        AltelinCatalog.getinstance().setCurrentBook(null);
        // as the inbox sends a content message's file
        Intent launch = new Intent("com.schand.mystudygear.com.altelin.intent.action.LAUNCH_FILE");
        launch.putExtra("CONTENT_ID", "/ch1/t1/h1");
        launch.putExtra("from_testinbox", true);
        launch.putExtra("BOOK_ID", BOOK);
        launch.putExtra("HAS_PASSWORD", false);
        launch.putExtra("PHYSICAL_PATH", "/data/data/com.schand.mystudygear/books/" + BOOK + "/notes.html");
        launch.putExtra("INBOX", true);
        // The receiver is called directly with the intent the inbox would broadcast; it is
        // expected to open the page in the browser screen and pass BOOK_ID on.
        new FileLauncher().onReceive(app, launch);
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(SafeBrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals(BOOK, browser.getStringExtra("BOOK_ID"));
    }

    /**
     * A depth-first search in child order; it returns the first TextView whose text matches
     * exactly, or null if none does.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
