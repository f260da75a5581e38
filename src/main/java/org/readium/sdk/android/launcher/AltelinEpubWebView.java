/*
 * Draws annotation overlays (highlights, bookmarks, note icons and underlines) on top of a paged
 * web view and finds which annotation a tap hits. Rectangles arrive as JSON in populateAnnotRects
 * and are assigned to pages by dividing their left edge by the page width. They are kept in
 * annotRects, alongside a map from each mark id to the first page it appears on. updatePageRects
 * filters the current page's rects into pageRects, which onDraw and hitTest read. annotRects and
 * pageNumberMap are swapped or changed under alock, while pageRects is only ever replaced as a
 * whole; repaints go through the controller, so setController must come before any call that
 * repaints.
 */
package org.readium.sdk.android.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.altelin.android.content.annotations.BookMark;
import com.altelin.ignitorreader.ignitorlite.epub.AnnotRect;
import com.altelin.ignitorreader.ignitorlite.epub.BookController;
import com.altelin.ignitorreader.ignitorwlite.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AltelinEpubWebView extends WebView {

	private Paint bmPaint;
	private Paint hlPaint;
	private Paint notePaint;
	private Paint ulPaint;

	/**
	 * Every annotation rect for the loaded content, across all pages, in content coordinates;
	 * assigned or modified only while holding alock.
	 */
	private volatile List<AnnotRect> annotRects;
	/**
	 * The subset of annotRects on the current pageNumber; a new list is assigned on every change
	 * rather than editing the old one, so a reader that copies it sees one consistent list.
	 */
	private volatile List<AnnotRect> pageRects;
	/**
	 * Maps a bookmark id to the lowest page index that any of its rects fell on.
	 */
	private volatile Map<Integer,Integer> pageNumberMap;

	GestureDetector gd;

	private BookController controller;

	private Bitmap noteImage;

	/**
	 * Note icon size in pixels, read from the drawable in init; both stay 0 if the bitmap is null.
	 */
	private int NOTE_WIDTH;
	private int NOTE_HEIGHT;

	/**
	 * Scale factor taken from the payload's "vscale" field; it scales the 20 px page padding.
	 */
	public float DPR = (float) 1.0;

	/**
	 * Width of one page in content coordinates, multiplied by pageNumber to convert between view x
	 * and content x; stays 0 until a payload carrying "vscale" arrives.
	 */
	private int pageSize = 0;
	/**
	 * Guards annotRects and pageNumberMap whenever they are swapped or edited.
	 */
	private Object alock = new Object();

	Context context;

	public AltelinEpubWebView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public AltelinEpubWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public AltelinEpubWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public void setController (BookController cntrl) { controller = cntrl; }

	public Paint getHlPaint() {
		return hlPaint;
	}


	/**
	 * The fill and stroke colours set here are overwritten per rect in onDraw; only notePaint
	 * keeps its colour.
	 */
	private void init () {

		bmPaint = new Paint();
		bmPaint.setStyle(Paint.Style.FILL);
		bmPaint.setColor(0x77c0c0c0);
		hlPaint = new Paint();
		hlPaint.setStyle(Paint.Style.FILL);
		hlPaint.setColor(0x77ffff00);

		notePaint = new Paint();
		notePaint.setColor(0x77ffff7f);

		ulPaint = new Paint();
		ulPaint.setStyle(Paint.Style.STROKE);
		ulPaint.setStrokeWidth(2);
		ulPaint.setColor(0x77808000);

		noteImage = ((BitmapDrawable)
				context.getResources().getDrawable(R.drawable.an_note)).getBitmap();

		if(noteImage != null) {
			NOTE_WIDTH = noteImage.getWidth();
			NOTE_HEIGHT = noteImage.getHeight();
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Every ACTION_DOWN is consumed so the view keeps getting the rest of the gesture; other
		// events return true only if the detector handled them, and WebView's own touch handling
		// is never called.
		if (gd != null && gd.onTouchEvent(event) && event.getAction() != MotionEvent.ACTION_DOWN) {
			return true;
		} else if (event.getAction() == MotionEvent.ACTION_DOWN)
			return true;
		return false;

	}

	/**
	 * Until this is called gd is null, and only ACTION_DOWN events are consumed.
	 */
	public void setGestureListner(GestureDetector.SimpleOnGestureListener listner){
		gd = new GestureDetector(context, listner);
	}


	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		// Rects span all pages, so shifting by pageNumber*pageSize moves the current page to x 0;
		// for example, page 2 with pageSize 1000 translates by -2000, so a rect at left 2100 draws
		// at 100.
		int sX = pageNumber * pageSize;

		AnnotRect[] arr = null;
		if (pageRects == null)
			return;
		try {

			// Copies the list into an array so drawing works on one snapshot; if the copy throws,
			// arr stays null and nothing is drawn.
			arr = pageRects.toArray(new AnnotRect[pageRects.size()]);

		}catch(Exception e)
		{
			e.printStackTrace();
		}

		if (arr == null || arr.length == 0) return;

		// Restoring in finally removes the translation even when drawing a rect throws.
		canvas.save();
		try
		{

			canvas.translate(-sX, 0);

			for (AnnotRect arect : arr) {

				Rect r = arect.rect;

				switch (arect.type) {
					case BookMark.HIGHLIGHT:
						hlPaint.setColor(arect.getColor());
						canvas.drawRect(r, hlPaint);
						break;
					case BookMark.BOOK_MARK:
						bmPaint.setColor(arect.getColor());
						canvas.drawRect(r, bmPaint);
						break;
					case BookMark.NOTE:

						// Notes ignore the rect's colour; populateAnnotRects has already resized
						// their rect to the icon.
						if(noteImage != null)
							canvas.drawBitmap(noteImage, r.left, r.top, notePaint);

						break;
					case BookMark.UNDERLINE:
						ulPaint.setColor(arect.getColor());
						canvas.drawLine(r.left, r.bottom - 2, r.right, r.bottom - 2, ulPaint);
				}

			}

		}catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			canvas.restore();
		}

	}

	public void resetPageRects() {
		resetPageRects(true);
	}
	
	/**
	 * Clears only the current page's view; annotRects is kept, so updatePageRects can rebuild it.
	 */
	public void resetPageRects(boolean runInvalidate) {
		pageRects = null;
		if(runInvalidate)
			scheduleRepaint();
	}

	public void resetAnnotRects() {
		synchronized (alock) {
			annotRects = null;
			pageNumberMap = null;
		}
		pageRects = null;
		scheduleRepaint();
	}

	private volatile int pageNumber;
	
	/**
	 * Passing -1 re-filters for the page already stored. The null check is repeated under the lock
	 * because annotRects can be cleared between the unlocked check and the loop, and pageRects is
	 * nulled first so a draw in between shows nothing rather than stale rects.
	 */
	public void updatePageRects(int pageNum) {

		if (pageNum != -1) {
			pageNumber = pageNum;
		} else {
			pageNum = pageNumber;
		}

		if (annotRects == null) return;

		pageRects = null;
		List<AnnotRect> newPageRects = new ArrayList<AnnotRect>();

		synchronized (alock) {
			if (annotRects == null) return;
			for (AnnotRect mark: annotRects) {
				if (pageNum == mark.pageNumber) {
					newPageRects.add(mark);
				}
			}
		}

		pageRects = newPageRects;

		scheduleRepaint();
	}



	/**
	 * Expects {"vscale":..., "cords":[[l,t,r,b, l,t,r,b, ...], ...]}, where the i-th inner array
	 * belongs to the controller's i-th requested bookmark, or to forcedMark when one is given.
	 * clean replaces the stored state and anything else merges into it; a parse error is printed,
	 * and the rects gathered before it are still stored.
	 */
	public void populateAnnotRects(String payload, boolean clean, BookMark forcedMark) {

		try {

			List<AnnotRect> newAnnotRects = new ArrayList<AnnotRect>();
			List<AnnotRect> curAnnotRects = new ArrayList<AnnotRect>();
			Map<Integer,Integer> newPageNumberMap = new HashMap<Integer, Integer>();

			Rect r = new Rect();
			Rect rin = new Rect();

			List<Rect> unsortedRects = new ArrayList<Rect>();

			BookMark mark;
			try {

				JSONObject jo = new JSONObject(payload);
				int pSize = pageSize;

				// Page width is the view width minus 20 px times vscale; for example, a 1080 px
				// view with vscale 2.0 gives pad 40 and pSize 1040.
				if (jo.has("vscale")) {
					DPR = (float) jo.getDouble("vscale");

					int pad = (int) (DPR * 20);
					pSize = getWidth() - pad;
					pageSize = pSize;
				}

				JSONArray oa = jo.getJSONArray("cords");
				int sz = oa.length();

				AnnotRect arect = null;

				for (int i = 0; i < sz; i++) {

					JSONArray ia = oa.getJSONArray(i);

					if (ia == null || ia.length() == 0) continue;

					if (forcedMark == null)
						mark = controller.getRequestedBookMark(i);
					else
						mark = forcedMark;

					if (mark == null) continue;
					unsortedRects.clear();
					curAnnotRects.clear();

					int jsz,k;
					int pageOffset = -1;

					jsz = ia.length();

					// Each group of four ints is left, top, right, bottom.
					next:
					for (k = 0; k < jsz; k += 4) {

						r = new Rect(ia.getInt(k), ia.getInt(k + 1), ia.getInt(k + 2), ia.getInt(k + 3));

						// A new rect that overlaps an earlier kept rect by more than 4 px in width
						// either replaces it, when the earlier one has the larger area (200x40 =
						// 8000 beats 100x20 = 2000), or is dropped. A non-overlapping rect more
						// than twice as tall as a kept one is dropped. The break right after
						// removing from unsortedRects is needed, because going on with a for-each
						// loop over a list that was just modified would throw
						// ConcurrentModificationException.
						for (Rect lrect : unsortedRects) {
							rin.set(r);

							if(rin.intersect(lrect) && rin.width() > 4)
							{
								// check if previously fetched rect is larger than currently calculated
								if(lrect.width()*lrect.height() > (r.width()*r.height()))
								{
									arect = null;
									for(AnnotRect lr : curAnnotRects)
									{
										if(lr.rect == lrect)
										{
											arect = lr;
											break;
										}
									}

									// replace intersecting rect with current rect.
									if(arect != null)
									{
										curAnnotRects.remove(arect);
										unsortedRects.remove(lrect);
									}
									break;
								}
								else
									continue next;
							}
							else if((float) r.height() / lrect.height() > 2)
							{
								// discard the current rect if it is more than twice as tall as an earlier one
								continue next;
							}
						}

						unsortedRects.add(r);

						// The page index is the left edge divided by the page width; for example,
						// left 2100 with pSize 1040 gives page 2. pageOffset keeps the smallest
						// index for the mark.
						int pnum = r.left / pSize;

						if (pageOffset == -1 || pageOffset > pnum) {
							pageOffset = pnum;
						}

						arect = new AnnotRect(mark, r, pnum);
						curAnnotRects.add(arect);

						// notes get a single icon placed above the first rect
						if(mark.getType() == BookMark.NOTE)
						{
							int left = r.left;
							int top = r.top;

							if(top < NOTE_HEIGHT) {
								top = top / 2;
							}
							else {
								top = top - NOTE_HEIGHT + 5;
							}
							arect.rect = new Rect(left, top, left + NOTE_WIDTH, top + NOTE_HEIGHT);
							break;
						}

					}

					newAnnotRects.addAll(curAnnotRects);

					// Only marks that kept at least one rect get a page entry.
					if (pageOffset >= 0)
						newPageNumberMap.put(mark.getId(), pageOffset);

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			boolean changed = false;

			// With clean, both collections are replaced, then the current page is re-filtered.
			if (clean)
			{
				synchronized (alock)
				{
					annotRects = newAnnotRects;
					pageNumberMap = newPageNumberMap;
				}
				updatePageRects(-1);
			}
			else
			{

				synchronized (alock)
				{
					if (annotRects == null)
						annotRects = new ArrayList<AnnotRect>();
					annotRects.addAll(newAnnotRects);
					if (pageNumberMap == null) {
						pageNumberMap = newPageNumberMap;
					} else {
						// The merged map is built on a copy and then swapped in, so getPageNumber,
						// which reads without the lock, sees either the old map or the merged one.
						Map<Integer,Integer> mergedPageNumberMap = new HashMap<Integer, Integer>(pageNumberMap);
						mergedPageNumberMap.putAll(newPageNumberMap);
						pageNumberMap = mergedPageNumberMap;
					}
				}

				// The current page's rects are extended with the new ones on pageNumber, instead
				// of re-filtering all of annotRects.
				List<AnnotRect> lnewPageRects = new ArrayList<AnnotRect>();

				if (pageRects != null) {
					lnewPageRects.addAll(pageRects);
				}
				
				for (AnnotRect newMark: newAnnotRects) {
					if (pageNumber == newMark.pageNumber) {
						lnewPageRects.add(newMark);
						changed = true;
					}
				}
				pageRects = lnewPageRects;
				scheduleRepaint();
			}
			if(changed)
			{
				scheduleRepaint();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	/**
	 * Matches by bookmark id. Matches are collected first and removed afterwards, so annotRects is
	 * not modified while it is being iterated.
	 */
	public void deleteAnnotRects (List<BookMark> marks) {

		List<AnnotRect> newPageRects = new ArrayList<AnnotRect>();
		List<AnnotRect> matchedRects = new ArrayList<AnnotRect>();

		synchronized (alock) {
			for (BookMark mark: marks) {
				if (annotRects != null) {
					for (AnnotRect arect: annotRects) {
						if (mark.getId() == arect.bm.getId()) {
							matchedRects.add(arect);
						}
					}
				}
			}
		}

		if (pageRects != null) {
			for (AnnotRect arect: pageRects) {
				boolean keep = true;
				for (BookMark mark: marks) {
					if (mark.getId() == arect.bm.getId()) {
						keep = false;
						break;
					}
				}
				if (keep) {
					newPageRects.add(arect);
				}
			}
		}

		synchronized (alock) {
			if (annotRects != null) {
				if(!matchedRects.isEmpty())
					annotRects.removeAll(matchedRects);
			}
		}

		pageRects = newPageRects;

		scheduleRepaint();
	}

	/**
	 * Matches by object identity, so a different BookMark instance with the same id is left in
	 * place; a repaint happens only when pageRects exists.
	 */
	public void deleteAnnotRects (BookMark mark) {

		synchronized (alock) {
			if (annotRects != null) {
				List<AnnotRect> newAnnotRects = new ArrayList<AnnotRect>();
				for (AnnotRect arect: annotRects) {
					if (mark == arect.bm) {
						newAnnotRects.add(arect);
					}
				}
				if(!newAnnotRects.isEmpty())
					annotRects.removeAll(newAnnotRects);
			}
		}

		if (pageRects != null) {
			List<AnnotRect> newPageRects = new ArrayList<AnnotRect>();
			for (AnnotRect arect: pageRects) {
				if (mark != arect.bm) {
					// Retain rect
					newPageRects.add(arect);
				}
			}

			pageRects = newPageRects;

			scheduleRepaint();
		}
	}

	/**
	 * x is in view coordinates, and adding the page offset converts it to content coordinates; the
	 * first containing rect in list order wins, and null means no hit.
	 */
	public BookMark hitTest (int x, int y) {
		x += pageSize * pageNumber;
		if (pageRects != null) {
			for (AnnotRect rect: pageRects) {
				if (rect.rect.contains(x , y)) {
					return rect.bm;
				}
			}
		}
		return null;
	}

	/**
	 * invalidate is posted through the controller's handler instead of being called directly.
	 */
	public void scheduleRepaint () {
		controller.runOnHandler(new Runnable() {
			@Override
			public void run() {
				invalidate();
			}
		});
	}

	/**
	 * Returns -1 when there is no map or the id has no entry.
	 */
	public int getPageNumber (int bookMarkId) {
		if (pageNumberMap != null) {
			Integer x = pageNumberMap.get(bookMarkId);
			if (x != null) {
				return (int) x;
			}
		}
		return -1;
	}

	public int getPageNumber (BookMark mark) {
		if (mark != null) {
			return getPageNumber(mark.getId());
		}
		return -1;
	}

	/**
	 * Moves a page entry recorded under id -1, if present, to newId; otherwise nothing changes.
	 */
	public void updateNoteId (int newId) {
		if (pageNumberMap != null && pageNumberMap.get(-1) != null) {
			pageNumberMap.put(newId, pageNumberMap.get(-1));
			pageNumberMap.remove(-1);
		}
	}
}
