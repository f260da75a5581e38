/*
 * Custom view that draws a horizontal bar split at percentage, dark grey from the left edge up to
 * the split and light grey after it; setProgress stores the value and invalidates so onDraw
 * repaints.
 */
package com.altelin.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

public class ProgressBar extends android.view.View {
	Paint paint = new Paint();
	int percentage = 0;

	public ProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onDraw(Canvas canvas) {
		paint.setColor(Color.parseColor("#999999"));
		// Integer arithmetic truncates before the float conversion: a width of 250 at 33 percent
		// gives 8250 / 100 = 82, not 82.5.
		float width = getWidth() * percentage / 100;

		canvas.drawRect(0, 0, width, getBottom(), paint);

		paint.setColor(Color.parseColor("#CCCCCC"));
		canvas.drawRect(width, 0, getWidth(), getBottom(), paint);
	}

	public void setProgress(int percent) {
		// Stored as given; nothing here limits it to 0..100.
		percentage = percent;
		invalidate();
	}

}
