package com.altelin.ignitorreader.ignitorlite.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;

import com.altelin.android.content.annotations.AnnotationBase;
import com.altelin.android.content.annotations.AnnotationPainter;
import com.altelin.android.content.annotations.AnnotationTextBase;
import com.altelin.android.content.annotations.AnnotationType;
import com.altelin.android.content.annotations.BookModel;
import com.altelin.android.content.annotations.FreeDrawAnnotation;
import com.altelin.android.content.annotations.HighLightAnnotation;
import com.altelin.android.content.annotations.NoteAnnotation;
import com.altelin.android.content.annotations.PageModel;
import com.altelin.android.content.annotations.PaintArgs;
import com.altelin.android.content.annotations.PathActions;
import com.altelin.android.content.annotations.StrikeThroughAnnotation;
import com.altelin.android.content.annotations.UnderlineAnnotation;
import com.altelin.android.content.manager.PDFContent;
import com.altelin.android.lib.utils.FileUtils;
import com.altelin.android.lib.utils.Log;
import com.altelin.livepage.utils.Content;
import com.radaee.pdf.Chunk;
import com.radaee.pdf.TextWord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Responsible for providing image for a specified page.
 */
public class PageProvider {

    public int BW,BH;
    private Bitmap mMainBM;
    /**
     * Always replaced, never changed in place. Readers take a local copy before checking its
     * length.
     */
    private volatile Tile pageTiles[] = new Tile[0];

    ArrayList<Bitmap> thumbNails = new ArrayList<Bitmap>();
    Bitmap thumb = null;
    private String hint;
    private BookModel bookAnnotations;
    private PageModel pageAnnotations;
    private PageLoadListener listener;
    private Paint pageNumPaint;
    private int currentPage = -1;
    private float zoom = 1.0f;
    private Context context;
    private HashMap<Integer, TextRuns> textRunMap = new HashMap<Integer, TextRuns>();
    private HashMap<Integer, TextWords> nativeTextWordmap = new HashMap<Integer, TextWords>();

    public ArrayList<SearchEntry> searchEntries = new ArrayList<SearchEntry>();
    public int searchIndex = -1;
    private com.altelin.content.PDFCore mCore;
	private PDFContent mPdfContent;

	private String contentURI = null;
	private String user_id = null;

	/**
	 * Page loading listener.
	 */
    public interface PageLoadListener {
        void onPageLoaded(boolean resetBackStack);
    }

    public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	/**
	 * Constructor.
	 * 
	 * @param file_path
	 *            file path
	 * @param core
	 *            opened PDF core
	 * @param bw
	 *            bitmap width
	 * @param bh
	 *            bitmap height
	 */
    public PageProvider(String file_path, com.altelin.content.PDFCore core, int bw, int bh,
			Context context, String contentURI, String user_id, PDFContent pdfContent) {
        BW = bw;
        BH = bh;

        this.context = context;
        this.mPdfContent = pdfContent;
        this.user_id = user_id;

        // An ".elp" path is treated as its ".pdf" twin, so "book.elp" becomes "book.pdf". The book
        // annotations are then named after the pdf.
        if (file_path.endsWith(".elp")){
            file_path = file_path.substring(0, file_path.length()-3)+"pdf";
        }
        
        this.contentURI = contentURI;
        bookAnnotations = new BookModel(FileUtils.getNameWithoutExtension(file_path));

        pageNumPaint = new Paint();
        pageNumPaint.setAntiAlias(true);
        pageNumPaint.setColor(Color.BLACK);
        pageNumPaint.setDither(true);
        pageNumPaint.setStrokeWidth(1f);
        pageNumPaint.setStyle(Paint.Style.STROKE);
        pageNumPaint.setFilterBitmap(true);

        mCore = core;
        this.numPages  = mCore.countPages();
		    hsManager = new HotspotManager(mPdfContent, context);
    }

    public void addListener(PageLoadListener listener) {
        this.listener = listener;
    }

    public void removeListener() {
        this.listener = null;
    }

    final static public float MAX_ZOOM = 1.33f;
    final static public float STEP = 13.3f;

    /**
     * Sets zoom.
     * 
     * @param zoom zoom factor
     */
    public void setZoom(float zoom) {

    	float z = 1.0f;
    	if (zoom > 1.0f){
    		// Each gesture step becomes a multiplier on the current zoom. A step of 2.0 gives 1 +
    		// 2/13.3 ≈ 1.150; a step of 0.5 gives 1 - 1/(0.5*13.3) ≈ 0.850. Steps above 1 never
    		// multiply by more than MAX_ZOOM.
    		z = 1.0f + (zoom / STEP);
    		if (z > MAX_ZOOM)
    			z = MAX_ZOOM;
    	}else{
    		z = 1.0f - (1.0f / (zoom * STEP));
    	}
    	
        float preZoom = this.zoom;
        float newZoom = this.zoom * z;
        
        // The stored zoom always stays within [1.0, MAX_ZOOM]. At 1.0 the page exactly fills BW.
        if (newZoom > MAX_ZOOM){
        	newZoom = MAX_ZOOM;
        }else if (newZoom < 1.0f){
        	newZoom = 1.0f;
        }

        // small zoom changes are ignored
        if (preZoom != newZoom){
        	// A change of 0.02 or less keeps the old zoom, so the page is not re-rendered for
        	// jitter. This also means a new value within 0.02 of a clamp limit is never stored.
        	if (Math.abs(preZoom - newZoom) > 0.02){
        		this.zoom = newZoom;
        		generateTiles(true);	        		
        	}
        }
    }

    /**
     * Sets zoom directly.
     * 
     * @param zoom zoom factor
     */
    public void setDirectZoom(float zoom) {
    	this.zoom = zoom;
    }
    
    public void setScale(float scale) {

    }

    /**
     * Gets zoom.
     * 
     * @return zoom factor
     */
    public float getZoom(){
    	return this.zoom;
    }
    
    /**
     * Performs search for text.
     * 
     * @param hint search text
     */
    public void doSearch(String hint) {
        this.hint = hint;
        generateTiles(false);
    }

	/**
	 * Sets search text.
	 * 
	 * @param hint search text
	 */
	public void setSearchHint(String hint) {
        // The results are cleared and the hint is stored, but nothing is redrawn. doSearch also
        // redraws the page with the matches outlined.
        this.hint = hint;
        searchEntries = new ArrayList<SearchEntry>();
        searchIndex = -1;
    }

	/**
	 * Moves to specified page.
	 * 
	 * @param page page number to move to
	 */
    public void gotoPage(int page) {
    	gotoPage(page, false);
    }

	/**
	 * Moves to specified page.
	 * 
	 * @param page page number to move to
	 * @param resetBackStack forces reloading even if the page is already current
	 */
    public void gotoPage(int page, boolean resetBackStack) {        

    	// Negative pages are ignored. Page 0 is accepted.
    	if (page < 0){
    		return;
    	}
        
        // Re-rendering the same page only happens when resetBackStack is set.
        if (resetBackStack || this.currentPage != page) { 
            this.currentPage = page;

            // The thumbnail is kept only for pages 1 to thumbNails.size().
            if (page <= 0 || page >= this.thumbNails.size()+1){
                thumb = null;
            }
            
            // The annotations must be set before rendering, because the task paints them onto the
            // page.
            pageAnnotations = bookAnnotations.getOrCreatePage(page, context);
            generateTiles(true);
        }
    }

    /**
     * Notifies all registered listeners.
     * 
     * @param resetBackStack reset back stack
     */
    private void notifyListeners(boolean resetBackStack) {
        // A local copy is taken so removeListener on another thread cannot null the listener
        // between the check and the call.
        PageLoadListener l = listener;
        if (l != null) {
            l.onPageLoaded(resetBackStack);
        }
    }

    /**
     * Returns current tile (image).
     *
     * @return current tile (image)
     */
    public Tile[] getTiles() {
        return pageTiles;
    }

    /**
     * Returns text runs for the current page.
     * 
     * @return text runs
     */
    public TextRuns getTextRuns(int currentPage) {
    	TextRuns textRuns = textRunMap.get(currentPage);
    	if (textRuns == null){
    		if ((mCore != null) && mCore.isOpen()){
    			textRuns =  new TextRuns(this.currentPage, mCore.getTextRuns(this.currentPage, ""));
    		}else{
    			textRuns =  new TextRuns(this.currentPage, new RectF[0]);
    		}

    		textRunMap.put(this.currentPage, textRuns);
    	}

    	return textRuns;
    }

    public TextWords getNativeTextWords(int currentPage) {
    	TextWords textwords = nativeTextWordmap.get(currentPage);
    	if (textwords == null){
    		if ((mCore != null) && mCore.isOpen()){
    			textwords =  new TextWords(this.currentPage, mCore.getNativeTextWords(this.currentPage), mCore);
    		}else{
    			textwords =  new TextWords(this.currentPage, new TextWord[0], mCore);
    		}

    		nativeTextWordmap.put(this.currentPage, textwords);
    	}

    	return textwords;
    }

	/**
	 * Highlights text in the PDF.
	 * 
	 * @param x
	 *            the x coordinate of the top left corner of the rectangle
	 *            containing text to highlight.
	 * @param y
	 *            the y coordinate of the top left corner of the rectangle
	 *            containing text to highlight.
	 * @param x1
	 *            the x coordinate of the bottom right corner of the rectangle
	 *            containing text to highlight.
	 * @param y1
	 *            the y coordinate of the bottom right corner of the rectangle
	 *            containing text to highlight.
	 * @param type
	 *            highlight type - HIGHLIGHT - UNDERLINE - STRIKETHROUGH
	 * @param context
	 *            context
	 * @param color
	 *            highlight color
	 */
	public void addHighLight(float x, float y, float x1, float y1,
			AnnotationType type, Context context, Integer color) {
		if ((pageTiles != null) && (pageTiles.length > 0)) {
			// Bitmap pixels per page unit for the current tile. Without a rendered tile, no
			// highlight is added.
			float scale = pageTiles[0].pageW / pageTiles[0].sizex;
			addHighLight(x, y, x1, y1, type, context, scale, color);
		}
	}

	/**
	 * Finds the word just above and left of the specified point.
	 * 
	 * @param x the x coordinate of the point
	 * @param y the y coordinate of the point
	 * @return the word data, or null if no word was found
	 */
	public WordData findWord(float x, float y) {
		
	  try {
		  
    	float scale = 1.0f;
    	TextRuns textRuns = getTextRuns(currentPage);
    	// A local copy is taken so a render finishing on the UI thread cannot empty the array
    	// between the check and the use.
    	Tile[] pageTiles = this.pageTiles;
    	
		if (textRuns != null && pageTiles != null && pageTiles.length > 0) {
			scale = pageTiles[0].pageW / pageTiles[0].sizex;
			// The probe box runs 2 units up and left from the point, so it finds the word the
			// point falls on or just past.
			RectF word = textRuns.findTextWord(x - 2, y - 2, x, y, scale);
			if (word != null) {
				// The word rectangle is in page units and is scaled here to bitmap pixels for the
				// caller.
				RectF wordRect = new RectF(word.left * scale, word.top * scale,
						word.right * scale, word.bottom * scale);

				WordData wordData = new WordData();
				wordData.scale = scale;
				wordData.rect = wordRect;
				if (word instanceof TextWord) {
					wordData.word = ((TextWord)word).w;
				}

				return wordData;
			}
		}
	  } catch (Exception e) {
	    e.printStackTrace();
	  }

		return null;
	}

	/**
	 * Highlights text in the PDF.
	 * 
	 * @param x
	 *            the x coordinate of the top left corner of the rectangle
	 *            containing text to highlight.
	 * @param y
	 *            the y coordinate of the top left corner of the rectangle
	 *            containing text to highlight.
	 * @param x1
	 *            the x coordinate of the bottom right corner of the rectangle
	 *            containing text to highlight.
	 * @param y1
	 *            the y coordinate of the bottom right corner of the rectangle
	 *            containing text to highlight.
	 * @param type
	 *            highlight type - HIGHLIGHT - UNDERLINE - STRIKETHROUGH
	 * @param context
	 *            context
	 * @param scale
	 *            page scale
	 * @param color
	 *            highlight color
	 */
	public void addHighLight(float x, float y, float x1, float y1,
			AnnotationType type, Context context, float scale, Integer color) {

		TextRuns textRuns = getTextRuns(currentPage);
		if (textRuns != null) {
			String text = textRuns.findWords(x, y, x1, y1, scale, context, contentURI);
			
			// With no text under the rectangle, nothing is created or saved.
			if (text == null){
				return;
			}
			
			AnnotationTextBase annotation = null;
			long now = System.currentTimeMillis();
			if (type == AnnotationType.HIGHLIGHT) {
				annotation = new HighLightAnnotation(pageAnnotations, text,
						text, now, now);
			} else if (type == AnnotationType.STRIKETHROUGH) {
				annotation = new StrikeThroughAnnotation(pageAnnotations, text,
						text, now, now);
			} else if (type == AnnotationType.UNDERLINE) {
				annotation = new UnderlineAnnotation(pageAnnotations, text,
						text, now, now);
			} else {
				return;
			}

			RectF[] rects = textRuns.find(x, y, x1, y1, scale);
			for (RectF r : rects) {
				RectF r1 = new RectF(r);
				// Each region is widened by one unit above and below, so the mark covers the
				// glyphs fully.
				r1.bottom = r1.bottom + 1;
				r1.top = r1.top - 1;
				annotation.addRegion(r1);
			}

			if (color != null) {
				annotation.setFG(color.intValue());
			}

			annotation.setContentURI(contentURI);
			annotation.setUser_id(user_id);
			annotation.save(context);

      generateTiles(false);

			((PDFController.PdfControllerClientActivity)context).updateBookMarks();
		}
	}

	/**
	 * Adds a text annotation for the words covered by the selected rectangles.
	 * 
	 * @param selectedRects selected rectangles, first and last mark the selection bounds
	 * @param type annotation type - HIGHLIGHT - UNDERLINE - STRIKETHROUGH
	 * @param context context
	 * @param selectedColor annotation color
	 */
	public void addHighLightForSelectedText(List<RectF> selectedRects, AnnotationType type,
			Context context, Integer selectedColor) {
		if (selectedRects.size() > 0){
			RectF firstElementRect = selectedRects.get(0);
			RectF lastElementRect = selectedRects.get(selectedRects.size() - 1);

			// Only the first and last selected rectangles matter. Their centres are the start and
			// end of the text range.
			float fromX = firstElementRect.centerX();
			float fromY = firstElementRect.centerY();
			float toX = lastElementRect.centerX();
			float toY = lastElementRect.centerY();

			float scale = getScale();

			TextWords textWords = getNativeTextWords(currentPage);
			List<TextWord> content = textWords.find(fromX, fromY, toX, toY, scale);
			String text = getContentFromTextWords(content);

			// An empty word list gives an empty string, and no annotation is created.
			if (text == null || text.isEmpty()){
				return;
			}

			AnnotationTextBase annotation = null;
			long now = System.currentTimeMillis();
			if (type == AnnotationType.HIGHLIGHT) {
				annotation = new HighLightAnnotation(pageAnnotations, text,
						text, now, now);
			} else if (type == AnnotationType.STRIKETHROUGH) {
				annotation = new StrikeThroughAnnotation(pageAnnotations, text,
						text, now, now);
			} else if (type == AnnotationType.UNDERLINE) {
				annotation = new UnderlineAnnotation(pageAnnotations, text,
						text, now, now);
			} else {
				return;
			}

			for (RectF r : content) {
				RectF r1 = new RectF(r);
				r1.bottom = r1.bottom + 1;
				r1.top = r1.top - 1;
				annotation.addRegion(r1);
			}

			if (selectedColor != null) {
				annotation.setFG(selectedColor.intValue());
			}

			annotation.setContentURI(contentURI);
			annotation.setUser_id(user_id);
			annotation.save(context);

			generateTiles(false);
		}
	}

	private String getContentFromTextWords(List<TextWord> content) {
		StringBuilder sb = new StringBuilder();
		for (TextWord textWord : content){
			// Every word is followed by one space, so "a", "b" becomes "a b ".
			sb.append(textWord.w + " ");
		}
		return sb.toString();
	}

	/**
	 * Adds note.
	 * 
	 * @param text
	 *            note text
	 * @param x
	 *            left most coordinate of the bounding rectangle for the note
	 * @param y
	 *            top most coordinate of the bounding rectangle for the note
	 */
	public void addNote(String text, float x, float y) {
		NoteAnnotation note = new NoteAnnotation(pageAnnotations);
		note.setContent(text);
		note.setLocation(x, y);
		note.setCreated(System.currentTimeMillis());
		note.setUpdated(System.currentTimeMillis());
		note.setContentURI(contentURI);
		note.setUser_id(user_id);
		note.save(context);

		generateTiles(false);
		((PDFController.PdfControllerClientActivity)context).updateBookMarks();
	}

	/**
	 * Draws.
	 * 
	 * @param fromX
	 *            the x coordinate of the start point where drawing started.
	 * @param fromY
	 *            the y coordinate of the start point where drawing started.
	 * @param segments
	 *            list of free draw segments
	 */
	public void addDraw(float fromX, float fromY,
			List<FreeDrawAnnotation.RSegment> segments) {
		FreeDrawAnnotation freeDraw = new FreeDrawAnnotation(pageAnnotations);
		// Segments arrive in screen pixels. Scaling by 1/scale about the start point stores them
		// in page units.
		float inverseScale = 1 / getScale();
		for (FreeDrawAnnotation.RSegment s : segments) {
			PathActions p = s.getPathActions();
			p.scaleTo(fromX, fromY, inverseScale);
			int color = s.gs.getColor();
			int width = s.gs.getWidth();
			FreeDrawAnnotation.GState state = new FreeDrawAnnotation.GState(color, width);
			freeDraw.addSegment(new FreeDrawAnnotation.Segment(state, p));
		}
		freeDraw.setUser_id(user_id);
		freeDraw.save(context);
	}

	/**
	 * Deletes all free draws.
	 */
	public void deleteAllDraws() {
		// Only free draws on the current page are removed.
		List<AnnotationBase> annots = pageAnnotations.getAnnotations();
		for (AnnotationBase a : annots) {
			if (a.getType() == AnnotationType.FREEDRAW) {
				a.delete(context);
			}
		}
		generateTiles(false);
	}

	/**
	 * Returns annotation at specified coordinates.
	 * 
	 * @param x
	 *            the x coordinate of the point
	 * @param y
	 *            the y coordinate of the point
	 * 
	 * @return the annotation at the specified position if present, null
	 *         otherwise
	 */
	public AnnotationBase findAnnotation(float x, float y) {
		AnnotationBase found = null;
		if ((pageAnnotations != null) && (pageTiles != null)
				&& (pageTiles.length > 0)) {
			float scale = pageTiles[0].pageW / pageTiles[0].sizex;
			List<AnnotationBase> annots = pageAnnotations.getAnnotations();
			for (AnnotationBase a : annots) {
				if ((a.getHomingRect() != null)
						&& (a.getHomingRect().contains(x / scale, y / scale))) {
					// An ASSET under the point wins at once. Otherwise the last matching
					// annotation in list order is returned.
					if (a.getType() == AnnotationType.ASSET) {
						return a;
					} else {
						found = a;
					}
				}
			}
		}
		return found;
	}

	/**
	 * Returns the highlight annotations at the specified coordinates together
	 * with all free draw annotations not at that position.
	 * 
	 * @param x
	 *            the x coordinate of the point
	 * @param y
	 *            the y coordinate of the point
	 * 
	 * @return list of found annotations, empty if none
	 */
	public List<AnnotationBase> findPaintedAnnots(float x, float y) {
		List<AnnotationBase> found = new ArrayList<AnnotationBase>();
		if ((pageAnnotations != null) && (pageTiles != null)
				&& (pageTiles.length > 0)) {
			float scale = pageTiles[0].pageW / pageTiles[0].sizex;
			List<AnnotationBase> annots = pageAnnotations.getAnnotations();
			for (AnnotationBase a : annots) {
				if ((a.getHomingRect() != null)
						&& (a.getHomingRect().contains(x / scale, y / scale))) {
					if (a.getType() == AnnotationType.HIGHLIGHT) {
						found.add(a);
					}
				} else if (a.getType() == AnnotationType.FREEDRAW) {
					found.add(a);
				}
			}
		}
		return found;
	}

	/**
	 * Returns the scale.
	 * 
	 * @return the scale
	 */
	public float getScale() {
		// Falls back to 1 while no tile is rendered, such as during a re-render.
		if ((pageTiles != null) && (pageTiles.length > 0)) {
			return pageTiles[0].pageW / pageTiles[0].sizex;
		} else {
			return 1;
		}
	}

	/**
	 * Destroys this page provider instance.
	 */
    public void destroy() {
        listener = null;
        // The render is cancelled before the core closes, so a running task does not start on a
        // destroyed core.
        if (mDrawTask != null) {
            mDrawTask.cancel(true);
            mDrawTask = null;
        }
        synchronized (this) {
            if (mCore != null) {
                if (mCore.isOpen()) {
                    mCore.onDestroy();
                }
                mCore = null;
            }
        }
    }

	private AsyncTask<Tile, Void, Tile> mDrawTask;

	/**
	 * Draw page bitmap and high light, note annotations.
	 * 
	 * @param resetBackStack reset back stack.
	 */
    public void generateTiles(final boolean resetBackStack) {
        if ((mCore == null) || !mCore.isOpen()) {
            return;
        }

        if (currentPage < 0) {
            return;
        }
        
        // Only one render runs at a time. A newer request cancels the older one, so a stale page
        // is never published after a newer one.
        if (mDrawTask != null) {
            mDrawTask.cancel(true);
            mDrawTask = null;
        }

        PointF origPageSize = mCore.getPageSize(currentPage);
        int BW = this.BW;
        int BH = this.BH;

        // the page is fitted to the bitmap width
        float scale = zoom * BW / origPageSize.x;

        Tile task = new Tile();
        task.patchX = 0;
        task.patchY = 0;
        task.sizex = origPageSize.x;
        task.sizey = origPageSize.y;

        Point tileSize = new Point((int) (origPageSize.x * scale), (int) (scale * origPageSize.y));        

        task.pageW = tileSize.x;
        task.pageH = tileSize.y;
        task.patchW = tileSize.x;
        task.patchH = tileSize.y;
        task.page = currentPage;
        task.px = (int) (origPageSize.x);
        task.py = (int) (origPageSize.y);
        
        // The last rendered bitmap moves to the task and the field is cleared, so the task is its
        // only owner while it draws. It is reused only when its size still matches.
        task.bm = mMainBM;
        mMainBM = null;
        // Until the new tile arrives, getScale() falls back to 1 and the lookups that need a tile
        // do nothing.
        pageTiles = new Tile[0];
        
        mDrawTask = new AsyncTask<Tile, Void, Tile>() {
            @Override
            protected Tile doInBackground(Tile... params) {
                Tile tile = params[0];
                synchronized (PageProvider.this) {
                try {
                    // A kept bitmap of the wrong size (after a zoom change) is dropped, and a new
                    // one of pageW x pageH is made.
                    if (tile.bm != null && (tile.bm.getWidth() != tile.pageW
                            || tile.bm.getHeight() != tile.pageH)) {
                        tile.bm = null;
                    }
                    
                    if (tile.bm == null) {
                        tile.bm = Bitmap.createBitmap(tile.pageW, tile.pageH,
                                Bitmap.Config.ARGB_8888);
                    }
                    if (this.isCancelled()) {
                        return null;
                    } 
                    
                    // Layers are drawn in order: page, search outlines, annotations, hotspot
                    // icons. Each later layer paints over the earlier ones.
                    mCore.drawPage(tile.page, tile.bm, tile.pageW,
                            tile.pageH, tile.patchX, tile.patchY,
                            tile.patchW, tile.patchH);
                    
                    if (PageProvider.this.hint != null
                            && PageProvider.this.hint.trim().length() > 0) {
                        
                        RectF[] match = mCore.searchPage(currentPage, PageProvider.this.hint);
                        if (match != null) {
                            Canvas canvas = new Canvas(tile.bm);
                            Paint mPaint = new Paint();
                            mPaint.setColor(0xff0000ff);
                            mPaint.setStrokeWidth(2);
                            mPaint.setStrokeCap(Paint.Cap.SQUARE);
                            mPaint.setStyle(Paint.Style.STROKE);
                            // pageW is an int and sizex a float, so this is float division. The
                            // result converts page units to bitmap pixels.
                            float pageScale = tile.pageW / tile.sizex;
                            
                            int i = 0;
                            int len  = match.length;
                            for (; i < len; i++) {
                                RectF r = match[i];
                                RectF rect = new RectF(r.left * pageScale, r.top * pageScale,
                                        r.right * pageScale, r.bottom * pageScale);
                                canvas.drawRect(rect, mPaint);
                            }
                        }
                    }
                    
                    if (pageAnnotations != null) {
                        Canvas canvas = new Canvas(tile.bm);
                        float scale = tile.pageW / tile.sizex;
                        PaintArgs args = new PaintArgs(canvas, scale, context);
                        List<AnnotationBase> annots = pageAnnotations.getAnnotations();
                        for (AnnotationBase a : annots) {
                            AnnotationPainter painter = AnnotationPainter.getPainter(a);
                            painter.draw(args, a);
                        }
                    }
                    
                    drawHotspots(tile);
                    
                    // Kept so the next render can reuse this bitmap, and so findHotspot can
                    // measure it.
                    mMainBM = tile.bm;
                    
                    return tile;
                } catch (Throwable e) {
                    Log.e(TAG, e+"");
                }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Tile result) {
                if (result == null) {
                    return;
                }
                pageTiles = new Tile[] {result };
                thumb = null;
                notifyListeners(resetBackStack);
            }
        };

            mDrawTask.execute(task);
    	
    }

	private static final String TAG = "PageProvider";

	private HotspotManager hsManager;
	public int numPages;

	private void drawHotspots(Tile tile) {
		// Hotspot pages are numbered from 1, while currentPage counts from 0.
		List<Content> hotspotsOfPage = hsManager.getHotspotsOfPage(this.currentPage + 1);
		if(hotspotsOfPage == null) {
			return;
		}

		for (Content content : hotspotsOfPage ) {
			if(content.isHotspot()) {
				Canvas canvas = new Canvas(tile.bm);

				Bitmap bitmap = hsManager.getHotspotIcon(content.getContentType());
				if(bitmap != null) {
					RectF icoRect = getConvertedHsRectF(content.getHsRect(), tile.bm.getWidth(), tile.bm.getHeight());
					canvas.drawBitmap(bitmap, icoRect.left, icoRect.top, new Paint());
				}
			}
		}

		return;
  }

	public Content findHotspot(float x, float y) {
		List<Content> hotspotsOfPage = hsManager.getHotspotsOfPage(this.currentPage + 1);
		Bitmap mainBM = this.mMainBM;
		if(hotspotsOfPage == null || mainBM == null) {
			return null;
		}
		
		for (Content content : hotspotsOfPage ) {
			if(content.getHsRect() != null) {
				// The point is in bitmap pixels, measured against the last rendered bitmap.
				RectF icoRect = getConvertedHsRectF(content.getHsRect(), mainBM.getWidth(), mainBM.getHeight());
				if(icoRect.contains(x, y)) {
					return content;
				}
	  		}
		}

		return null;
	}

	/**
	 * Converts a hotspot rectangle given in page fractions to bitmap pixels.
	 */
	private RectF getConvertedHsRectF(RectF hsRect, int mainBMW, int mainBMH) {
		// Fractions scale by the bitmap size. A left of 0.25 on a 1080-pixel-wide bitmap gives
		// 270.
		return new RectF(hsRect.left * mainBMW, hsRect.top * mainBMH, hsRect.right * mainBMW, hsRect.bottom * mainBMH);
	}

	/**
	 * Regenerates page.
	 */
	public void regeneratePage() {
		pageAnnotations = bookAnnotations.getOrCreatePage(this.currentPage,
				context);
		generateTiles(false);
	}

	/**
	 * Returns page content.
	 * 
	 * @return text content
	 */
	public ArrayList<Chunk> getContentText() {
		if ((mCore == null) || !mCore.isOpen()) {
			return new ArrayList<Chunk>();
		}

		return mCore.getPageText(this.currentPage);
	}

    /**
     * Resets the page tiles.
     */
    public void resetTiles() {
      this.pageTiles = new Tile[0];
    }

	/**
	 * Returns current page text runs.
	 * 
	 * @return text runs
	 */
	public TextRuns getCurrentPageTextRuns() {
		TextRuns textRuns = null;
		if ((pageTiles != null) && (pageTiles.length > 0)) {
			int width = pageTiles[0].pageW;
			float actualWidth = pageTiles[0].sizex;
			float scale = width / actualWidth;
			textRuns = getTextRuns(currentPage);
		}
		return textRuns;
	}

	/**
	 * Finds selection rectangles in the current page.
	 * 
	 * @param left
	 *            the left most X coordinate of rectangle wherein selection was
	 *            made
	 * @param top
	 *            the top most Y coordinate of rectangle wherein selection was
	 *            made
	 * @param right
	 *            the right most X coordinate of rectangle wherein selection was
	 *            made
	 * @param bottom
	 *            the bottom most Y coordinate of rectangle wherein selection was
	 *            made
	 * 
	 * @return list of selection rectangles
	 */
	public List<Rect> findSelectionRects(int left, int top, int right,
			int bottom) {
		List<Rect> found = new ArrayList<Rect>();
		if ((pageTiles != null) && (pageTiles.length > 0)) {
			int width = pageTiles[0].pageW;
			float actualWidth = pageTiles[0].sizex;
			float scale = width / actualWidth;
			TextRuns textRuns = getTextRuns(currentPage);
			if (textRuns != null) {
				RectF[] rects = textRuns.find(left, top, right, bottom, scale);
				for (RectF r : rects) {
					// Rectangles are truncated toward zero to whole pixels.
					found.add(new Rect((int) r.left, (int) r.top, (int) r.right,
							(int) r.bottom));
				}
			}
		}
		return found;
	}

	/**
	 * Searches all pages, starting at the current one, for chunks containing
	 * the given text (case-insensitive).
	 */
	public ArrayList<SearchResult> searchAllPages(String hint, 				SearchResultsDialog.SearchTask sTask) {
		String searchHint = hint.toLowerCase();

		ArrayList<SearchResult> results = new ArrayList<SearchResult>();
		

		int count = 0;
		int chunksCount = 0;
		// Pages are visited from the current page and wrap around, each once. With currentPage 8
		// and 10 pages, the order is 8, 9, 0 … 7.
		int end = currentPage + numPages;
		pages:
		for (int i = currentPage; i < end; i++) {
			if (sTask.isCancelled()) {
				break;
			}
			
			int index = i % numPages;
			ArrayList<Chunk> chunks = mCore.getPageText(index);
			if (chunks != null) {
				for (Chunk chunk : chunks) {
					chunksCount++;
					
					// Cancellation is also checked every 17 chunks. This break ends only the
					// current page's chunk loop; the page loop then stops at its own check.
					if (chunksCount % 17 == 0) {
						if (sTask.isCancelled()) {
							break;
						}
					}

					String content = chunk.content;
					// Matching ignores case: both the hint and the chunk text are lowered.
					if (content != null && content.toLowerCase().contains(searchHint)) {
						SearchResult result = new SearchResult(index, content);
						result.chunk = chunk;
						results.add(result);

						if (count++ > 200){
							break pages;
						}
					}
				}
			}
		}

		return results;
	}

	/**
	 * Returns book model's annotations.
	 * 
	 * @return book model's annotations
	 */
	public BookModel getBookModelAnnots() {
		return bookAnnotations;
	}
	
	public void removePageAnnotation(int page) {
		this.bookAnnotations.removePage(page);
	}

	public void setBookTitle(String title) {
		this.bookAnnotations.setContentId(title);
	}

  public void pdfViewOnDrawComplete(PDFView pdfView) {
  }

/**
	 * Tile information.
	 */
    public static class Tile {
        public Tile tile2;
        public Bitmap bm;
        public int px;
        public int py;
        public int pageW;
        public int pageH;
        public int page;
        public float sizex;
        public float sizey;

        public int patchY;
        public int patchX;
        public int patchW;
        public int patchH;
        public int x, y, w, h;
    }
}
