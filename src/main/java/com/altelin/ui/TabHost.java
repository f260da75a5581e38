/*
 * Tab host whose attribute constructor logs the attribute count and then hands the view and its
 * attributes to ViewHandler.
 */
package com.altelin.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.altelin.android.lib.utils.Log;
import com.altelin.ui.tools.ViewHandler;

public class TabHost extends android.widget.TabHost {

	private static final String TAG = "TabHost";

	public TabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Reads attrs.getAttributeCount, so attrs must not be null.
		Log.e(TAG, "c2 " + attrs.getAttributeCount());
		ViewHandler.handleAttributes(this, attrs);
	}
	
	public TabHost(Context context) {
		super(context);
	}

}
