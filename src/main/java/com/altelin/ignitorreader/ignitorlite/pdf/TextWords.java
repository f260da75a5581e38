/*
 * Selects words on one page by reading order rather than by geometry. The core finds the native
 * word nearest each corner of the selection, and every stored word whose index lies between those
 * two words' indices is returned in array order.
 */
package com.altelin.ignitorreader.ignitorlite.pdf;

import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

import com.radaee.pdf.TextWord;

import java.util.ArrayList;
import java.util.List;

public class TextWords 
{
	private com.altelin.content.PDFCore core; 
	private int pageNumber;
	private TextWord[] words;
	
	
	public TextWords(int pageNumber, TextWord[] words, com.altelin.content.PDFCore core) {
		this.pageNumber = pageNumber;
		this.words = words;
		this.core = core;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public List<TextWord> find(float startXInPixel, float startYInPixel, float endXInPixel, float endYInPixel, float zoom)
	{
		RectF pixelSelectionRect = new RectF(startXInPixel, startYInPixel, endXInPixel, endYInPixel);
		
		return getListOfSelectedTextWords(pixelSelectionRect,zoom);
	
	}
	
	
	/**
	 * This method returns the list of the text words present in the given selection rect.
	 * 
	 * @param selection rect containing the text words, in pixels.
	 * @return returns the list of text words present in given rect.
	 */
	private List<TextWord> getListOfSelectedTextWords(RectF selection, float zoom)
	{
		new RectF(selection.left/zoom,selection.top/zoom, selection.right/zoom, selection.bottom/zoom);
		
		List<TextWord> selectedWords = new ArrayList<TextWord>();
		
		PointF startselectionpoint = new PointF(selection.left,selection.top);
		
		PointF endselectionpoint = new PointF(selection.right,selection.bottom);
		
		// Both points come from the unscaled pixel rectangle, so zoom does not change which words
		// are found here.
		TextWord startword = core.getNativeTextWordNearestToPoint(startselectionpoint,pageNumber);
		
		TextWord endword = core.getNativeTextWordNearestToPoint(endselectionpoint,pageNumber);
		
		try
		{
		 // The index range is inclusive, and the result is empty when the start word's index is
		 // above the end word's. Any exception is logged, and the words gathered so far are still
		 // returned.
		 for(TextWord word : this.words)
		 {
			 if((word.getIndex()>=startword.getIndex()) && (word.getIndex()<=endword.getIndex()))
			 {
				 selectedWords.add(word);
			 }
		 }
		}
		 catch(Exception e)
		 {
			 Log.d("TextWords - getslistselected - ", e.getMessage());
		 }
		
		return selectedWords;
	}

	public TextWord[] getWords() {
		return words;
	}
}
