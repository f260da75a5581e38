/*
 * Table layout that passes its XML attributes to ViewHandler from the two-argument constructor,
 * which layout inflation uses, and reports a null component type from getType.
 */
package com.altelin.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.altelin.ui.constants.HandledComponents;
import com.altelin.ui.tools.ViewHandler;

public class TableLayout extends android.widget.TableLayout implements AltelinView{

	public TableLayout(Context context) {
		super(context);
	}
	
	public TableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewHandler.handleAttributes(this, attrs);
	}

	@Override
	public HandledComponents.ComponentList getType() {
		return null;
	}

}
