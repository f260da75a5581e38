// Stand-in for com.nhaarman.supertooltips.ToolTipView (supertooltips is not on Maven Central):
// a bubble with a pointer above and below its content, placed next to the view it points at,
// shown and removed with a nineoldandroids animation.
package com.nhaarman.supertooltips;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Builds its views in code instead of inflating the library's layout from resources. The pointers,
 * frames and shadow are plain colored views sized in fixed pixels: pointers 16 by 8, frames 4
 * high, shadow 2. The tooltip's colour reaches only the content holder. Nothing is placed until
 * the first pre-draw has taken the content width and the view has a parent.
 */
public class ToolTipView extends LinearLayout implements ViewTreeObserver.OnPreDrawListener, View.OnClickListener {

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

    public ToolTipView(final Context context) {
        super(context);
        setOrientation(VERTICAL);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mTopPointerView = new ImageView(context);
        mTopPointerView.setImageDrawable(new ColorDrawable(Color.WHITE));
        addView(mTopPointerView, new LayoutParams(16, 8));

        mTopFrame = new View(context);
        mTopFrame.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        addView(mTopFrame, new LayoutParams(LayoutParams.MATCH_PARENT, 4));

        mContentHolder = new FrameLayout(context);
        mToolTipTV = new TextView(context);
        mContentHolder.addView(mToolTipTV);
        addView(mContentHolder, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mBottomFrame = new View(context);
        mBottomFrame.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        addView(mBottomFrame, new LayoutParams(LayoutParams.MATCH_PARENT, 4));

        mBottomPointerView = new ImageView(context);
        mBottomPointerView.setImageDrawable(new ColorDrawable(Color.WHITE));
        addView(mBottomPointerView, new LayoutParams(16, 8));

        mShadowView = new View(context);
        mShadowView.setBackgroundDrawable(new ColorDrawable(Color.GRAY));
        addView(mShadowView, new LayoutParams(LayoutParams.MATCH_PARENT, 2));

        setOnClickListener(this);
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

    public void setToolTip(final ToolTip toolTip, final View view) {
        mToolTip = toolTip;
        mView = view;
        if (mToolTip.getText() != null) {
            mToolTipTV.setText(mToolTip.getText());
        } else if (mToolTip.getTextResId() != 0) {
            mToolTipTV.setText(mToolTip.getTextResId());
        }
        if (mToolTip.getTypeface() != null) {
            mToolTipTV.setTypeface(mToolTip.getTypeface());
        }
        if (mToolTip.getTextColor() != 0) {
            mToolTipTV.setTextColor(mToolTip.getTextColor());
        }
        if (mToolTip.getColor() != 0) {
            mContentHolder.setBackgroundDrawable(new ColorDrawable(mToolTip.getColor()));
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

    /** Replaces the text view with the given content. */
    public void setContentView(final View view) {
        mContentHolder.removeAllViews();
        if (view.getParent() != null) {
            ((ViewManager) view.getParent()).removeView(view);
        }
        mContentHolder.addView(view);
    }

    /** Places the tooltip above its view, or below it when there is no room above. */
    protected void applyToolTipPosition() {
        if (mView == null || getParent() == null) {
            return;
        }
        final int[] masterViewScreenPosition = new int[2];
        mView.getLocationOnScreen(masterViewScreenPosition);
        final int[] parentScreenPosition = new int[2];
        ((View) getParent()).getLocationOnScreen(parentScreenPosition);

        mRelativeMasterViewX = masterViewScreenPosition[0] - parentScreenPosition[0];
        mRelativeMasterViewY = masterViewScreenPosition[1] - parentScreenPosition[1];
        final int relativeMasterViewCenterX = mRelativeMasterViewX + mView.getWidth() / 2;

        int toolTipViewAboveY = mRelativeMasterViewY - getHeight();
        int toolTipViewBelowY = Math.max(0, mRelativeMasterViewY + mView.getHeight());
        int toolTipViewX = Math.max(0, relativeMasterViewCenterX - mWidth / 2);
        int parentWidth = ((View) getParent()).getWidth();
        if (parentWidth > 0 && toolTipViewX + mWidth > parentWidth) {
            toolTipViewX = parentWidth - mWidth;
        }
        setPointerCenterX(relativeMasterViewCenterX);

        final boolean showBelow = toolTipViewAboveY < 0;
        mTopPointerView.setVisibility(showBelow ? VISIBLE : GONE);
        mBottomPointerView.setVisibility(showBelow ? GONE : VISIBLE);
        int toolTipViewY = showBelow ? toolTipViewBelowY : toolTipViewAboveY;

        if (mToolTip.getAnimationType() == ToolTip.AnimationType.NONE) {
            ViewHelper.setTranslationY(this, toolTipViewY);
            ViewHelper.setTranslationX(this, toolTipViewX);
        } else {
            Collection<Animator> animators = new ArrayList<Animator>(5);
            if (mToolTip.getAnimationType() == ToolTip.AnimationType.FROM_MASTER_VIEW) {
                animators.add(ObjectAnimator.ofFloat(this, "translationY", mRelativeMasterViewY + mView.getHeight() / 2 - getHeight() / 2, toolTipViewY));
                animators.add(ObjectAnimator.ofFloat(this, "translationX", mRelativeMasterViewX + mView.getWidth() / 2 - mWidth / 2, toolTipViewX));
            } else if (mToolTip.getAnimationType() == ToolTip.AnimationType.FROM_TOP) {
                animators.add(ObjectAnimator.ofFloat(this, "translationY", 0, toolTipViewY));
            }
            animators.add(ObjectAnimator.ofFloat(this, "scaleX", 0, 1));
            animators.add(ObjectAnimator.ofFloat(this, "scaleY", 0, 1));
            animators.add(ObjectAnimator.ofFloat(this, "alpha", 0, 1));
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(animators);
            animatorSet.start();
        }
    }

    /** Moves both pointers so their centre is at the given x, relative to the tooltip. */
    public void setPointerCenterX(final int pointerCenterX) {
        int pointerWidth = Math.max(mTopPointerView.getMeasuredWidth(), mBottomPointerView.getMeasuredWidth());
        float x = pointerCenterX - pointerWidth / 2 - ViewHelper.getX(this);
        ViewHelper.setX(mTopPointerView, x);
        ViewHelper.setX(mBottomPointerView, x);
    }

    /** Removes the tooltip from its layout, with the leaving animation unless it has none. */
    public void remove() {
        if (mToolTip == null || mToolTip.getAnimationType() == ToolTip.AnimationType.NONE) {
            if (getParent() != null) {
                ((ViewManager) getParent()).removeView(this);
            }
            return;
        }
        Collection<Animator> animators = new ArrayList<Animator>(5);
        animators.add(ObjectAnimator.ofFloat(this, "scaleX", 1, 0));
        animators.add(ObjectAnimator.ofFloat(this, "scaleY", 1, 0));
        animators.add(ObjectAnimator.ofFloat(this, "alpha", 1, 0));
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        animatorSet.addListener(new DisappearanceAnimatorListener());
        animatorSet.start();
    }

    @Override
    public void onClick(final View view) {
        remove();
    }

    /** Takes the tooltip out of its layout once the leaving animation ends. */
    public class DisappearanceAnimatorListener implements Animator.AnimatorListener {
        public DisappearanceAnimatorListener() {
        }

        @Override
        public void onAnimationStart(final Animator animation) {
        }

        @Override
        public void onAnimationEnd(final Animator animation) {
            if (getParent() != null) {
                ((ViewManager) getParent()).removeView(ToolTipView.this);
            }
        }

        @Override
        public void onAnimationCancel(final Animator animation) {
        }

        @Override
        public void onAnimationRepeat(final Animator animation) {
        }
    }

    /** Leaves the tooltip at its final place once the showing animation ends. */
    public class AppearanceAnimatorListener implements Animator.AnimatorListener {
        private final float mToolTipViewX;
        private final float mToolTipViewY;

        public AppearanceAnimatorListener(final float toolTipViewX, final float toolTipViewY) {
            mToolTipViewX = toolTipViewX;
            mToolTipViewY = toolTipViewY;
        }

        @Override
        public void onAnimationStart(final Animator animation) {
        }

        @Override
        public void onAnimationEnd(final Animator animation) {
            ViewHelper.setX(ToolTipView.this, mToolTipViewX);
            ViewHelper.setY(ToolTipView.this, mToolTipViewY);
        }

        @Override
        public void onAnimationCancel(final Animator animation) {
        }

        @Override
        public void onAnimationRepeat(final Animator animation) {
        }
    }
}
