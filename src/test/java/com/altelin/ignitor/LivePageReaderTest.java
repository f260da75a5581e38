/*
 * Before each test, builds a four-page PDF and a contents database in a temporary book folder. It
 * also records downloaded files and keys through two content providers, and puts a book and course
 * on the shared catalog with access granted for chosen guids. tearDown removes those catalog and
 * provider entries again. The tests open the reader on chapter /ch1, then work it through the seek
 * bar, touch events on the page fragment's view, toolbar buttons and the search list activities.
 * They read results back from the LPController singleton, the page annotations saved to storage,
 * and dialogs and toasts. AsyncTask work runs inline, and the main looper is idled after each step
 * so that posted work is done before each assertion.
 */
package com.altelin.ignitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;

import com.altelin.android.assetmanagement.AssetManager;
import com.altelin.android.content.AltelinBook;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.content.AltelinCourse;
import com.altelin.android.content.annotations.AnnotationBase;
import com.altelin.android.content.annotations.AnnotationTextBase;
import com.altelin.android.content.annotations.BookModel;
import com.altelin.android.content.annotations.FreeDrawAnnotation;
import com.altelin.android.content.annotations.NoteAnnotation;
import com.altelin.android.content.annotations.PageModel;
import com.altelin.android.content.manager.AbstractInplaceContentPlayer;
import com.altelin.android.content.manager.LPController;
import com.altelin.android.content.manager.LPSearchResultsActivity;
import com.altelin.android.content.manager.SearchResultEntry;
import com.altelin.android.content.providers.ContentDynamicContentProvider;
import com.altelin.android.content.providers.KeysDynamicContentProvider;
import com.altelin.android.lib.pojos.ContentLogicalEntry;
import com.altelin.android.content.manager.PageProvider;
import com.altelin.android.datamodels.AccessInfo;
import com.altelin.ignitor.quiz.AssessmentQuizQuestionInit;
import com.altelin.lib.VdoStreamEvent;
import com.altelin.livepage.utils.Content;
import com.altelin.livepage.utils.TocParser;

import de.greenrobot.event.EventBus;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The LivePage PDF reader: a licensed chapter opens on its first page, turns pages, takes notes,
 * marks words with its text tools and a long press, keeps what its eraser takes off a drawing,
 * finds words on every page they are on (both search lists) and plays a streamed video on the
 * page once its link arrives; a hotspot of each kind opens its player in place; a chapter outside the
 * licence or not downloaded says so and keeps the page; the book's contents screen opens.
 */
@RunWith(RobolectricTestRunner.class)
public class LivePageReaderTest {
    /**
     * This rule holds the book folder and deletes it after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private File pdf;

    @Before
    public void book() throws Exception {
        // AsyncTask work runs on the calling thread, so background loads finish within each call.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        File bookDir = tmp.newFolder("B1");
        pdf = new File(bookDir, "book.pdf");
        try (PDDocument doc = new PDDocument()) {
            // Each of the four pages is 600 by 800 points with one line of 12-point text whose
            // baseline is 50 in and 700 up from the bottom, which is about 100 from the top, where
            // the text tests drag between y 92 and 98.
            for (int i = 0; i < 4; i++) {
                PDPage page = new PDPage(new PDRectangle(600, 800));
                doc.addPage(page);
                try (PDPageContentStream text = new PDPageContentStream(doc, page)) {
                    text.beginText();
                    text.setFont(PDType1Font.HELVETICA, 12);
                    text.newLineAtOffset(50, 700);
                    // Pages 1 and 3 start with Roots, and only page 2 has photosynthesis, which
                    // gives the search tests their expected pages 1 and 3, and 2.
                    text.showText(new String[] {"Roots take in water.", "Leaves make food by photosynthesis.",
                            "Roots hold the plant.", "Stems carry water."}[i]);
                    text.endText();
                }
            }
            doc.save(pdf);
        }
        // the book's table of contents, as its package brings it
        SQLiteDatabase toc = SQLiteDatabase.openOrCreateDatabase(new File(bookDir, "AltelinContent.db"), null);
        // Every name in the two projections becomes a text column, once each: the LinkedHashSet
        // drops names the two share and keeps their order, and _id is skipped because it is
        // already declared as the key.
        StringBuilder columns = new StringBuilder("_id integer primary key");
        Set<String> names = new LinkedHashSet<>(Arrays.asList(ContentLogicalEntry.PROJECTION));
        names.addAll(Arrays.asList(TocParser.logicalTableProjection));
        for (String c : names)
            if (!c.equals("_id")) columns.append(", ").append(c).append(" text");
        toc.execSQL("create table edutorcontentlogical (" + columns + ")");
        // two chapters of one file: the first is licensed, the second is not
        toc.insert("edutorcontentlogical", null, chapter("/ch1", 1, "Chapter One", "page_start:1,page_end:3", "G1", "T1"));
        toc.insert("edutorcontentlogical", null, chapter("/ch2", 2, "Chapter Two", "page_start:4,page_end:4", "G2", "T2"));
        // and a licensed chapter whose file was never downloaded
        toc.insert("edutorcontentlogical", null, chapter("/ch3", 3, "Chapter Three", "page_start:1,page_end:1", "G3", "T3"));
        // a streamed video over the whole of page 1, its video id not yet generated
        ContentValues video = chapter("/ch1/v1", 4, "Video", "page_start:1,X:0,Y:0,w:600,h:800", "G4", "T4");
        // The class, show_in_live_page and is_streamable values make this row a streamed video
        // drawn on the page, and its src stays empty until an id arrives.
        video.put("class", "video-lecture");
        video.put("show_in_live_page", "true");
        video.put("is_streamable", "true");
        toc.insert("edutorcontentlogical", null, video);
        // on page 3, a hotspot of each kind, its file downloaded with its key entry
        for (int i = 0; i < HOTSPOTS.length; i++) {
            // Spots are laid out in a three-column grid in page fractions. Column i%3 and row i/3
            // give X and Y of about 0.05, 0.35 or 0.65. For example, i=7 gives X≈0.05+0.3×1=0.35
            // and Y≈0.05+0.3×2=0.65, and every cell is 0.2 by 0.2.
            ContentValues spot = chapter("/ch1/h" + i, 10 + i, "Spot", "page_start:3,X:" + (0.05 + 0.3 * (i % 3))
                    + ",Y:" + (0.05 + 0.3 * (i / 3)) + ",w:0.2,h:0.2", "GH" + i, "TH" + i);
            spot.put("class", HOTSPOTS[i][0]);
            spot.put("show_in_live_page", "true");
            // Only the kind without a file is streamable. It carries its video id in src, while
            // the others keep src empty and get their file through the downloaded row.
            spot.put("is_streamable", String.valueOf(HOTSPOTS[i][1].isEmpty()));
            spot.put("src", HOTSPOTS[i][1].isEmpty() ? "v-9" : "");
            toc.insert("edutorcontentlogical", null, spot);
            // When the name is empty, this is the book folder itself, and neither branch below
            // writes to it.
            File file = new File(bookDir, HOTSPOTS[i][1]);
            if (file.getName().endsWith(".pdf")) {
                try (PDDocument doc = new PDDocument()) {
                    doc.addPage(new PDPage());
                    // The book spot's PDF is saved encrypted under a standard protection policy
                    // with default access permissions.
                    doc.protect(new StandardProtectionPolicy("owner", "01020304", new AccessPermission()));
                    doc.save(file);
                }
            } else if (!HOTSPOTS[i][1].isEmpty()) {
                // Every other kind with a file gets a three-byte file, so its path exists.
                Files.write(file.toPath(), new byte[] {1, 2, 3});
            }
            // This records each spot's file as downloaded under its own target guid; the streamed
            // spot's src is empty.
            downloaded("TH" + i, HOTSPOTS[i][0], bookDir, HOTSPOTS[i][1]);
            ContentValues key = new ContentValues();
            key.put("source_file_path", HOTSPOTS[i][1]);
            key.put("destination_file_path", HOTSPOTS[i][1]);
            key.put("source_parent_file_path", bookDir.getPath() + "/");
            // Only the .pdf and .ign files get a key column, while the other key rows carry only
            // paths.
            if (file.getName().matches(".*\\.(pdf|ign)"))
                key.put("key", new byte[] {1, 2, 3, 4});
            app.getContentResolver().insert(KeysDynamicContentProvider.CONTENT_URI, key);
        }
        toc.close();
        // where the chapter's file was downloaded to (the dynamic content database is shared by runs)
        for (String target : new String[] {"T1", "T2"})
            downloaded(target, "live-page", bookDir, "book.pdf");

        // Access runs from time 0 to half of Long.MAX_VALUE, so any current time falls inside the
        // window.
        AccessInfo licensed = new AccessInfo();
        licensed.startDate = 0;
        licensed.endDate = Long.MAX_VALUE / 2;
        HashMap<String, AccessInfo> access = new HashMap<>();
        // G2 is left out, so Chapter Two refuses with the buy dialog. G3 is licensed but has no
        // downloaded row, so it asks for a download instead.
        access.put("G1", licensed);
        access.put("G3", licensed);
        access.put("G4", licensed);
        for (int i = 0; i < HOTSPOTS.length; i++)
            access.put("GH" + i, licensed);
        // The reader finds the book through the catalog singleton, so its folder path and access
        // map are set here, and tearDown clears the course again.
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
        AltelinCatalog.getinstance().addCourse(course);
    }

    /** The row a download leaves for a file of the book. */
    private void downloaded(String target, String type, File dir, String src) {
        // The earlier row for this target is deleted first because the provider's database
        // outlasts a single test, so each target keeps exactly one row.
        app.getContentResolver().delete(ContentDynamicContentProvider.CONTENT_URI, "target_guid=?", new String[] {target});
        ContentValues file = new ContentValues();
        file.put("book_id", "B1");
        file.put("target_guid", target);
        file.put("is_content", "false");
        file.put("class", type);
        // The parent path ends in a slash, matching the source_parent_file_path of the key rows.
        file.put("parent_path", dir.getPath() + "/");
        file.put("src", src);
        app.getContentResolver().insert(ContentDynamicContentProvider.CONTENT_URI, file);
    }

    /** Hotspot kinds and their files; the last is a streamed DRM video with its id. */
    private static final String[][] HOTSPOTS = {{"audio", "a.mp3"}, {"weblink", "w.html"}, {"image-gallery", "g.zip"},
            {"animation", "m.mp4"}, {"text-book", "r.pdf"}, {"assessment-quiz", "q.etx"}, {"concept-map", "c.ecm"},
            {"video-lecture", "v.ign"}, {"video-lecture", ""}};
    /**
     * PLAYERS[i] is the player type expected for HOTSPOTS[i], so the two arrays must keep the same
     * length and order.
     */
    private static final AbstractInplaceContentPlayer.Type[] PLAYERS = {AbstractInplaceContentPlayer.Type.AUDIO_PLAYER,
            AbstractInplaceContentPlayer.Type.WEBVIEW, AbstractInplaceContentPlayer.Type.IMAGE_GALLERY,
            AbstractInplaceContentPlayer.Type.MEDIA_PLAYER, AbstractInplaceContentPlayer.Type.TEXT_BOOK_READER,
            AbstractInplaceContentPlayer.Type.QUIZ, AbstractInplaceContentPlayer.Type.CONCEPT_MAP,
            AbstractInplaceContentPlayer.Type.IGN_VIDEO_PLAYER, AbstractInplaceContentPlayer.Type.VIDEOCIPHER_PLAYER};

    @After
    public void tearDown() {
        AltelinCatalog.getinstance().setCurrentCourse(null);
        AltelinCatalog.getinstance().getCourses().remove("All Books");
        // Only T1, T2 and the TH rows are ever written, so these are the rows removed here.
        app.getContentResolver().delete(ContentDynamicContentProvider.CONTENT_URI, "target_guid in (?, ?) or target_guid like 'TH%'", new String[] {"T1", "T2"});
        // The trailing % matches every key row whose parent path lies under the temporary folder.
        app.getContentResolver().delete(KeysDynamicContentProvider.CONTENT_URI, "source_parent_file_path like ?", new String[] {tmp.getRoot() + "%"});
    }

    /**
     * Builds a contents row of class live-page with an empty src. Its params hold the page range
     * or hotspot rectangle as comma-separated key:value pairs, and callers override class and src
     * where needed.
     */
    private static ContentValues chapter(String uri, int playOrder, String name, String params, String guid, String target) {
        ContentValues row = new ContentValues();
        row.put("uri", uri);
        row.put("class", "live-page");
        row.put("is_content", "true");
        row.put("name", name);
        row.put("play_order", playOrder);
        row.put("params", params);
        row.put("book_id", "B1");
        row.put("guid", guid);
        row.put("target_guid", target);
        row.put("src", "");
        return row;
    }

    /**
     * Reads the page label, for example Location 2 of 5 after seekTo(2).
     */
    private String location() {
        return ((TextView) activity.findViewById(R.id.location_of_page_no)).getText().toString();
    }

    /** Drags the reader's seek bar to a page and lets go, as the reader does. */
    private void seekTo(int page) {
        SeekBar seek = (SeekBar) activity.findViewById(R.id.livepage_seekbar_id);
        // setProgress alone does not end a drag, so the listener's onStopTrackingTouch is called
        // by hand, and the idle then runs whatever work it posted.
        seek.setProgress(page);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * This is set by open() and by the test that builds the reader itself, and every helper reads
     * its views from it.
     */
    private AltelinSWFPlayerActivity activity;

    private void open() {
        // The data is the PDF and CONTENT_ID is Chapter One's uri, so the reader opens on /ch1.
        Intent intent = new Intent(app, AltelinSWFPlayerActivity.class)
                .setData(Uri.fromFile(pdf)).putExtra("CONTENT_ID", "/ch1");
        activity = Robolectric.buildActivity(AltelinSWFPlayerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void chapterOpensOnItsFirstPageAndTheSeekBarTurnsPages() {
        open();
        PageProvider provider = LPController.getInstance().pageProvider;
        // The page provider counts the PDF's own pages, and here there are four.
        assertEquals(4, provider.numPages);
        assertEquals("Location 1 of 5", location());

        seekTo(2);
        assertEquals("Location 2 of 5", location());
    }

    @Test
    public void aChapterThatCantBeReadKeepsThePageAndSaysWhy() {
        open();
        // Page 4 belongs to Chapter Two, whose guid G2 has no entry in the access map.
        seekTo(4);
        AlertDialog buy = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.buy_option_livepage), shadowOf(buy).getTitle().toString());
        // The label stays at 1 because a refused seek does not turn the page.
        assertEquals("Location 1 of 5", location());
        buy.dismiss();

        // Position 5 reaches Chapter Three, which is licensed but has no downloaded row.
        seekTo(5);
        AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Go back to the index to download:3", shadowOf(download).getTitle().toString());
        assertEquals("Location 1 of 5", location());
    }

    @Test
    public void aNoteWrittenOnThePageIsStoredWithIt() {
        open();
        // This turns on the note tool before the tap.
        activity.findViewById(R.id.annot_comment).performClick();
        // a tap on the page while the note tool is on
        View page = activity.getSupportFragmentManager().findFragmentById(R.id.pdf_frag).getView();
        // A single ACTION_UP at 40, 60 serves as the tap, and the note dialog opens from it.
        shadowOf(page).getOnTouchListener().onTouch(page, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 40, 60, 0));
        Dialog note = ShadowDialog.getLatestDialog();
        ((EditText) note.findViewById(R.id.annot_note_content)).setText("Learn this");
        note.findViewById(R.id.annot_note_save_btn).performClick();

        // A fresh BookModel on the same path reads page 1 from storage, so this checks what was
        // saved and not the state of the open reader.
        PageModel first = new BookModel(pdf.getPath()).getOrCreatePage(1, app);
        List<AnnotationBase> notes = first.getAnnotations();
        assertEquals(1, notes.size());
        assertEquals("Learn this", ((NoteAnnotation) notes.get(0)).getContent());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void textToolsAndALongPressMarkJustTheWordsUnderThemDraggedEitherWayAndTheyAreThereOnReopen() {
        open();
        seekTo(2);
        // on the page's line "Leaves make food by photosynthesis.": a drag over "Leaves make", one back
        // over "make food" (right to left and upward), one over "food by", then one across blank page
        int[] tools = {R.id.annot_highlight, R.id.annot_underline, R.id.annot_strikethrough, R.id.annot_highlight};
        float[][] drags = {{60, 92, 105, 98}, {140, 98, 105, 92}, {140, 92, 158, 98}, {40, 300, 300, 306}};
        View page = activity.getSupportFragmentManager().findFragmentById(R.id.pdf_frag).getView();
        View.OnTouchListener touch = shadowOf(page).getOnTouchListener();
        // Drag coordinates are page units at scale 1, so they are multiplied by this scale before
        // being mapped to the screen.
        float s = LPController.getInstance().pageProvider.getScale();
        for (int i = 0; i < tools.length; i++) {
            activity.findViewById(tools[i]).performClick();
            float[] d = drags[i];
            // For example, the first drag becomes the rectangle 60s, 92s to 105s, 98s in PDF view
            // units, which getScreenRectFromPdfViewRectF turns into the screen points the touch
            // listener expects.
            RectF drag = LPController.getInstance().viewHolder.pdfView.getScreenRectFromPdfViewRectF(new RectF(d[0] * s, d[1] * s, d[2] * s, d[3] * s));
            // A down at one corner and an up at the opposite corner 50 ms later form one drag, so
            // the reversed second drag starts at its lower right.
            touch.onTouch(page, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, drag.left, drag.top, 0));
            touch.onTouch(page, MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, drag.right, drag.bottom, 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
        // a tap on the page (a tool's drag leaves the page in drag mode until one), then a long press on
        // "make" and the first colour its highlight tooltip offers
        PointF make = LPController.getInstance().viewHolder.pdfView.getScreenPointFromPdfViewPointF(new PointF(105 * s, 97 * s));
        // The tap lands 200 scaled units below the word, on blank page, so it changes no mark.
        touch.onTouch(page, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, make.x, make.y + 200 * s, 0));
        touch.onTouch(page, MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, make.x, make.y + 200 * s, 0));
        // The press starts one second after the current time. Idling for two seconds moves the
        // clock about a second past it, well beyond the long-press timeout, so the tooltip opens.
        long down = SystemClock.uptimeMillis() + 1000;
        touch.onTouch(page, MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, make.x, make.y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        LPController.getInstance().viewHolder.mToolTipFrameLayout.findViewById(R.id.highlight_color1).performClick();

        // The sampled point 100, 97 lies inside the marked words, so any colour other than white
        // shows that a mark was drawn.
        int marked = wordsPixel();
        assertNotEquals(Color.WHITE, marked);
        List<String> marks = new ArrayList<>();
        for (AnnotationBase mark : new BookModel(pdf.getPath()).getOrCreatePage(2, app).getAnnotations())
            marks.add(mark.getType() + " " + ((AnnotationTextBase) mark).getContent() + "from " + (int) ((AnnotationTextBase) mark).getBoundingRect().left);
        // each mark's region starts at its own first word
        assertEquals(Arrays.asList("Highlight Leaves make from 50", "Underline make food from 92", "StrikeThrough food by from 124",
                "Highlight make from 92"), marks);

        // The reader is finished and reopened, so the pixel can only match if the marks are
        // redrawn from storage.
        activity.finish();
        open();
        seekTo(2);
        assertEquals(marked, wordsPixel());
    }

    /** The colour of the page as shown, in the middle of its words. */
    private int wordsPixel() {
        PageProvider provider = LPController.getInstance().pageProvider;
        // Tile 0's bitmap is read at page point 100, 97 multiplied by the current scale to give
        // bitmap pixels.
        return provider.getTiles()[0].bm.getPixel((int) (100 * provider.getScale()), (int) (97 * provider.getScale()));
    }

    @Test
    public void aSearchResultTakesTheReaderToItsPage() throws Exception {
        open();
        EditText search = (EditText) activity.findViewById(R.id.search_text);
        search.setText("photosynthesis");
        // The search editor action starts SearchResultsActivity for a result, and the test takes
        // that intent to build the list itself.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent results = shadowOf(activity).getNextStartedActivityForResult().intent;

        SearchResultsActivity list = Robolectric.buildActivity(SearchResultsActivity.class, results).setup().get();
        // the results come page by page from a worker thread
        for (int i = 0; i < 100 && list.getListAdapter().getCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // photosynthesis occurs only on page 2, so there is a single row.
        assertEquals(1, list.getListAdapter().getCount());
        shadowOf(list.getListView()).performItemClick(0);
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());

        // The list's result intent is handed back to the reader as its activity result, in the way
        // the system would return it.
        shadowOf(activity).receiveResult(results, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Location 2 of 5", location());
    }

    @Test
    public void aStreamedVideoOnThePageWaitsForItsLinkThenPlaysInPlace() {
        open();
        // a tap on the page's video spot
        View page = activity.getSupportFragmentManager().findFragmentById(R.id.pdf_frag).getView();
        View.OnTouchListener touch = shadowOf(page).getOnTouchListener();
        // Point 100, 100 lies inside the video spot, which covers the whole of page 1, and a down
        // followed by an up 50 ms later makes a tap.
        touch.onTouch(page, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        touch.onTouch(page, MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 100, 100, 0));
        // The spot has no video id yet, so the tap shows a progress dialog while it waits.
        ProgressDialog waiting = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());

        // The event carries the video row's guid G4 together with its new id, and it reaches the
        // reader through the default EventBus.
        VdoStreamEvent link = new VdoStreamEvent();
        link.guid = "G4";
        link.vdoId = "v-77";
        EventBus.getDefault().post(link);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(waiting.isShowing());
        // The id is stored as the src of the /ch1/v1 content on page 1, which the player in place
        // then uses.
        Content video = LPController.getInstance().content.getBook().getPageWithIndex(1).getContents().get("/ch1/v1");
        assertEquals("v-77", video.getSrc());
    }

    @Test
    public void aStreamedVideosLinkThatArrivesAfterTheReaderWasAwayStillPlaysIt() {
        // offline, so no answer of the server's can come before the link posted below
        ReflectionHelpers.setStaticField(AssetManager.class, "assetManager", null);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ActivityController<AltelinSWFPlayerActivity> screen = Robolectric.buildActivity(AltelinSWFPlayerActivity.class,
                new Intent(app, AltelinSWFPlayerActivity.class).setData(Uri.fromFile(pdf)).putExtra("CONTENT_ID", "/ch1")).setup();
        activity = screen.get();
        shadowOf(Looper.getMainLooper()).idle();
        View page = activity.getSupportFragmentManager().findFragmentById(R.id.pdf_frag).getView();
        View.OnTouchListener touch = shadowOf(page).getOnTouchListener();
        touch.onTouch(page, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        touch.onTouch(page, MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 100, 100, 0));
        ProgressDialog waiting = (ProgressDialog) ShadowDialog.getLatestDialog();
        screen.pause().resume(); // the user looks away while the link is made

        VdoStreamEvent link = new VdoStreamEvent();
        link.guid = "G4";
        link.vdoId = "v-77";
        EventBus.getDefault().post(link);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(waiting.isShowing());
        assertEquals("v-77", LPController.getInstance().content.getBook().getPageWithIndex(1).getContents().get("/ch1/v1").getSrc());
    }

    /** The search list's footer, which says "End of results" once the search has ended. */
    private static TextView footer(android.app.ListActivity list) {
        // The footer is the last row of the adapter that wraps headers and footers, so getView at
        // count minus one builds it.
        return (TextView) ((android.widget.HeaderViewListAdapter) list.getListView().getAdapter()).getView(
                list.getListView().getCount() - 1, null, list.getListView());
    }

    /** Runs a search list for a word as the reader starts it, and gives it once its search has ended. */
    private <T extends android.app.ListActivity> T searched(Class<T> type, String word) throws Exception {
        // SearchPattern carries the word that the list searches for.
        Intent intent = new Intent(app, type).putExtra("SearchPattern", word);
        T list = Robolectric.buildActivity(type, intent).setup().get();
        // the list asks for results once its end shows; a worker thread brings them after a second's pause
        TextView footer = footer(list);
        // Waits at least 50 steps of 50 ms, which is 2.5 s and well past the worker's one-second
        // pause, and at most 200 steps, which is 10 s. After the first 50 steps it stops as soon
        // as the footer reads End of results.
        for (int i = 0; i < 200 && (i < 50 || !footer.getText().toString().equals("End of results")); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A last idle delivers anything posted just before the footer changed.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    /** Runs a search list for a word as the reader starts it, and gives the pages it lists, each with the word in blue. */
    private List<Integer> pagesFound(Class<? extends android.app.ListActivity> type, String word) throws Exception {
        android.app.ListActivity list = searched(type, word);
        List<Integer> pages = new ArrayList<>();
        for (int i = 0; i < list.getListAdapter().getCount(); i++) {
            SearchResultEntry entry = (SearchResultEntry) list.getListAdapter().getItem(i);
            Spannable line = entry.search_result;
            // The first coloured span on each line must cover exactly the word, ignoring case, so
            // a search typed with a capital still marks the text as it appears on the page.
            ForegroundColorSpan blue = line.getSpans(0, line.length(), ForegroundColorSpan.class)[0];
            assertTrue(word.equalsIgnoreCase(line.subSequence(line.getSpanStart(blue), line.getSpanEnd(blue)).toString()));
            pages.add(entry.mLogicalPageNumber);
        }
        // Closing the list lets the next call start a fresh search.
        list.findViewById(R.id.closebutton).performClick();
        return pages;
    }

    @Test
    public void bothSearchListsFindAWordOnEachPageItIsOnAndNoneForAnAbsentWord() throws Exception {
        open();
        // Roots begins the lines on pages 1 and 3, so both lists must give exactly those pages in
        // order, and an empty list for absent.
        assertEquals(Arrays.asList(1, 3), pagesFound(SearchResultsActivity.class, "roots"));
        assertEquals(Arrays.asList(1, 3), pagesFound(SearchResultsActivity.class, "Roots")); // typed with a capital
        assertEquals(Arrays.asList(), pagesFound(SearchResultsActivity.class, "absent"));
        assertEquals(Arrays.asList(1, 3), pagesFound(LPSearchResultsActivity.class, "roots"));
        assertEquals(Arrays.asList(2), pagesFound(LPSearchResultsActivity.class, "photosynthesis"));
        assertEquals(Arrays.asList(), pagesFound(LPSearchResultsActivity.class, "absent"));
    }

    @Test
    public void aTappedResultOfTheLivePageSearchListTurnsTheReaderToItsPage() throws Exception {
        open();
        LPSearchResultsActivity list = searched(LPSearchResultsActivity.class, "photosynthesis");
        shadowOf(list.getListView()).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        // A tapped row turns the reader's page provider to page 2, where photosynthesis is.
        assertEquals(2, LPController.getInstance().pageProvider.getCurrentPage());
    }

    @Test
    public void theSearchListSaysNoMatchesForAnAbsentWord() throws Exception {
        open();
        SearchResultsActivity list = searched(SearchResultsActivity.class, "absent");
        assertEquals("End of results", footer(list).getText().toString());
        // With no match, the list shows the no_matches view as well as its footer.
        assertEquals(View.VISIBLE, list.findViewById(R.id.no_matches).getVisibility());
    }

    @Test
    public void theBooksContentsScreenOpensOnItsLoadingScreen() {
        // bookpath is the book folder, which holds AltelinContent.db and book.pdf.
        Intent intent = new Intent(app, PDFTocActivity.class).putExtra("bookpath", pdf.getParent());
        PDFTocActivity toc = Robolectric.buildActivity(PDFTocActivity.class, intent).setup().get();
        assertTrue(toc.getListView().isShown());
    }

    @Test
    public void aTapOnAHotspotOfEachKindOpensItsPlayerInPlace() {
        open();
        // All the hotspots are on page 3.
        seekTo(3);
        LPController controller = LPController.getInstance();
        View page = activity.getSupportFragmentManager().findFragmentById(R.id.pdf_frag).getView();
        View.OnTouchListener touch = shadowOf(page).getOnTouchListener();
        for (int i = 0; i < HOTSPOTS.length; i++) {
            Content spot = controller.content.getBook().getPageWithIndex(3).getContents().get("/ch1/h" + i);
            // The spot's fractional rectangle is converted to PDF view units and then to the
            // screen. Because cells are 0.2 wide with gaps of 0.1, a tap at the centre hits only
            // this one spot.
            RectF at = controller.viewHolder.pdfView.getScreenRectFromPdfViewRectF(controller.pageProvider.getConvertedHsRectF(spot.getHsRect()));
            touch.onTouch(page, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at.centerX(), at.centerY(), 0));
            touch.onTouch(page, MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, at.centerX(), at.centerY(), 0));
            shadowOf(Looper.getMainLooper()).idle();
            // The message names the kind and file, so a failing row can be identified in the test
            // output.
            assertEquals(HOTSPOTS[i][0] + " " + HOTSPOTS[i][1], PLAYERS[i], controller.getmPlayerInPlace().getType());
            // A toast here would mean the player reported an error while opening.
            assertEquals(null, ShadowToast.getTextOfLatestToast());
            if (PLAYERS[i] == AbstractInplaceContentPlayer.Type.QUIZ) // ends its 30 s load check, whose toast would come in a later test
                ReflectionHelpers.<AssessmentQuizQuestionInit>getField(ReflectionHelpers.getField(controller.getmPlayerInPlace(), "quiz"), "quizInit").hideLoadingSymbol();
        }
    }

    /** Taps the hotspot of HOTSPOTS[i] on page 3. */
    private void tapSpot(int i) {
        // These are the same page 3 lookup and centre tap as in the loop of the hotspot test.
        LPController controller = LPController.getInstance();
        Content spot = controller.content.getBook().getPageWithIndex(3).getContents().get("/ch1/h" + i);
        RectF at = controller.viewHolder.pdfView.getScreenRectFromPdfViewRectF(controller.pageProvider.getConvertedHsRectF(spot.getHsRect()));
        View page = activity.getSupportFragmentManager().findFragmentById(R.id.pdf_frag).getView();
        shadowOf(page).getOnTouchListener().onTouch(page, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at.centerX(), at.centerY(), 0));
        shadowOf(page).getOnTouchListener().onTouch(page, MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, at.centerX(), at.centerY(), 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aVideoSpotWhoseFileHasNoKeyEntrySaysItCantPlayAndClosesItsPlayer() {
        // The downloaded row now names m2.mp4, while the key rows know only m.mp4.
        downloaded("TH3", HOTSPOTS[3][0], pdf.getParentFile(), "m2.mp4"); // the keys know only m.mp4
        open();
        seekTo(3);
        tapSpot(3);
        assertEquals("Unable to play content. Please try again", ShadowToast.getTextOfLatestToast());
        assertEquals(null, LPController.getInstance().getmPlayerInPlace());
    }

    @Test
    public void aBookSpotWhosePdfCantBeOpenedSaysSo() throws Exception {
        // r.pdf is overwritten with three bytes, so it no longer holds the encrypted PDF written
        // in setup.
        Files.write(new File(pdf.getParentFile(), "r.pdf").toPath(), new byte[] {1, 2, 3});
        open();
        seekTo(3);
        tapSpot(4); // r.pdf
        assertEquals("Unable to open pdf", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anErasedStrokeLeavesThePageAndStaysErasedWhenTheBookIsOpenedAgain() {
        open();
        // A copy of tile 0 is taken before any drawing, to compare against at the end.
        Bitmap blank = LPController.getInstance().pageProvider.getTiles()[0].bm.copy(Bitmap.Config.ARGB_8888, false);
        View page = activity.getSupportFragmentManager().findFragmentById(R.id.pdf_frag).getView();
        View.OnTouchListener touch = shadowOf(page).getOnTouchListener();
        // two strokes with the pen, the second in a green brush, saved as one drawing
        activity.findViewById(R.id.annot_drawfree).performClick();
        // Each stroke is a V from x down to y 180 and back to y 100, so the first runs from 40 to
        // 120 and the second from 160 to 240.
        for (int x : new int[] {40, 160}) {
            // The green brush is chosen only before the second stroke.
            if (x > 40)
                activity.findViewById(R.id.an_draw_green_big).performClick();
            touch.onTouch(page, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 100, 0));
            touch.onTouch(page, MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x + 40, 180, 0));
            touch.onTouch(page, MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x + 80, 100, 0));
        }
        // Saving here stores both strokes as a single drawing annotation.
        activity.findViewById(R.id.an_draw_save).performClick();
        // the eraser dragged over each stroke in turn (it erases under its button's corner)
        View eraser = activity.findViewById(R.id.annot_eraser);
        eraser.performClick();
        for (int x : new int[] {60, 180}) {
            // The touch is offset by half the button's size because the eraser acts under its
            // button's corner. At x 60 and 180 with y 140 the point lies on the first and second
            // strokes, for example 100 + (20 ÷ 40) × 80 = 140 for the first.
            float ex = x + eraser.getWidth() / 2f, ey = 140 + eraser.getHeight() / 2f;
            touch.onTouch(page, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, ex, ey, 0));
            touch.onTouch(page, MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, ex, ey, 0));
            touch.onTouch(page, MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, ex, ey, 0));
            shadowOf(Looper.getMainLooper()).idle(); // the page is drawn again
            List<AnnotationBase> drawings = new BookModel(pdf.getPath()).getOrCreatePage(1, app).getAnnotations();
            // After the first pass the drawing remains with one segment left, and after the second
            // pass the page has no drawing at all.
            assertEquals(x > 60 ? 0 : 1, drawings.size());
            if (x == 60)
                assertEquals(1, ((FreeDrawAnnotation) drawings.get(0)).getSegments().size());
        }
        // With both strokes erased, the tile must match the blank copy pixel for pixel.
        assertTrue(blank.sameAs(LPController.getInstance().pageProvider.getTiles()[0].bm));
    }
}
