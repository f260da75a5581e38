/*
 * A RelativeLayout whose height spec is derived from its width spec plus a fixed extra.
 */
package com.altelin.ignitor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.altelin.ui.tools.Utils;

public class GridElement extends RelativeLayout {

    public GridElement(Context context) {
        super(context);
    }

    public GridElement(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridElement(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A MeasureSpec keeps its size in the low bits, so adding Utils.dpToPx(50) to the width spec
     * keeps the width's mode and adds that many pixels to its size.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure( widthMeasureSpec, Utils.dpToPx(50)+ widthMeasureSpec ); // make sure height=50dp more than the width
    }
}
