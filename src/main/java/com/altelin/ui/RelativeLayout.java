/*
 * Relative layout that passes its XML attributes to ViewHandler from both attribute-taking
 * constructors and logs from the others. getType returns null, and a static helper turns an
 * Integer list into an int array.
 */
package com.altelin.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.altelin.android.lib.utils.Log;
import com.altelin.ui.constants.HandledComponents;
import com.altelin.ui.tools.ViewHandler;

import java.util.ArrayList;

public class RelativeLayout extends android.widget.RelativeLayout implements AltelinView{
	private static final String TAG = "RelativeLayout";

	public RelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// attrs is dereferenced here, so this constructor needs a non-null AttributeSet.
		Log.e(TAG, "c2 " + attrs.getAttributeCount());
		ViewHandler.handleAttributes(this, attrs);
	}

	public RelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewHandler.handleAttributes(this, attrs);
		
	}
	
	public RelativeLayout(Context context) {
		super(context);
		Log.e(TAG, "c3");
	}

	@Override
	public HandledComponents.ComponentList getType() {
		return null;
	}

	/**
	 * Unboxes each element in order, so [3, 7] gives {3, 7}; an empty list gives an empty array,
	 * and a null element throws NullPointerException.
	 */
	public static int[] convertIntegers(ArrayList<Integer> integers) {
		int[] ret = new int[integers.size()];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = integers.get(i).intValue();
		}
		return ret;
	}

}
