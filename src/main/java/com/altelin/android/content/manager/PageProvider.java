/*
 * Renders the pages of a PDF chapter into bitmaps for a reader view and paints search hits, saved
 * annotations and hotspots onto each bitmap. gotoPage sets the 1-based current page, loads that
 * page's annotation model and calls generateTiles, which reuses a cached tile made at the same
 * zoom and file path or starts a background task. That task sizes the bitmap with getPatch and
 * draws it with getTile through PDFCore, which receives page - 1. Listeners are then notified and
 * the next and previous pages are prefetched into pageTileMap, while pages further away are
 * evicted. The static zoom and mScale link rendering to the hit tests, which turn tap points into
 * page units.
 */
package com.altelin.android.content.manager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;

import com.altelin.ToolTips.CustomToolTipView;
import com.altelin.android.constants.ContentConstant;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.content.annotations.AnnotationBase;
import com.altelin.android.content.annotations.AnnotationPainter;
import com.altelin.android.content.annotations.AnnotationTextBase;
import com.altelin.android.content.annotations.AnnotationType;
import com.altelin.android.content.annotations.AssetAnnotation;
import com.altelin.android.content.annotations.BookModel;
import com.altelin.android.content.annotations.FreeDrawAnnotation;
import com.altelin.android.content.annotations.HighLightAnnotation;
import com.altelin.android.content.annotations.NoteAnnotation;
import com.altelin.android.content.annotations.PageModel;
import com.altelin.android.content.annotations.PaintArgs;
import com.altelin.android.content.annotations.PathActions;
import com.altelin.android.content.annotations.StrikeThroughAnnotation;
import com.altelin.android.content.annotations.UnderlineAnnotation;
import com.altelin.android.lib.utils.Log;
import com.altelin.content.InValidContentException;
import com.altelin.content.PDFCore;
import com.altelin.livepage.utils.Chapter;
import com.altelin.livepage.utils.Content;
import com.nhaarman.supertooltips.ToolTip;
import com.radaee.pdf.Chunk;
import com.radaee.pdf.TextWord;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PageProvider {
    /**
     * BW is the pixel width a page fills at zoom 1.0; getPatch scales every page from it.
     */
    public int BW, BH;
    /**
     * Bitmap pixels per PDF page unit, written by getTile and read by drawAnnotations, addDraw and
     * the text selection methods to convert between bitmap and page coordinates.
     */
    private float mScale = 1.0f;

    /**
     * Upper bound for the zoom factor, and the base of STEP.
     */
    public static float MAX_ZOOM = 1.33f;
    /**
     * Rendered tiles keyed by 1-based page number. A ConcurrentHashMap lets the eviction loops
     * remove entries through a keySet iterator without a ConcurrentModificationException.
     */
    private Map<Integer, Tile[]> pageTileMap = new ConcurrentHashMap<Integer, Tile[]>();

    /**
     * Static, so the zoom is shared by every PageProvider instance; setZoom keeps it between 1.0
     * and MAX_ZOOM.
     */
    private static float zoom = 1f;
    /**
     * Stays -1 until gotoPage runs, and generateTiles renders nothing while it is negative.
     */
    private int currentPage = -1;
    public PDFContent pdfContent;
    /**
     * Replaced as a whole rather than edited in place. It is set to an empty array while a render
     * is pending, so the hit-test methods that read tile 0 return early.
     */
    private volatile Tile[] pageTiles = new Tile[0];
    public int numPages;

    /**
     * 1.33 * 10 = 13.3; setZoom divides gesture values by it and getZoomScale multiplies by it.
     */
    public static final float STEP = MAX_ZOOM * 10;
    /**
     * Toggle that makes gotoPage render again even when the page number has not changed; gotoPage
     * flips it back once it has used it.
     */
    private boolean refreshPage = false;

    /**
     * Only one listener is held. It is called on the caller's thread when a cached tile is reused,
     * and on the main thread after a background render.
     */
    public interface PageLoadListener {
        public void onPageLoaded(boolean isZoomChange);
    }

    /**
     * One render request and its result. page is 1-based, sizex/sizey give the page size in PDF
     * units, pageW/pageH give the bitmap size in pixels, the patch fields give the region passed
     * to drawPage, and pageZoom and filePath record what the bitmap was made for so generateTiles
     * can tell whether a cached tile still fits.
     */
    public static class Tile {
        public Bitmap bm;
        public int page;
        public int x;
        public int y;
        public int w;
        public int h;
        public float sizex;
        public float sizey;

        public int pageW;
        public int pageH;

        public int patchX;
        public int patchY;
        public int patchW;
        public int patchH;
        public int px;
        public int py;

        public String filePath;
        public float pageZoom;
        public Tile tile2;
    }

    ArrayList<Bitmap> thumbNails = new ArrayList<Bitmap>();
    Bitmap thumb = null;

    private HashMap<Integer, TextRuns> textRunMap = new HashMap<Integer, TextRuns>();
    private HashMap<Integer, TextWords> nativeTextWordmap = new HashMap<Integer, TextWords>();

    /**
     * Bitmap-space rectangles of search hits. getTile appends to it on every render of every page,
     * and only setSearchHint starts it afresh.
     */
    public ArrayList<SearchEntry> searchEntries = new ArrayList<SearchEntry>();
    public int searchIndex = -1;
    /**
     * When this is non-blank, getTile shades each match of it on every page it renders.
     */
    public String hint;
    /**
     * searchAllPages returns the previous results list when it is asked again for the same hint.
     */
    private String lastSearchHint = "";
    /**
     * Chunk of the last result that searchAllPages accepted. A back-press search skips chunks
     * until it meets one with the same text.
     */
    private Chunk lastReadChunk = new Chunk(0, 0, 0, 0);
    private PageLoadListener listener;
    private Context context;
    public String contentURI = null;
    private String pdfPath = null;
    private String user_id = null;
    /**
     * Annotation models for the whole book, keyed by the PDF path; getTile reads per-page models
     * from it.
     */
    private BookModel bookAnnotations;
    /**
     * Model of the current page, set by gotoPage. It is null before the first gotoPage and after
     * clearBookAnnotations, and every add, find and delete method works on it.
     */
    private PageModel pageAnnotations;

    /**
     * Only the current-page render is held here so it can be cancelled; prefetch tasks from
     * loadPage are not stored.
     */
    private AsyncTask<Tile, Void, Tile> mDrawTask;
    /**
     * A single list that is reused; searchAllPages clears and refills it and returns this same
     * instance.
     */
    public ArrayList<SearchResultEntry> results = new ArrayList<SearchResultEntry>();

    private static final String TAG = "PageProvider";

    private Paint pageNumPaint;
    private PDFCore mCore;

    /**
     * Keeps width and height as BW and BH, then opens PDFCore on pdfContent's current chapter. An
     * InValidContentException is passed on to the caller. Any other exception is only printed,
     * which can leave mCore null and numPages at 0; generateTiles and loadPage check mCore before
     * they render.
     */
    public PageProvider(String pdfPath, int width, int height, Activity activity, PDFContent pdfContent, String contentURI,
            String user_id) throws InValidContentException {
        BW = width;
        BH = height;
        // Only the application context is kept; it is what annotation saves and page-model loads
        // receive.
        context = activity.getApplicationContext();
        this.pdfContent = pdfContent;
        this.contentURI = contentURI;
        this.user_id = user_id;
        this.pdfPath = pdfPath;
        bookAnnotations = new BookModel(this.pdfPath);

        pageNumPaint = new Paint();
        pageNumPaint.setAntiAlias(true);
        pageNumPaint.setColor(Color.BLACK);
        pageNumPaint.setDither(true);
        pageNumPaint.setStrokeWidth(1);
        pageNumPaint.setStyle(Paint.Style.STROKE);
        pageNumPaint.setFilterBitmap(true);

        try {
            // Page numbers throughout refer to this chapter's document, not the whole book.
            mCore = new PDFCore(pdfContent.getmCurrentChapter(), activity);
            numPages = mCore.countPages();
            hsManager = new HotspotManager(pdfContent, context);
        } catch (InValidContentException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getPdfPath() {
        return pdfPath;
    }

    public PDFCore getmCore() {
        return mCore;
    }

    private int prevPagesCount;

    public void setPrevPagesCount(int count) {
        prevPagesCount = count;
    }

    public int getPrevPagesCount() {
        return prevPagesCount;
    }

    public void setContentUri(String contentUri) {
        contentURI = contentUri;
    }

    /**
     * Empties the book model and forgets the current page model, so the add and find methods need
     * another gotoPage before pageAnnotations is usable again.
     */
    public void clearBookAnnotations() {
        bookAnnotations.clear();
        pageAnnotations = null;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    /**
     * When refreshPage is false it is turned on and the cache is cleared, so gotoPage renders the
     * same page afresh and then turns the flag off again. When the flag is already on, the cache
     * is kept and generateTiles may reuse a cached tile made at the current zoom.
     */
    public void onResume() {
        clearBookAnnotations();
        if (!refreshPage) {
            changeRefreshPage();
            clearCachedPages();
        }
        gotoPage(getCurrentPage());
    }

    public void addListener(PageLoadListener listener) {
        this.listener = listener;
    }

    public void removeListener() {
        this.listener = null;
    }

    /**
     * Flips refreshPage; calling it twice restores the old value.
     */
    public void changeRefreshPage() {
        if (refreshPage == true)
            refreshPage = false;
        else
            refreshPage = true;
    }

    /**
     * Turns a gesture value into a factor and multiplies the stored zoom by it. With value 2 the
     * factor is 1 + 2/13.3 ≈ 1.150, so zoom 1.0 becomes 1.150. With value 0.5 the factor is 1 -
     * 1/6.65 ≈ 0.850, so 1.150 becomes 0.978, which is clamped to 1.0. A value of 0 gives negative
     * infinity, and the clamp also turns that into 1.0.
     */
    public void setZoom(float zoom) {
        float adjusted;
        if (zoom > 1.0f) {
            adjusted = 1.0f + zoom / STEP;
            if (adjusted > MAX_ZOOM * 1f) {
                adjusted = MAX_ZOOM * 1f;
            }
        } else
            adjusted = 1.0f - 1.0f / (STEP * zoom);
        adjusted *= PageProvider.zoom;

        if (adjusted > MAX_ZOOM * 1f)
            adjusted = MAX_ZOOM * 1f;
        else if (adjusted < 1.0f)
            adjusted = 1.0f;

        if (PageProvider.zoom != adjusted) {

            // A change of 0.02 or less is dropped and zoom keeps its old value, so small gesture
            // steps do not start a render with a cleared cache.
            if (Math.abs(PageProvider.zoom - adjusted) > 0.02D) {
                PageProvider.zoom = adjusted;

                generateTiles(true);
            }

        }
    }

    /**
     * Re-renders with the cache cleared even when zoom was already 1.0.
     */
    public void setAspectRatioToOriginal() {
        PageProvider.zoom = 1f;

        generateTiles(true);
    }

    public float getZoom() {
        return PageProvider.zoom;
    }

    /**
     * Inverse of setZoom's branch for values above 1: zoom 1.150 maps back to about 2.0, and
     * MAX_ZOOM gives (0.33 * 13.3) ≈ 4.39.
     */
    public float getZoomScale() {
        return (PageProvider.zoom - 1.0f) * STEP;
    }

    /**
     * Stores the hint that getTile shades and asks for the current page again without clearing the
     * cache.
     */
    public void doSearch(String hint) {
        this.hint = hint;
        generateTiles(false);
    }

    /**
     * Splits on runs of spaces. Text of 20 words or fewer is returned whole; longer text gives a
     * 20-word window around the first word that contains the hint. With 50 words, a hit at index 5
     * gives words 0–19, at index 30 gives 20–39, and at index 45 (45 + 10 > 50) gives the last 20
     * words, 30–49. The test is case-sensitive; when no word contains the hint, the full chunk is
     * returned, and any exception gives null.
     */
    private String getTrimmedSearchResult(String chunkContent, String hint) {
        String res = null;
        try {
            String[] sf = chunkContent.split(" +");
            int sfLength = sf.length;

            if (sf.length > 20) {

                int hintIndex = -1;
                for (int i = 0; i < sfLength; i++) {
                    if (sf[i].contains(hint)) {
                        hintIndex = i;
                        break;
                    }
                }

                if (hintIndex != -1) {
                    if (hintIndex <= 10) {
                        res = getChunkString(sf, 0, 20);
                    } else if (hintIndex + 10 <= sfLength) {
                        res = getChunkString(sf, hintIndex - 10, hintIndex + 10);
                    } else {
                        res = getChunkString(sf, sfLength - 20, sfLength);
                    }
                }

            } else {
                res = chunkContent;
            }

            if (res == null || chunkContent == null) {
                res = chunkContent;
                if (res == null) {
                    Log.d("LPSearchListAdapter", "result.chunk.content == null");
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            res = null;
        }

        return res;
    }

    /**
     * Joins sf[start..end-1], putting a space after each word, so the result ends with a space.
     * Empty strings, such as the leading one that split gives for text starting with spaces, are
     * skipped.
     */
    private String getChunkString(String[] sf, int start, int end) {

        StringBuffer buff = new StringBuffer();

        for (int i = start; i < end; i++) {
            if (sf[i].isEmpty()) {
                continue;
            }

            buff.append(sf[i]);
            buff.append(" ");
        }

        return buff.toString();
    }

    /**
     * Setting lastSearchHint to null means the next searchAllPages call never matches it and runs
     * a fresh scan.
     */
    public void handleSearchBack() {
        hint = null;
        lastSearchHint = null;
        results.clear();
    }

    /**
     * Scans 0-based pages from start to numPages and stops taking new pages once 20 results exist.
     * The cap is checked only before each page, so all matching chunks on the last page scanned
     * are added and the total can pass 20. Only pages with a table-of-contents topic are searched.
     * Each chunk's lowercased text is tested against the hint as given, so only a lowercase hint
     * can match capitals. Any exception returns null instead of the list.
     */
    public ArrayList<SearchResultEntry> searchAllPages(final String hint, int start, Boolean isFromBackPressed) {
        try {
            if (hint.equals(lastSearchHint) == true && isFromBackPressed == false) {
                return results;
            }

            if (hint.equals(lastSearchHint) == true && isFromBackPressed == false) {
                return results;
            }

            lastSearchHint = hint;

            results.clear();

            int count = 0;

            // On a back-press search, chunks are skipped until the one whose text equals
            // lastReadChunk's; scanning carries on after it.
            Boolean ignoreUntilFound = isFromBackPressed;
            int tocStart = start;

            for (int pageNumber = tocStart; pageNumber < numPages; pageNumber++) {
                if (count < 20) {
                    if (pageNumber <= pageNumber + 50) {
                        // PDFCore takes the 0-based pageNumber, while the table of contents and
                        // the result use the 1-based page.
                        int page = pageNumber + 1;

                        if (pageNumber >= numPages) {
                            pageNumber = pageNumber % numPages;
                        }

                        String topic = pdfContent.getBook().getToc().getIDWithLogicalPageNumber(page, pdfContent.getFilePath());

                        if (topic != null) {
                            ArrayList<Chunk> chunks = mCore.getPageText(pageNumber);

                            if (chunks != null) {
                                for (Chunk chunk : chunks) {

                                    if (ignoreUntilFound == true) {

                                        if (lastReadChunk.content.equals(chunk.content)) {
                                            ignoreUntilFound = false;
                                        } else {
                                            continue;
                                        }

                                    } else {
                                        // A chunk with the same text as the last accepted one is
                                        // not added again.
                                        if (chunk.content != null && lastReadChunk.content.equals(chunk.content) == false) {

                                            if (chunk.content.toLowerCase().contains(hint) == true) {

                                                String strPage = getTrimmedSearchResult(chunk.content, hint);

                                                if (strPage != null) {

                                                    final Spannable finalText = new SpannableString(strPage);

                                                    // Pattern.quote makes regex characters in the hint
                                                    // match literally. Matching on a lowercased copy
                                                    // gives offsets that fit strPage when lowercasing
                                                    // keeps the length.
                                                    final Matcher matcher = Pattern.compile(Pattern.quote(hint)).matcher(strPage.toLowerCase());

                                                    while (matcher.find()) {
                                                        finalText.setSpan(new ForegroundColorSpan(Color.BLUE), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                                    }

                                                    SearchResultEntry searchEntry = new SearchResultEntry(page, finalText);

                                                    try {
                                                        // The last segment of the topic path becomes the
                                                        // topic name, and the second segment, rejoined with
                                                        // single spaces, becomes the chapter name. A path
                                                        // with fewer than two segments throws here; the
                                                        // exception is caught and the entry keeps its
                                                        // default names.
                                                        String[] sfforTopic = topic.split("/");
                                                        searchEntry.mTopicDisplayName = sfforTopic[sfforTopic.length - 1];
                                                        String[] sfforChapter = sfforTopic[1].split(" +");
                                                        searchEntry.mChapterDisplayName = getChunkString(sfforChapter, 0, sfforChapter.length);
                                                    } catch (Exception ex) {
                                                        ex.printStackTrace();
                                                    }

                                                    // An entry is kept only when the page lies in a
                                                    // chapter that isPageContained accepts.
                                                    // lastReadChunk moves only for kept entries, so a
                                                    // later back-press scan resumes after the last
                                                    // result shown.
                                                    if (isPageContained(page) == true) {

                                                        lastReadChunk = chunk;

                                                        results.add(searchEntry);
                                                        count++;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            }

            Log.d("PageProvider", "searchAllPages: done, count =" + count);

            return results;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Among the chapters that contain the page, it takes the id of the longest one. Because
     * currentLength must be greater than 0, a chapter whose end page equals its start page is
     * never chosen. If the longest chapter has a null id, the result is false even when a shorter
     * one has an id.
     */
    public boolean isPageContained(int page) {
        long length = 0;
        String id = null;
        for (Chapter chap : pdfContent.getBook().getToc().getChapters()) {
            if (chap.isPageInChapter(page)) {
                long currentLength = (chap.getEndPage() - chap.getStartPage());
                if (currentLength > length) {
                    id = pdfContent.getBook().getToc().getIDWithChapter(chap);
                    length = currentLength;
                }
            }
        }

        return id != null;
    }

    /**
     * Starts a new hint with empty hit entries, without rendering again.
     */
    public void setSearchHint(String hint) {
        this.hint = hint;
        searchEntries = new ArrayList<SearchEntry>();
        searchIndex = -1;
    }

    private boolean mshouldSaveNavHistory = false;

    public void setmShouldSaveNavHistory(boolean mshouldSaveNavHistory) {
        this.mshouldSaveNavHistory = mshouldSaveNavHistory;
    }

    /**
     * Negative pages are ignored. Asking for the same page does nothing unless refreshPage is set,
     * and that flag is cleared here once used. The page model is loaded before generateTiles so
     * the annotation methods find it.
     */
    public void gotoPage(int pageNumber) {
        if (pageNumber < 0) return;
        if (currentPage != pageNumber || refreshPage) {
            if (refreshPage) changeRefreshPage();
            this.currentPage = pageNumber;

            saveNavHistory();

            // thumb is cleared for page 0 or below, or for any page past thumbNails.size(); with
            // an empty list that means every page from 1 up.
            if (this.currentPage <= 0 || this.currentPage >= thumbNails.size() + 1)
                thumb = null;

            pdfContent.gotoPage(this.currentPage);
            pageAnnotations = bookAnnotations.getOrCreatePage(pageNumber, context);

            generateTiles(false);
        }
    }

    public void removeToolTips() {
    }

    public void saveNavHistory() {
    }

    /**
     * The view listener runs first, then the controller's page-load hook, on whichever thread
     * called this.
     */
    private void notifyListeners(boolean isZoomChange) {
        {
            if (listener != null) {
                listener.onPageLoaded(isZoomChange);
            }
        }

        // post hook here the code to be run after the new page is loaded.
        LPController.getInstance().onPageLoadComplete();
    }

    /**
     * Returns an empty array while a render is pending.
     */
    public Tile[] getTiles() {
        return pageTiles;
    }

    /**
     * The argument is used only to look up the cache. On a miss, runs are built for currentPage
     * (PDFCore page currentPage - 1) and stored under currentPage. When the core is closed, empty
     * runs are cached for that page and stay cached.
     */
    public TextRuns getTextRuns(int chapter) {
        TextRuns textRun = textRunMap.get(chapter);

        if (textRun == null) {
            if (mCore != null && mCore.isOpen())
                textRun = new TextRuns(currentPage, mCore.getTextRuns(currentPage - 1, ""));
            else
                textRun = new TextRuns(currentPage, new RectF[0]);

            textRunMap.put(currentPage, textRun);
        }

        return textRun;
    }

    /**
     * Searches a 2-by-2 box whose lower-right corner is the tap point (x-2..x, y-2..y) and passes
     * the render scale along. The run found is scaled into bitmap pixels, and its text is filled
     * in only when it is a TextWord. Any exception gives null.
     */
    public WordData findWord(float x, float y) {
        try {
            TextRuns textRuns = getTextRuns(currentPage);
            Tile[] tiles = pageTiles;

            if (textRuns == null || tiles == null || tiles.length <= 0)
                return null;

            // Pixels per page unit; for example, a 612-unit-wide page drawn 1080 px wide gives
            // about 1.765.
            float scale = tiles[0].pageW / tiles[0].sizex;

            float x0 = x - 2;
            float y0 = y - 2;

            RectF textRun = textRuns.findTextWord(x0, y0, (x0 + 2), (y0 + 2), scale);

            if (textRun != null) {
                RectF newRect = new RectF(textRun.left * scale, textRun.top * scale, textRun.right * scale, textRun.bottom * scale);

                WordData wd = new WordData();
                wd.scale = scale;
                wd.rect = newRect;
                wd.textRun = textRun;

                if (textRun instanceof TextWord) {
                    wd.word = ((TextWord) textRun).w;
                }

                return wd;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Takes its scale from the first tile and does nothing when no tile is rendered yet.
     */
    public void addHighLight(float x0, float y0, float x1, float y1, AnnotationType type, Context context) {
        if (pageTiles != null && pageTiles.length > 0)
            addHighLight(x0, y0, x1, y1, type, context, pageTiles[0].pageW / pageTiles[0].sizex);
    }

    /**
     * Collects the words inside the box; if there is no text, nothing is saved. Only HIGHLIGHT,
     * STRIKETHROUGH and UNDERLINE create an annotation, and other types return. Each run becomes a
     * region one unit taller at the bottom. After the save, every cached page is dropped, not only
     * this one.
     */
    public void addHighLight(float x0, float y0, float x1, float y1, AnnotationType type, Context context, float scale) {

        TextRuns textRuns = getTextRuns(currentPage);

        if (textRuns != null) {

            String content = textRuns.findWords(x0, y0, x1, y1, scale, context, contentURI);

            if (content == null || content.isEmpty())
                return;

            long created = System.currentTimeMillis();
            AnnotationTextBase annotation = null;

            if (type == AnnotationType.HIGHLIGHT)
                annotation = new HighLightAnnotation(pageAnnotations, content, content, created, created);
            else if (type == AnnotationType.STRIKETHROUGH)
                annotation = new StrikeThroughAnnotation(pageAnnotations, content, content, created, created);
            else if (type == AnnotationType.UNDERLINE)
                annotation = new UnderlineAnnotation(pageAnnotations, content, content, created, created);

            if (annotation == null)
                return;

            List<RectF> runs = textRuns.find(x0, y0, x1, y1, scale);

            for (RectF run : runs) {
                RectF newRect = new RectF(run);
                newRect.bottom = newRect.bottom + 1;
                annotation.addRegion(newRect);
            }

            annotation.setContentURI(contentURI);
            annotation.setUser_id(user_id);
            annotation.setBookId(AltelinCatalog.getinstance().getCurrentBook().getBookId());

            annotation.save(context);

            // The page's cached bitmap lacks the new mark, so the page is drawn again.
            clearCachedPages();
            generateTiles(false);
        }
    }

    public void setScale(float scale) {
    }

    /**
     * Replaces any earlier file at that fixed path. PNG is lossless, so the quality value of 90
     * has no effect. Failures are only printed.
     */
    public void saveBitmap(Bitmap bitmap) {
        File file = new File("/mnt/sdcard", "annotation.png");

        if (file.exists())
            file.delete();

        try {
            FileOutputStream out = new FileOutputStream(file);

            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);

            out.flush();
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores x and y as given, without scaling. Only this note is drawn onto mMainBM. That bitmap
     * is the same object held in the cache entry, so the cached tile shows the note as well. While
     * a render is pending, mMainBM is null and nothing is drawn.
     */
    public void addNote(String message, float x, float y) {

        NoteAnnotation annotation = new NoteAnnotation(pageAnnotations);
        annotation.setContent(message);
        annotation.setLocation(x, y);
        annotation.setCreated(System.currentTimeMillis());
        annotation.setUpdated(System.currentTimeMillis());
        annotation.setContentURI(contentURI);
        annotation.setUser_id(user_id);
        annotation.setBookId(AltelinCatalog.getinstance().getCurrentBook().getBookId());
        annotation.save(context);

        List<AnnotationBase> annotations = new ArrayList<AnnotationBase>();
        annotations.add(annotation);

        drawAnnotations(mMainBM, annotations);
    }

    /**
     * Each path is scaled through scaleTo with x, y and the ratio 1/mScale (about 0.567 when
     * mScale is 1.765). The colour and width of each segment are copied into a new GState. As in
     * addNote, the result is painted straight onto mMainBM instead of rendering again.
     */
    public void addDraw(float x, float y, List<FreeDrawAnnotation.RSegment> segments) {
        FreeDrawAnnotation annotation = new FreeDrawAnnotation(pageAnnotations);

        float ratio = 1.0f / getScale();

        for (FreeDrawAnnotation.RSegment segment : segments) {
            PathActions actions = segment.getPathActions();
            actions.scaleTo(x, y, ratio);

            int color = segment.gs.getColor();
            int width = segment.gs.getWidth();

            FreeDrawAnnotation.GState state = new FreeDrawAnnotation.GState(color, width);
            annotation.addSegment(new FreeDrawAnnotation.Segment(state, actions));
        }
        annotation.setUser_id(user_id);
        annotation.setBookId(AltelinCatalog.getinstance().getCurrentBook().getBookId());
        annotation.save(context);

        List<AnnotationBase> annotations = new ArrayList<AnnotationBase>();
        annotations.add(annotation);

        drawAnnotations(mMainBM, annotations);
    }

    /**
     * Deletes every FREEDRAW annotation of the current page, then drops all cached pages and
     * renders again so the strokes are gone from the bitmap.
     */
    public void deleteAllDraws() {
        List<AnnotationBase> annotations = pageAnnotations.getAnnotations();

        for (AnnotationBase annotation : annotations) {
            if (annotation.getType() == AnnotationType.FREEDRAW) {
                annotation.delete(context);
            }
        }

        clearCachedPages();
        generateTiles(false);
    }

    /**
     * Divides the tap point by the render scale to get page units and tests bounding rectangles.
     * An ASSET hit is returned at once; otherwise the last non-asset hit in list order is
     * returned.
     */
    public AnnotationBase findAnnotation(float x, float y) {
        AnnotationBase first = null;

        if (pageAnnotations == null || (pageTiles == null || pageTiles.length <= 0))
            return first;

        float scale = pageTiles[0].pageW / pageTiles[0].sizex;

        List<AnnotationBase> annotations = pageAnnotations.getAnnotations();

        for (AnnotationBase annotation : annotations) {
            if (annotation.getBoundingRect() != null && annotation.getBoundingRect().contains(x / scale, y / scale)) {
                if (annotation.getType() == AnnotationType.ASSET)
                    return annotation;
                else
                    first = annotation;
            }
        }

        return first;
    }

    /**
     * Works in page units like findAnnotation but tests homing rectangles; a HIGHLIGHT whose
     * homing rectangle holds the point is collected.
     */
    public List<AnnotationBase> findPaintedAnnots(float x, float y) {
        List<AnnotationBase> annotationBases = new ArrayList<AnnotationBase>();

        if (pageAnnotations == null || (pageTiles == null || pageTiles.length <= 0))
            return annotationBases;

        float scale = pageTiles[0].pageW / pageTiles[0].sizex;

        List<AnnotationBase> annotations = pageAnnotations.getAnnotations();

        for (AnnotationBase annotation : annotations) {
            if (annotation.getHomingRect() != null && annotation.getHomingRect().contains(x / scale, y / scale)) {

                if (annotation.getType() == AnnotationType.HIGHLIGHT) {
                    annotationBases.add(annotation);
                }
                continue;
            }

            if (annotation.getType() == AnnotationType.FREEDRAW) {
                annotationBases.add(annotation);
            }
        }


        return annotationBases;
    }

    /**
     * Returns the first ASSET whose homing rectangle, not its bounding rectangle, holds the point
     * in page units.
     */
    public AssetAnnotation findAssetAnnotation(float x, float y) {

        if (pageAnnotations == null || (pageTiles == null || pageTiles.length <= 0))
            return null;

        float scale = pageTiles[0].pageW / pageTiles[0].sizex;

        List<AnnotationBase> annotations = pageAnnotations.getAnnotations();

        for (AnnotationBase annotation : annotations) {
            if (annotation.getType() == AnnotationType.ASSET && annotation.getHomingRect() != null &&
                    annotation.getHomingRect().contains(x / scale, y / scale))
                return (AssetAnnotation) annotation;
        }

        return null;
    }

    public float getScale() {
        return mScale;
    }

    /**
     * Shares the instance lock with getTile, so it waits for a render in progress to finish before
     * it closes the core. The listener is dropped first so no later notification reaches it.
     */
    public synchronized void destroy() {
        this.listener = null;

        if (mDrawTask != null) {
            mDrawTask.cancel(true);
            mDrawTask = null;
        }

        if (mCore != null) {
            if (mCore.isOpen())
                mCore.onDestroy();

            mCore = null;
        }
    }

    /**
     * Each loadPage call evicts distant pages before it queues its own render.
     */
    private void cachePages() {
        if (pdfContent.hasNextPage()) {
            final int nextPage = currentPage + 1;
            loadPage(nextPage);
        }

        if (pdfContent.hasPreviousPage()) {
            final int prevPage = currentPage - 1;
            loadPage(prevPage);
        }
    }

    /** Use this one to load the page */
    public void generateTiles(boolean zoomChanged) {
        // Nothing renders until a core is open and gotoPage has set a page.
        if (mCore == null || mCore.isOpen() == false || currentPage < 0)
            return;

        // A cancelled AsyncTask does not run onPostExecute, so a render from an earlier request
        // cannot replace pageTiles.
        if (mDrawTask != null) {
            mDrawTask.cancel(true);
            mDrawTask = null;
        }

        // Stays null until the new tile is ready, which makes addNote, addDraw and the highlight
        // drawing do nothing in the meantime.
        mMainBM = null;

        if (zoomChanged)
            clearCachedPages();

        if (pageTileMap.containsKey(currentPage)) {
            Tile tile = pageTileMap.get(currentPage)[0];

            // The file path is compared with ==; it matches because getPatch copies this
            // instance's pdfPath reference into each tile.
            if (tile.pageZoom == zoom && tile.filePath == pdfPath) {
                pageTiles = pageTileMap.get(currentPage);
                mMainBM = pageTiles[0].bm;
                notifyListeners(zoomChanged);
                cachePages();
                return;
            }
        }

        final boolean isZoomChanged = zoomChanged;
        // Sized on the caller's thread from the current static zoom; the background task only
        // draws.
        final Tile main = getPatch(currentPage);
        // Emptied so the hit tests return early until the new tile arrives.
        pageTiles = new Tile[0];

        mDrawTask = new AsyncTask<Tile, Void, Tile>() {
            @Override
            protected Tile doInBackground(final Tile... params) {

                // Checked only before drawing; a cancel that arrives during getTile lets the
                // render finish, and its result is then not delivered.
                if (isCancelled())
                    return null;

                return getTile(params);
            }

            @Override
            protected void onPostExecute(Tile result) {
                if (result == null)
                    return;

                // Runs on the main thread. mMainBM and the cache entry hold the same bitmap, so
                // later direct drawing changes both.
                mMainBM = result.bm;
                pageTiles = new Tile[]{result};
                thumb = null;
                notifyListeners(isZoomChanged);
                pageTileMap.put(currentPage, pageTiles);
                cachePages();
            }
        };

        mDrawTask.execute(main);
    }

    /**
     * Keeps only currentPage - 1 to currentPage + 1 (pages 4, 5 and 6 when on page 5) and recycles
     * the bitmaps of the rest.
     */
    private void optimizeCachePages() {
        Iterator<Integer> iterator = pageTileMap.keySet().iterator();

        while (iterator.hasNext()) {
            int page = iterator.next();

            if (page < currentPage - 1 || page > currentPage + 1) {
                Tile[] tiles = pageTileMap.remove(page);
                if (tiles.length > 0 && tiles[0].bm != null) {
                    tiles[0].bm.recycle();
                }
            }
        }
    }

    /**
     * Recycles every cached bitmap, including the one mMainBM points at, so callers follow it with
     * generateTiles, which resets mMainBM before it renders.
     */
    public void clearCachedPages() {
        Iterator<Integer> iterator = pageTileMap.keySet().iterator();

        while (iterator.hasNext()) {
            int page = iterator.next();
            Tile[] tiles = pageTileMap.remove(page);
            if (tiles.length > 0 && tiles[0].bm != null) {
                tiles[0].bm.recycle();
            }
        }
    }

    /**
     * Eviction runs first and may remove stale entries. A page that is already cached, a closed
     * core or a negative page leaves nothing to do.
     */
    private void loadPage(final int page) {

        optimizeCachePages();

        if (pageTileMap.containsKey(page) == true)
            return;

        if (mCore == null || mCore.isOpen() == false || page < 0)
            return;

        final Tile main = getPatch(page);

        // The task is not kept anywhere, so generateTiles and destroy cannot cancel it. Its result
        // is stored under its own page number.
        AsyncTask<Tile, Void, Tile> drawTask = new AsyncTask<Tile, Void, Tile>() {
            @Override
            protected Tile doInBackground(final Tile... params) {
                return getTile(params);
            }

            @Override
            protected void onPostExecute(Tile result) {
                if (result == null)
                    return;

                pageTileMap.put(page, new Tile[]{result});
            }
        };

        drawTask.execute(main);
    }

    /**
     * sc = zoom * BW / pageWidth makes the bitmap BW * zoom wide and keeps the page's shape. A 612
     * x 792 page with BW 1080 and zoom 1.15 gives sc ≈ 2.029 and a 1242 x 1607 bitmap. The patch
     * covers the whole page from the origin, and the tile is tagged with the current zoom and path
     * for the cache check.
     */
    private Tile getPatch(int pageNum) {
        PointF size = mCore.getPageSize(pageNum - 1);
        int bw = (int) BW;
        int bh = (int) BH;
        float sc = zoom * bw / size.x;
        Point pageSize = new Point((int) (size.x * sc), (int) (size.y * sc));

        Tile main = new Tile();
        main.patchX = 0;
        main.patchY = 0;
        main.sizex = size.x;
        main.sizey = size.y;
        main.pageW = pageSize.x;
        main.pageH = pageSize.y;
        main.patchW = pageSize.x;
        main.patchH = pageSize.y;
        main.page = pageNum;
        main.px = (int) size.x;
        main.py = (int) size.y;
        main.filePath = pdfPath;
        main.pageZoom = zoom;

        return main;
    }

    /**
     * Synchronized, so current-page renders and prefetch renders run one at a time. A bitmap of
     * the right size is reused; otherwise a new ARGB_8888 one is made, 4 bytes per pixel, about 8
     * MB for 1242 x 1607. Any Throwable, including an OutOfMemoryError, is logged and gives null,
     * so the task posts nothing.
     */
    private synchronized Tile getTile(Tile[] params) {
        Tile tile = params[0];
        try {
            if (tile.bm == null || tile.bm.getWidth() != tile.pageW || tile.bm.getHeight() != tile.pageH)
                tile.bm = Bitmap.createBitmap((int) tile.pageW, (int) tile.pageH, Bitmap.Config.ARGB_8888);

            mCore.drawPage(tile.page - 1, tile.bm, tile.pageW, tile.pageH, tile.patchX, tile.patchY, tile.patchW, tile.patchH);
            // Every render writes mScale, including the neighbour pages prefetched by loadPage. It
            // therefore holds the scale of the page rendered last, which is not always the current
            // page.
            // A render sized for an earlier zoom is discarded rather than tagged with the new one.
            if (tile.pageZoom != zoom)
                return null;
            mScale = tile.pageW / tile.sizex;

            // A blank hint skips the search entirely.
            if (hint != null && hint.trim().length() > 0) {
                // Hits come back in page units and are scaled by mScale into bitmap pixels, both
                // for drawing and for searchEntries.
                RectF[] hits = mCore.searchPage(tile.page - 1, hint);

                if (hits != null) {
                    Canvas canvas = new Canvas(tile.bm);
                    Paint paint = new Paint();

                    /* Start - Highlight in Blue */
                    paint.setColor(Color.BLUE);
                    // Alpha 125 of 255 is about half opaque, so the text stays readable under the
                    // shading.
                    paint.setAlpha(125);
                    paint.setStrokeWidth(2);
                    paint.setStrokeCap(Paint.Cap.SQUARE);
                    paint.setStyle(Paint.Style.FILL_AND_STROKE);
                    /* End - Highlight in Blue */

                    for (RectF rect : hits) {
                        RectF newRect = new RectF(rect.left * mScale, rect.top * mScale, rect.right * mScale, rect.bottom * mScale);
                        SearchEntry entry = new SearchEntry(newRect);
                        searchEntries.add(entry);
                        canvas.drawRect(newRect, paint);
                    }
                }
            }

            // Uses the model of tile.page, not pageAnnotations, so prefetched neighbours get their
            // own marks. Drawing order puts search shading under annotations, and annotations
            // under hotspots.
            drawAnnotations(tile.bm, getPageAnnotations(tile.page).getAnnotations());

            drawHotspots(tile, tile.page);

        } catch (Throwable e) {
            Log.e(TAG, "" + e);
            return null;
        }

        return tile;
    }

    private PageModel getPageAnnotations(int page) {
        return bookAnnotations.getOrCreatePage(page, context);
    }

    private TspManager mTspManager;

    public ArrayList<Bitmap> getThumbs() {

        ArrayList<Bitmap> thumbs = new ArrayList<Bitmap>();

        return thumbs;
    }

    /**
     * Width keeps the page's shape: a 612 x 792 page with a height of 200 gives 154 px. The whole
     * page is drawn, then a black outline, and the label is drawn with its baseline at the
     * vertical centre, so the text sits just above the middle.
     */
    public Bitmap getThumbnail(int page, int label, int pageHeight) {

        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);


        mPaint.setColor(Color.BLACK);
        mPaint.setStrokeWidth(0);
        mPaint.setStrokeCap(Paint.Cap.SQUARE);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(14);
        mPaint.setTextAlign(Paint.Align.CENTER);


        PDFCore core = mCore;
        PointF size = core.getPageSize(page - 1);
        int width = (int) (pageHeight / size.y * size.x);
        Bitmap thumb = Bitmap.createBitmap(width, pageHeight, Bitmap.Config.ARGB_8888);

        core.drawPage(page - 1, thumb, width, pageHeight, 0, 0, width, pageHeight);
        Canvas canvas = new Canvas(thumb);

        // The last page's outline is one pixel narrower.
        int rectWidth = page == mCore.countPages() ? width - 1 : width;

        canvas.drawRect(new Rect(0, 0, rectWidth, pageHeight), mPaint);
        canvas.drawText(String.valueOf(label), width / 2, pageHeight / 2, mPaint);
        return thumb;
    }

    /**
     * True when any ASSET annotation on the current page has the same content type, or when the
     * content is homework and the page has any ASSET annotation at all. pageAnnotations must be
     * set.
     */
    public boolean isAnnotatedAsset(Content content) {
        boolean ishw = content.isHomeWork();

        List<AnnotationBase> anns = pageAnnotations.getAnnotations();

        for (AnnotationBase annotation : anns) {
            if (annotation.getType() == AnnotationType.ASSET) {
                if (((AssetAnnotation) annotation).getContentType() == content.getContentType() || ishw)
                    return true;
            }
        }

        return false;
    }

    /**
     * The location and size are stored as given. After the save, the cache is cleared and the page
     * rendered again so the asset mark appears.
     */
    public void annotateAsset(ContentConstant.ContentTypes contentTypes, float x, float y, float w, float h) {
        AssetAnnotation annotation = new AssetAnnotation(pageAnnotations);

        annotation.setContentType(contentTypes);
        annotation.setLocation(x, y);
        annotation.setSize(w, h);
        annotation.setBookId(AltelinCatalog.getinstance().getCurrentBook().getBookId());

        annotation.save(context);

        clearCachedPages();
        generateTiles(false);
    }

    /**
     * Returns an empty list when the core is closed; otherwise PDFCore's text for the 0-based page
     * currentPage - 1.
     */
    public ArrayList<Chunk> getContentText() {
        if (mCore == null || mCore.isOpen() == false)
            return new ArrayList<Chunk>();

        return mCore.getPageText(currentPage - 1);
    }

    public List<AssetAnnotation> getAssets() {
        List<AssetAnnotation> assetAnnotations = new ArrayList<AssetAnnotation>();

        List<AnnotationBase> anns = pageAnnotations.getAnnotations();

        for (AnnotationBase annotation : anns) {
            if (annotation.getType() == AnnotationType.ASSET)
                assetAnnotations.add((AssetAnnotation) annotation);
        }

        return assetAnnotations;
    }

    /**
     * Only the hit tests are affected: they return nothing until the next render, and the cache is
     * left as it is.
     */
    public void resetTiles() {
        pageTiles = new Tile[0];
    }

    /**
     * Puts a tooltip view anchored to a 100 x 100 rectangle whose top-left corner is at the
     * parent's centre.
     */
    public void addToolTipViews(ViewGroup parent) {
        ToolTip toolTip = new ToolTip()
                .withText("A beautiful Button")
                .withColor(parent.getResources().getColor(android.R.color.holo_red_dark))
                .withShadow();

        CustomToolTipView toolTipView = new CustomToolTipView(parent.getContext());

        final int centerX = parent.getWidth() / 2;
        final int centerY = parent.getHeight() / 2;

        toolTipView.setToolTip(toolTip, new Rect(centerX, centerY, (centerX + 100), (centerY + 100)));
        parent.addView(toolTipView);
    }

    public TextRuns getCurrentPageTextRuns() {
        return getTextRuns(getCurrentPage());
    }

    /**
     * Only HIGHLIGHT makes an annotation; other types and an empty list return without saving.
     * Each run is padded by one unit at the top and the bottom, and a null colour keeps the
     * annotation's default. The mark is painted straight onto mMainBM, which the cache entry
     * shares, without rendering again.
     */
    public void addHighLightForSelectedText(List<RectF> runs, AnnotationType type, Context context, Integer color) {
        if (runs.size() > 0) {
            String content = TextRuns.getContentFromTextWords(runs);
            long created = System.currentTimeMillis();

            if (content == null)
                return;

            AnnotationTextBase annotation = null;

            if (type == AnnotationType.HIGHLIGHT)
                annotation = new HighLightAnnotation(pageAnnotations, content, content, created, created);

            if (annotation == null)
                return;

            for (RectF run : runs) {
                RectF newRect = new RectF(run);
                newRect.top = newRect.top - 1;
                newRect.bottom = newRect.bottom + 1;
                annotation.addRegion(newRect);
            }

            if (color != null)
                annotation.setFG(color);

            annotation.setContentURI(contentURI);
            annotation.setUser_id(user_id);
            annotation.setBookId(AltelinCatalog.getinstance().getCurrentBook().getBookId());

            annotation.save(context);

            List<AnnotationBase> annotations = new ArrayList<AnnotationBase>();
            annotations.add(annotation);

            drawAnnotations(mMainBM, annotations);
        }
    }

    /**
     * Uses mScale for every annotation and lets AnnotationPainter pick a painter from each
     * annotation. A null list or bitmap does nothing.
     */
    private void drawAnnotations(Bitmap bm, List<AnnotationBase> annotations) {
        if (annotations == null || bm == null)
            return;

        Canvas canvas = new Canvas(bm);

        float scale = getScale();

        PaintArgs args = new PaintArgs(canvas, scale, context);

        for (AnnotationBase annotation : annotations) {
            AnnotationPainter.getPainter(annotation).draw(args, annotation);
        }
    }

    /**
     * Joins the words of the runs, putting a space after each, so the result ends with a space.
     */
    private String getContentFromTextWords(List<TextWord> runs) {
        StringBuilder builder = new StringBuilder();

        for (TextWord textWord : runs) {
            builder.append(textWord.w + " ");
        }

        return builder.toString();
    }

    /**
     * Follows the same lookup as getTextRuns: on a miss, words are built for currentPage and
     * cached under currentPage, and an empty array is used when the core is closed.
     */
    public TextWords getNativeTextWords(int chapter) {
        TextWords textWords = nativeTextWordmap.get(chapter);

        if (textWords == null) {
            if (mCore != null && mCore.isOpen())
                textWords = new TextWords(currentPage, mCore.getNativeTextWords(currentPage - 1), mCore);
            else
                textWords = new TextWords(currentPage, new TextWord[0], mCore);

            nativeTextWordmap.put(currentPage, textWords);
        }

        return textWords;
    }

    /**
     * Hotspot rectangles are fractions of the bitmap size. Transparent hotspots are filled with a
     * colour; the assessment classes and "activity" get the assessment colour. The others draw an
     * icon at the rectangle's top-left corner, using variant 1 for the assessment classes only, so
     * "activity" gets the default icon. Only content marked as a hotspot and shown in the live
     * page is drawn.
     */
    private void drawHotspots(Tile tile, int pageNumber) {

        List<Content> hotspots = hsManager.getHotspotsOfPage(pageNumber);

        if (hotspots == null)
            return;

        for (Content content : hotspots) {
            Canvas canvas = new Canvas(tile.bm);

            if (content.isHotspot() && content.showInLivePage) {

                if (content.isTransparent()) {


                    RectF newRect = getConvertedHsRectF(content.getHsRect(), tile.bm.getWidth(), tile.bm.getHeight());

                    // REFERENCE TO THE PAINT OBJECT
                    Paint p = new Paint();
                    p.setStyle(Paint.Style.FILL);

                    if (content.getmClassString().equals("assessment-insti-tests")
                            || content.getmClassString().equals("activity")
                            || content.getmClassString().equals("assessment-practice-tests")
                            || content.getmClassString().equals("assessment-subjective-test")
                            || content.getmClassString().equals("assessment-mock"))

                        p.setColor(HotspotManager.getAssessmentHsColor());
                    else
                        p.setColor(HotspotManager.getDefaultHsColor());

                    // DRAWING THE RECTANGLE
                    canvas.drawRect(newRect, p);

                    continue;
                }


                Bitmap icon;

                if (content.getmClassString().equals("assessment-insti-tests")
                        || content.getmClassString().equals("assessment-practice-tests")
                        || content.getmClassString().equals("assessment-subjective-test")
                        || content.getmClassString().equals("assessment-mock"))

                    icon = hsManager.getHotspotIcon(content.getContentType(), 1);
                else
                    icon = hsManager.getHotspotIcon(content.getContentType(), 0);

                if (icon != null) {

                    RectF newRect = getConvertedHsRectF(content.getHsRect(), tile.bm.getWidth(), tile.bm.getHeight());

                    canvas.drawBitmap(icon, newRect.left, newRect.top, new Paint());
                }

            }
        }
    }

    /**
     * Takes x and y in bitmap pixels and returns the first matching hotspot. It finds nothing
     * until mMainBM exists.
     */
    public Content findHotspot(float x, float y) {
        List<Content> hotspots = hsManager.getHotspotsOfPage(currentPage);

        if (hotspots == null)
            return null;

        for (Content content : hotspots) {
            if (content.getHsRect() != null && mMainBM != null && content.isHotspot() && content.showInLivePage) {
                RectF newRect = getConvertedHsRectF(content.getHsRect(), mMainBM.getWidth(), mMainBM.getHeight());

                if (newRect.contains(x, y))
                    return content;
            }
        }

        return null;
    }

    /**
     * The TSP button is shown only on the chapter's start page, and only when published content
     * exists; on any other page it is hidden.
     */
    public void drawTspAssests() {
        if (mTspManager == null)
            mTspManager = new TspManager();

        ArrayList<Content> assests = pdfContent.getmCurrentPublishedContentList();

        if (pdfContent.getStartPage() == currentPage && assests.size() > 0) {
            mTspManager.showTspButton();
            mTspManager.drawTspAssestsView();

        } else {
            mTspManager.hideTspButton();
        }
    }

    /**
     * Bitmap of the current page, shared with its cache entry; null between generateTiles and the
     * end of the render.
     */
    private Bitmap mMainBM;
    private HotspotManager hsManager;

    /**
     * Treats the rectangle as fractions of the bitmap: a left of 0.25 on a 1080-wide bitmap gives
     * 270.
     */
    private RectF getConvertedHsRectF(RectF hsRect, int bmW, int bmH) {

        RectF newRect = new RectF(hsRect.left * bmW, hsRect.top * bmH, hsRect.right * bmW, hsRect.bottom * bmH);

        return newRect;
    }

    /**
     * Needs a rendered page; it throws a NullPointerException while mMainBM is null.
     */
    public RectF getConvertedHsRectF(RectF hsRect) {
        RectF newRect = new RectF(hsRect.left * mMainBM.getWidth(), hsRect.top * mMainBM.getHeight(), hsRect.right * mMainBM.getWidth(), hsRect.bottom * mMainBM.getHeight());
        return newRect;
    }

    /**
     * Divides the point by mScale to turn bitmap pixels into page units before the lookup.
     */
    public void getNearestTextWord(PointF point) {
        PointF point2 = new PointF(point.x / getScale(), point.y / getScale());
        mCore.getNativeTextWordNearestToPoint(point2, currentPage - 1);

    }

    /**
     * Converts both ends to page units, finds the word nearest each one, and keeps every word
     * whose index lies between them, inclusive, in array order. When the drag runs backwards, so
     * the first index is greater, the list is empty. An exception, such as a null nearest word, is
     * logged and whatever was collected so far is returned.
     */
    public List<RectF> getListOfSelectedTextWords(float x0, float y0, float x1, float y1) {
        List<RectF> selectedTextWrds = new ArrayList<>();
        float scale = getScale();
        PointF pt0 = new PointF(x0 / scale, y0 / scale);
        PointF pt1 = new PointF(x1 / scale, y1 / scale);

        TextWord nearestTW1 = mCore.getNativeTextWordNearestToPoint(pt0, currentPage - 1);
        TextWord nearestTW2 = mCore.getNativeTextWordNearestToPoint(pt1, currentPage - 1);

        TextWord[] allTextWrds = mCore.getNativeTextWords(currentPage - 1);

        try {
            for (TextWord iterTW : allTextWrds) {
                if (iterTW.getIndex() >= nearestTW1.getIndex() && (iterTW.getIndex() <= nearestTW2.getIndex())) {
                    selectedTextWrds.add(iterTW);
                }
            }
        } catch (Exception ex) {
            Log.d("TextWords - getslistselected - ", ex.getMessage());
        }
        return selectedTextWrds;
    }

    /**
     * Reports 0 x 0 while no page bitmap is ready.
     */
    public Point getSize() {
        if (mMainBM != null)
            return new Point(mMainBM.getWidth(), mMainBM.getHeight());
        else return new Point(0, 0);
    }

    public List<Content> getHotspots() {
        return hsManager.getHotspotsOfPage(currentPage);
    }
}
