/*
 * Text view that measures normally, then makes its height equal to its measured width.
 */
package com.altelin.common.app.assessment;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomTextView extends TextView {
	public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomTextView(Context context) {
		super(context);
	}
	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	    // Any height the text needed is discarded, so a 120px-wide view is always 120x120 however
	    // many lines it holds.
	    int w = getMeasuredWidth();
	    setMeasuredDimension(w, w);
	}
	
	
	
	
	
}
