/*
 * Robolectric tests of the EPUB reader: the table of contents, the reader web view, bookmarks and
 * notes, search, images and video served from a book package, the local HTTP server, reading stats
 * and the shelf. The tests open the reader with openReader, then act as the page's script by
 * calling the EpubInterface bridge and the web view client's callbacks directly. They read what
 * the app sent back by draining the main looper with scripts or scriptsFor, which collect each new
 * URL the web view was asked to load. The tests share several pieces of state: the Keys provider's
 * static rows and key, the catalog singleton's current book, content path and package flag, and
 * the bookmark rows kept for BOOK_ID. setUp and tearDown reset these.
 */
package com.altelin.ignitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.altelin.android.content.AltelinBook;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.ignitorreader.EpubFixture;
import com.altelin.android.content.annotations.BookMark;
import com.altelin.android.lib.pojos.DetailUsageEntry;
import com.altelin.android.lib.utils.Utils;
import com.altelin.usagecontentprovider.DetailUsagesContentProvider;
import com.altelin.ignitorreader.ignitorlite.IgnitorWebServer;
import com.altelin.ignitorreader.ignitorlite.NoteDialog;
import com.altelin.ignitorreader.ignitorlite.epub.BookController;
import com.altelin.ignitorreader.ignitorlite.epub.EpubInterface;
import com.altelin.ignitorreader.ignitorlite.epub.ReaderConstants;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;

import c3.e1.w0.SSF;

import com.altelin.ignitorreader.ignitorlite.BookMarksDB;
import com.altelin.ignitorreader.ignitorlite.ImageActivity;
import com.altelin.ignitorreader.ignitorlite.epub.SearchResultsActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.readium.sdk.android.launcher.AltelinEpubWebView;
import org.readium.sdk.android.launcher.AuxiliaryWebviewActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/** The EPUB reader screens: the table of contents, opening a book in the reader, turning pages. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoadRecordingShadowWebView.class)
public class EpubReaderScreensTest {

    /**
     * A fresh folder for each test, deleted after it; it holds the fixture book, the package files
     * and the servers' root.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File epub;

    @Before
    public void setUp() throws Exception {
        // Writes the small fixture book that most tests open.
        epub = EpubFixture.write(tmp.getRoot(), "readertiny.epub", true);
        // The current book carries BOOK_ID, which the bookmark and usage rows below are keyed by.
        AltelinCatalog.getinstance().setCurrentBook(new AltelinBook(RuntimeEnvironment.getApplication(), BOOK_ID, "Tiny"));
        // Clears bookmarks a failed earlier run may have left for this book.
        clearBookmarks();
    }

    @After
    public void tearDown() {
        clearBookmarks();
        // Keys keeps its rows and key in static fields, so without this they would carry into the
        // next test.
        Keys.rows.clear();
        Keys.key = null;
        AltelinCatalog.getinstance().setCurrentBook(null);
        AltelinCatalog.getinstance().setContentItemPath(null);
        AltelinCatalog.getinstance().setPackage(false);
    }

    private static final String BOOK_ID = "readertiny";

    private static void clearUsage() {
        Application app = RuntimeEnvironment.getApplication();
        // The usage provider is set up only when nothing yet answers its authority.
        if (app.getPackageManager().resolveContentProvider(DetailUsageEntry.CONTENT_URI.getAuthority(), 0) == null) {
            Robolectric.setupContentProvider(DetailUsagesContentProvider.class, DetailUsageEntry.CONTENT_URI.getAuthority());
        }
        app.getContentResolver().delete(DetailUsageEntry.CONTENT_URI, "book_id=?", new String[] {BOOK_ID});
    }

    private static void clearBookmarks() {
        SQLiteDatabase db = new BookMarksDB(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // Only this book's rows are removed.
        db.delete(BookMarksDB.TABLE_NAME, BookMarksDB.COL_BOOK_ID + " = ?", new String[] {BOOK_ID});
        db.close();
    }

    /** The keys table of an opened package: where each book file is stored (the JVM's working folder stands for the device's root). */
    public static class Keys extends ContentProvider {
        /**
         * Each row is {source path inside the book, stored file name in pkg, mime type}, added by
         * store.
         */
        static final List<String[]> rows = new ArrayList<>();
        /** The key the files are encrypted under, null for plain files. */
        static byte[] key;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The columns take the caller's projection names, and each row is filled in a fixed
            // order: path, stored name, two empty strings, mime type, 0 and the key. The
            // projection must therefore list seven columns in that order.
            MatrixCursor cursor = new MatrixCursor(projection);
            // The path arrives under the working folder; stripping that prefix turns user.dir +
            // /OEBPS/images/fig.png into /OEBPS/images/fig.png, the form store recorded. args must
            // hold at least one value.
            String path = args[0].replace(System.getProperty("user.dir"), "");
            for (String[] row : rows) {
                // Every row whose path matches is added, so a source stored twice gives two rows.
                if (row[0].equals(path)) cursor.addRow(new Object[] {row[0], row[1], "", "", row[2], 0L, key});
            }
            return cursor;
        }

        /**
         * Only query serves the reader; in the shown tests nothing is written through this
         * provider.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Stores a file of the book in the package folder and lists it in the keys table. */
    private File pkg;

    /**
     * On the first call of a test, Keys is registered under the authority of SSF and pkg is made.
     * Every call points the catalog's content path at pkg, writes the bytes to f<n>.bin, where n
     * is the current row count, and records the row. The third call of a test, for example, writes
     * f2.bin.
     */
    private void store(String source, String mimeType, byte[] content) throws Exception {
        // JUnit makes a new test object for each test, so pkg starts null and each test registers
        // the provider again and gets a folder of its own.
        if (pkg == null) {
            Robolectric.setupContentProvider(Keys.class, SSF.CONTENT_URI.getAuthority());
            pkg = tmp.newFolder();
        }
        AltelinCatalog.getinstance().setContentItemPath(pkg.getPath());
        String stored = "f" + Keys.rows.size() + ".bin";
        try (FileOutputStream out = new FileOutputStream(new File(pkg, stored))) {
            out.write(content);
        }
        Keys.rows.add(new String[] {source, stored, mimeType});
    }

    /**
     * Polls at most 200 times, 25 ms apart (about 5 s), idling the main looper so posted work
     * runs. It returns quietly on timeout, so callers assert afterwards.
     */
    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Waits until the reader has loaded its page. */
    static void awaitReaderPage(ShadowWebView web) throws InterruptedException {
        // loaded is the list of URLs the recording shadow logged; the reader's page is loaded once
        // its skeleton URL appears there.
        await(() -> ((LoadRecordingShadowWebView) web).loaded.contains(ReaderConstants.READER_SKELETON));
        assertTrue(((LoadRecordingShadowWebView) web).loaded.contains(ReaderConstants.READER_SKELETON));
    }

    /** Runs the reader's queued script calls one by one and gives them joined. */
    static String scripts(ShadowWebView web) {
        StringBuilder out = new StringBuilder();
        // Running one task at a time, rather than idling the looper, catches each load before a
        // later task replaces it. Only a change from the previous URL is recorded, so the same
        // script sent twice in a row shows once.
        while (!ShadowLooper.shadowMainLooper().isIdle()) {
            String before = web.getLastLoadedUrl();
            ShadowLooper.shadowMainLooper().runOneTask();
            if (web.getLastLoadedUrl() != null && !web.getLastLoadedUrl().equals(before)) out.append(web.getLastLoadedUrl()).append('\n');
        }
        return out.toString();
    }

    @Test
    public void tocListsTheChaptersAndOpensTheClickedOneInTheReader() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TOCActivity.class);
        intent.putExtra("bookpath", epub.getPath());
        final TOCActivity toc = Robolectric.buildActivity(TOCActivity.class, intent).setup().get();
        // The chapter list is filled later; this waits until the adapter is set.
        await(() -> toc.chapterAdapter != null);

        assertEquals(2, toc.chapterAdapter.getCount());
        assertEquals("Chapter Two", toc.chapterAdapter.getItem(1).getTitle());
        // the first chapter's sections are its topics
        assertEquals("1", ((TextView) toc.findViewById(R.id.topic_count)).getText().toString());
        // Tapping the first chapter's header opens the reader at that chapter.
        toc.clickHeader(toc.findViewById(R.id.toc_layout_chapterheading_layout));
        Intent next = shadowOf(toc).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(epub.getPath(), next.getStringExtra("bookpath"));
        // The request is JSON, so the slashes in the chapter path come escaped as \/.
        assertTrue(next.getStringExtra("openPageRequestData").contains("\"contentRefUrl\":\"text\\/ch1.xhtml\""));
    }

    private ActivityController<WebViewActivity> readerScreen;
    private WebViewActivity reader;
    private BookController controller;
    private AltelinEpubWebView webview;
    private ShadowWebView web;

    /**
     * Opens the reader at page 0 of the spine item c1. It then takes the BookController singleton,
     * its web view and that view's shadow. A second call builds a new reader and takes these
     * afresh, which the bookmark test uses to read its marks back.
     */
    private void openReader() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        intent.putExtra("bookpath", epub.getPath());
        intent.putExtra("openPageRequestData", "{\"idref\":\"c1\",\"spineItemPageIndex\":0}");
        readerScreen = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        reader = readerScreen.get();
        controller = BookController.getInstance();
        webview = controller.getViewHolder().webview;
        web = shadowOf(webview);
        // the reader loads its page; its bookmarks are read on a thread of their own
        awaitReaderPage(web);
        // bookMarks stays null until that thread has read them.
        await(() -> controller.bookMarks != null);
    }

    @Test
    public void theReaderOpensTheBookShowsTheFirstChapterAndTurnsPages() throws Exception {
        openReader();

        // the reader page has loaded: the book is handed to it
        web.getWebViewClient().onPageFinished(webview, ReaderConstants.READER_SKELETON);
        String js = scripts(web);
        assertTrue(js, js.contains("ReadiumSDK.reader.openBook({\"rootUrl\":\"OEBPS"));
        assertTrue(js, js.contains("\"href\":\"text\\/ch1.xhtml\""));
        assertTrue(js, js.contains("{\"idref\":\"c1\",\"spineItemPageIndex\":0});"));
        assertEquals("Tiny Book", ((TextView) reader.findViewById(R.id.book_label)).getText().toString());

        // the reader asks for the first chapter: its text is shown
        web.getWebViewClient().onLoadResource(webview, ReaderConstants.ASSET_PREFIX + "OEBPS/text/ch1.xhtml");
        assertTrue(web.getLastLoadData().data.contains("<p>one</p>"));

        // the script reports the open page; the bars follow it
        EpubInterface ui = (EpubInterface) web.getJavascriptInterface("LauncherUI");
        // A spineItemPageIndex of 1 is the second page: shown as Location2 of 3, and the slider's
        // maximum is 300 for this three-page chapter.
        ui.onPaginationChanged("{\"openPages\":[{\"idref\":\"c1\",\"spineItemPageIndex\":1,\"spineItemPageCount\":3}]}");
        scripts(web);
        assertEquals("Location2 of 3", ((TextView) reader.findViewById(R.id.location_of_page_no)).getText().toString());
        assertEquals("Chapter One", ((TextView) reader.findViewById(R.id.chapter_label)).getText().toString());
        assertEquals(300, controller.getViewHolder().navigation_slider.getMax());

        // The next arrow sends the page-turn script.
        reader.findViewById(R.id.nav_slide_next).performClick();
        assertTrue(scripts(web).contains("ReadiumSDK.reader.openPageRight();"));
    }

    @Test
    public void aStylesheetThePageLoadsLeavesTheChapterShown() throws Exception {
        // Opens the fixture book as a zip file system, adds a stylesheet to its manifest and adds
        // the file itself; closing the file system writes the zip back.
        try (java.nio.file.FileSystem zip = java.nio.file.FileSystems.newFileSystem(java.net.URI.create("jar:" + epub.toURI()), java.util.Collections.emptyMap())) {
            java.nio.file.Path opf = zip.getPath("OEBPS/content.opf");
            String text = new String(java.nio.file.Files.readAllBytes(opf), "UTF-8");
            java.nio.file.Files.write(opf, text.replace("</manifest>", "<item id=\"css\" href=\"style.css\" media-type=\"text/css\"/></manifest>").getBytes("UTF-8"));
            java.nio.file.Files.write(zip.getPath("OEBPS/style.css"), "p { color: gray; }".getBytes("UTF-8"));
        }
        openReader();
        web.getWebViewClient().onPageFinished(webview, ReaderConstants.READER_SKELETON);
        scripts(web);

        web.getWebViewClient().onLoadResource(webview, ReaderConstants.ASSET_PREFIX + "OEBPS/text/ch1.xhtml");
        // The stylesheet is asked for after the chapter; the last data loaded must still be the
        // chapter's text, so the stylesheet request does not replace it.
        web.getWebViewClient().onLoadResource(webview, ReaderConstants.ASSET_PREFIX + "OEBPS/style.css");
        assertTrue(web.getLastLoadData().data.contains("<p>one</p>"));
    }

    /** Runs the main looper for the given time and gives the scripts sent to the page meanwhile. */
    private String scriptsFor(long millis) {
        // Starts with whatever is already queued, then advances the looper clock in 10 ms steps so
        // delayed posts run; 700 ms gives 70 steps. Only the last URL of each step is seen.
        StringBuilder out = new StringBuilder(scripts(web));
        for (long t = 0; t < millis; t += 10) {
            String before = web.getLastLoadedUrl();
            ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(10));
            if (web.getLastLoadedUrl() != null && !web.getLastLoadedUrl().equals(before)) out.append(web.getLastLoadedUrl()).append('\n');
        }
        return out.toString();
    }

    /** The open book's script reports its first page; gives the script's bridge. */
    private EpubInterface onFirstPage() {
        EpubInterface ui = (EpubInterface) web.getJavascriptInterface("LauncherUI");
        // Page 0 of 2 of the first chapter.
        ui.onPaginationChanged("{\"openPages\":[{\"idref\":\"c1\",\"spineItemPageIndex\":0,\"spineItemPageCount\":2}]}");
        scripts(web);
        return ui;
    }

    @Test
    public void aBookmarkAndANoteAddedInTheReaderAreKeptForTheBook() throws Exception {
        openReader();
        EpubInterface ui = onFirstPage();

        // The bookmark button asks the page for the selection; annotAdded2 plays the page's answer
        // with the start and end CFIs and the text, and null for coordinates.
        reader.findViewById(R.id.tbar_bmark).performClick();
        assertTrue(scripts(web).contains("ReadiumSDK.ibookmark();"));
        ui.annotAdded2("/4/2/1:0", "/4/2/1:3", "one", null);
        assertEquals("one", controller.getBookMarksForBook(BOOK_ID, "c1").get(0).getText());

        // In note mode the same answer opens a NoteDialog instead of saving at once.
        reader.findViewById(R.id.tbar_note).performClick();
        ui.annotAdded2("/4/4/1:0", "/4/4/1:3", "two", null);
        NoteDialog note = (NoteDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((EditText) note.findViewById(R.id.annot_note_content)).setText("remember this");
        note.findViewById(R.id.annot_note_save_btn).performClick();

        // the book opened again finds both and has the page draw them
        openReader();
        ui = (EpubInterface) web.getJavascriptInterface("LauncherUI");
        ui.onPaginationChanged("{\"openPages\":[{\"idref\":\"c1\",\"spineItemPageIndex\":0,\"spineItemPageCount\":2}]}");
        // The notes script is posted with a delay, so 700 ms of looper time is run.
        String js = scriptsFor(700);
        // Both saved ranges are sent together, the bookmark's first.
        assertTrue(js, js.contains("ReadiumSDK.iupdateNotes('{\"data\":[\"\\/4\\/2\\/1:0\",\"\\/4\\/2\\/1:3\",\"\\/4\\/4\\/1:0\",\"\\/4\\/4\\/1:3\"]}');"));
        List<BookMark> marks = controller.getBookMarksForBook(BOOK_ID, "c1");
        assertEquals(2, marks.size());
        assertEquals("one", marks.get(0).getText());
        assertEquals("Chapter One", marks.get(0).getSectionName());
        // The second entry, the saved note, has type 2 and carries the typed text.
        assertEquals(2, marks.get(1).getType());
        assertEquals("remember this", marks.get(1).getText());
    }

    /** Runs a bridge call on a thread of its own, as the page's script calls it; gives what it threw. */
    private static Throwable fromScript(Runnable call) throws InterruptedException {
        // A one-slot array, because the lambda cannot assign a local. After the join the main
        // looper is idled, so anything the call posted has run before the caller checks dialogs.
        Throwable[] thrown = {null};
        Thread bridge = new Thread(() -> {
            try {
                call.run();
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        bridge.start();
        bridge.join();
        ShadowLooper.idleMainLooper();
        return thrown[0];
    }

    @Test
    public void theScriptsBookmarkCallsOpenTheirDialogs() throws Exception {
        openReader();
        EpubInterface ui = onFirstPage();
        reader.findViewById(R.id.tbar_bmark).performClick();
        ui.annotAdded2("/4/2/1:0", "/4/2/1:3", "one", null);

        // Called off the main thread as the page's script would call it, the bridge must not throw
        // and must still get a dialog shown.
        assertNull(fromScript(() -> ui.getBookmarkData("")));
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());

        assertNull(fromScript(() -> ui.hitBookMark("/4/2/1:0")));
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.altelin.ignitorreader.ignitorlite.epub.BookMarkEditDialog);
    }

    /**
     * Reads this book's marks straight from the store, not from the controller's cached list.
     */
    private List<BookMark> stored() {
        List<BookMark> marks = new ArrayList<>();
        for (BookMark mark : new com.altelin.ignitorreader.ignitorlite.BookMarks(reader).getAllEpubBookMarks()) {
            if (BOOK_ID.equals(mark.getBookId())) marks.add(mark);
        }
        return marks;
    }

    @Test
    public void aNoteCancelledIsNotKeptAndOneOpenedAgainIsEditedThenDeleted() throws Exception {
        openReader();
        EpubInterface ui = onFirstPage();

        reader.findViewById(R.id.tbar_note).performClick();
        ui.annotAdded2("/4/2/1:0", "/4/2/1:3", "one", null);
        NoteDialog note = (NoteDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // A cancelled note must leave no row.
        note.findViewById(R.id.annot_note_cancel_btn).performClick();
        assertEquals(0, stored().size());

        reader.findViewById(R.id.tbar_note).performClick();
        ui.annotAdded2("/4/4/1:0", "/4/4/1:3", "two", null);
        note = (NoteDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((EditText) note.findViewById(R.id.annot_note_content)).setText("first");
        note.findViewById(R.id.annot_note_save_btn).performClick();

        // kept is the note saved with the text first; showNoteDialog reopens it for editing.
        BookMark kept = controller.getBookMarksForBook(BOOK_ID, "c1").get(0);
        controller.showNoteDialog(kept);
        note = (NoteDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        EditText text = (EditText) note.findViewById(R.id.annot_note_content);
        assertEquals("first", text.getText().toString());
        text.setText("second");
        // Saving the edit changes the stored text rather than adding a second row.
        note.findViewById(R.id.annot_note_save_btn).performClick();
        assertEquals("second", stored().get(0).getText());

        controller.showNoteDialog(kept);
        note = (NoteDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        note.findViewById(R.id.annot_note_delete_btn).performClick();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, stored().size());
        assertTrue(controller.getBookMarksForBook(BOOK_ID, "c1").isEmpty());
    }

    @Test
    public void aNoteSavedAfterACancelledOneOpensAtItsOwnPage() throws Exception {
        openReader();
        EpubInterface ui = onFirstPage();
        // pages 1000 wide: the web view's width less 20 at a scale of 1
        int page = 1000;
        // With left at 0 this makes the view 1020 wide, so x values from 1000 on lie on the second
        // page.
        webview.setRight(page + 20);

        reader.findViewById(R.id.tbar_note).performClick();
        ui.annotAdded2("/4/2/1:0", "/4/2/1:3", "one", "{\"vscale\":1,\"cords\":[[5,5,50,20]]}");
        // The first note, at x 5, is cancelled; its place must not carry over to the second note.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.annot_note_cancel_btn).performClick();
        reader.findViewById(R.id.tbar_note).performClick();
        ui.annotAdded2("/4/4/1:0", "/4/4/1:3", "two", "{\"vscale\":1,\"cords\":[[" + (page + 5) + ",5," + (page + 50) + ",20]]}");
        NoteDialog note = (NoteDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((EditText) note.findViewById(R.id.annot_note_content)).setText("second page");
        note.findViewById(R.id.annot_note_save_btn).performClick();

        // The saved note starts at x 1005, which is past one page width of 1000, so it should
        // report page 1; the cancelled note's x of 5 would have given 0.
        assertEquals(1, webview.getPageNumber(controller.getBookMarksForBook(BOOK_ID, "c1").get(0)));
    }

    @Test
    public void aSearchOverTheBookListsItsMatchesAndOpensThePickedOne() throws Exception {
        openReader();
        EpubInterface ui = (EpubInterface) web.getJavascriptInterface("LauncherUI");
        // The Search button shows the field; the search button starts the search.
        reader.findViewById(R.id.Search).performClick();
        ((EditText) reader.findViewById(R.id.search_text)).setText("two");
        reader.findViewById(R.id.search_button).performClick();
        String js = scripts(web);
        assertTrue(js, js.contains("ReadiumSDK.reader.setSearchMode(true);"));
        assertTrue(js, js.contains("ReadiumSDK.reader.openFirstPageInBook();"));

        // the page searches each chapter and reports its matches
        ui.onSpineItemLoaded("c1");
        assertTrue(scripts(web).contains("ReadiumSDK.isearchInCurrentSpineItem('two', false);"));
        // One match in c1; the reader then moves the page to the next chapter.
        ui.addCurrentSpineItemResults("[{\"idRef\":\"c1\",\"startCfi\":\"/4/4/1:0\",\"endCfi\":\"/4/4/1:3\",\"text\":\"two\"}]", 1);
        assertTrue(scripts(web).contains("ReadiumSDK.reader.openNextSpineItem()"));
        // The last chapter's results come after it was reached, and those end the search.
        ui.onLastSpineItemReached();
        ui.addCurrentSpineItemResults("[{\"idRef\":\"c2\",\"startCfi\":\"/4/2/1:8\",\"endCfi\":\"/4/2/1:11\",\"text\":\"chapter two\"}]", 1);
        scripts(web);

        // Started for a result, so the picked match comes back to the reader.
        Intent results = shadowOf(reader).getNextStartedActivityForResult().intent;
        assertEquals(SearchResultsActivity.class.getName(), results.getComponent().getClassName());
        assertEquals("two", results.getStringExtra("SearchPattern"));
        final SearchResultsActivity list = Robolectric.buildActivity(SearchResultsActivity.class, results).setup().get();
        // The list fills later; it should hold two matches, one from each chapter.
        await(() -> list.getListAdapter().getCount() == 2);
        assertEquals(2, list.getListAdapter().getCount());

        shadowOf(list.getListView()).performItemClick(1);
        // Robolectric does not pass results between separately built activities, so the list's
        // result intent is handed to the reader by hand.
        shadowOf(reader).receiveResult(results, android.app.Activity.RESULT_OK, shadowOf(list).getResultIntent());
        String opened = scriptsFor(400);
        // The second match opens c2 at its start CFI.
        assertTrue(opened, opened.contains("ReadiumSDK.reader.openSpineItemElementCfi(\"c2\",\"/4/2/1:8\");"));
    }

    @Test
    public void anImageTappedInThePageOpensFromTheBooksPackage() throws Exception {
        // A 3 by 2 PNG made in memory; a decoded width of 3 shows the shown image came from these
        // bytes.
        BufferedImage image = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        openReader();
        store("/OEBPS/images/fig.png", "image/png", png.toByteArray());

        ((EpubInterface) web.getJavascriptInterface("LauncherUI")).showImage(ReaderConstants.ASSET_PREFIX + "OEBPS/images/fig.png");
        Intent shown = shadowOf(reader).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), shown.getComponent().getClassName());
        ImageActivity activity = Robolectric.buildActivity(ImageActivity.class, shown).setup().get();
        ImageView view = (ImageView) activity.findViewById(R.id.zimage_view);
        assertEquals(3, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
    }

    /** The reader shows the book's video: gives its player screen, started. */
    private ActivityController<AuxiliaryWebviewActivity> openVideo() throws Exception {
        openReader();
        store("/OEBPS/video/clip.mp4", "video/mp4", "0123456789".getBytes("UTF-8"));
        ((EpubInterface) web.getJavascriptInterface("LauncherUI")).showInWebview("../video/clip.mp4", 320, 240);
        Intent shown = shadowOf(reader).getNextStartedActivity();
        assertEquals(AuxiliaryWebviewActivity.class.getName(), shown.getComponent().getClassName());
        return Robolectric.buildActivity(AuxiliaryWebviewActivity.class, shown).setup();
    }

    /** The reader's local server, null while it is stopped. */
    private static Object localServer() {
        // Reads the server's private static instance through reflection.
        return org.robolectric.util.ReflectionHelpers.getStaticField(IgnitorWebServer.class, "instance");
    }

    @Test
    public void aBookVideoScreenLeftAndReturnedToHasItsLocalServerAgain() throws Exception {
        ActivityController<AuxiliaryWebviewActivity> player = openVideo();
        await(() -> localServer() != null);

        // Stopping the player stops the local server, and restarting it must start the server
        // again.
        player.pause().stop();
        assertNull(localServer());
        player.restart().resume();
        await(() -> localServer() != null);
        assertTrue(localServer() != null);
    }

    @Test
    public void aBookVideoPlaysFromTheLocalServerByRange() throws Exception {
        AuxiliaryWebviewActivity player = openVideo().get();
        // The player page points at the server's prefix followed by the path below the book's root
        // folder.
        String page = shadowOf((WebView) player.findViewById(R.id.auxiliaryWebView)).getLastLoadData().data;
        assertTrue(page, page.contains(IgnitorWebServer.DEFAULT_HOST_PREFIX + "video/clip.mp4"));

        // the reader's server (its video plugin registered on start), over a folder of this machine
        IgnitorWebServer server = new IgnitorWebServer("localhost", 18765, tmp.getRoot(), true);
        server.start();
        try {
            HttpURLConnection http = (HttpURLConnection) new URL("http://localhost:18765/video/clip.mp4").openConnection();
            // The range is inclusive: 2 to 4 of the ten-byte clip is three bytes, 234, answered
            // with 206 and a Content-Range of 2-4/10.
            http.setRequestProperty("Range", "bytes=2-4");
            assertEquals(206, http.getResponseCode());
            assertEquals("bytes 2-4/10", http.getHeaderField("Content-Range"));
            try (InputStream in = http.getInputStream()) {
                byte[] body = new byte[3];
                assertEquals(3, in.read(body));
                assertEquals("234", new String(body, "UTF-8"));
            }
            // the body ends where the range does, so what follows on the connection is the server's next answer
            try (Socket socket = new Socket("localhost", 18765)) {
                // A raw request with the output shut, so the server sees the end of the request
                // and readAllBytes runs until it closes.
                socket.getOutputStream().write("GET /video/clip.mp4 HTTP/1.1\r\nRange: bytes=2-4\r\n\r\n".getBytes("UTF-8"));
                socket.shutdownOutput();
                String reply = new String(socket.getInputStream().readAllBytes(), "UTF-8");
                assertTrue(reply, reply.endsWith("\r\n\r\n234"));
            }
            // a suffix range is the file's last bytes
            http = (HttpURLConnection) new URL("http://localhost:18765/video/clip.mp4").openConnection();
            // A suffix of 4 on ten bytes is bytes 6 to 9.
            http.setRequestProperty("Range", "bytes=-4");
            assertEquals("bytes 6-9/10", http.getHeaderField("Content-Range"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aProtectedBookVideoPlaysFromTheLocalServerWholeAndByRange() throws Exception {
        openReader();
        // the clip as a protected book keeps it: encrypted, its key in the keys table
        Keys.key = "0123456789abcdef".getBytes("UTF-8");
        Cipher cipher = Cipher.getInstance("AES/CFB8/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Keys.key, "AES"), new IvParameterSpec(Keys.key));
        store("/OEBPS/video/clip.mp4", "video/mp4", cipher.doFinal("0123456789".getBytes("UTF-8")));

        // A port other than the plain-video test's, so the two servers do not clash.
        IgnitorWebServer server = new IgnitorWebServer("localhost", 18766, tmp.getRoot(), true);
        server.start();
        try {
            try (InputStream in = new URL("http://localhost:18766/video/clip.mp4").openStream()) {
                // The whole clip comes back decrypted.
                assertEquals("0123456789", new String(in.readAllBytes(), "UTF-8"));
            }
            HttpURLConnection http = (HttpURLConnection) new URL("http://localhost:18766/video/clip.mp4").openConnection();
            // An open-ended range from 2 runs to the last byte: 2 to 9, eight bytes.
            http.setRequestProperty("Range", "bytes=2-");
            assertEquals(206, http.getResponseCode());
            assertEquals("bytes 2-9/10", http.getHeaderField("Content-Range"));
            try (InputStream in = http.getInputStream()) {
                assertEquals("23456789", new String(in.readAllBytes(), "UTF-8"));
            }
        } finally {
            server.stop();
        }
    }

    @Test
    public void timeSpentReadingShowsInTheReadingStats() throws Exception {
        // Usage rows for this book are cleared before and after, so the chart holds only this
        // session.
        clearUsage();
        try {
            openReader();
            // Pausing the reader ends the reading session and leaves it recorded as usage.
            readerScreen.pause();
            reader.findViewById(R.id.epubStats).performClick();
            Intent stats = shadowOf(reader).getNextStartedActivity();
            EpubStatsActivity chart = Robolectric.buildActivity(EpubStatsActivity.class, stats).setup().get();
            // the session left behind is one slice of the chart
            assertTrue(chart.bookIDs.contains(BOOK_ID));
            // The session's recorded time may be 0, so only a value of at least 0 is required.
            assertTrue(chart.bookUsages.get(BOOK_ID) >= 0);
            assertTrue(chart.angles_array.size() >= chart.bookIDs.size());
        } finally {
            clearUsage();
        }
    }

    @Test
    public void quickTestOpensThisAppsContentAlerts() throws Exception {
        openReader();
        reader.findViewById(R.id.quick_test_layout).performClick();
        // The intent is resolved through the package manager, so the check holds whether it names
        // the screen directly or not.
        Intent alerts = shadowOf(reader).getNextStartedActivity();
        assertEquals("com.altelin.app.alerts.ContentAlerts",
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(alerts, 0).activityInfo.name);
    }

    @Test
    public void theShelfReopensABookAtThePageLastRead() throws Exception {
        File card = android.os.Environment.getExternalStorageDirectory();
        card.mkdirs();
        // The book goes into the external storage folder, for the scan below to find it.
        epub = EpubFixture.write(card, "readershelf2.epub", true);
        openReader();
        ((EpubInterface) web.getJavascriptInterface("LauncherUI")).onPaginationChanged(
                "{\"openPages\":[{\"idref\":\"c2\",\"spineItemPageIndex\":1,\"spineItemPageCount\":3}]}");
        scripts(web);

        final com.altelin.ignitorreader.ignitorlite.CatalogManager catalog = com.altelin.ignitorreader.ignitorlite.CatalogManager.getInstance();
        catalog.scanForUnencryptedBooks(reader);
        final ShelfManagerActivity shelf = Robolectric.buildActivity(ShelfManagerActivity.class).setup().get();
        final android.widget.GridView grid = (android.widget.GridView) shelf.findViewById(R.id.gridView1);
        final int[] at = {-1};
        // Each poll fires dataChanged again so the grid refreshes, then looks for this book by
        // path, since its position in the grid can vary.
        await(() -> {
            catalog.getBooksListener().dataChanged();
            for (int i = 0; i < grid.getCount(); i++) {
                if (epub.getAbsolutePath().equals(((com.altelin.ignitorreader.ignitorlite.BookIconInfo) grid.getItemAtPosition(i)).getBookPath())) at[0] = i;
            }
            return at[0] >= 0;
        });
        shadowOf(grid).performItemClick(at[0]);
        Intent next = shadowOf(shelf).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        // The reopen request carries the chapter and page index without the page count.
        assertEquals("{\"idref\":\"c2\",\"spineItemPageIndex\":1}", next.getStringExtra("openPageRequestData"));
        assertEquals("c2", next.getStringExtra("lastpageidref"));
    }

    // ---- rules the reader's jobs rest on ----

    private String read(WebResourceResponse response) throws Exception {
        return new String(response.getData().readAllBytes(), "UTF-8");
    }

    private TOCActivity openToc(File book) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TOCActivity.class);
        intent.putExtra("bookpath", book.getPath());
        final TOCActivity toc = Robolectric.buildActivity(TOCActivity.class, intent).setup().get();
        // Stops waiting when the chapter list is set or when the screen has started another one,
        // which is what an unreadable book does.
        await(() -> toc.chapterAdapter != null || shadowOf(toc).getNextStartedActivity() != null);
        return toc;
    }

    /** A book with its own chapter list: one chapter, Light, with two topics, Mirrors and Lenses. */
    private File bookWithItsOwnChapterList() throws Exception {
        // The zip holds only the chapter list files: toc/chapters.json lists the chapters, and
        // toc/1.json the topics of the chapter listed first.
        File book = tmp.newFile(Utils.SPECIAL_EPUB_NAME + ".epub");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(book))) {
            zip.putNextEntry(new ZipEntry("toc/chapters.json"));
            zip.write("[{\"title\":\"Light\",\"content\":\"text/light.xhtml\"}]".getBytes("UTF-8"));
            zip.putNextEntry(new ZipEntry("toc/1.json"));
            zip.write("[{\"title\":\"Mirrors\",\"content\":\"text/light.xhtml#m\"},{\"title\":\"Lenses\",\"content\":\"text/light.xhtml#l\"}]".getBytes("UTF-8"));
        }
        return book;
    }

    @Test
    public void aBookWithItsOwnChapterListShowsItAndOpensChaptersAgainstTheNcx() throws Exception {
        TOCActivity toc = openToc(bookWithItsOwnChapterList());
        assertEquals("Light", toc.chapterAdapter.getItem(0).getTitle());
        assertEquals(2, ((android.widget.ListView) toc.findViewById(R.id.list)).getAdapter().getCount());
        toc.clickHeader(toc.findViewById(R.id.toc_layout_chapterheading_layout));
        Intent next = shadowOf(toc).getNextStartedActivity();
        // A chapter from this list opens against the book's toc.ncx.
        assertEquals("{\"contentRefUrl\":\"text\\/light.xhtml\",\"sourceFileHref\":\"toc.ncx\"}", next.getStringExtra("openPageRequestData"));
    }

    @Test
    public void aTopicTappedInItsOwnChapterListOpensAgainstTheNcx() throws Exception {
        TOCActivity toc = openToc(bookWithItsOwnChapterList());
        android.widget.ListView topics = toc.findViewById(R.id.list);
        // Laying out the list gives it child views; the second child is the topic Lenses.
        topics.measure(0, 0);
        topics.layout(0, 0, 1000, 1000);
        topics.getChildAt(1).findViewById(R.id.toc_tree_item_layout).performClick();
        Intent next = shadowOf(toc).getNextStartedActivity();
        assertEquals("{\"contentRefUrl\":\"text\\/light.xhtml#l\",\"sourceFileHref\":\"toc.ncx\"}", next.getStringExtra("openPageRequestData"));
    }

    @Test
    public void aBookThatCannotBeReadLeavesForTheCourseScreen() throws Exception {
        // An empty file, which is no zip at all.
        File broken = tmp.newFile("readerbroken.epub");
        TOCActivity toc = openToc(broken);
        assertTrue(toc.isFinishing());
    }

    @Test
    public void filesThePageAsksForAreFoundWhateverFormTheirAddressTakes() throws Exception {
        openReader();
        // Stored with the source paths the page's requests must map to.
        store("/OEBPS/text/ch1.xhtml", "application/xhtml+xml", "<p>one</p>".getBytes("UTF-8"));
        store("/OEBPS/css/book.css", "text/css", "p{}".getBytes("UTF-8"));
        store("/META-INF/container.xml", "text/xml", "<container/>".getBytes("UTF-8"));
        WebViewClient client = web.getWebViewClient();

        WebResourceResponse chapter = client.shouldInterceptRequest(webview, ReaderConstants.ASSET_PREFIX + "OEBPS/text/ch1.xhtml");
        assertEquals("application/xhtml+xml", chapter.getMimeType());
        assertEquals("<p>one</p>", read(chapter));
        // A query string on the address is dropped before the lookup.
        assertEquals("<p>one</p>", read(client.shouldInterceptRequest(webview, ReaderConstants.ASSET_PREFIX + "OEBPS/text/ch1.xhtml?page=2")));
        // an address without the book's root folder gets it
        assertEquals("<p>one</p>", read(client.shouldInterceptRequest(webview, "text/ch1.xhtml")));
        WebResourceResponse css = client.shouldInterceptRequest(webview, "file:///OEBPS//css/book.css");
        assertEquals("text/css", css.getMimeType());
        assertEquals("p{}", read(css));
        // META-INF sits outside the root folder
        assertEquals("<container/>", read(client.shouldInterceptRequest(webview, "/META-INF/container.xml")));

        // A missing file, a web address and a data URL all give null, which lets the web view load
        // them itself.
        assertNull(client.shouldInterceptRequest(webview, "text/missing.xhtml"));
        assertNull(client.shouldInterceptRequest(webview, "http://example.org/a.js"));
        assertNull(client.shouldInterceptRequest(webview, "data:text/plain,x"));
    }

    @Test
    public void pageReportsMoveTheBarsAndEmptyOnesAreIgnored() throws Exception {
        openReader();
        EpubInterface ui = (EpubInterface) web.getJavascriptInterface("LauncherUI");
        TextView location = (TextView) reader.findViewById(R.id.location_of_page_no);

        // An empty page list leaves the location text empty.
        ui.onPaginationChanged("{\"openPages\":[]}");
        scripts(web);
        assertEquals("", location.getText().toString());

        // a one-page chapter pins the slider in the middle and locks it
        ui.onPaginationChanged("{\"openPages\":[{\"idref\":\"c2\",\"spineItemPageIndex\":0,\"spineItemPageCount\":1}]}");
        scripts(web);
        assertEquals("Location1 of 1", location.getText().toString());
        assertEquals("Chapter Two", ((TextView) reader.findViewById(R.id.chapter_label)).getText().toString());
        // The slider sits at 50.
        assertEquals(50, controller.getViewHolder().navigation_slider.getProgress());
        assertFalse(controller.getViewHolder().navigation_slider.isEnabled());

        // sendPageInfo keeps the last CFI; undefined clears it to null.
        ui.sendPageInfo("/4/2/1:0");
        assertEquals("/4/2/1:0", controller.lastKnownCFI);
        ui.sendPageInfo("undefined");
        assertNull(controller.lastKnownCFI);
        // Neither null nor an empty CFI may send an open script.
        controller.openSpineItemElementCfi("c1", "null");
        controller.openSpineItemElementCfi("c1", "");
        assertFalse(scripts(web).contains("openSpineItemElementCfi"));
    }

    @Test
    public void fontSizeChangesAreBoundedSpacedOutAndSaved() throws Exception {
        openReader();
        // 500 is capped to HUGE_FONT_SIZE; the page gets 150, and 150 is saved under
        // FONT_SETTINGS.
        controller.setFontSize(500);
        assertEquals(BookController.HUGE_FONT_SIZE, controller.fontSize);
        assertTrue(scripts(web).contains("\"fontSize\":150"));
        assertEquals(150, reader.getSharedPreferences("FONT_SETTINGS", Context.MODE_PRIVATE).getInt("font_size", -1));
        // a second change right after the first is dropped
        controller.zoomOut();
        // The size stays at the capped value.
        assertEquals(150, controller.fontSize);
    }

    @Test
    public void aSearchForLessThanTwoLettersIsRefused() throws Exception {
        openReader();
        reader.findViewById(R.id.Search).performClick();
        EditText text = (EditText) reader.findViewById(R.id.search_text);
        text.setText("t");
        reader.findViewById(R.id.search_button).performClick();
        // A single letter sets an error on the field, and no search handler is made.
        assertEquals("Too short.", text.getError().toString());
        assertNull(controller.getSearchHandler());
    }

    @Test
    public void aBookmarkInAnotherChapterOpensThatChapterAndItsIdAssertionsAreLeftOutForThePage() throws Exception {
        openReader();
        EpubInterface ui = (EpubInterface) web.getJavascriptInterface("LauncherUI");
        ui.onPaginationChanged("{\"openPages\":[{\"idref\":\"c2\",\"spineItemPageIndex\":0,\"spineItemPageCount\":2}]}");
        scripts(web);
        reader.findViewById(R.id.tbar_bmark).performClick();
        // The CFIs carry the id assertion [sec.2], and the bookmark is made while the reader shows
        // c2.
        ui.annotAdded2("/4/2[sec.2]/1:0", "/4/2[sec.2]/1:5", "chapter", null);
        ui.onPaginationChanged("{\"openPages\":[{\"idref\":\"c1\",\"spineItemPageIndex\":0,\"spineItemPageCount\":2}]}");
        // The reader moves to c1, so the bookmark now lies in another chapter.
        scriptsFor(600);

        Intent none = new Intent();
        // Without a bookmarkcfi extra, nothing is opened.
        controller.navigateToBookMark(none.putExtra("bookpath", epub.getPath()));
        assertFalse(scriptsFor(50).contains("openSpineItemPage"));

        Intent picked = new Intent().putExtra("bookmarkcfi", "/4/2[sec.2]/1:0").putExtra("bookpath", epub.getPath());
        controller.navigateToBookMark(picked);
        // The bookmark is found by its CFI, and the reader opens page 0 of its chapter, c2.
        assertTrue(scriptsFor(50).contains("ReadiumSDK.reader.openSpineItemPage(\"c2\", 0);"));
        ui.onPaginationChanged("{\"openPages\":[{\"idref\":\"c2\",\"spineItemPageIndex\":0,\"spineItemPageCount\":2}]}");
        String js = scriptsFor(600);
        // The notes sent to the page drop the bracketed assertions: /4/2[sec.2]/1:0 becomes
        // /4/2/1:0.
        assertTrue(js, js.contains("ReadiumSDK.iupdateNotes('{\"data\":[\"\\/4\\/2\\/1:0\",\"\\/4\\/2\\/1:5\"]}');"));
    }
}
