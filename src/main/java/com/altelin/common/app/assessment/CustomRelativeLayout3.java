/*
 * Linear layout kept square by its larger side: after the normal measure it reports max(width,
 * height) for both sides. So 400x300 becomes 400x400, which can be larger than the parent's spec
 * allowed.
 */
package com.altelin.common.app.assessment;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CustomRelativeLayout3  extends LinearLayout{

	public CustomRelativeLayout3(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	public CustomRelativeLayout3(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public CustomRelativeLayout3(Context context) {
		super(context);
	}
	
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		int width = this.getMeasuredWidth();
		int height = this.getMeasuredHeight();
		
		if(height > width){
			width = height;
		}
		this.setMeasuredDimension(width, width);
	}
}
