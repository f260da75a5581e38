/*
 * Records path-drawing calls as an ordered list of action objects so they can be replayed onto an
 * android.graphics.Path at any scale, shifted and rescaled in place, and saved to a binary stream.
 * Each builder method appends one action, and populate and toPath replay the list in insertion
 * order. toPath keeps the last Path it built and reuses it while the scale and action count match.
 * write emits a version mark, the action count, then a type byte and that action's own fields for
 * each action; read reverses this, handing each type byte to a fresh action that reads its fields.
 * scaleTo rewrites every stored coordinate and drops the cached Path.
 */
package com.altelin.android.content.annotations;

import android.graphics.Path;
import android.graphics.RectF;

import com.altelin.android.lib.utils.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This is a set of path Actions
 */
public class PathActions {

  /**
   * Version mark written first by write; verify accepts no other value, so read takes only streams
   * that start with it.
   */
  public static final int             MARK_V1                   = 100;
  /**
   * Type codes are written as a single byte before each action's fields, and read switches on them
   * to pick the action class.
   */
  public static final int             MOVE_TO                   = 1;
  public static final int             LINE_TO                   = 2;
  public static final int             QUAD_TO                   = 3;
  public static final int             CUBIC_TO                  = 4;
  public static final int             ARC_TO                    = 5;
  public static final int             CLOSE                     = 6;
  /**
   * The mark write emits; it equals MARK_V1, so anything written here passes verify on read.
   */
  public static final int             MARK                      = MARK_V1;

  private static final String         TAG                       = "PathActions";

  /**
   * Insertion order is replay order, and it is also the order in which write serializes the
   * actions.
   */
  private List<PathAction>            actions;

  // Cached scale and path - this is to ensure that
  // Paths are not created unnecessarily
  private float                       cachedScale               = 1.0f;
  /**
   * Null means there is no usable cached Path; scaleTo sets it back to null because it changes
   * coordinates without changing the scale or count key.
   */
  private Path                        cachedPath                = null;
  /**
   * Size of actions when cachedPath was built; appending an action makes the sizes differ, so the
   * next toPath rebuilds.
   */
  private int                         cachedCount               = 0;

  public PathActions() {
    this.actions = new ArrayList<PathAction>();
  }

  /**
   * Returns the backing list itself, so edits made through it change what is replayed and written.
   */
  public List<PathAction> getActions() {
    return actions;
  }

  /**
   * Appends each action to the given path in list order, multiplying coordinates by scale; the
   * stored coordinates are left unchanged.
   */
  public void populate(Path path, float scale) {
    for (PathAction action : actions) {
      action.populate(path, scale);
    }
  }

  /**
   * Builder methods append one action each; the flag is false for absolute coordinates and true
   * for the r-variants, which populate replays as relative Path calls.
   */
  public void moveTo(float x, float y) {
    actions.add(new MoveToAction(x, y, false));
  }

  public void rMoveTo(float x, float y) {
    actions.add(new MoveToAction(x, y, true));
  }

  public void lineTo(float x, float y) {
    actions.add(new LineToAction(x, y, false));
  }

  public void rLineTo(float x, float y) {
    actions.add(new LineToAction(x, y, true));
  }

  public void quadTo(float x1, float y1, float x2, float y2) {
    actions.add(new QuadToAction(x1, y1, x2, y2, false));
  }

  public void rQuadTo(float x1, float y1, float x2, float y2) {
    actions.add(new QuadToAction(x1, y1, x2, y2, true));
  }

  public void cubicTo(float x1, float y1, float x2, float y2, float x3, float y3) {
    actions.add(new CubicToAction(x1, y1, x2, y2, x3, y3, false));
  }

  public void rCubicTo(float x1, float y1, float x2, float y2, float x3, float y3) {
    actions.add(new CubicToAction(x1, y1, x2, y2, x3, y3, true));
  }

  /**
   * Records forceMoveTo as false.
   */
  public void arcTo(RectF oval, float startAngle, float sweepAngle) {
    actions.add(new ArcToAction(oval, startAngle, sweepAngle, false));
  }

  public void arcTo(RectF oval, float startAngle, float sweepAngle, boolean forceMoveTo) {
    actions.add(new ArcToAction(oval, startAngle, sweepAngle, forceMoveTo));
  }

  public void close() {
    actions.add(new CloseAction());
  }

  /**
   * Rewrites every stored coordinate as (v + dx) * scale, for example (10, 20) with dx 5, dy -5
   * and scale 2 becomes (30, 30); relative actions are shifted by dx, dy too.
   */
  public void scaleTo(float dx, float dy, float scale) {
    cachedPath = null;
    for (PathAction action : actions) {
      action.scaleTo(dx, dy, scale);
    }
  }

  /**
   * Returns an empty instance if the mark is not MARK_V1; the four mark bytes are consumed either
   * way.
   */
  public static PathActions read(DataInputStream stream) throws IOException {
    PathActions res = new PathActions();
    // Verify the Mark
    if (verify(stream.readInt()) == false)
      return res;
    // Number of Actions
    int length = stream.readInt();
    for (int i = 0; i < length; i++) {
      // read() returns -1 at end of stream, which ends the loop early and keeps the actions read
      // so far.
      int type = stream.read();
      if (type == -1)
        break;
      // A type byte that matches no case appends nothing and consumes no fields, so the byte after
      // it is read as the next type.
      switch (type) {
      case MOVE_TO:
        MoveToAction moveTo = new MoveToAction();
        moveTo.read(stream);
        res.actions.add(moveTo);
        break;
      case LINE_TO:
        LineToAction lineTo = new LineToAction();
        lineTo.read(stream);
        res.actions.add(lineTo);
        break;
      case QUAD_TO:
        QuadToAction quadTo = new QuadToAction();
        quadTo.read(stream);
        res.actions.add(quadTo);
        break;
      case CUBIC_TO:
        CubicToAction cubicTo = new CubicToAction();
        cubicTo.read(stream);
        res.actions.add(cubicTo);
        break;
      case ARC_TO:
        ArcToAction arcTo = new ArcToAction();
        arcTo.read(stream);
        res.actions.add(arcTo);
        break;
      case CLOSE:
        CloseAction close = new CloseAction();
        close.read(stream);
        res.actions.add(close);
        break;
      }
    }
    return res;
  }

  /**
   * Logs and returns false for any mark other than MARK_V1.
   */
  private static boolean verify(int mark) {
    switch (mark) {
    case MARK_V1:
      return true;
    default:
      Log.e("PathActions", "Could not understand the annotation");
    }
    return false;
  }

  /**
   * Layout is int mark, int count, then per action a type byte and its fields, with four bytes per
   * float and one per boolean; one moveTo gives 4 + 4 + 1 + 4 + 4 + 1 = 18 bytes.
   */
  public void write(DataOutputStream stream) throws IOException {
    // Write the latest version in the markers
    stream.writeInt(MARK);
    // Write Length
    stream.writeInt(actions.size());
    // Write Actions
    for (PathAction action : actions) {
      // First byte indicates type
      stream.write(action.getType());
      // Each action writes its fields in the same order its read method expects them.
      action.write(stream);
    }
  }

  /**
   * The returned Path is the cached object itself, so a caller's changes to it show up in later
   * calls that hit the cache.
   */
  public Path toPath(float scale) {

    // Exact float comparison: a scale that differs in any bit rebuilds the Path.
    if (cachedPath != null && scale == cachedScale && actions.size() == cachedCount) {
      return cachedPath;
    }

    // Update the cache
    cachedScale = scale;
    cachedCount = actions.size();
    cachedPath = new Path();

    // Populate the path based on the actions
    populate(cachedPath, scale);

    return cachedPath;
  }

  // BASE ACTION
  public static class PathAction {
    /**
     * Fixed by each subclass constructor and written as the type byte that read dispatches on.
     */
    protected int     type;
    /**
     * Chooses the relative r-variant at replay; the arc and close actions never read it.
     */
    protected boolean relative;

    public PathAction(int type) {
      this.type = type;
    }

    public int getType() {
      return type;
    }

    /**
     * The base versions do nothing, so an action that does not override a method has no effect on
     * the path, the coordinates or the stream.
     */
    public void populate(Path path, float scale) {
    }

    public void scaleTo(float dx, float dy, float scale) {
    }

    public void write(DataOutputStream stream) throws IOException {
    }

    public void read(DataInputStream stream) throws IOException {
    }
  }

  // MOVETO ACTION
  public static class MoveToAction extends PathAction {

    private float x, y;

    /**
     * The no-argument constructors are used by read, which fills the fields from the stream
     * afterwards.
     */
    public MoveToAction() {
      super(MOVE_TO);
    }

    public MoveToAction(float x, float y, boolean relative) {
      super(MOVE_TO);
      this.x = x;
      this.y = y;
      this.relative = relative;
    }

    @Override
    public void populate(Path path, float scale) {
      // Scale is applied only to the values passed to Path, so replaying at several scales never
      // compounds.
      if (relative) {
        path.rMoveTo(x * scale, y * scale);
      } else {
        path.moveTo(x * scale, y * scale);
      }
    }

    @Override
    public void write(DataOutputStream stream) throws IOException {
      stream.writeFloat(x);
      stream.writeFloat(y);
      stream.writeBoolean(relative);
    }

    @Override
    public void read(DataInputStream stream) throws IOException {
      x = stream.readFloat();
      y = stream.readFloat();
      relative = stream.readBoolean();
    }

    @Override
    public void scaleTo(float dx, float dy, float scale) {
      // For example, x = 4 with dx 1 and scale 3 becomes 15; the change is permanent and adds up
      // over repeated calls.
      x = (x + dx) * scale;
      y = (y + dy) * scale;
    }
  }

  // LINETO ACTION
  public static class LineToAction extends PathAction {

    private float x, y;

    public LineToAction() {
      super(LINE_TO);
    }

    public LineToAction(float x, float y, boolean relative) {
      super(LINE_TO);
      this.x = x;
      this.y = y;
      this.relative = relative;
    }

    @Override
    public void populate(Path path, float scale) {
      if (relative) {
        path.rLineTo(x * scale, y * scale);
      } else {
        path.lineTo(x * scale, y * scale);
      }
    }

    @Override
    public void scaleTo(float dx, float dy, float scale) {
      x = (x + dx) * scale;
      y = (y + dy) * scale;
    }

    @Override
    public void write(DataOutputStream stream) throws IOException {
      stream.writeFloat(x);
      stream.writeFloat(y);
      stream.writeBoolean(relative);
    }

    @Override
    public void read(DataInputStream stream) throws IOException {
      x = stream.readFloat();
      y = stream.readFloat();
      relative = stream.readBoolean();
    }

  }

  // QUADTO ACTION
  public static class QuadToAction extends PathAction {

    /**
     * x1, y1 are the control point and x2, y2 the end point, as in Path.quadTo.
     */
    private float x1, y1, x2, y2;

    public QuadToAction() {
      super(QUAD_TO);
    }

    public QuadToAction(float x1, float y1, float x2, float y2, boolean relative) {
      super(QUAD_TO);
      this.x1 = x1;
      this.y1 = y1;
      this.x2 = x2;
      this.y2 = y2;
      this.relative = relative;
    }

    @Override
    public void populate(Path path, float scale) {
      if (relative) {
        path.rQuadTo(x1 * scale, y1 * scale, x2 * scale, y2 * scale);
      } else {
        path.quadTo(x1 * scale, y1 * scale, x2 * scale, y2 * scale);
      }
    }

    @Override
    public void scaleTo(float dx, float dy, float scale) {
      x1 = (x1 + dx) * scale;
      y1 = (y1 + dy) * scale;
      x2 = (x2 + dx) * scale;
      y2 = (y2 + dy) * scale;
    }

    @Override
    public void write(DataOutputStream stream) throws IOException {
      stream.writeFloat(x1);
      stream.writeFloat(y1);
      stream.writeFloat(x2);
      stream.writeFloat(y2);
      stream.writeBoolean(relative);
    }

    @Override
    public void read(DataInputStream stream) throws IOException {
      x1 = stream.readFloat();
      y1 = stream.readFloat();
      x2 = stream.readFloat();
      y2 = stream.readFloat();
      relative = stream.readBoolean();
    }
  }

  // CUBICTO ACTION
  public static class CubicToAction extends PathAction {

    /**
     * Two control points followed by the end point, as in Path.cubicTo.
     */
    private float x1, y1, x2, y2, x3, y3;

    public CubicToAction() {
      super(CUBIC_TO);
    }

    public CubicToAction(float x1, float y1, float x2, float y2, float x3, float y3,
        boolean relative) {
      super(CUBIC_TO);
      this.x1 = x1;
      this.y1 = y1;
      this.x2 = x2;
      this.y2 = y2;
      this.x3 = x3;
      this.y3 = y3;
      this.relative = relative;
    }

    @Override
    public void populate(Path path, float scale) {
      if (relative) {
        path.rCubicTo(x1 * scale, y1 * scale, x2 * scale, y2 * scale, x3 * scale, y3 * scale);
      } else {
        path.cubicTo(x1 * scale, y1 * scale, x2 * scale, y2 * scale, x3 * scale, y3 * scale);
      }
    }

    @Override
    public void scaleTo(float dx, float dy, float scale) {
      x1 = (x1 + dx) * scale;
      y1 = (y1 + dy) * scale;
      x2 = (x2 + dx) * scale;
      y2 = (y2 + dy) * scale;
      x3 = (x3 + dx) * scale;
      y3 = (y3 + dy) * scale;
    }

    @Override
    public void write(DataOutputStream stream) throws IOException {
      stream.writeFloat(x1);
      stream.writeFloat(y1);
      stream.writeFloat(x2);
      stream.writeFloat(y2);
      stream.writeFloat(x3);
      stream.writeFloat(y3);
      stream.writeBoolean(relative);
    }

    @Override
    public void read(DataInputStream stream) throws IOException {
      x1 = stream.readFloat();
      y1 = stream.readFloat();
      x2 = stream.readFloat();
      y2 = stream.readFloat();
      x3 = stream.readFloat();
      y3 = stream.readFloat();
      relative = stream.readBoolean();
    }

  }

  // ARCTO ACTION
  public static class ArcToAction extends PathAction {

    /**
     * The constructor keeps the caller's RectF by reference, so the in-place edits in scaleTo also
     * change that object.
     */
    private RectF   oval;
    private float   startAngle;
    private float   sweepAngle;
    private boolean forceMoveTo;

    public ArcToAction() {
      super(ARC_TO);
    }

    public ArcToAction(RectF oval, float startAngle, float sweepAngle, boolean forceMoveTo) {
      super(ARC_TO);
      this.oval = oval;
      this.startAngle = startAngle;
      this.sweepAngle = sweepAngle;
      this.forceMoveTo = forceMoveTo;
    }

    @Override
    public void populate(Path path, float scale) {
      // Note that the result of the scaled rectangle
      // is new for every function call.
      RectF newOval = new RectF(oval.left * scale, oval.top * scale, oval.right * scale,
          oval.bottom * scale);
      // Only the oval bounds are scaled; the angles and forceMoveTo pass through unchanged.
      path.arcTo(newOval, startAngle, sweepAngle, forceMoveTo);
    }

    @Override
    public void scaleTo(float dx, float dy, float scale) {
      // The shift and scale are applied to the bounds only; the start and sweep angles stay as
      // recorded.
      oval.left = (oval.left + dx) * scale;
      oval.top = (oval.top + dy) * scale;
      oval.right = (oval.right + dx) * scale;
      oval.bottom = (oval.bottom + dy) * scale;
    }

    @Override
    public void write(DataOutputStream stream) throws IOException {
      stream.writeFloat(oval.left);
      stream.writeFloat(oval.top);
      stream.writeFloat(oval.right);
      stream.writeFloat(oval.bottom);
      stream.writeFloat(startAngle);
      stream.writeFloat(sweepAngle);
      stream.writeBoolean(forceMoveTo);
    }

    @Override
    public void read(DataInputStream stream) throws IOException {
      // Java evaluates arguments left to right, so the four floats are read as left, top, right,
      // bottom, matching write.
      oval = new RectF(stream.readFloat(), stream.readFloat(), stream.readFloat(),
          stream.readFloat());
      startAngle = stream.readFloat();
      sweepAngle = stream.readFloat();
      forceMoveTo = stream.readBoolean();
    }
  }

  // CLOSE ACTION
  public static class CloseAction extends PathAction {

    public CloseAction() {
      super(CLOSE);
    }

    @Override
    public void populate(Path path, float scale) {
      // Close carries no coordinates, so scale has no effect on it.
      path.close();
    }

    /**
     * Nothing beyond the type byte is stored for close, so read and write handle no bytes here.
     */
    @Override
    public void read(DataInputStream stream) throws IOException {
    }

    @Override
    public void write(DataOutputStream stream) throws IOException {
    }

  }
}
