package com.ralronia.aegis.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.ralronia.aegis.player.internal.Logger;

/**
 * Used to display an {@link VdoPlayer}. Aspect-ratio aware.
 */

public final class VdoPlayerView extends FrameLayout {
	
	/**
	 * The default aspect ratio to maintain.
	 */
	private final double aspectRatio = 1.77;		// default ratio, roughly 16:9
	
	/**
	 * Whether to retain aspect ratio.
	 */
	private boolean aspectRatioEnabled = true;
	
	public SurfaceView mSurfaceView1;
    SurfaceHolder surfaceHolder;

	public VdoPlayerView(Context context) {		
		this(context, null);
	}
	
	public VdoPlayerView(Context context, AttributeSet atts) {
		this(context, atts, 0);
	}

	public VdoPlayerView(Context context, AttributeSet atts, int style) {
		super(context, atts, style);
		
		if (getBackground()==null) {
    		setBackgroundColor(Color.GREEN); 	// used to check wrapper over surfaceView
		}
		
		mSurfaceView1 = new SurfaceView(context);
		// setSecure exists only from API 17. A secure surface is kept out of screenshots and off
		// non-secure displays; older versions show the surface without it.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			mSurfaceView1.setSecure(true);
		}
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        addView(mSurfaceView1, params);
        surfaceHolder = mSurfaceView1.getHolder();
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            	logEvent("CustomView", "surfaceChanged format=" + format + ", width=" + width + ", height=" + height);
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
            	logEvent("CustomView", "surfaceCreated");
            	// A listener set after the surface already exists gets no callback for it; the
            	// event is only logged.
            	if (surfaceCreatedListener != null) {
                	surfaceCreatedListener.onSurfaceCreated();
            	} else {
            		logEvent("CustomView", "SurfaceReady listener is NULL!!!");
            	}
            }
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            	logEvent("CustomView", "surfaceDestroyed");
            }
        });
    }		
	
	protected void setThumbnail(Bitmap bitmap) {
	}

    private VdoPlayerFragment.SurfaceCreatedListener surfaceCreatedListener;
	
	protected void setSurfaceCreatedListener(
			VdoPlayerFragment.SurfaceCreatedListener onSurfaceReadyListener) {
		surfaceCreatedListener = onSurfaceReadyListener;
		
	}

	@Override
    public final void addView(View child) {
    	super.addView(child);
    }
    
	// Measures the view so that it matches the aspect ratio (if required) while staying within bounds
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		String message = "onMeasure: " + View.MeasureSpec.toString(widthMeasureSpec)
		+ " " + View.MeasureSpec.toString(heightMeasureSpec);
		
		logEvent("CustomView", "fixedAspectFL " + message);
		
		int desiredWidth;

		// determine dimensions as per measure modes; an unspecified mode gets a very large size
		if (View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.UNSPECIFIED) {
			// 2^30 - 1, the largest size a MeasureSpec can hold, is used when the parent sets no
			// limit.
			desiredWidth = 1073741823;
		} else {	// EXACTLY or AT_MOST modes
			desiredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
		}
		
		int desiredHeight;
		if (View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.UNSPECIFIED) {
			desiredHeight = 1073741823;
		} else {	// EXACTLY or AT_MOST modes
			desiredHeight = View.MeasureSpec.getSize(heightMeasureSpec);
		}

		// calculate new dimensions as per aspect ratio
		
		if (View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.EXACTLY
				&& View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.EXACTLY) {
			// no need to change dimensions. keeps no ratio
		}

		else if (View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.EXACTLY) {
			// height of the view will be respected; 
			// width will adjust according to its aspect ratio
			desiredWidth = (int) Math.min(desiredWidth, desiredHeight*aspectRatio);
			// Exact height 900 with at-most width 1080 gives width = min(1080, 1593) = 1080 and
			// height = (int)(1080/1.77) = 610. The exact height is not kept when the width is the
			// tighter bound.
			desiredHeight = (int) (desiredWidth/aspectRatio);
		}
		
		else if (View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.EXACTLY) {
			// width of the view will be respected; 
			// height will adjust according to its aspect ratio
			desiredHeight = (int) Math.min(desiredHeight, desiredWidth/aspectRatio);
			// Truncation can lose a pixel. Exact width 1080 with at-most height 1920 gives height
			// 610 and width (int)(610*1.77) = 1079.
			desiredWidth = (int) (desiredHeight*aspectRatio);
		}				

		else {	// neither dimension is exact
									
			// Whichever side is the tighter bound at ratio 1.77 is kept, and the other side is
			// derived from it.
			if (desiredWidth > desiredHeight*aspectRatio) {
				// height will be as given in spec
				// width will adjust to aspectratio
				desiredWidth = (int) (desiredHeight*aspectRatio);
			} else {
				// width will be as given in spec
				// height will adjust to aspect ratio
				desiredHeight = (int) (desiredWidth/aspectRatio);
			}
		}
		
		// Both results are passed as EXACTLY, so the frame measures its children at the computed
		// size.
		super.onMeasure(
				MeasureSpec.makeMeasureSpec(desiredWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(desiredHeight, MeasureSpec.EXACTLY)
			);
	}
	
	// layout the child to fill this whole view

	@Override
	protected final void onLayout(boolean changed, int left, int top, int right,
			int bottom) {

		// first child is to be laid directly on ThisView
		
		if (getChildCount() > 0) {
			// Only the first child, the SurfaceView added in the constructor, is laid out; any
			// later child gets no layout from this view.
			View child = getChildAt(0);

			// always exactly fits size as view
			child.layout(0, 0, (right-left), (bottom-top));
		}		
	}	
	
	
	////////////////////////////////////////
	////////////// Debugging Methods ///////////////
	////////////////////////////////////////
	
	private void logEvent(String tag, String message) {
		Logger.log(tag, message);
	}
}
