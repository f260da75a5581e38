/*
 * Rewrites a slash-separated path by keeping segments 1, 3 and 4, replacing segment 2 with
 * HomeWork or Content, and appending the rest. Segment 0 is dropped, so the path should start with
 * a slash; fewer than five split parts throws ArrayIndexOutOfBoundsException.
 */
package com.altelin.android.lib.pojos;

public class HomeWorkURIHandler implements IURIHandler {
    public HomeWorkURIHandler() {}

    @Override
    public String getAssessmentURI(String parentUri) {
        // Example: "/Curriculum/Assessment/Math/Ch1/iit/T1" has the assessment prefix, so segment
        // 5 is skipped and the result is "/Curriculum/HomeWork/Math/Ch1/T1".
        String[] ssl = parentUri.split("/");
        String parent = "";
        int i = 0;
        parent += "/" + ssl[1];
        parent += "/HomeWork";
        parent += "/" + ssl[3];
        parent += "/" + ssl[4];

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
        if (parentUri.startsWith("/Curriculum/Assessment")) {
            start = 6;
        }
        for (i = start; i < ssl.length; i++) {
            parent += "/" + ssl[i];
        }
        return parent;
    }
}
