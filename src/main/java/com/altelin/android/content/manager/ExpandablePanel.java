/*
 * Turns one child view into a panel that a second child, the handle, opens and closes with a
 * height animation. The constructor reads the two child ids and the sizes from XML.
 * onFinishInflate then resolves the children, shrinks the content to the collapsed height and
 * wires the handle's click, and onMeasure records the content's full height on each pass. A click
 * on the handle animates the content's layout height between the collapsed height and that last
 * measured height, tells the listener, and flips the expanded flag.
 */
package com.altelin.android.content.manager;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

public class ExpandablePanel extends LinearLayout {
	/**
	 * Flipped as soon as a click starts its animation, so it holds the state being moved towards
	 * and decides which way the next click goes.
	 */
	private boolean mExpanded = false;
	private int mCollapsedHeight = 0;
	/**
	 * Full unconstrained content height from the latest onMeasure, used as the expand target.
	 */
	private int mContentHeight = 0;
	private int mAnimationDuration = 0;
	private View mHandle;
	private View mContent;
	private OnExpandListener mListener = new DefaultOnExpandListener();
	private final int mHandleId;
	private final int mContentId;

	public ExpandablePanel(Context context) {
		this(context, null);
	}

	public ExpandablePanel(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Load the expandable_panel styleable attributes specified in xml
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandablePanel, 0, 0);
		mCollapsedHeight = (int) a.getDimension(R.styleable.ExpandablePanel_collapsedHeight, 0.0f);
		mAnimationDuration = a.getInteger(R.styleable.ExpandablePanel_animationDuration, 500);
		int TempHandleId = a.getResourceId(R.styleable.ExpandablePanel_handle, 0);
		// Both ids are mandatory: a missing handle or content attribute makes inflation fail with
		// IllegalArgumentException before any child is looked up.
		if (TempHandleId == 0) { throw new IllegalArgumentException(
				"The handle attribute is required and must refer to a valid child."); }

		int TempContentId = a.getResourceId(R.styleable.ExpandablePanel_content, 0);
		if (TempContentId == 0) { throw new IllegalArgumentException(
				"The content attribute is required and must refer to a valid child."); }
		mHandleId = TempHandleId;
		mContentId = TempContentId;
		a.recycle();
	}

	/**
	 * The listener is called on every click without a null check, so pass a no-op implementation
	 * rather than null.
	 */
	public void setOnExpandListener(OnExpandListener pListener) {
		this.mListener = pListener;
	}

	public void setCollapsedHeight(int pHeight) {
		this.mCollapsedHeight = pHeight;
	}

	public void setAnimationDuration(int pAnimationDuration) {
		this.mAnimationDuration = pAnimationDuration;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Locate the handle and content views and add the specified handler.
		mHandle = findViewById(mHandleId);
		if (mHandle == null) { throw new IllegalArgumentException(
				"The handle attribute is must refer to an existing child."); }

		mContent = findViewById(mContentId);
		if (mContent == null) { throw new IllegalArgumentException(
				"The content attribute must refer to an existing child."); }

		// Set the height of the content to the "collapsed" height
		ViewGroup.LayoutParams lp = mContent.getLayoutParams();
		// Start closed: the content's layout height is forced to the collapsed height, overriding
		// whatever height the XML gave it.
		lp.height = mCollapsedHeight;
		mContent.setLayoutParams(lp);

		mHandle.setOnClickListener(new PanelToggler());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// First, measure how high content wants to be
		mContent.measure(widthMeasureSpec, MeasureSpec.UNSPECIFIED);
		mContentHeight = mContent.getMeasuredHeight();

		// If the content is shorter than the collapsed height there is nothing more to reveal, so
		// the handle leaves the layout; it returns once the content reaches that height.
		if (mContentHeight < mCollapsedHeight) {
			mHandle.setVisibility(View.GONE);
		} else {
			mHandle.setVisibility(View.VISIBLE);
		}
		// Then let the usual thing happen
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private class ExpandAnimation extends Animation {
		private final int mStartHeight;
		private final int mDeltaHeight;

		public ExpandAnimation(int pStartHeight, int pEndHeight) {
			mStartHeight = pStartHeight;
			mDeltaHeight = pEndHeight - pStartHeight;
		}

		@Override
		protected void applyTransformation(float pInterpolatedTime, Transformation t) {
			ViewGroup.LayoutParams lp = mContent.getLayoutParams();
			// Linear in interpolated time: going from 100 to 400 px, time 0.5 gives 100 + 300 ×
			// 0.5 = 250 px; collapsing uses a negative delta.
			lp.height = (int) (mStartHeight + mDeltaHeight * pInterpolatedTime);
			mContent.setLayoutParams(lp);
		}

		@Override
		public boolean willChangeBounds() {
			return true;
		}
	}

	private class PanelToggler implements OnClickListener {
		public void onClick(View v) {
			Animation a;
			if (mExpanded) {
				a = new ExpandAnimation(mContentHeight, mCollapsedHeight);
				mListener.onCollapse(mHandle, mContent);
			} else {
				a = new ExpandAnimation(mCollapsedHeight, mContentHeight);
				mListener.onExpand(mHandle, mContent);
			}
			a.setDuration(mAnimationDuration);
			mContent.startAnimation(a);
			mExpanded = !mExpanded;
		}
	}

	public interface OnExpandListener {
		public void onExpand(View handle, View content);

		public void onCollapse(View handle, View content);
	}

	private class DefaultOnExpandListener implements OnExpandListener {
		public void onCollapse(View handle, View content) {
		}

		public void onExpand(View handle, View content) {
		}
	}
}
