// Stand-in for the Readium launcher's PaginationInfo (org.readium.sdk.android, not served): the
// pages open in the reader, read from the JSON its JavaScript reports on a page change.
package org.readium.sdk.android.launcher.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaginationInfo {

    private final List<Page> openPages = new ArrayList<Page>();

    public List<Page> getOpenPages() {
        return openPages;
    }

    public static PaginationInfo fromJson(String jsonString) throws JSONException {
        PaginationInfo info = new PaginationInfo();
        JSONArray pages = new JSONObject(jsonString).optJSONArray("openPages");
        for (int i = 0; pages != null && i < pages.length(); i++) {
            JSONObject page = pages.getJSONObject(i);
            info.openPages.add(new Page(page.optInt("spineItemPageIndex"),
                    page.optInt("spineItemPageCount"), page.optString("idref", null)));
        }
        return info;
    }
}
