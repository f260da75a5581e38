// Stand-in for epublib's DOMUtil (nl.siegmann.epublib, not on Maven Central): DOM look-ups used
// by the package, NCX and navigation document readers.
package nl.siegmann.epublib.epub;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class DOMUtil {

    /** The first descendant element with this namespace and local name, or null. */
    static Element getFirstElementByTagNameNS(Element parent, String namespace, String localName) {
        NodeList nodes = parent.getElementsByTagNameNS(namespace, localName);
        return nodes.getLength() == 0 ? null : (Element) nodes.item(0);
    }

    /** The text of the first such descendant, trimmed, or null. */
    static String getFirstElementText(Element parent, String namespace, String localName) {
        Element element = getFirstElementByTagNameNS(parent, namespace, localName);
        return element == null ? null : element.getTextContent().trim();
    }

    /** The direct child elements with this local name. */
    static java.util.List<Element> getChildElements(Element parent, String localName) {
        java.util.List<Element> result = new java.util.ArrayList<Element>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && localName.equals(n.getLocalName())) {
                result.add((Element) n);
            }
        }
        return result;
    }
}
