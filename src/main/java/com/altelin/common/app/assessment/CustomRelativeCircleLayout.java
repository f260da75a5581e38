/*
 * Linear layout that makes itself square using the smaller of its measured sides. It paints a
 * filled disc behind its children in two halves: the top half in color1 and the bottom half in
 * color2. Every constructor calls setWillNotDraw(false), because a layout otherwise skips onDraw.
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

public class CustomRelativeCircleLayout  extends LinearLayout{

	//TODO add the respective fields to the xml
	public float percentage = 30;
	/**
	 * Both colors must be strings that Color.parseColor accepts, such as this #RRGGBB form, or
	 * drawing throws.
	 */
	public String color1 = "#64b4e4";
	public String color2 = "#1979a7";
	public  Context mContext = null;
	
	
	public CustomRelativeCircleLayout(Context context) {
		super(context);
		this.mContext = context;
		this.setWillNotDraw(false);
	}

	public CustomRelativeCircleLayout(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		this.setWillNotDraw(false);
	}
	public CustomRelativeCircleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		this.setWillNotDraw(false);
	}
	
	/**
	 * Example: a measured 400x300 becomes 300x300, and 200x500 becomes 200x200.
	 */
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
		drawRing(this,30,canvas);
	}
	
	/**
	 * Scales by the horizontal physical dpi over the 160 baseline instead of the logical density;
	 * with 320 xdpi, 10 becomes 20.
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
		int ringWidth = 0;
		// The top oval spans the full width and stops 4px short of the bottom. With ringWidth 0
		// there is no side inset.
		RectF rectangle = new RectF(
				ringWidth,
				0,
				view.getMeasuredWidth() - ringWidth,
				view.getHeight() - 4);
		int rectangleWidth = view.getWidth();
		
		// upper half
		Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);	
		progressPaint.setStyle(Paint.Style.FILL);
		progressPaint.setColor(Color.parseColor(color1));
		// Sweeps 180 degrees clockwise from the left side over the top. With fill style and no
		// centre, the region between the arc and its chord is filled, which for half an oval is a
		// half disc.
		canvas.drawArc(rectangle, 180, 180, false, progressPaint);
		
		
		// lower half
		RectF rectangleGray = new RectF(
				ringWidth,
				+4,
				view.getMeasuredWidth() - ringWidth,
				view.getHeight());
		int rectangleGrayWidth = view.getWidth();
		Paint grayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);	
		grayPaint.setStyle(Paint.Style.FILL);
		grayPaint.setColor(Color.parseColor(color2));
		// Sweeps from 0 (the right side) clockwise through the bottom to 180.
		canvas.drawArc(rectangleGray, 0 ,180, false, grayPaint);
		
	}
	
}
