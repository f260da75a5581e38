/*
 * A horizontal row of Tab children that tracks the selected one in clickedTab, deselecting the old
 * tab before selecting the new one.
 */
package com.altelin.ignitor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

public class TabContainer extends LinearLayout  {


    Tab clickedTab=null;


    public TabContainer(Context context, AttributeSet attrs) {
        super(context, attrs);


        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);


    }

    // init tabs: selects the tab at index 0 or, for any other value, the tab at index 1
    public void init(int indexOfFirstTab)
    {
        if(clickedTab!=null)
            clickedTab.selectTabUI(false);

        if(indexOfFirstTab==0)
            clickedTab = (Tab)getChildAt(0);
        else
            clickedTab = (Tab)getChildAt(1);

        clickedTab.selectTabUI(true);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

    }
    /**
     * init must have set clickedTab before this runs; Tab calls this on touch down.
     */
    public void setSelectedTab(Tab t)
    {
        clickedTab.selectTabUI(false);
        clickedTab=t;
        clickedTab.selectTabUI(true);
    }
}
