/*
 * Drags the right selection caliper while the annotation toolbar is active and ignores touches
 * otherwise. ACTION_DOWN stores the raw touch point and the caliper's starting margins, and later
 * MOVE and UP events offset those margins by how far the finger has moved. A position inside the
 * bounds is written back, passed to selectionHelper.setP2 as the selection end, and followed by
 * setHandles so the handles are redrawn.
 */
package com.altelin.ignitorreader.ignitorlite.epub;

import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.altelin.ignitorreader.ignitorlite.BaseController;

public class RCalipListener  implements View.OnTouchListener {
    private BaseController controller;

    public RCalipListener(BaseController controller) {
      this.controller=controller;
    }

    /**
     * Captured on ACTION_DOWN and reused for the rest of the drag, so MOVE and UP rely on a prior
     * down event.
     */
    private RelativeLayout.LayoutParams rightCalipParams = null;
    private int downX;
    private int downY;
    private int initialLeft;
    private int initialTop;

    /**
     * Shared across drags and never reset, so thinning continues counting from the previous
     * gesture.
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
                rightCalipParams = (RelativeLayout.LayoutParams) controller.getViewHolder().rCalip
                        .getLayoutParams();
                initialLeft = rightCalipParams.leftMargin;
                initialTop = rightCalipParams.topMargin;
                break;

            case MotionEvent.ACTION_MOVE:
                // only every third move event is handled
                if ((++repeater % 3) != 0) {
                    return false;
                }
            // A processed move falls through here and is positioned exactly like the final lift.
            case MotionEvent.ACTION_UP:
                final int x = (int) ev.getRawX();
                final int y = (int) ev.getRawY();
                // keep the caliper on screen, hence the lower limit of 4
                int left = initialLeft + (x - downX);
                int top = initialTop + (y - downY);
                // Both limits are strict: a left or top of exactly 4, maxWidth or maxHeight leaves
                // the caliper unmoved.
                if (left > 4 && top > 4 && left < controller.maxWidth
                        && top < controller.maxHeight) {
                    rightCalipParams.leftMargin = left;
                    rightCalipParams.topMargin = top;

                    // Feeds the end point of the selection, where the left caliper feeds the start
                    // point via setP1.
                    controller.selectionHelper.setP2(rightCalipParams.leftMargin,
                            rightCalipParams.topMargin);

                    // update layout params on local reference
                    controller.getViewHolder().rCalip.requestLayout();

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
