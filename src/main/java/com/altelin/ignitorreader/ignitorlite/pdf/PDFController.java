/*
 * Drives a PDF reader screen: it moves between pages, records where the reader has been, places
 * text-selection calipers and turns selections into highlights, underlines or notes, and saves the
 * last-read page. Page rendering, word lookup, search and annotation storage go to the
 * PageProvider; visible widgets are reached through mReaderViewController.viewHolder. The
 * shouldSaveNavHistory flag links gotoPrevPage and gotoNavHistPrev to gotoPage so that those moves
 * add no history entry. Loading a different PDF is left to the host activity through
 * changePdfAndGoToPage, so the activity passed in must extend PdfControllerClientActivity.
 */
package com.altelin.ignitorreader.ignitorlite.pdf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altelin.android.constants.ContentConstant.ContentTypes;
import com.altelin.android.content.annotations.AnnotationType;
import com.altelin.android.content.annotations.BookMark;
import com.altelin.android.content.manager.LivePageUtil;
import com.altelin.android.content.manager.PDFContent;
import com.altelin.android.lib.pojos.Session;
import com.altelin.android.lib.pojos.URIHandlerFactory;
import com.altelin.ignitorlite.BookNavigationHistory;
import com.altelin.ignitorlite.PageData;
import com.altelin.ignitorreader.ignitorlite.BaseController;
import com.altelin.ignitorreader.ignitorwlite.R;
import com.altelin.lib.AltelinSecureActivity;
import com.altelin.livepage.utils.Content;
import com.nhaarman.supertooltips.ToolTip;

import java.util.ArrayList;

import org.readium.sdk.android.launcher.model.OpenPageRequest;

public class PDFController extends BaseController {

    /**
     * Host activity contract: gotoNavHistPrev and openBookMark cast the stored activity to this
     * type when a target lies in another book.
     */
    public abstract static class PdfControllerClientActivity extends AltelinSecureActivity {

        public abstract void changePdfAndGoToPage(String pdf, int pageNum, String bookName);
        
        public abstract void updateBookMarks();
    }
    public static final int START_PAGE_INDEX = 0;
    private PageProvider provider;
    private PDFContent mPdfContent;
    private Session s;
    public static int ORIENTATION_LANDSCAPE = 1;
    public static int ORIENTATION_PORTRAIT = 2;
    public static int ORIENTATION_AUTO = 0;
    /**
     * Shared across controllers through getInstance, so a history entry can point to another
     * book's path.
     */
    public BookNavigationHistory bookNavigationHistory = BookNavigationHistory.getInstance();
    /**
     * One-shot switch: a caller sets it to false just before gotoPage to skip recording the page
     * being left, and gotoPage sets it back to true.
     */
    private boolean shouldSaveNavHistory = true;

    public PDFController(PdfControllerClientActivity activity, String pdf,
            PageProvider provider, Handler refreshPdfStore,
            PDFContent pdfContent) {
        super(activity, refreshPdfStore);
        this.bookPath = pdf;
        this.provider = provider;
        this.mPdfContent = pdfContent;

    }

    public void addBookMark() {
    }

    public void launchBookmarks() {
        hideActionBars();
        // The dialog is filled with the provider's annotation list for the open book.
        BMDialog dialog = new BMDialog(getContext(), this, provider.getBookModelAnnots());
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        dialog.show();
    }

    @Override
    public void updateViewerSettings() {
        // Maps the font-size setting to a zoom factor: 75 to 0.8, 100 to 1.0, 125 to 1.5, 150 to
        // 2.0. Any other value keeps the current zoom, but tiles are still regenerated.
        if (fontSize == 75) {
            provider.setDirectZoom(0.8f);
        } else if (fontSize == 100) {
            provider.setDirectZoom(1.0f);
        } else if (fontSize == 125) {
            provider.setDirectZoom(1.5f);
        } else if (fontSize == 150) {
            provider.setDirectZoom(2.0f);
        }
        provider.generateTiles(true);
    }

    public void toggleDayNight() {
        // XOR with true flips the flag, and the matching day or night styling is then applied.
        isDayMode ^= true;
        if (isDayMode)
            mReaderViewController.viewHolder.applyDayModeUI();
        else
            mReaderViewController.viewHolder.applyNightModeUI();
    }

    public void showSearchBar() {
        SearchResultsDialog d = new SearchResultsDialog(this);
        Window window = d.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.TOP | Gravity.LEFT;
        d.show();
    }

    /**
     * Records history and updates the slider and label, since suppressEvents is false.
     */
    public void gotoPage(int pageNum) {
        gotoPage(pageNum, false);
    }

    public void gotoPage(int pageNum, boolean suppressEvents) {
        // Out-of-range targets are ignored, and the history flag is re-armed so a pending skip
        // does not carry over to a later move.
        if (pageNum < 0 || pageNum >= provider.numPages) {
            shouldSaveNavHistory = true;
            return;
        }
        // Save the current page to the navigation history
        if (shouldSaveNavHistory) {
            // The page being left is stored, not the target. For example, a jump from page 5 to
            // page 9 records (book, 5).
            bookNavigationHistory.addPage(getBookPath(), getCurrentPage());
        } else {
            shouldSaveNavHistory = true;
        }
        provider.gotoPage(pageNum, suppressEvents);
        // Called after provider.gotoPage so the saved page is the new one.
        saveLastReadInfo();
        mReaderViewController.viewHolder.navigation_slider.setProgress(pageNum);
        // pageNum is zero-based, so page 0 of a 12-page book shows "Page 1 of 12".
        mReaderViewController.viewHolder.pageNumberLabel.setText("Page " + (pageNum + 1) + " of " + provider.numPages);

    }

    public void gotoPrevPage() {
        // Stepping back one page is not added to history. For example, from page 9 it goes to 8
        // with no entry, then the flag resets.
        shouldSaveNavHistory = false;
        gotoPage(provider.getCurrentPage() - 1);

    }

    public void gotoNavHistPrev() {
        PageData pageData;
        try {
            pageData = bookNavigationHistory.getPrev();
            // Keeps gotoPage from pushing the current page back into history while moving back
            // through it.
            shouldSaveNavHistory = false;
            // Only entries with bookType 1 are handled here; other entry types are left alone.
            if (pageData.bookType == 1) {
                if (pageData.bookPath.equals(getBookPath())) {
                    gotoPage(pageData.pageNum);
                } else {
                    // We need to load the pdf.
                    ((PDFController.PdfControllerClientActivity) activity).changePdfAndGoToPage(pageData.bookPath,
                            pageData.pageNum, null);
                }
            }
        } catch (Exception e) {
            // Failures from the history lookup or the navigation are printed and otherwise
            // ignored.
            e.printStackTrace();
        }

    }

    public void toggleActionBars() {
        if (mReaderViewController.viewHolder.topControlBar.getVisibility() == View.VISIBLE) {
            hideActionBars();
        } else {
            showActionBars();
        }
    }

    public void showActionBars() {
        mReaderViewController.viewHolder.topControlBar.setVisibility(View.VISIBLE);
        mReaderViewController.viewHolder.botNavigationBar.setVisibility(View.VISIBLE);
    }

    public void hideActionBars() {
        // Passing null clears any search hint held by the provider when the bars close.
        setSearchHintToProvider(null);
        mReaderViewController.viewHolder.topControlBar.setVisibility(View.GONE);
        mReaderViewController.viewHolder.botNavigationBar.setVisibility(View.GONE);
    }

    // Toolbar actions
    public void showToolBar() {
        // Locks the PDF view while the toolbar is active; hideToolBar unlocks it, so the two calls
        // should be paired.
        mReaderViewController.viewHolder.pdfView.lock();
        toolBarActive = true;
        hideActionBars();
    }

    public void showCalipers(int x, int y, float startX, float startY) {
        maxWidth = mReaderViewController.viewHolder.pdfView.getWidth();
        maxHeight = mReaderViewController.viewHolder.pdfView.getHeight();
        // Caliper widths are used to offset the left handle so it sits just before the word.
        int lWidth = mReaderViewController.viewHolder.lCalip.getWidth();
        int rWidth = mReaderViewController.viewHolder.rCalip.getWidth();
        if (lWidth == 0 || rWidth == 0) {
            // A zero width means the caliper has not been laid out yet, so 20 pixels is used as
            // the left offset.
            lWidth = 20;
        }
        selectionHelper.reset(maxWidth, maxHeight, mReaderViewController.viewHolder.lCalip.getWidth(), mReaderViewController.viewHolder.lCalip.getHeight());
        // Touch coordinates become page-view coordinates by subtracting the view's pan offsets
        // (mTotalX, mTotalY) and the start offset before the provider searches for the word under
        // them.
        WordData word = provider.findWord(x - mReaderViewController.viewHolder.pdfView.mTotalX - startX, y - mReaderViewController.viewHolder.pdfView.mTotalY - startY);
        if (word != null) {
            mReaderViewController.viewHolder.pdfView.initPlaceHolder(word.rect.left, word.rect.top, word.rect.right, word.rect.bottom);
            // The word's page-view rectangle is turned into screen coordinates for placing the
            // handles and the tooltip.
            RectF wordRect1 = mReaderViewController.viewHolder.pdfView.getScreenRectFromPdfViewRectF(word.rect);
            selectionHelper.x1 = (int) wordRect1.left;
            selectionHelper.y1 = (int) wordRect1.top;
            selectionHelper.x2 = (int) wordRect1.right;
            // Both selection points use the word's top edge, so a new selection starts as a
            // single-line span.
            selectionHelper.y2 = (int) wordRect1.top;

            RelativeLayout.LayoutParams llParams = (RelativeLayout.LayoutParams) mReaderViewController.viewHolder.lCalip.getLayoutParams();
            RelativeLayout.LayoutParams rrParams = (RelativeLayout.LayoutParams) mReaderViewController.viewHolder.rCalip.getLayoutParams();

            // The left handle's right side meets the word's left edge; the right handle starts at
            // the word's right edge.
            llParams.leftMargin = (int) (wordRect1.left - lWidth);
            llParams.topMargin = (int) (wordRect1.top);
            rrParams.leftMargin = (int) (wordRect1.right);
            rrParams.topMargin = (int) (wordRect1.top);
            mReaderViewController.viewHolder.caliperLayout.setVisibility(View.VISIBLE);
            // Asks for a new layout so the changed margins take effect.
            mReaderViewController.viewHolder.caliperLayout.requestLayout();
            mReaderViewController.viewHolder.caliperLayout.requestLayout();
            showHighlightToolTipView(wordRect1);
        }
    }

    public void removeCalipers() {
        mReaderViewController.viewHolder.caliperLayout.setVisibility(View.GONE);
        mReaderViewController.viewHolder.pdfView.removePlaceHolder();
        // Removes the highlight tooltip shown by showCalipers, if one is present.
        removeHightlightToolTip();
    }

    public void hideToolBar() {
        mReaderViewController.viewHolder.pdfView.unlock();
        mReaderViewController.viewHolder.tbarPanel.setVisibility(View.GONE);
        toolBarActive = false;
    }

    public void addNote() {
        PDFView.TempSelectionHodler tempSel = mReaderViewController.viewHolder.pdfView.tempSelection;
        // The toolbar closes before the check, so it is dismissed even when there is no selection.
        hideToolBar();
        if (tempSel == null) {
            return;
        }
        PDFNoteDialog dialog = new PDFNoteDialog(getContext(), null, this, provider);
        // Only the selection's first corner and the current scale go to the note dialog.
        dialog.setLoc(tempSel.x1, tempSel.y1, provider.getScale());
        dialog.show();
    }

    public void addHighlight(Integer color) {
        PDFView.TempSelectionHodler tempSel = mReaderViewController.viewHolder.pdfView.tempSelection;
        hideToolBar();
        // A null selection or one with no rectangles is dropped after the toolbar closes.
        if (tempSel == null || tempSel.rects.size() <= 0) {
            return;
        }
        // Selection corners are shifted by the view's pan offsets into the provider's page
        // coordinates before the highlight is stored.
        provider.addHighLight(tempSel.x1 - mReaderViewController.viewHolder.pdfView.mTotalX, tempSel.y1 - mReaderViewController.viewHolder.pdfView.mTotalY, tempSel.x2 - mReaderViewController.viewHolder.pdfView.mTotalX, tempSel.y2 - mReaderViewController.viewHolder.pdfView.mTotalY, AnnotationType.HIGHLIGHT, getContext(), color);
    }

    public void addHighlightOnSelectedText(Integer color) {
        PDFView.TempSelectionHodler tempSel = mReaderViewController.viewHolder.pdfView.tempSelection;
        hideToolBar();
        if (tempSel == null || tempSel.rects.size() <= 0) {
            return;
        }
        // Unlike addHighlight, this stores the selection's per-line rectangles, so the highlight
        // follows the selected text line by line.
        provider.addHighLightForSelectedText(tempSel.rects, AnnotationType.HIGHLIGHT,
                getContext(), color);

    }

    public void addUnderline() {
        PDFView.TempSelectionHodler tempSel = mReaderViewController.viewHolder.pdfView.tempSelection;
        hideToolBar();
        if (tempSel == null || tempSel.rects.size() <= 0) {
            return;
        }
        // Same coordinate shift as addHighlight, stored as an underline with no colour.
        provider.addHighLight(tempSel.x1 - mReaderViewController.viewHolder.pdfView.mTotalX, tempSel.y1 - mReaderViewController.viewHolder.pdfView.mTotalY, tempSel.x2 - mReaderViewController.viewHolder.pdfView.mTotalX, tempSel.y2 - mReaderViewController.viewHolder.pdfView.mTotalY, AnnotationType.UNDERLINE, getContext(), null);
    }

    public void startFreeDraw() {

    }

    @Override
    public void setHandles() {
        // Moves the on-page placeholder to the selection helper's current points after a caliper
        // is dragged.
        mReaderViewController.viewHolder.pdfView.updatePlaceHolder(selectionHelper.x1, selectionHelper.y1, selectionHelper.x2, selectionHelper.y2);
    }

    public void gotoSearchResult(SearchResult searchRes) {
        if (searchRes != null && searchRes.page >= 0) {
            // suppressEvents is true, so the jump is made with event suppression passed to the
            // provider.
            gotoPage(searchRes.page, true);
        }

    }

    public ArrayList<SearchResult> searchAllPages(String key, SearchResultsDialog.SearchTask task) {
        return provider.searchAllPages(key, task);

    }

    public void setSearchHintToProvider(String text) {
        provider.setSearchHint(text);
    }

    public void openBookMark(BookMark data) {

        if (data == null) {
            return;
        }

        // A PDF bookmark with a valid page opens in place when its book id matches the open path.
        // Otherwise the host activity loads that book at the bookmark's page.
        if (data.pdfannot && data.pageNumber >= 0) {
            if (data.getBookId().equals(getBookPath())) {
                gotoPage(data.pageNumber);
            } else {
                ((PDFController.PdfControllerClientActivity) activity).changePdfAndGoToPage(
                        data.getBookId(), data.pageNumber, data.getBookName());
            }
        } else {
            openEpubAnnot(data);
        }

    }

    private void openEpubAnnot(BookMark data) {
        data.getData();

        String idref = data.getSectionID();
        data.getCfi();

        // Builds a request for the bookmark's section at index 0 and converts it to JSON. A
        // failure during that step is printed and ignored.
        OpenPageRequest openPageRequest = OpenPageRequest.fromIdrefAndIndex(idref, 0);
        try {
            openPageRequest.toJSON().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onConfigChanged(Bundle settings) {
        ImageView imgView = mReaderViewController.viewHolder.orientationImage;
        TextView txtView = mReaderViewController.viewHolder.orientationText;
        // Each branch requests one orientation while showing a different icon and label. AUTO
        // requests sensor rotation and shows Landscape, LANDSCAPE shows Portrait, and PORTRAIT
        // shows Auto.
        if (orientation == ORIENTATION_AUTO) {
            imgView.setImageResource(R.drawable.landscape);
            txtView.setText("Landscape");
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else if (orientation == ORIENTATION_LANDSCAPE) {
            imgView.setImageResource(R.drawable.portraiat);
            txtView.setText("Portrait");
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (orientation == ORIENTATION_PORTRAIT) {
            imgView.setImageResource(R.drawable.auto);
            txtView.setText("Auto");
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public void setDayOrNightMode(boolean dayMode) {
        isDayMode = dayMode;
    }

    public boolean getDayOrNightMode() {
        return isDayMode;
    }

    public void onSaveInstanceState(Bundle outstate) {

    }

    public void regeneratePage() {
        provider.regeneratePage();
    }

    public void removePageAnnotation(int pageIndex) {
        provider.removePageAnnotation(pageIndex);
    }

    public void updateBookMarks() {
        bookMarks.reload();
    }

    public int getCurrentPage() {
        return provider.getCurrentPage();
    }

    public void saveLastReadInfo() {
        try {
            // Writes to the private "lastBookPrefs" store. The global keys describe the most
            // recent book, and a per-book key formed from the path plus a suffix (for example
            // "/b/a.pdfLAST_READ_PAGE_NUM") keeps each book's own page.
            SharedPreferences pref = getContext().getSharedPreferences("lastBookPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("LastReadBookType", "pdf");
            editor.putString("LastReadPdf", bookPath);
            editor.putInt("LastReadPageNum", provider.getCurrentPage());
            editor.putInt(bookPath.concat("LAST_READ_PAGE_NUM"), provider.getCurrentPage());
            // commit writes synchronously; any failure is printed and the page move still stands.
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void launchFile(Content contentVo) {

        // The content's data must be an ExternalFile, or this cast throws ClassCastException.
        String fileFinalPath = ((Content.ExternalFile) contentVo.getData()).getUri();

        // Homework is checked first, so homework content of an assessment type gets the homework
        // URI. Content that matches neither case opens with its URI unchanged.
        if (contentVo.isHomeWork()) {
            fileFinalPath = URIHandlerFactory.getProperURIHandler("homework").getAssessmentURI(fileFinalPath);
        } else if (contentVo.getContentType() == ContentTypes.ASSESSMENT_MOCK ||
                contentVo.getContentType() == ContentTypes.ASSESSMENT_PRACTICE_TESTS ||
                contentVo.getContentType() == ContentTypes.ASSESSMENT_SUBJECTIVE_TESTS) {
            fileFinalPath = URIHandlerFactory.getProperURIHandler("assessment-end-chapter-tests").getAssessmentURI(fileFinalPath);
        }
        LivePageUtil.openFile(getActivity(), fileFinalPath);
    }

    @Override
    public void showHighlightToolTipView(RectF rect) {
        super.showHighlightToolTipView(rect);
        Rect visibleRect = new Rect();
        // The float rectangle is rounded to integer pixels, as the tooltip layout needs.
        rect.round(visibleRect);
        ToolTip mTempHighlightToolTip = mReaderViewController.viewHolder.getHighLightToolTip(PDFController.this);
        // The view is kept so removeHightlightToolTip can remove it later.
        mReaderViewController.viewHolder.mTempHighlightToolTipView = mReaderViewController.viewHolder.mToolTipFrameLayout.showToolTipForRect(mTempHighlightToolTip, visibleRect);
    }

    @Override
    public void saveHighlightAnnotWithColor(int color) {
        super.saveHighlightAnnotWithColor(color);
        // The highlight is stored from the current selection before the calipers and tooltip are
        // removed.
        addHighlightOnSelectedText(color);
        removeCalipers();
    }

    private void removeHightlightToolTip() {
        // The null check makes repeated removal harmless, and clearing the field marks that no
        // tooltip is showing.
        if (mReaderViewController.viewHolder.mTempHighlightToolTipView != null) {
            mReaderViewController.viewHolder.mTempHighlightToolTipView.remove();
            mReaderViewController.viewHolder.mTempHighlightToolTipView = null;
        }
    }

    @Override
    public void saveHighlightAnnotWithSticky() {
        super.saveHighlightAnnotWithSticky();
        // Opens a note dialog at the selection's first corner.
        addNote();
    }

    public Content findHotspot(float x, float y) {
        return provider.findHotspot(x, y);
    }

    public Activity getActivity() {
        return activity;
    }

}
