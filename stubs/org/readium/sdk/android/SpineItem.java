// Stand-in for the Readium SDK's SpineItem (org.readium.sdk.android, not served): one spine entry
// as the reader's JavaScript takes it in the package JSON.
package org.readium.sdk.android;

import org.json.JSONException;
import org.json.JSONObject;

public class SpineItem {

    private final String idRef;
    private final String href;
    private final String pageSpread;
    private final String renditionLayout;

    public SpineItem(String idRef, String href, String pageSpread, String renditionLayout) {
        this.idRef = idRef;
        this.href = href;
        this.pageSpread = pageSpread;
        this.renditionLayout = renditionLayout;
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("href", href);
        json.put("idref", idRef);
        json.put("page_spread", pageSpread);
        json.put("rendition_layout", renditionLayout);
        return json;
    }
}
