/*
 * Reads the selected theme name once from a properties file, then resolves theme assets from a
 * directory on external storage named after it. THEME is computed when the class loads, so later
 * edits to that properties file are not picked up by the other methods. parseColors finds a named
 * color in the theme's colors.xml through DOM, and parse_deprecated collects the attributes of
 * matching elements in theme.xml through SAX. Both return null for the "default" theme or on any
 * failure, so callers must check for null.
 */
package com.altelin.ui.tools;

import android.util.AttributeSet;

import com.altelin.ui.constants.HandledAttrs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AttributeParser {

	public static final String CURR_THEME_FILE = "/data/data/com.schand.mystudygear/theme";
	public static final String ANROID_NAME_SPACE = "http://schemas.android.com/apk/res/android";
	/**
	 * Root of all theme paths, e.g. theme "blue" reads /mnt/sdcard/themes/blue/colors.xml; a null
	 * THEME concatenates as the text "null" in such paths.
	 */
	public static final String LOCATION = "/mnt/sdcard/themes/";

	/**
	 * Set once during class initialization; null when the properties file is missing, unreadable
	 * or has no THEME key.
	 */
	public static  String THEME =
			loadProperty(CURR_THEME_FILE, "THEME");

	public static String getBackground(AttributeSet attr) {
		String background = attr.getAttributeValue(ANROID_NAME_SPACE, "tag");
		return background;
	}

	/**
	 * Returns a map from handled attribute type to raw value, taken from the elements in theme.xml
	 * whose tag equals view ignoring case.
	 */
	public static HashMap<HandledAttrs.AttrTypes, String> parse_deprecated(final String view) {
		if ("default".equalsIgnoreCase(THEME)) { return null; }
		try {

			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser saxParser = factory.newSAXParser();

			final HashMap<HandledAttrs.AttrTypes, String> map = new HashMap<HandledAttrs.AttrTypes, String>();

			DefaultHandler handler = new DefaultHandler() {

				public void startElement(String uri, String localName, String qName,
						Attributes attributes) throws SAXException {
					// Only elements named like the requested view contribute; when several match,
					// later values overwrite earlier ones under the same key.
					if (!qName.equalsIgnoreCase(view)) { return; }
					for (int i = 0; i < attributes.getLength(); i++) {
						String attrName = attributes.getQName(i);
						String attrValue = attributes.getValue(i);
						if (attrName != null) {
							// A name missing from ATTR_STRING_ENUM_MAP yields a null key, which
							// HashMap accepts, so all unknown attributes share one null entry
							// holding the last such value.
							map.put(HandledAttrs.ATTR_STRING_ENUM_MAP.get(attrName), attrValue);
						}
					}
				}

				public void endElement(String uri, String localName, String qName)
						throws SAXException {
				}

				public void characters(char ch[], int start, int length) throws SAXException {
				}
			};

			String fileLocation = LOCATION + THEME + "/theme.xml";
			// A missing theme.xml gives null rather than an empty map.
			if (!new File(fileLocation).exists()) {
				System.out.println("Theme does not exist" + fileLocation);
				return null;
			}
			saxParser.parse("file://" + fileLocation, handler);
			return map;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Scans the color elements in document order and returns the text of the first whose name
	 * attribute matches colorTag ignoring case, so "Header" matches name="header"; no match, a
	 * missing file or a parse error gives null.
	 */
	public static String parseColors(String colorTag) {
		if ("default".equalsIgnoreCase(THEME)) { return null; }
		try {

			String fileLocation = LOCATION + THEME + "/colors.xml";
			File file = new File(fileLocation);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(file);
			doc.getDocumentElement().normalize();
			NodeList nodeLst = doc.getElementsByTagName("color");

			for (int s = 0; s < nodeLst.getLength(); s++) {

				Node fstNode = nodeLst.item(s);

				if (fstNode.getNodeType() == Node.ELEMENT_NODE) {
					Element element = (Element) fstNode;
					String tag = element.getAttribute("name");
					if (colorTag.equalsIgnoreCase(tag)) { return element.getTextContent(); }

				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns one key from a Java properties file, or null when the file is missing, the key is
	 * absent or reading fails; the finally block closes the stream even when load throws.
	 */
	private static String loadProperty(String fileLocation, String propName) {
		try {
			File propFile = new File(fileLocation);
			if (!propFile.exists()) return null;
			FileInputStream in = new FileInputStream(propFile);
			Properties prop = new Properties();
			try {
				prop.load(in);
			} finally {
				in.close();
			}
			return prop.getProperty(propName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

}
