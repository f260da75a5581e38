/*
 * Subclass of the platform web view that forwards all four constructors unchanged; the
 * four-argument form passes privateBrowsing straight through, and no settings, clients or state
 * are added.
 */
package com.altelin.ui;

import android.content.Context;
import android.util.AttributeSet;

public class WebView extends android.webkit.WebView{
	
	public WebView(Context context, AttributeSet attrs, int defStyle,
			boolean privateBrowsing) {
		super(context, attrs, defStyle, privateBrowsing);
	}

	public WebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public WebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WebView(Context context) {
		super(context);
	}

}
