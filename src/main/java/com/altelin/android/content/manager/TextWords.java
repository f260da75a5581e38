/*
 * Selects a page's words by reading order, not geometry. The PDF core resolves the selection's
 * top-left and bottom-right corners to the nearest word on this page. Every word whose index lies
 * between those two indices, inclusive, is returned in array order; find applies no scaling of its
 * own.
 */
package com.altelin.android.content.manager;

import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

import com.altelin.content.PDFCore;
import com.radaee.pdf.TextWord;

import java.util.ArrayList;
import java.util.List;

public class TextWords {

	private TextWord[] words;
	private PDFCore core;
	private int pageNumber;

	public TextWords(final int pageNumber, final TextWord[] words, PDFCore core) {
		this.pageNumber = pageNumber;
		this.words = words;
		this.core = core;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public List<TextWord> find(final float x0, final float y0, final float x1, final float y1) {

		
		RectF selection = new RectF(x0, y0, x1, y1);
		List<TextWord> list_of_selected = getListOfSelectedTextWords(selection);
		return list_of_selected;
	}
	
	
	/**
	 * Return a list of text words which are present
	 * inside the selected area by the user
	 * @param user_selected_area Area selected by the user
	 * @return Text words in the area selected by the user
	 */
	private List<TextWord> getListOfSelectedTextWords(RectF user_selected_area) {
		List<TextWord> list_of_selected_text_words = new ArrayList<TextWord>();
		PointF start_point = new PointF(user_selected_area.left, user_selected_area.top);
		PointF end_point = new PointF(user_selected_area.right, user_selected_area.bottom);
		TextWord start_text_word = core.getNativeTextWordNearestToPoint(start_point, pageNumber);
		TextWord end_text_word = core.getNativeTextWordNearestToPoint(end_point, pageNumber);
		try {
			for (final TextWord w : words) {
				int cur_index = w.getIndex();
				// An end index below the start index matches nothing. A null nearest word throws
				// on the first pass; it is logged and the still-empty list is returned.
				if (cur_index >= start_text_word.getIndex() && cur_index <= end_text_word.getIndex())
					list_of_selected_text_words.add(w);
			}
		}
		catch(Exception e){
			Log.d("TextWords - getslistselected - ", e.getMessage());
		}
		return list_of_selected_text_words;
	}
	
	/**
	 * Returns the held array itself, so a caller's changes to it show up here.
	 */
	public TextWord[] getWords(){
		return words;
	}
}
