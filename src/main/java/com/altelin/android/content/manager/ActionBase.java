package com.altelin.android.content.manager;

import android.content.Context;
import android.view.View;

import com.altelin.android.content.annotations.AnnotationBase;

/**
 * @see ActionPopup
 * 
 */
public abstract class ActionBase {
	protected Context context;
	private int imageResource;
	/**
	 * Defaults to 1 so coordinates are unscaled until setScale() is called.
	 */
	protected float scale = 1f;
	/**
	 * Offsets added after scaling when an action positions its own popup on screen.
	 */
	protected float scrollX, scrollY;
	private ActionCallback callback;
	protected View anchorView;
	protected AnnotationBase annot;
	
	/**
	 * basic constructor with android context to identify the application
	 * 
	 * @param context
	 */
	public ActionBase(Context context) {
		// annot stays null with this constructor, so run() must not touch it.
		this.context = context;
	}

	public ActionBase(Context context, AnnotationBase annot) {
		this.context = context;
		this.annot = annot;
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
	
	/**
	 * get icon resource for this action
	 * 
	 * @return icon resource
	 */
	public int getImageResource() {
		return imageResource;
	}

	/**
	 * set icon resource for this action
	 * 
	 * @param imageResource
	 *            icon resource
	 */
	public void setImageResource(int imageResource) {
		this.imageResource = imageResource;
	}

	/**
	 * scroll positions of the screen
	 * 
	 * @param scrollX the X scroll position
	 * @param scrollY the Y scroll
	 */
	public void setScrolls(float scrollX, float scrollY) {
		this.scrollX = scrollX;
		this.scrollY = scrollY;
	}
	
	/**
	 * gives a name for this action 
	 * 
	 * @return label name
	 */
	public abstract String getLabel();
	
	/**
	 * sets the notification callback
	 * 
	 * @param callback
	 */
	public void setListener(ActionCallback callback) {
		this.callback = callback;
	}

	/**
	 * run this action
	 */
	public abstract void run();
	
	/**
	 * notifies the callback, if any
	 */
	public void doNotify() {
		// Does nothing when no listener is set; ActionPopup.doNotify() has no such check.
		if (callback != null)
			callback.handleNotify();
	}

	/**
	 * callback notified when an action is done
	 * 
	 *
	 */
	public interface ActionCallback {
		/**
		 * call back method invoked on notification
		 *
		 */
		public void handleNotify();
	}
	
	
}
