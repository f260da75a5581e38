/*
 * Linear layout that hands its XML attributes to ViewHandler when inflated through the
 * two-argument constructor. It logs at error level from the other constructors and from each
 * background setter, and getType returns null.
 */
package com.altelin.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.altelin.android.lib.utils.Log;
import com.altelin.ui.constants.HandledComponents;
import com.altelin.ui.tools.ViewHandler;

public class LinearLayout extends android.widget.LinearLayout implements AltelinView {
	private static final String TAG = "LinearLayout";

	public LinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Appends the style argument to the marker, so defStyle 0 logs "c10".
		Log.e(TAG, "c1" + defStyle);
	}

	public LinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewHandler.handleAttributes(this, attrs);
	}

	public LinearLayout(Context context) {
		super(context);
		Log.e(TAG, "c3");
	}

	@Override
	public HandledComponents.ComponentList getType() {
		return null;
	}
	
	@Override
	public void setBackgroundColor(int color) {
		// The super call comes first so the color is applied before the log line; the two setters
		// below follow the same order.
		super.setBackgroundColor(color);
		Log.e(TAG, " setbackground ");
	}
	
	@Override
	public void setBackgroundDrawable(Drawable background) {
		super.setBackgroundDrawable(background);
		Log.e(TAG, " background ");
	}
	
	@Override
	public void setBackgroundResource(int resid) {
		super.setBackgroundResource(resid);
		Log.e(TAG, " resid");
	}
	
}
