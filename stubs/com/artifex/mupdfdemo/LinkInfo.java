// Stand-in for com.artifex.mupdfdemo.LinkInfo of MuPDF (a native renderer that can't be had): a
// link area on a page.
package com.artifex.mupdfdemo;

import android.graphics.RectF;

public class LinkInfo {
    public final RectF rect;

    public LinkInfo(float l, float t, float r, float b) {
        rect = new RectF(l, t, r, b);
    }
}
