/*
 * Displays a scrollable page made of bitmap tiles from a PageProvider and draws selections,
 * free-draw strokes, an active asset annotation and a speech highlight over it. Touch drags
 * accumulate into a pending delta that onDraw folds into the committed offset mTotalX/mTotalY,
 * which every tile, overlay and coordinate conversion adds. The provider's load listener triggers
 * redraws and can reset the offset. Free drawing requires newEditPath before any newSegment call,
 * and text selection requires a provider, because TempSelectionHolder reads scale and text runs
 * from it when constructed.
 */
package com.altelin.android.content.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.altelin.ToolTips.CustomToolTipLayout;
import com.altelin.android.content.annotations.AnnotationPainter;
import com.altelin.android.content.annotations.AssetAnnotation;
import com.altelin.android.content.annotations.FreeDrawAnnotation;
import com.altelin.android.content.annotations.PaintArgs;
import com.altelin.android.content.annotations.RPath;

import java.util.ArrayList;
import java.util.List;

public class PDFView extends View
{
	private static final int MODE_NOR = 0;
	private static final int MODE_DRAG = 1;

	private Display mDisplay;

	/** Paint used to draw the page tiles. */
	private Paint paint;

	/**
	 * mCurrent is the last raw touch point used as the drag anchor, mTotal the committed scroll
	 * offset in view pixels, and mDelta the drag movement not yet applied by onDraw.
	 */
	private float mCurrentX = 0, mCurrentY = 0;
	public float mTotalX = 0, mTotalY = 0;
	private float mDeltaX = 0, mDeltaY = 0;
	int mDisplayWidth;
	int mDisplayHeight;

	int mPadding = 0;

	public  RPath rPath = null;

	List<FreeDrawAnnotation.RSegment> segments = null;

	public ShadowPainter olp = null;

	FreeDrawAnnotation.RSegment segment;

	public TempSelectionHolder tempSelection;

	private Path tempPaintPath;

	private Bitmap scrollImageHor;
	private Bitmap scrollImageVert;


	/**
	 * Whether touch scrolling is disabled or not
	 */
	private boolean lock = false;

	/**
	 * Set to MODE_DRAG on ACTION_DOWN and back on ACTION_UP; ACTION_MOVE only produces a delta
	 * while dragging.
	 */
	private int mode = MODE_NOR;// 默认的模式为不拖动

	private PageProvider provider;

	private ChangeListener pdfChangeListener;

	private CustomToolTipLayout toolTipLayout;

	public PDFView(Context context,AttributeSet attrs){
		super(context,attrs);
		paint = new Paint();
		paint.setColor(Color.BLUE);
		paint.setStrokeCap(Paint.Cap.ROUND);

		speechPaint = new Paint();
		speechPaint.setStyle(Paint.Style.FILL);
		int color = 0x50803030;
		speechPaint.setColor(color);

		scrollImageHor = BitmapFactory.decodeResource(context.getResources(), R.drawable.bar_hor);
		scrollImageVert =  BitmapFactory.decodeResource(context.getResources(), R.drawable.bar);


		initView(context);
	}

	public PDFView(Context context) {
		super(context);

		paint = new Paint();
		paint.setColor(Color.BLUE);
		paint.setStrokeCap(Paint.Cap.ROUND);

		speechPaint = new Paint();
		speechPaint.setStyle(Paint.Style.FILL);
		int color = 0x50803030;
		speechPaint.setColor(color);

		scrollImageHor = BitmapFactory.decodeResource(context.getResources(), R.drawable.bar_hor);
		scrollImageVert =  BitmapFactory.decodeResource(context.getResources(), R.drawable.bar);

		initView(context);
	}

	private void initView(Context context) {
		mDisplay = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		tempPaintPath = new Path();

		setWillNotDraw(false);


	}

	private Object wlock = new Object();
	/**
	 * When the provider reports a load with clear set, the page scrolls back to its origin before
	 * the redraw.
	 */
	private PageProvider.PageLoadListener listener = new PageProvider.PageLoadListener() {
		@Override
		public void onPageLoaded(boolean clear) {
			if(clear){
				mTotalX = 0;
				mTotalY = 0;
			}
			PDFView.this.invalidate();
		}

		public void addToolTips(PDFView page) {
			// does nothing
		}
	};

	/**
	 * Detaches the previous provider's listener first, then resets every offset and pending delta
	 * so the new page starts at its origin.
	 */
	public void setPageProvider(PageProvider provider){
		removeProvider();
		this.provider = provider;
		this.provider.addListener(listener);
		mTotalX = 0;
		mTotalY = 0;
		mCurrentX = 0;
		mCurrentY = 0;
		mDeltaX = 0;
		mDeltaY = 0;
	}

	public void removeProvider(){
		if(provider!=null) {
			provider.removeListener();
			provider = null;
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if(pdfChangeListener!=null)pdfChangeListener.onScrollChanged();
	}


	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		if(pdfChangeListener!=null)pdfChangeListener.onScrollChanged();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if(provider == null)return;
		// Position the page would have if the pending drag delta were applied; used only to decide
		// whether that delta is accepted.
		float toDrawX = mTotalX + mDeltaX;
		float toDrawY = mTotalY + mDeltaY;
		PageProvider.Tile[] tiles = provider.getTiles();
		if (tiles.length == 0) {
			drawProgress(canvas);
		} else {
			for (PageProvider.Tile t : tiles) {
				// The delta is kept only while the page still covers the view: with width 1000,
				// pageW 1500 and padding 0, toDrawX must lie between -500 and 0. The delta is
				// cleared on each tile pass whether or not it was applied.
				if (mPadding > toDrawX && toDrawX > getMeasuredWidth() - t.pageW - mPadding)
					mTotalX = mTotalX + mDeltaX;
				mDeltaX = 0;
				if (mPadding > toDrawY && toDrawY > getMeasuredHeight() - t.pageH - mPadding)
					mTotalY = mTotalY + mDeltaY;
				mDeltaY = 0;
				canvas.drawBitmap(t.bm, mTotalX + t.x, mTotalY + t.y, paint);
				int w = t.bm.getWidth();
				int h = t.bm.getHeight();
			}

			// Selections and overlays are drawn only after tiles exist, so nothing but the page
			// number shows while loading.
			drawTempSelections(canvas);

			drawOverlay(canvas);

		}
	}

	public float getTotalY(){
		return mTotalY;
	}



	private void drawTempSelections(Canvas canvas) {
		if(tempSelection == null) return;
		tempPaintPath.reset();
		float scale = tempSelection.scale;

		RectF rectF = null;
		for(RectF rect: tempSelection.rects){
			if(rectF ==  null){
				rectF = new RectF(rect);
			}else{
				if(rectF.bottom  == rect.bottom){
					rectF.union(new RectF(rect));
				}else{
					// A row ends when the bottom edge changes; the merged row is scaled to view
					// pixels and shifted by the scroll offset, e.g. left 50 at scale 2 with
					// mTotalX -30 becomes 70.
					tempPaintPath.addRect(rectF.left*scale+mTotalX,rectF.top*scale+mTotalY,rectF.right*scale+mTotalX,rectF.bottom*scale+mTotalY, Path.Direction.CW);
					rectF = new RectF(rect);
				}

			}
		}
		// Emits the last row, which the loop never closes; with no rects nothing is added and an
		// empty path is drawn.
		if(rectF!=null) tempPaintPath.addRect(rectF.left*scale+mTotalX,rectF.top*scale+mTotalY,rectF.right*scale+mTotalX,rectF.bottom*scale+mTotalY, Path.Direction.CW);
		canvas.drawPath(tempPaintPath, tempSelection.paint);
	}


	private void drawOverlay(Canvas canvas){

		if(olp!=null) olp.draw(canvas);

		if(segments!=null) {
			for(FreeDrawAnnotation.RSegment segment: segments) canvas.drawPath(segment.getRPath(), segment.gs.p);
		}

		if(asset!=null) {
			PaintArgs args = new PaintArgs(canvas, provider.getScale(),getContext());
			// The asset is drawn 20 pixels up and left of the scroll offset, with the provider
			// scale passed in PaintArgs.
			args.mx = mTotalX-20;
			args.my = mTotalY-20;

			AnnotationPainter.getPainter(asset).draw(args,asset);
		}
		if(speechOn){
			if(speechHL!=null) {
				// speechHL is stored already scaled, so only the scroll offset is added here.
				canvas.drawRect(speechHL.left + mTotalX, speechHL.top + mTotalY, speechHL.right + mTotalX, speechHL.bottom + mTotalY, speechPaint);
			}
		}
		if(searchHL!=null){
		}


	}

	private void drawProgress(Canvas canvas) {
		// Shown while no tiles exist; a page number of zero or less draws nothing.
		int pageInd = logicalPageNumber;
		if (pageInd > 0) {
			int x = getWidth() / 2, y = getHeight() / 2;

			Paint p = new Paint();
			p.setStyle(Paint.Style.FILL_AND_STROKE);
			p.setColor(Color.BLUE);
			p.setTextSize(24f);
			p.setAntiAlias(true);
			p.setDither(true);
			canvas.drawText(String.valueOf(pageInd), x - 5, y - 5, p);
		}
	}


	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While locked, for instance while an asset is active, touches neither scroll nor change
		// the mode.
		if(lock) return false;

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_UP:// 单个手指离开屏幕
				mode = MODE_NOR;
				break;
			case MotionEvent.ACTION_DOWN:
				mode = MODE_DRAG;
				mCurrentX = event.getRawX();
				mCurrentY = event.getRawY();

				break;
			case MotionEvent.ACTION_MOVE:
				if (mode == MODE_DRAG) {
					float x = event.getRawX();
					float y = event.getRawY();

					mDeltaX = x - mCurrentX;
					mDeltaY = y - mCurrentY;

					// The anchor moves only when the movement exceeds 2 pixels, so smaller moves
					// accumulate against the old anchor until they cross that threshold.
					if (Math.abs(mDeltaX) > 2 || Math.abs(mDeltaY) > 2) {// 防止移动偏差
						mCurrentX = x;
						mCurrentY = y;

						invalidate();
					}

				}
				break;
		}

		return false;
	}

	public PointF getScrollOffset() {
		return new PointF(mTotalX,mTotalY);
	}



	public void lock(){
		lock = true;
	}

	public void unlock(){
		lock = false;
	}



	public void newSegment(){
		// Reuses the current segment's color and width, so segment must already exist, as it does
		// after newEditPath.
		newSegment(segment.gs.getColor(),segment.gs.getWidth());
	}

	/**
	 *  Creates a new segment for the current path
	 */
	public void newSegment(int color,int strokeWidth){
		// Starts a fresh RPath that later drawing appends to; segments must be non-null, which
		// newEditPath ensures and clearEditPath undoes.
		FreeDrawAnnotation.GState state = new FreeDrawAnnotation.GState(color, strokeWidth);
		rPath = new RPath();
		segment = new FreeDrawAnnotation.RSegment(state,rPath);
		segments.add(segment);
	}

	public void selectColor(){
		final ColorChooser dialog = new ColorChooser(getContext());
		ChoiceDialog.OnDismissListener dismissListener = new ChoiceDialog.OnDismissListener() {
			@Override
			public void dismissAction() {
				dialog.dismiss();
				int color = dialog.getColorSelected();
				// Keeps the chosen hue but forces alpha to 100 of 255, so strokes are translucent.
				color = Color.argb(100, Color.red(color), Color.green(color), Color.blue(color));
				PDFView.this.newSegment(color, segment.gs.getWidth());

			}
		};
		dialog.settOnDismissListener(dismissListener);
		dialog.setButtonShape(ChoiceDialog.Shape.HEXAGON);
		WindowManager.LayoutParams wl = new WindowManager.LayoutParams();
		wl.alpha = 0.5f;
		wl.gravity = Gravity.TOP | Gravity.LEFT;
		// The dialog is placed 100 pixels from the current scroll offset, measured from the
		// top-left of its window.
		wl.x = (int) (mTotalX + 100);
		wl.y = (int) (mTotalY + 100);

		Window window = dialog.getWindow();
		window.setAttributes(wl);
		dialog.show();
	}

	public void selectWidth(){
		final WidthChooser dialog = new WidthChooser(getContext());
		ChoiceDialog.OnDismissListener dismissListener = new ChoiceDialog.OnDismissListener() {
			@Override
			public void dismissAction() {
				dialog.dismiss();

				// Keeps the current stroke color and starts a new segment with the chosen width.
				PDFView.this.newSegment(segment.gs.getColor(), dialog.getWidth());
			}
		};

		dialog.setColorSelected(segment.gs.getColor());
		dialog.settOnDismissListener(dismissListener);
		dialog.setButtonShape(ChoiceDialog.Shape.SQUARE);
		dialog.setDialogLayout(ChoiceDialog.Layout.RECTANGLE);
		WindowManager.LayoutParams wl = new WindowManager.LayoutParams();
		wl.alpha = 0.5f;
		wl.gravity = Gravity.TOP | Gravity.LEFT;
		wl.x = (int)(mTotalX+100);
		wl.y = (int)(mTotalY+100);

		Window window = dialog.getWindow();
		window.setAttributes(wl);
		dialog.show();
	}

	public void setBrushWidthAndColor(int width,int color){
		newSegment(color,width);
	}

	public void clearEditPath(){
		// Ends editing: isEditing tests rPath, and drawOverlay skips strokes once segments is
		// null.
		rPath = null;
		segment = null;
		segments = null;

	}
	public void newEditPath(){
		segments = new  ArrayList<FreeDrawAnnotation.RSegment>();
		// Each edit session starts with one segment of a fixed color and stroke width 5.
		FreeDrawAnnotation.GState state = new FreeDrawAnnotation.GState(Color.parseColor("#cb5561"), 5);
		rPath = new RPath();
		segment = new FreeDrawAnnotation.RSegment(state,rPath);
		segments.add(segment);
	}

	public  boolean isEditing(){ return rPath!=null;}

	public List<FreeDrawAnnotation.RSegment> getSegments(){return segments;}

	Paint speechPaint;
	RectF speechHL;

	RectF searchHL;

	AssetAnnotation asset;

	public void actiateAsset(AssetAnnotation asset){
		this.asset = asset;
		// Marking the asset active and locking touch scrolling keeps the page still while the
		// asset is handled; deactivateAsset expects an active asset.
		asset.active = true;
		lock();
	}

	public void deactivateAsset(){
		asset.active = false;
		asset = null;
		unlock();

	}

	/**
	 * The rectangle is given in page coordinates; it is scaled by the page scale
	 * and the view is scrolled so that it lies within the visible area.
	 *
	 * @param x1
	 * @param y1
	 * @param x2
	 * @param y2
	 */
	public void addSpeechHL(float x1, float y1, float x2, float y2){
		if(provider==null) return;

		float scalefactor = provider.getScale();
		float ux1 = x1*scalefactor;
		float uy1 = y1*scalefactor;
		float ux2 = x2*scalefactor;
		float uy2 = y2*scalefactor;

		float offsetX = mTotalX;
		float offsetY = mTotalY;

		float w  = getMeasuredWidth();
		float h = getMeasuredHeight();;
		
		// Each edge check scrolls so the box clears that edge by a margin. With scale 2 and x1 10,
		// ux1 is 20; if mTotalX is -50, 20-50 is negative, so mTotalX becomes 10 and the box
		// starts 30 pixels in. On the far side, w 1000, ux2 1100 and offset 0 give mTotalX -130,
		// putting the right edge at 970. Bottom uses a 60-pixel margin. All checks use the offset
		// from before this call, and a far-edge adjustment overrides a near-edge one.
		if(ux1+offsetX<0) mTotalX = -ux1+30;
		if(uy1+offsetY<0) mTotalY = -uy1+30;
		
		if(ux2+offsetX>w) mTotalX = offsetX - (ux2+offsetX-w)-30;
		if(uy2+offsetY>h) mTotalY = offsetY - (uy2+offsetY-h)-60;

		speechHL = new RectF(ux1,uy1,ux2,uy2);
		// No invalidate is issued here, so the highlight appears on the next redraw.
		speechOn = true;
	}

	/**
	 * The rectangle is given in page coordinates; it is scaled by the page scale
	 * and the view is scrolled so that it lies within the visible area.
	 *
	 * @param sBox
	 */
	public void showSearchHL(RectF sBox){
		if(sBox==null) return;
		float x1 = sBox.left;
		float y1 = sBox.top;
		float x2 = sBox.right;
		float y2 = sBox.bottom;

		if(provider==null) return;
		float scalefactor = provider.getScale();
		float ux1 = x1*scalefactor;
		float uy1 = y1*scalefactor;
		float ux2 = x2*scalefactor;
		float uy2 = y2*scalefactor;

		float offsetX = mTotalX;
		float offsetY = mTotalY;

		float w  = getMeasuredWidth();
		float h = getMeasuredHeight();

		// Same edge scrolling as addSpeechHL, with the same 30 and 60 pixel margins.
		if(ux1+offsetX<0) mTotalX = -ux1+30;
		if(uy1+offsetY<0) mTotalY = -uy1+30;

		if(ux2+offsetX>w) mTotalX = offsetX - (ux2+offsetX-w)-30;
		if(uy2+offsetY>h) mTotalY = offsetY - (uy2+offsetY-h)-60;

		searchHL = new RectF(ux1,uy1,ux2,uy2);
		invalidate();
	}

	public void removeSpeechHL(){ speechOn = false;}

	public void removeSearchHL(){ searchHL = null;}

	boolean speechOn = false;


	private int logicalPageNumber;

	public Bitmap getPageImage(){
		// Renders the view into an off-screen RGB_565 bitmap of the view's current size.
		Bitmap src = Bitmap.createBitmap(getWidth(),getHeight(),
				Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(src);

		// A provider with no tiles yields a plain white image; with no provider, onDraw returns at
		// once and the bitmap stays as created.
		if(provider!=null && provider.getTiles().length == 0){
			canvas.drawColor(Color.WHITE);
			return src;
		}

		this.onDraw(canvas);
		return src;
	}



	public void setLogicalPageNumber(int logicalPageNumber) {
		this.logicalPageNumber=logicalPageNumber;
	}


	/**
	 * Marks the page for highlighting text
	 */
	public void initPlaceHolder(WordData data) {
		// Requires a provider, since the holder reads its scale and text runs during construction.
		tempSelection = new TempSelectionHolder();
		tempSelection.init(data);
		invalidate();
	}

	/**
	 * Marks the page for highlighting text
	 */
	public void initPlaceHolder(float x, float y, float endX, float endY) {
		tempSelection = new TempSelectionHolder();
		tempSelection.init(x,y,endX,endY);
		invalidate();
	}

	public void updatePlaceHolder(int downCharPage, int stCurr, int downRelPage, int enCurr) {
		if(tempSelection!=null){
			tempSelection.update(downCharPage,stCurr,downRelPage,enCurr);
			invalidate();
		}

	}

	//Assumes img x,y 0,0 and applies current offsets
	public void updatePlaceHolder(PointF imgTouch, MotionEvent event) {
		if(tempSelection!=null){
			for(RectF rect: tempSelection.rects){
				// Converts the touch to page coordinates by removing the scroll offset and
				// dividing by the scale; if it lies inside any selected rect, the selection is
				// re-run from the initial word's center to the event point.
				float x = imgTouch.x - mTotalX, y = imgTouch.y - mTotalY;//x and y are in pdfrenderer's coordinates
				if(rect.contains(x/provider.getScale(),y/provider.getScale())){
					if(tempSelection.initalWordData!=null){
						float startEdgeX = tempSelection.initalWordData.rect.centerX();
						float startEdgeY = tempSelection.initalWordData.rect.centerY();
						tempSelection.update(startEdgeX+mTotalX,startEdgeY+mTotalY,event.getX(),event.getY());
						invalidate();
					}

				}
			}
		}
	}

	public void removePlaceHolder() {
		tempSelection = null;
		invalidate();
	}

	public void setPdfChangeListener(ChangeListener pdfChangeListener){
		this.pdfChangeListener = pdfChangeListener;
	}

	public static interface ChangeListener{
		public void onScrollChanged();
	}


	/**
	 * Holds the text selection in page coordinates; drawTempSelections scales it back to view
	 * pixels. textRuns and scale are captured once, so a later zoom is not reflected.
	 */
	public class TempSelectionHolder {
		public float x1;
		public float y1;
		public float x2;
		public float y2;
		public List<RectF> rects = new ArrayList();
		public TextRuns textRuns = provider.getCurrentPageTextRuns();
		public float scale = provider.getScale();
		public WordData initalWordData;
		Paint paint = new Paint();

		public TempSelectionHolder() {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0x6080c0ff);
		}

		public void init(float x, float y, float endX, float endY) {
			// Divides by the scale to store the rectangle in page coordinates, e.g. 200 at scale 2
			// is stored as 100.
			rects.add(new RectF(x/scale,y/scale,endX/scale,endY/scale));

		}

		public void update(int fromX, int fromY, int toX, int toY) {
			x1 = fromX;
			y1 = fromY;
			x2 = toX;
			y2 = toY;
			if (textRuns != null) {
				List<RectF> temp = new ArrayList<RectF>();
				List<RectF> words = null;
				// When the drag runs upward the endpoints are swapped so the provider gets
				// top-left first, and the last word returned is dropped. If no words come back,
				// the previous rects stay unchanged.
				if(fromY < toY){
					words = provider.getListOfSelectedTextWords(fromX-mTotalX, fromY-mTotalY, toX-mTotalX, toY-mTotalY);
				}else{
					words = provider.getListOfSelectedTextWords(toX-mTotalX, toY-mTotalY, fromX-mTotalX, fromY-mTotalY);
					if(words.size()>0) words.remove(words.size()-1);
				}
				for (RectF word : words) {
					temp.add(word);

				}
				if (temp.size() > 0) {
					rects=temp;
				}

			} else {
				rects = new ArrayList();
				// Without text runs the selection falls back to the initially tapped word, or to
				// nothing.
				if(initalWordData!=null)rects.add(initalWordData.textRun);
			}
		}

		public void update(float fromX, float fromY, float toX, float toY) {
			x1 = fromX;
			y1 = fromY;
			x2 = toX;
			y2 = toY;
			// Only a downward-right drag queries words; any other direction resets the selection
			// to the initial word.
			if (textRuns != null && x1<=x2 && y1<=y2) {
				List<RectF> temp = new ArrayList<RectF>();
				List<RectF> words = provider.getListOfSelectedTextWords(x1-mTotalX, y1-mTotalY, x2-mTotalX, y2-mTotalY);
				if(words.size()>0){
					for (RectF word : words) {
						temp.add(word);

					}
					rects=temp;
				}
			} else {
				rects = new ArrayList();
				if(initalWordData!=null)rects.add(initalWordData.textRun);
			}
		}

		public void init(WordData wordDataClicked) {
			// A tap on a word without a text run leaves the selection empty and the initial word
			// unset.
			if(wordDataClicked.textRun!=null){
				initalWordData = wordDataClicked;
				rects.add(wordDataClicked.textRun);
			}
		}

		public String getSelectionText() {
			String text="";
			// An empty selection yields an empty string without consulting TextRuns.
			if(rects.size()>0) text = TextRuns.getContentFromTextWords(rects);
			return text;
		}
	}


	public PointF getScreenPointFromPdfViewPointF(PointF pFromPDFView){
		// Page-view to screen conversion only adds the scroll offset; no scaling is applied.
		float x = pFromPDFView.x+mTotalX;
		float y = pFromPDFView.y+mTotalY;
		return new PointF(x,y);
	}



	public PointF getPdfPointFromScreenPoint(float fromX, float fromY){
		float x = fromX-mTotalX;
		float y = fromY-mTotalY;
		return new PointF(x,y);
	}


	public RectF getScreenRectFromPdfViewRectF(RectF rect){
		float left = rect.left+mTotalX;
		float top = rect.top+mTotalY;
		float right = rect.right+mTotalX;
		float bottom = rect.bottom+mTotalY;
		return new RectF(left,top,right,bottom);
	}

	public void setToolTipLayout(CustomToolTipLayout toolTipLayout) {
		this.toolTipLayout = toolTipLayout;
	}

}
