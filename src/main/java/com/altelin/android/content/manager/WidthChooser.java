/*
 * A dialog that offers six stroke widths as 50-pixel buttons, each painting a preview of the
 * dialog's shape with its line drawn at that width. onCreate places the buttons on a circle or on
 * a 2-by-3 grid, depending on the dialog layout. Clicking a button stores its width on the dialog
 * and runs the current dismiss listener, which by default logs the color and dismisses.
 */
package com.altelin.android.content.manager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.Button;

import com.altelin.android.lib.utils.Log;

public class WidthChooser extends ChoiceDialog {

	private int colorSelected = Color.BLUE;
	private int width = 1;
	private int buttonWidths[];

	public WidthChooser(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		// Both layouts read this array: the circle places one button per entry, while the grid
		// reads exactly six in order, with 1, 3 and 5 on the first row and 7, 9 and 14 on the
		// second.
		buttonWidths = new int[] { 1, 3, 5, 7, 9, 14 };
		this.context = context;
		// settOnDismissListener replaces this default, so a replacement must call dismiss itself
		// if the dialog should close after a width is picked.
		this.onDismissListenerr = new ChoiceDialog.OnDismissListener() {
			@Override
			public void dismissAction() {
				Log.i("", "Color selected>>" + getColorSelected());
				WidthChooser.this.dismiss();
			}

		};
	}

	@Override
	public ChoiceDialog.OnDismissListener gettOnDismissListener() {
		return onDismissListenerr;
	}

	@Override
	public void settOnDismissListener(
			ChoiceDialog.OnDismissListener onDismissListenerr) {
		this.onDismissListenerr = onDismissListenerr;
	}

	/**
	 * @return the width
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * @param width
	 *            the width to set
	 */
	public void setWidth(int width) {
		this.width = width;
	}

	/**
	 * @return the colorSelected
	 */
	public int getColorSelected() {
		return colorSelected;
	}

	/**
	 * @param colorSelected
	 *            the colorSelected to set
	 */
	public void setColorSelected(int colorSelected) {
		this.colorSelected = colorSelected;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AbsoluteLayout layout = new AbsoluteLayout(context);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		setContentView(layout);

		// Any other layout value adds no buttons, so the dialog shows nothing.
		if (getDialogLayout() == ChoiceDialog.Layout.CIRCLE) {
			// Buttons start at 50 degrees and step by 60, so six entries go once around a circle
			// of radius 100 about (150,150). The first button's top-left corner is
			// 150+(int)(100*cos 50°)=214 and 150+(int)(100*sin 50°)=226.
			int angle = 50;
			for (int i = 0; i < buttonWidths.length; i++) {
				layout.addView(
						new ShapeButton(context, this, buttonWidths[i],
								buttonShape),
						new AbsoluteLayout.LayoutParams(
								50,
								50,
								150 + (int) (100 * Math.cos(angle * Math.PI
										/ 180)),
								150 + (int) (100 * Math.sin(angle * Math.PI
										/ 180))));
				angle += 60;
			}
		} else if (getDialogLayout() == ChoiceDialog.Layout.RECTANGLE) {
			int i = 0;
			int y = 50;
			for (int row = 0; row < 2; row++) {
				int x = 50;
				for (int col = 0; col < 3; col++) {
					ShapeButton shapeButton = new ShapeButton(context, this, buttonWidths[i++], buttonShape);
					layout.addView(shapeButton, new AbsoluteLayout.LayoutParams(50, 50, x, y));
					x += 100;
				}
				y += 100;
			}
		}

	}

	class ShapeButton extends Button implements View.OnClickListener {

		private WidthChooser tDialog;
		private int width;
		private int color;
		private Shape shape;
		private Paint paint;

		ShapeButton(Context context, WidthChooser tDialog, int width,
				Shape shape) {
			super(context);
			this.setFocusable(true);
			this.setFocusableInTouchMode(true);

			// The color is copied once here, so a later setColorSelected does not change buttons
			// that already exist.
			this.color = tDialog.colorSelected;
			this.width = width;
			this.shape = shape;
			this.tDialog = tDialog;
			this.paint = new Paint();
			this.paint.setAntiAlias(true);
			setOnClickListener(this);
			setBackgroundColor(Color.BLACK);
		}

		@Override
		public void onDraw(Canvas canvas) {
			// All drawing assumes the fixed 50-by-50 size given in onCreate, so 25 is the center
			// on both axes.
			int centerY = 25;
			if (shape == ChoiceDialog.Shape.CIRCLE) {
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(Color.WHITE);
				canvas.drawCircle(50 / 2, centerY, 50 / 2, paint);

				// The colored fill covers the white one, and the white shows only where the
				// selected color is translucent.
				paint.setColor(color);
				canvas.drawCircle(50 / 2, centerY, 50 / 2, paint);

				paint.setStyle(Paint.Style.STROKE);
				// The line from the corner to the center is the width preview, so its stroke uses
				// this button's width.
				paint.setStrokeWidth(width);
				paint.setColor(Color.BLACK);
				canvas.drawLine(0, 0, 50 / 2, centerY, paint);

				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(Color.BLACK);
				paint.setStrokeWidth(1);
				canvas.drawCircle(50 / 2, centerY, 50 / 2, paint);

			} else if (shape == ChoiceDialog.Shape.SQUARE) {
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(Color.BLACK);
				canvas.drawRect(0, 0, 50, 50, paint);

				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(width);
				paint.setColor(color);

				canvas.drawLine(0, 0, 50, 50, paint);
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(1);
				paint.setColor(Color.BLACK);
				canvas.drawRect(0, 0, 50, 50, paint);

			} else if (shape == ChoiceDialog.Shape.HEXAGON) {
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(Color.WHITE);
				drawPolygon(canvas, paint, 25, centerY, 50 / 2, 6);
				paint.setColor(color);
				drawPolygon(canvas, paint, 25, centerY, 50 / 2, 6);

				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(width);
				paint.setColor(Color.BLACK);

				canvas.drawLine(10, 10, 50, 50, paint);

				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(1);
				paint.setColor(Color.BLACK);
				drawPolygon(canvas, paint, 25, centerY, 50 / 2, 6);

			}

		}

		private void drawPolygon(Canvas canvas, Paint paint, int centerX,
				int centerY, int radius, int edges) {
			double angle = 0;
			int x = 0, y = 0, xStart = 0, yStart = 0;
			Path path = new Path();
			path.reset(); // only needed when reusing this path for a new build
			// Vertices start at angle 0, to the right of the center, and go round in steps of
			// 360/edges degrees. For the hexagon, with center 25 and radius 25, the first two are
			// (50,25) and (25+(int)12.5, 25+(int)21.65) = (37,46).
			for (int i = 0; i < edges; i++) {
				x = centerX + (int) (radius * Math.cos(angle * Math.PI / 180));
				y = centerY + (int) (radius * Math.sin(angle * Math.PI / 180));
				if (i == 0) {
					xStart = x;
					yStart = y;
					path.moveTo(x, y);
				} else {
					path.lineTo(x, y);
				}
				// This is integer division, so the step is exact only when edges divides 360.
				angle += (360 / edges);
			}
			// Going back to the first vertex closes the outline for the later stroke pass.
			path.lineTo(xStart, yStart);
			canvas.drawPath(path, paint);
		}

		@Override
		public void onClick(View v) {
			// The width is stored before the listener runs so that the listener can read it
			// through getWidth.
			tDialog.setWidth(width);
			tDialog.gettOnDismissListener().dismissAction();
		}
	}

}
