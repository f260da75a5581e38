package com.altelin.ignitorreader.ignitorlite.epub;

import android.graphics.Rect;

import com.altelin.android.content.annotations.BookMark;

/**
 * One rectangle of an annotation as drawn over the reader: the bookmark it belongs to, its place
 * in the content and the page it falls on.
 */
public class AnnotRect {

	public final BookMark bm;
	public Rect rect;
	public final int pageNumber;
	public final int type;

	public AnnotRect(BookMark bm, Rect rect, int pageNumber) {
		this.bm = bm;
		this.rect = rect;
		this.pageNumber = pageNumber;
		this.type = bm.getType();
	}

	public int getColor() {
		return bm.getColor();
	}
}
