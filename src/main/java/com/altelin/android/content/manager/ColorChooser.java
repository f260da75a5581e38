/*
 * Full-screen translucent dialog that offers six colours as custom-drawn buttons, placed in a ring
 * or in a 2x3 grid depending on the dialog layout. Each ShapeButton paints itself in the dialog's
 * button shape. When tapped, it stores its colour in the dialog and calls the dialog's dismiss
 * listener, which by default logs the choice and dismisses. The colour array is static, so
 * setButtonColors() changes it for every instance.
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

/**
 * Implementation for color chooser dialog using Choice Dialog
 * 
 *
 */
public class ColorChooser extends ChoiceDialog {

/**
 * Both layouts in onCreate() read indices 0 to 5, so any array set here needs at least six
 * entries.
 */
public static int[] buttonColors = {Color.BLUE, Color.GREEN, Color.MAGENTA, Color.CYAN, Color.RED, Color.YELLOW};
/**
 * Stays blue until a button is tapped.
 */
private int colorSelected=Color.BLUE;
	
	
public ColorChooser (Context context) {
	
	super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
	this.context = context;
	
	// Default listener. Callers may replace it with settOnDismissListener(), and ShapeButton
	// clicks call whichever listener is set.
	onDismissListenerr = new OnDismissListener() {
		
		@Override
		public void dismissAction() {
			Log.i("", "Color selected>>" + getColorSelected());
		
			
		
			dismiss();
		}
	};
}




/**
 * set customized buttton colors
 * 
 * @param colors
 */
public static void setButtonColors(int[] colors) {
	buttonColors = colors;
}

/**
 * get set of button colors available
 * 
 * @return
 */
public int[] getButtonColors(){
	return buttonColors;
}

/**
 * get selected color
 * @return
 */
public int getColorSelected(){
	return colorSelected ;
}

private void setColorSelected(int color){
	this.colorSelected =color ;
}
	
@Override
public void onCreate(Bundle savedInstanceState) {

	AbsoluteLayout webtopLayout	 = new AbsoluteLayout(context);
	ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	
	
	setContentView(webtopLayout);
	
	// The ring places six buttons 60 degrees apart, starting at 50 degrees, on a radius of 100
	// around (150, 150). The first offset is (64, 76), so that button's 50x50 box has its top-left
	// corner at (214, 226).
	if(getDialogLayout() == Layout.CIRCLE){
	int angle = 50;
	for(int i=0; i<6; i++){
		double cx = 100 * Math.cos(angle * (Math.PI / 180));
		double cy = 100 * Math.sin(angle * (Math.PI / 180));
		
		ShapeButton tButton = new ShapeButton(context, this, buttonColors[i], buttonShape);
		webtopLayout.addView(tButton, new AbsoluteLayout.LayoutParams(50, 50, 150+(int)cx, 150+(int)cy));
	angle += 60;
	}
	
	}else if(getDialogLayout() == Layout.RECTANGLE){
		
		// The grid has two rows of three buttons, with left edges at 50, 150 and 250 and top edges
		// at 50 and 150. count walks the colours in row order.
		int x=50;
		int y=50;
		int count =0;
		for(int i=0; i<2; i++){
			x=50;
			
			for(int j=0; j<3; j++){
			
				ShapeButton tButton = new ShapeButton(context, this, buttonColors[count], buttonShape);
				webtopLayout.addView(tButton, new AbsoluteLayout.LayoutParams(50, 50, x, y));
				x+=100;
				count++;
			
			}
		y+=100;
		}

	}
}

/**
 * Button drawn as a filled shape in its colour with a black outline, which reports that colour to
 * the owning dialog when tapped.
 */
class ShapeButton extends Button implements View.OnClickListener{
	private ChoiceDialog.Shape shape;
	private ColorChooser tDialog;
	private int color;
	private Paint paint;
	
	ShapeButton(Context context, ColorChooser tDialog, int color, ChoiceDialog.Shape shape){
		super(context);
		setFocusable(true);
		setFocusableInTouchMode(true);
		this.color = color;
		this.shape = shape;
		this.tDialog = tDialog;
		paint = new Paint();
		paint.setAntiAlias(true);
		setOnClickListener(this);
		setBackgroundColor(Color.TRANSPARENT);
	}
	@Override
	public void onDraw(Canvas canvas) {

		// Each shape is filled white, then filled in the colour, then outlined in black, all
		// within the 50x50 box that the layouts give each button.
		if(shape == ChoiceDialog.Shape.CIRCLE){
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.WHITE);
			canvas.drawCircle(25, 25, 25, paint);
			paint.setColor(color);
			canvas.drawCircle(25, 25, 25, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.BLACK);
			canvas.drawCircle(25, 25, 25, paint);
		}else if(shape == ChoiceDialog.Shape.SQUARE){
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.WHITE);
			canvas.drawRect(0, 0, 50, 50, paint);
			paint.setColor(color);
			canvas.drawRect(0, 0, 50, 50, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.BLACK);
			canvas.drawRect(0, 0, 50, 50, paint);
		}else if(shape == ChoiceDialog.Shape.HEXAGON){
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
	 * Traces a regular polygon around (cx, cy) and truncates vertex coordinates to ints. The step
	 * 360 / sides is integer division, so six sides gives 60 degrees and vertices at 0, 60 and so
	 * on up to 300 degrees. With centre 25 and radius 25, the first two vertices are (50, 25) and
	 * (37, 46).
	 */
	private void drawPolygon(Canvas canvas, Paint paint, int cx, int cy, int r, int sides){
		 int x = 0;
		 int y = 0;
		 int px = 0;
		 int py = 0;
		
		 Path Polygon = new Path();
		 Polygon.reset();

		 double angle = 0;

		 for (int i = 0; i < sides; i++) {

		  x = cx + (int) (r * Math.cos(angle * (Math.PI / 180)));
		  y = cy + (int) (r * Math.sin(angle * (Math.PI / 180)));

		  if (i == 0) {
		   Polygon.moveTo(x, y);

		   px = x;
		   py = y;
		  } else {
		   Polygon.lineTo(x, y);
		  }

		  // step in whole degrees per side
		  angle += 360 / sides;

		 }

		 // Closes the outline back to the first vertex.
		 Polygon.lineTo(px, py);
		 canvas.drawPath(Polygon, paint);
	}
	
	
	
	@Override
	public void onClick(View v) {
		// The colour is stored before the listener runs, so the listener reads the tapped colour.
		tDialog.setColorSelected(color);
		tDialog.gettOnDismissListener().dismissAction();
	}
}
}
