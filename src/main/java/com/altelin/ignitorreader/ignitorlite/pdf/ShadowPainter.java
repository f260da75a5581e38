/*
 * Draws a soft shadow frame around a rectangle given in view coordinates plus a canvas offset.
 * init turns the rectangle into an integer origin pulled out by 2 pixels and a size grown by 2,
 * then builds one gradient paint for each edge and each corner. Those shaders hold absolute canvas
 * positions, so draw must use the same left, top, width and height, and a new painter is needed
 * whenever the rectangle moves. The first constructor also adds a translucent fill under the
 * shadow.
 */
package com.altelin.ignitorreader.ignitorlite.pdf;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;

import com.altelin.android.content.annotations.AnnotationBase;

public class ShadowPainter {
	private static final Shader.TileMode CLAMP = Shader.TileMode.CLAMP;
	private static final int ORIGIN = 0;

	/**
	 * Shadow depth in pixels. init reads it when building the shaders, and draw reads it on every
	 * call to size the strips and corner squares.
	 */
	private float shadowSize = 4;
	/**
	 * ARGB black at alpha 0x2F; every gradient runs between this and fully transparent 0.
	 */
	private int shadowColor = 0x2F000000;
	private Paint topPaint, bottomPaint, leftPaint, rightPaint;
	private Paint northEastPaint, southEastPaint, northWestPaint, southWestPaint;
	private Paint strokePaint;
	private Paint fillPaint;

	/**
	 * Integer canvas origin and size of the shadow box, all written by init.
	 */
	private int left, top;
	private float height, width;

	public ShadowPainter(RectF homingRect, float left, float top) {
		init(homingRect, left, top);
		// Only this constructor sets fillPaint, so only its painters fill the box; draw skips the
		// fill while this is null.
		fillPaint = new Paint();
		fillPaint.setColor(0x440000CC);
		fillPaint.setStyle(Paint.Style.FILL);
		this.shadowSize = 2;
	}

	public ShadowPainter(AnnotationBase annotation, float zoom, float left, float top) {
		RectF annotRect = annotation.getHomingRect();
		this.left = (int)(annotRect.left * zoom + left);
		this.top = (int)(annotRect.top * zoom + top);
		width = annotRect.width() * zoom;
		height = annotRect.height() * zoom;
		RectF homingRect = new RectF(annotRect.left * zoom, annotRect.top * zoom, annotRect.right * zoom, annotRect.bottom * zoom);
		init(homingRect, left, top);

	}

	/**
	 * Example: homingRect (10,20,110,70) with offset (5,5) gives left (int)15-2=13, top 23, width
	 * 100+2=102 and height 50+2=52.
	 */
	private void init(RectF homingRect, float left, float top) {
		this.left = (int)(homingRect.left + left) -2;
		this.top = (int)(homingRect.top + top) -2;
		width = homingRect.width()+2;
		height = homingRect.height()+2;
		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(shadowColor);
		strokePaint.setStrokeWidth(1);

		topPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Runs from transparent at the box top to shadowColor shadowSize pixels lower; CLAMP keeps
		// shadowColor past that point. The left gradient does the same horizontally.
		Shader shaderTop = new LinearGradient(0 + this.left,0 + this.top,0 + this.left,0 + shadowSize + this.top,0,shadowColor,CLAMP);
		topPaint.setShader(shaderTop);

		leftPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Shader shaderLeft = new LinearGradient(0 + this.left,0 + this.top,0 + shadowSize + this.left,0 + this.top,0,shadowColor,CLAMP);
		leftPaint.setShader(shaderLeft);

		rightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Reversed from top and left: shadowColor sits shadowSize inside the edge and fades to
		// transparent at the edge itself. The bottom gradient does the same vertically.
		Shader shaderRight = new LinearGradient(-shadowSize+width+this.left,0+this.top,0+width+this.left,0+this.top,shadowColor,0,CLAMP);
		rightPaint.setShader(shaderRight);

		bottomPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Shader shaderBottom = new LinearGradient(0+this.left,-shadowSize+height+this.top,0+this.left,0+height+this.top,shadowColor,0,CLAMP);
		bottomPaint.setShader(shaderBottom);

		northEastPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Each corner gradient is centred shadowSize in from both edges of its corner with radius
		// shadowSize: full colour at that point, transparent at the corner, and CLAMP keeps it
		// transparent farther out.
		Shader shaderNorthEast = new RadialGradient(width-shadowSize+this.left,shadowSize+this.top,shadowSize,shadowColor,0,CLAMP);
		northEastPaint.setShader(shaderNorthEast);

		northWestPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Shader shaderNorthWest = new RadialGradient(shadowSize+this.left,shadowSize+this.top,shadowSize,shadowColor,0,CLAMP);
		northWestPaint.setShader(shaderNorthWest);

		southEastPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Shader shaderSouthEast = new RadialGradient(width-shadowSize+this.left,height-shadowSize+this.top,shadowSize,shadowColor,0,CLAMP);
		southEastPaint.setShader(shaderSouthEast);

		southWestPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Shader shaderSouthWest = new RadialGradient(shadowSize+this.left,height-shadowSize+this.top,shadowSize,shadowColor,0,CLAMP);
		southWestPaint.setShader(shaderSouthWest);
	}

	/**
	 * The four edge strips stop short of the corners, each corner gets a shadowSize square, and a
	 * 1-pixel stroke then outlines the inner rectangle that the strips surround.
	 */
	protected void draw(Canvas canvas) {
		if(fillPaint != null) {
			canvas.drawRect(left, top, left+width, top+height, fillPaint);
		}
		canvas.drawRect(ORIGIN+shadowSize+left,ORIGIN+top,width-shadowSize+left,ORIGIN+shadowSize+top,topPaint);//top
		canvas.drawRect(ORIGIN+left,ORIGIN+shadowSize+top,ORIGIN+shadowSize+left,height-shadowSize+top,leftPaint);//left
		canvas.drawRect(width-shadowSize+left,shadowSize+top,width+left,height-shadowSize+top,rightPaint);//right
		canvas.drawRect(ORIGIN+shadowSize+left,height-shadowSize+top, width-shadowSize+left,height+top,bottomPaint);//bottom
		canvas.drawRect(width-shadowSize+left,ORIGIN+top,width+left,ORIGIN+shadowSize+top,northEastPaint);//north east
		canvas.drawRect(ORIGIN+left,ORIGIN+top,ORIGIN+shadowSize+left,ORIGIN+shadowSize+top,northWestPaint);//north west
		canvas.drawRect(width-shadowSize+left,height-shadowSize+top,width+left,height+top,southEastPaint);//south east
		canvas.drawRect(ORIGIN+left,height-shadowSize+top,ORIGIN+shadowSize+left,height+top,southWestPaint);//south west
		canvas.drawRect(ORIGIN+shadowSize+left,ORIGIN+shadowSize+top,width-shadowSize+left,height-shadowSize+top,strokePaint);//middle
	}
}
