/*
 * Tooltip view that can point at a screen rectangle instead of a master view, and uses the
 * superclass behaviour whenever a master view (mView) is set. CustomToolTipLayout creates it and
 * calls setToolTip(toolTip, rect), which copies text, typeface, colours, content view and shadow
 * setting onto the child views. When the view is about to draw, onPreDraw pins the layout width
 * and calls applyToolTipPosition. That method converts the rect into parent coordinates, picks an
 * x that keeps the tooltip inside the parent, and places it above the rect, or below when there is
 * no room, then animates it in. remove plays the reverse animation, or detaches at once when the
 * animation type is NONE.
 */
package com.altelin.ToolTips;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.RelativeLayout;

import com.nhaarman.supertooltips.ToolTip;
import com.nhaarman.supertooltips.ToolTipView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class CustomToolTipView extends ToolTipView {

    /**
     * Target rectangle in screen coordinates, since applyToolTipPosition subtracts the parent's
     * on-screen location from its left and top. It must be set through setToolTip before
     * positioning or removal without a master view, because both read it.
     */
    private Rect mRect;
    private float mDeltaX;
    private float mDeltaY;



    @SuppressLint("NewApi")
    public CustomToolTipView(Context context) {
        super(context);
    }



    @Override
    @SuppressLint("NewApi")
    public boolean onPreDraw() {
        // Unregistered first so the measuring and placement below run on the first pre-draw pass
        // only.
        getViewTreeObserver().removeOnPreDrawListener(this);
        mDimensionsKnown = true;
        // The width comes from the content holder, and the layout width is pinned to it so later
        // layouts keep the tooltip that wide. mWidth also drives the horizontal clamping in
        // applyToolTipPosition.
        mWidth = mContentHolder.getWidth();

        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = mWidth;
        setLayoutParams(layoutParams);

        // With no tooltip yet, placement waits for setToolTip, which positions the view now that
        // mDimensionsKnown is true.
        if (mToolTip != null) {
            applyToolTipPosition();
        }

        // Returning true lets the current draw pass go ahead.
        return true;
    }

    @Override
    @SuppressLint({"NewApi", "WrongCall" })
    public void remove() {
        // Anchored to a view, so the superclass handles the whole removal.
        if(mView!=null){
            super.remove();
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
            setX(lp.leftMargin);
            setY(lp.topMargin);
            lp.leftMargin = 0;
            lp.topMargin = 0;
            setLayoutParams(lp);
        }

        // With no animation the view is detached from its parent at once; a null parent is
        // skipped.
        if (mToolTip.getAnimationType() == ToolTip.AnimationType.NONE) {
            if (getParent() != null) {
                ((ViewManager) getParent()).removeView(this);
            }
        } else {
            // All animators run together, and the end of the set is handled by
            // DisappearanceAnimatorListener.
            Collection<Animator> animList = new ArrayList<Animator>(5);
            if (mToolTip.getAnimationType() == ToolTip.AnimationType.FROM_MASTER_VIEW ) {
                // Shrinks back towards the rect's centre, using mRelativeMasterViewX/Y from
                // applyToolTipPosition, so that method must have run first. The target is the
                // rect's centre in parent coordinates minus half the tooltip's size. For example,
                // X 100, rect width 60 and mWidth 200 give 100 + 30 - 100 = 30.
                animList.add(ObjectAnimator.ofInt(this, "translationY", (int)getY(), mRelativeMasterViewY + mRect.height()/2 - (getHeight() / 2)));
                animList.add(ObjectAnimator.ofInt(this, "translationX", (int)getX(), mRelativeMasterViewX + mRect.width()/2 - (mWidth / 2)));
            } else {
                // Other animation types slide back to translationY 0 while shrinking and fading.
                animList.add(ObjectAnimator.ofFloat(this, "translationY", getY(), 0));
            }
            animList.add(ObjectAnimator.ofFloat(this, "scaleX", 1, 0));
            animList.add(ObjectAnimator.ofFloat(this, "scaleY", 1, 0));
            animList.add(ObjectAnimator.ofFloat(this, "alpha", 1, 0));
            AnimatorSet animSet = new AnimatorSet();
            animSet.playTogether(animList);
            animSet.addListener(new DisappearanceAnimatorListener());
            animSet.start();
        }
    }

    // Positions the tooltip below the rect's center, or above it when it would leave the parent.
    private void applyToolTipPositionOnRect() {
        View parent = (View) getParent();
        int parentHeight = parent.getHeight();
        int parentWidth = parent.getWidth();
        float centerX = mRect.centerX();
        float y = mRect.bottom;
        if (mWidth > 0) {
            float right = mWidth / 2 + centerX;
            float maxX = parentWidth;
            float x;
            if (right > maxX) {
                x = maxX - 10;
            } else {
                x = centerX;
            }
            boolean inverted;
            if (mRect.top - getHeight() < 0) {
                y = mRect.top - getHeight();
                inverted = true;
            } else {
                if (mRect.bottom + getHeight() > parentHeight) {
                    y = mRect.top + getHeight();
                }
                inverted = false;
            }

            setX(x);
            setY(y);

            setPointerCenterX((int) centerX);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                ViewHelper.setAlpha(mTopPointerView,(inverted ? 1 : 0));
                ViewHelper.setAlpha(mBottomPointerView,(inverted ? 0 : 1));
            } else {
                mTopPointerView.setVisibility(inverted ? VISIBLE : GONE);
                mBottomPointerView.setVisibility(inverted ? GONE : VISIBLE);
            }
            if (mToolTip.getAnimationType() == ToolTip.AnimationType.NONE) {
                ViewHelper.setTranslationY(this, y);
                ViewHelper.setTranslationX(this, x);
            } else {
                Collection<Animator> animList = new ArrayList<Animator>(5);
                if (mToolTip.getAnimationType() == ToolTip.AnimationType.FROM_MASTER_VIEW ) {
                    animList.add(ObjectAnimator.ofInt(this, "translationY", mRect.height()/2, (int) y));
                    animList.add(ObjectAnimator.ofInt(this, "translationX", mRect.width()/2, (int) x));
                } else if (mToolTip.getAnimationType() == ToolTip.AnimationType.FROM_TOP) {
                    animList.add(ObjectAnimator.ofFloat(this, "translationY", 0, y));
                }
                animList.add(ObjectAnimator.ofFloat(this, "scaleX", 0, 1));
                animList.add(ObjectAnimator.ofFloat(this, "scaleY", 0, 1));
                animList.add(ObjectAnimator.ofFloat(this, "alpha", 0, 1));
                AnimatorSet animSet = new AnimatorSet();
                animSet.playTogether(animList);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    animSet.addListener(new AppearanceAnimatorListener(x, y));
                }
                animSet.start();
            }
        }
    }

    @Override
    protected void applyToolTipPosition() {
        // With a master view the superclass computes the position from that view.
        if (mView != null ) {
            super.applyToolTipPosition();
            return;
        }
        View parent = (View) getParent();
        int parentHeight = 0;
        int parentWidth = 0;
        int x, y;
        int[] location = new int[2];
        int[] slocation = {mRect.left, mRect.top};
        Rect r = mRect;
        // Without a parent there is nothing to measure against, so the method returns without
        // placing the view.
        if (parent == null) return;
        parent.getLocationOnScreen(location);
        parentHeight = ((View) getParent()).getHeight();



        parentWidth = ((View) getParent()).getWidth();

        int masterViewWidth = r.width();
        int masterViewHeight = r.height();
        boolean inverted = false;

        // The rect's top-left converted from screen to parent coordinates. These fields are kept
        // so that remove can reuse them for the FROM_MASTER_VIEW exit animation.
        mRelativeMasterViewX = slocation[0]-location[0];
        mRelativeMasterViewY = slocation[1]-location[1];


        // x starts at the rect's horizontal centre, which is kept as the pointer position; y puts
        // the tooltip's bottom edge on the rect's top.
        x = mRelativeMasterViewX + ((masterViewWidth / 2)) ;
        y = mRelativeMasterViewY - getHeight() ;
        int minimumYTranslation = 0;

        int pointerCenterX = x;
        // Fallback y for when there is no room above: the rect's bottom edge, never below 0.
        int y_bottom = Math.max(minimumYTranslation, mRelativeMasterViewY  + masterViewHeight );
        // First centres the tooltip on the rect, with x kept at 0 or more and the right edge at
        // r.right or less.
        x = Math.max(0, x - mWidth / 2);
        if (x + mWidth > r.right) {
            x = r.right - mWidth;
        }
        // Left-aligns the tooltip with the rect when it fits in the parent's width, otherwise
        // right-aligns it when x stays positive. For example, parent 720, rect x 600 and width
        // 100, mWidth 300: 600 + 300 > 720, so x = 600 + 100 - 300 = 400.
        if(mRelativeMasterViewX + mWidth < parentWidth){
            x = mRelativeMasterViewX;
        }  else if(mRelativeMasterViewX + masterViewWidth - mWidth > 0){
            x= mRelativeMasterViewX + masterViewWidth - mWidth;
        }

        // A pointer that falls inside the tooltip stays on the rect's centre. Otherwise the
        // pointer is centred on the tooltip.
        if (x + mWidth <= pointerCenterX) {
            pointerCenterX = x + mWidth / 2;
        }

        // Keeps the pointer off the tooltip's edges: within 10 px of the left edge it moves 20 px
        // right, and within 10 px of the right edge it moves 20 px left.
        if (pointerCenterX - x < 10) {
            pointerCenterX= pointerCenterX + 20;
        } else if (x + getWidth() - pointerCenterX < 10) {
            pointerCenterX= pointerCenterX - 20;
        }


        // A negative y would put the tooltip above the parent's top, so it flips below the rect
        // and the pointer switches sides.
        if (y < 0) {
            y = y_bottom;
            inverted = true;
        }

        setX(x);
        setY(y);


        setPointerCenterX(pointerCenterX);

        // Only one pointer shows: the top one when the tooltip is flipped below the rect, the
        // bottom one otherwise. Before Honeycomb, alpha is used in place of visibility.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            ViewHelper.setAlpha(mTopPointerView,(inverted ? 1 : 0));
            ViewHelper.setAlpha(mBottomPointerView,(inverted ? 0 : 1));
        } else {
            mTopPointerView.setVisibility(inverted ? VISIBLE : GONE);
            mBottomPointerView.setVisibility(inverted ? GONE : VISIBLE);
        }
        // NONE jumps straight to the final translation. Other types animate scale and alpha from 0
        // to 1 alongside any movement.
        if (mToolTip.getAnimationType() == ToolTip.AnimationType.NONE) {
            ViewHelper.setTranslationY(this, y);
            ViewHelper.setTranslationX(this, x);
        } else {
            Collection<Animator> animList = new ArrayList<Animator>(5);
            if (mToolTip.getAnimationType() == ToolTip.AnimationType.FROM_MASTER_VIEW ) {
                // Grows out of the rect's centre, from the same centre-minus-half-size point that
                // remove returns to.
                animList.add(ObjectAnimator.ofInt(this, "translationY", mRelativeMasterViewY + mRect.height()/2 - (getHeight() / 2), y));
                animList.add(ObjectAnimator.ofInt(this, "translationX", mRelativeMasterViewX + mRect.width()/2 - (mWidth / 2), x));
            } else if (mToolTip.getAnimationType() == ToolTip.AnimationType.FROM_TOP) {
                animList.add(ObjectAnimator.ofFloat(this, "translationY", 0, y));
            }
            animList.add(ObjectAnimator.ofFloat(this, "scaleX", 0, 1));
            animList.add(ObjectAnimator.ofFloat(this, "scaleY", 0, 1));
            animList.add(ObjectAnimator.ofFloat(this, "alpha", 0, 1));
            AnimatorSet animSet = new AnimatorSet();
            animSet.playTogether(animList);
            // Only before Honeycomb does the set get a listener, which is given the final x and y.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                animSet.addListener(new AppearanceAnimatorListener(x, y));
            }
            animSet.start();
        }
    }


    /**
     * Tints both pointers and both frame backgrounds with MULTIPLY, and replaces the content
     * background with a solid rounded rect of this colour with radius 8 and padding 5.
     */
    public void setColor(int color) {
        mTopPointerView.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        mTopFrame.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        mBottomPointerView.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        mBottomFrame.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        mContentHolder.setBackgroundDrawable(getRoundedRect(8, color, 5));
    }

    public ShapeDrawable getRoundedRect(int cornerRadius, int color, int padding) {
        ShapeDrawable mDrawable = new ShapeDrawable();
        // The eight values are an x and y radius for each of the four corners, and all are cornerRadius.
        float[] radii = new float[8];
        Arrays.fill(radii, cornerRadius);
        // Null inset and inner radii give a filled shape with no hole.
        mDrawable.setShape(new RoundRectShape(radii, null, null));
        // As a background, the drawable's padding insets the content holder's children by this
        // amount on every side.
        mDrawable.setPadding(padding, padding, padding, padding);
        mDrawable.getPaint().setColor(color);
        return mDrawable;
    }

    public void setToolTip(ToolTip toolTip, Rect rect) {
        // The rect is stored before the positioning at the end of this method, which reads it.
        mRect=rect;
        this.mToolTip = toolTip;

        // Literal text takes precedence over a resource id, and id 0 means none.
        if (mToolTip.getText() != null) {
            mToolTipTV.setText(mToolTip.getText());
        } else if (mToolTip.getTextResId() != 0) {
            mToolTipTV.setText(mToolTip.getTextResId());
        }

        if (mToolTip.getTypeface() != null) {
            mToolTipTV.setTypeface(mToolTip.getTypeface());
        }

        // A value of 0 for text colour or colour leaves the default untouched.
        if (mToolTip.getTextColor() != 0) {
            mToolTipTV.setTextColor(mToolTip.getTextColor());
        }

        if (mToolTip.getColor() != 0) {
            setColor(mToolTip.getColor());
        }

        if (mToolTip.getContentView() != null) {
            setContentView(mToolTip.getContentView());
        }

        // The shadow is only ever hidden here, never shown again.
        if (!mToolTip.shouldShowShadow()) {
            mShadowView.setVisibility(GONE);
        }
        // Before onPreDraw has measured the view, positioning is left to it.
        if (mDimensionsKnown) {
            applyToolTipPosition();
        }
    }

    public ToolTip getToolTip() {
        return mToolTip;
    }

    /**
     * Only replaces the tooltip reference; unlike the two-argument form, nothing is reapplied to
     * the views or position.
     */
    public void setToolTip(ToolTip toolTip) {
        mToolTip = toolTip;
    }

    public void setScrollChanges(float x,float y) {
        mDeltaX=x;
        mDeltaY=y;
    }
}
