/*
 * Turns touch gestures on the reader view into reader actions. Taps open bookmarks, notes, links
 * or images, horizontal flings turn pages, and long presses show the annotation toolbar. Each
 * handler first checks the controller's toolbar and search state, and those states take precedence
 * over the reading gestures.
 */
package com.altelin.ignitorreader.ignitorlite.epub;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.altelin.android.content.annotations.BookMark;

public class EpubGestureDetector extends GestureDetector.SimpleOnGestureListener {
  private BookController controller;

  public EpubGestureDetector(BookController controller) {
    super();
    this.controller = controller;
  }

  /**
   * Both limits must be exceeded on the same axis: the fling must travel more than 70 pixels and
   * move faster than 10 pixels per second.
   */
  private static final int SWIPE_MIN_DISTANCE = 70;
  private static final int SWIPE_THRESHOLD_VELOCITY = 10;

  @Override
  public boolean onDown(MotionEvent e) {
    return !controller.toolBarActive;
  }

  @Override
  public boolean onDoubleTap(MotionEvent e) {
    if (controller.toolBarActive) {
      controller.hideAnnotToolBar();
      return true;
    }
    else if (controller.isSearchActive()) {
      return false;
    }

    // Get View edge coordinates
    int raw_x=(int) e.getRawX();
    int raw_y=(int) e.getRawY();

    Rect visibleFrame = new Rect();
    controller.getViewHolder().webview.getWindowVisibleDisplayFrame(visibleFrame);

    int left = visibleFrame.left;
    int top = visibleFrame.top;

    raw_x = raw_x-left;
    raw_y = raw_y-top;

    controller.loadJS("ReadiumSDK.ifindimage("+raw_x+", "+raw_y+");");
    return true;
  }

 @Override
  public boolean onSingleTapConfirmed(MotionEvent e) {
    // The checks run in this order, so with sticky notes enabled every single tap opens the
    // annotation toolbar, even over a bookmark or link.
    if (controller.mStickyNotesEnabled){
      controller.showAnnotToolBar((int) e.getRawX(), (int) e.getRawY());
      return false;
    }
    else if (controller.toolBarActive) {
      return false;
    }
    else if (controller.isSearchActive()) {
      controller.hideSearchBar();
      return false;
    }

    // Get View edge coordinates
    int raw_x=(int) e.getRawX();
    int raw_y=(int) e.getRawY();

    Rect visibleFrame = new Rect();
    controller.getViewHolder().webview.getWindowVisibleDisplayFrame(visibleFrame);

    int left = visibleFrame.left;
    int top = visibleFrame.top;

    raw_x = raw_x-left;
    raw_y = raw_y-top;

    BookMark mark = controller.getViewHolder().webview.hitTest(raw_x, raw_y);
    if (mark != null) {
      // Type 2 is a note
      if (mark.getType() == BookMark.NOTE) {
        controller.showNoteDialog(mark);
      }
      else {
        controller.showBookMarkDialog(mark);
      }
      return true;
    }

    // With no bookmark under the tap, the page script is asked to look for a link at that point,
    // and false is returned either way.
    controller.loadJS("ReadiumSDK.ifindlink("+raw_x+", "+raw_y+");");

    return false;
  }

  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    if (controller.toolBarActive) {
      return false;
    }
    else if (controller.isSearchActive()) {
      return false;
    }

    // Horizontal movement is tested first. A leftward swipe turns to the right-hand page, and a
    // rightward swipe to the left-hand one.
    if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
      // Right to left
      controller.hideToolBars();
      controller.openPageRight();
      return true;
    }
    else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
      // Left to right
      controller.hideToolBars();
      controller.openPageLeft();
      return true;
    }
    else if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE
        && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
      // Bottom to up
      return true;
    }
    else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE
        && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
      // Up to bottom
      return true;
    }
    return false;
  }

  @Override
  public void onLongPress(MotionEvent e) {
    // A long press while the toolbar is up only hides it and does not show it again at the new
    // point.
    if (controller.toolBarActive) {
      controller.hideAnnotToolBar();
      return ;
    }
    controller.showAnnotToolBar((int) e.getRawX(), (int) e.getRawY());
  }
}
