/*
 * List view whose two-argument constructor passes the view and its XML attributes to ViewHandler,
 * while the three-argument and context-only constructors only log a marker under the "ListView"
 * tag.
 */
package com.altelin.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.altelin.android.lib.utils.Log;
import com.altelin.ui.tools.ViewHandler;

public class ListView extends android.widget.ListView {
	private static final String TAG = "ListView";

	public ListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Log.e(TAG, "c1");
	}
	
	public ListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewHandler.handleAttributes(this, attrs);
	}
	
	public ListView(Context context) {
		super(context);
		Log.e(TAG, "c3");
	}

}
