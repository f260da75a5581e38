/*
 * Measures like a normal horizontal scroll view, then stores two widths for a parent to read: its
 * own measured width, and a recommended width that is set only when its content is narrower than
 * itself. CustomRelativeLayout4 reads both fields in its own onMeasure, after its super.onMeasure
 * has measured this view.
 */
package com.altelin.common.app.assessment;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.altelin.android.lib.utils.Log;

public class CustomHorizontalScrollView extends HorizontalScrollView{

	public int totalQuestions = 0;
	private DisplayMetrics metrics = null;
	public int recommendedMeasuredWidthTemp = 0;
	public int measuredWidthTemp = 0;
	
	public CustomHorizontalScrollView(Context context) {
		super(context);
		metrics = context.getResources().getDisplayMetrics();
		
	}

	public CustomHorizontalScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		metrics = context.getResources().getDisplayMetrics();
	}

	public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		metrics = context.getResources().getDisplayMetrics();
	}
	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Cleared on every pass so a recommendation from an earlier, narrower measure does not
		// linger; 0 means no recommendation.
		recommendedMeasuredWidthTemp = 0;
		if(getChildCount() > 0){
			View childView = getChildAt(0);
			measuredWidthTemp = getMeasuredWidth();
			int childWidth = childView.getMeasuredWidth();
			int newWidth = childWidth * this.getChildCount();
			Log.e("CHS","-----------------------"+childWidth+":::::::::"+this.getChildCount()+"**********"+measuredWidthTemp);
			// Example: one 300px child in a 400px view on a density-2 screen gives 300 + 8 = 308.
			// A child 400px or wider leaves the value at 0.
			if(newWidth < measuredWidthTemp){
				int extraMarginInPixels =  (int) TypedValue.applyDimension (TypedValue.COMPLEX_UNIT_DIP, 4, metrics);
				recommendedMeasuredWidthTemp = newWidth + extraMarginInPixels;
			}
		}
	}
}
