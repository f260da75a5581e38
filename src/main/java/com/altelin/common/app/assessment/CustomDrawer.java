package com.altelin.common.app.assessment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SlidingDrawer;

/*
 * Defaulted to a half width handle on the left. Set isLeft to false to place the handle
 * on the right half, or fullWidth to true to keep the default full width handle.
 */
public class CustomDrawer extends SlidingDrawer{

	/**
	 * When false, onMeasure halves the handle's width and onLayout places it by hand; when true,
	 * the SlidingDrawer layout is left as is.
	 */
	public boolean fullWidth = false;
	public boolean isLeft = true;
	
	public CustomDrawer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}

	public CustomDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if((fullWidth) == false){
			View handler = this.getHandle();
			// The new width only applies the next time the handle is measured. This pass keeps the
			// width super just measured.
			handler.getLayoutParams().width = (this.getMeasuredWidth()) / 2;
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if((fullWidth) == false){
			int parentHeight = b - t; // surface's height
			boolean opened = isOpened();
			final View handle = this.getHandle();
			int handleHeight = handle.getMeasuredHeight();
			int handleWidth = handle.getMeasuredWidth();
			int handleTop;
			if (opened) {
				handleTop = 0;
			} else {
				// Closed, the handle sits on the bottom edge: with height 800 and handle 60, its
				// top is 740.
				handleTop = parentHeight - handleHeight;
			}
			if(isLeft){
				handle.layout(0, handleTop, handleWidth, handleTop + handleHeight);
			}else{
				// This aligns the handle with the drawer's right edge, so it fills the right half
				// once its width is half the drawer's.
				int width = (r - l) - handleWidth;
				handle.layout(width, handleTop, width + handleWidth, handleTop + handleHeight);
			}
		}

	}
}
