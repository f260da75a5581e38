/*
 * Text view that measures normally, then makes its width equal to its measured height.
 */
package com.altelin.common.app.assessment;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomTextView1 extends TextView {
	public CustomTextView1(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public CustomTextView1(Context context) {
		super(context);
	}
	public CustomTextView1(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	    // Any width the text needed is discarded, so a view measured at 300x80 becomes 80x80.
	    int h = getMeasuredHeight();
	    setMeasuredDimension(h, h);
	}
	
	
	
	
	
}
