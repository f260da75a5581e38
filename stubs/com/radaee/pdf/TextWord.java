// Stand-in for com.radaee.pdf.TextWord (imported from the Radaee PDF package, which can't be
// had): one word of a page, its box and text, and its character range and place on the page.
package com.radaee.pdf;

import android.graphics.RectF;

public class TextWord extends RectF {
    public String w = "";
    public int startIndex;
    public int endIndex;
    private int index;

    /** Widens the box to the two character boxes and appends the text. */
    public void Add(RectF first, RectF second, String text) {
        union(first);
        union(second);
        w = w + text;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
