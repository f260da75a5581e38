/*
 * Plain View subclass whose two-argument constructor passes the view and its XML attributes to
 * ViewHandler; the other two constructors only log a marker under the "Button" tag.
 */
package com.altelin.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.altelin.android.lib.utils.Log;
import com.altelin.ui.tools.ViewHandler;

public class View extends android.view.View {
	private static final String TAG = "Button";
	AttributeSet attrs;
	public View(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Log.e(TAG, "c1" + defStyle);
	}
	
	public View(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewHandler.handleAttributes(this, attrs);
	}
	
	public View(Context context) {
		super(context);
		Log.e(TAG, "c3");
	}
}
