/*
 * Hit-tests a page's word rectangles against a selection given in zoomed view coordinates; each
 * method first divides by the scale so comparisons happen in page units. find and findWords walk
 * runs in stored order, collecting intersecting rects plus unhit rects lying between hits. find
 * then merges neighbours on a line into highlight boxes, while findWords joins the text of the
 * intersecting TextWords. findTextWord returns the first run that fully contains the selection,
 * and findTextRuns applies a looser overlap test with fixed margins.
 */
package com.altelin.android.content.manager;

import android.content.Context;
import android.graphics.RectF;

import com.radaee.pdf.TextWord;

import java.util.ArrayList;
import java.util.List;

public class TextRuns {

	private RectF[] runs;
	private int pageNumber;
	/**
	 * Largest horizontal gap, in page units, across which two rects with the same bottom are
	 * merged.
	 */
	private static final int TEXTGAP = 12;
	

	public TextRuns(final int pageNumber, final RectF[] runs) {
		this.pageNumber = pageNumber;
		this.runs = runs;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	/**
	 * Collects hit rects plus the unhit ones lying between hits, then merges neighbours on one
	 * line. Merging works on copies, so the rects held in runs keep their size.
	 */
	public List<RectF> find(final float x0, final float y0, final float x1, final float y1, final float scale) {

		
		final List<RectF> all_words = new ArrayList<RectF>();

		final RectF selection = new RectF(x0 / scale, y0 / scale, x1 / scale, y1 / scale);

		final List<RectF> spillover = new ArrayList<RectF>();
		// Becomes true at the first hit; misses after it wait in spillover and are kept only if
		// another hit follows. A miss whose bottom lies below the selection's bottom ends the run.
		boolean run = false;
		for (final RectF w : runs) {
			if (RectF.intersects(selection, w)) {
				if (!spillover.isEmpty()) {
					all_words.addAll(spillover);
					spillover.clear();
				}
				all_words.add(w);
				run = true;
			} else if (run) {
				if (!(w.bottom > selection.bottom))
					spillover.add(w);
				else
					run = false;
			}
		}
		// spillover is reused as the result list of merged copies.
		spillover.clear();
		RectF prev = null;
		for (final RectF w : all_words) {
			// Merges only on exactly equal bottoms and a gap of at most TEXTGAP, e.g. prev right
			// 100 and next left 110 gives 10 and merges, next left 115 starts a new box; overlaps
			// give negative gaps and merge too.
			if (prev != null && prev.bottom == w.bottom && (w.left - prev.right) <= TEXTGAP) {
				prev.union(w);
			} else {
				prev = new RectF(w);
				spillover.add(prev);
			}
		}
		return spillover;
	}
	
	public static float gap(float a, float b) {
		// Absolute difference, e.g. gap(3, 8) and gap(8, 3) both give 5.
		float difference = (a-b);
		if(difference < 0)
			difference = -difference;
		return difference;
	}
	
	public  String findWords(final float x0, final float y0, final float x1, final float y1, final float scale,Context context,String pdfDocumentName) {
		
		final List<RectF> all_words = new ArrayList<RectF>();
		
		final RectF selection = new RectF(x0 / scale, y0 / scale, x1 / scale, y1 / scale);
		final RectF SelectionWord = new RectF();
		final List<RectF> spillover = new ArrayList<RectF>();
		String selectedWords="";
		boolean run = false;
		for (final RectF w : runs) {
			if (RectF.intersects(selection, w)) {
				if (!spillover.isEmpty()) {
					all_words.addAll(spillover);
					spillover.clear();
				}
				
				
				SelectionWord.left=w.left*scale;
				SelectionWord.right=w.right*scale;
				SelectionWord.top=w.top*scale;
				SelectionWord.bottom=w.bottom*scale;
				// Only intersecting TextWord runs add text, each followed by a space, so a
				// non-empty result ends with a space.
				if(w instanceof TextWord)
				selectedWords=selectedWords+((TextWord)w).w+" ";
               
				all_words.add(w);
				run = true;
			} else if (run) {
				if (!(w.bottom > selection.bottom))
					spillover.add(w);
				else
					run = false;
			}
		}
		return selectedWords;
	}
	
	public static String getContentFromTextWords(List<RectF> textWordsRects){
		StringBuilder builder = new StringBuilder();
		for(RectF rect : textWordsRects){
			if(rect instanceof TextWord)
				builder.append(((TextWord)rect).w+" ");
		}
		return builder.toString();
	}

	public RectF findTextWord(float x0, float y0, float x1, float y1, float scale) {
		RectF selection = new RectF(x0 / scale, y0 / scale, x1 / scale, y1 / scale);
		for (final RectF w : runs) {
			// First run in stored order that fully contains the scaled selection; a selection
			// spanning two words gives null.
			if (w.contains(selection)) {
				return w;
			}
		}
		return null;
	}
	
	public List<RectF> findTextRuns(float startRawX, float startRawY, float endRawX, float endRawY, float zoom) {
		RectF selection = new RectF(startRawX / zoom, startRawY / zoom, endRawX / zoom, endRawY / zoom);
		List<RectF> textRuns = new ArrayList<RectF>();
		for (final RectF w : runs) {
			// Each run is tested alone, so order does not matter, and the stored rects are
			// returned uncopied.
			boolean flag = isWordInSelection(w, selection);
			if(flag)
				textRuns.add(w);
		}
		return textRuns;
	}

	private boolean isWordInSelection(RectF w, RectF selection) {
		// Fixed margins in page units: any shifts the left bound right by 60, small widens the
		// right bound by 24.
		int any = 60;
		int small = 24;
		//ensure top and bottom
		if(w.top > selection.top && w.bottom < selection.bottom) {
			return true;
		}
		//ensure right limit
		if(w.right > (selection.left + any) && w.bottom < selection.bottom) {
			double div = (w.right - (selection.left + any)) / (w.right - w.left);
			if(div > 0.1) {
				div = (selection.top - w.bottom) / (w.top - w.bottom);
				if(div > 0.1)
					return true;
			}
		}
		//ensure left limit
		if(w.left < (selection.right + small) && w.top > selection.top) {
			double div = ((selection.right + small) - w.left) / (w.right - w.left);
			if(div > 0.1) {
				div = (w.top - selection.bottom) / (w.top - w.bottom);
				if(div > 0.1)
					return true;
			}
		}
		//ensure spillage
		if(w.top < selection.top && w.bottom > selection.bottom) {
			if(w.left > (selection.left + any) && w.left < (selection.right + small))
				return true;
			if(w.right > (selection.left + any) && w.right < (selection.right + small))
				return true;
		}
		return false;
	}
}
