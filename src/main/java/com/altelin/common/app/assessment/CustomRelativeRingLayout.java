/*
 * Linear layout kept square by its smaller side that strokes a ring behind its children. A thick
 * arc in color1 leaves a gap that grows with percentage, centred on 0 degrees (the right side),
 * and a thin full-circle outline in color1 is drawn over it. Every constructor enables drawing.
 * onDraw calls drawRing, which subclasses may override.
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
import android.widget.LinearLayout;

public class CustomRelativeRingLayout extends LinearLayout{

	//TODO add the respective fields to the xml
	public int percentage = 100;
	public String color1 = "#64b4e4";
	public  Context mContext = null;
	
	
	
	
	public CustomRelativeRingLayout(Context context) {
		super(context);
		this.mContext = context;
		this.setWillNotDraw(false);
	}

	public CustomRelativeRingLayout(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		this.setWillNotDraw(false);
	}
	public CustomRelativeRingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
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
	
	/**
	 * Scales by the horizontal physical dpi over the 160 baseline; 15 dp at 320 xdpi is 30px.
	 */
	public int dpToPx(int dp) {
	    DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
	    int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));       
	    return px;
	}
	public void drawRing(View view, int percentage, Canvas canvas){

		int[] location = new int[2];
		view.getLocationOnScreen(location);
		view.getLocationInWindow(location);
		Rect rect = new Rect();
		view.getLocalVisibleRect(rect);
		// The oval is inset by the stroke width, and a stroke is centred on its path, so the ring
		// covers from half a stroke to one and a half strokes in from the edge.
		int ringWidth = dpToPx(15);
		RectF rectangle = new RectF(
				ringWidth,
				ringWidth,
				view.getMeasuredWidth() - ringWidth,
				view.getHeight() - ringWidth);
		int rectangleWidth = view.getWidth();
		
		float halfWidth = (float) (rectangleWidth / 2.0);
		// halfWidth cancels out, so the gap is 3.6 degrees per percent: 25 gives 90 degrees and
		// the default 100 gives 360, leaving only the outline.
		float angleInRadians = (float) (halfWidth * 2 * Math.PI) * (percentage/100.0f) / halfWidth;
		float angleInDegrees = (float) (180 / Math.PI) * angleInRadians;
		// A zero or negative percentage gives no gap, so the thick arc becomes a full circle.
		if(percentage <= 0){
			angleInDegrees = 0;
		}
		
		// remaining part of the ring, leaving a gap centred on 0 degrees
		Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(ringWidth);
		progressPaint.setColor(Color.parseColor(color1));
		// Starts half the gap past 0 and sweeps the rest, so the gap straddles 0. With a 90-degree
		// gap the arc runs clockwise from 45 to 315.
		canvas.drawArc(rectangle, 0 + angleInDegrees/2, 360 - angleInDegrees, false, progressPaint);
		
		// thin full circle outline
		Paint grayPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);	
		grayPaint2.setStyle(Paint.Style.STROKE);
		// Drawn after the thick arc along the same path, so this 5px line lies on top of it.
		grayPaint2.setStrokeWidth(5);
		grayPaint2.setColor(Color.parseColor(color1));
		canvas.drawArc(rectangle, 0 , 360, false, grayPaint2);
		
	}
	
}
