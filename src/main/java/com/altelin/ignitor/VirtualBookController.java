/*
 * Turns the virtual book built from the intent's PDFContent into numbered logical pages and
 * translates each logical page number to a content page inside one of the chapters merged into
 * that logical page. When navigation reaches a chapter other than the loaded one, it loads that
 * chapter's file and rebuilds the PageProvider. Otherwise it asks the existing provider to show
 * the page. Before navigation, initialize() must have created the provider, and
 * mCurrentLogicalPage must be set, either by goToFirstPage or goToBookMarkPage or by
 * setCurrentLogicalPage. Jumps of more than one page are kept on a bounded history stack so
 * goToHistoryPage can return to them.
 */
package com.altelin.ignitor;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.altelin.android.constants.Constants;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.content.manager.LPController;
import com.altelin.android.content.manager.PDFContent;
import com.altelin.android.content.manager.PageProvider;
import com.altelin.android.datamodels.AccessInfo;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.content.InValidContentException;
import com.altelin.ignitor.application.Preferences;
import com.altelin.livepage.utils.Chapter;

import java.util.List;
import java.util.Stack;

/**
 * This Controller maps the logical page numbers of the virtual book to the content pages
 * of its chapters and manages page navigation, the seek bar update and the page history.
 */
public class VirtualBookController {

    private final PDFFragment mPdfFragment;
    private final FragmentActivity mActivity;
    /**
     * Preference key for the stored text-to-speech count; the constructor copies it into the
     * LPController, defaulting to 0.
     */
    public static final String PREF_AN_TTSCOUNT = "pdf_an_ttscount";
    private final PDFContent mPdfContent;
    private final String mUserId;
    private final LPController mLPController;
    private int mainViewWidth, mainViewHeight;
    private PageProvider mPageProvider;
    private String mContentUri;
    private String mLogicalUri;
    /**
     * Capacity of pageHistory; when it is full, the oldest entry at the bottom of the stack is
     * dropped before a new one is pushed.
     */
    private static final int PAGE_HISTORY_LIMIT = 10;
    private Stack<Integer> pageHistory = new Stack<>();
    private LPUsageHandler mLpUsageHandler;
    /**
     * goToHistoryPage sets this to false so the jump back is not pushed again; updatePageHistory
     * resets it to true on every page change after the first.
     */
    private boolean savePageHistory = true;
    /**
     * Logical page currently shown, or -1 before the first page change, which makes
     * updateCurrentPageNumber skip transitions and history.
     */
    private int currentPageNumber = -1;
    /**
     * While non-null, goToPage does not return early for the page already shown, and openPage
     * passes the hint to the provider before turning the page.
     */
    private String searchHint;
    private VirtualBook.LogicalPage mCurrentLogicalPage;
    private List<VirtualBook.LogicalPage> mLogicalPageList;
    /**
     * Static, so every new controller replaces it, and getVirtualBook returns the book of the most
     * recently constructed controller.
     */
    private static VirtualBook mVirtualBook;

    private enum Direction {
        FORWARD,
        BACKWARD
    }

    public VirtualBookController(int mainViewWidth, int mainViewHeight, PDFFragment pdfFragment) {
        this.mActivity = pdfFragment.getActivity();
        this.mPdfFragment = pdfFragment;
        final Intent intent = this.mActivity.getIntent();
        this.mPdfContent = new PDFContent(intent, this.mActivity);
        this.mLPController = new LPController(mPdfFragment);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.mActivity.getBaseContext());
        this.getLPController().ttsCount = prefs.getInt(PREF_AN_TTSCOUNT, 0);
        // The content URI is the decoded path of the intent's data; the logical URI falls back to
        // it when the CONTENT_ID extra is missing.
        this.mContentUri = Uri.decode(intent.getData().getEncodedPath());
        this.mLogicalUri = intent.getExtras().getString("CONTENT_ID");
        this.mUserId = String.valueOf(DeviceUtils.getUserID(mActivity, "LivePage"));
        if (this.mLogicalUri == null) {
            this.mLogicalUri = this.mContentUri;
        }
        this.mainViewWidth = mainViewWidth;
        this.mainViewHeight = mainViewHeight;
        mVirtualBook = new VirtualBook(mPdfContent);
        mLogicalPageList = mVirtualBook.getLogicalPageList();
    }

    /**
     * The new size reaches a PageProvider only when initializePageProvider next creates one; a
     * reused provider keeps its old size.
     */
    public void updateDisplay(int mainViewWidth, int mainViewHeight) {
        this.mainViewHeight = mainViewHeight;
        this.mainViewWidth = mainViewWidth;
    }

    /**
     * Reuses the existing provider when it already points at the same PDF file and only updates
     * its content URI; otherwise destroys the old provider before creating one with the current
     * view size.
     */
    private void initializePageProvider() throws InValidContentException {
        if (mPageProvider != null) {
            if (mPageProvider.getPdfPath().equals(mPdfContent.getFilePath())) {
                // Same file: reuse the existing provider
                mPageProvider.setContentUri(mLogicalUri);
                return;
            }
            mPageProvider.destroy();
        }

        mPageProvider = new PageProvider(mContentUri, mainViewWidth, mainViewHeight, mActivity, mPdfContent, mLogicalUri, mUserId);
    }

    public void initialize() throws InValidContentException {
        // Hands the current PDFContent to the LPController and takes its file path as the content
        // URI, so this also works after setMainContent has re-initialised the content for another
        // chapter.
        mContentUri = (mLPController.content = mPdfContent).getFilePath();
        initializePageProvider();
        mLPController.pageProvider = mPageProvider;
        // The main view drops its old provider before receiving the one that may just have been
        // replaced.
        mLPController.viewHolder.mMainView.removeProvider();
        mLPController.viewHolder.mMainView.setPageProvider(getPageProvider());
    }

    private void supportOlderVersion() {
        // Fills a missing end page from the page count, e.g. start page 5 and numPages 10 give end
        // page 5 + 10 - 1 = 14; needs mPageProvider to exist.
        if (mPdfContent.getEndPage() == 0) mPdfContent.setEndPage(mPageProvider.numPages + (mPdfContent.getStartPage() - 1));
    }

    public void goToNextPage() {
        // Only the upper bound is checked here; a target outside 1..count is ignored by goToPage
        // anyway.
        if (this.currentPageNumber + 1 <= mVirtualBook.getLogicalPageCount()) {
            this.mLPController.createNextPageTransition();
            goToPage(this.currentPageNumber + 1);
        }
    }

    public void goToPrevPage() {
        final int prevPageIndex = this.currentPageNumber - 1;
        if (prevPageIndex >= 1 && prevPageIndex <= mVirtualBook.getLogicalPageCount()) {
            this.mLPController.createPrevPageTransition();
            goToPage(prevPageIndex);
        }
    }

    public void refreshCurrentPage() {
        goToPage(this.currentPageNumber, true);
    }

    public void goToPage(final int logicalPageNumber) {
        goToPage(logicalPageNumber, false);
    }

    /**
     * Resolves the page through mCurrentLogicalPage, which must already be set. If that logical
     * page covers the number, it opens the page directly when the loaded chapter holds it, or
     * loads the first merged chapter that holds it and that setMainContent accepts. Otherwise
     * setCurrentLogicalPage switches to the covering logical page and the call repeats once.
     * Numbers outside 1..count, or pages whose chapter is refused, are dropped without any change.
     */
    private void goToPage(final int logicalPageNumber, final boolean forceRefresh) {
        if (logicalPageNumber == this.currentPageNumber && searchHint == null && !forceRefresh)
            return;

        if (logicalPageNumber >= 1 && logicalPageNumber <= mVirtualBook.getLogicalPageCount()) {
            final int contentPageNumber=mCurrentLogicalPage.getContentPageNumberFromLogical(logicalPageNumber);
            if (mCurrentLogicalPage.logical.contains(logicalPageNumber)) {
                if (mPdfContent.getmCurrentChapter().isPageInChapter(contentPageNumber)) {
                    setLastVisitedTopic(contentPageNumber);
                    // Must come before openPage, which records the usage milestone from
                    // currentPageNumber.
                    updateCurrentPageNumber(logicalPageNumber);
                    openPage(contentPageNumber);
                } else for (final Chapter chapter : mCurrentLogicalPage.mergedChapters) {
                    if (chapter.isPageInChapter(contentPageNumber) && setMainContent(chapter, logicalPageNumber)) {
                        setLastVisitedTopic(contentPageNumber);
                        updateCurrentPageNumber(logicalPageNumber);
                        openPage(contentPageNumber);
                        break;
                    }
                }
            } else if (setCurrentLogicalPage(logicalPageNumber)) {
                // currentPageNumber is still the old value, so the early-return check does not
                // stop this second attempt.
                goToPage(logicalPageNumber);
            }
        }
    }

    /**
     * Stores the display name of the merged chapter containing the page, keyed by the book id. If
     * two chapters contain it, the loop stops at the second and its name wins; if none does, null
     * is stored.
     */
    private void setLastVisitedTopic(final int contentPageNumber) {
        int count = 0;
        int i = 0;
        String topicDisplayName = null;
        for (final Chapter chapter : mCurrentLogicalPage.mergedChapters) {
            if (i == 0) {
                i++;
                chapter.getDisplayName().getDisplayName();
            }
            if (chapter.isPageInChapter(contentPageNumber)) {
                count++;
                topicDisplayName = chapter.getDisplayName().getDisplayName();
                if (count == 2) break;
            }
        }
        Preferences.getInstance(this.mActivity.getBaseContext()).setPdfTopic(mPdfContent.getmCurrentChapter().getBookId(), topicDisplayName);
    }

    /**
     * Transitions and history are skipped on the very first page; currentPageNumber is only
     * overwritten afterwards because updatePageHistory needs the old value.
     */
    private void updateCurrentPageNumber(final int logicalPageNumber) {
        this.mLPController.setCurrentPage(logicalPageNumber);
        if (this.currentPageNumber != -1) {
            if (this.currentPageNumber < logicalPageNumber) this.mLPController.createNextPageTransition();
            else if (this.currentPageNumber > logicalPageNumber) this.mLPController.createPrevPageTransition();
            updatePageHistory(logicalPageNumber);
        }
        this.currentPageNumber = logicalPageNumber;
    }

    /**
     * PDFContent is moved first, then the provider turns to the same content page with any search
     * hint applied, then popups and notifications are refreshed and the fragment is told.
     */
    private void openPage(final int pageNumber) {
        mPdfContent.gotoPage(pageNumber);
        if (searchHint != null) mPageProvider.setSearchHint(searchHint);
        mPageProvider.gotoPage(pageNumber);
        mLPController.clearPopups();
        mLPController.viewHolder.refreshNotification();
        this.mLpUsageHandler.addMileStone(this.currentPageNumber);
        mPdfFragment.onPageChanged();
    }

    private void updatePageHistory(final int logicalPageNumber) {
        // Only jumps count, e.g. going from page 3 to 40 pushes 3, while going from 3 to 4 pushes
        // nothing.
        if (savePageHistory && Math.abs(logicalPageNumber - this.currentPageNumber) > 1) {
            // Stack extends Vector, so index 0 is the bottom of the stack, which holds the oldest
            // entry.
            if (pageHistory.size() >= PAGE_HISTORY_LIMIT) pageHistory.remove(0);
            pageHistory.push(this.currentPageNumber);
        }
        savePageHistory = true;
    }

    public void goToFirstPage() {
        // Also sets mCurrentLogicalPage as a side effect; if the loaded chapter is in no logical
        // page the result is -1, which goToPage ignores.
        final int requiredLogicalPageNumber = getLogicalPageNumberFromContentPage(mPdfContent.getmCurrentChapter(), mPdfContent.getStartPage());
        // Replaced before goToPage, so the new usage handler is bound to the logical page that was
        // just chosen.
        initializeUsageHandler();
        goToPage(requiredLogicalPageNumber);
    }

    public void goToBookMarkPage(int requiredContentPageNumber) {
        final int requiredLogicalPageNumber = getLogicalPageNumberFromContentPage(mPdfContent.getmCurrentChapter(), requiredContentPageNumber);
        initializeUsageHandler();
        goToPage(requiredLogicalPageNumber);
    }

    /**
     * Picks the first logical page that merges a chapter with the same logical path and offsets
     * from its merged interval, e.g. logical start 20, merged start 1, content page 5 gives 20 +
     * (5 - 1) = 24. The content page is not checked against the interval.
     */
    private int getLogicalPageNumberFromContentPage(final Chapter currentChapter, final int contentPageNumber) {
        for (final VirtualBook.LogicalPage logicalPage : mLogicalPageList) {
            for (final Chapter chapters : logicalPage.mergedChapters)
                if (chapters.getLogicalPath().equals(currentChapter.getLogicalPath())) {
                    this.mCurrentLogicalPage = logicalPage;
                    return logicalPage.logical.start + (contentPageNumber - logicalPage.mergedInterval.start);
                }
        }
        return -1;
    }

    /**
     * count is the index of the logical page in the list and is saved as the chapter position
     * preference on success. If no merged chapter holds the content page, later logical pages are
     * tried; if setMainContent refuses the chapter, the search stops and false is returned.
     */
    private boolean setCurrentLogicalPage(final int logicalPageNumber) {
        int count = -1;
        for (final VirtualBook.LogicalPage logicalPage : mLogicalPageList) {
            count++;
            if (logicalPage.logical.contains(logicalPageNumber)) {
                int contentPageNumber = logicalPage.getContentPageNumberFromLogical(logicalPageNumber);
                Chapter pageChapter = null;
                for (final Chapter chapter : logicalPage.mergedChapters)
                    if (chapter.isPageInChapter(contentPageNumber)) {
                        pageChapter = chapter;
                        break;
                    }
                if (pageChapter == null) continue;
                if (setMainContent(pageChapter, logicalPageNumber)) {
                    mCurrentLogicalPage = logicalPage;
                    initializeUsageHandler();
                    Preferences.getInstance(this.mActivity.getBaseContext()).setEpubChapterPosition(mPdfContent.getmCurrentChapter().getBookId(), count);
                    return true;
                }
                break;
            }
        }
        return false;
    }

    /**
     * Flushes the old handler's usage asynchronously before replacing it; the new handler takes
     * mCurrentLogicalPage, so that must be set first.
     */
    private void initializeUsageHandler() {
        if (mLpUsageHandler != null) mLpUsageHandler.updateUsageAsync();
        mLpUsageHandler = new LPUsageHandler(mCurrentLogicalPage, mActivity);
    }

    /**
     * A chapter counts as accessible only when its cached access info says LICENSED; a missing
     * entry or any exception thrown while looking it up yields false.
     */
    private boolean isChapterAccessible(final Chapter chapter) {
        try {
            final AccessInfo accessInfo = AltelinCatalog.getinstance().getCurrentBook().getAccessInfoCacheMap().get(chapter.getGuid());
            if (accessInfo != null && accessInfo.getAccessForGuid().equals(AccessInfo.LicenseStatus.LICENSED))
                return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns true only for a licensed, downloaded chapter, switching PDFContent, the logical URI,
     * the activity and the provider to it when it is not the chapter already loaded. Otherwise it
     * shows a download or buy dialog and returns false, so the caller does not change pages.
     */
    private boolean setMainContent(final Chapter chapter, final int lPageNum) {
        DialogInterface.OnClickListener goToListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!goToNearestAccessiblePage(lPageNum))
                    Toast.makeText(mActivity, "Page not available", Toast.LENGTH_SHORT).show();
            }
        };

        if (isChapterAccessible(chapter)) {
            if (chapter.isDownloaded()) {
                if (!mPdfContent.getmCurrentChapter().getLogicalPath().equals(chapter.getLogicalPath())) {
                    mPdfContent.init(chapter.getPhysicalPath(), chapter.getLogicalPath(), mActivity);
                    mLogicalUri = chapter.getLogicalPath();
                    ((PDFFragment.OnURIChangedListener) mActivity).updateURI(mLogicalUri, chapter.getPhysicalPath());
                    try {
                        initialize();
                    } catch (InValidContentException e) {
                        e.printStackTrace();
                        return false;
                    }
                }
                return true;
            } else {
                chapter.showDownloadOption(mActivity, "Go back to the index to download:" + chapter.getChapterIndex(), R.string.back, R.string.download);
                return false;
            }
        } else {
            DialogInterface.OnClickListener storeListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int which) {
                    chapter.startStoreActivity(mActivity, AltelinCatalog.getinstance().getCurrentBook().getBookId());
                    dialog.dismiss();
                }
            };

            // The store button gets a listener only while the store is active.
            if (Constants.store.isActive())
                chapter.showBuyOption(mActivity, R.string.buy_option_livepage, R.string.jump_to, R.string.buy_store, goToListener, storeListener);
            else
                chapter.showBuyOption(mActivity, R.string.buy_option_livepage, R.string.jump_to, R.string.buy_store, goToListener, null);
            mPdfFragment.updateSeekBar();
        }
        return false;
    }

    /**
     * Walks one page at a time from the requested page, away from the current page, e.g. current
     * 10 and requested 15 checks 16, 17 and so on. At the first logical page with any licensed,
     * downloaded merged chapter, it opens that chapter's first page when going forward or its last
     * page when going back. Returns false once the walk leaves 1..count.
     */
    private boolean goToNearestAccessiblePage(int expectedPageNumber) {
        VirtualBookController.Direction direction = expectedPageNumber > this.currentPageNumber ? VirtualBookController.Direction.FORWARD : VirtualBookController.Direction.BACKWARD;
        int nextAccessiblePage = getNextAvailablePage(expectedPageNumber, direction);
        VirtualBook.LogicalPage toProcess = getLogicalPage(nextAccessiblePage);
        while (nextAccessiblePage > 0 && nextAccessiblePage <= getLogicalPageCount()) {
            // The lookup is repeated only when the walk leaves the logical page already in hand.
            if (!toProcess.logical.contains(nextAccessiblePage))
                toProcess = getLogicalPage(nextAccessiblePage);
            for (Chapter chapter : toProcess.mergedChapters)
                if (isChapterAccessible(chapter) && chapter.isDownloaded()) {
                    if (direction.equals(VirtualBookController.Direction.FORWARD))
                        goToPage(toProcess.getLogicalPageFromContentPage(chapter.getStartPage()));
                    else
                        goToPage(toProcess.getLogicalPageFromContentPage(chapter.getEndPage()));
                    return true;
                }
            nextAccessiblePage = getNextAvailablePage(nextAccessiblePage, direction);
        }

        return false;
    }

    /**
     * First logical page whose range contains the number, or null when none does.
     */
    private VirtualBook.LogicalPage getLogicalPage(final int pageNumber) {
        for (final VirtualBook.LogicalPage toProcess : mLogicalPageList)
            if (toProcess.logical.contains(pageNumber))
                return toProcess;

        return null;
    }

    private int getNextAvailablePage(int prevPage, VirtualBookController.Direction direction) {
        return direction.equals(VirtualBookController.Direction.FORWARD) ? prevPage + 1 : prevPage - 1;
    }

    /**
     * -1 until the first page has been shown.
     */
    public int getCurrentLogicalPageNumber() {
        return currentPageNumber;
    }

    public int getLogicalPageCount() {
        return mVirtualBook.getLogicalPageCount();
    }

    public LPController getLPController() {
        return mLPController;
    }

    public PageProvider getPageProvider() {
        return mPageProvider;
    }

    public String getContentUri() {
        return mContentUri;
    }

    public String getLogicalUri() {
        return mLogicalUri;
    }

    public void updateUsage() {
        if (mLpUsageHandler != null) mLpUsageHandler.updateUsageAsync();
    }

    public PDFContent getContent() {
        return mPdfContent;
    }

    /**
     * The popped page is not pushed back. If goToPage changes nothing, for example because it is
     * already the current page, savePageHistory stays false until the next page change.
     */
    public void goToHistoryPage() {
        if (pageHistory.size() > 0) {
            int historyPageNumber = pageHistory.pop();
            savePageHistory = false;
            goToPage(historyPageNumber);
        }
    }

    public VirtualBook getmVirtualBook() {
        return mVirtualBook;
    }

    public static VirtualBook getVirtualBook() {
        return mVirtualBook;
    }

    /**
     * Returns the controller's own stack, so changes made by callers affect the history used by
     * goToHistoryPage.
     */
    public Stack<Integer> getPageHistory() {
        return pageHistory;
    }

    /**
     * The hint is applied to the provider at once, so initialize() must have run. It is kept until
     * it is replaced and is reapplied on every openPage.
     */
    public void setSearchHint(String hint) {
        searchHint = hint;
        mPageProvider.setSearchHint(hint);
    }

}
