/*
 * Drags the left caliper handle while the controller is locked: down captures the handle's layout
 * params, every third move sets its margins from the raw touch and passes them to the selection
 * helper as the first point, and up rebuilds the calipers from that selection.
 */
package com.altelin.Utils;

import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.altelin.android.content.manager.LPController;

public class LCalipListener implements View.OnTouchListener {

	private int downX, downY, repeater;
	private int iLeft, iTop;
	private LPController controller;

	RelativeLayout.LayoutParams lp = null;

	public LCalipListener(LPController controller) {
		this.controller = controller;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		try {

			if (!controller.locked)
				return false;

			// Moves put the handle left of the finger and vertically centred: a raw touch at (500,
			// 300) with a 40x60 handle gives margins (460, 270).
			int dx = controller.getViewHolder().lCalip.getWidth();
			int dy = controller.getViewHolder().lCalip.getHeight();

			int eventaction = event.getAction() & MotionEvent.ACTION_MASK;

			switch (eventaction) {

			case MotionEvent.ACTION_DOWN:

				downX = (int) event.getRawX();
				downY = (int) event.getRawY();
				lp = (RelativeLayout.LayoutParams) controller.getViewHolder().lCalip
						.getLayoutParams();
				iLeft = lp.leftMargin;
				iTop = lp.topMargin;
				return true;

			case MotionEvent.ACTION_UP:
				controller.setCalipersFromSelection();
				return true;

			case MotionEvent.ACTION_MOVE:
				// The counter is never reset, so the every-third rhythm carries over from one
				// gesture to the next.
				++repeater;
				// only every third move event updates the handle
				if ((repeater % 3) == 0) {
					int x = (int) event.getRawX();
					int y = (int) event.getRawY();

					lp.leftMargin = x - dx;
					lp.topMargin = y - dy / 2;

					controller.selectionHelper.setP1(lp.leftMargin, lp.topMargin);

					controller.getViewHolder().lCalip.requestLayout();
					controller.setCaliperHandles();
					return true;
				}
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return false;
	}
}
