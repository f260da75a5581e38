// Stands in for the PagerSlidingTabStrip library (com.astuetz). Central serves it only as 1.0.1,
// built on the old support-library ViewPager and keeping private the members that the app's
// InboxSlidingTabLayout extends; the app's pager is androidx's. Written from that subclass's use:
// a scrolling row of tabs bound to a ViewPager, titled by the adapter's page titles.
package com.astuetz;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.Locale;

/**
 * Unlike the library, this stub draws no indicator, underline or dividers under the tabs.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    protected LinearLayout tabsContainer;
    protected ViewPager pager;
    protected int tabCount;
    protected int currentPosition;
    protected int tabTextSize;
    /**
     * This stub defaults the tab text to white, where the library's default is a dark grey
     * (0xFF666666).
     */
    protected int tabTextColor = Color.WHITE;
    protected int tabBackgroundResId;
    protected boolean textAllCaps = true;
    protected Locale locale;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        tabTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
        locale = getResources().getConfiguration().locale;
    }

    public void setViewPager(ViewPager pager) {
        if (pager.getAdapter() == null)
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        if (this.pager != null)
            this.pager.removeOnPageChangeListener(this);
        this.pager = pager;
        pager.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        tabCount = pager.getAdapter().getCount();
        for (int i = 0; i < tabCount; i++) {
            TextView tab = new TextView(getContext());
            CharSequence title = pager.getAdapter().getPageTitle(i);
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            addTab(i, tab);
        }
        updateTabStyles();
        currentPosition = pager.getCurrentItem();
        scrollToChild(currentPosition, 0);
    }

    protected void addTab(final int position, View tab) {
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(position);
            }
        });
        // These are raw pixels, where the library pads each tab by 24dp scaled to the screen.
        tab.setPadding(24, 0, 24, 0);
        tabsContainer.addView(tab, position, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    protected void updateTabStyles() {
        for (int i = 0; i < tabCount; i++) {
            View v = tabsContainer.getChildAt(i);
            v.setBackgroundResource(tabBackgroundResId);
            if (v instanceof TextView) {
                TextView tab = (TextView) v;
                tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
                tab.setTextColor(tabTextColor);
                tab.setAllCaps(textAllCaps);
            }
        }
    }

    /** Scrolls so that the tab at position, moved by offset pixels, is at the left edge. */
    protected void scrollToChild(int position, int offset) {
        if (tabCount == 0 || position >= tabsContainer.getChildCount())
            return;
        // The library takes off a scroll offset (52dp by default) once past the first tab, but
        // this stub puts the tab flush at the left edge.
        scrollTo(tabsContainer.getChildAt(position).getLeft() + offset, 0);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentPosition = position;
        if (position < tabsContainer.getChildCount())
            scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
    }

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
        for (int i = 0; i < tabsContainer.getChildCount(); i++)
            tabsContainer.getChildAt(i).setSelected(i == position);
        scrollToChild(position, 0);
    }

    /**
     * The library scrolls back to the pager's current tab when scrolling goes idle, but this stub
     * ignores the state.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
