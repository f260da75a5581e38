/*
 * Holds one display name string, taken directly or from a DOM node's value.
 */
package com.altelin.livepage.utils;

import org.w3c.dom.Node;

public class DisplayName {

    private String	mValue;

    public DisplayName(Node attribute){
        mValue = attribute.getNodeValue();
    }

    public DisplayName(String attribute) {
        mValue = attribute;
    }

    public String getDisplayName() {
        return mValue;
    }

}
