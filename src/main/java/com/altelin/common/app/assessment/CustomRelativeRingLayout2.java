/*
 * Square layout that paints a gradient ring just inside its edges. onMeasure forces a square from
 * the smaller measured side, and onDraw hands the canvas to drawRing, which sizes the stroke from
 * the width and draws a full 360-degree arc with a sweep gradient. The gradient's end colour
 * depends on the build constant.
 */
package com.altelin.common.app.assessment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;

public class CustomRelativeRingLayout2 extends CustomRelativeRingLayout {
	public CustomRelativeRingLayout2(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		setWillNotDraw(false);
		
	}
	
	public CustomRelativeRingLayout2(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		setWillNotDraw(false);
	}
	
	public CustomRelativeRingLayout2(Context context) {
		super(context);
		mContext = context;
		setWillNotDraw(false);
		
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	    int w = getMeasuredWidth();
	    int h = getMeasuredHeight();
	    // Taking the smaller side keeps the square inside what the parent allowed, e.g. 300x200
	    // measures as 200x200.
	    int value = (h < w) ? h : w;
	    setMeasuredDimension(value, value);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawRing(this, percentage , canvas);
	}
	
	@Override
	public int dpToPx(int dp) {
		// Converts using the physical horizontal dpi (xdpi) over the 160 baseline rather than the
		// logical density, e.g. an xdpi of 320 turns 10dp into 20px.
		DisplayMetrics displayMetrics = getContext().getResources()
				.getDisplayMetrics();
		int px = Math
				.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
		return px;
	}
	
	@Override
	public void drawRing(View view, int percentage, Canvas canvas) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		view.getLocationInWindow(location);
		Rect mRect = new Rect();
		view.getLocalVisibleRect(mRect);
		int stroke;
		RectF mRectF;
		// Stroke is a quarter of the width, capped at 10dp
		int value = (int) (Math.floor((view.getWidth() / 2) / 2));
		// A 200px wide view gives 50px, capped at 10dp; a 30px wide view gives 7, so 7px is used.
		if(value > dpToPx(10)) {
		 stroke	 = dpToPx(10);
		}else {
			stroke = value;
		}

		// A stroke is centred on its path, so half its width falls outside the oval; insetting by
		// the full stroke keeps the whole ring inside the view.
		mRectF = new RectF(0 + stroke, 0 + stroke, view.getMeasuredWidth()
				- stroke, view.getHeight() - stroke);
		final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Both centre coordinates come from the width, which lands on the true centre only because
		// onMeasure has made the view square.
		Shader sweepGradient = new SweepGradient(view.getMeasuredWidth()/2, view.getMeasuredWidth()/2,
				Color.parseColor("#13b4d7"), 
				Constants.BUILD_NAME == BuildName.GT? Color.parseColor("#ffffff"): Color.parseColor("#3bade2"));
		mPaint.setShader(sweepGradient);
		mPaint.setStyle(Style.STROKE);
		mPaint.setStrokeWidth(stroke);
		// The sweep always runs the full 0 to 360 degrees, giving a closed ring.
		canvas.drawArc(mRectF, 0, 360, false, mPaint);
	}
	

}
