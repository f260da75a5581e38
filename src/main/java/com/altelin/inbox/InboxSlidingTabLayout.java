package com.altelin.inbox;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.altelin.app.alerts.R;

/**
 * Extends PagerSlidingTabStrip so every tab is inflated from custom_tab_view, which holds a title
 * with a message-count badge beside it. notifyDataSetChanged rebuilds the tabs from the pager's
 * adapter and applies updateTabStyles. After the next layout it scrolls the strip to the pager's
 * current page. updateTabText is then called for each tab to set its title and badge count. Tabs
 * whose root view lacks the custom_tab_layout id get only the background from either styling
 * method.
 */
public class InboxSlidingTabLayout extends PagerSlidingTabStrip {
    /**
     * These are static, so all instances share them. Only the one-argument constructor loads them;
     * the other constructors leave them as they are.
     */
    private static Typeface robotoRegularTtf, robotoLightTtf;

    public InboxSlidingTabLayout(Context context){
        super(context);
        robotoRegularTtf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        robotoLightTtf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
    }

    public InboxSlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InboxSlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public void updateTabText(String tabText, int tabPosition, int currentPosition, int count){
        // A position at or past tabCount is ignored, so this must run after notifyDataSetChanged
        // has built the tabs.
        if (tabPosition < tabCount) {
            View tabTitleView = tabsContainer.getChildAt(tabPosition);
            tabTitleView.setBackgroundResource(tabBackgroundResId);
            TextView countTextView;
            TextView textView;
            if (tabTitleView.getId() == R.id.custom_tab_layout){
                textView = (TextView) tabTitleView.findViewById (R.id.title) ;
                countTextView = (TextView) tabTitleView.findViewById (R.id.message_count_info) ;
                // The badge is hidden first and shown again only for a count above zero, so a
                // count of 0 or less clears an earlier badge.
                countTextView.setVisibility(View.GONE);

                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
                textView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                textView.setText(tabText);

                countTextView.setVisibility(View.GONE);
                if(count>0){
                    countTextView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                    countTextView.setTextColor(tabTextColor);
                    countTextView.setText(""+count);
                    countTextView.setVisibility(View.VISIBLE);
                }

                textView.setTextColor(Color.parseColor("#ffffff"));
                // Both texts end up white here, replacing the tabTextColor set on the badge above;
                // the current-tab block then keeps them white and bold.
                countTextView.setTextColor(Color.parseColor("#ffffff"));

                if(tabPosition == currentPosition) {
                    textView.setTextColor(Color.WHITE);
                    textView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                    countTextView.setTextColor(Color.WHITE);
                    countTextView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                }
            }
        }
    }

    @Override
    public  void notifyDataSetChanged(){
        // Tabs are rebuilt from scratch, so any title or badge set by updateTabText is lost until
        // that method is called again.
        tabsContainer.removeAllViews();
        tabCount = pager.getAdapter().getCount();
        for (int i = 0; i < tabCount; i++) {
            addCustomTab(i, pager.getAdapter().getPageTitle(i).toString());
        }
        updateTabStyles();
        // The listener removes itself on its first call, so the scroll runs once per rebuild,
        // after layout has sized the new tabs. removeOnGlobalLayoutListener only exists from Jelly
        // Bean, so older devices use the deprecated call.
        getViewTreeObserver().addOnGlobalLayoutListener (new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    getViewTreeObserver().removeGlobalOnLayoutListener (this);
                } else {
                    getViewTreeObserver().removeOnGlobalLayoutListener (this);
                }
                currentPosition = pager.getCurrentItem();
                scrollToChild(currentPosition, 0);
            }
        });
    }

    @Override
    protected void updateTabStyles() {
        for (int i = 0; i < tabCount; i++) {
            View v = tabsContainer.getChildAt(i);
            // Every tab gets the background, but text styling applies only to views built by
            // addCustomTab.
            v.setBackgroundResource(tabBackgroundResId);
            TextView countTextView;
            if (v.getId() == R.id.custom_tab_layout){
                TextView textView = (TextView) v.findViewById (R.id.title) ;
                countTextView = (TextView) v.findViewById (R.id.message_count_info) ;
                countTextView.setVisibility(View.GONE);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
                textView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                textView.setTextColor(tabTextColor);
                countTextView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                countTextView.setTextColor(tabTextColor);

                if (textAllCaps) {
                    // setAllCaps needs Ice Cream Sandwich; on older devices the current text is
                    // upper-cased once, using the strip's locale.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        textView.setAllCaps(true);
                    } else {
                        textView.setText(textView.getText().toString().toUpperCase(locale));
                    }
                }
            }
        }
    }
    
    private void addCustomTab (int position, String title) {
        // The view is inflated without a parent; super.addTab attaches it to the strip at the
        // given position.
        View tabView = LayoutInflater.from(getContext()).inflate(R.layout.custom_tab_view, null);
        TextView tabTitle = (TextView) tabView.findViewById(R.id.title);
        tabTitle.setTextColor(Color.parseColor("#ffffff"));
        tabTitle.setText(title);
        super.addTab(position, tabView);
    }
}
