/*
 * Platform EditText subclass whose two-argument constructor, the one used for XML inflation, also
 * passes the XML attributes to ViewHandler.handleAttributes; the other constructors add nothing.
 */
package com.altelin.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.altelin.ui.tools.ViewHandler;

public class EditText extends android.widget.EditText {

	public EditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public EditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewHandler.handleAttributes(this, attrs);
	}

	public EditText(Context context) {
		super(context);
	}

}
