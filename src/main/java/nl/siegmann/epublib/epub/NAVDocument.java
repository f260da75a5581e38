package nl.siegmann.epublib.epub;

import android.content.Context;

import com.altelin.android.lib.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.domain.TOCReference;
import nl.siegmann.epublib.domain.TableOfContents;
import nl.siegmann.epublib.util.ResourceUtil;
import nl.siegmann.epublib.util.StringUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds the book's table of contents from the nav element of the XHTML navigation document.
 */
public class NAVDocument {
	public static final String NAMESPACE_NCX = "http://www.w3.org/1999/xhtml";
	public static final String navPoint = "nav";
	
	/**
	 * Returns the TOC resource, or null when the spine has none. On a parse error the error is
	 * logged, the book's table of contents is left unchanged and the resource is still returned.
	 */
	public static Resource read(Book book,EpubReader epubReader, ZipFile zipFile,Context c) {
		Resource resource = book.getSpine().getTocResource();
		if(resource == null) {
			Log.e("NAVDocument","Book does not contain a table of contents file");
			return null;
		}
		try {
			resource = book.getSpine().getTocResource();
			if(resource==null)
				return  resource;
			Document navDoc = ResourceUtil.getAsDocument(resource,zipFile,c);
			Element navElement = DOMUtil.getFirstElementByTagNameNS(navDoc.getDocumentElement(), NAMESPACE_NCX, navPoint);
			NodeList nl = navElement.getChildNodes();
			
			TableOfContents tableOfContents = new TableOfContents(TOCReferences(nl, book));
			book.setTableOfContents(tableOfContents);
		} catch(Exception e) {
			Log.e("NCXDocument",e.getMessage());
		}
		return resource;
	}


	/**
	 * Uses the element's text content as the label and its href attribute as the target; an
	 * element without href gives null.
	 * The href is relative to the nav document's directory. For example, TOC "OEBPS/nav.xhtml"
	 * with "ch1.xhtml#s2" gives href "OEBPS/ch1.xhtml" and fragment "s2".
	 */
	private static TOCReference readTOCReference(Node navpointElement,
			Book book) {

		String label = navpointElement.getTextContent();
		Node hrefNode = navpointElement.getAttributes().getNamedItem("href");
		if(hrefNode == null) {
			return null;
		}
		String reference = hrefNode.getNodeValue();

		String baseHref = StringUtil.substringBeforeLast(book.getSpine().getTocResource().getHref(), '/');

		// If the length is unchanged, the TOC href had no directory part, so no base is prefixed.
		if(baseHref.length() != book.getSpine().getTocResource().getHref().length()) {
			baseHref = baseHref + "/";
		}else{
			baseHref = "";
		}

		String completeHref = baseHref + reference;
		String href = StringUtil.substringBefore(completeHref, '#');
		String fragmentId = StringUtil.substringAfter(completeHref, '#');
		Resource resource = book.getResources().getByHref(href);
		// The caller skips a null entry.
		if(resource == null) {
			Log.e("Resource with href ", href + " in NCX document not found");
			return null;
		}
		return new TOCReference(label, resource, fragmentId);
	}

	/**
	 * A null list gives an empty result. Each li's "a" adds an entry, and an "ol" inside that li
	 * becomes the children of that li's entry, or takes the li's place when it has none.
	 */
	private static List<TOCReference> TOCReferences(NodeList navpoints, Book book) {
		if(navpoints==null) return new ArrayList<TOCReference>();
		List<TOCReference> result = new ArrayList<>(navpoints.getLength());
		for(int i = 0; i < navpoints.getLength(); i++) {
			Node nodeNavpoint = navpoints.item(i);
			if (nodeNavpoint.getNodeType() != Document.ELEMENT_NODE) {
				continue;
			}
			if ((nodeNavpoint.getLocalName().equals("ol") || (nodeNavpoint
					.getLocalName().equals("li")))) {
				if (nodeNavpoint.getLocalName().equals("li")) {
					TOCReference liReference = null;
					for (int j = 0; j < nodeNavpoint.getChildNodes().getLength(); j++) {
						Node nodeInsideCurrentNavPointElement = nodeNavpoint
								.getChildNodes().item(j);
						if (nodeInsideCurrentNavPointElement.getNodeType() != Document.ELEMENT_NODE)
							continue;
						if (!(nodeInsideCurrentNavPointElement.getLocalName()
								.equals("a") || nodeInsideCurrentNavPointElement
								.getLocalName().equals("ol"))) {
							continue;
						}
						if (nodeInsideCurrentNavPointElement.getLocalName()
								.equals("a")) {
							TOCReference reference = readTOCReference(
									nodeInsideCurrentNavPointElement, book);
							if (reference != null) {
								result.add(reference);
							}
							liReference = reference;
						} else if (nodeInsideCurrentNavPointElement
								.getLocalName().equals("ol")) {
							if (liReference != null) {
								liReference.setChildren(
										TOCReferences(
												nodeInsideCurrentNavPointElement
														.getChildNodes(), book));
							} else {
								// a heading without a link of its own: its entries take its place
								result.addAll(TOCReferences(
										nodeInsideCurrentNavPointElement.getChildNodes(), book));
							}
						}
					}
				} else if (nodeNavpoint.getLocalName().equals("ol")) {
					// An ol at this level replaces everything collected so far with its own
					// entries.
					result = TOCReferences(nodeNavpoint.getChildNodes(), book);
				}
			}
		}
		return result;
	}

}
