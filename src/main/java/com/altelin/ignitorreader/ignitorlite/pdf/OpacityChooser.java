/*
 * Shows a full-screen translucent dialog of swatch buttons, one per value in alphaArray, each
 * painted in initialColor's RGB with that alpha. onCreate lays the buttons out in a ring or a grid
 * depending on getDialogLayout(), and ShapeButton draws each as a circle, square or hexagon
 * according to buttonShape. A click stores the button's colour in colorSelected and then runs the
 * dialog's dismiss listener. Button size and alphas must be set before onCreate runs, since they
 * are read only there.
 */
package com.altelin.ignitorreader.ignitorlite.pdf;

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

public class OpacityChooser extends ChoiceDialog{

	/**
	 * Stays Color.BLUE until a swatch is clicked; only ShapeButton.onClick changes it.
	 */
	private int colorSelected = Color.BLUE;
	/**
	 * Alpha for each swatch, used with Color.argb; the array length sets how many buttons are
	 * built, five with these values.
	 */
	private int[] alphaArray = {30,60,90,120,150};
	private int initialColor;
	private int buttonWidth = 50;
	private int buttonHeight = 50;

	public OpacityChooser(Context context, int initialColor) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		this.context = context;
		this.initialColor = initialColor;
		// Default dismiss action: it logs and closes, leaving the caller to read
		// getColorSelected() afterwards.
		this.onDismissListenerr = new ChoiceDialog.OnDismissListener() {
			@Override
			public void dismissAction() {
				Log.i("", "Color selected>>" + getColorSelected());
				dismiss();
			}
		};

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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		final AbsoluteLayout ll = new AbsoluteLayout(context);

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		this.setContentView(ll);

		int bWidth = this.getButtonWidth();
		int bHeight = this.getButtonHeight();

		// Ring layout: button top-left corners sit on a circle of radius 100 around (150,150),
		// starting at 50 degrees and stepping 360/length degrees in integer arithmetic. Five
		// alphas give a step of 72 and angles 50, 122, 194, 266 and 338; the first button lands at
		// (64+150, 76+150) = (214, 226).
		if (getDialogLayout() == Layout.CIRCLE) {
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

		else if (getDialogLayout() == Layout.RECTANGLE) {
			// Grid layout: three columns per row, each button two widths right of the last and
			// each row two heights lower, leaving a button-sized gap. The row bound divides in int
			// before Math.ceil, so five alphas give 2 rows, and buttons go to (50,50), (150,50),
			// (250,50), (50,150) and (150,150).
			int x = bWidth;
			int y = bHeight;
			int ap = 0;
			for (int l = 0; l < (int) Math.ceil(this.alphaArray.length / 2); l++) {
				x = bWidth;
				for (int col = 0; col < 3; col++) {

					AbsoluteLayout.LayoutParams lpButton = new AbsoluteLayout.LayoutParams(
							bWidth, bHeight, x, y);
					ShapeButton button = new ShapeButton(context, this,
							Color.argb(this.alphaArray[ap], Color.red(this.initialColor), Color.green(this.initialColor), Color.blue(this.initialColor)), buttonShape);
					ll.addView(button, lpButton);
					x = x + 2 * bWidth;
					ap++;
					// Returning ends onCreate once every alpha has a button, so alphaArray is
					// never indexed past its end and the second row's third slot is left empty.
					if (ap == this.alphaArray.length)
						return;

				}
				y = y + 2 * bHeight;

			}
		}

	}

	/**
	 * Swatch button that paints its own shape in onDraw and, on click, writes its colour back to
	 * the dialog that created it.
	 */
	class ShapeButton extends Button implements View.OnClickListener {
		private int color;
		private Shape shape;

		private OpacityChooser tDialog;

		public ShapeButton(Context context, OpacityChooser tDialog, int color,
				Shape shape) {
			super(context);
			setFocusable(true);
			setFocusableInTouchMode(true);
			this.color = color;
			this.shape = shape;
			this.tDialog = tDialog;
			this.setOnClickListener(this);
			this.setBackgroundColor(Color.WHITE);
			
		}

		@Override
		public void onDraw(Canvas canvas) {
			Paint paint;
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setAntiAlias(true);
			paint.setDither(true);
			// Each shape is filled white, then filled with the swatch colour, then outlined in
			// black, so a low alpha shows as a pale tint over white rather than over whatever lies
			// behind. Coordinates are fixed to a 50x50 box centred at (25,25) and do not follow
			// buttonWidth or buttonHeight.
			if (shape == Shape.CIRCLE) {
				paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.WHITE);
                canvas.drawCircle(25, 25, 25, paint);
				paint.setColor(color);
				canvas.drawCircle(25, 25, 25, paint);
				paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.BLACK);
                canvas.drawCircle(25, 25, 25, paint);
			} else if (shape == Shape.SQUARE) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.WHITE);
                canvas.drawRect(0,0,50,50, paint);
                paint.setColor(color);
                canvas.drawRect(0,0,50,50, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.BLACK);
                canvas.drawRect(0,0,50,50, paint);

			} else if (shape == Shape.HEXAGON) {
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
		 * Traces a regular n-gon whose first vertex is at angle 0, right of centre, stepping 360/n
		 * degrees and closing back to that vertex. For n = 6, radius 25 and centre (25,25),
		 * truncating each offset toward zero gives (50,25), (37,46), (13,46), (0,25), (13,4),
		 * (37,4).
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
			// The colour is stored before the dismiss action runs, so a listener reading
			// getColorSelected() sees the clicked swatch.
			this.tDialog.setColorSelected(this.color);
			this.tDialog.gettOnDismissListener().dismissAction();
		}
	}

}
