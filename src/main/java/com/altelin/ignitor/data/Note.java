/*
 * Holds one annotation's fields as plain get/set pairs; the content URI, book name and section
 * name start as empty strings, while text starts as null.
 */
package com.altelin.ignitor.data;

/**
 * One annotation read from the annotations table: its type, page, text and dates, and the book
 * and section it belongs to.
 */
public class Note {
	/**
	 * The only public field; it has a getter but no setter, so callers assign it directly.
	 */
	public int page_no;
	private int id;
	private int type;
	private String contentURI = "";
	private String text;
	private String bookName = "";
	private String sectionName = "";
	/**
	 * Creation and update times are kept separately, and nothing here keeps them in order.
	 */
	private long creationDate;
	private long updationDate;

	public int getPage_no() {
		return page_no;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContentURI() {
		return contentURI;
	}

	public void setContentURI(String contentURI) {
		this.contentURI = contentURI;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public String getSectionName() {
		return sectionName;
	}

	public void setSectionName(String sectionName) {
		this.sectionName = sectionName;
	}

	public long getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(long creationDate) {
		this.creationDate = creationDate;
	}

	public long getUpdationDate() {
		return updationDate;
	}

	public void setUpdationDate(long updationDate) {
		this.updationDate = updationDate;
	}
}
