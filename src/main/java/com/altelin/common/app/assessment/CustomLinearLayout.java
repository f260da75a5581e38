/*
 * Lays out two text views in a row and keeps the second one visible when the first would take the
 * whole width. It does this by measuring the second at its natural width and capping the first to
 * the width that is left. It then flags the second child and records its width on it.
 */
package com.altelin.common.app.assessment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altelin.android.lib.utils.Log;

public class CustomLinearLayout extends LinearLayout {

	public CustomLinearLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CustomLinearLayout(Context context) {
		super(context);
	}
	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// Needs at least two children: the first must be a TextView and the second a
		// CustomTextViewTemp, or getChildAt(1) and the casts fail.
		View firstChild = getChildAt(0);
		Log.e("CLL", "----------"+this.getChildAt(0).getMeasuredWidth()+":::::::"+this.getChildAt(1).getMeasuredWidth());
		// This case applies only when the first child has taken the layout's full measured width.
		if((firstChild.getMeasuredWidth()) == this.getMeasuredWidth()){
			
			((TextView)getChildAt(1)).measure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec),MeasureSpec.UNSPECIFIED),heightMeasureSpec);
			
			// Example: in a 300px layout where the second child's natural width is 80, the first
			// child is capped at most 220.
			int widthSpec = MeasureSpec.makeMeasureSpec(this.getMeasuredWidth() - getChildAt(1).getMeasuredWidth(), MeasureSpec.AT_MOST);
			// Re-runs the layout measure with height capped at the first child's height. Because
			// this re-measures the children, both text views are measured again after it.
			// correctionWidth below reduces to the second child's width, 80 in the example.
			super.onMeasure(widthMeasureSpec,MeasureSpec.makeMeasureSpec(firstChild.getMeasuredHeight(), MeasureSpec.AT_MOST));
			((TextView)firstChild).measure(widthSpec,heightMeasureSpec);
			((TextView)getChildAt(1)).measure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec),MeasureSpec.UNSPECIFIED),heightMeasureSpec);
			((CustomTextViewTemp)getChildAt(1)).isDimensionAltered = true;
			((CustomTextViewTemp)getChildAt(1)).correctionWidth = this.getMeasuredWidth() - (this.getMeasuredWidth() - getChildAt(1).getMeasuredWidth());
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

	}
}
