package com.altelin.android.content.annotations;

import android.content.Context;
import android.graphics.Canvas;

/**
 * What an AnnotationPainter draws with: the canvas, the page scale, the context for resources and
 * an optional offset (mx, my) added to positioned images.
 */
public class PaintArgs {

	public Canvas c;

	public float scale;

	public Context context;

	public float mx;

	public float my;

	public PaintArgs(Canvas c, float scale, Context context) {
		this.c = c;
		this.scale = scale;
		this.context = context;
	}
}
