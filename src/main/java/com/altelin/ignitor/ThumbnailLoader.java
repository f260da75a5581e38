/*
 * Renders page thumbnails for a book made of several PDFs on a background thread and caches them
 * by global page number. Requested pages go onto a LIFO stack. A worker thread pops each page,
 * maps it to a PDF index and a page inside that PDF through the navigation handler, renders it
 * through a page provider, stores it in the cache and notifies the listener. An atomic flag keeps
 * the worker from being started again while one is draining the stack. getThumbnail serves cached
 * entries or renders a miss directly on the calling thread.
 */
package com.altelin.ignitor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.altelin.android.content.manager.PDFContent;
import com.altelin.android.content.manager.PageProvider;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.content.InValidContentException;
import com.altelin.livepage.utils.Book;
import com.altelin.livepage.utils.Chapter;
import com.altelin.ui.tools.Utils;

import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class ThumbnailLoader {

    private InterPdfNavigationHandler mInterPdfNavigationHandler;
    private int mCurPage;
    private Activity mActivity;
    private int mThumbnailCount;
    private Bitmap mLoadingPlaceHolder;
    /**
     * True while a worker thread is draining the stack, so loadThumbnailAsync starts a new worker
     * only when none is running.
     */
    private AtomicBoolean mIsLoadInProgress;
    /**
     * Keyed by global page number, counted from 1 across all PDFs of the book.
     */
    private ConcurrentHashMap<Integer, ThumbnailDetails> bitmapCache;
    /**
     * LIFO, so the page requested most recently is rendered first.
     */
    private Stack<Integer> toLoadStack;
    /**
     * Page size handed to every PageProvider, separate from the thumbnail dimensions below.
     */
    private int width, height;
    /**
     * The provider and chapter are reused for consecutive pages of the same PDF and rebuilt only
     * when curChapterIndex changes.
     */
    private PageProvider curPageProvider = null;
    private Book mBook;
    private Chapter curChapter = null;
    private int curChapterIndex;
    private int pages[];

    public int getThumbnailCount() {
        return mThumbnailCount;
    }

    private final int mThumbnailWidth, mThumbnailHeight;
    private ThumbnailLoadListener mLoadListener;

    public ThumbnailLoader(int thumbnailCount, InterPdfNavigationHandler interPdfNavigationHandler, Book book, Activity activity, int width, int height, int curPage, ThumbnailLoadListener listener) {
        mLoadListener = listener;
        mIsLoadInProgress = new AtomicBoolean();
        bitmapCache = new ConcurrentHashMap<>();
        mThumbnailCount = thumbnailCount;
        mInterPdfNavigationHandler = interPdfNavigationHandler;

        mBook = book;
        mActivity = activity;

        this.width = width;
        this.height = height;
        mCurPage = curPage;
        toLoadStack = new Stack<>();
        // This height is the target height for getThumbnail, and the placeholder is scaled to 140
        // by 190 dp.
        mThumbnailHeight = Utils.dpToPx(190);
        mThumbnailWidth = Utils.dpToPx(140);
        // Only the current page is queued at first, and only if it lies in 1..thumbnailCount.
        insertValuesInStack(curPage, curPage);
        startLoadingThumbnails();
    }

    public Bitmap getLoadingPlaceHolderBitmap() {
        return mLoadingPlaceHolder;
    }

    public interface ThumbnailLoadListener {
        void onThumbnailLoaded(ThumbnailDetails thumbnailDetails);
    }

    private void startLoadingThumbnails() {
        mIsLoadInProgress.set(true);
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                mIsLoadInProgress.set(true);
                // The placeholder is decoded on the worker's first run and then reused as the
                // fallback bitmap when no provider could be built.
                if (mLoadingPlaceHolder == null) {
                    mLoadingPlaceHolder = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.thumbnail_loading);
                    mLoadingPlaceHolder = Bitmap.createScaledBitmap(mLoadingPlaceHolder, mThumbnailWidth, mThumbnailHeight, false);

                }
                while (!toLoadStack.isEmpty()) {
                    int page = toLoadStack.pop();
                    // Pages already cached are skipped, so a page pushed several times is rendered
                    // once.
                    if (!bitmapCache.containsKey(page)) {

                        ThumbnailDetails thumbnailDetails = getThumbnailDetails(page);
                        bitmapCache.put(page, thumbnailDetails);
                        // The callback runs on the worker thread, not on the UI thread.
                        if (mLoadListener != null)
                            mLoadListener.onThumbnailLoaded(thumbnailDetails);

                    }
                }
                // After clearing the flag the stack is checked again. A page pushed after the
                // loop's last empty check saw the flag still set and started no worker, so it is
                // picked up here. compareAndSet lets only one of this thread and a concurrent
                // caller start the next worker.
                mIsLoadInProgress.set(false);
                if (!toLoadStack.isEmpty() && mIsLoadInProgress.compareAndSet(false, true)) {
                    startLoadingThumbnails();
                }
            }
        });
        t.start();
    }

    /**
     * Pages outside 1..thumbnailCount are not queued, but the worker may still start and find an
     * empty stack.
     */
    public void loadThumbnailAsync(int page) {
        insertValuesInStack(page, page);
        if (mIsLoadInProgress.compareAndSet(false, true)) {
            startLoadingThumbnails();
        }
    }

    /**
     * Pushes pages from curPage down to prev, so prev ends on top and is popped first. For example
     * (5, 3) pushes 5, 4, 3 and 3 renders first.
     */
    private void insertValuesInStack(int curPage, int prev) {
        for (int i = curPage; i >= prev; i--) {
            if (i > 0 && i <= mThumbnailCount) {
                toLoadStack.push(i);
            }
        }
    }

    /**
     * The content page is the global page minus the pages the handler counts before that PDF. For
     * example, global page 12 in PDF 1 with 10 pages before it gives content page 2.
     */
    private ThumbnailDetails getThumbnailDetails(int page) {
        int pdfIndex = mInterPdfNavigationHandler.getChapterForProgress(page);
        int contentPage = page - mInterPdfNavigationHandler.getTotalPagesUptoPdfIndex(pdfIndex);
        if (curChapter == null || curChapterIndex != pdfIndex) {
            curChapterIndex = pdfIndex;
            curChapter = getChapter(pdfIndex);
            curPageProvider = getPageProvider(curChapter);
        }
        // When provider creation failed, the placeholder bitmap is stored in its place.
        Bitmap b = curPageProvider != null ? curPageProvider.getThumbnail(contentPage, page, mThumbnailHeight) : mLoadingPlaceHolder;
        return new ThumbnailDetails(curChapter, contentPage, pdfIndex, b);
    }

    /**
     * Same page mapping as getThumbnailDetails, but it builds a fresh chapter and provider on
     * every call and leaves the fields the worker reuses untouched.
     */
    private ThumbnailDetails getThumbnailDetail(int page) {
        int pdfIndex = mInterPdfNavigationHandler.getChapterForProgress(page);
        int contentPage = page - mInterPdfNavigationHandler.getTotalPagesUptoPdfIndex(pdfIndex);
        Chapter c = getChapter(pdfIndex);
        PageProvider p = getPageProvider(c);
        Bitmap b = p != null ? p.getThumbnail(contentPage, page, mThumbnailHeight) : mLoadingPlaceHolder;

        return new ThumbnailDetails(c, contentPage, pdfIndex, b);
    }

    private Chapter getChapter(int pdfIndex) {
        // The first chapter of a PDF stands for the whole PDF when building its provider.
        return mBook.getBookPdfs().get(pdfIndex).chapterList.get(0);
    }

    /**
     * Synchronized, so the worker and direct getThumbnail callers build providers one at a time.
     * Any exception is printed and null is returned, and callers then fall back to the
     * placeholder.
     */
    private synchronized PageProvider getPageProvider(Chapter chapter) {

        try {
            PDFContent content = new PDFContent(chapter.getPhysicalPath(), chapter.getLogicalPath(), mActivity);

            String mContentUri = chapter.getLogicalPath();
            String clientId = Integer.toString(DeviceUtils.getUserID(mActivity, "LivePage"));

            return new PageProvider(content.getFilePath(), width, height, mActivity, content, mContentUri, clientId);
        } catch (InValidContentException exception) {
            exception.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();

        }

        return null;

    }

    /**
     * A miss is rendered synchronously on the caller's thread and is neither stored in the cache
     * nor queued.
     */
    public ThumbnailDetails getThumbnail(int page) {
        if (!bitmapCache.containsKey(page)) {
            return getThumbnailDetail(page);
        } else {
            return bitmapCache.get(page);
        }
    }

    /**
     * Counts the pages the worker has finished so far.
     */
    public int getBitMapCount() {
        return bitmapCache.size();
    }
}
