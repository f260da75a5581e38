/*
 * Holds the note annotations of one page of a content item, identified by content URI and page
 * number. add and remove build a copy of the list and swap it in, so a list obtained earlier from
 * getAnnotations keeps its old contents. load swaps in the list read from storage.
 */
package com.altelin.android.video.annotations;

import android.content.Context;

import com.altelin.android.video.annotations.data.AnnotationsDataSource;

import java.util.ArrayList;
import java.util.List;

public class PageModel {

    private List<NoteAnnotation> noteAnnotations;
    private int pageNumber;

    private String contentUri;

    public PageModel(String contentUri, int pageNumber) {
        noteAnnotations = new ArrayList<NoteAnnotation>();
        this.contentUri = contentUri;
        this.pageNumber = pageNumber;
    }

    public List<NoteAnnotation> getAnnotations() {
        return noteAnnotations;
    }

    public void add(NoteAnnotation annotation) {
        List<NoteAnnotation> ann = new ArrayList<NoteAnnotation>(noteAnnotations);
        ann.add(annotation);
        noteAnnotations = ann;
    }

    public void remove(AnnotationBase annotation) {
        List<NoteAnnotation> ann = new ArrayList<NoteAnnotation>(noteAnnotations);
        // Removes the first element equal to the argument; if none matches, the list is unchanged.
        ann.remove(annotation);
        noteAnnotations = ann;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public String getContentID() {
        return contentUri;
    }

    /**
     * Load the annotations for this page from the database
     */
    public void load(Context context) {
        AnnotationsDataSource dataSource = new AnnotationsDataSource(context);
        noteAnnotations = dataSource.getNoteAnnotations(this, context);
        dataSource.close();
    }
}
