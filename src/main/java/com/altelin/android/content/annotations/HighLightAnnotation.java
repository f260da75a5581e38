/*
 * Highlight annotation; both constructors only pass the HIGHLIGHT type to AnnotationTextBase, one
 * with start and end strings and two long values.
 */
package com.altelin.android.content.annotations;

public class HighLightAnnotation extends AnnotationTextBase {
    
    public HighLightAnnotation(PageModel page, String start,String end,long st,long et) {
        super(AnnotationType.HIGHLIGHT, page, start, end, st, et);
    }

    public HighLightAnnotation(PageModel page) {
        super(AnnotationType.HIGHLIGHT, page);
    }
}
