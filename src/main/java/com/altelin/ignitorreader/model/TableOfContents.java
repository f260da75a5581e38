package com.altelin.ignitorreader.model;

import java.util.ArrayList;

/**
 * Builds a two-level table of contents: depth-1 points become chapters, and every other point goes
 * under the most recently added chapter. Points must arrive in document order, starting with a
 * chapter.
 */
public class TableOfContents {

    public static final String NAV_POINT = "navPoint";
    public static final String NAV_LABEL = "navLabel";
    public static final String TEXT = "text";
    public static final String DOC_TITLE = "docTitle";
    public static final String CONTENT = "content";
    public static final String PLAY_ORDER = "playOrder";
    public static final String ID = "id";
    public static final String SRC = "src";

    //All the top-level Navigation Point objects in the TOC
    private ArrayList<NavigationPoint> chapters = new ArrayList<NavigationPoint>();

    //Current chapter we are processing
    private NavigationPoint currentChapter = null;
    private String title;

    public TableOfContents() {

    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns the live list; callers that change it change this TOC.
     */
    public ArrayList<NavigationPoint> getChapterList() {
        return chapters;
    }

    public void addItem(NavigationPoint navPoint) {
        if (navPoint.getDepth() == 1) {
            chapters.add(navPoint);
            currentChapter = navPoint;
        } else {
            // If the first point added is not depth 1, `currentChapter` is null and this throws.
            // Depth 2, 3 and deeper all attach directly to the chapter, so nesting below one level
            // is flattened.
            currentChapter.addChild(navPoint);
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void printToc() {
    }


}
