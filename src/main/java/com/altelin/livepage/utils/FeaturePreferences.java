/*
 * Reads three feature flags from the attributes of a DOM element: txt_srch, txt_highlight and
 * print map to search, highlight and print permission. Each flag is true only when its attribute
 * equals yes ignoring case; the no-argument constructor leaves all three false.
 */
package com.altelin.livepage.utils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

class FeaturePreferences {
    public FeaturePreferences() {
    }

    public FeaturePreferences(Node featurePreferences) {

        // The node must be an Element, or the cast throws ClassCastException; a missing attribute
        // reads as an empty string, so its flag stays false.
        Element featuresElement = (Element) featurePreferences;

        if ("yes".equalsIgnoreCase((featuresElement
                .getAttribute("txt_srch")))) {
            isTextSearchable = true;
        }
        if ("yes".equalsIgnoreCase((featuresElement
                .getAttribute("txt_highlight")))) {
            isTextSelectable = true;
        }
        if ("yes".equalsIgnoreCase((featuresElement
                .getAttribute("print")))) {
            isBookPrintable = true;
        }

    }

    private boolean isTextSearchable = false;
    private boolean isTextSelectable = false;
    private boolean isBookPrintable = false;

    public boolean isTxt_srch(){
        return isTextSearchable;
    }

    public boolean isTxt_highlight(){
        return isTextSelectable;
    }

    public boolean isPrint(){
        return isBookPrintable;
    }
}
