package com.altelin.app.filebrowser.util;

import java.util.HashMap;
import java.util.Map;

/**
 * File extensions and their mime types, as read from res/xml/mimetypes.xml.
 */
public class MimeTypes {

    private final Map<String, String> mMimeTypes = new HashMap<String, String>();

    public void put(String extension, String mimeType) {
        mMimeTypes.put(extension.toLowerCase(), mimeType);
    }

    /**
     * The mime type of a file name by its extension, or null when the extension is unknown.
     */
    public String getMimeType(String filename) {
        int dot = filename.lastIndexOf('.');
        if (dot < 0)
            return null;
        return mMimeTypes.get(filename.substring(dot).toLowerCase());
    }
}
