/*
 * Runs the app's sign-in and book sync against an AppServer in Robolectric, then checks what
 * reaches the device and how the screens show it. start launches the server on a temporary data
 * folder, adds a user, uploads three packages built by pack and assigns two of them: one for 365
 * days, one already expired. Single tests add a corrupted third book, an EPUB package from
 * epubPack, or two editions from edition. Each test signs in through SignedIn, waits with runUntil
 * for download rows and book details, then builds each next screen from the intent the previous
 * one started. clean runs before and after every test, since the app's providers and books folder
 * outlast one test.
 */
package com.altelin.ignitor;

import static com.altelin.Cursors.one;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.altelin.android.content.providers.BookDetailsContentProvider;
import com.altelin.android.content.providers.ContentDynamicContentProvider;
import com.altelin.android.content.providers.KeysDynamicContentProvider;
import com.altelin.android.datamanagers.AccessControlManager;
import com.altelin.android.lib.pojos.DownloadEntry;
import com.altelin.ignitor.application.ContentItem;
import com.altelin.ignitor.video.VideoActivity;
import com.altelin.ignitorreader.EpubFixture;
import com.altelin.ignitorreader.ignitorlite.ImageActivity;
import com.altelin.ignitorreader.ignitorlite.epub.BookController;
import com.altelin.ignitorreader.ignitorlite.epub.EpubInterface;
import com.altelin.ignitorreader.ignitorlite.epub.ReaderConstants;
import com.radaee.altelin.SimplePdfReaderActivity;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import server.AppServer;

/**
 * Books assigned to a user on the server stand-in reach the device through the
 * app's own sync after a school-ID sign-in (access data, download rows, md5-checked downloads, unpacked
 * and indexed packages), then show on the home shelf and open to their chapters and assets. An
 * EPUB book's package opens from the shelf in the EPUB reader (its protected files
 * through the package's keys); a book's chapters keep their folders' order and its files open. A
 * book's Update on the shelf brings its new edition.
 */
@RunWith(RobolectricTestRunner.class)
public class BookSyncTest {
    /**
     * The folder where packages and their unpacked folders land; clean deletes under it.
     */
    static final String BOOKS = "/data/data/com.schand.mystudygear/books/";
    /**
     * Pairs of book id and title; the title names both the zip and the folder it unpacks to.
     */
    static final String[][] BOOK = {{"SRV-B1", "SRV-Physics"}, {"SRV-B2", "SRV-History"}, {"SRV-B3", "SRV-Chemistry"}};
    /**
     * Both use the same string as id and title, which is why clean and status pass {EPUB, EPUB}
     * and {UPD, UPD}.
     */
    static final String EPUB = "SRV-E1", UPD = "SRV-U1";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private AppServer server;
    private String user;

    @Before
    public void start() throws Exception {
        // The server is still null here, so only rows and files an earlier run left are removed.
        clean();
        server = StandInServer.start(app, tmp.newFolder("data"));
        // The id the server assigned the new user; the test later assigns books to it.
        user = StandInServer.addUser(server, 1700, Map.of("school_uid", "S1701", "password", "secret", "name", "Asha", "grade", "8"))
                .get("altelin_id").getAsString();
        File dir = tmp.newFolder("books");
        // SRV-B3 is uploaded but not assigned here; the first test assigns it.
        for (String[] book : BOOK) server.addBook(book[0], book[1] + ".zip", pack(dir, book[0], book[1]), null);
        server.assignBook(user, "SRV-B1", 365);
        server.assignBook(user, "SRV-B2", -1); // expired yesterday
    }

    /** A contents screen a test left open: it is left as the user leaves it, or its download receiver would act in later tests. */
    private ActivityController<ContentsDisplayActivity> shown;

    @After
    public void clean() {
        // Tearing the screen down unregisters its download receiver before the next test.
        if (shown != null) shown.pause().stop().destroy();
        if (server != null) server.stop();
        // EPUB and UPD are listed too, so their rows and files go even in tests that never used
        // them.
        for (String[] book : new String[][] {BOOK[0], BOOK[1], BOOK[2], {EPUB, EPUB}, {UPD, UPD}}) {
            app.getContentResolver().delete(DownloadEntry.CONTENT_URI, "download_file_name=?", new String[] {book[1] + ".zip"});
            app.getContentResolver().delete(BookDetailsContentProvider.CONTENT_URI, "book_id=?", new String[] {book[0]});
            app.getContentResolver().delete(ContentDynamicContentProvider.CONTENT_URI, "book_id=?", new String[] {book[0]});
            delete(new File(BOOKS + book[1] + ".zip"));
            delete(new File(BOOKS + book[1]));
            // Keys rows are matched by a LIKE prefix on the book's folder, so every file under it
            // goes.
            app.getContentResolver().delete(KeysDynamicContentProvider.CONTENT_URI, "source_parent_file_path like ?", new String[] {BOOKS + book[1] + "/%"});
        }
    }

    /**
     * Depth-first, so a directory is already empty when its own delete runs; listFiles is null for
     * plain or missing files, and failed deletes are ignored.
     */
    static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) delete(c);
        f.delete();
    }

    /**
     * A book package as the portal serves it: an info.json for the book (naming it as its target), two
     * chapters, the first with a topic and its PDF and a video.
     */
    static File pack(File dir, String id, String title) throws Exception {
        File zip = new File(dir, title + ".zip");
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        // A one-page blank PDF is built in memory with PDFBox and written as t1.pdf.
        try (PDDocument doc = new PDDocument()) {
            doc.addPage(new PDPage());
            doc.save(pdf);
        }
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // Each folder carries its own info.json, and the uri mirrors the folder path; ch1 is
            // written before ch2, which is the order one test checks.
            item(out, "", id, "", "/", "book", title, null);
            item(out, "ch1/", id + "-ch1", id, "/ch1", "chapter", title + " chapter", null);
            item(out, "ch1/t1/", id + "-t1", id + "-ch1", "/ch1/t1", "text-book", title + " topic", "t1.pdf");
            out.putNextEntry(new ZipEntry("ch1/t1/t1.pdf"));
            out.write(pdf.toByteArray());
            item(out, "ch1/v1/", id + "-v1", id + "-ch1", "/ch1/v1", "animation", title + " video", "lecture.ign");
            // The video entry gets no bytes, so it is an empty file.
            out.putNextEntry(new ZipEntry("ch1/v1/lecture.ign"));
            item(out, "ch2/", id + "-ch2", id, "/ch2", "chapter", title + " chapter 2", null);
        }
        return zip;
    }

    private static void item(ZipOutputStream out, String folder, String guid, String parent, String uri, String type,
            String name, String src) throws Exception {
        out.putNextEntry(new ZipEntry(folder + "info.json"));
        out.write(info(guid, parent, uri, type, name, src).getBytes("UTF-8"));
        out.closeEntry();
    }

    private static String info(String guid, String parent, String uri, String type, String name, String src) {
        // book_id is the guid's first six characters: "SRV-B1-ch1" gives "SRV-B1", so every book
        // id must be six characters long. Only the root item, whose parent is empty, names itself
        // as target_guid, and only the book item has show_in_toc false.
        return "[{\"book_id\":\"" + guid.substring(0, 6) + "\",\"guid\":\"" + guid + "\",\"parent_guid\":\"" + parent
                + (parent.isEmpty() ? "\",\"target_guid\":\"" + guid : "")
                + "\",\"uri\":\"" + uri + "\",\"class_type\":\"" + type + "\",\"name\":\"" + name + "\",\"src\":\""
                + (src == null ? "" : src) + "\",\"is_content\":\"true\",\"show_in_toc\":\"" + !type.equals("book")
                + "\",\"is_assessment\":\"false\",\"is_homework\":\"false\",\"show_in_live_page\":\"false\"}]";
    }

    /**
     * An EPUB book's package: its bookpackage.json and info.json beside the unpacked EPUB and a picture;
     * its first chapter protected: kept under another name, encrypted with the key the package's keys.db
     * holds for it.
     */
    private File epubPack(File dir) throws Exception {
        File zip = EpubFixture.write(dir, EPUB + ".zip", false);
        // The same 16 bytes serve as the AES-128 key and the IV. CFB8 without padding keeps the
        // ciphertext as long as the chapter.
        byte[] key = "0123456789abcdef".getBytes("UTF-8");
        Cipher aes = Cipher.getInstance("AES/CFB8/NoPadding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
        File keys = new File(dir, "keys.db");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(keys, null);
        // The row maps the chapter's path in the EPUB to the stored name c1.bin and holds its key.
        db.execSQL("CREATE TABLE keys (source_file_path, destination_file_path, md5o, md5e, mimetype, fileSize, key)");
        db.execSQL("INSERT INTO keys VALUES ('OEBPS/text/ch1.xhtml', 'c1.bin', '', '', 'application/xhtml+xml', 0, ?)", new Object[] {key});
        db.close();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 3x2 picture; the last check in the EPUB test reads its width of 3 back.
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        // The zip file system edits the package in place, and the changes are written when it
        // closes, so the zip is returned only after the try.
        try (FileSystem fs = FileSystems.newFileSystem(URI.create("jar:" + zip.toURI()), Collections.emptyMap())) {
            Path chapter = fs.getPath("OEBPS/text/ch1.xhtml");
            Files.write(fs.getPath("c1.bin"), aes.doFinal(Files.readAllBytes(chapter)));
            // Only the encrypted copy remains, so the reader can show the chapter only by
            // decrypting it through keys.db.
            Files.delete(chapter);
            Files.copy(keys.toPath(), fs.getPath("keys.db"));
            Files.write(fs.getPath("bookpackage.json"), ("{\"bookId\":\"" + EPUB + "\",\"displayName\":\"Optics\",\"publisher\":\"\",\"subject\":\"physics\",\"academicClass\":\"8\",\"bookType\":\"epub\"}").getBytes("UTF-8"));
            Files.write(fs.getPath("info.json"), info(EPUB, "", "/", "book", "Optics", null).getBytes("UTF-8"));
            Files.createDirectories(fs.getPath("OEBPS/images"));
            Files.write(fs.getPath("OEBPS/images/fig.png"), png.toByteArray());
        }
        return zip;
    }

    /** An edition of book UPD on the stand-in: its package's bookpackage.json, updateinfo.txt and chapter, its record's updatedAt. */
    private void edition(String chapter, String time) throws Exception {
        // Each edition packs into a fresh folder under the same name, UPD.zip.
        File zip = pack(tmp.newFolder(), UPD, UPD);
        try (FileSystem fs = FileSystems.newFileSystem(URI.create("jar:" + zip.toURI()), Collections.emptyMap())) {
            Files.write(fs.getPath("bookpackage.json"), ("{\"bookId\":\"" + UPD + "\",\"displayName\":\"Mechanics\",\"publisher\":\"\",\"subject\":\"physics\",\"academicClass\":\"8\",\"bookType\":\"book\"}").getBytes("UTF-8"));
            Files.write(fs.getPath("updateinfo.txt"), time.getBytes("UTF-8"));
            // Replaces the first chapter's info.json so the edition's first chapter carries the
            // given name.
            Files.write(fs.getPath("ch1/info.json"), info(UPD + "-ch1", UPD, "/ch1", "chapter", chapter, null).getBytes("UTF-8"));
        }
        server.addBook(UPD, UPD + ".zip", zip, null);
        com.google.gson.JsonArray books = server.col("books");
        // The book added last is this edition, so its record gets the same time that
        // updateinfo.txt holds.
        books.get(books.size() - 1).getAsJsonObject().addProperty("updatedAt", time);
        server.save("books", books);
    }

    private String status(String[] book) {
        // Looks the row up by the book's zip name, title.zip.
        return one(app.getContentResolver().query(DownloadEntry.CONTENT_URI, null, "download_file_name=?",
                new String[] {book[1] + ".zip"}, null), "status");
    }

    /** Opens the home screen's shelf cards (one a grade) in turn and gives the book shown under this title. */
    private static View onShelf(IgnitorHomeScreenActivity home, String title) {
        // Each card click replaces the shelf, which is laid out by hand to create its child views.
        // The first title match is returned, or null when no card holds it.
        RecyclerView cards = home.findViewById(R.id.home_cards_list);
        for (int card = 0; card < cards.getChildCount(); card++) {
            cards.getChildAt(card).performClick();
            RecyclerView shelf = home.findViewById(R.id.bookshelf_books_list);
            shelf.measure(0, 0);
            shelf.layout(0, 0, 1000, 1000);
            for (int i = 0; i < shelf.getChildCount(); i++) {
                // Shelf titles are exact: a plain package shows its zip name, while one with
                // bookpackage.json shows its displayName.
                if (title.equals(((TextView) shelf.getChildAt(i).findViewById(R.id.book_title)).getText().toString())) return shelf.getChildAt(i);
            }
        }
        return null;
    }

    /** The contents screen's chapters once they are read. */
    static RecyclerView chapters(ContentsDisplayActivity screen) throws InterruptedException {
        RecyclerView chapters = screen.findViewById(R.id.contents_recycler);
        // Polls up to 50 times, 100 ms apart, sleeping in real time for loading off the main
        // thread and idling the looper for its posted results; it returns even if the list stays
        // empty.
        for (int i = 0; i < 50 && (chapters.getAdapter() == null || chapters.getAdapter().getItemCount() == 0); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        chapters.measure(0, 0);
        // 2000 high so both chapters get laid out.
        chapters.layout(0, 0, 1000, 2000);
        return chapters;
    }

    private boolean synced(SignedIn run) throws Exception {
        // The expired SRV-B2 must still get a details row, though it is not needed for download
        // checks.
        return run.runUntil(() -> "downloaded".equals(status(BOOK[0])) && "downloaded".equals(status(BOOK[1]))
                && one(app.getContentResolver().query(BookDetailsContentProvider.CONTENT_URI, null, "book_id=?",
                        new String[] {"SRV-B2"}, null), "book_id") != null, 60);
    }

    @Test
    public void assignedBooksReachTheDeviceThroughTheSync() throws Exception {
        // a third book whose file on the server no longer matches the md5 the server gives for it
        server.assignBook(user, "SRV-B3", 365);
        // The third book's file sits under the server's data folder at
        // files/<bookHash>/SRV-Chemistry.zip.
        File served = new File(tmp.getRoot(), "data/files/" + server.col("books").get(2).getAsJsonObject().get("bookHash").getAsString()
                + "/SRV-Chemistry.zip");
        byte[] data = Files.readAllBytes(served.toPath());
        // Flipping the lowest bit of the last byte changes the md5 but keeps the size.
        data[data.length - 1] ^= 1;
        Files.write(served.toPath(), data);

        SignedIn run = SignedIn.withSchoolId(app, "S1701", "secret");
        // After sign-in the next intent targets the home screen.
        assertEquals(IgnitorHomeScreenActivity.class.getName(), run.next.getComponent().getClassName());
        assertTrue(synced(run));
        assertTrue(run.runUntil(() -> Long.parseLong(one(app.getContentResolver().query(DownloadEntry.CONTENT_URI, null,
                "download_file_name=?", new String[] {"SRV-Chemistry.zip"}, null), "updated_at")) > 100000000000L, 30));

        assertEquals("enabled", one(app.getContentResolver().query(BookDetailsContentProvider.CONTENT_URI, null,
                "book_id=? and user_id=?", new String[] {"SRV-B1", user}, null), "book_status"));
        assertEquals("SRV-Physics chapter", one(app.getContentResolver().query(ContentDynamicContentProvider.CONTENT_URI, null,
                "book_id=? and class=?", new String[] {"SRV-B1", "chapter"}, null), "name"));
        assertTrue(new File(BOOKS + "SRV-History/ch1/t1/t1.pdf").exists());
        assertEquals("start_download", status(BOOK[2])); // refused, to be fetched again
        assertFalse(new File(BOOKS + "SRV-Chemistry").exists());
        // Access holds for the book assigned for 365 days and not for the expired one.
        assertTrue(AccessControlManager.hasAccess("SRV-B1"));
        assertFalse(AccessControlManager.hasAccess("SRV-B2"));
    }

    @Test
    public void shelfShowsTheSyncedBooksAndOpensTheirChaptersAndAssets() throws Exception {
        SignedIn run = SignedIn.withSchoolId(app, "S1701", "secret");
        assertTrue(synced(run));

        IgnitorHomeScreenActivity home = Robolectric.buildActivity(IgnitorHomeScreenActivity.class, run.next).setup().get();
        ShadowLooper.idleMainLooper();
        View shelfCard = ((RecyclerView) home.findViewById(R.id.home_cards_list)).getChildAt(0);
        // Only the two assigned books count; SRV-B3 is not assigned in this test.
        assertEquals("2 Books", ((TextView) shelfCard.findViewById(R.id.book_shelf)).getText().toString());
        // Both views are found before any click, since onShelf clicks through the cards itself.
        View expired = onShelf(home, "SRV-History.zip"), running = onShelf(home, "SRV-Physics.zip");

        expired.performClick();
        Intent contents = shadowOf(home).getNextStartedActivity();
        assertEquals(ContentsDisplayActivity.class.getName(), contents.getComponent().getClassName());
        ActivityController<ContentsDisplayActivity> display = Robolectric.buildActivity(ContentsDisplayActivity.class, contents).setup();
        RecyclerView chapters = chapters(display.get());
        assertEquals("SRV-History chapter", ((TextView) chapters.getChildAt(0).findViewById(R.id.content_name)).getText().toString());
        // The expired book still opens its chapters but shows this toast.
        assertEquals("This book has expired", ShadowToast.getTextOfLatestToast());
        display.pause().stop().destroy(); // as the user leaves it: its receivers go

        running.performClick();
        // The topic browser is built from an intent made here with its extras; the intent the
        // click started is not read.
        Intent intent = new Intent(app, TopicBrowserActivity.class);
        intent.putExtra("showCourses", false);
        intent.putExtra("KEY_SELECTED_BOOK_ID", "SRV-B1");
        intent.putExtra("KEY_CONTENT_CATEGORY", "MY BOOKS");
        ActivityController<TopicBrowserActivity> browsing = Robolectric.buildActivity(TopicBrowserActivity.class, intent).setup();
        TopicBrowserActivity browser = browsing.get();
        // Waits up to five seconds of real time for the chapters list to be inflated.
        for (int i = 0; i < 50 && browser.findViewById(R.id.chapters_list) == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        ListView browserChapters = browser.findViewById(R.id.chapters_list);
        assertEquals("SRV-Physics chapter", ((ContentItem) browserChapters.getAdapter().getItem(0)).getName());
        assertTrue(texts(browser.getWindow().getDecorView()).contains("SRV-Physics topic"));
        browsing.pause().stop().destroy();
    }

    @Test
    public void aBooksChaptersShowInTheirFoldersOrderAndItsPdfAndVideoOpen() throws Exception {
        SignedIn run = SignedIn.withSchoolId(app, "S1701", "secret");
        assertTrue(synced(run));
        IgnitorHomeScreenActivity home = Robolectric.buildActivity(IgnitorHomeScreenActivity.class, run.next).setup().get();
        onShelf(home, "SRV-Physics.zip").performClick();
        // Kept in shown so clean tears the screen down even if an assertion fails.
        ContentsDisplayActivity screen = (shown = Robolectric.buildActivity(ContentsDisplayActivity.class, shadowOf(home).getNextStartedActivity()).setup()).get();
        RecyclerView chapters = chapters(screen);
        assertEquals("SRV-Physics chapter", ((TextView) chapters.getChildAt(0).findViewById(R.id.content_name)).getText().toString());
        assertEquals("SRV-Physics chapter 2", ((TextView) chapters.getChildAt(1).findViewById(R.id.content_name)).getText().toString());

        // Clicking the chapter name expands it; its items follow pack order, the PDF topic first
        // and then the video.
        chapters.getChildAt(0).findViewById(R.id.content_name).performClick();
        RecyclerView items = chapters.getChildAt(0).findViewById(R.id.child_items_list);
        items.measure(0, 0);
        items.layout(0, 0, 1000, 1000);
        items.getChildAt(0).findViewById(R.id.content_name).performClick();
        ShadowLooper.idleMainLooper();
        SimplePdfReaderActivity pdf = Robolectric.buildActivity(SimplePdfReaderActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        // A reader that is not finishing has opened the PDF.
        assertFalse(pdf.isFinishing());
        items.getChildAt(1).findViewById(R.id.content_name).performClick();
        ShadowLooper.idleMainLooper();
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        // playing: the button offers to pause
        assertEquals(android.R.drawable.ic_media_pause, shadowOf(((ImageButton) video.findViewById(R.id.play_pause)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void anEpubBookFromTheShelfOpensItsChaptersInItsReaderThroughThePackagesKeys() throws Exception {
        server.addBook(EPUB, EPUB + ".zip", epubPack(tmp.newFolder("epub")), null);
        server.assignBook(user, EPUB, 365);
        SignedIn run = SignedIn.withSchoolId(app, "S1701", "secret");
        assertTrue(run.runUntil(() -> "downloaded".equals(status(new String[] {EPUB, EPUB})), 60));

        IgnitorHomeScreenActivity home = Robolectric.buildActivity(IgnitorHomeScreenActivity.class, run.next).setup().get();
        assertTrue(texts(home.findViewById(R.id.home_cards_list)).contains("Grade 8")); // its package's academicClass
        onShelf(home, "Optics").performClick();
        ActivityController<ContentsDisplayActivity> display = Robolectric.buildActivity(ContentsDisplayActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        // Setting up the contents screen for an EPUB book already starts its table of contents.
        Intent tocRequest = shadowOf(display.get()).getNextStartedActivity();
        display.pause().stop().destroy(); // it finished on opening the book's contents
        TOCActivity toc = Robolectric.buildActivity(TOCActivity.class, tocRequest).setup().get();
        assertTrue(run.runUntil(() -> toc.chapterAdapter != null, 5));
        // The second chapter title comes from the EPUB fixture.
        assertEquals("Second (NCX)", toc.chapterAdapter.getItem(1).getTitle());

        toc.clickHeader(toc.findViewById(R.id.toc_layout_chapterheading_layout));
        WebViewActivity reader = Robolectric.buildActivity(WebViewActivity.class, shadowOf(toc).getNextStartedActivity()).setup().get();
        // The controller is a private field, read by reflection.
        BookController controller = ReflectionHelpers.getField(reader, "controller");
        assertTrue(run.runUntil(() -> controller.mBook != null, 5));
        WebView page = controller.getViewHolder().webview;
        // The request asks for the chapter's original path, which the package no longer holds; the
        // plain text returned proves it was decrypted from c1.bin.
        try (InputStream chapter = shadowOf(page).getWebViewClient().shouldInterceptRequest(page, ReaderConstants.ASSET_PREFIX + "OEBPS/text/ch1.xhtml").getData()) {
            assertTrue(new String(chapter.readAllBytes(), "UTF-8").contains("<p>one</p>"));
        }
        ((EpubInterface) shadowOf(page).getJavascriptInterface("LauncherUI")).showImage(ReaderConstants.ASSET_PREFIX + "OEBPS/images/fig.png");
        ImageActivity image = Robolectric.buildActivity(ImageActivity.class, shadowOf(reader).getNextStartedActivity()).setup().get();
        assertEquals(3, ((BitmapDrawable) ((ImageView) image.findViewById(R.id.zimage_view)).getDrawable()).getBitmap().getWidth());
    }

    /** The user's book, downloaded in its first edition, has a newer one on the server, which the sync has seen. */
    private SignedIn signedInWithANewEditionOnTheServer() throws Exception {
        // The first edition, named Levers at time 5000, is downloaded before the second, Pulleys
        // at 9000, is added.
        edition("Levers", "5000");
        server.assignBook(user, UPD, 365);
        SignedIn run = SignedIn.withSchoolId(app, "S1701", "secret");
        assertTrue(run.runUntil(() -> "downloaded".equals(status(new String[] {UPD, UPD})), 60));
        edition("Pulleys", "9000");
        Robolectric.buildActivity(IgnitorHomeScreenActivity.class, run.next).setup(); // its sync gets the new time
        // The device has seen the new edition once its details row carries the newer time.
        assertTrue(run.runUntil(() -> "9000".equals(one(app.getContentResolver().query(BookDetailsContentProvider.CONTENT_URI, null,
                "book_id=?", new String[] {UPD}, null), "updated_at")), 30));
        return run;
    }

    @Test
    public void aBooksUpdateFromTheShelfBringsItsNewEdition() throws Exception {
        SignedIn run = signedInWithANewEditionOnTheServer();

        IgnitorHomeScreenActivity home = Robolectric.buildActivity(IgnitorHomeScreenActivity.class, run.next).setup().get();
        // The update button shows because the device's details hold the newer time.
        onShelf(home, "Mechanics").findViewById(R.id.book_update_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // Update
        // the first edition's package, left beside its folder, was taken for part of the new one
        assertTrue(run.runUntil(() -> "downloaded".equals(one(app.getContentResolver().query(DownloadEntry.CONTENT_URI, null,
                "request_id=?", new String[] {UPD}, null), "status")), 60));
        // A new home screen is built so the shelf is read again after the download.
        home = Robolectric.buildActivity(IgnitorHomeScreenActivity.class, run.next).setup().get();
        View book = onShelf(home, "Mechanics");
        // With the new edition on the device, the update button is gone.
        assertEquals(View.GONE, book.findViewById(R.id.book_update_button).getVisibility());
        book.performClick();
        ContentsDisplayActivity screen = (shown = Robolectric.buildActivity(ContentsDisplayActivity.class, shadowOf(home).getNextStartedActivity()).setup()).get();
        // The first chapter now carries the second edition's name.
        assertEquals("Pulleys", ((TextView) chapters(screen).getChildAt(0).findViewById(R.id.content_name)).getText().toString());
    }

    @Test
    public void anUpdateThatFindsNoEnabledRowForTheBookKeepsItsPackage() throws Exception {
        SignedIn run = signedInWithANewEditionOnTheServer();

        IgnitorHomeScreenActivity home = Robolectric.buildActivity(IgnitorHomeScreenActivity.class, run.next).setup().get();
        View book = onShelf(home, "Mechanics");
        android.content.ContentValues disabled = new android.content.ContentValues();
        disabled.put("book_status", "disabled");
        // Disables the book's details row before Update is pressed, leaving the update no enabled
        // row to find.
        app.getContentResolver().update(BookDetailsContentProvider.CONTENT_URI, disabled, "book_id=?", new String[] {UPD});
        book.findViewById(R.id.book_update_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // Update
        ShadowLooper.idleMainLooper();
        // no new edition can be asked for, so the one on the device stays
        Thread.sleep(1000);
        // The one-second real sleep lets background work run; afterwards both the zip and its
        // folder are still present.
        assertTrue(new File(BOOKS + UPD + ".zip").exists());
        assertTrue(new File(BOOKS + UPD).isDirectory());
    }

    private static java.util.List<String> texts(View view) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        // Unlike AppRun's collect, this keeps empty texts and does not check visibility.
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((android.view.ViewGroup) view).getChildAt(i)));
        return texts;
    }
}
