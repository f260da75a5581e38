package com.altelin.android.content.manager;

import android.graphics.RectF;

/**
 * The word found under a touch: its text run, its box at the page scale and its text.
 */
public class WordData {
    public float scale;
    public RectF rect;
    public RectF textRun;
    public String word;
}
