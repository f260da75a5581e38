/*
 * Rebuilds annotations from stored columns. The numeric type is resolved through
 * AnnotationType.fromType, and for NOTE a NoteAnnotation is created on the given page and given
 * its id, fg, payload and content URI. Unknown codes throw IllegalArgumentException from fromType;
 * other known types return null.
 */
package com.altelin.android.video.annotations;

public final class AnnotationHelper {

    public static AnnotationBase decodeAnnotation(PageModel pageModel, int annotId, int annotType,
            int fg, byte[] data, String contentURI) {
        AnnotationType type = AnnotationType.fromType(annotType);
        AnnotationBase annotation = null;
        switch (type) {
            case NOTE:
                annotation = new NoteAnnotation(pageModel);
                annotation.setID(annotId);
                annotation.setFG(fg);
                // The constructor has already added the note to pageModel, so the note is on the
                // page even if its data fails to load.
                annotation.load(data);
                annotation.setContentURI(contentURI);
                break;
            default:
                break;
        }
        return annotation;
    }

    public static NoteAnnotation decodeNoteAnnotation(PageModel pageModel, int annotId,
            int annotType, int fg, String user_id, byte[] data, String contentURI) {
        AnnotationType type = AnnotationType.fromType(annotType);
        NoteAnnotation annotation = null;
        switch (type) {
            case NOTE:
                annotation = new NoteAnnotation(pageModel);
                annotation.setID(annotId);
                annotation.setFG(fg);
                annotation.setUser_id(user_id);
                annotation.load(data);
                annotation.setContentURI(contentURI);
                break;
            default:
                break;
        }
        return annotation;
    }

}
