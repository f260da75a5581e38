package com.altelin.android.content.manager;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.altelin.android.content.annotations.AnnotationBase;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class ActionPopup {
	private ArrayList<ActionBase> actions = new ArrayList<ActionBase>();
	private boolean intDismiss;
	private LinearLayout layout;
	/**
	 * cx, cy are the shape's top-left in screen coordinates and w, h its size; the popup opens at
	 * its right edge.
	 */
	private float cx, cy, w, h, dx, dy, scale;
	private PopupWindow pw;
	private View anchorView;
	private AnnotationBase annot;
	private ActionBase.ActionCallback listener;
	private Context context;

	/**
	 * basic constructor to show a pop up for a particular rectangular shape
	 * @param anchorView the android resource which this pop up should be attached to
	 * @param listener callback notified by the pop up
	 * @param context  the android context for application
	 * @param rect	shape on the screen 
	 * @param scale	the scale of the pop up
	 * @param dx shift in x axis
	 * @param dy shift in Y
	 */
	public ActionPopup(View anchorView, ActionBase.ActionCallback listener,
			Context context, RectF rect, float scale, float dx, float dy) {
		this.anchorView = anchorView;
		this.listener = listener;
		this.context = context;
		this.scale = scale;
		this.dx = dx;
		this.dy = dy;
		w = rect.width();
		h = rect.height();
		// The rectangle is used unscaled and only shifted, e.g. left 10.7 with dx 5 gives cx 15.
		cx = (int) (rect.left + dx);
		cy = (int) (rect.top + dy);
		// No actions are added here; callers add them with addAction().
		init(false);
	}

	/**
	 * basic constructor to show a pop up for a particular shape
	 * @param anchorView the android resource which this pop up should be attached to
	 * @param listener callback notified by the pop up
	 * @param context  the android context for application
	 * @param annot	shape on the screen
	 * @param scale	the scale of the pop up
	 * @param dx shift in x axis
	 * @param dy shift in Y
	 */
	
	public ActionPopup(View anchorView, ActionBase.ActionCallback listener,
			Context context, AnnotationBase annot, float scale, float dx,
			float dy) {
		this.anchorView = anchorView;
		this.listener = listener;
		this.context = context;
		this.annot = annot;
		this.scale = scale;
		this.dx = dx;
		this.dy = dy;
		RectF rect = annot.getHomingRect();
		w = rect.width() * scale;
		h = rect.height() * scale;
		// Scaled, then shifted, e.g. left 20, scale 1.5, dx 10 gives cx 40.
		cx = (int) (rect.left * scale + dx);
		cy = (int) (rect.top * scale + dy);
		init(true);
	}

	private void init(boolean hasActions) {
		ViewGroup.LayoutParams lp_T = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layout = new LinearLayout(context);
		layout.setLayoutParams(lp_T);
		layout.setFocusable(true);
		layout.setOrientation(LinearLayout.VERTICAL);
		if (hasActions)
			addActions();
	}

	
	/**
	 * displays the pop up 
	 */
	public void show() {
		// show() must run before any action label is tapped, because the click handler dismisses
		// pw.
		intDismiss = false;
		pw = new PopupWindow(layout);
		pw.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		pw.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

		int OFFSET_X = (int) (cx + w);
		int OFFSET_Y = (int) (cy);

		// Not focusable but touchable outside, so taps outside arrive as ACTION_OUTSIDE and
		// dismiss the popup.
		pw.setFocusable(false);

		pw.setTouchable(true);
		pw.setOutsideTouchable(true);
		pw.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					pw.dismiss();
					return true;
				}
				return false;
			}
		});
		pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// intDismiss is set only by an action tap or closeAll(), so only an outside tap
				// notifies here; each show() clears it.
				if (!intDismiss)
					doNotify();
			}
		});
		pw.showAtLocation(anchorView, Gravity.NO_GRAVITY, OFFSET_X, OFFSET_Y);
	}

	/**
	 * Adds all the actions to the existing shape
	 */
	public void addActions() {
		this.addAction(new ColorChooserAction(context, annot));
		this.addAction(new OpacityChooserAction(context, annot));
		this.addAction(new AnnotDeleteAction(context, annot));
	}

	/**
	 * used to add a seperator between two actions
	 */
	public void addSeperator() {
		// A one-pixel white line across the full width, added only between actions and never
		// before the first.
		ViewGroup.LayoutParams lp_S = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 1);
		ImageView v = new ImageView(context);
		v.setBackgroundColor(Color.WHITE);
		layout.addView(v, lp_S);
	}

	/**
	 * adds one action to the pop up
	 * @param action to be displayed
	 */
	public void addAction(final ActionBase action) {

		// addSeperator
		if (!actions.isEmpty())
			addSeperator();
		actions.add(action);
		action.setScale(scale);
		action.setScrolls(dx, dy);
		action.setListener(listener);
		action.setAnchorView(anchorView);

		ViewGroup.LayoutParams lp_T = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		TextView tv = new TextView(context);
		tv.setText(action.getLabel());
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(18);
		tv.setBackgroundColor(Color.BLACK);

		tv.setPadding(6, 8, 6, 8);

		tv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The flag is set before dismissing so onDismiss does not notify; the action
				// notifies itself after it runs.
				intDismiss = true;
				pw.dismiss();
				action.run();
			}
		});
		layout.addView(tv, lp_T);
		
	}

	/**
	 * notifies the listener
	 */
	public void doNotify() {
		// listener must be non-null here.
		listener.handleNotify();
	}

	/**
	 * close the pop up 
	 */
	public void closeAll() {
		if (pw != null) {
			intDismiss = true;
			pw.dismiss();
		}
	}
}
