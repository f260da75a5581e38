/*
 * Runs Robolectric through the shelf screen to open books written to external storage, then checks
 * the EPUB reader, its settings dialog, its bookmarks list and the PDF reader screen. The helpers
 * chain together: epub builds the book file, openFromShelf imports and taps it, openReader goes
 * through the contents screen to the first chapter, and startReader waits until the page and the
 * bookmarks are ready. The fields shelf, reader, controller and web carry state between these
 * helpers within one test. openReader must run before scripts, onFirstPage or bookmarksList.
 * Bookmark rows for both bookmarked books are deleted after each test.
 */
package com.altelin.ignitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.altelin.ignitorreader.EpubFixture;
import com.altelin.ignitorreader.ignitorlite.BookIconInfo;
import com.altelin.ignitorreader.ignitorlite.BookMarksDB;
import com.altelin.ignitorreader.ignitorlite.BookmarksActivity;
import com.altelin.ignitorreader.ignitorlite.IgnitorWebServer;
import com.altelin.ignitorreader.ignitorlite.ImageActivity;
import com.altelin.ignitorreader.ignitorlite.epub.BookController;
import com.altelin.ignitorreader.ignitorlite.epub.EpubInterface;
import com.altelin.ignitorreader.ignitorlite.epub.ReaderConstants;
import com.altelin.ignitorreader.ignitorlite.pdf.BMDialog;
import com.altelin.ignitorreader.ignitorlite.pdf.PDFReaderActivity;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.util.Collections;

import javax.imageio.ImageIO;

/**
 * Books put on the card and imported on the shelf (opened as the drawer's "Epub" entry
 * opens it): an EPUB opens at its chapters and its files reach the page, the reader's night theme,
 * its bookmarks list, and a PDF in the reader-lite PDF screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoadRecordingShadowWebView.class)
public class CardBooksTest {

    /** The bookmarked book; the shelf keeps its icons by file name, so each test has a book of its own. */
    private static final String BOOK = "cardmarks";
    /**
     * The second bookmarked book has a name of its own, so the ordering test never sees the other
     * test's bookmark.
     */
    private static final String ORDERED = "cardorder";
    /**
     * Books are written to this directory, and the shelf's import finds them here.
     */
    private final File card = Environment.getExternalStorageDirectory();
    /**
     * The shelf is built on the first openFromShelf and kept, so a second open in the same test
     * taps the shelf the user already has.
     */
    private ShelfManagerActivity shelf;

    @After
    public void clearBookmarks() {
        // Bookmark rows are keyed by the name the book was written under, which is why BOOK and
        // ORDERED are also passed to epub.
        SQLiteDatabase db = new BookMarksDB(RuntimeEnvironment.getApplication()).getWritableDatabase();
        db.delete(BookMarksDB.TABLE_NAME, BookMarksDB.COL_BOOK_ID + " = ?", new String[] {BOOK});
        db.delete(BookMarksDB.TABLE_NAME, BookMarksDB.COL_BOOK_ID + " = ?", new String[] {ORDERED});
        db.close();
    }

    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times at 25 ms, about five seconds, running the main looper's posted
        // tasks between checks so results posted from background threads land. On timeout it
        // returns quietly, and the next assertion fails instead.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }

    /** An EPUB with an NCX, a picture and a video beside its chapters. */
    private File epub(String name) throws Exception {
        // The storage directory may not exist yet in a fresh test environment.
        card.mkdirs();
        File book = EpubFixture.write(card, name + ".epub", false);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 3 by 2 pixel image; its width of 3 is checked when the image screen shows it.
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        // The EPUB is opened as a zip file system through a jar: URI and new entries are added in
        // place; closing it writes them into the archive.
        try (FileSystem zip = FileSystems.newFileSystem(URI.create("jar:" + book.toURI()), Collections.emptyMap())) {
            Files.createDirectories(zip.getPath("OEBPS/images"));
            Files.write(zip.getPath("OEBPS/images/fig.png"), png.toByteArray());
            Files.createDirectories(zip.getPath("OEBPS/video"));
            // A ten-byte body that the video test expects back unchanged from the web server.
            Files.write(zip.getPath("OEBPS/video/clip.mp4"), "0123456789".getBytes("UTF-8"));
        }
        return book;
    }

    /** Imports the card's books on the shelf and taps the given one; gives the screen it starts. */
    private Intent openFromShelf(File book) throws Exception {
        // Only the first call builds the shelf and taps import; later calls reuse the grid, which
        // already lists the imported books.
        if (shelf == null) {
            // A MAIN intent with an explicit component, as the drawer entry starts the shelf.
            Intent drawer = new Intent("android.intent.action.MAIN").setComponent(
                    new ComponentName("com.schand.mystudygear", "com.altelin.ignitor.ShelfManagerActivity"));
            shelf = Robolectric.buildActivity(ShelfManagerActivity.class, drawer).setup().get();
            shelf.findViewById(R.id.import_books).performClick();
        }
        GridView grid = shelf.findViewById(R.id.gridView1);
        // A one-element array lets the polling lambda record the position it finds.
        int[] at = {-1};
        await(() -> {
            // Every item is checked on each poll, so if the same path appeared twice the later
            // position would win.
            for (int p = 0; p < grid.getCount(); p++) {
                if (((BookIconInfo) grid.getItemAtPosition(p)).getBookPath().equals(book.getAbsolutePath())) at[0] = p;
            }
            return at[0] >= 0;
        });
        grid.performItemClick(null, at[0], at[0]);
        // Takes the intent off the shadow's started-activity queue, so each call sees only the
        // screen this tap started.
        return shadowOf(shelf).getNextStartedActivity();
    }

    private WebViewActivity reader;
    private BookController controller;
    private ShadowWebView web;

    /** Shelf, the book's contents, its first chapter: the reader with its page loaded. */
    private void openReader(File book) throws Exception {
        // The contents screen is built from the intent the shelf started.
        TOCActivity toc = Robolectric.buildActivity(TOCActivity.class, openFromShelf(book)).setup().get();
        // The chapter adapter is filled asynchronously, so the test waits for it.
        await(() -> toc.chapterAdapter != null);
        // The second entry's title comes from the NCX, which shows the table of contents was read
        // from it.
        assertEquals("Second (NCX)", toc.chapterAdapter.getItem(1).getTitle());
        // Tapping the chapter heading starts the reader at the first chapter.
        toc.clickHeader(toc.findViewById(R.id.toc_layout_chapterheading_layout));
        startReader(shadowOf(toc).getNextStartedActivity());
    }

    private void startReader(Intent intent) throws Exception {
        reader = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // The controller is a single shared instance, reached here instead of through the
        // activity.
        controller = BookController.getInstance();
        web = shadowOf(controller.getViewHolder().webview);
        // the reader loads its page; its bookmarks are read on a thread of their own
        EpubReaderScreensTest.awaitReaderPage(web);
        // A non-null bookMarks means the background read of the book's bookmarks has finished.
        await(() -> controller.bookMarks != null);
        // Robolectric's WebView renders nothing, so the finished load of the reader skeleton is
        // reported by hand to let the controller continue as it would after a real load.
        web.getWebViewClient().onPageFinished(controller.getViewHolder().webview, ReaderConstants.READER_SKELETON);
    }

    /** Runs the reader's queued script calls and gives them joined. */
    private String scripts() {
        return EpubReaderScreensTest.scripts(web);
    }

    /**
     * Checks that a chapter is served from the book, that a picture opens in the image screen, and
     * that a video is served by the web server.
     */
    @Test
    public void aBookFromTheCardOpensAtItsChaptersAndItsFilesReachThePage() throws Exception {
        openReader(epub("cardfiles"));
        WebView page = controller.getViewHolder().webview;
        // The WebView client serves the chapter straight from the archive when asked for the
        // asset-prefixed path.
        try (InputStream chapter = web.getWebViewClient().shouldInterceptRequest(page, ReaderConstants.ASSET_PREFIX + "OEBPS/text/ch1.xhtml").getData()) {
            assertTrue(new String(chapter.readAllBytes(), "UTF-8").contains("<p>one</p>"));
        }

        // The page's script reaches the reader through the bridge registered under this name.
        EpubInterface ui = (EpubInterface) web.getJavascriptInterface("LauncherUI");
        ui.showImage(ReaderConstants.ASSET_PREFIX + "OEBPS/images/fig.png");
        ImageActivity image = Robolectric.buildActivity(ImageActivity.class, shadowOf(reader).getNextStartedActivity()).setup().get();
        // Width 3 matches the 3 by 2 image stored in the book.
        assertEquals(3, ((BitmapDrawable) ((ImageView) image.findViewById(R.id.zimage_view)).getDrawable()).getBitmap().getWidth());

        // A path relative to the chapter, with a 320 by 240 size; the reader starts the auxiliary
        // web view screen with HTML that points at the video.
        ui.showInWebview("../video/clip.mp4", 320, 240);
        Intent player = shadowOf(reader).getNextStartedActivity();
        WebView video = Robolectric.buildActivity(org.readium.sdk.android.launcher.AuxiliaryWebviewActivity.class, player)
                .setup().get().findViewById(R.id.auxiliaryWebView);
        String html = shadowOf(video).getLastLoadData().data;
        // Cuts the path from just after the host prefix through ".mp4"; the +4 keeps the
        // extension.
        String path = html.substring(html.indexOf(IgnitorWebServer.DEFAULT_HOST_PREFIX) + IgnitorWebServer.DEFAULT_HOST_PREFIX.length(), html.indexOf(".mp4") + 4);
        // the reader's server (its video plugin registered when the reader resumed), on a port of this test
        IgnitorWebServer server = new IgnitorWebServer("localhost", 18720, card, true);
        server.start();
        try (InputStream in = new URL("http://localhost:18720/" + path).openStream()) {
            assertEquals("0123456789", new String(in.readAllBytes(), "UTF-8"));
        } finally {
            // Stopping in finally frees the port even when the read or the assertion fails.
            server.stop();
        }
    }

    @Test
    public void theNightThemePickedInTheSettingsReachesThePageAndIsKept() throws Exception {
        File book = epub("cardnight");
        openReader(book);
        // Drains the scripts queued while opening, so the next check sees only those the night
        // button sends.
        scripts();
        reader.findViewById(R.id.Settings).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.night_mode_button).performClick();
        assertTrue(scripts().contains("ReadiumSDK.inight();"));
        // The choice is stored in the FONT_SETTINGS preferences, which is what the second open
        // reads.
        assertTrue(reader.getSharedPreferences("FONT_SETTINGS", Context.MODE_PRIVATE).getBoolean("night_mode", false));

        // the book opened again from the shelf comes up in the night theme
        openReader(book);
        assertTrue(scripts().contains("ReadiumSDK.inight();"));
        assertTrue(!controller.isDayMode());
    }

    /** The open book's script reports its first page; gives the script's bridge. */
    private EpubInterface onFirstPage() {
        EpubInterface ui = (EpubInterface) web.getJavascriptInterface("LauncherUI");
        // A pagination report for spine item c1 on page index 0 of 2, as the page script sends it.
        ui.onPaginationChanged("{\"openPages\":[{\"idref\":\"c1\",\"spineItemPageIndex\":0,\"spineItemPageCount\":2}]}");
        // Drains the scripts this report queued so later checks start empty.
        scripts();
        return ui;
    }

    /** The reader's bookmarks list, opened from the reader. */
    private BookmarksActivity bookmarksList() {
        controller.launchBookmarks();
        // The list is started for a result, so it is read from that shadow queue.
        Intent list = shadowOf(reader).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(BookmarksActivity.class, list).setup().get();
    }

    private static String row(ListView rows, int i) {
        // Builds the row at index i through the adapter with no recycled view and reads its text.
        return ((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.ignitor_bookmark_view_text)).getText().toString();
    }

    @Test
    public void theBookmarksListShowsTheBooksBookmarks() throws Exception {
        openReader(epub(BOOK));
        EpubInterface ui = onFirstPage();
        // The toolbar button asks the page for a bookmark, and annotAdded2 then plays the script's
        // reply with its range and text.
        reader.findViewById(R.id.tbar_bmark).performClick();
        ui.annotAdded2("/4/2/1:0", "/4/2/1:3", "one", null);

        BookmarksActivity bookmarks = bookmarksList();
        ListView rows = bookmarks.findViewById(R.id.ignitor_bookmarks_listview);
        // The list loads its rows asynchronously.
        await(() -> rows.getAdapter().getCount() == 1);
        assertEquals("one", row(rows, 0));
    }

    @Test
    public void theBookmarksListSortedByLocationStartsAtTheFirstPlaceInTheBook() throws Exception {
        openReader(epub(ORDERED));
        EpubInterface ui = onFirstPage();
        reader.findViewById(R.id.tbar_bmark).performClick();
        // The later location is added first, so the order of adding differs from the order in the
        // book.
        ui.annotAdded2("/4/4/1:0", "/4/4/1:3", "later", null);
        reader.findViewById(R.id.tbar_bmark).performClick();
        ui.annotAdded2("/4/2/1:0", "/4/2/1:3", "earlier", null);

        BookmarksActivity bookmarks = bookmarksList();
        ListView rows = bookmarks.findViewById(R.id.ignitor_bookmarks_listview);
        await(() -> rows.getAdapter().getCount() == 2);
        // Sorting by location puts /4/2 before /4/4, whatever order they were added in.
        bookmarks.findViewById(R.id.ignitor_bookmark_list_sortlocation).performClick();
        assertEquals("earlier", row(rows, 0));
        assertEquals("later", row(rows, 1));
    }

    @Test
    public void aPdfFromTheCardShowsItsPagesTurnsThemAndListsItsBookmarks() throws Exception {
        card.mkdirs();
        File pdf = new File(card, "cardpages.pdf");
        // A two-page PDF built with PDFBox; both pages are blank.
        try (PDDocument doc = new PDDocument()) {
            doc.addPage(new PDPage());
            doc.addPage(new PDPage());
            doc.save(pdf);
        }
        Intent open = openFromShelf(pdf);
        // The shelf sends a PDF to the reader-lite PDF screen.
        assertEquals(PDFReaderActivity.class.getName(), open.getComponent().getClassName());
        PDFReaderActivity screen = Robolectric.buildActivity(PDFReaderActivity.class, open).setup().get();
        TextView label = screen.findViewById(R.id.location_of_page_no);
        assertEquals("Page 1 of 2", label.getText().toString());

        screen.findViewById(R.id.nav_slide_next).performClick();
        assertEquals("Page 2 of 2", label.getText().toString());
        // the shelf opens the book again at that page
        assertEquals(1, openFromShelf(pdf).getIntExtra("pagenum", -1));

        screen.findViewById(R.id.pdf_bookmarks).performClick();
        // Waiting for the latest dialog to close lets the list's load finish inside this test.
        await(() -> !ShadowDialog.getLatestDialog().isShowing()); // its list's load ends in this test, not the next
        boolean listed = false;
        // Every shown dialog is scanned, since the newest one may not be the bookmarks dialog.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            listed |= dialog instanceof BMDialog && dialog.findViewById(R.id.ignitor_bookmarks_listview) instanceof ListView;
        }
        assertTrue(listed);
    }
}
