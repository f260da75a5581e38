/*
 * Reads an XML pull parser from its current event to the end of the document. It builds a
 * MimeTypes table from the extension and mimetype attributes of each type element.
 */
package com.altelin.app.filebrowser.util;

import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Reads the mime type table: each {@code <type extension=".pdf" mimetype="application/pdf"/>}.
 */
public class MimeTypeParser {

    public static final String TAG_TYPE = "type";
    public static final String ATTR_EXTENSION = "extension";
    public static final String ATTR_MIMETYPE = "mimetype";

    public MimeTypes fromXmlResource(XmlResourceParser in) throws XmlPullParserException, IOException {
        MimeTypes mimeTypes = new MimeTypes();
        int eventType = in.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG && TAG_TYPE.equals(in.getName())) {
                String extension = in.getAttributeValue(null, ATTR_EXTENSION);
                String mimeType = in.getAttributeValue(null, ATTR_MIMETYPE);
                // An element missing either attribute is skipped rather than stored with a null.
                if (extension != null && mimeType != null)
                    mimeTypes.put(extension, mimeType);
            }
            // Advancing after every event, matched or not, is what moves the loop towards
            // END_DOCUMENT.
            eventType = in.next();
        }
        return mimeTypes;
    }
}
