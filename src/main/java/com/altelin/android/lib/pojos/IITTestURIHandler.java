/*
 * Uses the same segment rewriting as the homework handler. Assessment paths get an "iit" segment
 * inserted after segment 4, and content paths drop segment 5 again when the input is an assessment
 * path.
 */
package com.altelin.android.lib.pojos;

public class IITTestURIHandler implements IURIHandler {
    public IITTestURIHandler() {}

    @Override
    public String getAssessmentURI(String parentUri) {
        String[] ssl = parentUri.split("/");
        String parent = "";
        int i = 0;
        parent += "/" + ssl[1];
        parent += "/Assessment";
        parent += "/" + ssl[3];
        parent += "/" + ssl[4];
        parent += "/" + "iit";
        int start = 5;
        if (parentUri.startsWith("/Curriculum/Assessment")) {
            start = 6;
        }
        for (i = start; i < ssl.length; i++) {
            parent += "/" + ssl[i];
        }
        return parent;
    }

    @Override
    public String getContentURI(String parentUri) {
        String[] ssl = parentUri.split("/");
        String parent = "";
        int i = 0;
        parent += "/" + ssl[1];
        parent += "/Content";
        parent += "/" + ssl[3];
        parent += "/" + ssl[4];

        int start = 5;
        // Tests the incoming path, so segment 5 (the inserted "iit") is skipped when it
        // is an assessment path.
        if (parentUri.startsWith("/Curriculum/Assessment")) {
            start = 6;
        }
        for (i = start; i < ssl.length; i++) {
            parent += "/" + ssl[i];
        }
        return parent;
    }
}
