/*
 * Provides a drawing pad: a toolbar fragment with reset, color, eraser, pen and thickness buttons,
 * and the nested MyView that turns touches into strokes on a bitmap. The fragment and the view
 * share state through static fields. The fragment sets up mPaint and clears mBitmap, while MyView
 * allocates mBitmap in onMeasure and draws into it with mPaint. A stroke is previewed as a live
 * path while the finger moves and is committed to the bitmap on release. Eraser mode gives the
 * shared paint a CLEAR transfer mode, and pen mode removes it and restores the last chosen color.
 */
package com.altelin.openformat.apv.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.altelin.common.app.assessment.R;
import com.altelin.common.app.assessment.scribble.ColorPickerDialog;

import java.util.ArrayList;

import org.json.JSONObject;

public class ScribblePadFragment extends Fragment implements View.OnClickListener,ColorPickerDialog.OnColorChangedListener {

	/**
	 * Static so that MyView, a static nested class, can draw into it; it is shared by every
	 * fragment and view instance and is released in onDestroy.
	 */
	static Bitmap mBitmap;

	/*
	 * JSON Data
	 */

	JSONObject selectedObject;
	JSONObject copiedObject;
	int i;
	int maxLines =4;
	int minLines=2;
	int maxWidth=50;
	int maxHeight=50;
	int currentLine=0;
	ArrayList<Object> objectsList;
	ArrayList<Integer> lines;
	private ImageButton buttonColor, buttonEraseMode, buttonDrawMode;
	private ImageButton buttonthickness, buttonResetMode;
	/**
	 * Static for the same reason as mBitmap; MyView reads it in onDraw and touch_up, so changes to
	 * color, width or eraser mode take effect from the next stroke.
	 */
	private static Paint mPaint;
	/**
	 * The last chosen pen color is kept apart from the paint so that drawLine can restore it after
	 * eraser mode.
	 */
	int penColor = Color.BLACK;
	/**
	 * When true, MyView commits a straight segment from the press point to the release point
	 * instead of the freehand path.
	 */
	static boolean drawLine;
	static boolean drawEraseMode;
	LinearLayout layoutWrapper;
	LinearLayout ll;
	Bitmap mCopiedBmp;
	View fragmentView;
	View drawView;
	String score;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		lines = new ArrayList<Integer>();
		lines.add(R.id.linearLayoutLine3);
		lines.add(R.id.linearLayoutLine4);

		objectsList = new ArrayList<Object>();
		// Each new fragment replaces the static paint, starting with a black round stroke 4 px
		// wide.
		mPaint = new Paint();
		
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(penColor);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(4);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with the activity's inflater and no parent, so the container is not used here;
		// the framework attaches the returned view.
		fragmentView = vi.inflate(R.layout.scribble_paint, null);
		buttonColor = (ImageButton) fragmentView.findViewById(R.id.button2);
		buttonEraseMode = (ImageButton) fragmentView.findViewById(R.id.button3);
		buttonDrawMode = (ImageButton) fragmentView.findViewById(R.id.button4);
		buttonthickness = (ImageButton) fragmentView.findViewById(R.id.button6);
		buttonResetMode = (ImageButton) fragmentView.findViewById(R.id.button8);
		drawView=(View) fragmentView.findViewById(R.id.drawView);


		// listener to buttons
		buttonResetMode.setOnClickListener(this);
		buttonColor.setOnClickListener(this);
		buttonEraseMode.setOnClickListener(this);
		buttonDrawMode.setOnClickListener(this);
		buttonthickness.setOnClickListener(this);

		return fragmentView;

	}

	@Override
	public void onClick(View v) {

		// reset parameters
		if (v == buttonResetMode) {
			// Fills every pixel of the shared bitmap with the same color clearBitmap uses, which
			// removes all strokes; invalidate makes the view redraw.
			mBitmap.eraseColor(0x0099CCFF);
			drawView.invalidate();
		}
		//color picker
		else if(v==buttonColor){
			// getFP passes this fragment as the listener, so the chosen color arrives in
			// colorChanged; the dialog starts from the paint's current color.
			new ColorPickerDialog(getActivity(), getFP(), mPaint.getColor()).show();

		}
		//erasor
		else if(v==buttonEraseMode){
			erase();
		}

		else if (v == buttonDrawMode) {
			buttonEraseMode.setImageResource(R.drawable.scribble_eraser);
			buttonDrawMode.setImageResource(R.drawable.scribble_pen_active);
			drawLine();

		}
		else if(v==buttonthickness){
			penThickness();
		}
	}

	/**
	 * Leaves eraser mode: removing the xfermode makes strokes paint normally again in penColor.
	 */
	private void drawLine() {
		mPaint.setColor(penColor);
		mPaint.setXfermode(null);

	}
	/**
	 * With PorterDuff CLEAR, strokes clear the pixels they cover instead of painting them; color
	 * and width stay as they were set.
	 */
	private void erase() {
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	
	}

	
	//Custom color picker
	@Override
	public void colorChanged(int color) {
		// Updating penColor too keeps the choice when drawLine later resets the paint color.
		mPaint.setColor(color);
		penColor = color;
	}
	/**
	 * Shows a list of fifteen widths; picking one sets the shared paint's stroke width and closes
	 * the dialog.
	 */
	private void penThickness() {
		AlertDialog.Builder b = new AlertDialog.Builder(getActivity());

		b.setTitle("Select Thickness of Pen");

		ListView lv = new ListView(getActivity());
		final String[] names = { "Thickness 1", "Thickness 2", "Thickness 3",
				"Thickness 4", "Thickness 5", "Thickness 6", "Thickness 7",
				"Thickness 8", "Thickness 9", "Thickness 10", "Thickness 11",
				"Thickness 12", "Thickness 13", "Thickness 14", "Thickness 15" };

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1, android.R.id.text1, names);
		lv.setAdapter(adapter);

		b.setView(lv); // add ListView to AlertDialog builder

		final AlertDialog dialog = b.create();
		dialog.show();

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				Toast.makeText(getActivity().getApplicationContext(),
						((TextView) view).getText(), Toast.LENGTH_SHORT).show();

				CharSequence text = ((TextView) view).getText();
				System.out.println(text);
				// Each "Thickness n" maps to a width of 2n px, so "Thickness 7" gives 14; text
				// that matches no label keeps the default of 12.
				int seekBarProgress = 12;
				if (text.equals("Thickness 1")) {
					seekBarProgress = 2;
				}
				if (text.equals("Thickness 2")) {
					seekBarProgress = 4;
				}
				if (text.equals("Thickness 3")) {
					seekBarProgress = 6;
				}
				if (text.equals("Thickness 4")) {
					seekBarProgress = 8;
				}
				if (text.equals("Thickness 5")) {
					seekBarProgress = 10;
				}
				if (text.equals("Thickness 6")) {
					seekBarProgress = 12;
				}
				if (text.equals("Thickness 7")) {
					seekBarProgress = 14;
				}
				if (text.equals("Thickness 8")) {
					seekBarProgress = 16;
				}
				if (text.equals("Thickness 9")) {
					seekBarProgress = 18;
				}
				if (text.equals("Thickness 10")) {
					seekBarProgress = 20;
				}
				if (text.equals("Thickness 11")) {
					seekBarProgress = 22;
				}
				if (text.equals("Thickness 12")) {
					seekBarProgress = 24;
				}
				if (text.equals("Thickness 13")) {
					seekBarProgress = 26;
				}
				if (text.equals("Thickness 14")) {
					seekBarProgress = 28;
				}
				if (text.equals("Thickness 15")) {
					seekBarProgress = 30;
				}

				// Only the width changes, so eraser or pen mode stays as it was.
				mPaint.setStrokeWidth(seekBarProgress);
				dialog.cancel();

			}
		});

	}

	@Override
	public void onStop() {
		super.onStop();

		// The bitmap, paint and views are kept until onDestroy, since onCreate does not run again.

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// mBitmap and mPaint are static, so clearing them affects every MyView; onMeasure
		// allocates a new bitmap when mBitmap is null, and onCreate builds a new paint.
		mCopiedBmp = null;
		mBitmap = null;
		buttonColor = null;
		buttonEraseMode = null;
		buttonDrawMode = null;
		buttonResetMode = null;
		buttonthickness = null;
		mPaint = null;
		drawView = null;

	}

	
	/**
	 * Supplies this fragment as the ColorPickerDialog callback.
	 */
	public ScribblePadFragment getFP()
	{
		return this;
	}
	
	/**
	 * Draws into the static mBitmap through its own Canvas and previews the stroke in progress
	 * with mPath; the three standard View constructors let it be built from code or from XML.
	 */
	public static class MyView extends View {

		/**
		 * A move shorter than 4 px on both axes does not extend the path, which filters out
		 * jitter.
		 */
		private static final float TOUCH_TOLERANCE = 4;

		private Canvas mCanvas;
		private Path mPath;
		private Paint mBitmapPaint;

		public int screenWidth;
		public int screenHeight;

		private float mX, mY;
		private float lineIntialX, lineIntialY;
		private boolean touchMove;

		private static final int IMAGE_MAX_SIZE = 70;

		private void init(Context context) {
			// Makes sure the framework calls onDraw for this view.
			setWillNotDraw(false);

			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			screenWidth = display.getWidth(); // deprecated
			screenHeight = display.getHeight();

			mPath = new Path();
			mBitmapPaint = new Paint(Paint.DITHER_FLAG);

		}

		/**
		 * Drops the canvas, paint and path; onDraw and the touch methods use them, so the view
		 * must not be drawn or touched after this call.
		 */
		public void recycleEverything() {
			mCanvas = null;
			mBitmapPaint = null;
			mPath = null;
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int height = MeasureSpec.getSize(heightMeasureSpec);

			setMeasuredDimension(width, height);
			// A new bitmap is only allocated when the measured size changes, and earlier strokes
			// are copied into it.
			if (mBitmap == null || mBitmap.getWidth() != width || mBitmap.getHeight() != height) {
				Bitmap oldBitmap = mBitmap;
				// The measured width and height must both be above zero, because createBitmap
				// throws for a zero dimension.
				mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				if (oldBitmap != null)
					new Canvas(mBitmap).drawBitmap(oldBitmap, 0, 0, null);
			}
			// The canvas is rebuilt on every measure so that it always wraps the current mBitmap,
			// which may have been replaced above or after onDestroy.
			mCanvas = new Canvas(mBitmap);

		}

		public MyView(Context c) {
			super(c);
			init(c);
		}

		public MyView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			init(context);
		}

		public MyView(Context c, AttributeSet attrs) {
			super(c, attrs);
			init(c);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// The committed bitmap is drawn first and the unfinished stroke on top of it, so the
			// preview leaves the bitmap unchanged until touch_up.
			canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);

			if (touchMove)
				canvas.drawPath(mPath, mPaint);
		}

		/**
		 * Uses the same fill as the reset button; postInvalidate lets this be called off the UI
		 * thread.
		 */
		public void clearBitmap() {
			mBitmap.eraseColor(0x0099CCFF);
			postInvalidate();
		}

		private void touch_start(float x, float y) {
			mPath.reset();
			// Each press starts a new path at the touch point, and mX and mY track the last
			// accepted point.
			mPath.moveTo(x, y);
			mX = x;
			mY = y;
			if (drawLine) {
				lineIntialX = x;
				lineIntialY = y;
			}
		}

		private void touch_move(float x, float y) {
			float dx = Math.abs(x - mX);
			float dy = Math.abs(y - mY);
			if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
				// Curves toward the midpoint of the last and new points, with the last point as
				// control, which smooths the line. For example, last (10,10) and touch (20,14)
				// give dx 10, so the curve ends at (15,12).
				mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
				mX = x;
				mY = y;
			}
			// Set even when the move was below tolerance, so that onDraw starts showing the
			// preview.
			touchMove = true;
		}

		private void touch_up() {
			touchMove = false;
			// Closes the path at the last accepted point, since quadTo reached only the midpoint.
			mPath.lineTo(mX, mY);

			// In straight-line mode only the press point and the last point matter; otherwise the
			// smoothed path is committed to mBitmap through mCanvas. The path is then cleared for
			// the next stroke.
			if (drawLine)
				mCanvas.drawLine(lineIntialX, lineIntialY, mX, mY, mPaint);
			else
				mCanvas.drawPath(mPath, mPaint);
			mPath.reset();
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX();
			float y = event.getY();

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touch_start(x, y);
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				touch_move(x, y);
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				touch_up();
				invalidate();
				break;
			}
			// Returning true for every event keeps this view receiving the move and up events that
			// follow a down.
			return true;
		}

	}

}
