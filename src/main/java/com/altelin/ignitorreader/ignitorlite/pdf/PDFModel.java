package com.altelin.ignitorreader.ignitorlite.pdf;

/**
 * A PDF book on the shelf, known by its file path.
 */
public class PDFModel {

	private final String path;

	public PDFModel(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
