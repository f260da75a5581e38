/*
 * A dialog for picking a stroke width from six preset buttons. onCreate places six ShapeButton
 * views on an AbsoluteLayout, either on a circle or in a 2x3 grid, depending on getDialogLayout.
 * Each button draws a sample line of its width in the dialog's colour. A click stores that width
 * in the dialog and then runs the current dismiss listener, so a caller who replaces the listener
 * can read getWidth from inside it.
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

public class WidthChooser extends ChoiceDialog
{
	private int width = 1;
	/**
	 * Both layouts read indices 0 to 5, so this array needs at least six entries.
	 */
	private int[] buttonWidths = new int[] {1,3,5,7,9,14} ;
	/**
	 * Buttons copy this colour when they are built, so changing it after onCreate leaves buttons
	 * already built unchanged.
	 */
	private int colorSelected = Color.BLUE;

    public WidthChooser(Context context)
    {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.context = context;

		// By default the listener logs and closes the dialog; settOnDismissListener swaps in
		// another one.
		onDismissListenerr = new OnDismissListener() {
			@Override
			public void dismissAction() {
				
				Log.i("" , "Color selected>>"+getColorSelected());
				WidthChooser.this.dismiss();
			}
		};
		
	}
    
    @Override
    public OnDismissListener gettOnDismissListener()
    {
    	return onDismissListenerr;
    }
    
    @Override
    public void settOnDismissListener(OnDismissListener onDismissListener)
    {
    	onDismissListenerr = onDismissListener;
    }
    
    public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getColorSelected() {
		return colorSelected;
	}

	public void setColorSelected(int colorSelected) {
		this.colorSelected = colorSelected;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
    {
    	AbsoluteLayout absoluteLayout = new AbsoluteLayout(context);
    	
    	ViewGroup.LayoutParams llp = new ViewGroup.LayoutParams(
    			ViewGroup.LayoutParams.MATCH_PARENT,
    	        ViewGroup.LayoutParams.MATCH_PARENT);
    	
	    setContentView(absoluteLayout);
	    
	    if(getDialogLayout()==Layout.CIRCLE)
	    {
	    	int radius = 100;
	    	int referencex = 150;
	    	int referencey = 150;
	    	int degree = 50;
	    	int buttonheight = 50;
	    	int buttonwidth = 50;
	    	ShapeButton button;

	    	// The constant is pi/180, turning degrees into radians. Example: the first button at
	    	// 50 degrees sits at x 150+(int)(100*0.643)=214 and y 150+(int)(100*0.766)=226.
	    	for (int i=0;i<6;i++)
	    	{
	    		button = new ShapeButton(context , this, buttonWidths[i], buttonShape);
	    		
	    		absoluteLayout.addView(button, new AbsoluteLayout.LayoutParams(buttonheight ,buttonwidth, 
	    												referencex + ( (int)(radius * Math.cos ( degree * 0.017453292519943295)) ),
	    												referencey + ( (int)(radius * Math.sin ( degree * 0.017453292519943295)) )   								
	    				));
	    		// Steps of 60 degrees give six positions from 50 to 350 degrees around the centre
	    		// (150,150).
	    		degree += 60;
	    	}
	    }
	    else if(getDialogLayout() == Layout.RECTANGLE)
	    {
	    	ShapeButton button;
			int counter = 0;
			int x = 50;
			int y = 50;	    	

			// Two rows of three 50-pixel buttons 100 pixels apart: x takes 50, 150 and 250, y
			// takes 50 and 150, and counter walks buttonWidths in order.
			for(int j = 0 ; j < 2 ; j++) //Two rows
			{
				for (int i = 0; i < 3; i++) //Add buttons inside each row one by one
				{
					absoluteLayout.addView(button = new ShapeButton(context ,this, buttonWidths[counter], buttonShape),  
									new AbsoluteLayout.LayoutParams(50 , 50 , x , y));
					
					x+=100; 
					counter++;
				}
				y+=100;
				x=50;
			}	    	
	    }
    }
    
    
    /**
     * A 50-pixel button that shows one preset width in the chosen shape and reports it to the
     * dialog when tapped.
     */
    class ShapeButton extends Button implements View.OnClickListener
    {
    	private WidthChooser tDialog;
    	private int color;
    	private int width;
		private Shape shape;
    	
    	public ShapeButton(Context context , WidthChooser tDialog, int width, Shape shape) 
    	{
    		super(context);
    		
            this.setFocusable(true);
            this.setFocusableInTouchMode(true);
            this.color = tDialog.colorSelected;
            this.width = width;
            this.shape = shape;
            this.tDialog = tDialog;
            
            this.setOnClickListener(this);
    	    this.setBackgroundColor(Color.BLACK);
		}

		/**
		 * Every drawing coordinate assumes a 50x50 view.
		 */
		@Override
    	public void onDraw(Canvas canvas)
    	{
    		Paint paint = new Paint();
    		paint.setAntiAlias(true);

    		if(shape == Shape.CIRCLE)
    		{
        		paint.setStyle(Paint.Style.FILL);
        		paint.setColor(Color.WHITE);
        		// White is painted first so that a translucent chosen colour still shows on a
        		// light base.
        		canvas.drawCircle(25f, 25f, 25f, paint);
        		paint.setColor(color);
        		canvas.drawCircle(25f, 25f, 25f, paint);
        		
        		paint.setStyle(Paint.Style.STROKE); //WIDTH SAMPLE LINE
        		paint.setStrokeWidth(width);
        		paint.setColor(Color.BLACK);
            	canvas.drawLine(0f, 0f, 25f, 25f, paint);
        		
        		paint.setStyle(Paint.Style.STROKE); //OUTER BORDER
        		paint.setColor(Color.BLACK);
        		paint.setStrokeWidth(1);
        		canvas.drawCircle(25f, 25f, 25f, paint);
    		}
    		else if(shape == Shape.SQUARE)
    		{
        	paint.setStyle(Paint.Style.FILL); // BACKGROUND
        		paint.setColor(Color.BLACK);
        		canvas.drawRect(0f, 0f, 50f, 50f, paint);


        		paint.setStyle(Paint.Style.STROKE);
        		paint.setStrokeWidth(width);
        		paint.setColor(color);
            	canvas.drawLine(0f, 0f, 50f, 50f, paint);
        		
        		paint.setStyle(Paint.Style.STROKE); // OUTER BORDER
        		paint.setStrokeWidth(1);
        		paint.setColor(Color.BLACK);
        		canvas.drawRect(0f, 0f, 50f, 50f, paint);
    		}
    		else if(shape == Shape.HEXAGON)
    		{
    			paint.setStyle(Paint.Style.FILL);
        		paint.setColor(Color.WHITE);
        		// The hexagon uses the same white-then-colour fill, then a black sample line and a
        		// 1-pixel outline.
        		drawPolygon(canvas, paint, 25 , 25, 25, 6);
        		paint.setColor(color);
        		drawPolygon(canvas, paint, 25 , 25, 25, 6);
        		
        		
        		paint.setStyle(Paint.Style.STROKE); //WIDTH SAMPLE LINE
        		paint.setStrokeWidth(width);
        		paint.setColor(Color.BLACK);
        		canvas.drawLine(10f, 10f, 50f, 50f, paint);
        		
        		paint.setStyle(Paint.Style.STROKE); //OUTER BORDER
        		paint.setStrokeWidth(1);
        		paint.setColor(Color.BLACK);
        		

        		drawPolygon(canvas, paint, 25 , 25, 25, 6);
        		
    		}
    	}
    	
    	
    	/**
    	 * Draws a regular k-sided polygon starting at angle 0. Example: centre (25,25) with radius
    	 * 25 puts the first vertex at (50,25) and the second, at 60 degrees, at (37,46).
    	 */
    	private void drawPolygon(Canvas canvas, Paint paint, int xc, int yc, int r, int k)
        {
                // Integer division, so the step angle is truncated when k does not divide 360.
                int n=360/k;
                int curx = 0;
                int cury = 0;
                int startx = 0;
                int starty = 0;
                int angle=0;
                
                Path path=new Path();
                path.reset();
                
                
                
                for(int i=0;i<k;i++)
                {
                       curx=xc+(int)((double)r*Math.cos(angle*0.017453292519943295));
                       cury=yc+(int)((double)r*Math.sin(angle*0.017453292519943295));
                       if(i==0)
                       {
                          startx=curx;
                          starty=cury;
                          path.moveTo(curx,cury);
                       }
                       else 
                             path.lineTo(curx,cury);
                       angle+=n;
                }
                
                // Adds a closing segment back to the first vertex.
                path.lineTo(startx, starty);
                canvas.drawPath(path, paint);
        }
    	
    	
		@Override
		public void onClick(View v) {

			// The width must be stored before the listener runs so the listener can read it.
			tDialog.setWidth(width);
			tDialog.gettOnDismissListener().dismissAction();
			
		}
    	  	
    }
 
	 
}
