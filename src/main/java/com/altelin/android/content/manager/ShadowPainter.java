/*
 * Paints a soft shadow frame around a rectangle on a Canvas: four edge strips with linear
 * gradients, four corner squares with radial gradients and a thin outline inside them. All
 * positions and shaders are computed once in init, so draw only issues rectangles and a moved or
 * resized box needs a new painter. The annotation constructor scales the annotation's homing rect
 * by the zoom before init, while the RectF constructor takes bounds as given and adds a
 * translucent fill.
 */
package com.altelin.android.content.manager;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;

import com.altelin.android.content.annotations.AnnotationBase;

public class ShadowPainter {
	private Paint fillPaint;
	private Paint topShadowPaint;
	private Paint leftShadowPaint;
	private Paint rightShadowPaint;
	private Paint bottomShadowPaint;
	private Paint topLeftShadowPaint;
	private Paint topRightShadowPaint;
	private Paint bottomLeftShadowPaint;
	private Paint bottomRightShadowPaint;
	private Paint outlinePaint;
	private float shadowSize = 4.0f;
	/**
	 * ARGB value; alpha 0x2F gives a faint black.
	 */
	private int shadowColor = 0x2F000000;
	private int x, y;
	private float w, h;

	/**
	 * Zero serves both as a coordinate offset and, in the gradient calls, as the fully transparent
	 * color 0x00000000.
	 */
	private static final int NO_GAP = 0;
	private static final Shader.TileMode CLAMP = Shader.TileMode.CLAMP;

	public ShadowPainter(final AnnotationBase holder, final float scale, final float offx, final float offy) {
		RectF bounds = holder.getHomingRect();
		x = (int) (bounds.left * scale + offx);
		y = (int) (bounds.top * scale + offy);
		w = (bounds.width()) * scale;
		h = (bounds.height()) * scale;
		init(new RectF(bounds.left * scale, bounds.top * scale, bounds.right * scale, bounds.bottom * scale), offx, offy);
	}

	public ShadowPainter(final RectF bounds, final float offx, final float offy) {
		init(bounds, offx, offy);
		fillPaint = new Paint();
		fillPaint.setColor(0x440000CC);
		fillPaint.setStyle(Paint.Style.FILL);
		shadowSize = 2.0f;
	}

	private void init(final RectF bounds, final float offx, final float offy) {
		// Extends the box 2 px up and left while the right and bottom edges stay put, e.g. left
		// 10, offx 5, width 100 gives x 13 and w 102, so x + w is still 115.
		this.x = (int) (bounds.left + offx) - 2;
		this.y = (int) (bounds.top + offy) - 2;
		this.w = bounds.width() + 2;
		this.h = bounds.height() + 2;
		outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setColor(shadowColor);

		outlinePaint.setStrokeWidth(1.0f);

		// Top and left strips fade from transparent at the outer edge to shadowColor shadowSize
		// pixels inward; right and bottom swap the colors, so every strip is darkest on its inner
		// side.
		LinearGradient topShader = new LinearGradient(x + NO_GAP, y + NO_GAP, x + NO_GAP, y + shadowSize, NO_GAP, shadowColor, CLAMP);
		topShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		topShadowPaint.setShader(topShader);

		LinearGradient leftShader = new LinearGradient(x + NO_GAP, y + NO_GAP, x + shadowSize, y + NO_GAP, NO_GAP, shadowColor, CLAMP);
		leftShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		leftShadowPaint.setShader(leftShader);

		LinearGradient rightShader = new LinearGradient(x + w - shadowSize, y + NO_GAP, x + w, y + NO_GAP, shadowColor, NO_GAP, CLAMP);
		rightShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		rightShadowPaint.setShader(rightShader);

		LinearGradient bottomShader = new LinearGradient(x + NO_GAP, y + h - shadowSize, x + NO_GAP, y + h, shadowColor, NO_GAP, CLAMP);
		bottomShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		bottomShadowPaint.setShader(bottomShader);

		// Each corner gradient is centred shadowSize in from its corner with radius shadowSize, so
		// its square fades from shadowColor at the inner corner to transparent at the outer one;
		// CLAMP keeps pixels past the radius transparent.
		RadialGradient topRightGradient = new RadialGradient(x + w - shadowSize, y + shadowSize, shadowSize, shadowColor, NO_GAP, CLAMP);
		topRightShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		topRightShadowPaint.setShader(topRightGradient);

		RadialGradient topLeftGradient = new RadialGradient(x + shadowSize, y + shadowSize, shadowSize, shadowColor, NO_GAP, CLAMP);
		topLeftShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		topLeftShadowPaint.setShader(topLeftGradient);

		RadialGradient bottomRightGradient = new RadialGradient(x + w - shadowSize, y + h - shadowSize, shadowSize, shadowColor, NO_GAP, CLAMP);
		bottomRightShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		bottomRightShadowPaint.setShader(bottomRightGradient);

		RadialGradient bottomLeftGradient = new RadialGradient(x + shadowSize, y + h - shadowSize, shadowSize, shadowColor, NO_GAP, CLAMP);
		bottomLeftShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		bottomLeftShadowPaint.setShader(bottomLeftGradient);		
	}

	protected void draw(final Canvas canvas) {

		// fillPaint is set only by the RectF constructor, so annotation shadows stay hollow.
		if (fillPaint != null)
			canvas.drawRect(x, y, x + w, y + h, fillPaint);
		// top
		canvas.drawRect(x + shadowSize, y + NO_GAP, x + w - shadowSize, y + shadowSize, topShadowPaint);
		// left
		canvas.drawRect(x + NO_GAP, y + shadowSize, x + shadowSize, y + h - shadowSize, leftShadowPaint);
		// right
		canvas.drawRect(x + w - shadowSize, y + shadowSize, x + w, y + h - shadowSize, rightShadowPaint);
		// bottom
		canvas.drawRect(x + shadowSize, y + h - shadowSize, x + w - shadowSize, y + h, bottomShadowPaint);
		// top-right
		canvas.drawRect(x + w - shadowSize, y + NO_GAP, x + w, y + shadowSize, topRightShadowPaint);
		// top-left
		canvas.drawRect(x + NO_GAP, y  + NO_GAP, x + shadowSize, y + shadowSize, topLeftShadowPaint);
		// bottom-right
		canvas.drawRect(x + w - shadowSize, y + h - shadowSize, x + w, y + h, bottomRightShadowPaint);
		// bottom-left
		canvas.drawRect(x + NO_GAP, y + h - shadowSize, x + shadowSize, y + h, bottomLeftShadowPaint);
		// outline
		canvas.drawRect(x + shadowSize, y + shadowSize, x + w - shadowSize, y + h - shadowSize, outlinePaint);
	}
}
