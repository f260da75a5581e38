/*
 * Base class for an action shown in a popup. It holds the context, an optional annotation, view
 * geometry (scale, scroll offsets and anchor view) and an icon resource, all set by a host before
 * it calls run. Completion is passed on through an optional callback via doNotify.
 */
package com.altelin.ignitorreader.ignitorlite.pdf;

import android.content.Context;
import android.view.View;

import com.altelin.android.content.annotations.AnnotationBase;

@SuppressWarnings("unused")
public abstract class ActionBase {
    protected Context context;
    /**
     * Defaults to 1, so a subclass that scales coordinates by it leaves them unchanged when the
     * host never calls setScale.
     */
    protected float scale = 1;
    protected View anchorView;
    protected float scrollX;
    protected float scrollY;
    protected AnnotationBase annot;
    private int imageResource;
    private ActionCallback callback;

    public ActionBase(Context context, AnnotationBase annot) {
        this.context = context;
        this.annot = annot;
    }

    public ActionBase(Context context) {
        this.context = context;
    }


    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getScale() {
        return scale;
    }

    public int getImageResource() {
        return imageResource;
    }

    public void setImageResource(int r) {
        imageResource = r;
    }

    public abstract void run();

    public void setScrolls(float x, float y) {
        scrollX = x;
        scrollY = y;
    }

    public abstract String getLabel();

    public void setListener(ActionCallback callback) {
        this.callback = callback;
    }

    /**
     * Does nothing when no listener has been set, so subclasses can call it at the end of run
     * whether or not a host registered one.
     */
    public void doNotify() {
        if (callback != null) {
            callback.handleNotify();
        }
    }

    public interface ActionCallback {
        void handleNotify();
    }
}
