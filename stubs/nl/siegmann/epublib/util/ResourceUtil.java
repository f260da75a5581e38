// Stand-in for epublib's ResourceUtil (nl.siegmann.epublib, not on Maven Central): parses an XML
// resource of the book's zip into a namespace-aware DOM document, without fetching DTDs.
package nl.siegmann.epublib.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import nl.siegmann.epublib.domain.Resource;

import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ResourceUtil {

    public static DocumentBuilder createDocumentBuilder() throws ParserConfigurationException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setValidating(false);
        DocumentBuilder builder = factory.newDocumentBuilder();
        builder.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                // Every DTD or external entity resolves to empty text in this stub, whereas
                // epublib's own resolver serves the XHTML DTDs it bundles.
                return new InputSource(new StringReader(""));
            }
        });
        return builder;
    }

    public static Document getAsDocument(Resource resource, ZipFile zipFile, Context context)
            throws IOException, SAXException, ParserConfigurationException {
        InputStream in = resource.getResourceStream(zipFile, context);
        try {
            return createDocumentBuilder().parse(in);
        } finally {
            in.close();
        }
    }
}
