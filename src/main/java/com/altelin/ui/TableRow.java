/*
 * Table row whose two-argument constructor forwards the view and its XML attributes to
 * ViewHandler; the context-only constructor does nothing extra, and getType returns null.
 */
package com.altelin.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.altelin.ui.constants.HandledComponents;
import com.altelin.ui.tools.ViewHandler;

public class TableRow extends android.widget.TableRow implements AltelinView{

	public TableRow(Context context) {
		super(context);
	}
	
	public TableRow(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		ViewHandler.handleAttributes(this, attrs);
	}

	@Override
	public HandledComponents.ComponentList getType() {
		return null;
	}

}
