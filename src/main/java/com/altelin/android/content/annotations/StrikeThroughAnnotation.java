/*
 * A strike-through text annotation: both constructors pass AnnotationType.STRIKETHROUGH to
 * AnnotationTextBase, one with the user, the quote and the start and end positions, the other with
 * only the page model.
 */
package com.altelin.android.content.annotations;

public class StrikeThroughAnnotation extends AnnotationTextBase {

  public StrikeThroughAnnotation(
      PageModel model,
      String user,
      String quote,
      long start,
      long end) {
    super(
        AnnotationType.STRIKETHROUGH,
        model,
        user,
        quote,
        start,
        end);
  }

  public StrikeThroughAnnotation(PageModel model) {
    super(AnnotationType.STRIKETHROUGH, model);
  }
}
