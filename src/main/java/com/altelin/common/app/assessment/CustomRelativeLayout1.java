/*
 * Linear layout kept square by its smaller side: after the normal measure it reports min(width,
 * height) for both sides. So 400x300 becomes 300x300 and 200x500 becomes 200x200.
 */
package com.altelin.common.app.assessment;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CustomRelativeLayout1  extends LinearLayout{

	public CustomRelativeLayout1(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	public CustomRelativeLayout1(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public CustomRelativeLayout1(Context context) {
		super(context);
	}
	
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		int width = this.getMeasuredWidth();
		int height = this.getMeasuredHeight();
		
		if(height < width){
			width = height;
		}
		this.setMeasuredDimension(width, width);
	}
}
