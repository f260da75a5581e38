// Replacement for the supertooltips library's ToolTip (not served): the tooltip's content,
// colours and animation, set by chained calls.
package com.nhaarman.supertooltips;

import android.graphics.Typeface;
import android.view.View;

public class ToolTip {

    public enum AnimationType {
        FROM_MASTER_VIEW, FROM_TOP, NONE
    }

    private CharSequence text;
    private int textResId;
    private int color;
    private int textColor;
    private View contentView;
    private AnimationType animationType = AnimationType.FROM_MASTER_VIEW;
    private boolean shouldShowShadow;
    private Typeface typeface;

    public ToolTip withText(CharSequence text) {
        this.text = text;
        this.textResId = 0;
        return this;
    }

    public ToolTip withText(int resId) {
        this.textResId = resId;
        this.text = null;
        return this;
    }

    public ToolTip withColor(int color) {
        this.color = color;
        return this;
    }

    public ToolTip withTextColor(int color) {
        this.textColor = color;
        return this;
    }

    public ToolTip withContentView(View view) {
        this.contentView = view;
        return this;
    }

    public ToolTip withAnimationType(AnimationType animationType) {
        this.animationType = animationType;
        return this;
    }

    public ToolTip withShadow() {
        this.shouldShowShadow = true;
        return this;
    }

    public ToolTip withoutShadow() {
        this.shouldShowShadow = false;
        return this;
    }

    public ToolTip withTypeface(Typeface typeface) {
        this.typeface = typeface;
        return this;
    }

    public CharSequence getText() {
        return text;
    }

    public int getTextResId() {
        return textResId;
    }

    public int getColor() {
        return color;
    }

    public int getTextColor() {
        return textColor;
    }

    public View getContentView() {
        return contentView;
    }

    public AnimationType getAnimationType() {
        return animationType;
    }

    public boolean shouldShowShadow() {
        return shouldShowShadow;
    }

    public Typeface getTypeface() {
        return typeface;
    }
}
