/*
 * Looks up the reader screen's views once from an activity's inflated layout and keeps them in
 * public fields so controllers can reach them without repeated lookups. The constructor also loads
 * the theme's text-selection handle drawables into the two caliper images and turns the three
 * toolbar highlight views into tinted circles. applyDayModeUI and applyNightModeUI restyle the
 * shared views, and the top control buttons, for the matching reading mode. getHighLightToolTip
 * builds a popup of three color circles whose clicks call back into the given controller to save a
 * highlight in that color.
 */
package com.altelin.ignitorreader.ignitorlite.epub;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.altelin.ToolTips.CustomToolTipLayout;
import com.altelin.ToolTips.CustomToolTipView;
import com.altelin.ignitorreader.ignitorlite.BaseController;
import com.altelin.ignitorreader.ignitorlite.pdf.PDFView;
import com.altelin.ignitorreader.ignitorwlite.R;
import com.nhaarman.supertooltips.ToolTip;

import org.readium.sdk.android.launcher.AltelinEpubWebView;

public class ViewHolder {

    /**
     * Positions in TEXT_VIEW_HANDLE_ATTRS: 0 is the left handle, 1 the center handle and 2 the
     * right handle, so these values only stay right while that array keeps its order.
     */
    static final int CENTER = 1;
    static final int LEFT = 0;
    static final int RIGHT = 2;

    public final AltelinEpubWebView webview;

    public final LinearLayout snapshotOverlayContainer;

    public final ImageView snapshotOverlay;

    public final RelativeLayout rootLayout;

    public final PDFView pdfView;

    public final LinearLayout searchBarLayout;

    public final View searchBar;

    public final ProgressBar searchProgressBar;

    public final View searchNavigationBar;

    public final LinearLayout pageProgress;

    public final View topControlBar;

    public final View botNavigationBar;

    public final SeekBar navigation_slider;

    public final LinearLayout topControlButtons;

    public final ImageButton navPrevButton;

    public final ImageButton navNextButton;

    public final TextView pageNumberLabel;

    public final TextView pageTagLabel;

    public final TextView bookNameLabel;

    public final TextView sectionNameLabel;

    public final RadioGroup searchScope;

    public final EditText searchText;

    public final ImageButton searchButton;

    public final ImageView orientationImage;

    public final TextView orientationText;

    public final RelativeLayout caliperLayout;

    public final ImageView rCalip;

    public final ImageView lCalip;

    public final LinearLayout tbarPanel;

    public final ImageButton tbarBookmark;

    public final ImageButton tbarNote;

    public final View tbarHighlight1;

    public final View tbarHighlight2;

    public final View tbarHighlight3;

    public final ImageButton tbarUnderline;

    public final ImageButton tbarFreedraw;

    /**
     * Not final, unlike most fields here, but the constructor assigns all three.
     */
    public ImageButton zoomOutButton , zoomInButton , zoomToNormalButton;

    /**
     * Resolved once in the constructor; applyDayModeUI uses it as the top button bar's background.
     */
    private final int primaryColor;

    /**
     * Day-mode text color for labels inside the top bar's RelativeLayout children; night mode uses
     * white instead.
     */
    private final int primarySupportColor;

    public CustomToolTipLayout mToolTipFrameLayout;

    public final RelativeLayout annotationControlBar;
    /**
     * These annotation drawing buttons are looked up in the constructor alongside
     * annotationControlBar.
     */
    public Button an_draw_save;
    public Button an_draw_cancel;
    public Button an_draw_delete;

    public ListView mBookListView;
    public CustomToolTipView mTempHighlightToolTipView;

    /**
     * The activity's content view must already be set, because every field comes from
     * findViewById. The casts throw ClassCastException if an id points at a view of another type.
     * rCalip, lCalip and the highlight views are used right away, so those ids must exist, or a
     * NullPointerException follows.
     */
    public ViewHolder(Activity activity) {
        this.webview = (AltelinEpubWebView) activity.findViewById(R.id.webview);
        this.snapshotOverlayContainer = (LinearLayout) activity.findViewById(R.id.snapshotOverlayContainer);
        this.snapshotOverlay = (ImageView) activity.findViewById(R.id.snapshot);
        this.rootLayout = (RelativeLayout) activity.findViewById(R.id.web_act_root);
        this.pdfView = (PDFView) activity.findViewById(R.id.mainRaster);
        this.pageProgress = (LinearLayout) activity.findViewById(R.id.pageloadprogress);
        this.topControlBar = activity.findViewById(R.id.top_control_bar);
        this.botNavigationBar = activity.findViewById(R.id.BotNavigationBar);
        this.navigation_slider = (SeekBar) activity.findViewById(R.id.navigation_slider);
        this.searchBarLayout = (LinearLayout) activity.findViewById(R.id.search_container);
        // Uses the same id as searchBarLayout, so both fields hold one view, typed two ways.
        this.searchBar = activity.findViewById(R.id.search_container);
        this.searchProgressBar = (ProgressBar) activity.findViewById(R.id.search_bar_progress_bar);
        this.searchNavigationBar = activity.findViewById(R.id.search_navigation_layout);
        this.topControlButtons = (LinearLayout) activity.findViewById(R.id.TopControlButtons);
        this.navPrevButton = (ImageButton) activity.findViewById(R.id.nav_slide_prev);
        this.navNextButton = (ImageButton) activity.findViewById(R.id.nav_slide_next);
        this.pageNumberLabel = (TextView) activity.findViewById(R.id.location_of_page_no);
        this.pageTagLabel = (TextView) activity.findViewById(R.id.page_tag_label);
        this.bookNameLabel = (TextView) activity.findViewById(R.id.book_label);
        this.sectionNameLabel = (TextView) activity.findViewById(R.id.chapter_label);
        this.searchScope = (RadioGroup) activity.findViewById(R.id.radio_search_scope);
        this.searchText = (EditText) activity.findViewById(R.id.search_text);
        this.searchButton = (ImageButton) activity.findViewById(R.id.search_button);
        this.orientationImage = (ImageView) activity.findViewById(R.id.Orientation_image);
        this.orientationText = (TextView) activity.findViewById(R.id.Orientation_text);
        // text selection handle drawables from the current theme
        TypedArray a = activity.obtainStyledAttributes(TEXT_VIEW_HANDLE_ATTRS);
        // Entries are read by their position in TEXT_VIEW_HANDLE_ATTRS; getResourceId falls back
        // to 0 when no drawable is found.
        int leftIndex = LEFT;
        int leftResId = a.getResourceId(leftIndex, 0);
        int rightIndex = RIGHT;
        int rightResId = a.getResourceId(rightIndex, 0);
        // Recycling returns the TypedArray for reuse, so both resource ids are read before this
        // call and the array is not touched after it.
        a.recycle();
        this.caliperLayout = (RelativeLayout) activity.findViewById(R.id.handlebars);
        this.rCalip = (ImageView) activity.findViewById(R.id.tbar_rcalip);
        this.lCalip = (ImageView) activity.findViewById(R.id.tbar_lcalip);
        // Right caliper gets the theme's right handle and left gets the left one. The center
        // handle at index 1 is never read here.
        this.rCalip.setImageResource(rightResId);
        this.lCalip.setImageResource(leftResId);
        this.tbarPanel = (LinearLayout) activity.findViewById(R.id.toolbar_panel);
        this.tbarBookmark = (ImageButton) activity.findViewById(R.id.tbar_bmark);
        this.tbarNote = (ImageButton) activity.findViewById(R.id.tbar_note);        
        
        // Each call returns the looked-up view after giving it an oval background in its matching
        // highlight color.
        this.tbarHighlight1 = convertViewIntoCircle(activity,R.id.tbar_hilite_1);
        this.tbarHighlight2 = convertViewIntoCircle(activity,R.id.tbar_hilite_2);
        this.tbarHighlight3 = convertViewIntoCircle(activity,R.id.tbar_hilite_3);
        this.tbarUnderline = (ImageButton) activity.findViewById(R.id.tbar_underline);
        this.tbarFreedraw = (ImageButton) activity.findViewById(R.id.tbar_freedraw);
        
        this.zoomOutButton = (ImageButton) activity.findViewById(R.id.bottom_bar_zoom_out_id_epub);
        this.zoomInButton = (ImageButton) activity.findViewById(R.id.bottom_bar_lp_zoom_in_id_epub);
        this.zoomToNormalButton = (ImageButton) activity.findViewById(R.id.bottom_bar_aspect_ratio_id);
        
        // Both colors are read only here, so a later change of resources does not reach an
        // existing ViewHolder.
        this.primaryColor = activity.getResources().getColor(R.color.primary_color);
        this.primarySupportColor = activity.getResources().getColor(R.color.primary_support_color);

        // Annotations layout
        mToolTipFrameLayout = (CustomToolTipLayout) activity.findViewById(R.id.tooltipframelayout);
        this.annotationControlBar = (RelativeLayout) activity.findViewById(R.id.an_draw_bar);
        this.an_draw_save = (Button) activity.findViewById(R.id.an_draw_save);
        this.an_draw_cancel = (Button) activity.findViewById(R.id.an_draw_cancel);
        this.an_draw_delete = (Button) activity.findViewById(R.id.an_draw_delete);   
    }

    /**
     * Order is significant: the constructor reads entries by the LEFT and RIGHT index constants.
     * As a static field it is set up when the class loads, before any constructor runs.
     */
    private static final int[] TEXT_VIEW_HANDLE_ATTRS = {
            android.R.attr.textSelectHandleLeft, android.R.attr.textSelectHandle,
            android.R.attr.textSelectHandleRight
    };

    /**
     * Each string is ARGB, and the leading 50 byte is the alpha, so all three highlight colors are
     * partly transparent over the page text.
     */
    public static final int TOOLTIP_HIGHLIGHT_COLOR1 = Color.parseColor("#50A3FF85");
    public static final int TOOLTIP_HIGHLIGHT_COLOR2 = Color.parseColor("#50B2B2FF");
    public static final int TOOLTIP_HIGHLIGHT_COLOR3 = Color.parseColor("#50FF85FF");

    /**
     * LightingColorFilter computes each RGB channel as channel times multiply over 255, plus add,
     * clamped to 255, and leaves alpha alone. With both RGB parts at ff, a mid-gray channel of
     * 0x80 becomes 0x80 + 0xff, clamped to 0xff. Every icon pixel turns white and keeps its own
     * transparency.
     */
    private final ColorFilter nightFilter = new LightingColorFilter(0xeeffffff, 0xeeffffff);

    /**
     * Eight stops run from opaque black at the top through dark grays to a light gray at the
     * bottom. This one instance is reused every time night mode is applied.
     */
    private final Drawable nightBG = new GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM,
            new int[] {
                    0xff000000, 0xef101010, 0xef202020, 0xef303030, 0xee404040, 0xee404040, 0xf0505050, 0xfdf0f0f0
            });

    /**
     * Handles only the three toolbar highlight ids, each with its own color, and returns null for
     * any other id. The ShapeDrawable is created before the checks and stays unused when no id
     * matches. setBackgroundDrawable gives the view the oval as its background.
     */
    public View convertViewIntoCircle(Activity activity, int viewId){
    	// Create an oval-shaped drawable and load.
		ShapeDrawable marker = new ShapeDrawable(new OvalShape());
        
        if(viewId == R.id.tbar_hilite_1){
	        View hiliteYellow = activity.findViewById(R.id.tbar_hilite_1);
	        
	        marker.getPaint().setColor(TOOLTIP_HIGHLIGHT_COLOR1);
	        hiliteYellow.setBackgroundDrawable(marker);
	        return hiliteYellow;
        }

        if(viewId == R.id.tbar_hilite_2){
	        View hiliteYellow2 = activity.findViewById(R.id.tbar_hilite_2);
	        
	        marker.getPaint().setColor(TOOLTIP_HIGHLIGHT_COLOR2);
	        hiliteYellow2.setBackgroundDrawable(marker);
	        return hiliteYellow2;
        }
               
        if(viewId == R.id.tbar_hilite_3){
	        View hiliteYellow3 = activity.findViewById(R.id.tbar_hilite_3);
	        
	        marker.getPaint().setColor(TOOLTIP_HIGHLIGHT_COLOR3);
	        hiliteYellow3.setBackgroundDrawable(marker);
	        return hiliteYellow3;
        }
        return null;
    }
    
    /**
     * The background drawable is cleared before the color is set, so the night gradient is dropped
     * in favor of primaryColor. pageProgress and pdfView are null-checked; the other views are
     * assumed to exist.
     */
    public void applyDayModeUI() {
        this.rootLayout.setBackgroundColor(Color.WHITE);
        this.topControlButtons.setBackgroundDrawable(null);
        this.topControlButtons.setBackgroundColor(this.primaryColor);
        if (this.pageProgress != null) {
            this.pageProgress.setBackgroundColor(Color.WHITE);
        }
        if (this.pdfView != null) {
            this.pdfView.setNightMode(false);
        }
        this.navPrevButton.setColorFilter(null);
        this.navNextButton.setColorFilter(null);
        // Walks only the direct children of the top bar, so nested views inside other layout types
        // keep their filters. ImageButton is an ImageView subclass, so both branches clear the
        // filter the same way.
        for (int i = 0; i < this.topControlButtons.getChildCount(); i++) {
            View v = this.topControlButtons.getChildAt(i);
            if (v instanceof ImageButton) {
                ((ImageButton) v).setColorFilter(null);
            } else if (v instanceof ImageView) {
                ((ImageView) v).setColorFilter(null);
            } else if (v instanceof RelativeLayout) {
                // assumes child 0 is an icon and child 1 is its label
                RelativeLayout rl = (RelativeLayout) v;
                // getChildAt returns null when the layout has fewer children, and the next call
                // would then throw, so every RelativeLayout child must hold a label at index 1 and
                // an icon at index 0.
                TextView tView = (TextView) rl.getChildAt(1);
                tView.setTextColor(this.primarySupportColor);
                ImageView iView = (ImageView) rl.getChildAt(0);
                iView.setColorFilter(null);
            }
        }
    }

    /**
     * Mirrors applyDayModeUI step by step, setting black backgrounds, white label text and the
     * white-tinting nightFilter wherever day mode clears filters.
     */
    public void applyNightModeUI() {
        this.rootLayout.setBackgroundColor(Color.BLACK);
        if (this.pageProgress != null) {
            this.pageProgress.setBackgroundColor(Color.BLACK);
        }
        if (this.pdfView != null) {
            this.pdfView.setNightMode(true);
        }
        // Replaces the primaryColor background that applyDayModeUI sets with the shared gradient
        // drawable.
        this.topControlButtons.setBackgroundDrawable(this.nightBG);
        this.navPrevButton.setColorFilter(this.nightFilter);
        this.navNextButton.setColorFilter(this.nightFilter);
        for (int i = 0; i < this.topControlButtons.getChildCount(); i++) {
            View v = this.topControlButtons.getChildAt(i);
            if (v instanceof ImageButton) {
                ((ImageButton) v).setColorFilter(this.nightFilter);
            } else if (v instanceof ImageView) {
                ((ImageView) v).setColorFilter(this.nightFilter);
            } else if (v instanceof RelativeLayout) {
                // assumes child 0 is an icon and child 1 is its label
                RelativeLayout rl = (RelativeLayout) v;
                TextView tView = (TextView) rl.getChildAt(1);
                tView.setTextColor(Color.WHITE);
                ImageView iView = (ImageView) rl.getChildAt(0);
                iView.setColorFilter(this.nightFilter);
            }
        }
    }

    /**
     * Requests a redraw of whichever of the two rendering views this layout contains. Either may
     * be absent, hence the null checks.
     */
    public void invalidate() {
        if (this.webview != null) {
            this.webview.invalidate();
        }
        if (this.pdfView != null) {
            this.pdfView.invalidate();
        }
    }


    /**
     * Each call inflates a fresh tooltip layout and sets up new circles and a new listener, so
     * separate calls share no views. Inflating with a null parent means layout params on the
     * layout's root element are not applied.
     */
    public ToolTip getHighLightToolTip(BaseController ctl) {
        LayoutInflater inflater = ctl.activity.getLayoutInflater();
        View msgView = inflater.inflate(R.layout.annot_highlight_tooltip, null);

        // The color here is the tooltip bubble's light gray fill, separate from the three
        // highlight colors.
        ToolTip jToolTip = new ToolTip()
                .withContentView(msgView)
                .withColor(Color.parseColor("#F1F1F1")).withShadow();

        View hiliteYellow = msgView.findViewById(R.id.highlight_color1);
        View hiliteYellow2 = msgView.findViewById(R.id.highlight_color2);
        View hiliteYellow3 = msgView.findViewById(R.id.highlight_color3);

        // Create an oval-shaped drawable and load.
        ShapeDrawable marker = new ShapeDrawable(new OvalShape());

        // A separate ShapeDrawable is built for each circle because each one carries its own paint
        // color.
        marker.getPaint().setColor(TOOLTIP_HIGHLIGHT_COLOR1);
        hiliteYellow.setBackgroundDrawable(marker);

        // Create an oval-shaped drawable and load.
        ShapeDrawable marker2 = new ShapeDrawable(new OvalShape());

        marker2.getPaint().setColor(TOOLTIP_HIGHLIGHT_COLOR2);
        hiliteYellow2.setBackgroundDrawable(marker2);

        // Create an oval-shaped drawable and load.
        ShapeDrawable marker3 = new ShapeDrawable(new OvalShape());

        marker3.getPaint().setColor(TOOLTIP_HIGHLIGHT_COLOR3);
        hiliteYellow3.setBackgroundDrawable(marker3);

        // One listener serves all three circles and picks the color from the clicked view's id.
        ToolTipViewListener toolTipViewListener = new ToolTipViewListener();
        toolTipViewListener.setController(ctl);

        hiliteYellow.setOnClickListener(toolTipViewListener);
        hiliteYellow2.setOnClickListener(toolTipViewListener);
        hiliteYellow3.setOnClickListener(toolTipViewListener);

        return jToolTip;
    }

    /**
     * setController must be called before any click, because onClick uses ctl without a null
     * check.
     */
    private class ToolTipViewListener implements View.OnClickListener {
        private BaseController ctl;

        public void setController(BaseController ctl) {
            this.ctl = ctl;
        }

        @Override
        public void onClick(View v) {
            // Only the three tooltip circle ids map to a color; a click from any other view does
            // nothing.
            int viewId = v.getId();
            if (viewId == R.id.highlight_color1) {
                this.ctl.saveHighlightAnnotWithColor(TOOLTIP_HIGHLIGHT_COLOR1);
            } else if (viewId == R.id.highlight_color2) {
                this.ctl.saveHighlightAnnotWithColor(TOOLTIP_HIGHLIGHT_COLOR2);
            } else if (viewId == R.id.highlight_color3) {
                this.ctl.saveHighlightAnnotWithColor(TOOLTIP_HIGHLIGHT_COLOR3);
            }
        }
    }

    /**
     * The constructor does not set these two buttons, so they start out null.
     */
    public ImageButton an_draw_color;
    public ImageButton an_draw_width;
}
