/*
 * Row layout that shrinks to the total width of its children and routes some taps straight to
 * child 1 once shrunk. During onMeasure it adds up the children's widths, taking the scroll view's
 * published width in place of its real one. If the sum is smaller than its own width, it narrows
 * itself to the sum, sets alteredDimensions, and shifts the nextQuestion button left by the
 * difference. dispatchTouchEvent then uses alteredDimensions and buttonHasDown so that a DOWN
 * taken by child 1 always ends with an UP or a CANCEL.
 */
package com.altelin.common.app.assessment;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.altelin.android.lib.utils.Log;

public class CustomRelativeLayout4 extends RelativeLayout {

	private DisplayMetrics metrics = null;
	/**
	 * True when the last measure shrank this layout; only then does dispatchTouchEvent route taps
	 * itself.
	 */
	private boolean alteredDimensions = false;
	private int systemMeasuredWidth = 0;
	/**
	 * Set when child 1 consumed a routed DOWN, so a later UP it does not take, or a CANCEL, can
	 * send it a cancel.
	 */
	private boolean buttonHasDown = false;

	/**
	 * Moves the event from this layout's coordinates into the child's by adding scroll and
	 * subtracting the child's left and top. It then restores the event so super still sees the
	 * original. Example: a tap at x=250 on a child whose left is 200, with no scroll, arrives at
	 * x=50.
	 */
	private boolean dispatchToButton(View button, MotionEvent ev) {
		float offsetX = getScrollX() - button.getLeft();
		float offsetY = getScrollY() - button.getTop();
		ev.offsetLocation(offsetX, offsetY);
		boolean handled = button.dispatchTouchEvent(ev);
		ev.offsetLocation(-offsetX, -offsetY);
		return handled;
	}

	private void cancelButton(View button, MotionEvent ev) {
		// A copy is sent so the original event's action stays intact for super; the copy is
		// recycled afterwards.
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		dispatchToButton(button, cancel);
		cancel.recycle();
	}
	
	public CustomRelativeLayout4(Context context) {
		super(context);
		metrics = context.getResources().getDisplayMetrics();
	}

	public CustomRelativeLayout4(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		metrics = context.getResources().getDisplayMetrics();
	}

	public CustomRelativeLayout4(Context context, AttributeSet attrs) {
		super(context, attrs);
		metrics = context.getResources().getDisplayMetrics();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if(this.getChildCount() > 0){
			int calculatedWidth = 0;
			View childView = null;
			for(int i = 0; i < this.getChildCount(); i++){
				int width = 0;
				// The width for position 2 comes from the view with id inflaterScrollView, not
				// from child 2. That view must be a CustomHorizontalScrollView, and its
				// recommendation is used when one is set.
				if(i != 2){
					childView = this.getChildAt(i);
					width = childView.getMeasuredWidth();	
				}else{
					CustomHorizontalScrollView scrollView = (CustomHorizontalScrollView)this.findViewById(R.id.inflaterScrollView);
					if(scrollView.recommendedMeasuredWidthTemp > 0){
						width = scrollView.recommendedMeasuredWidthTemp;
					}else{
						width = scrollView.measuredWidthTemp;
					}
					
				}
				calculatedWidth += width;
				Log.e("CHSRLCW","-----------------"+this.getChildAt(i).getMeasuredWidth()+":::"+i);
			}
			
			systemMeasuredWidth = this.getMeasuredWidth();
			Log.e("CHSRL","-----------------------"+systemMeasuredWidth+":::::::::"+calculatedWidth+"****");
			// Example: widths 60 and 60 plus a scroll view recommending 308 sum to 428. In a 500px
			// measure the layout shrinks to 428 and nextQuestion shifts left by 72.
			if(calculatedWidth < systemMeasuredWidth){
			  ((CustomImageButton)this.findViewById(R.id.nextQuestion)).startPointCorrection = systemMeasuredWidth - calculatedWidth;
				this.setMeasuredDimension(calculatedWidth, this.getMeasuredHeight());
				alteredDimensions = true;
			}else{
			  ((CustomImageButton)this.findViewById(R.id.nextQuestion)).startPointCorrection = 0;
				alteredDimensions = false;
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// After a resize, DOWN and UP inside child 1's hit rect go straight to child 1. If it
		// consumes them, normal dispatch is skipped. If child 1 took the DOWN, an UP outside its
		// hit rect or a CANCEL sends it a CANCEL. Other actions always reach super.
		if(alteredDimensions){
			int action = ev.getAction();
		
		    switch(action) {
		      case MotionEvent.ACTION_DOWN:   
		    	  
		        	// Tap Happened...
		    	
		        	float x = ev.getX();
		        	float y = ev.getY();
		        	Rect rect = new Rect();
		        	View imageButtonView = getChildAt(1);
		        	// A child 1 that is not visible is skipped, so the DOWN falls through to
		        	// normal dispatch.
		        	if(imageButtonView.getVisibility() == View.VISIBLE){
		        		imageButtonView.getHitRect(rect);
		        		// getHitRect uses this layout's space; the event is offset into child 1's
		        		// own space before it is passed on.
		        		if(rect.contains((int)x,(int)y)){
		        			if(dispatchToButton(imageButtonView, ev)){
		        				buttonHasDown = true;
		        				return true;
		        			}
		        		}
		        	}
		        	
		        	
		        	break;
		      
		        case MotionEvent.ACTION_UP:     
		        	// Raise Finger...

		        	x = ev.getX();
		        	y = ev.getY();
		        	rect = new Rect();
		        	imageButtonView = getChildAt(1);
		        	if(imageButtonView.getVisibility() == View.VISIBLE){
		        		imageButtonView.getHitRect(rect);
		        		if(rect.contains((int)x,(int)y)){
		        			if(dispatchToButton(imageButtonView, ev)){
		        				buttonHasDown = false;
		        				return true;
		        			}
		        		}
		        	}
		        	// Also reached when the UP is inside the rect but child 1 does not consume it,
		        	// or when child 1 is not visible. In each of these cases the UP still
		        	// continues on to super.
		        	if(buttonHasDown){
		        		buttonHasDown = false;
		        		cancelButton(imageButtonView, ev);
		        	}

		        	break;

		        case MotionEvent.ACTION_CANCEL:
		        	if(buttonHasDown){
		        		buttonHasDown = false;
		        		cancelButton(getChildAt(1), ev);
		        	}
		        	break;
		    }
		}
		
		// When the layout was not shrunk, every event skips the routing above.
		return super.dispatchTouchEvent(ev);
		
		
	}
}
