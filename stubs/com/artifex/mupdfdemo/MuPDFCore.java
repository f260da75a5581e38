// Stand-in for com.artifex.mupdfdemo.MuPDFCore of MuPDF (a native renderer that can't be had): it
// opens an existing file and renders nothing; the document shows no pages, text, links or outline.
package com.artifex.mupdfdemo;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;

import java.io.File;
import java.io.FileNotFoundException;

public class MuPDFCore {

    public MuPDFCore(String path) throws Exception {
        if (path == null || !new File(path).isFile()) {
            throw new FileNotFoundException(path);
        }
    }

    public boolean needsPassword() {
        return false;
    }

    public boolean authenticatePassword(String password) {
        return true;
    }

    public boolean hasOutline() {
        return false;
    }

    public OutlineItem[] getOutline() {
        return new OutlineItem[0];
    }

    public int countPages() {
        return 0;
    }

    public PointF getPageSize(int page) {
        return new PointF(0, 0);
    }

    public TextWord[][] textLines(int page) {
        return new TextWord[0][];
    }

    public LinkInfo[] getPageLinks(int page) {
        return new LinkInfo[0];
    }

    public RectF[] searchPage(int page, String text) {
        return new RectF[0];
    }

    public Bitmap drawPage(int page, Bitmap bitmap, int pageW, int pageH, int patchX, int patchY,
            int patchW, int patchH) {
        return bitmap;
    }

    public void onDestroy() {
    }
}
