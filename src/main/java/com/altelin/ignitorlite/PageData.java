package com.altelin.ignitorlite;

/**
 * One place in the reading history: a page of a PDF book (bookType 1) or a page of an EPUB book
 * (bookType 2). bookType 0 is an empty slot.
 */
public class PageData {
    public int bookType;
    public String bookPath;
    public int pageNum;
    public String bookTitle;
    public String pageTitle;
    public String url;

    public void setData(String bookPath, int pageNum) {
        this.bookType = 1;
        this.bookPath = bookPath;
        this.pageNum = pageNum;
    }

    public void setData(String bookPath, String bookTitle, String pageTitle, String url) {
        this.bookType = 2;
        this.bookPath = bookPath;
        this.bookTitle = bookTitle;
        this.pageTitle = pageTitle;
        this.url = url;
    }
}
