/*
 * Android button that, when inflated with layout attributes, passes them to
 * ViewHandler.handleAttributes, and reports itself as the BUTTON component type through
 * AltelinView.
 */
package com.altelin.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.altelin.android.lib.utils.Log;
import com.altelin.ui.constants.HandledComponents;
import com.altelin.ui.tools.ViewHandler;

public class Button extends android.widget.Button implements AltelinView {

	private static final String TAG = "Button";
	AttributeSet attrs;

	public Button(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Log.e(TAG, "c1" + defStyle);
	}

	public Button(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only this two-argument constructor handles the attributes; the other two constructors
		// only log.
		ViewHandler.handleAttributes(this, attrs);
	}

	public Button(Context context) {
		super(context);
		Log.e(TAG, "c3");
	}

	@Override
	public HandledComponents.ComponentList getType() {
		return HandledComponents.ComponentList.BUTTON;
	}

}
