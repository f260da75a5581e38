/*
 * Image button that, when inflated from layout XML through the two-argument constructor, passes
 * itself and its attributes to ViewHandler; getType reports no component type by returning null.
 */
package com.altelin.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.altelin.ui.constants.HandledComponents;
import com.altelin.ui.tools.ViewHandler;

public class ImageButton extends android.widget.ImageButton implements AltelinView {
	public ImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public ImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Runs after super so the widget is fully built before ViewHandler receives it.
		ViewHandler.handleAttributes(this, attrs);
	}
	
	public ImageButton(Context context) {
		super(context);
	}
	
	@Override
	public HandledComponents.ComponentList getType() {
		return null;
	}
}
