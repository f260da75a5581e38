/*
 * Mirrors the left-handle listener for the right caliper handle and feeds the dragged margins to
 * the selection helper as the second point: down captures layout params, every third move
 * repositions the handle and refreshes the caliper handles, and up rebuilds the calipers from the
 * selection.
 */
package com.altelin.Utils;

import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.altelin.android.content.manager.LPController;

public class RCalipListener implements View.OnTouchListener {

	private int downX, downY, repeater;
	private int iLeft, iTop;

	private LPController controller;

	private RelativeLayout.LayoutParams rp = null;

	public RCalipListener(LPController controller) {
		this.controller = controller;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		try {
			if (!controller.locked)
				return false;

			int dx = controller.getViewHolder().rCalip.getWidth();
			int dy = controller.getViewHolder().rCalip.getHeight();

			int eventaction = event.getAction() & MotionEvent.ACTION_MASK;

			switch (eventaction) {

			case MotionEvent.ACTION_DOWN:

				downX = (int) event.getRawX();
				downY = (int) event.getRawY();
				// Later moves reuse rp from here; a move with no earlier down hits a null rp, and
				// the catch then returns false.
				rp = (RelativeLayout.LayoutParams) controller
						.getViewHolder().rCalip.getLayoutParams();
				iLeft = rp.leftMargin;
				iTop = rp.topMargin;
				return true;

			case MotionEvent.ACTION_UP:
				controller.setCalipersFromSelection();
				return true;

			case MotionEvent.ACTION_MOVE:
				++repeater;
				// only every third move event updates the handle
				if ((repeater % 3) == 0) {
					int x = (int) event.getRawX();
					int y = (int) event.getRawY();

					rp.leftMargin = x - dx;
					rp.topMargin = y - dy / 2;
					controller.selectionHelper.setP2(rp.leftMargin, rp.topMargin);
					controller.getViewHolder().rCalip.requestLayout();
					controller.setCaliperHandles();

				}

				// A move that updated the handle still breaks out to return false, so move events
				// are not reported as consumed.
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return false;
	}
}
