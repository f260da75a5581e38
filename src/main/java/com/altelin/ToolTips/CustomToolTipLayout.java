/*
 * Extends the tooltip relative layout so it can be forced to a fixed size and can host tooltips
 * that point at a rectangle instead of a view. Once setSize has given a size, measuring ignores
 * the parent's specs and uses exactly that width and height; until then it measures normally.
 * showToolTipForRect builds a CustomToolTipView, hands it the tooltip and rectangle, and adds it
 * as a child.
 */
package com.altelin.ToolTips;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.nhaarman.supertooltips.ToolTip;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;

public class CustomToolTipLayout extends ToolTipRelativeLayout {

    public Point mSize;
    public void setSize(Point size){
        mSize=size;
    }
    public CustomToolTipLayout(Context context) {
        super(context);
    }

    public CustomToolTipLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomToolTipLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

   @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
       if(mSize!=null) {
           super.onMeasure(MeasureSpec.makeMeasureSpec(mSize.x, MeasureSpec.EXACTLY),
                   MeasureSpec.makeMeasureSpec(mSize.y, MeasureSpec.EXACTLY));
           // Sets the recorded size to mSize whatever the superclass measure settled on.
           setMeasuredDimension(mSize.x, mSize.y);
       }else {
           super.onMeasure(widthMeasureSpec, heightMeasureSpec);
       }
    }

    public CustomToolTipView showToolTipForRect(final ToolTip toolTip, final Rect rect) {
        CustomToolTipView tipView = new CustomToolTipView(getContext());
        // setToolTip positions the view only if its dimensions are already known; otherwise
        // onPreDraw places it once the added view is about to draw.
        tipView.setToolTip(toolTip,rect);
        addView(tipView);
        return tipView;
    }
}
