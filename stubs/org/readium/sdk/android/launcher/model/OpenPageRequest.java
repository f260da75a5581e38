// Stand-in for the Readium launcher's OpenPageRequest (org.readium.sdk.android, not served): where
// the reader's JavaScript should open the book, as the JSON its openBook call takes.
package org.readium.sdk.android.launcher.model;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenPageRequest {

    private final String idref;
    private final Integer spineItemPageIndex;
    private final String contentRefUrl;
    private final String sourceFileHref;

    private OpenPageRequest(String idref, Integer spineItemPageIndex, String contentRefUrl,
            String sourceFileHref) {
        this.idref = idref;
        this.spineItemPageIndex = spineItemPageIndex;
        this.contentRefUrl = contentRefUrl;
        this.sourceFileHref = sourceFileHref;
    }

    public static OpenPageRequest fromIdref(String idref) {
        return new OpenPageRequest(idref, null, null, null);
    }

    public static OpenPageRequest fromIdrefAndIndex(String idref, int spineItemPageIndex) {
        return new OpenPageRequest(idref, spineItemPageIndex, null, null);
    }

    public static OpenPageRequest fromContentUrl(String contentRefUrl, String sourceFileHref) {
        return new OpenPageRequest(null, null, contentRefUrl, sourceFileHref);
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.putOpt("idref", idref);
        json.putOpt("spineItemPageIndex", spineItemPageIndex);
        json.putOpt("contentRefUrl", contentRefUrl);
        json.putOpt("sourceFileHref", sourceFileHref);
        return json;
    }
}
