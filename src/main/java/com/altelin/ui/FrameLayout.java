/*
 * Platform FrameLayout implementing AltelinView: the two-argument constructor hands its XML
 * attributes to ViewHandler.handleAttributes, the other constructors only write an error-level log
 * line, and getType returns null.
 */
package com.altelin.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.altelin.android.lib.utils.Log;
import com.altelin.ui.constants.HandledComponents;
import com.altelin.ui.tools.ViewHandler;

public class FrameLayout extends android.widget.FrameLayout implements AltelinView {

	private static final String TAG = "FrameLayout";

	public FrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewHandler.handleAttributes(this, attrs);
	}

	public FrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Log.e(TAG, "c1 FL" + defStyle);
	}

	public FrameLayout(Context context) {
		super(context);
		Log.e(TAG, "FM");
	}

	@Override
	public HandledComponents.ComponentList getType() {
		return null;
	}

}
