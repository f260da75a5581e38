/*
 * Adds a position and size to an annotation and caches rectangles built from them; setLocation and
 * setSize clear both caches so the next getter rebuilds them.
 */
package com.altelin.android.video.annotations;

import android.graphics.RectF;

public abstract class AnnotationLocBase extends AnnotationBase {

    protected float x, y, w, h;
    protected RectF boundingRect;
    protected RectF homingRect;

    public AnnotationLocBase(AnnotationType type, PageModel model) {
        super(type, model);
    }

    public void setLocation(float x, float y) {
        this.x = x;
        this.y = y;
        homingRect = null;
        boundingRect = null;
    }

    public void setSize(float w, float h) {
        this.w = w;
        this.h = h;
        homingRect = null;
        boundingRect = null;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    /**
     * @return a RectF that bounds the annotation
     */
    @Override
    public RectF getBoundingRect() {
        if (this.boundingRect == null) {
            // For x=100, y=200 and w=h=50 this gives left 100, top 200, right 150 and bottom 250.
            this.boundingRect = new RectF(x, y, x + w, y + h);
        }
        return this.boundingRect;
    }

}
