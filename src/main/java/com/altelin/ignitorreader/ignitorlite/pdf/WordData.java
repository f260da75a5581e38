package com.altelin.ignitorreader.ignitorlite.pdf;

import android.graphics.RectF;

/**
 * The word found under a point of the page: its box at the page's scale and its text.
 */
public class WordData {

	public float scale;
	public RectF rect;
	public String word;
}
