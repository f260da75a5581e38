package com.altelin.ignitorreader.ignitorlite;

/**
 * Told by the CatalogManager when the book list changes and when one book's icon is ready.
 */
public interface BooksListener {

    void dataChanged();

    void updateGridItemView(BookIconInfo bookIconInfo);
}
