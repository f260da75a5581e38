// Stand-in for the Readium launcher's Page (org.readium.sdk.android, not served): one open page
// reported by the reader's JavaScript.
package org.readium.sdk.android.launcher.model;

public class Page {

    private final int spineItemPageIndex;
    private final int spineItemPageCount;
    private final String idref;

    public Page(int spineItemPageIndex, int spineItemPageCount, String idref) {
        this.spineItemPageIndex = spineItemPageIndex;
        this.spineItemPageCount = spineItemPageCount;
        this.idref = idref;
    }

    public int getSpineItemPageIndex() {
        return spineItemPageIndex;
    }

    public int getSpineItemPageCount() {
        return spineItemPageCount;
    }

    public String getIdref() {
        return idref;
    }
}
