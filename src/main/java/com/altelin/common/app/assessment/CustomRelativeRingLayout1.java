/*
 * Ring variant with a 25 dp stroke whose gap is filled by a light gray arc instead of being left
 * open under an outline. The gray part takes 3.6 degrees per percent and color1 takes the rest. It
 * inherits percentage and color1 and repeats the parent's square sizing. Its drawRing override is
 * what onDraw paints.
 */
package com.altelin.common.app.assessment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class CustomRelativeRingLayout1 extends CustomRelativeRingLayout {

	
	

	public CustomRelativeRingLayout1(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		this.setWillNotDraw(false);
	}
	public CustomRelativeRingLayout1(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		this.setWillNotDraw(false);
	}
	
	public CustomRelativeRingLayout1(Context context) {
		super(context);
		this.mContext = context;
		this.setWillNotDraw(false);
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

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawRing(this,percentage,canvas);
	}
	
	@Override
	public int dpToPx(int dp) {
	    DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
	    int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));       
	    return px;
	}
	@Override
	public void drawRing(View view, int percentage, Canvas canvas){

		int[] location = new int[2];
		view.getLocationOnScreen(location);
		view.getLocationInWindow(location);
		Rect rect = new Rect();
		view.getLocalVisibleRect(rect);
		// The stroke is centred on the oval, which is inset by 25 dp, so the ring covers from 12.5
		// to 37.5 dp in from the edge.
		int ringWidth = dpToPx(25);
		RectF rectangle = new RectF(
				ringWidth,
				ringWidth,
				view.getMeasuredWidth() - ringWidth,
				view.getHeight() - ringWidth);
		int rectangleWidth = view.getWidth();
		
		float halfWidth = (float) (rectangleWidth / 2.0);
		float angleInRadians = (float) (halfWidth * 2 * Math.PI) * (percentage/100.0f) / halfWidth;
		float angleInDegrees = (float) (180 / Math.PI) * angleInRadians;
		if(percentage <= 0){
			angleInDegrees = 0;
		}
		
		// remaining part of the ring, leaving a gap centred on 0 degrees
		Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(ringWidth);
		progressPaint.setColor(Color.parseColor(color1));
		canvas.drawArc(rectangle, 0 + angleInDegrees/2, 360 - angleInDegrees, false, progressPaint);
		
		// gray arc filling the gap
		int rectangleGrayWidth2 = view.getWidth();
		Paint grayPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);	
		float halfGrayWidth2 = (float) (rectangleGrayWidth2 / 2.0);
		// The same 3.6-degrees-per-percent angle as angleInDegrees, but without the check for
		// percentage <= 0.
		float angleGrayInRadians2 = (float) (halfGrayWidth2 * 2 * Math.PI) * (percentage/100.0f) / halfGrayWidth2;
		float angleGrayInDegrees2 = (float) (180 / Math.PI) * angleGrayInRadians2;
		
		// The gray color is fixed here and is not taken from a field.
		grayPaint2.setColor(Color.parseColor("#cccccc"));
		grayPaint2.setStyle(Paint.Style.STROKE);
		grayPaint2.setStrokeWidth(ringWidth);
		// The start works out to 360 minus half the gap, so the gray arc covers exactly the gap
		// the color1 arc left. With 25: it starts at 315 and sweeps 90, ending at 45.
		canvas.drawArc(rectangle, angleGrayInDegrees2/2 + 360 - angleGrayInDegrees2, angleGrayInDegrees2, false, grayPaint2);
		
	}
	
}
