package com.altelin.android.content.annotations;

import android.graphics.Path;
import android.graphics.RectF;

/**
 * Special-purpose implementation of android.graphics.Path intended for
 * rendering the annotation. The main difference with this class is holding
 * onto the calls to the Path function in the order of calls so that they
 * can be persisted and any property of the underlying path changed - for
 * e.g., scaling.
 */
public class RPath extends Path {

  // List of actions called
  PathActions actions;

  /**
   * Starts with an empty Path and an empty action list.
   */
  public RPath() {
    actions = new PathActions();
  }

  /**
   * Shares the given action list. The Path itself stays empty because the actions are not replayed
   * into it here.
   */
  public RPath(PathActions actions) {
    this.actions = actions;
  }

  public PathActions getActions() {
    return actions;
  }

  @Override
  public void moveTo(float x, float y) {
    // Every override draws on the underlying Path and then records the same call with unscaled
    // arguments, keeping the drawn path and the recorded actions in step.
    super.moveTo(x, y);
    actions.moveTo(x, y);
  }

  @Override
  public void rMoveTo(float x, float y) {
    super.rMoveTo(x, y);
    actions.rMoveTo(x, y);
  }

  @Override
  public void lineTo(float x, float y) {
    super.lineTo(x, y);
    actions.lineTo(x, y);
  }

  @Override
  public void rLineTo(float x, float y) {
    super.rLineTo(x, y);
    actions.rLineTo(x, y);
  }

  @Override
  public void quadTo(float x1, float y1, float x2, float y2) {
    super.quadTo(x1, y1, x2, y2);
    actions.quadTo(x1, y1, x2, y2);
  }

  @Override
  public void rQuadTo(float x1, float y1, float x2, float y2) {
    super.rQuadTo(x1, y1, x2, y2);
    actions.rQuadTo(x1, y1, x2, y2);
  }

  @Override
  public void cubicTo(float x1, float y1, float x2, float y2, float x3, float y3) {
    super.cubicTo(x1, y1, x2, y2, x3, y3);
    actions.cubicTo(x1, y1, x2, y2, x3, y3);
  }

  @Override
  public void rCubicTo(float x1, float y1, float x2, float y2, float x3, float y3) {
    super.rCubicTo(x1, y1, x2, y2, x3, y3);
    actions.rCubicTo(x1, y1, x2, y2, x3, y3);
  }

  @Override
  public void arcTo(RectF oval, float startAngle, float sweepAngle) {
    super.arcTo(oval, startAngle, sweepAngle);
    // Recorded through PathActions.arcTo, which stores forceMoveTo as false.
    actions.arcTo(oval, startAngle, sweepAngle);
  }

  @Override
  public void arcTo(RectF oval, float startAngle, float sweepAngle, boolean forceMoveTo) {
    super.arcTo(oval, startAngle, sweepAngle, forceMoveTo);
    actions.arcTo(oval, startAngle, sweepAngle, forceMoveTo);
  }

  @Override
  public void close() {
    super.close();
    actions.close();
  }
}
