/*
 * Drags the left selection caliper while the annotation toolbar is active; touches are ignored
 * otherwise. ACTION_DOWN records the raw touch point and the caliper's starting margins, then MOVE
 * and UP events shift the margins by the finger's displacement. An accepted position becomes the
 * selection start through selectionHelper.setP1, after which the controller redraws the handles
 * with setHandles. Move events are thinned to every third one.
 */
package com.altelin.ignitorreader.ignitorlite.epub;

import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.altelin.ignitorreader.ignitorlite.BaseController;

public class LCalipListener  implements View.OnTouchListener{
    private BaseController controller;
    public LCalipListener(BaseController controller) {
       this.controller=controller;
    }

    /**
     * Set on ACTION_DOWN and reused by the later MOVE and UP events of the same drag, so a down
     * event must come first.
     */
    RelativeLayout.LayoutParams lp = null;
    private int downX;
    private int downY;
    private int initialLeft;
    private int initialTop;

    /**
     * Counts move events across all drags; it is never reset.
     */
    private int repeater;

    public boolean onTouch(View view, MotionEvent ev) {
        if (!controller.toolBarActive) {
            return false;
        }
        final int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) ev.getRawX();
                downY = (int) ev.getRawY();
                lp = (RelativeLayout.LayoutParams) controller.getViewHolder().lCalip
                        .getLayoutParams();
                initialLeft = lp.leftMargin;
                initialTop = lp.topMargin;
                break;

            case MotionEvent.ACTION_MOVE:
                // only every third move event is handled
                if ((++repeater % 3) != 0) {
                    return false;
                }
            // A processed move falls through into the same positioning code as the final lift.
            case MotionEvent.ACTION_UP:
                final int x = (int) ev.getRawX();
                final int y = (int) ev.getRawY();

                // Example: initialLeft 100, downX 300, current x 340 gives left 140.
                int left = initialLeft + (x - downX);
                int top = initialTop + (y - downY);
                // keep the caliper within the screen
                if (left > 4 && top > 4 && left < controller.maxWidth
                        && top < controller.maxHeight) {
                    lp.leftMargin = left;
                    lp.topMargin = top;

                    controller.selectionHelper.setP1(lp.leftMargin,
                            lp.topMargin);

                    // update layout params on local reference
                    controller.getViewHolder().lCalip.requestLayout();

                    // actual update
                    controller.setHandles();
                }
                break;

            default:
                return false;
        }
        return true;
    }
}
