/*
 * Platform GridView implementing AltelinView; the two-argument constructor logs the XML attribute
 * count at error level, and the others only call the superclass.
 */
package com.altelin.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.altelin.android.lib.utils.Log;
import com.altelin.ui.constants.HandledComponents;

public class GridView extends android.widget.GridView implements AltelinView {

	private static final String TAG = "Grid View";

	public GridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public GridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Log.e(TAG, "c2 " + attrs.getAttributeCount());
	}

	public GridView(Context context) {
		super(context);
	}

	/**
	 * Returns null, so no component type is reported for this view.
	 */
	@Override
	public HandledComponents.ComponentList getType() {
		return null;
	}

}
