/*
 * Subclass of the platform tab widget that forwards its three constructors unchanged, with no
 * attribute handling or extra state.
 */
package com.altelin.ui;

import android.content.Context;
import android.util.AttributeSet;

public class TabWidget extends android.widget.TabWidget{

	public TabWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public TabWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public TabWidget(Context context) {
		super(context);
	}
	
	

}
