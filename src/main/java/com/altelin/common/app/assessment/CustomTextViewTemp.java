/*
 * Text view whose layout bounds callers can shift horizontally. When isDimensionAltered is set,
 * onLayout moves the left and right edges by correctionWidth before passing them on to TextView,
 * and it logs every set of bounds it receives.
 */
package com.altelin.common.app.assessment;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.altelin.android.lib.utils.Log;

public class CustomTextViewTemp extends TextView {
	public CustomTextViewTemp(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Public flag set by callers; correctionWidth is ignored while it is false.
	 */
	public boolean isDimensionAltered = false;
	/**
	 * Pixel amount subtracted from both horizontal edges, keeping the width unchanged; a negative
	 * value shifts right instead.
	 */
	public int correctionWidth = 0;

	public CustomTextViewTemp(Context context) {
		super(context);
	}

	public CustomTextViewTemp(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	// Shifts the layout left by correctionWidth when the dimension has been altered
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Logs the incoming bounds at error level on every layout pass.
		Log.e("CTVT", "-------------left--" + left + ":::::" + top + "****"
				+ right + "$$$$" + bottom);
		
		if(isDimensionAltered) {
			left = left - correctionWidth;
			right = right - correctionWidth;
		}
		super.onLayout(changed, left, top, right, bottom);
	}
}
