/*
 * Holds one book entry for a shelf: cover bitmap, path, a display name derived from the path, and
 * new, PDF and readable flags. Equality and hashing use only the path, so two entries for the same
 * file count as one in sets and maps.
 */
package com.altelin.ignitorreader.ignitorlite;

import android.graphics.Bitmap;

import com.altelin.android.lib.utils.FileUtils;

import java.io.File;

public class BookIconInfo {

	private Bitmap image;
	private final String bookName;
	private final String bookPath;
	public boolean isNew;
	private boolean pdfBook;
	private boolean isBookReadable = true;

	public BookIconInfo(Bitmap image, boolean isNew, String bookPath) {
		this.image = image;
		this.isNew = isNew;
		this.bookPath = bookPath;
		// The substring keeps the leading separator; a path with no separator gives index -1 and
		// throws.
		String fileName = bookPath.substring(bookPath
				.lastIndexOf(File.separatorChar));
		this.bookName = FileUtils.getNameWithoutExtension(fileName);
	}
	public BookIconInfo(Bitmap image, boolean isNew, String bookPath,boolean isPdf) {
		this.image = image;
		this.isNew = isNew;
		this.bookPath = bookPath;
		// Unlike the other constructor, the whole path is passed to
		// FileUtils.getNameWithoutExtension.
		this.bookName = FileUtils.getNameWithoutExtension(bookPath);
		this.pdfBook = isPdf ;
		if(isPdf)
			isBookReadable = true;
	}

	public Bitmap getImage() {
		return image;
	}

	public String getBookPath() {
		return bookPath;
	}

	public String getName() {
		return bookName;
	}

	public boolean isPdfBook() {
		return pdfBook;
	}

	public void setPdfBook(boolean pdfBook) {
		this.pdfBook = pdfBook;
	}

	/**
	 * Returns the same flag as isPdfBook.
	 */
	public boolean isPDFBook() {
		return pdfBook;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}

	@Override
	public boolean equals(Object obj) {

		if (obj == null) {
			return false;
		}
		// Any non-null argument is cast, so comparison with another type throws
		// ClassCastException.
		BookIconInfo other = (BookIconInfo) obj;
		return bookPath.equals(other.bookPath);
	}

	@Override
	public int hashCode() {
		return bookPath.hashCode();
	}

	/**
	 * Starts true in both constructors.
	 */
	public void setBookReadable(boolean readable) {
		isBookReadable = readable;
	}

	public boolean isBookReadable() {
		return isBookReadable;
	}

}
