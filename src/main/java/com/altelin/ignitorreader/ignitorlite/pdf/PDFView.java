/*
 * Draws the tiles of the current page from a PageProvider, shifted by a pan offset (mTotalX,
 * mTotalY) that one-finger drags change. Over the tiles it draws a text-selection highlight,
 * free-draw segments, a ShadowPainter overlay, and speech and search rectangles. Touch handling
 * only records a pending drag delta and invalidates; onDraw folds that delta into the pan when the
 * page stays within bounds. Page units times the provider's scale give view pixels, and adding the
 * pan gives screen pixels; the helper methods at the end convert between them. Night mode puts a
 * colour-inverting filter on the tile paint.
 */
package com.altelin.ignitorreader.ignitorlite.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.altelin.android.content.annotations.FreeDrawAnnotation;
import com.altelin.android.content.annotations.RPath;

import java.util.ArrayList;
import java.util.List;

public class PDFView extends View {

	/**
	 * MODE_DRAG holds from ACTION_DOWN until ACTION_UP; moves count only in that mode.
	 */
	private static final int MODE_NOR = 0;
	private static final int MODE_DRAG = 1;
	/**
	 * Colour matrix in which each channel becomes the mean of the other two, e.g. red' = 0.5*green
	 * + 0.5*blue, with alpha kept.
	 */
	public static final float HUE_INVERT[] = {
		0, 0.5f, 0.5f, 0, 0,
		0.5f, 0, 0.5f, 0, 0,
		0.5f, 0.5f, 0, 0, 0,
		0, 0, 0, 1, 0,
		};
	/**
	 * Colour matrix giving channel' = alpha - channel, so opaque red 200 becomes 55; alpha' adds
	 * all four inputs and clamps, so opaque pixels stay opaque.
	 */
	public static final float COLOR_INVERT[] = {
		-1.0f, 0, 0, 1.0f, 0,
		0, -1.0f, 0, 1.0f, 0,
		0, 0, -1.0f, 1.0f, 0,
		1.0f, 1.0f, 1.0f, 1.0f, 0,
		};
	private boolean nightMode = false;
	private ColorFilter nightFilter;
	private PageProvider provider;
	/**
	 * Raw screen position of the last move that was applied, used as the anchor for the next
	 * delta.
	 */
	private float mCurrentX = 0 ;
	private float mCurrentY = 0 ;
	/**
	 * Pan offset in screen pixels, added to every tile, selection rect and highlight when they are
	 * drawn.
	 */
	public float mTotalX = 0 ;
	public float mTotalY = 0 ;
	/**
	 * Drag offset not yet applied; onDraw either adds it to the pan or drops it, then zeroes it.
	 */
	private float mDeltaX =0;
	private float mDeltaY =0;
	int mDisplayWidth;
	int mDisplayHeight;
	int mPadding = 0;
	public RPath rPath = null;
	/**
	 * Null whenever no free-draw edit is in progress; newEditPath creates the list.
	 */
	List<FreeDrawAnnotation.RSegment> segments = null;
	FreeDrawAnnotation.RSegment segment;
	public ShadowPainter olp = null;
	RectF speechHL;
	RectF searchHL;
	boolean speechOn = false;
	private boolean lock = false;
	private int mode=MODE_NOR;
	
	public TempSelectionHodler tempSelection;
	/**
	 * A load with resetBackStack set (a page change or zoom) resets the pan to the origin. The view
	 * redraws either way.
	 */
	private PageProvider.PageLoadListener listener = new PageProvider.PageLoadListener() {		
		public void onPageLoaded(boolean resetBackStack) {
			if(resetBackStack){
				mTotalX=0;
				mTotalY=0;
			}
			invalidate();
		}
	};
	private Paint tilePaint = new Paint();
	private Path tempPaintPath;
	public PDFView(Context context) {
		super(context);
		tilePaint.setColor(Color.BLUE);
		tilePaint.setStrokeCap(Paint.Cap.ROUND);
		speechPaint = new Paint();
		speechPaint.setStyle(Paint.Style.FILL);
		speechPaint.setColor(Color.argb(80, 128, 48, 48));
		initView(context);
	}

	public PDFView(Context context, AttributeSet attrs) {
		super(context, attrs);
		tilePaint.setColor(Color.BLUE);
		tilePaint.setStrokeCap(Paint.Cap.ROUND);
		speechPaint = new Paint();
		speechPaint.setStyle(Paint.Style.FILL);
		speechPaint.setColor(Color.argb(80, 128, 48, 48));
		initView(context);
	}
	private void initView(Context context){
		tempPaintPath=new Path();
		ColorMatrix cm = new ColorMatrix(COLOR_INVERT);
		nightFilter = new ColorMatrixColorFilter(cm);
		// Needed so onDraw is called for this View subclass.
		this.setWillNotDraw(false);
	}
	public void setPageProvider(PageProvider provider){
		// Detaches the listener from the previous provider before the new one is attached, then
		// clears the pan and drag state.
		removeProvider();
		this.provider = provider;
		this.provider.addListener(listener);
		mTotalX=0;
		mTotalY=0;
		mCurrentX = 0 ;
		mCurrentY = 0 ;
		mDeltaX = 0;
		mDeltaY = 0;	

	}
	public void removeProvider() {
		if(provider!=null){
			provider.removeListener(); // the listener is set removed
			provider=null;
		}		
	}

	protected void onScrollChanged(int l, int t, int oldl, int oldt) {		
		super.onScrollChanged(l, t, oldl, oldt);
	}
	public void scrollTo(int l, int t) {	
		super.scrollTo(l, t);
	}
	public void computeScroll(){
		super.computeScroll();
	}
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float x,y;
		if(provider==null) return;
		x=this.mTotalX+mDeltaX;
		y=this.mTotalY+mDeltaY;
		PageProvider.Tile [] tiles=provider.getTiles();		
		// With no tiles yet, only the page number is drawn, and the overlays and draw-complete
		// callback are skipped.
		if(tiles.length==0){
			drawProgress(canvas);
		}
		else{ 
			for(PageProvider.Tile t :tiles){	
				// The pending X delta is applied only if padding > x > width - pageW - padding.
				// For example, width 1000, pageW 1500 and padding 0 allow x in (-500, 0); a page
				// narrower than the view gives an empty range, so it can't pan that way. A move
				// out of range is dropped, not clamped.
				if((PDFView.this.mPadding > x) && (x > (this.getMeasuredWidth() - t.pageW - PDFView.this.mPadding))) {
					this.mTotalX += mDeltaX;
				}
				// Zeroing the delta after the first tile means it is added at most once per draw,
				// even when there are several tiles.
				mDeltaX = 0;
				if(PDFView.this.mPadding > y && y > this.getMeasuredHeight()-t.pageH-PDFView.this.mPadding) {
					this.mTotalY += mDeltaY;
				}
				mDeltaY = 0;
				canvas.drawBitmap(t.bm, this.mTotalX+t.x,  this.mTotalY+t.y, tilePaint);
			}			

			if(tempSelection!=null){					
				// Consecutive rects that share a bottom edge are joined into one line rect, and a
				// new bottom starts a new line. For example, (10,0,20,12), (25,0,40,12),
				// (10,14,30,26) become (10,0,40,12) and (10,14,30,26), then are scaled and shifted
				// by the pan.
				tempPaintPath.reset();
				float scale=tempSelection.scale;	
				RectF rect0=null;
				for(RectF rect:tempSelection.rects){
					if(rect0==null) rect0=new RectF(rect);
					if(rect0.bottom==rect.bottom){
						rect0.union(rect);
					}
					else{
						tempPaintPath.addRect(this.mTotalX+rect0.left*scale, this.mTotalY+rect0.top*scale, this.mTotalX+rect0.right*scale,this.mTotalY+rect0.bottom*scale, Path.Direction.CW);
						rect0=new RectF(rect);
					}
				}
				// Adds the last line; rect0 is null only when there are no rects.
				if(rect0!=null){
					tempPaintPath.addRect(this.mTotalX+rect0.left*scale, this.mTotalY+rect0.top*scale, this.mTotalX+rect0.right*scale,this.mTotalY+rect0.bottom*scale, Path.Direction.CW);
				}
				canvas.drawPath(tempPaintPath, tempSelection.paint);
			}
			// overlay segment paths

			drawOverlay(canvas);
			
			// Called only after the tiles and all overlays are drawn.
			provider.pdfViewOnDrawComplete(this);
		}
	}
	Paint speechPaint;
	private void drawOverlay(Canvas canvas){
		// Drawing order: shadow overlay, free-draw segments, speech highlight, then search
		// highlight on top; the two highlights share speechPaint.
		if(olp!=null)olp.draw(canvas);
		if(segments != null){			
			for(FreeDrawAnnotation.RSegment segment : segments){				
				canvas.drawPath(segment.getRPath(), segment.gs.p);
			}
		}
		if(speechOn && speechHL!=null){
			// The highlights are stored in scaled page pixels, so only the pan is added here.
			canvas.drawRect(speechHL.left+this.mTotalX, speechHL.top+this.mTotalY, speechHL.right+mTotalX, speechHL.bottom+mTotalY, speechPaint);
		}
		if(searchHL!=null){
			canvas.drawRect(searchHL.left+this.mTotalX, searchHL.top+this.mTotalY, searchHL.right+mTotalX, searchHL.bottom+mTotalY, speechPaint);
		}
	}
	private void drawProgress(Canvas canvas){
		// Shows the current page index plus one, and only when the provider returns an index of 0
		// or more.
		int pageNo=provider.getCurrentPage()+1;
		if(pageNo>0) {
			int cx = this.getWidth() / 2; 
			int cy = this.getHeight() / 2; 
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setColor(Color.BLUE);
			paint.setTextSize(24);
			paint.setAntiAlias(true);
			paint.setDither(true);
			canvas.drawText(String.valueOf(pageNo), cx - 5, cy - 5, paint);
		}
	}
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {		
		super.onLayout(changed, left, top, right, bottom);		
	}
	protected void onSizeChanged (int w, int h, int oldw, int oldh){		
		super.onSizeChanged(w, h, oldw, oldh);		
	}
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {	
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While locked, every event is ignored.
		if(lock) return false;

		int action = event.getAction(); 
		// ACTION_MASK strips the pointer index, so secondary-pointer actions match no case and
		// change nothing.
		switch (action&MotionEvent.ACTION_MASK ) { 
		case MotionEvent.ACTION_DOWN:
			{
			mode = MODE_DRAG;
			// Raw screen coordinates keep the delta independent of where the view is laid out.
			mCurrentX = event.getRawX();
			mCurrentY = event.getRawY();
			break; 
			}
		case MotionEvent.ACTION_MOVE: 
			{
			if (mode == MODE_DRAG) { 
				float x,y;
				x = event.getRawX();
				y = event.getRawY();
				mDeltaX = x - mCurrentX;
				mDeltaY = y - mCurrentY; 
				// Moves of 2 px or less on both axes keep the old anchor, so small steps add up
				// until one passes the threshold.
				if(Math.abs(mDeltaX) > 2 || Math.abs(mDeltaY) > 2) {
					mCurrentX = x;
					mCurrentY = y;
					invalidate();
				}
			}
			break; 
			}
		case MotionEvent.ACTION_UP:
			{
			mode = MODE_NOR;
			break; 
			}		
		}
		// Returns false for every action, whatever was recorded.
		return false;
	}

	public void lock(){
		lock=true;
	}
	public void unlock(){
		lock=false;
	}
	
	/**
	 * Starts a segment with the current segment's colour and width; needs newEditPath to have run
	 * first so that segment is set.
	 */
	public void newSegment(){
		int color = segment.gs.getColor();
		int width = segment.gs.getWidth();
		newSegment(color, width);
	}
	/**
	 * New strokes go into the new rPath; segments must be non-null, which newEditPath ensures.
	 */
	public void newSegment(int color, int width){	
		FreeDrawAnnotation.GState state= new FreeDrawAnnotation.GState(color,width);
		rPath=new RPath();
		segment=new FreeDrawAnnotation.RSegment(state, rPath);
		segments.add(segment);			
	}
	public void selectColor(){
		final ColorChooser dialog=new ColorChooser(getContext());
		ChoiceDialog.OnDismissListener dismissListener=new ChoiceDialog.OnDismissListener() {			
			@Override
			public void dismissAction() {
				dialog.dismiss();			
				int color =  dialog.getColorSelected();
				// Forces alpha to 100 of 255, so opaque pure blue becomes argb(100, 0, 0, 255).
				color = Color.argb(100, Color.red(color), Color.green(color), Color.blue(color));
				newSegment(color, segment.gs.getWidth());
			}
		};			
		dialog.settOnDismissListener(dismissListener);	
		dialog.setButtonShape(ChoiceDialog.Shape.HEXAGON);			
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();	
		layoutParams.alpha=0.5f;		
		layoutParams.gravity=Gravity.TOP|Gravity.LEFT;
		// Places the chooser 100 px right of and below the pan offset.
		layoutParams.x=(int)(mTotalX+100);
		layoutParams.y=(int)(mTotalY+100);
		dialog.getWindow().setAttributes(layoutParams);			
		dialog.show();		
	}
	public void selectWidth(){
		final WidthChooser dialog=new WidthChooser(getContext());
		ChoiceDialog.OnDismissListener dismissListener=new ChoiceDialog.OnDismissListener() {			
			@Override
			public void dismissAction() {
				dialog.dismiss();
				// Keeps the current colour and takes the width picked in the dialog.
				newSegment(segment.gs.getColor(), dialog.getWidth());
			}
		};	
		dialog.setColorSelected(segment.gs.getColor());
		dialog.settOnDismissListener(dismissListener);	
		dialog.setButtonShape(ChoiceDialog.Shape.SQUARE);
		dialog.setDialogLayout(ChoiceDialog.Layout.RECTANGLE);
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();			
		layoutParams.alpha=0.5f;	
		layoutParams.gravity=Gravity.TOP|Gravity.LEFT;
		layoutParams.x=(int)(mTotalX+100);
		layoutParams.y=(int)(mTotalY+100);
		dialog.getWindow().setAttributes(layoutParams);
		dialog.show();		
	}	
	/**
	 * Ends editing: isEditing returns false until newEditPath is called again.
	 */
	public void clearEditPath() {	
		rPath=null;
		segment=null;
		segments=null;	
	}
	public void newEditPath(){	
		segments=new ArrayList<FreeDrawAnnotation.RSegment>();
		// An edit starts with a translucent red pen 5 wide.
		FreeDrawAnnotation.GState state= new FreeDrawAnnotation.GState(Color.argb(100,220,50,50),5);
		rPath=new RPath();
		segment=new FreeDrawAnnotation.RSegment(state, rPath);
		segments.add(segment);
	}
	public boolean isEditing() {		
		return rPath==null?false:true;
	}
	public List<FreeDrawAnnotation.RSegment> getSegments() {	
		return segments;
	}

	/**
	 * Scales the page rect and moves the pan so the rect is in view. For example, with scale 2,
	 * left 100 and pan X -300, the left edge would sit at -100, so the pan becomes -200 + 30 =
	 * -170. Left and top use a 30 px margin, right 30 and bottom 60. When both edges are out, the
	 * right or bottom rule wins because it runs last. No invalidate is issued here.
	 */
	public void addSpeechHL(float left,float top, float right, float bottom){
		if(provider==null) return;

		float scale=provider.getScale();
		float text_x = left * scale;
		float text_y = top * scale;
		float text_x2 = right * scale;
		float text_y2 = bottom * scale;
		float post_mTotalX=mTotalX;
		float post_mTotalY=mTotalY;

		float va=30;
		float vb=30;
		float mheight=this.getMeasuredHeight();
		float mwidth=this.getMeasuredWidth();
		if(text_x+post_mTotalX<0){
			mTotalX = -text_x+va;
		}
		if(text_y+post_mTotalY<0){
			mTotalY = -text_y+va;
		}
		if(text_x2+post_mTotalX>mwidth){
			float delta=text_x2+post_mTotalX-mwidth;
			mTotalX = (post_mTotalX-delta)-va;
		}
		if(text_y2+post_mTotalY>mheight){
			float delta=text_y2+post_mTotalY-mheight;
			mTotalY = (post_mTotalY-delta)-2*vb;
		}
		speechHL= new RectF(text_x, text_y, text_x2, text_y2);
		speechOn=true;
	}
	/**
	 * Uses the same rule to bring the rect into view as addSpeechHL, does nothing for a null rect
	 * or a missing provider, and redraws.
	 */
	public void showSearchHL(RectF shl){
		if(shl==null) return;
		float left=shl.left;
		float top=shl.top;
		float right=shl.right;
		float bottom=shl.bottom;
		if(provider==null) return;
		float scale=provider.getScale();
		float text_x = left * scale;
		float text_y = top * scale;
		float text_x2 = right * scale;
		float text_y2 = bottom * scale;
		float post_mTotalX=mTotalX;
		float post_mTotalY=mTotalY;

		float va=30;
		float vb=30;
		float mheight=this.getMeasuredHeight();
		float mwidth=this.getMeasuredWidth();
		if(text_x+post_mTotalX<0){
			mTotalX = -text_x+va;
		}
		if(text_y+post_mTotalY<0){
			mTotalY = -text_y+va;
		}
		if(text_x2+post_mTotalX>mwidth){
			float delta=text_x2+post_mTotalX-mwidth;
			mTotalX = (post_mTotalX-delta)-va;
		}
		if(text_y2+post_mTotalY>mheight){
			float delta=text_y2+post_mTotalY-mheight;
			mTotalY = (post_mTotalY-delta)-2*vb;
		}
		searchHL= new RectF(text_x, text_y, text_x2, text_y2);
		invalidate();
	}
	/**
	 * Only turns the flag off; the rect stays stored. Neither remove method redraws.
	 */
	public void removeSpeechHL(){
		speechOn=false;
	}
	public void removeSearchHL(){
		searchHL=null;
	}

	/**
	 * Renders the view into a new RGB_565 bitmap through onDraw, which also applies any pending
	 * drag delta and fires the draw-complete callback. With no tiles the bitmap is filled white;
	 * with no provider onDraw draws nothing.
	 */
	public Bitmap getPageImage(){

		Bitmap b = Bitmap.createBitmap(this.getWidth(), this.getHeight(),  Bitmap.Config.RGB_565);
		Canvas c = new Canvas(b);
		if(provider!=null && provider.getTiles().length==0){
			c.drawColor(Color.WHITE);
		}
		else
			this.onDraw(c);

		return b;
	}

	/**
	 * The field initialisers read the provider's text runs, page and scale, so the holder must be
	 * built while a provider is set.
	 */
	public class TempSelectionHodler{
		public List<RectF> rects=new ArrayList<RectF>();
		public float x1,x2;
		public float y1,y2;
		
		public TextRuns textRuns=provider.getCurrentPageTextRuns();
		private TextWords textWords=provider.getNativeTextWords(provider.getCurrentPage());
		public float scale=provider.getScale();
		Paint paint;

		public TempSelectionHodler(){
			paint=new Paint();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0x6080c0ff);
		}
		/**
		 * Turns screen coordinates into page units by dividing by scale, e.g. x=300 at scale 1.5
		 * gives 200; the pan is not subtracted here.
		 */
		public void init(int x,int y, int x2, int y2){	
			float scale=this.scale;
			rects.add(new RectF(x/scale, y/scale, x2/scale, y2/scale));
		}
		public void init(float x,float y, float x2, float y2){	
			float scale=this.scale;
			rects.add(new RectF(x/scale, y/scale, x2/scale, y2/scale));
		}
		/**
		 * Removes the pan from both corners, then replaces rects with copies of the text-run rects
		 * that find returns for that span. With no text runs the selection is empty.
		 */
		public void update(int x,int y, int x2, int y2){

			x1=x;
			y1=y;
			this.x2=x2;
			this.y2=y2;
			if(textRuns!=null){
				float xc=x1-PDFView.this.mTotalX;
				float yc=y1-PDFView.this.mTotalY;
				float xc2=x2-PDFView.this.mTotalX;
				float yc2=y2-PDFView.this.mTotalY;
				List<RectF> tempList=new ArrayList<RectF>();
				for(RectF rect:textRuns.find(xc,yc,xc2,yc2,this.scale)){
					tempList.add(new RectF(rect));
				}
				rects=tempList;
			}else
				rects=new ArrayList<RectF>();
		}
	}
	
	public void setNightMode(boolean on) {
		this.nightMode=on;
	    if(nightMode)
	    	tilePaint.setColorFilter(nightFilter);
	    else
	    	tilePaint.setColorFilter(null);	    
	    // postInvalidate lets this be called from a thread other than the UI thread.
	    postInvalidate();
	}
	
	public void initPlaceHolder(int x,int y, int x2, int y2){
		// Each call builds a new holder, which picks up the current page and scale.
		tempSelection=new TempSelectionHodler();
		tempSelection.init(x, y, x2, y2);
		invalidate();
	}
	public void initPlaceHolder(float x,float y, float x2, float y2){
		tempSelection=new TempSelectionHodler();
		tempSelection.init(x, y, x2, y2);
		invalidate();
	}
	
	/**
	 * Does nothing unless a placeholder is active.
	 */
	public void updatePlaceHolder(int x,int y, int x2, int y2){
		if(tempSelection!=null){
			tempSelection.update(x,y,x2,y2);
			invalidate();
		}		
	}
	
	public void removePlaceHolder(){
		tempSelection=null;
		invalidate();
	}
	/**
	 * For example, with a pan of (-100, -50), view point (300, 200) maps to screen (200, 150);
	 * getPdfPointFromScreenPoint reverses this.
	 */
	public PointF getScreenPointFromPdfViewPointF(PointF point) {
		return new PointF(point.x + mTotalX, point.y + mTotalY);
	}
	public PointF getPdfPointFromScreenPoint(float x, float y) {
		return new PointF(x - mTotalX, y - mTotalY);
	}
	
	public RectF getScreenRectFromPdfViewRectF(RectF rect) {
		return new RectF(rect.left + mTotalX, rect.top + mTotalY, rect.right + mTotalX,
				rect.bottom + mTotalY);
	}
	
	public Point getSize() {
		return new Point(this.getWidth(), this.getHeight());
	}
	
	/**
	 * True only when the whole rect lies inside the drawing rect, which includes the view's scroll
	 * offset.
	 */
	public boolean isRectInside(Rect rect) {
		Rect selfRect = new Rect();
		this.getDrawingRect(selfRect);
		return selfRect.contains(rect);
	}
	
}
