/*
 * Builds its swatch row in code when the dialog is created. The row holds the initial colour
 * followed by eight fixed colours, each a square 40 density-independent pixels wide. A tap passes
 * that swatch's colour to the listener and dismisses the dialog, so one choice is reported per
 * showing.
 */
package com.altelin.common.app.assessment.scribble;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Pen colour choice of the scribble pads: a row of colour swatches, the current colour first.
 * Picking one reports it to the listener and closes the dialog.
 */
public class ColorPickerDialog extends Dialog {

	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	private static final int[] COLORS = { Color.BLACK, Color.RED, Color.BLUE, Color.GREEN,
			Color.YELLOW, Color.MAGENTA, Color.CYAN, Color.GRAY };

	private final OnColorChangedListener mListener;
	private final int mInitialColor;

	public ColorPickerDialog(Context context, OnColorChangedListener listener, int initialColor) {
		super(context);
		mListener = listener;
		mInitialColor = initialColor;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Pick a Color");
		LinearLayout row = new LinearLayout(getContext());
		// 40 dp in pixels: at a density of 2.0 the squares are 80 px a side, and the cast drops
		// any fraction.
		int size = (int) (40 * getContext().getResources().getDisplayMetrics().density);
		int[] colors = new int[COLORS.length + 1];
		// The current colour goes first, so it appears twice when it equals one of the fixed
		// colours.
		colors[0] = mInitialColor;
		System.arraycopy(COLORS, 0, colors, 1, COLORS.length);
		for (final int color : colors) {
			View swatch = new View(getContext());
			swatch.setBackgroundColor(color);
			swatch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mListener.colorChanged(color);
					dismiss();
				}
			});
			row.addView(swatch, new LinearLayout.LayoutParams(size, size));
		}
		setContentView(row);
	}
}
