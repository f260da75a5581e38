/*
 * Square donut chart split into a score segment and the remaining share. setPercentage stores the
 * score's magnitude and sign and derives wrongPercentage as 100 minus it, without requesting a
 * redraw. onDraw recomputes the centre and radii from the current size, resets currentAngle to the
 * top, and calls drawPie once per non-zero segment. Each drawPie call builds a closed band from an
 * outer and an inner arc through createArc, then advances currentAngle so the next segment starts
 * where this one ended. A negative score draws the grey remainder first and then red; otherwise
 * the score is drawn first, coloured by build, then grey.
 */
package com.altelin.common.app.assessment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;

public class PieGraph extends LinearLayout {
	private Context mContext;
	float midX;
	float midY;
	float radius;
	float innerRadius;
	private Paint mPaint = new Paint();
	private RectF mRectF = new RectF();
	/**
	 * Shared by drawPie and createArc across one onDraw pass; onDraw must reset it before the
	 * first segment.
	 */
	private float currentAngle;
	private float percentage;
	private float wrongPercentage;
	private boolean isScoreNegative = false;
	
	
	
	
	public PieGraph(Context context) {
		super(context);
		mContext = context;
		setWillNotDraw(false);
	}
	
	public PieGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setWillNotDraw(false);
	}
	
	public PieGraph(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        setWillNotDraw(false);
       
	}
	
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	    
	    int w = getMeasuredWidth();
	    int h = getMeasuredHeight();
	    int value = (h < w) ? h : w;
	    setMeasuredDimension(value, value);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		canvas.drawColor(Color.TRANSPARENT);
		mPaint.reset();
		mPaint.setAntiAlias(true);
		// On an Android canvas, 0 degrees points right and angles grow clockwise, so 270 starts
		// the first segment at 12 o'clock.
		currentAngle = 270.0f;

		this.midX = getWidth() / 2;
		this.midY = getHeight() / 2;
		if (getWidth() < getHeight()) {
			this.radius = getWidth() / 2;
		} else {
			this.radius = getHeight() / 2;
		}
		// Leaves a band 40dp thick between the outer and inner circles.
		this.innerRadius = this.radius - dpToPx(40);
    
		if(isScoreNegative) {
			if(wrongPercentage != 0) {
				 drawPie(canvas, Color.parseColor("#e1e1e1"),
				 wrongPercentage);
			}
			if(percentage != 0) {
				 drawPie(canvas, Color.parseColor("#ed5564"), percentage);
			}
		}else {
			if(percentage != 0 && Constants.BUILD_NAME != BuildName.MSG) {
				 drawPie(canvas, Color.parseColor("#8c9eff"), percentage);
			}
			if(percentage != 0 && Constants.BUILD_NAME == BuildName.MSG) {
		        drawPie(canvas, Color.parseColor("#3bade2"), this.percentage);
			}
			if(wrongPercentage != 0) {
				 drawPie(canvas, Color.parseColor("#e1e1e1"), wrongPercentage);
			}
		}
		 
	}

	private void drawPie(Canvas canvas, int color, float value) {
		Path path = new Path();
		path.reset();
		mPaint.setColor(color);
		// Converts a percentage to degrees, e.g. 25 gives 90.
		float length = ((value * 360) / 100);
		mRectF.set(this.midX - this.radius, this.midY - this.radius, this.midX
				+ this.radius, this.midY + this.radius);
		// The outer arc starts 2 degrees past the current angle and sweeps 2 degrees less, leaving
		// a gap between segments; at 270 with length 90 it runs from 272 to 360.
		createArc(path, mRectF, length, currentAngle + 2f, length - 2f);
		mRectF.set(this.midX - this.innerRadius, this.midY - this.innerRadius,
				this.midX + this.innerRadius, this.midY + this.innerRadius);
		// The inner arc is traced backwards from the outer arc's end angle (360 in the same
		// example) by -88 to 272, so closing the path yields a filled band rather than a wedge.
		createArc(path, mRectF, length, currentAngle + 2f + (length - 2f),
				-(length - 2f));
		path.close();
		canvas.drawPath(path, mPaint);
		// Advances past the whole segment, gap included, so the following segment begins exactly
		// here.
		currentAngle = currentAngle + length;
	}

	private void createArc(Path path, RectF rectf, float length,
			float startAngle, float sweepAngle) {
		// For a 100% segment each arc starts its own contour. Otherwise arcTo joins the arc to the
		// path's last point with a straight line, which forms the segment's radial edges.
		if (length == 360.0f) {
			path.addArc(rectf, startAngle, sweepAngle);
		} else {
			path.arcTo(rectf, startAngle, sweepAngle);
		}
		double x;
		double y;
		double angle = Math.toRadians(currentAngle + (sweepAngle / 2.0f)
				- 90.0f);
		x = midX + this.radius * Math.cos(angle) - innerRadius
				* Math.cos(angle);
		y = midY + this.radius * Math.sin(angle) - innerRadius
				* Math.sin(angle);
		
	}
	
	/**
	 * A negative score is stored as its magnitude with isScoreNegative set, e.g. -30 gives
	 * percentage 30, the flag true and wrongPercentage 70. Values are not clamped, so 120 gives a
	 * wrongPercentage of -20.
	 */
	public void setPercentage(float percentage) {
		if(percentage < 0) {
			this.percentage = Math.abs(percentage);
			this.isScoreNegative = true;
		}else {
			this.isScoreNegative = false;
			this.percentage = percentage;
		}
		this.wrongPercentage = 100 - this.percentage;
	}
	
	/**
	 * Uses the physical horizontal dpi over the 160 baseline and reads the context saved at
	 * construction.
	 */
	public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }
}
