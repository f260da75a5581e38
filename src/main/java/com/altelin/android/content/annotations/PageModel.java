/*
 * Holds the annotations of one page of a BookModel. add and remove build an edited copy and swap
 * it in, so a list obtained earlier from getAnnotations is not changed by later edits. load
 * replaces the whole list from AnnotationsDataSource and is called by BookModel when it creates
 * the page.
 */
package com.altelin.android.content.annotations;

import android.content.Context;

import com.altelin.android.content.annotations.data.AnnotationsDataSource;

import java.util.ArrayList;
import java.util.List;

public class PageModel {
    private BookModel book;
    private int pageNumber;

    private List<AnnotationBase> annotations = new ArrayList<AnnotationBase>();

    public PageModel(BookModel aBook, int pageNumber) {
        this.book = aBook;
        this.pageNumber = pageNumber;
    }

    public List<AnnotationBase> getAnnotations() {
        return annotations;
    }

    /**
     * Copy, add, then swap, so callers iterating an earlier list are not affected.
     */
    public void add(AnnotationBase annotation) {
        List<AnnotationBase> list = new ArrayList<AnnotationBase>(annotations);
        list.add(annotation);
        annotations = list;
    }

    public void remove(AnnotationBase annotation) {
        List<AnnotationBase> list = new ArrayList<AnnotationBase>(annotations);
        list.remove(annotation);
        annotations = list;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public String getContentID() {
        return book.getContentID();
    }

    /**
     * Replaces any annotations already held with those read from the store for this page.
     */
    protected void load(Context ctx) {
        AnnotationsDataSource aDS = new AnnotationsDataSource(ctx);
        annotations = aDS.getAnnotations(this, ctx);
        aDS.close();
    }

}
