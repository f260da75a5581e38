/*
 * Image view whose two-argument constructor, the one layout inflation calls, hands the view and
 * its XML attributes to ViewHandler; the other constructors add nothing.
 */
package com.altelin.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.altelin.ui.tools.ViewHandler;

public class ImageView extends android.widget.ImageView {
	public ImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public ImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewHandler.handleAttributes(this, attrs);
	}
	
	public ImageView(Context context) {
		super(context);
	}
}
