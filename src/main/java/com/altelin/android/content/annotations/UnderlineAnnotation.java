/*
 * An underline text annotation: both constructors pass AnnotationType.UNDERLINE to
 * AnnotationTextBase, one with the user, the quote and the start and end positions, the other with
 * only the page model.
 */
package com.altelin.android.content.annotations;

public class UnderlineAnnotation extends AnnotationTextBase {

  public UnderlineAnnotation(
      PageModel model,
      String user,
      String quote,
      long start,
      long end) {
    super(
        AnnotationType.UNDERLINE,
        model,
        user,
        quote,
        start,
        end);
  }

  public UnderlineAnnotation(PageModel model) {
    super(AnnotationType.UNDERLINE, model);
  }
}
