// Stand-in for com.artifex.mupdfdemo.OutlineItem of MuPDF (a native renderer that can't be had):
// one entry of a document's outline.
package com.artifex.mupdfdemo;

public class OutlineItem {
    public final int level;
    public final String title;
    public final int page;

    OutlineItem(int level, String title, int page) {
        this.level = level;
        this.title = title;
        this.page = page;
    }
}
