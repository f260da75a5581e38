// Stand-in for com.nhaarman.supertooltips.ToolTip (supertooltips is not on Maven Central):
// the settings of one tooltip, built with the with... calls the app makes.
package com.nhaarman.supertooltips;

import android.graphics.Typeface;
import android.view.View;

/**
 * Nothing in this stub sets the text resource, animation type or typeface, so they stay 0,
 * FROM_MASTER_VIEW and null; the library has setters for the text resource and animation type.
 */
public class ToolTip {

    public enum AnimationType {
        FROM_MASTER_VIEW, FROM_TOP, NONE
    }

    private CharSequence mText;
    private int mTextResId;
    private int mColor;
    private int mTextColor;
    private View mContentView;
    private AnimationType mAnimationType = AnimationType.FROM_MASTER_VIEW;
    private boolean mShouldShowShadow;
    private Typeface mTypeface;

    public ToolTip withText(final CharSequence text) {
        mText = text;
        return this;
    }

    public ToolTip withColor(final int color) {
        mColor = color;
        return this;
    }

    public ToolTip withTextColor(final int color) {
        mTextColor = color;
        return this;
    }

    public ToolTip withContentView(final View view) {
        mContentView = view;
        return this;
    }

    public ToolTip withShadow() {
        mShouldShowShadow = true;
        return this;
    }

    public CharSequence getText() {
        return mText;
    }

    public int getTextResId() {
        return mTextResId;
    }

    public int getColor() {
        return mColor;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public View getContentView() {
        return mContentView;
    }

    public AnimationType getAnimationType() {
        return mAnimationType;
    }

    public boolean shouldShowShadow() {
        return mShouldShowShadow;
    }

    public Typeface getTypeface() {
        return mTypeface;
    }
}
