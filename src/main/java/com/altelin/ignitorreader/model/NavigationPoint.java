/*
 * Node of the table of contents holding an id, label, content source, play order, depth and child
 * nodes. `TableOfContents` uses depth 1 to mark top-level chapters and adds deeper points as
 * children of the latest chapter.
 */
package com.altelin.ignitorreader.model;

import java.util.ArrayList;
import java.util.List;

public class NavigationPoint {

    private String id = "";
    private String label;
    private String src;
    private int playOrder;
    private int depth = 0;
    private ArrayList<NavigationPoint> children = new ArrayList<NavigationPoint>();


    public void setId(String id) {
        this.id = id;
    }

    /**
     * `parseInt` throws `NumberFormatException` for null or non-numeric text; for example "3"
     * gives 3.
     */
    public void setPlayOrder(String playOrderString) {
        this.playOrder = Integer.parseInt(playOrderString);
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }


    public String getId() {
        return id;
    }

    public int getPlayOrder() {
        return playOrder;
    }

    public int getDepth() {
        return depth;
    }


    public void setLabel(String label) {
        this.label = label;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getLabel() {
        return label;
    }

    public String getContentSrc() {
        return src;
    }

    public void addChild(NavigationPoint navPoint) {
        children.add(navPoint);
    }

    /**
     * Returns the live list, so changes made by the caller change this node.
     */
    public List<NavigationPoint> getChildren() {
        return children;
    }


}
