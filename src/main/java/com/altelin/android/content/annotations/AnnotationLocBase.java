/*
 * Adds a position and size to an annotation and builds a cached bounding rectangle from them,
 * which is rebuilt on the first request after either one changes.
 */
package com.altelin.android.content.annotations;

import android.graphics.RectF;

public abstract class AnnotationLocBase extends  AnnotationBase {
    protected float x,y,w,h;

    //Bounding rectangle of annotation in content coordinates.
    protected RectF boundingRect;

    protected RectF homingRect;

    public void setLocation(float x, float y) {
        this.x = x;
        this.y = y;
        // Clearing both caches makes getBoundingRect rebuild its rectangle; homingRect is only
        // cleared here.
        boundingRect = homingRect = null;
    }

    public void setSize(float w, float h) {
        this.w = w;
        this.h = h;
        boundingRect = homingRect = null;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    @Override
    public RectF getBoundingRect() {
        // Example: x=10, y=20, w=30, h=5 gives left 10, top 20, right 40, bottom 25.
        if (boundingRect == null) boundingRect = new RectF(x, y, x+w, y+h);
        return boundingRect;
    }

    public AnnotationLocBase(AnnotationType type,PageModel page) {
        super(type, page);
    }	

}
