package com.altelin.ignitorreader.ignitorlite;

/**
 * Told by the CatalogManager when the shelf's book list or one book's icon changes.
 */
public interface BooksListener {

	void dataChanged();

	void updateGridItemView(BookIconInfo bookIconInfo);
}
