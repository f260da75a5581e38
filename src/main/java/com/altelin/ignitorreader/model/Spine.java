/*
 * Keeps spine idrefs in the order they were added, plus the TOC item id. That id stays null until
 * `setTocItemId`, which sends `Package.getTocItem` to its fallback ids.
 */
package com.altelin.ignitorreader.model;

import java.util.ArrayList;

public class Spine {

    private ArrayList<String> mIdRefs;
    private String mTocItemId;

    public Spine() {
        mIdRefs = new ArrayList<String>();
    }

    public void addIdRef(String idRef) {
        mIdRefs.add(idRef);
    }

    public String getTocItemId() {
        return mTocItemId;
    }

    public void setTocItemId(String tocItemId) {
        mTocItemId = tocItemId;
    }
}
