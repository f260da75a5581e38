package com.altelin.content;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;

import c3.e1.w0.EncContentInfo;
import c3.e1.w0.NCIS;

import com.altelin.android.constants.Constants;
import com.altelin.livepage.utils.Chapter;
import com.radaee.altelin.RadaeePDFFragment;
import com.radaee.pdf.Chunk;
import com.radaee.pdf.TextWord;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

/**
 * The PDF file of a live-page chapter, opened through RadaeeCore: page count and sizes, page
 * drawing, words, sentences and search hits.
 */
public class PDFCore {

    private RadaeeCore core;

    /**
     * Opens the chapter's file like the PDF viewers do: first without a password, then with the
     * content key. A chapter without a file, or a file that can't be opened, makes the content
     * invalid.
     */
    public PDFCore(Chapter chapter, Activity activity) throws InValidContentException {
        String path = chapter == null ? null : chapter.getPhysicalPath();
        if (path == null) {
            throw new InValidContentException("No file for this content");
        }
        String password = null;
        if (Constants.CHIP_TYPE_OPEN_ENCRYPTED) {
            try {
                EncContentInfo info = NCIS.handleNCISFilePath(new File(path), activity);
                path = info.getOfsFilePath();
                password = RadaeePDFFragment.getStringFromByte(info.getEncKey());
            } catch (FileNotFoundException e) {
                // Like the PDF viewers: a file without a key entry is opened as it is.
                e.printStackTrace();
            }
        }
        core = new RadaeeCore(activity);
        int ret = core.openDoc(path, null);
        if (ret == -1 && password != null) {
            ret = core.openDoc(path, password);
        }
        if (ret != 0) {
            core.onDestroy();
            core = null;
            throw new InValidContentException("Unable to open " + path);
        }
    }

    public boolean isOpen() {
        return core != null && core.isOpen();
    }

    public int countPages() {
        return core == null ? 0 : core.countPages();
    }

    public PointF getPageSize(int pageIndex) {
        return core == null ? null : core.getPageSize(pageIndex);
    }

    public void drawPage(int pageIndex, Bitmap bitmap, int pageW, int pageH, int patchX, int patchY, int patchW, int patchH) {
        if (core != null) {
            core.drawPage(pageIndex, bitmap, pageW, patchX, patchY, patchW, patchH, 0);
        }
    }

    public ArrayList<Chunk> getPageText(int pageIndex) {
        return core == null ? new ArrayList<Chunk>() : core.getPageChunks(pageIndex);
    }

    /** The text argument is not used; the result is every word box of the page. */
    public RectF[] getTextRuns(int pageIndex, String text) {
        return core == null ? new RectF[0] : core.getTextRuns(pageIndex);
    }

    public TextWord[] getNativeTextWords(int pageIndex) {
        return core == null ? new TextWord[0] : core.getNativeTextWords(pageIndex);
    }

    public TextWord getNativeTextWordNearestToPoint(PointF point, int pageIndex) {
        return core == null ? null : core.getNativeTextWordNearestToPoint(point, pageIndex);
    }

    public RectF[] searchPage(int pageIndex, String text) {
        return core == null ? new RectF[0] : core.getSearchRects(pageIndex, text);
    }

    public void onDestroy() {
        if (core != null) {
            core.onDestroy();
            core = null;
        }
    }
}
