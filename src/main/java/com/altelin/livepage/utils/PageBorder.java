/*
 * Holds the four margins of a page as public fields, all set together by the constructor and
 * freely changed afterwards.
 */
package com.altelin.livepage.utils;

/**
 * Page margins of a book or chapter.
 */
public class PageBorder {
    public double left;
    public double right;
    public double top;
    public double bottom;

    public PageBorder(double left, double right, double top, double bottom) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }
}
