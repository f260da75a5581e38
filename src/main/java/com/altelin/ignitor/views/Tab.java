/*
 * A tab that inflates tabview into itself and shows a title from its Tab styleable attribute, an
 * optional message-count badge and, when selected, a white underline with white title text. On
 * attach it looks up its child views and takes its parent as the TabContainer. On touch down, an
 * unselected tab asks that container to switch the selection and then notifies its
 * TabClickListener. The container calls selectTabUI, which redraws the underline, and a global
 * layout listener redraws it again whenever the selected tab's inner width changes.
 */
package com.altelin.ignitor.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.altelin.app.alerts.R;

public class Tab extends LinearLayout {


    RelativeLayout button_outer;
    LayoutInflater minflater;
    TabContainer tabPanel;
    boolean isSelected = false;
    Context mContext;
    TabClickListener tlistener;
    private LinearLayout button_inner;
    private RelativeLayout content_count_parent;
    private int msgCount;
    private android.widget.TextView title;
    private String title_text;
    /**
     * Last seen width of button_inner, compared on each layout pass to detect a resize.
     */
    private int tabWidth;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;


    public Tab(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray styledAttr = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.Tab, 0, 0);

        try {
            // Index 0 is the first attribute in R.styleable.Tab; recycling in finally returns the
            // array even if the read throws.
            title_text = styledAttr.getString(0);
        } finally {
            styledAttr.recycle();
        }

        msgCount = 0;
        tabWidth = 0;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mContext = context;
        minflater = LayoutInflater.from(context);
        // Attaching with true makes the tabview views children of this tab, and onAttachedToWindow
        // later finds them by id.
        minflater.inflate(com.altelin.ignitor.R.layout.tabview, this, true);

    }

    public void setCount(int count) {
        android.widget.TextView countTV = findViewById(com.altelin.ignitor.R.id.message_count_info);
        Log.d("Tab", "Setting count for tab: " + title_text);
        // Counts below 10 are zero padded, so 7 shows "07" and 123 shows "123"; zero or a negative
        // count hides the badge. content_count_parent is only found in onAttachedToWindow, so this
        // must run after attach.
        if (count > 0) {
            countTV.setText("" + String.format("%02d", count));
            content_count_parent.setVisibility(View.VISIBLE);
        } else {
            content_count_parent.setVisibility(View.GONE);
        }
        msgCount = count;
    }

    public int getMsgCount() {
        return msgCount;
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Acts only on touch down and only when the tab is not already selected; tlistener must be
        // set before the first touch. The event still goes on to super, so the children receive
        // it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            Log.e("Tab", "touched");
            if (!isSelected) {
                tabPanel.setSelectedTab(this);
                tlistener.onTabClick(this);
            }


        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            Log.e("Tab", "Released");
        }

        return super.dispatchTouchEvent(event);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.d("Tab", "Attched to window");

        // The tab must be a direct child of a TabContainer, both for this cast and for
        // dispatchTouchEvent.
        tabPanel = (TabContainer) getParent();
        button_outer = findViewById(com.altelin.ignitor.R.id.button_outer);
        button_inner = findViewById(com.altelin.ignitor.R.id.button_inner);
        content_count_parent = findViewById(com.altelin.ignitor.R.id.content_count_parent);
        title = findViewById(com.altelin.ignitor.R.id.title);

        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                int left = button_inner.getWidth();

                if (isSelected && tabWidth != left) {
                    //the tab has been resized
                    refreshTabLayout();

                }
                // Updated even while the tab is unselected, so a later resize is compared against
                // the current width.
                tabWidth = left;


            }
        };
        button_inner.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        title.setText(title_text);

    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the listener on detach means the next attach starts with only the listener it
        // adds.
        if (button_inner != null && layoutListener != null) {
            button_inner.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            layoutListener = null;
        }
        super.onDetachedFromWindow();
    }

    public void selectTabUI(boolean flag) {
        isSelected = flag;
        refreshTabLayout();
    }

    private void refreshTabLayout() {
        // Any view at index 1 of button_outer is treated as an underline added below, so it is
        // removed before a fresh one sized to the current width may be added.
        if (button_outer.getChildAt(1) != null) {
            Log.d("Tab", "Removing underline: " + title_text);
            button_outer.removeViewAt(1);
        }
        if (isSelected) {
            //if selected, then there will be a line drawn underneath with the title text in white

            Log.d("Tab", "Underlining tab: " + title_text + " of width " + button_inner.getWidth());
            View line = new View(mContext);
            // The underline is 4 px tall, as wide as button_inner is now, and aligned to its
            // bottom edge.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(button_inner.getWidth(), 4);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, com.altelin.ignitor.R.id.button_inner);
            line.setLayoutParams(layoutParams);
            line.setBackgroundColor(Color.parseColor("#ffffff"));


            button_outer.addView(line);
            title.setTextColor(Color.parseColor("#ffffff"));
        } else {
            button_outer.setEnabled(true);
            title.setTextColor(Color.parseColor("#636363"));
        }
    }


    public interface TabClickListener {
        void onTabClick(Tab tab);
    }


    public void setTabClickListener(Tab.TabClickListener tlistener) {
        this.tlistener = tlistener;
    }
}
