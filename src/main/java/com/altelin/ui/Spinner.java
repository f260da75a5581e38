/*
 * Subclass of the platform spinner that forwards each of its five constructors unchanged; the ones
 * taking mode pass it through as the spinner's display mode, dialog or dropdown.
 */
package com.altelin.ui;

import android.content.Context;
import android.util.AttributeSet;

public class Spinner extends android.widget.Spinner {

	public Spinner(Context context) {
		super(context);
	}

	public Spinner(Context context, AttributeSet attrs, int defStyle,
			int mode) {
		super(context, attrs, defStyle, mode);
	}

	public Spinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public Spinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Spinner(Context context, int mode) {
		super(context, mode);
	}

}
