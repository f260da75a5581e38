/*
 * Reads attributes from an Android AttributeSet and dumps them to the log, and separately runs a
 * SAX pass over a fixed XML file path that prints each element's attributes and end tags to
 * standard output. The methods share no state and can be called in any order.
 */
package com.altelin.ui.tools;

import android.util.AttributeSet;

import com.altelin.android.lib.utils.Log;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AttrParser {
	private static final String ANROID_NAME_SPACE = "http://schemas.android.com/apk/lib/com.altelin.ui";

	/**
	 * Returns the background attribute in the android namespace exactly as written in the layout
	 * XML; the AttributeSet gives null when that attribute is absent.
	 */
	public static String getBackground(AttributeSet attr) {
		String background = attr.getAttributeValue("http://schemas.android.com/apk/res/android",
				"background");
		return background;
	}

	public static void printAll(AttributeSet attr, String TAG) {
		int cntAttr = attr.getAttributeCount();
		// Logs one line per attribute index at error level under the given tag; an empty set logs
		// nothing.
		if (cntAttr > 0) {
			/**
			 * Reads values of all attributes
			 * */
			for (int i = 0; i < cntAttr; i++) {
				String att_name = attr.getAttributeName(i);
				String att_value = attr.getAttributeValue(i);
				Log.e(TAG, " " + att_name + "  -  " + att_value);
			}
		}
	}

	/**
	 * Builds a fresh SAX parser on each call; any Exception, including a missing file, is caught
	 * and printed, so callers see no failure and get no result.
	 */
	public static void parse() {

		try {

			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser saxParser = factory.newSAXParser();

			DefaultHandler handler = new DefaultHandler() {

				public void startElement(String uri, String localName, String qName,
						Attributes attributes) throws SAXException {

					for (int i = 0; i < attributes.getLength(); i++) {
						String attrName = attributes.getQName(i);
						String attrValue = attributes.getValue(i);
						System.out.println(attrName + " : " + attrValue);
					}
				}

				public void endElement(String uri, String localName, String qName)
						throws SAXException {
					System.out.println("End Element :" + qName);
				}

				public void characters(char ch[], int start, int length) throws SAXException {
				}
			};

			saxParser.parse("c:\\file.xml", handler);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
