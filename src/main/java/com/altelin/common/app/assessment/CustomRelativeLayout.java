/*
 * Relative layout kept square by width: after the normal measure it reports its measured width as
 * both sides and ignores the measured height. For example, 320x200 becomes 320x320.
 */
package com.altelin.common.app.assessment;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class CustomRelativeLayout extends RelativeLayout{

	public CustomRelativeLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	public CustomRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public CustomRelativeLayout(Context context) {
		super(context);
	}
	
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = this.getMeasuredWidth();
		this.setMeasuredDimension(width, width);
	}
	
}
