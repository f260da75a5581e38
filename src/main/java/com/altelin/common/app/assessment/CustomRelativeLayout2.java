/*
 * Relative layout kept square by height: after the normal measure it reports its measured height
 * as both sides and ignores the measured width. So 320x200 becomes 200x200.
 */
package com.altelin.common.app.assessment;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class CustomRelativeLayout2 extends RelativeLayout{

	public CustomRelativeLayout2(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	public CustomRelativeLayout2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public CustomRelativeLayout2(Context context) {
		super(context);
	}
	
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int height = this.getMeasuredHeight();
		this.setMeasuredDimension(height, height);
	}
	
}
