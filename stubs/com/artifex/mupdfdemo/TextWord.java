// Stand-in for com.artifex.mupdfdemo.TextWord of MuPDF (a native renderer that can't be had): one
// word of a page, its box and its text.
package com.artifex.mupdfdemo;

import android.graphics.RectF;

public class TextWord extends RectF {
    public String w = "";
}
