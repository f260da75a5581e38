/*
 * Wraps a LinearLayout track in a focusable PopupWindow and adds one padded TextView per
 * ActionItem, in the order added. Orientation 1 lays the track out vertically, and any other value
 * horizontally. A click reports the item's position and action id, then dismisses the popup.
 */
package com.altelin.common.reports.dashboard.dropdown;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Drop-down list of ActionItems shown under an anchor view; a tap reports the item to the listener
 * and closes the list.
 */
public class QuickAction {

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	private final Context context;
	private final LinearLayout track;
	private final PopupWindow window;
	private final ArrayList<ActionItem> actionItems = new ArrayList<ActionItem>();
	private OnActionItemClickListener listener;

	public QuickAction(Context context, int orientation) {
		this.context = context;
		track = new LinearLayout(context);
		track.setOrientation(orientation == 1 ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
		window = new PopupWindow(track, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		this.listener = listener;
	}

	public void addActionItem(final ActionItem action) {
		// The position is the list size before adding, so it equals the item's index in
		// getActionItem and the first item is 0.
		final int pos = actionItems.size();
		actionItems.add(action);
		TextView item = new TextView(context);
		item.setText(action.getTitle());
		item.setPadding(20, 20, 20, 20);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener set, a tap only closes the list.
				if (listener != null)
					listener.onItemClick(QuickAction.this, pos, action.getActionId());
				window.dismiss();
			}
		});
		track.addView(item);
	}

	public ActionItem getActionItem(int index) {
		return actionItems.get(index);
	}

	public void show(View anchor) {
		window.showAsDropDown(anchor);
	}
}
