/*
 * Freehand drawing annotation made of stroke segments, each pairing a paint state with the path
 * actions it draws. write stores the segment count, then the color, width and path actions of each
 * segment, and read rebuilds segments in that same order. RSegment takes its path from a shared
 * RPath. Because read always creates plain Segment objects, a stored RSegment comes back as a
 * Segment holding its own path actions.
 */
package com.altelin.android.content.annotations;

import android.graphics.CornerPathEffect;
import android.graphics.Paint;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FreeDrawAnnotation extends AnnotationBase {

    /**
     * Keeps color and width next to the Paint so they can be written out. The setters update both
     * the field and the Paint.
     */
    public static class GState {
        public Paint p;
        private int fg;
        private int width;

        public GState(int fg, int width) {
            this.fg = fg;
            this.width = width;

            p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setStyle(Paint.Style.STROKE);
            p.setColor(fg);
            p.setStrokeWidth(width);

            p.setStrokeCap(Paint.Cap.ROUND);
            p.setStrokeJoin(Paint.Join.BEVEL);
            // Rounds the path's corners with a radius of 100.
            p.setPathEffect(new CornerPathEffect(100));

            p.setDither(true);
        }

        public void setColor(int fg) {
            this.fg = fg;
            p.setColor(fg);
        }

        public void setWidth(int width) {
            this.width = width;
            p.setStrokeWidth(width);
        }

        public int getWidth() {
            return width;
        }

        public int getColor() {
            return fg;
        }
    }

    public static class Segment {
        private PathActions pathActions;

        public final GState gs;

        public Segment(GState state, PathActions pa) {
            this.gs = state;
            this.pathActions = pa;
        }

        public PathActions getPathActions() {
            return pathActions;
        }
    }

    /**
     * Path actions are fetched from the referenced RPath on each call, so they follow later
     * changes to that path.
     */
    public static class RSegment extends Segment {
        private RPath rpath; // Reference. Do not modify.

        public RSegment(GState state, RPath rpath) {
            super(state, null);
            this.rpath = rpath;
        }

        @Override
        public PathActions getPathActions() {
            return rpath.getActions();
        }

        public RPath getRPath() {
            return rpath;
        }
    }

    private List<Segment> segments = new ArrayList<Segment>();

    public FreeDrawAnnotation(PageModel page) {
        super(AnnotationType.FREEDRAW, page);
    }

    public void addSegment(Segment seg) {
        segments.add(seg);
    }

    public List<Segment> getSegments() {
        return segments;
    }

    @Override
    protected void write(DataOutputStream dos) throws IOException {
        // Stream layout: an int count, then for each segment the int color, the int width and its
        // path actions.
        int size = segments.size();
        dos.writeInt(size);

        for (Segment segment : segments) {
            dos.writeInt(segment.gs.getColor());
            dos.writeInt(segment.gs.getWidth());

            segment.getPathActions().write(dos);
        }
    }

    @Override
    protected void read(DataInputStream dis) throws IOException {
        // Replaces the list rather than appending, so reading twice does not duplicate segments.
        segments = new ArrayList<Segment>();

        int size = dis.readInt();
        for (int i = 0; i < size; i++) {
            int color = dis.readInt();
            int width = dis.readInt();

            GState gstate = new GState(color, width);

            PathActions pa = PathActions.read(dis);
            Segment seg = new Segment(gstate, pa);

            segments.add(seg);
        }
    }

}
