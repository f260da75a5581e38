package com.altelin.ignitorreader.ignitorlite.pdf;

/**
 * A PDF book on the shelf: its file path and the core that renders it.
 */
public class PDFModel {

	private String path;
	private PDFCore core;

	public String getPath() {
		return path;
	}

	public PDFCore getCore() {
		return core;
	}
}
