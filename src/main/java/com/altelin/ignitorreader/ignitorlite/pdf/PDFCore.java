/*
 * Wraps a MuPDF document and exposes page count, page sizes, rendering, text, links, search and
 * outline. Every public instance method is synchronized, so calls from rendering and search
 * threads take turns on one instance. If opening fails, the core stays null; most methods then
 * return an empty array, false, null or 0 instead of reaching the library. onDestroy frees the
 * native document and returns the object to that closed state.
 */
package com.altelin.ignitorreader.ignitorlite.pdf;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

import com.artifex.mupdfdemo.LinkInfo;
import com.artifex.mupdfdemo.MuPDFCore;
import com.artifex.mupdfdemo.OutlineItem;
import com.artifex.mupdfdemo.TextWord;
import com.radaee.pdf.Chunk;

import java.util.ArrayList;
import java.util.Locale;

public class PDFCore {

    private MuPDFCore core;

    public PDFCore(String pdfPath, String password) {
        try {
            core = new MuPDFCore(pdfPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A wrong password is only logged. The object stays open, and later calls go to a document
        // that has not been unlocked.
        if (needsPassword() && !authenticatePassword(password)) {
            Log.e("MUPDF", "Failed to authenticate the file");
        }

    }


    public static String getStringFromByte(byte[] encryptedHashByte) {
        StringBuilder sb = new StringBuilder();
        // Each byte becomes two hex digits, then the result is lowercased. For example, bytes 0x0A
        // and 0xFF give "0aff".
        for (byte b : encryptedHashByte) { sb.append(String.format(Locale.US, "%02X", b)); }
        String val = sb.toString().toLowerCase();
        return val;
    }



    public boolean isOpen() {
        // True from successful construction until onDestroy clears the core.
        if (core != null) {
            return true;
        }
        return false;
    }

    public boolean isValid() {
        return isOpen();
    }

    public synchronized boolean needsPassword() {
        if (core != null) {
            return core.needsPassword();
        }
        return false;
    }

    public synchronized boolean authenticatePassword(String password) {
        if (core != null) {
            return core.authenticatePassword(password);
        }
        return false;
    }

    public synchronized boolean hasOutline() {
        // Unlike most methods here, this one and getOutline call the core without first checking
        // for null.
        return core.hasOutline();
    }

    public synchronized OutlineItem[] getOutline() {
        return core.getOutline();
    }

    /**
     * Words are joined with spaces and cut into chunks at each word ending in ".". Any words after
     * the last such word on the page make one last chunk.
     */
    public synchronized ArrayList<Chunk> getPageText(int pageNum) {
        ArrayList<Chunk> chunks = new ArrayList<Chunk>();
        if (core == null)
            return chunks;
        TextWord[][] text = core.textLines(pageNum);
        StringBuilder pageText = new StringBuilder();
        // Bounds of the words in the current chunk. After a chunk ends, the bounds are reset to an
        // empty rectangle, so the next union sets them to the first word's bounds.
        RectF pad = new RectF();
        int textLength = text.length;
        for (int i = 0; i < textLength; i++) {
            TextWord[] tline = text[i];
            for (TextWord textLine : tline) {
                // Adds a single space between words, including across line breaks; nothing goes
                // before the chunk's first word.
                if (pageText.length() > 0) {
                    pageText.append(" ");
                }
                pageText.append(textLine.w);
                pad.union(textLine);
                if (textLine.w.endsWith(".")) {
                    Chunk chunk = new Chunk(pad.left, pad.top, pad.right, pad.bottom);
                    chunk.content = pageText.toString();
                    chunks.add(chunk);
                    pageText.setLength(0);
                    pad.set(0, 0, 0, 0);
                }
            }
        }
        // Trailing words with no closing "." form the last chunk.
        if (pageText.length() > 0) {
            Chunk chunk = new Chunk(pad.left, pad.top, pad.right, pad.bottom);
            chunk.content = pageText.toString();
            chunks.add(chunk);
        }
        return chunks;
    }

    public synchronized LinkInfo[] getPageLinks(int pageIndex) {
        if (core == null) {
            return new LinkInfo[]{};
        }
        LinkInfo[] links = core.getPageLinks(pageIndex);
        return links;
    }

    public synchronized RectF[] searchPage(int pageIndex, String text) {
        if (core == null) {
            return new RectF[]{};
        }
        RectF[] rects = core.searchPage(pageIndex, text);
        return rects;
    }

    public synchronized RectF[] getTextRuns(int pageIndex, String text) {
        if (core == null) {
            return new RectF[]{};
        }
        ArrayList<RectF> act = new ArrayList<RectF>();
        TextWord[][] page = core.textLines(pageIndex);
        for (int i = 0; i < page.length; i++) {
            TextWord[] twa = page[i];
            for (TextWord t : twa) {
                // TextWord is added as a RectF, so the result holds every word rectangle in line
                // order. The text argument does not filter them.
                act.add(t);
            }
        }
        return act.toArray(new RectF[act.size()]);
    }

    public synchronized void drawPage(int pageIndex, Bitmap bitmap, int width, int height, int patchX, int patchY, int patchW, int patchH) {
        if (core != null) {
            // Renders the patch (patchX, patchY, patchW, patchH) of the page scaled to width by
            // height into the given bitmap. Nothing is drawn when the core is closed.
            core.drawPage(pageIndex, bitmap, width, height, patchX, patchY, patchW, patchH);

        }
    }

    public synchronized Bitmap getPageBitmap(int pageIndex, int width, int height) {
        if (core != null) {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // The whole page is drawn as one patch, and the library's returned bitmap is handed
            // back.
            bitmap = core.drawPage(pageIndex, bitmap, width, height, 0, 0, width, height);
            return bitmap;
        }
        return null;
    }


    public synchronized PointF getPageSize(int currentPage) {
        if (core != null) {
            // Returns null when the core is closed, so callers must check before reading the size.
            return core.getPageSize(currentPage);
        }
        return null;
    }

    /**
     * Returns 0 when the core is closed.
     */
    public synchronized int countPages() {
        int pages = 0;
        if (core != null) {
            pages = core.countPages();
        }
        return pages;
    }

    public synchronized void onDestroy() {
        if (core != null) {
            // Frees the native document. Clearing the field makes a second call do nothing and
            // makes later calls see a closed core.
            core.onDestroy();
            core = null;
        }
    }


}
