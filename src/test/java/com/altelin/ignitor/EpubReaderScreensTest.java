package com.altelin.ignitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.altelin.android.content.AltelinBook;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.ignitorreader.EpubFixture;
import com.altelin.ignitorreader.ignitorlite.epub.BookController;
import com.altelin.ignitorreader.ignitorlite.epub.EpubInterface;
import com.altelin.ignitorreader.ignitorlite.epub.ReaderConstants;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.readium.sdk.android.launcher.AltelinEpubWebView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/** The EPUB reader screens: the table of contents, opening a book in the reader, turning pages. */
@RunWith(RobolectricTestRunner.class)
public class EpubReaderScreensTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File epub;

    @Before
    public void setUp() throws Exception {
        epub = EpubFixture.write(tmp.getRoot(), "tiny.epub", true);
        AltelinCatalog.getinstance().setCurrentBook(new AltelinBook(RuntimeEnvironment.getApplication(), "tiny", "Tiny"));
    }

    @After
    public void tearDown() {
        AltelinCatalog.getinstance().setCurrentBook(null);
    }

    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Runs the reader's queued script calls one by one and gives them joined. */
    private static String scripts(ShadowWebView web) {
        StringBuilder out = new StringBuilder();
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
        await(() -> toc.chapterAdapter != null);

        assertEquals(2, toc.chapterAdapter.getCount());
        assertEquals("Chapter Two", toc.chapterAdapter.getItem(1).getTitle());
        toc.clickHeader(toc.findViewById(R.id.toc_layout_chapterheading_layout));
        Intent next = shadowOf(toc).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(epub.getPath(), next.getStringExtra("bookpath"));
        assertTrue(next.getStringExtra("openPageRequestData").contains("\"contentRefUrl\":\"text\\/ch1.xhtml\""));
    }

    @Test
    public void theReaderOpensTheBookShowsTheFirstChapterAndTurnsPages() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        intent.putExtra("bookpath", epub.getPath());
        intent.putExtra("openPageRequestData", "{\"idref\":\"c1\",\"spineItemPageIndex\":0}");
        WebViewActivity reader = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        final BookController controller = BookController.getInstance();
        AltelinEpubWebView webview = controller.getViewHolder().webview;
        final ShadowWebView web = shadowOf(webview);
        await(() -> ReaderConstants.READER_SKELETON.equals(web.getLastLoadedUrl()));
        assertEquals(ReaderConstants.READER_SKELETON, web.getLastLoadedUrl());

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
        ui.onPaginationChanged("{\"openPages\":[{\"idref\":\"c1\",\"spineItemPageIndex\":1,\"spineItemPageCount\":3}]}");
        scripts(web);
        assertEquals("Location2 of 3", ((TextView) reader.findViewById(R.id.location_of_page_no)).getText().toString());
        assertEquals("Chapter One", ((TextView) reader.findViewById(R.id.chapter_label)).getText().toString());
        assertEquals(300, controller.getViewHolder().navigation_slider.getMax());

        reader.findViewById(R.id.nav_slide_next).performClick();
        assertTrue(scripts(web).contains("ReadiumSDK.reader.openPageRight();"));
    }
}
