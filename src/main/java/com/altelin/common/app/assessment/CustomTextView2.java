/*
 * Text view that measures normally, then makes itself a square from the larger of its two measured
 * sides.
 */
package com.altelin.common.app.assessment;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomTextView2 extends TextView {

	public CustomTextView2(Context context) {
		super(context);		
	}

	public CustomTextView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomTextView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	    int h = getMeasuredHeight();
	    int w = getMeasuredWidth();
	    // Growing to the larger side can exceed the bounds the parent offered, e.g. 80x120 becomes
	    // 120x120.
	    int value = (w > h) ? w : h;
	    setMeasuredDimension(value, value);
	}
	

}
