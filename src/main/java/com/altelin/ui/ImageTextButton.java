/*
 * Plain View subclass that only forwards each of its three constructors to the platform View and
 * adds no drawing or state.
 */
package com.altelin.ui;

import android.content.Context;
import android.util.AttributeSet;

public class ImageTextButton extends android.view.View{
	
	public ImageTextButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ImageTextButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ImageTextButton(Context context) {
		super(context);
	}
	

}
