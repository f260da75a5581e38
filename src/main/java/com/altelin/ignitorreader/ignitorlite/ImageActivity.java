/*
 * Full-screen viewer for one image from the current book, with one-finger drag and two-finger
 * pinch zoom. onCreate decodes the image by the path in the launching intent's data URI, centres
 * it in the visible window frame and hands display to a Matrix. onTouch rebuilds the matrix from
 * savedMatrix on every move, using the total finger movement or spread since the gesture began. It
 * then applies the result only when isOutOfBounds and isMaxedOut allow it. Those two checks, and
 * getDragCord, read the visible frame outRect and the scaled image size fields, which onCreate and
 * the drag branch fill.
 */
package com.altelin.ignitorreader.ignitorlite;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.altelin.android.lib.utils.Log;
import com.altelin.ignitorreader.ignitorlite.epub.BookController;
import com.altelin.ignitorreader.ignitorlite.view.ReaderContext;
import com.altelin.ignitorreader.ignitorwlite.R;

import java.io.IOException;
import java.io.InputStream;

import nl.siegmann.epublib.domain.Book;

public class ImageActivity extends Activity implements View.OnTouchListener{
	private static final String TAG = "Image View";
	private ImageView view;
	private ImageButton closeButton;
	private Bitmap bitmap;
	private Book mBook;
	private Rect outRect;

	/**
	 * matrix is the transform being built; savedMatrix is its state at the start of the current
	 * gesture, which each move starts again from.
	 */
	Matrix matrix = new Matrix();
    Matrix savedMatrix = new Matrix();
    private boolean maxedOut = false;
    private boolean outOfBounds = false;
    private float imgWidth;
    private float imgHeight;

    /**
     * Pixels of image that must stay inside the visible frame on each side.
     */
    private final float BOUND_LIMIT = 50f;
    /**
     * Gesture states held in mode: no gesture, one-finger drag, or two-finger zoom.
     */
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    int mode = NONE;
    float[] values = new float[9];
    PointF start = new PointF();
    PointF mid = new PointF();
    /**
     * Finger spacing when the zoom began; the scale factor is measured against it.
     */
    float oldDist = 1f;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title and full-screen flags are set before setContentView, which the platform
		// requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_layout);
		view = (ImageView) findViewById(R.id.zimage_view);
		closeButton=(ImageButton) findViewById(R.id.zimage_close);
	
		
		  closeButton.setOnClickListener(
		            new View.OnClickListener() {
		              public void onClick(View v) {
		            	finish();
		              }
		            }
		          );
		 
       
		Intent intent = getIntent();
        Bundle extras = intent.getExtras();
		Uri data = intent.getData();
		// The decoded data URI path is the name the image is read under from the book.
		String fileName = Uri.decode(data.getEncodedPath());

		if (fileName != null && extras != null) {
			mBook = ReaderContext.getInstance().getCurrentBook();

			String imagePath = extras.getString("imagepath");
			extras.getString("bookpath");

			InputStream is = null;
			Log.___altelinLog("image_book", "cleanResourceUrl bookUrl " + imagePath);
			// A stream that fails to open or decode leaves bitmap null, and the activity closes.
			try {
				is = BookController.getInstance().getContentReader().getInputStreamFromFile(fileName, null);
				if (is != null) {
					bitmap = BitmapFactory.decodeStream(is);
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (bitmap == null) {
				finish();
			}
			else {
				// Create the image.
				view.setOnTouchListener(this);
				view.setImageBitmap(bitmap);
			
				
				setOrientation();
				outRect = new Rect();
			    getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
			    Log.e("IMAGE_VIEW", outRect.top);
			    Log.e("IMAGE_VIEW", outRect.left);
			    Log.e("IMAGE_VIEW", outRect.right);
			    Log.e("IMAGE_VIEW", outRect.bottom);
			    Log.e("IMAGE_VIEW", outRect.centerX());
			    Log.e("IMAGE_VIEW", outRect.centerY());
			    float exactCenterX = 0;
			    float exactCenterY = 0;
			    
			    // The image is centred only on an axis where it is smaller than the frame, e.g.
			    // frame 0 to 1000 and a 400 px bitmap gives 500 - 200 = 300; otherwise it starts
			    // at 0.
			    if (bitmap.getHeight() < outRect.bottom - outRect.top) {
			        exactCenterY = outRect.exactCenterY() - bitmap.getHeight()/2;
			        Log.e("IMAGE_VIEW", exactCenterY);
			    }
			    
			    if (bitmap.getWidth() < outRect.right - outRect.left) {
			        exactCenterX = outRect.exactCenterX() - bitmap.getWidth()/2;
			        Log.e("IMAGE_VIEW", exactCenterX);
			    }
			    Log.e("IMAGE_VIEW", "---------------------------------------------------------");
			    Log.e("IMAGE_VIEW", "exactCenterY " +exactCenterY);
			    Log.e("IMAGE_VIEW", "exactCenterX " +exactCenterX);
			    
			    matrix.postTranslate(exactCenterX, exactCenterY);
				view.setImageMatrix(matrix);
				view.setMaxHeight(outRect.bottom - outRect.top);
				view.setMaxWidth(outRect.right - outRect.left);
				// The MATRIX scale type makes the ImageView draw with the matrix set above instead
				// of fitting the image.
				view.setScaleType(ImageView.ScaleType.MATRIX);
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

        ImageView view = (ImageView) v;
        
        // While zooming past the scale limits, the last saved matrix is restored before this event
        // is handled.
        if (maxedOut && mode == ZOOM) {
        	matrix.set(savedMatrix);
        }

        // The mask drops the pointer index bits, so secondary-finger down and up events match
        // their plain action constants.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            savedMatrix.set(matrix);
            start.set(event.getX(), event.getY());
            Log.d(TAG, "mode=DRAG");
            mode = DRAG;
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            oldDist = spacing(event);
            Log.d(TAG, "oldDist=" + oldDist);
            // Zoom starts only when the fingers are more than 5 px apart, which avoids dividing by
            // a near-zero distance later.
            if (oldDist > 5f) {
                savedMatrix.set(matrix);
                midPoint(mid, event);
                mode = ZOOM;
                Log.d(TAG, "mode=ZOOM");
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_UP:
            mode = NONE;
            Log.d(TAG, "mode=NONE");
            break;
        case MotionEvent.ACTION_MOVE:
            // The drag is rebuilt from savedMatrix with the total offset since ACTION_DOWN, so the
            // image follows the finger without building up error.
            if (mode == DRAG) {
            	matrix.set(savedMatrix);
            	matrix.getValues(values);
            	imgWidth = (values[Matrix.MSCALE_X] * bitmap.getWidth());
            	imgHeight = (values[Matrix.MSCALE_Y] * bitmap.getHeight());
            	Log.i("Image", "Image width " + imgWidth);
            	Log.i("Image", "Image Height " + imgHeight);
            	
                matrix.getValues(values);
                Log.i("Matrix", "Trans " + values[Matrix.MTRANS_X]);
                Log.i("Matrix", "Event " + event.getX());
                float transX = values[Matrix.MTRANS_X]; 
                float transY = values[Matrix.MTRANS_Y];
 
                float dx = event.getX() - start.x; // change in x
                float dy = event.getY() - start.y; // change in y

                // The proposed top-left corner is clamped, then translated by its difference from
                // the current one; e.g. trans 100 with dx 30 moves 30 unless 130 crosses a limit.
                PointF startPoint = new PointF(transX + dx, transY + dy);
                PointF newStart = getDragCord(startPoint);
                float endX = newStart.x - transX;
                float endY = newStart.y - transY;
                
                matrix.postTranslate(endX, endY); // apply the change to the
                                                    // matrix
            } else if (mode == ZOOM) {
                // pinch zooming
                float newDist = spacing(event);
                if (newDist > 5f) {
                    matrix.set(savedMatrix);
                    // E.g. fingers that started 100 px apart and are now 150 px apart give 1.5,
                    // applied about the starting midpoint.
                    float scale = newDist / oldDist; // setting the scaling of the
                                                        // matrix...if scale > 1 means
                                                        // zoom in...if scale < 1 means
                                                        // zoom out
                    matrix.postScale(scale, scale, mid.x, mid.y);
                }
            }
            break;
            
        }
        Log.d("ZOOM", "newDist=" + view.getMeasuredWidth());
        display(matrix);
        // The new matrix reaches the view only while enough of the image stays visible, and during
        // a zoom only while the scale is within its limits.
        maxedOut = isMaxedOut(matrix);
        outOfBounds = isOutOfBounds(matrix);
    	if (!outOfBounds) {
    		if (!maxedOut || mode != ZOOM) {
	        	view.setImageMatrix(matrix); // display the transformation on screen
	        }
    	}
        
        return true; // indicate event was handled
    
	}
	
	
	
	/**
	 * Out of bounds means less than BOUND_LIMIT of the image remains inside the frame on some
	 * side. The first time this happens, savedMatrix is set to this matrix. The call also updates
	 * imgWidth and imgHeight, which getDragCord reads.
	 */
	private boolean isOutOfBounds(Matrix matrix) {
		float[] values = new float[9];
		matrix.getValues(values);
		float transX = values[Matrix.MTRANS_X]; 
        float transY = values[Matrix.MTRANS_Y];
		imgWidth = (values[Matrix.MSCALE_X] * bitmap.getWidth());
    	imgHeight = (values[Matrix.MSCALE_Y] * bitmap.getHeight());
    	if (imgWidth + transX < outRect.left + BOUND_LIMIT || 
    			imgHeight + transY < outRect.top + BOUND_LIMIT || 
    			transX > outRect.right - BOUND_LIMIT || 
    			transY > outRect.bottom - BOUND_LIMIT) {
    		Log.e("Bounds", "Out of Bounds");
    		if (!outOfBounds) {
	    		savedMatrix.set(matrix);
	    	}
    		return true;
    	}
    	Log.e("Bounds", "In Bounds");
    	return false;
	}

	/**
	 * Clamps the proposed image origin so at least BOUND_LIMIT of the image stays inside outRect,
	 * e.g. x 1100 with right 1080 becomes 1030. newStart is the same object as start, so the
	 * argument is changed in place.
	 */
	private PointF getDragCord(PointF start) {
		PointF newStart = start;
		if (start.x > outRect.right - BOUND_LIMIT) {
			newStart.x = outRect.right - BOUND_LIMIT;
		}
		
		if (start.y > outRect.bottom - BOUND_LIMIT) {
			newStart.y = outRect.bottom - BOUND_LIMIT;
		}
		
		if (start.x + imgWidth < outRect.left + BOUND_LIMIT) {
			newStart.x = outRect.left + BOUND_LIMIT - imgWidth;
 		}
		
		
		if (start.y + imgHeight < outRect.top + BOUND_LIMIT) {
			newStart.y = outRect.top + BOUND_LIMIT - imgHeight;
 		}
		
		return newStart;
	}

	private boolean isMaxedOut(Matrix matrix) {
		float[] values = new float[9];
		matrix.getValues(values);
		
		Log.e("MAXED_OUT", "======================================================= " + values[Matrix.MSCALE_X]);
		// Only the X scale is checked, which is enough because the pinch applies the same factor
		// to both axes.
		if (values[Matrix.MSCALE_X] > 4 || values[Matrix.MSCALE_X] < 0.2) {
				this.matrix.setValues(values);
				if (!maxedOut) {
		    		savedMatrix.set(matrix);
		    	}
				return true;
		}
		return false;
	}

	/**
	 * Logs the nine matrix entries for inspection.
	 */
	private void display(Matrix matrix) {
		float[] values = new float[9];
		matrix.getValues(values);
		
		for (float value : values) {
			Log.e("MATRIX", " " + value);
		}
		Log.e("MATRIX", "=======================================================");
	}

	
	
	
 // Determine the space between the first two fingers
    private float spacing(MotionEvent event) {
        // Straight-line distance between the first two pointers, e.g. (0,0) and (30,40) give 50.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }
    
    // Calculate the mid point of the first two fingers
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }
	
	/**
	 * Reads the "orientation" preference: 0 follows the sensor, 1 forces landscape, 2 forces
	 * portrait, and -1 or any other value leaves the default.
	 */
	private void setOrientation() {
		SharedPreferences sp = getSharedPreferences("ORIENTATION",
				MODE_PRIVATE);
		int orientation = sp.getInt("orientation", -1);
		if (orientation != -1) {
			if (orientation == 0) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}

			if (orientation == 1) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else if (orientation == 2) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
	}

}
