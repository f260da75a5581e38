/*
 * Holds the text-run rectangles of one page in unzoomed page units and picks the ones a selection
 * covers. Each query divides the view-space selection by zoom first. find and findWords filter the
 * runs with the margin rules in isWordInSelection, while findTextWord needs one run that wholly
 * holds the selection.
 */
package com.altelin.ignitorreader.ignitorlite.pdf;

import android.content.Context;
import android.graphics.RectF;

import com.artifex.mupdfdemo.TextWord;

import java.util.ArrayList;
import java.util.List;

public class TextRuns {

	private int pageNumber;
	private RectF[] runs;
	private static final int TEXTGAP = 12;

	public TextRuns(int pageNumber, RectF[] runs) {
		this.pageNumber = pageNumber;
		this.runs = runs;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public RectF[] find(float startX, float startY, float endX, float endY, float zoom) {
		// Example: zoom 2 maps view point (200,100) to page point (100,50).
		RectF selection = new RectF(startX/zoom, startY/zoom, endX/zoom, endY/zoom);
		List<RectF> list = new ArrayList<RectF>();
		for (RectF run : runs) {
			if(isWordInSelection(run, selection)) {
				list.add(run);
			}
		}
		return list.toArray(new RectF[list.size()]);
	}

	/**
	 * Returns the first run in array order that holds the whole scaled selection, with no margins,
	 * or null.
	 */
	public RectF findTextWord(float startX, float startY, float endX, float endY, float zoom) {
		RectF selection = new RectF(startX/zoom, startY/zoom, endX/zoom, endY/zoom);
		for (RectF run : runs) {
			if(run.contains(selection)) {
				return run;
			}
		}
		return null;
	}

	/**
	 * Only runs that are TextWord instances add text, each followed by a space, so any non-empty
	 * result ends with a space.
	 */
	public String findWords(float startX, float startY, float endX, float endY, float zoom, Context context, String path) {
		StringBuilder sb = new StringBuilder();
		RectF selection = new RectF(startX/zoom, startY/zoom, endX/zoom, endY/zoom);
		for (RectF run : runs) {
			if(isWordInSelection(run, selection)) {
				if(run instanceof TextWord) {
					TextWord word = (TextWord) run;
					sb.append(word.w+" ");
				}
			}
		}
		return sb.toString();
	}

	/**
	 * A run counts if it lies between the selection's top and bottom, or in one of three partial
	 * cases measured against selection.left+60 and selection.right+24.
	 */
	private boolean isWordInSelection(RectF word, RectF selection) {
		if(word.top > selection.top && word.bottom < selection.bottom) {
			return true;
		}
		if(word.right > (selection.left + 60.0) && word.bottom < selection.bottom) {
			double overlapRightChar = word.right - (selection.left + 60.0);
			// Works out to (word.bottom - selection.top)/height: a word with top 100 and bottom
			// 120 against a selection top of 110 gives 0.5.
			float overlapBottomPercentage = (selection.top - word.bottom)/(word.top - word.bottom);
			double overlapRightCharPercentage = overlapRightChar/(word.right - word.left);
			if((overlapRightCharPercentage > 0.1) && (overlapBottomPercentage > 0.1)) {
				return true;
			}
		}
		// Mirrors the case above, measuring how much of the word's height lies above the selection
		// bottom.
		if(word.left < (selection.right + 24.0) && word.top > selection.top) {
			double overLapLeftChar = (selection.right + 24.0) - word.left;
			float overLapTopPercentage = (word.top - selection.bottom)/(word.top - word.bottom);
			double overLapLeftCharPercentage = overLapLeftChar/(word.right - word.left);
			if((overLapLeftCharPercentage > 0.1) && (overLapTopPercentage > 0.1)) {
				return true;
			}
		}
		// Handles a selection lying inside one text line: a run passes if either of its side edges
		// falls inside the shifted horizontal range.
		if( (word.top < selection.top) && (word.bottom > selection.bottom) ) {
			if( (word.left > selection.left + 60.0) && (word.left < selection.right + 24.0) ) {
				return true;
			}
			if( (word.right > selection.left + 60.0) && (word.right < selection.right + 24.0) ) {
				return true;
			}
		}
		return false;
	}

	public static float gap(float f1, float f2) {
		float g = f1 - f2;
		if(g < 0) {
			g = -g;
		}
		return g;
	}
}
