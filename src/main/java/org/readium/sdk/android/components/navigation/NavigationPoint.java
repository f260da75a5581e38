package org.readium.sdk.android.components.navigation;

/**
 * Represents a navigation point.
 *
 * Navigation points redirect users to a content document at a given location in the book.
 *
 * This might be part-way through a content document (such as a heading in a chapter) or it
 * might be at the start of a new content document (such as the first page of a new chapter).
 *
 * The destination is represented as a URL relative to the base of the book. An example of a
 * URL for a book at mybook.epub:
 *
 *   - "/" -> mybook.epub/
 *   - "/Chapter1.html" -> /mybook.epub/Chapter1.html
 *   - "/Chapter2.html#h3" -> /mybook.epub/Chapter2.html#h3
 *   - "/page1.xhtml#123" -> /mybook.epub/page1.xhtml#123
 *   - "/Content/myimages.xhtml" -> /mybook.epub/Content/myimages.xhtml
 *
 */
public class NavigationPoint extends NavigationElement
{

	public NavigationPoint(String title, String url)
	{
		super(title);
		setContent(url);
	}
}
