/*
 * Works out the scroll edges on every scroll callback by comparing the new offset l and the old
 * offset oldl with 0 and with the farthest offset the content allows. A listener is told about an
 * edge only when one is set and the view has a child to measure.
 */
package com.altelin.ignitor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A horizontal scroll view that tells its listener when scrolling reaches or leaves either end.
 */
public class ExtendedHorizontalScrollView extends HorizontalScrollView {

	public interface IScrollStateListener {
		void onScrollMostLeft();

		void onScrollFromMostLeft();

		void onScrollMostRight();

		void onScrollFromMostRight();
	}

	private IScrollStateListener scrollStateListener;

	public ExtendedHorizontalScrollView(Context context) {
		super(context);
	}

	public ExtendedHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExtendedHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setScrollStateListener(IScrollStateListener listener) {
		scrollStateListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollStateListener == null || getChildCount() == 0)
			return;
		// The farthest offset is the first child's width less this view's width. For example, a
		// 1200 px child in a 400 px view gives 800. A child narrower than the view gives a
		// negative value, so every scroll counts as being at the right end.
		int mostRight = getChildAt(0).getWidth() - getWidth();
		// The "reached" callbacks fire on every scroll event that lands at or past an edge, not
		// just once. The "left" callbacks fire on the first event away from the edge, while oldl
		// still lies on it.
		if (l <= 0)
			scrollStateListener.onScrollMostLeft();
		else if (oldl <= 0)
			scrollStateListener.onScrollFromMostLeft();
		if (l >= mostRight)
			scrollStateListener.onScrollMostRight();
		else if (oldl >= mostRight)
			scrollStateListener.onScrollFromMostRight();
	}
}
