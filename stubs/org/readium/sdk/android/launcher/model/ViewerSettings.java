// Stand-in for the Readium launcher's ViewerSettings (org.readium.sdk.android, not served): the
// reader's layout settings as the JSON its JavaScript updateSettings call takes.
package org.readium.sdk.android.launcher.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewerSettings {

    private final boolean syntheticSpread;
    private final int fontSize;
    private final int columnGap;

    public ViewerSettings(boolean syntheticSpread, int fontSize, int columnGap) {
        this.syntheticSpread = syntheticSpread;
        this.fontSize = fontSize;
        this.columnGap = columnGap;
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("syntheticSpread", syntheticSpread ? "double" : "single");
        json.put("fontSize", fontSize);
        json.put("columnGap", columnGap);
        return json;
    }
}
