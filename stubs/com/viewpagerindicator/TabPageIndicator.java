// Stands in for ViewPagerIndicator's TabPageIndicator (com.viewpagerindicator). Central serves that
// library only as an apklib built against the old support-library ViewPager; the app's pager is
// androidx's. This one does the same work: a row of tabs titled by the pager adapter's page titles.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    private final LinearLayout mTabLayout;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mSelectedTabIndex;

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mTabLayout = new LinearLayout(context);
        addView(mTabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager view) {
        if (mViewPager == view)
            return;
        if (mViewPager != null)
            mViewPager.removeOnPageChangeListener(this);
        if (view.getAdapter() == null)
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        mViewPager = view;
        view.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        mTabLayout.removeAllViews();
        PagerAdapter adapter = mViewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            CharSequence title = adapter.getPageTitle(i);
            TextView tab = new TextView(getContext());
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(24, 12, 24, 12);
            final int index = i;
            // Clicking a tab only moves the pager here; the library's TabPageIndicator also tells
            // its OnTabReselectedListener when the tab already selected is clicked again, and this
            // stub has no such listener.
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(index);
                }
            });
            mTabLayout.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        if (mSelectedTabIndex >= adapter.getCount())
            mSelectedTabIndex = adapter.getCount() - 1;
        setCurrentItem(Math.max(mSelectedTabIndex, 0));
        requestLayout();
    }

    public void setCurrentItem(int item) {
        if (mViewPager == null)
            throw new IllegalStateException("ViewPager has not been bound.");
        mSelectedTabIndex = item;
        mViewPager.setCurrentItem(item);
        // The library's TabPageIndicator also scrolls the strip toward the newly selected tab;
        // this stub only marks it, so a selected tab can stay out of view.
        for (int i = 0; i < mTabLayout.getChildCount(); i++) {
            TextView tab = (TextView) mTabLayout.getChildAt(i);
            tab.setSelected(i == item);
            // Colours are fixed here, whereas the library styles its tabs from the
            // TabPageIndicator theme attribute.
            tab.setTextColor(i == item ? Color.WHITE : Color.LTGRAY);
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null)
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        setCurrentItem(position);
        if (mListener != null)
            mListener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null)
            mListener.onPageScrollStateChanged(state);
    }
}
