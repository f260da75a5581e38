package com.altelin.android.content.manager;

import android.graphics.RectF;

/**
 * A search hit drawn on the current page, in bitmap pixels.
 */
public class SearchEntry {
    public final RectF rect;

    public SearchEntry(RectF rect) {
        this.rect = rect;
    }
}
