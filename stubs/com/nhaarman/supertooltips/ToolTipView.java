// Replacement for the supertooltips library's ToolTipView (not served): a bubble with a pointer
// above and below its content, placed over a master view once its size is known.
package com.nhaarman.supertooltips;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.view.ViewHelper;

public class ToolTipView extends LinearLayout implements ViewTreeObserver.OnPreDrawListener {

    protected ImageView mTopPointerView;
    protected View mTopFrame;
    protected ViewGroup mContentHolder;
    protected TextView mToolTipTV;
    protected View mBottomFrame;
    protected ImageView mBottomPointerView;
    protected View mShadowView;

    protected ToolTip mToolTip;
    protected View mView;

    protected boolean mDimensionsKnown;
    protected int mRelativeMasterViewY;
    protected int mRelativeMasterViewX;
    protected int mWidth;

    public ToolTipView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        mTopPointerView = new ImageView(context);
        mTopPointerView.setImageDrawable(new ColorDrawable(Color.WHITE));
        mTopFrame = new View(context);
        mTopFrame.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        FrameLayout holder = new FrameLayout(context);
        mContentHolder = holder;
        mToolTipTV = new TextView(context);
        holder.addView(mToolTipTV);
        mBottomFrame = new View(context);
        mBottomFrame.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        mBottomPointerView = new ImageView(context);
        mBottomPointerView.setImageDrawable(new ColorDrawable(Color.WHITE));
        mShadowView = new View(context);
        mShadowView.setBackgroundDrawable(new ColorDrawable(Color.GRAY));
        addView(mTopPointerView, 20, 10);
        addView(mTopFrame, LayoutParams.MATCH_PARENT, 2);
        addView(mContentHolder);
        addView(mBottomFrame, LayoutParams.MATCH_PARENT, 2);
        addView(mBottomPointerView, 20, 10);
        addView(mShadowView, LayoutParams.MATCH_PARENT, 2);
        setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        getViewTreeObserver().addOnPreDrawListener(this);
    }

    @Override
    public boolean onPreDraw() {
        getViewTreeObserver().removeOnPreDrawListener(this);
        mDimensionsKnown = true;
        mWidth = mContentHolder.getWidth();
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = mWidth;
        setLayoutParams(layoutParams);
        if (mToolTip != null) {
            applyToolTipPosition();
        }
        return true;
    }

    public void setToolTip(ToolTip toolTip, View view) {
        mToolTip = toolTip;
        mView = view;
        if (mToolTip.getText() != null) {
            mToolTipTV.setText(mToolTip.getText());
        } else if (mToolTip.getTextResId() != 0) {
            mToolTipTV.setText(mToolTip.getTextResId());
        }
        if (mToolTip.getContentView() != null) {
            setContentView(mToolTip.getContentView());
        }
        if (!mToolTip.shouldShowShadow()) {
            mShadowView.setVisibility(GONE);
        }
        if (mDimensionsKnown) {
            applyToolTipPosition();
        }
    }

    public void setContentView(View view) {
        mContentHolder.removeAllViews();
        mContentHolder.addView(view);
    }

    public void setPointerCenterX(int pointerCenterX) {
        int pointerWidth = Math.max(mTopPointerView.getWidth(), mBottomPointerView.getWidth());
        ViewHelper.setX(mTopPointerView, pointerCenterX - pointerWidth / 2 - (int) getX());
        ViewHelper.setX(mBottomPointerView, pointerCenterX - pointerWidth / 2 - (int) getX());
    }

    /** Places the tooltip above the master view, or below it when there is no room above. */
    protected void applyToolTipPosition() {
        int[] masterLocation = new int[2];
        mView.getLocationOnScreen(masterLocation);
        int[] parentLocation = new int[2];
        ((View) getParent()).getLocationOnScreen(parentLocation);
        mRelativeMasterViewX = masterLocation[0] - parentLocation[0];
        mRelativeMasterViewY = masterLocation[1] - parentLocation[1];
        int pointerCenterX = mRelativeMasterViewX + mView.getWidth() / 2;
        int x = Math.max(0, pointerCenterX - mWidth / 2);
        int y = mRelativeMasterViewY - getHeight();
        boolean inverted = y < 0;
        if (inverted) {
            y = mRelativeMasterViewY + mView.getHeight();
        }
        mTopPointerView.setVisibility(inverted ? VISIBLE : GONE);
        mBottomPointerView.setVisibility(inverted ? GONE : VISIBLE);
        ViewHelper.setX(this, x);
        ViewHelper.setY(this, y);
        setPointerCenterX(pointerCenterX);
    }

    public void remove() {
        if (getParent() != null) {
            ((ViewManager) getParent()).removeView(this);
        }
    }

    protected class AppearanceAnimatorListener extends AnimatorListenerAdapter {
        private final float x, y;

        public AppearanceAnimatorListener(float x, float y) {
            this.x = x;
            this.y = y;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            ViewHelper.setX(ToolTipView.this, x);
            ViewHelper.setY(ToolTipView.this, y);
        }
    }

    protected class DisappearanceAnimatorListener extends AnimatorListenerAdapter {
        @Override
        public void onAnimationEnd(Animator animation) {
            if (getParent() != null) {
                ((ViewManager) getParent()).removeView(ToolTipView.this);
            }
        }
    }
}
