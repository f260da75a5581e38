/*
 * Provides a finger-drawing pad: the fragment inflates a layout holding tool buttons and a drawing
 * view, and the static nested MyView turns touch gestures into strokes on a bitmap. Both sides
 * share the static mPaint and mBitmap, so a button that changes color, width or erase mode affects
 * the next stroke MyView draws. mPaint is created in onCreate, and mBitmap is created on the first
 * MyView measure pass, so the reset button works only after the view has been laid out. While a
 * finger moves, the stroke is drawn live from a Path; on lift it is committed to the bitmap.
 * onDestroy drops the shared objects.
 */
package com.altelin.common.app.assessment.scribble;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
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

import androidx.fragment.app.Fragment;

import com.altelin.common.app.assessment.R;

import java.util.ArrayList;

import org.json.JSONObject;

@SuppressWarnings("ResourceType")
public class FragmentPaint extends Fragment implements View.OnClickListener,
		ColorPickerDialog.OnColorChangedListener {


	private ImageButton buttonColor;
	private ImageButton buttonDrawMode;
	private ImageButton buttonEraseMode;
	private ImageButton buttonResetMode;
	/**
	 * Static so the static nested MyView can use the pen the buttons configure; one pen is shared
	 * by every instance.
	 */
	private static Paint mPaint;
	private ImageButton buttonthickness;
	int penColor = Color.BLACK;
	private MaskFilter mEmboss;
	private MaskFilter mBlur;
	/**
	 * Owned by MyView.onMeasure, which creates and resizes it; the reset button and clearBitmap
	 * erase it in place.
	 */
	static Bitmap mBitmap;
	static boolean drawEraseMode = false;
	static boolean drawLine = false;

	LinearLayout ll;
	View fragmentView;
	View drawView;
	int i;

	LinearLayout layoutWrapper;
	JSONObject copiedObject;
	Bitmap mCopiedBmp;
	ArrayList<Object> objectsList;
	ArrayList<Integer> lines;
	int maxLines = 4;
	int minLines = 2;
	int maxWidth = 50;
	int maxHeight = 50;
	int currentLine = 0;

	JSONObject selectedObject;
	String score;

	/**
	 * Sets up the shared pen as an anti-aliased round-capped black stroke 4 pixels wide; this must
	 * run before MyView draws, since onDraw and touch_up use mPaint.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lines = new ArrayList<Integer>();
		lines.add(R.id.linearLayoutLine3);
		lines.add(R.id.linearLayoutLine4);
		objectsList = new ArrayList<Object>();

		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);

		mPaint.setColor(penColor);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(4);

		WindowManager wm = (WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		mEmboss = new EmbossMaskFilter(new float[] { 1, 1, 1 }, 0.4f, 6, 3.5f);
		mBlur = new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL);

	}

	/**
	 * Uses the activity's inflater with no parent, so the returned view is the layout root; the
	 * buttons are then found by id and all route clicks to onClick.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		LayoutInflater layout_inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		fragmentView = layout_inflater.inflate(R.layout.scribble_paint, null);

		WindowManager wm = (WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		buttonColor = (ImageButton) fragmentView
				.findViewById(R.id.button2);
		buttonEraseMode = (ImageButton) fragmentView
				.findViewById(R.id.button3);
		buttonDrawMode = (ImageButton) fragmentView
				.findViewById(R.id.button4);
		buttonthickness = (ImageButton) fragmentView
				.findViewById(R.id.button6);

		buttonResetMode = (ImageButton) fragmentView
				.findViewById(R.id.button8);
		drawView = fragmentView.findViewById(R.id.drawView);

		buttonResetMode.setOnClickListener(this);
		buttonColor.setOnClickListener(this);
		buttonEraseMode.setOnClickListener(this);
		buttonDrawMode.setOnClickListener(this);
		buttonthickness.setOnClickListener(this);

		return fragmentView;
	}

	/**
	 * Buttons are told apart by reference, so each branch depends on the fields set in
	 * onCreateView.
	 */
	@Override
	public void onClick(View v) {

		if (v == buttonResetMode) {
			// Fills the shared bitmap with a fixed color and redraws, which throws if MyView has
			// not yet been measured and created mBitmap.
			mBitmap.eraseColor(0x99CCFF);
			drawView.invalidate();

		} else if (v == buttonColor) {

			new ColorPickerDialog(getActivity(), getFP(), mPaint.getColor())
					.show();
		}
		else if (v == buttonEraseMode) {

			erase();

		} else if (v == buttonDrawMode) {

			buttonEraseMode.setImageResource(R.drawable.scribble_eraser);
			buttonDrawMode.setImageResource(R.drawable.scribble_pen_active);
			drawLine();

		} else if (v == buttonthickness) {
			
			penThickness();	
		}
		
	}

	/**
	 * Restores the saved penColor and removes the clear mode that erase set, returning the pen to
	 * normal painting.
	 */
	private void drawLine() {

		mPaint.setColor(penColor);
		mPaint.setXfermode(null);

	}

	/**
	 * With CLEAR, strokes committed in touch_up wipe the bitmap's pixels to transparent instead of
	 * adding color.
	 */
	private void erase() {

		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}


	/**
	 * penColor is kept as well as set on the pen so that switching back from erase mode restores
	 * the chosen color.
	 */
	@Override
	public void colorChanged(int color) {
		mPaint.setColor(color);
		penColor = color;
	}

	/**
	 * Offers fifteen widths in a list dialog; a pick shows a toast, sets the pen width and closes
	 * the dialog.
	 */
	private void penThickness() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Select Thickness of Pen");
		ListView modeList = new ListView(getActivity());
		String[] stringArray = new String[] { "Thickness 1", "Thickness 2",
				"Thickness 3", "Thickness 4", "Thickness 5", "Thickness 6",
				"Thickness 7", "Thickness 8", "Thickness 9", "Thickness 10",
				"Thickness 11", "Thickness 12", "Thickness 13",
				"Thickness 14", "Thickness 15" };
		ArrayAdapter<String> modeAdapter = new ArrayAdapter(getActivity(),
				android.R.layout.simple_list_item_1, android.R.id.text1,
				stringArray);
		modeList.setAdapter(modeAdapter);

		builder.setView(modeList);
		final AlertDialog dialog = builder.create();

		dialog.show();
		modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				Toast.makeText(getActivity().getApplicationContext(),
						((TextView) view).getText(), Toast.LENGTH_SHORT).show();

				// The label maps to twice its number, for example "Thickness 7" gives 14; 12 stays
				// if no label matches.
				int width = 12;

				if (((TextView) view).getText().equals("Thickness 1")) {
					width = 2;
				} else if (((TextView) view).getText().equals("Thickness 2")) {
					width = 4;
				} else if (((TextView) view).getText().equals("Thickness 3")) {
					width = 6;
				} else if (((TextView) view).getText().equals("Thickness 4")) {
					width = 8;
				} else if (((TextView) view).getText().equals("Thickness 5")) {
					width = 10;
				} else if (((TextView) view).getText().equals("Thickness 6")) {
					width = 12;
				} else if (((TextView) view).getText().equals("Thickness 7")) {
					width = 14;
				} else if (((TextView) view).getText().equals("Thickness 8")) {
					width = 16;
				} else if (((TextView) view).getText().equals("Thickness 9")) {
					width = 18;
				} else if (((TextView) view).getText().equals("Thickness 10")) {
					width = 20;
				} else if (((TextView) view).getText().equals("Thickness 11")) {
					width = 22;
				} else if (((TextView) view).getText().equals("Thickness 12")) {
					width = 24;
				} else if (((TextView) view).getText().equals("Thickness 13")) {
					width = 26;
				} else if (((TextView) view).getText().equals("Thickness 14")) {
					width = 28;
				} else if (((TextView) view).getText().equals("Thickness 15")) {
					width = 30;
				}

				mPaint.setStrokeWidth(width);
				dialog.cancel();
			}
		});

	}

	/**
	 * Static, so it reaches the fragment only through the static mPaint and mBitmap, and can be
	 * declared directly in a layout through its two-argument constructor.
	 */
	public static class MyView extends View {

		/**
		 * A move smaller than 4 pixels on both axes adds no curve segment, which filters finger
		 * jitter.
		 */
		private static final float TOUCH_TOLERANCE = 4;

		private float mX, mY;
		private Path mPath;
		private Paint mBitmapPaint;
		private Canvas mCanvas;
		private float lineX, lineY;
		private static final int IMAGE_MAX_SIZE = 70;

		public int screenWidth;

		public int screenHeight;

		/**
		 * Every constructor calls this so the path and bitmap paint exist before the first touch
		 * or draw.
		 */
		private void init(Context context) {

			setWillNotDraw(false);

			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();

			int width = display.getWidth();
			int height = display.getHeight();

			screenWidth = width;
			screenHeight = height;

			mPath = new Path();
			mBitmapPaint = new Paint(Paint.DITHER_FLAG);
		}

		/**
		 * With mCanvas null, the next onMeasure builds a new bitmap and canvas, copying the old
		 * bitmap onto it.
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
			// The bitmap and its canvas are replaced only when the measured size changes, and
			// strokes drawn so far are copied onto the new bitmap.
			if (mBitmap == null || mCanvas == null || mBitmap.getWidth() != width
					|| mBitmap.getHeight() != height) {
				Bitmap oldBitmap = mBitmap;
				mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

				mCanvas = new Canvas(mBitmap);
				if (oldBitmap != null) {
					mCanvas.drawBitmap(oldBitmap, 0, 0, null);
				}
			}

		}

		public MyView(Context c) {
			super(c);
			init(c);

		}

		public MyView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			init(context);

		}

		public MyView(Context context, AttributeSet attrs) {
			super(context, attrs);

			init(context);

		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);

		}

		/**
		 * Paints the committed bitmap, then the unfinished stroke only while a move is in
		 * progress, so the live path is not drawn twice after touch_up has committed it.
		 */
		@Override
		protected void onDraw(Canvas canvas) {

			try {
				if (canvas != null) {
					canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
					if (touchMove == true) {
						canvas.drawPath(mPath, mPaint);
					}
				}
			}

			catch (Exception e) {
				e.printStackTrace();
			}

		}

		public void clearBitmap() {
			mBitmap.eraseColor(0x99CCFF);
			postInvalidate();

		}

		/**
		 * Set by each move and cleared on lift; onDraw reads it to decide whether to show the path
		 * being drawn.
		 */
		private boolean touchMove = false;

		/**
		 * Starts a fresh path at the touch point; in line mode the start is also kept, so that
		 * lifting draws a straight segment from it.
		 */
		private void touch_start(float x, float y) {

			mPath.reset();
			mPath.moveTo(x, y);
			mX = x;
			mY = y;

			if (drawLine) {
				lineX = x;
				lineY = y;
			}
		}

		/**
		 * Each accepted point adds a quadratic curve ending midway to it, for example from (10,10)
		 * to (15,10) the curve ends at (12.5,10) with control (10,10), which smooths the stroke.
		 */
		private void touch_move(float x, float y) {
			float dx = Math.abs(x - mX);
			float dy = Math.abs(y - mY);

			if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
				mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
				mX = x;
				mY = y;

			}
			touchMove = true;
		}

		/**
		 * Finishes the path at the last accepted point and paints it, or a straight line in line
		 * mode, onto the bitmap with the current pen, then empties the path for the next gesture.
		 */
		private void touch_up() {
			touchMove = false;
			mPath.lineTo(mX, mY);

			if (drawLine) {
				mCanvas.drawLine(lineX, lineY, mX, mY, mPaint);
			} else {
				mCanvas.drawPath(mPath, mPaint);
			}

			mPath.reset();
		}

		/**
		 * Always returns true, so after taking the down event the view receives the move and up
		 * events of that gesture.
		 */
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

			return true;
		}

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Drops the static bitmap and pen along with the buttons and views; a later MyView measure
	 * then starts a new blank bitmap.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mCopiedBmp = null;
		mBitmap = null;
		buttonColor = null;
		buttonEraseMode = null;
		buttonDrawMode = null;
		buttonResetMode = null;
		buttonthickness = null;
		mPaint = null;
		mEmboss = null;
		mBlur = null;
		drawView = null;
	}

	/**
	 * Passed to the color picker as the listener, so colorChanged updates this fragment's pen.
	 */
	public FragmentPaint getFP() {
		return this;
	}
}
