/*
 * Shows swatch buttons in a PopupWindow at a given point, one per value in alphaArray, each in
 * initialColor's RGB with that alpha, and reports the outcome through a
 * ChoiceDialog.OnDismissListener. show() builds the ring or grid layout, creates the window and
 * installs its dismiss and touch handling. A swatch click records its colour, clears the cancelled
 * flag and dismisses. The window's dismiss callback forwards to the stored listener, which reads
 * isCancelled() and getColorSelected() to tell a pick from a tap outside.
 */
package com.altelin.ignitorreader.ignitorlite.pdf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.PopupWindow;

public class OpacityPopup {

	private int colorSelected = Color.BLUE;
	private int[] alphaArray = {30,60,90,120,150};
	private int initialColor;
	private int buttonWidth = 50;
	private int buttonHeight = 50;
	/**
	 * True unless a swatch was clicked since the last show(), which resets it.
	 */
	private boolean cancelled = true;
	private Context context;

	/**
	 * Must be set before the popup closes, because the window's onDismiss calls it without a null
	 * check.
	 */
	protected ChoiceDialog.OnDismissListener onDismissListenerr;

	/**
	 * Replaced on each show(); ShapeButton.onClick dismisses whichever window was created last.
	 */
	private PopupWindow popupWindow;
	protected ChoiceDialog.Shape buttonShape = ChoiceDialog.Shape.CIRCLE;
	private ChoiceDialog.Layout dialogLayout = ChoiceDialog.Layout.RECTANGLE;


	public OpacityPopup(Context context) {

		this.context = context;

	}

	public int getColorSelected() {
		return colorSelected;
	}
	private void setColorSelected(int cs) {
		colorSelected = cs;
	}

	public int[] getAlphaArray() {
		return alphaArray;
	}

	public void setAlphaArray(int[] alphaArray) {
		this.alphaArray = alphaArray;
	}

	public int getButtonWidth() {
		return buttonWidth;
	}

	public void setButtonWidth(int buttonWidth) {
		this.buttonWidth = buttonWidth;
	}

	public int getButtonHeight() {
		return buttonHeight;
	}

	public void setButtonHeight(int buttonHeight) {
		this.buttonHeight = buttonHeight;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public ChoiceDialog.OnDismissListener gettOnDismissListener() {
		return onDismissListenerr;
	}

	public void settOnDismissListener(ChoiceDialog.OnDismissListener onDismissListeners) {
		this.onDismissListenerr = onDismissListeners;
	}

	public ChoiceDialog.Shape getButtonShape() {
		return this.buttonShape;
	}

	public void setButtonShape(ChoiceDialog.Shape buttonShape) {
		this.buttonShape = buttonShape;
	}

	public ChoiceDialog.Layout getDialogLayout() {
		return this.dialogLayout;
	}

	public void setDialogLayout(ChoiceDialog.Layout dialogLayout) {
		this.dialogLayout = dialogLayout;
	}

	public void setInitialColor(int ivalue) {
		initialColor = ivalue;
	}

	/**
	 * Builds a fresh layout and window on every call, so shape, layout, alpha and colour settings
	 * take effect at the next show().
	 */
	public void show(final View anchorView, final float downX, final float downY) {
		
		final AbsoluteLayout ll = new AbsoluteLayout(context);
		// Reset so that closing without a click, such as a tap outside, reports cancelled.
		cancelled = true;

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		

		int bWidth = this.getButtonWidth();
		int bHeight = this.getButtonHeight();

		// Ring layout: top-left corners on a circle of radius 100 around (150,150), from 50
		// degrees in integer steps of 360/length; five alphas give 50, 122, 194, 266 and 338
		// degrees.
		if (getDialogLayout() == ChoiceDialog.Layout.CIRCLE) {
			int startAngle = 50;
			int treshold = 100;
			for (int i = 0; i < this.alphaArray.length; i++) {

				double radian = startAngle * Math.PI / 180;

				// Calculate x and y co-ordinate points.
				double xPoint = treshold * (Math.cos(radian));
				double yPoint = treshold * (Math.sin(radian));

				startAngle = startAngle + 360 / (this.alphaArray.length);
				AbsoluteLayout.LayoutParams lpButton = new AbsoluteLayout.LayoutParams(bWidth,
						bHeight, (int) xPoint + 150, (int) yPoint + 150);
				int color = Color.argb(this.alphaArray[i], Color.red(this.initialColor), Color.green(this.initialColor), Color.blue(this.initialColor));

				ShapeButton button = new ShapeButton(context, this,
						color, buttonShape);
				ll.addView(button, lpButton);

			}
		}

		else if (getDialogLayout() == ChoiceDialog.Layout.RECTANGLE) {
			// Grid layout, three per row, spaced two button widths and heights apart. Rows are
			// Math.ceil(length / 2.0), so five alphas allow 3 rows, and buttons go to (50,50),
			// (150,50), (250,50), (50,150) and (150,150).
			int x = bWidth;
			int y = bHeight;
			int ap = 0;
			rows:
			for (int l = 0; l < (int) Math.ceil(this.alphaArray.length / 2.0); l++) {
				x = bWidth;
				for (int col = 0; col < 3; col++) {

					AbsoluteLayout.LayoutParams lpButton = new AbsoluteLayout.LayoutParams(
							bWidth, bHeight, x, y);
					int color = Color.argb(this.alphaArray[ap], Color.red(this.initialColor), Color.green(this.initialColor), Color.blue(this.initialColor));

					ShapeButton button = new ShapeButton(context, this,
							color, buttonShape);
					ll.addView(button, lpButton);
					x = x + 2 * bWidth;
					ap++;
					// The labelled break leaves both loops once every alpha is placed, so the
					// unused third row is skipped, alphaArray is never indexed past its end, and
					// the window below is still created.
					if (ap == this.alphaArray.length)
						break rows;

				}
				y = y + 2 * bHeight;

			}
		}

		popupWindow = new PopupWindow(ll);

		popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A fully transparent background, so only the swatches are visible.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				gettOnDismissListener().dismissAction();
			}
		});

		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		// Outside touches reach the interceptor as ACTION_OUTSIDE, where they dismiss the popup
		// with cancelled still true; other events return false and reach the swatches normally.
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popupWindow.dismiss();
					return true;
				}

				return false;
			}
		});

		popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY,(int) downX, (int) downY);

	}

	/**
	 * Swatch button with a transparent background whose click closes the PopupWindow.
	 */
	class ShapeButton extends Button implements View.OnClickListener {
		private int color;
		private ChoiceDialog.Shape shape;

		private OpacityPopup tDialog;

		public ShapeButton(Context context, OpacityPopup tDialog, int color,
				ChoiceDialog.Shape shape) {
			super(context);
			setFocusable(true);
			setFocusableInTouchMode(true);
			this.color = color;
			this.shape = shape;
			this.tDialog = tDialog;
			this.setOnClickListener(this);
			this.setBackgroundColor(Color.TRANSPARENT);
			
		}

		@Override
		public void onDraw(Canvas canvas) {
			Paint paint;
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setAntiAlias(true);
			paint.setDither(true);
			// White fill, then swatch colour, then a black outline, in a fixed 50x50 box that
			// ignores buttonWidth and buttonHeight.
			if (shape == ChoiceDialog.Shape.CIRCLE) {
				paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.WHITE);
                canvas.drawCircle(25, 25, 25, paint);
				paint.setColor(color);
				canvas.drawCircle(25, 25, 25, paint);
				paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.BLACK);
                canvas.drawCircle(25, 25, 25, paint);
			} else if (shape == ChoiceDialog.Shape.SQUARE) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.WHITE);
                canvas.drawRect(0,0,50,50, paint);
                paint.setColor(color);
                canvas.drawRect(0,0,50,50, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.BLACK);
                canvas.drawRect(0,0,50,50, paint);

			} else if (shape == ChoiceDialog.Shape.HEXAGON) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.WHITE);
                drawPolygon(canvas, paint, 25, 25, 25, 6);
                paint.setColor(color);
                drawPolygon(canvas, paint, 25, 25, 25, 6);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.BLACK);
                drawPolygon(canvas, paint, 25, 25, 25, 6);
			}

		}

		/**
		 * Regular n-gon from angle 0 in steps of 360/n degrees, closed back to the first vertex; n
		 * = 6 puts a vertex every 60 degrees on a radius-25 circle.
		 */
		private void drawPolygon(Canvas canvas, Paint paint, int centerX, int centerY, int radius, int n) {
			Path path = new Path();
			path.reset();

			int oldx = 0, oldy = 0;
			double angle = 0;

			for (int i = 0; i < n; i++) {
				int x = (centerX + (int) (radius * Math.cos(angle * Math.PI / 180F)));
				int y = (centerY + (int) (radius * Math.sin(angle * Math.PI / 180F)));

				if (i == 0) {
					path.moveTo(x, y);
					oldx = x;
					oldy = y;
				} else {
					path.lineTo(x, y);
				}
				angle += (360 / n);

			}

			path.lineTo(oldx, oldy);

			canvas.drawPath(path, paint);

		}

		@Override
		public void onClick(View v) {
			// Colour and cancelled = false must be set before dismiss(), because dismissing
			// triggers the listener that reads them; cancelled is the enclosing popup's field, the
			// same object as tDialog for buttons built in show().
			tDialog.setColorSelected(this.color);
			cancelled = false;
			popupWindow.dismiss();
		}
	}

}
