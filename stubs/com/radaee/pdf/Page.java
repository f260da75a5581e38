// Stand-in for com.radaee.pdf.Page of the Radaee PDF engine (a native renderer that can't be
// had): the characters of one page with their boxes, read with Apache PDFBox; no drawing.
package com.radaee.pdf;

import android.graphics.Bitmap;

import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Page {
    /** An annotation on a page; the viewers only hand it on. */
    public static class Annotation {
    }

    /** The places where a text was found on the page. */
    public class Finder {
        private final List<Integer> firsts = new ArrayList<Integer>();

        public int GetCount() {
            return firsts.size();
        }

        public int GetFirstChar(int index) {
            return firsts.get(index);
        }

        public void Close() {
        }
    }

    private final Document doc;
    private final int pageno;
    private final PDRectangle box;
    private StringBuilder chars;
    /** One box a character: left, bottom, right, top in PDF space (origin bottom-left). */
    private List<float[]> rects;

    Page(Document doc, int pageno, PDRectangle box) {
        this.doc = doc;
        this.pageno = pageno;
        this.box = box;
    }

    /** Reads the page's characters and their boxes. */
    public void ObjsStart() {
        chars = new StringBuilder();
        rects = new ArrayList<float[]>();
        if (doc.m_doc == null) {
            return;
        }
        try {
            PDFTextStripper stripper = new PDFTextStripper() {
                @Override
                protected void writeString(String text, List<TextPosition> textPositions) {
                    for (TextPosition tp : textPositions) {
                        float left = tp.getXDirAdj();
                        float bottom = box.getHeight() - tp.getYDirAdj();
                        float[] r = new float[]{left, bottom, left + tp.getWidthDirAdj(), bottom + tp.getHeightDir()};
                        String u = tp.getUnicode();
                        for (int i = 0; i < u.length(); i++) {
                            add(u.charAt(i), r);
                        }
                    }
                }

                @Override
                protected void writeWordSeparator() {
                    addSeparator(' ');
                }

                @Override
                protected void writeLineSeparator() {
                    addSeparator('\n');
                }

                @Override
                protected void writePageEnd() {
                    writeLineSeparator();
                }
            };
            stripper.setSortByPosition(true);
            stripper.setStartPage(pageno + 1);
            stripper.setEndPage(pageno + 1);
            stripper.getText(doc.m_doc);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void add(char c, float[] r) {
        chars.append(c);
        rects.add(r);
    }

    // A word gap that only the positions show, a line end and the page end have no glyph of their
    // own, so each takes the box of the letter before it, and a box that reaches one (a match or
    // a sentence over a gap) still ends at text; a page's text ends with a line end.
    private void addSeparator(char c) {
        if (!rects.isEmpty()) {
            add(c, rects.get(rects.size() - 1));
        }
    }

    public int ObjsGetCharCount() {
        return chars == null ? 0 : chars.length();
    }

    /** The characters from index from up to, not including, index to. */
    public String ObjsGetString(int from, int to) {
        if (chars == null) {
            return null;
        }
        from = Math.max(0, from);
        to = Math.min(chars.length(), to);
        return from >= to ? "" : chars.substring(from, to);
    }

    /** Fills rect with the character's box (left, bottom, right, top); zeros past the end. */
    public void ObjsGetCharRect(int index, float[] rect) {
        if (rects == null || index < 0 || index >= rects.size()) {
            rect[0] = rect[1] = rect[2] = rect[3] = 0;
            return;
        }
        System.arraycopy(rects.get(index), 0, rect, 0, 4);
    }

    /** The character whose box holds the point (x, y in PDF space), else the nearest; -1 if none. */
    public int ObjsGetCharIndex(float[] pt) {
        if (rects == null) {
            return -1;
        }
        int nearest = -1;
        float best = Float.MAX_VALUE;
        for (int i = 0; i < rects.size(); i++) {
            float[] r = rects.get(i);
            if (Character.isWhitespace(chars.charAt(i))) {
                continue;
            }
            float dx = Math.max(0, Math.max(r[0] - pt[0], pt[0] - r[2]));
            float dy = Math.max(0, Math.max(r[1] - pt[1], pt[1] - r[3]));
            float d = dx * dx + dy * dy;
            if (d < best) {
                best = d;
                nearest = i;
            }
        }
        return nearest;
    }

    public Finder FindOpen(String text, boolean matchCase, boolean wholeWord) {
        Finder finder = new Finder();
        if (chars == null || text == null || text.isEmpty()) {
            return finder;
        }
        String page = matchCase ? chars.toString() : chars.toString().toLowerCase();
        String key = matchCase ? text : text.toLowerCase();
        for (int at = page.indexOf(key); at >= 0; at = page.indexOf(key, at + 1)) {
            boolean whole = (at == 0 || !Character.isLetterOrDigit(page.charAt(at - 1)))
                    && (at + key.length() == page.length() || !Character.isLetterOrDigit(page.charAt(at + key.length())));
            if (!wholeWord || whole) {
                finder.firsts.add(at);
            }
        }
        return finder;
    }

    /** No drawing: the renderer can't be had, so the bitmap keeps what the caller put in it. */
    public boolean RenderToBmp(Bitmap bmp, Matrix mat) {
        return bmp != null;
    }

    public void Close() {
    }
}
