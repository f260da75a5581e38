/*
 * Static helpers for touch and drawing on a page: pinch midpoint and finger spacing, growing a
 * dirty rectangle, hit-testing a path, picking a drawable for a content type, and squared
 * distance. The private constructor keeps the class from being instantiated.
 */
package com.altelin.android.content.manager;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Region;
import android.view.MotionEvent;

import com.altelin.android.constants.ContentConstant;

public class LPHelper {

    private LPHelper() {
    };

    /**
     * Reads pointers 0 and 1, so the event must hold at least two. Fingers at (0,0) and (100,50)
     * put the point at (50,25), written into the given point.
     */
    public static void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Fewer than two pointers gives 0; otherwise the straight-line distance, so offsets of 30 and
     * 40 give 50.
     */
    public static float spacing(MotionEvent event) {
        if (event.getPointerCount() < 2) {
            return 0;
        }
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);

    }

    /**
     * Grows only the side the point lies beyond, with a 5 px margin; a null rect is ignored and a
     * point inside leaves it unchanged. Rect (10,10,50,50) with x=60 and y=5 becomes (10,0,65,50).
     */
    public static void expandDirtyRect(final Rect rect,
            final float x, final float y) {
        if (rect == null) {
            return;
        }

        if (x < rect.left) {
            rect.left = (int) x - 5;
        } else if (x > rect.right) {
            rect.right = (int) x + 5;
        }

        if (y < rect.top) {
            rect.top = (int) y - 5;
        } else if (y > rect.bottom) {
            rect.bottom = (int) y + 5;
        }
    }

    /**
     * Tests whether the 20 by 20 square with its top-left at (x,y) overlaps the path. The path is
     * filled into a region clipped to (0,0)-(x+20,y+20). quickReject gives a fast no, and op
     * INTERSECT returns true when the overlap is not empty.
     */
    public static boolean intersects(final Path path, final float x,
            final float y) {
        final Rect r = new Rect((int) x, (int) y, (int) x + 20, (int) y + 20);
        final Region region = new Region();
        region.setPath(path, new Region(0, 0, (int) x + 20, (int) y + 20));
        if (region.quickReject(r)) {
            return false;
        }
        if (region.op(r, Region.Op.INTERSECT)) {
            return true;
        }
        return false;
    }

    /**
     * Maps the same ten types to the same drawables as getImageForType. Any other type gives -1,
     * and a null type throws on the switch.
     */
    public static int getImageForTypea(ContentConstant.ContentTypes type) {
        switch (type) {
            case WEBLINK:
                    return R.drawable.cmod_web_links;
            case ACTIVITY:
                return R.drawable.cmod_activity;
            case ASSESSMENT_PRACTICE_TESTS:
                return R.drawable.cmod_test;
            case ASSESSMENT_SUBJECTIVE_TESTS:
                return R.drawable.cmod_test;
            case ASSESSMENT_QUIZ:
                return R.drawable.cmod_quiz;
            case CONCEPT_MAP:
                return R.drawable.concept_map;
            case ANIMATION:
                return R.drawable.cmod_video;
            case AUDIO:
                return R.drawable.cmod_play;
           case TSP:
                return R.drawable.cmod_tsp;
           case TEXT_BOOK:
                return R.drawable.cmod_textbook;
        }
        return -1;
    }

    public static int getImageForType(ContentConstant.ContentTypes type) {
        switch (type) {
            case ACTIVITY:
                return R.drawable.cmod_activity;
            case ANIMATION:
                return R.drawable.cmod_video;
            case WEBLINK:
                return R.drawable.cmod_web_links;
            case TEXT_BOOK:
                return R.drawable.cmod_textbook;
            case ASSESSMENT_PRACTICE_TESTS:
                return R.drawable.cmod_test;
            case ASSESSMENT_SUBJECTIVE_TESTS:
                return R.drawable.cmod_test;
            case ASSESSMENT_QUIZ:
                return R.drawable.cmod_quiz;
            case AUDIO:
                return R.drawable.cmod_play;
            case TSP:
                return R.drawable.cmod_tsp;
            case CONCEPT_MAP:
                return R.drawable.concept_map;
        }
        return -1;
    }

    /**
     * Returns the squared distance without a square root; (0,0) to (3,4) gives 25, so compare the
     * result with squared thresholds.
     */
    public static float dist(final float left, final float top, final float left2,
            final float top2) {
        final float dx = left - left2;
        final float dy = top - top2;
        return dx * dx + dy * dy;
    }
}
