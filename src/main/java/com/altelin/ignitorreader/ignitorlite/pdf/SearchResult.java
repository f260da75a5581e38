package com.altelin.ignitorreader.ignitorlite.pdf;

import com.radaee.pdf.Chunk;

/**
 * One match of a search through the PDF: its page (-1 for a message row) and the sentence found.
 */
public class SearchResult {

	public final int page;
	public final String search_result;
	public Chunk chunk;

	public SearchResult(int page, String search_result) {
		this.page = page;
		this.search_result = search_result;
	}
}
