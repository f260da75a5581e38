/*
 * ImageView that carries the page number of its thumbnail; the one-argument constructor leaves the
 * page at 0 until setPage is called.
 */
package com.altelin.android.content.manager;

import android.content.Context;
import android.widget.ImageView;

public class ThumbView extends ImageView {
	private int pageNumber;

	public ThumbView(final Context context) {
		super(context);
	}

	public ThumbView(final Context context, final int page) {
		super(context);
		this.pageNumber = page;
	}

	public int getPage() {
		return pageNumber;
	}

	public void setPage(final int pageNumber) {
		this.pageNumber = pageNumber;
	}
}
