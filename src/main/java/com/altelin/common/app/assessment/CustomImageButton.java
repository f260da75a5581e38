/*
 * Image button that can be shifted left by startPointCorrection pixels. Both layout and onLayout
 * subtract it from the left and right edges, so the width is unchanged. CustomRelativeLayout4 sets
 * the correction while it measures.
 */
package com.altelin.common.app.assessment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

import com.altelin.android.lib.utils.Log;

public class CustomImageButton extends ImageButton{

	/**
	 * Pixels to shift left, and 0 leaves layout untouched. CustomRelativeLayout4 sets it to the
	 * width it trims from itself.
	 */
	public int startPointCorrection = 0;
	
	public CustomImageButton(Context context) {
		super(context);
		
	}
	public CustomImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomImageButton(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l-startPointCorrection, t, r-startPointCorrection, b);
	}
	
	@Override
	public void layout(int l, int t, int r, int b) {
		
		super.layout(l - startPointCorrection, t, r - startPointCorrection, b);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		Log.e("touch event", "-----------------------clicked eventt-------------");
		return super.dispatchTouchEvent(ev);
	}
	
}
