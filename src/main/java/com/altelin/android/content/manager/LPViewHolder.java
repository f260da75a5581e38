/*
 * Binds the views of a page screen once in init and exposes them as fields. The rest of the code
 * works on those fields: it resets the notification icons, maps an icon view back to a content
 * type, and tracks dialogs and toasts so they can all be dismissed together. It also builds
 * glossary, highlight and hotspot tooltips, and keeps the tooltip layer sized and placed over the
 * render area. Caliper touch listeners and the in-place container are managed here too. init must
 * run before any other method, because every view field stays null until then.
 */
package com.altelin.android.content.manager;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.altelin.ToolTips.CustomToolTipLayout;
import com.altelin.ToolTips.CustomToolTipView;
import com.altelin.Utils.LCalipListener;
import com.altelin.Utils.RCalipListener;
import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;
import com.altelin.android.constants.ContentConstant.ContentTypes;
import com.altelin.android.ui.TopControlBarHolder;
import com.altelin.livepage.utils.Content;
import com.nhaarman.supertooltips.ToolTip;

import java.util.ArrayList;

public class LPViewHolder {

	public View rootView;
	public ImageView nextPage, prevPage;
	public ImageView mAudioIcon, mTestIcon, mEndChapterTestIcon, mQuizIcon,
			mWeblinkIcon, mTextBookIcon, mActivityIcon,
			mAnimationIcon, mTspIcon, mHomeworkIcon,membeded_questionsIcon,minteractive_taskIcon,mpicture_galleryIcon,mpptIcon,
			mteacher_resourceIcon,
			mworksheetIcon,mActualConceptIcon;
	/**
	 * Held as a plain View because init binds it to one of two layout ids, depending on
	 * enableConceptMap.
	 */
	public View mContceptMapIcon;
	public ProgressBar searchProgressBar;
	public RelativeLayout mainLayout,caliperLayout;
	public ImageView pdfImage;
	public LinearLayout mNotificationContainer,searchEntryBar,previewBar;
	public ImageButton searchButton,searchNext,searchPrev,speechButton;
	public PDFView mMainView;
	private RCalipListener rCalipTouchListener;
	private LCalipListener lCalipTouchListener;
	public ImageView rCalip, lCalip;
	public EditText searchText;
	public LinearLayout searchBar;
	public boolean enableConceptMap;
	public boolean hasNotificationBar;
	/**
	 * Stays null until init copies the bitmap out of the audio icon's drawable.
	 */
	public Bitmap playButtonIcon = null;
	public ImageView mTeacherPublishedButton;
	public ViewGroup mTspParentLayout;
	public ViewGroup mTspContentLayout;
	
	public PDFView pdfView;
	public CustomToolTipLayout mToolTipFrameLayout;
	private ViewGroup inPlaceContainer;
	public CustomToolTipView mTempHighlightToolTipView;
	public TopControlBarHolder mTopControlBarHolder = null;
	/**
	 * Dialogs registered through addDialog; they stay here until clearPopups dismisses them and
	 * empties the list.
	 */
	private ArrayList<Dialog> mDialogList = new ArrayList<Dialog>();
	private ArrayList<Toast> toastList = new ArrayList<Toast>();
	public View magnifierLayout;
	public TextView magnifierTextView;
	public ThumbView selectedThumb;
	
	/**
	 * Text-selection handle attributes that init passes to obtainStyledAttributes on the
	 * controller's activity.
	 */
	private static final int[] TEXT_VIEW_HANDLE_ATTRS = {
		android.R.attr.textSelectHandleLeft,
		android.R.attr.textSelectHandle,
		android.R.attr.textSelectHandleRight};

	static final int LEFT = 0;
	static final int CENTER = 1;
	static final int RIGHT = 2;
	
	/**
	 * Looks up every view field by id under rootView. It also puts the icons into their starting
	 * state and wires the button that shows or hides the teacher-published panel. The controller
	 * is used only to reach its activity.
	 */
	public void init(View rootView, boolean enableConceptMap,
			boolean hasNotificationBar, LPController controller) {

		this.rootView = rootView;
		this.enableConceptMap = enableConceptMap;
		this.hasNotificationBar = hasNotificationBar;
		mEndChapterTestIcon = (ImageView) rootView
				.findViewById(R.id.chapter_end_test);
		mQuizIcon = (ImageView) rootView.findViewById(R.id.quiz_notification);
		mTestIcon = (ImageView) rootView.findViewById(R.id.test_notification);
		mTspIcon = (ImageView) rootView.findViewById(R.id.tsp_notification);
		mHomeworkIcon = (ImageView) rootView
				.findViewById(R.id.homework_notification);
		mWeblinkIcon = (ImageView) rootView
				.findViewById(R.id.weblink_notification);
		mTextBookIcon = (ImageView) rootView
				.findViewById(R.id.textbook_notification);
		mAnimationIcon = (ImageView) rootView
				.findViewById(R.id.animation_notification);
		mActivityIcon = (ImageView) rootView
				.findViewById(R.id.activity_notification);
		mAudioIcon = (ImageView) rootView.findViewById(R.id.audio);
		membeded_questionsIcon = (ImageView) rootView.findViewById(R.id.embeded_questions);
		minteractive_taskIcon = (ImageView) rootView.findViewById(R.id.interactive_task);
		mpicture_galleryIcon = (ImageView) rootView.findViewById(R.id.picture_gallery);
		mpptIcon = (ImageView) rootView.findViewById(R.id.ppt);
		mteacher_resourceIcon = (ImageView) rootView.findViewById(R.id.teacher_resource);
		mworksheetIcon = (ImageView) rootView.findViewById(R.id.worksheet);
		mActualConceptIcon = (ImageView) rootView.findViewById(R.id.actual_concept);
		// The cast needs the audio icon's drawable to be a BitmapDrawable; any other drawable type
		// throws ClassCastException here.
		BitmapDrawable d = (BitmapDrawable) mAudioIcon
				.getDrawable();
		playButtonIcon = d.getBitmap();
		pdfImage = (ImageView) rootView.findViewById(R.id.pdfImage);
		pdfImage.setVisibility(View.INVISIBLE);

		// With the concept map enabled, the notification-bar icon is used; otherwise the chapter
		// concept-map button is bound in its place. Either way, getContentType maps that view to
		// CONCEPT_MAP.
		if (enableConceptMap) {
			mContceptMapIcon = rootView
					.findViewById(R.id.concept_map_notification);
		} else {
			mContceptMapIcon = rootView
					.findViewById(R.id.chapter_concept_map_button);
		}

		mQuizIcon.setBackgroundColor(Color.parseColor("#ec5564"));

		nextPage = (ImageView) rootView.findViewById(R.id.next_page);
		prevPage = (ImageView) rootView.findViewById(R.id.prev_page);
		mNotificationContainer = (LinearLayout) rootView
				.findViewById(R.id.notification_bar);

		// The container is hidden but still bound, so refreshNotification can still walk its
		// children.
		if (!hasNotificationBar) {
			mNotificationContainer.setVisibility(View.GONE);
		}

		mMainView = (PDFView) rootView.findViewById(R.id.mainRaster);
		previewBar = (LinearLayout) rootView.findViewById(R.id.preview_bar);

		mainLayout = (RelativeLayout) rootView
				.findViewById(R.id.RelativeLayout1);
		searchBar = (LinearLayout) rootView.findViewById(R.id.search_container);
		speechButton = (ImageButton) rootView.findViewById(R.id.annot_audio);
		speechButton
				.setColorFilter(new LightingColorFilter(0x10101010, 0xCCCCCCCC));

		searchNext = (ImageButton) rootView.findViewById(R.id.search_entry_next);
		searchPrev = (ImageButton) rootView.findViewById(R.id.search_entry_prev);
		searchEntryBar = (LinearLayout) rootView.findViewById(R.id.search_entry_bar);
		searchText = (EditText) rootView.findViewById(R.id.search_text);
		searchButton = (ImageButton) rootView.findViewById(R.id.search_button);
		searchProgressBar = (ProgressBar) rootView.findViewById(R.id.search_bar_progress_bar);
		mTopControlBarHolder = new TopControlBarHolder(rootView);
		caliperLayout = (RelativeLayout) rootView
				.findViewById(R.id.caliper_bars);
		rCalip = (ImageView) rootView.findViewById(R.id.tbar_rcalip);
		lCalip = (ImageView) rootView.findViewById(R.id.tbar_lcalip);
		
		controller.getActivity().obtainStyledAttributes(TEXT_VIEW_HANDLE_ATTRS);

		// Uses the same id as mMainView, so pdfView and mMainView refer to the same view.
		pdfView = (PDFView) rootView.findViewById(R.id.mainRaster);
		mToolTipFrameLayout = (CustomToolTipLayout) rootView
				.findViewById(R.id.tooltipframelayout);
		inPlaceContainer = (ViewGroup) rootView.findViewById(R.id.in_place_container);
		
		// The page view gets the tooltip layer so it can place tooltips over the page.
		pdfView.setToolTipLayout(mToolTipFrameLayout);

		mTeacherPublishedButton = (ImageView) rootView.findViewById(R.id.teacher_content);
		mTspParentLayout = (ViewGroup) rootView.findViewById(R.id.tsp_parent_layout);
		mTspContentLayout = (ViewGroup) rootView.findViewById(R.id.tsp_content_layout);
		
		// Toggles the panel: GONE becomes VISIBLE, and any other state, INVISIBLE included,
		// becomes GONE.
		mTeacherPublishedButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mTspParentLayout.getVisibility() == View.GONE) {
					mTspParentLayout.setVisibility(View.VISIBLE);
				} else {
					mTspParentLayout.setVisibility(View.GONE);
				}
			}
		});
		
		magnifierLayout = rootView.findViewById(R.id.magnifer_layout);
		magnifierTextView = (TextView) rootView.findViewById(R.id.magnifer_text_tv);

	}
	
	/**
	 * Hides every notification icon. In the ACE build the quiz, test and homework icons become
	 * INVISIBLE instead of GONE, so they keep their space in the bar. Then it hides the tooltip
	 * image in each row of the notification container.
	 */
	public void refreshNotification(){
		mActivityIcon.setVisibility(View.GONE);
		if (this.enableConceptMap)
			mContceptMapIcon.setVisibility(View.GONE);
		mAnimationIcon.setVisibility(View.GONE);
		mTspIcon.setVisibility(View.GONE);
		mQuizIcon.setVisibility((Constants.BUILD_NAME == BuildName.ACE) ? View.INVISIBLE : View.GONE);
		mTestIcon.setVisibility(Constants.BUILD_NAME == BuildName.ACE ? View.INVISIBLE: View.GONE);
		mHomeworkIcon.setVisibility(Constants.BUILD_NAME == BuildName.ACE ? View.INVISIBLE: View.GONE);
		mEndChapterTestIcon.setVisibility(View.GONE);
		mTextBookIcon.setVisibility(View.GONE);
		mWeblinkIcon.setVisibility(View.GONE);
		mAudioIcon.setVisibility(View.GONE);
		membeded_questionsIcon.setVisibility(View.GONE);
		minteractive_taskIcon.setVisibility(View.GONE);
		mpicture_galleryIcon.setVisibility(View.GONE);
		mpptIcon.setVisibility(View.GONE);
		mteacher_resourceIcon.setVisibility(View.GONE);
		mworksheetIcon.setVisibility(View.GONE);
		mActualConceptIcon.setVisibility(View.GONE);
		
		// Each child of the container is cast to LinearLayout, so a child of any other type throws
		// ClassCastException.
		for(int i=0; i < mNotificationContainer.getChildCount(); i++){
			LinearLayout linearLayout = (LinearLayout) mNotificationContainer.getChildAt(i);
			hideRightNavigationBarToolTip(linearLayout);
		} 
		
		// The ACE build also hides the image at index 0 of the textbook and activity rows.
		if(Constants.BUILD_NAME == BuildName.ACE){
			// Hide left navigation bar tool tip also for TextBook and Activity
			LinearLayout linearLayout = (LinearLayout) mTextBookIcon.getParent();
			hideLeftNavigationBarToolTip(linearLayout);
			linearLayout = (LinearLayout) mActivityIcon.getParent();
			hideLeftNavigationBarToolTip(linearLayout);
		}
	}
	
	/**
	 * The row must have at least two children, with an ImageView at index 1. A shorter row gives
	 * null from getChildAt and fails when its visibility is set.
	 */
	private void hideRightNavigationBarToolTip(LinearLayout linearLayout){
		ImageView imageView = (ImageView) linearLayout.getChildAt(1);
		imageView.setVisibility(View.GONE);
	}
	
	private void hideLeftNavigationBarToolTip(LinearLayout linearLayout){
		ImageView imageView = (ImageView) linearLayout.getChildAt(0);
		imageView.setVisibility(View.GONE);
	}
	
	/**
	 * Matches the view by identity against the bound icon fields. Icons not listed here, such as
	 * homework, end-of-chapter test, embedded questions or picture gallery, give null, and so does
	 * any view that is not one of these fields.
	 */
	public ContentTypes getContentType(View notificationView) {
		if (notificationView == mActivityIcon)
			return ContentTypes.ACTIVITY;
		else if (notificationView == mContceptMapIcon)
			return ContentTypes.CONCEPT_MAP;
		else if (notificationView == mAnimationIcon)
			return ContentTypes.ANIMATION;
		else if (notificationView == mTspIcon)
			return ContentTypes.TSP;
		else if (notificationView == mWeblinkIcon)
			return ContentTypes.WEBLINK;
		else if (notificationView == mTextBookIcon)
			return ContentTypes.TEXT_BOOK;
		else if (notificationView == mTestIcon)
			return ContentTypes.ASSESSMENT_PRACTICE_TESTS;
		else if (notificationView == mQuizIcon)
			return ContentTypes.ASSESSMENT_QUIZ;
		else if (notificationView == mAudioIcon)
			return ContentTypes.AUDIO;
		else if (notificationView == mworksheetIcon)
			return ContentTypes.WORKSHEET;

		return null;
	}

	/**
	 * Duplicates are not filtered, so a toast added twice is cancelled twice.
	 */
	public void addToast(Toast toast) {
		toastList.add(toast);
	}

	public void addDialog(Dialog dialog) {
		mDialogList.add(dialog);
	}

	/**
	 * Dismisses and cancels everything registered. It then clears both lists, so a later call does
	 * not touch popups that were already closed.
	 */
	public void clearPopups() {
		for (Dialog dialog : mDialogList) {
			dialog.dismiss();
		}
		mDialogList.clear();
		for (Toast toast : toastList) {
			toast.cancel();
		}
		toastList.clear();
	}
	
	/**
	 * The highlight swatch colours are shared by getHighLightToolTip and ToolTipViewListener, so a
	 * tapped swatch saves exactly the colour it shows.
	 */
	public final static int TOOLTIP_HIGHLIGHT_COLOR1 = Color.parseColor("#50A3FF85");
	public final static int TOOLTIP_HIGHLIGHT_COLOR2 = Color.parseColor("#50B2B2FF");
	public final static int TOOLTIP_HIGHLIGHT_COLOR3 = Color.parseColor("#50FF85FF");
	public final static int TOOLTIP_GLOSSARY_COLOR = Color.parseColor("#87cefa");
	
	/**
	 * Inflates a new content view on each call, with no parent. The display name is shown followed
	 * by " : ", and the meaning goes in the second text view.
	 */
	public ToolTip getGlossaryToolTip(Content content, LPController controller) {
		
		LayoutInflater inflator = controller.getActivity().getLayoutInflater();
		View contentView = inflator.inflate(R.layout.glossary_tooltip, null);
		TextView nameView = (TextView) contentView.findViewById(R.id.glossary_name_tv);
		TextView descView = (TextView) contentView.findViewById(R.id.glossary_meaning_tv);
		descView.setText(content.getGlossarymeaning());
		nameView.setText(content.getmDisplayName()+" : ");
		
		ToolTip toolTip = new ToolTip().withContentView(contentView)
                .withColor(TOOLTIP_GLOSSARY_COLOR)
				.withShadow();
		return toolTip;
	}
	
	/**
	 * Builds the highlight popup with three round colour swatches. One listener handles every
	 * button, and the controller saves the chosen colour or starts a web search.
	 */
	public ToolTip getHighLightToolTip(LPController controller) {
		
		LayoutInflater inflator = controller.getActivity().getLayoutInflater();
		View contentView = inflator.inflate(R.layout.annot_highlight_tooltip, null);
		ToolTip toolTip = new ToolTip().withContentView(contentView)
                .withColor(Color.parseColor("#F1F1F1"))
				.withShadow();
		
		View view1 = contentView.findViewById(R.id.highlight_color1);
		View view2 = contentView.findViewById(R.id.highlight_color2);
		View view3 = contentView.findViewById(R.id.highlight_color3);
		View view4 = contentView.findViewById(R.id.wiki_logo);
		View view5 = contentView.findViewById(R.id.google_logo);
		
		// The wiki and google buttons are hidden here, yet they still get the click listener
		// below.
		view4.setVisibility(View.GONE);
		view5.setVisibility(View.GONE);
		
		ShapeDrawable shape1 = new ShapeDrawable(new OvalShape());
		shape1.getPaint().setColor(TOOLTIP_HIGHLIGHT_COLOR1);
		view1.setBackgroundDrawable(shape1);
		
		ShapeDrawable shape2 = new ShapeDrawable(new OvalShape());
		shape2.getPaint().setColor(TOOLTIP_HIGHLIGHT_COLOR2);
		view2.setBackgroundDrawable(shape2);
		
		ShapeDrawable shape3 = new ShapeDrawable(new OvalShape());
		shape3.getPaint().setColor(TOOLTIP_HIGHLIGHT_COLOR3);
		view3.setBackgroundDrawable(shape3);
		
		// A single listener serves all five buttons and tells them apart by view id.
		ToolTipViewListener listener = new ToolTipViewListener();
		listener.setController(controller);
		
		view1.setOnClickListener(listener);
		view2.setOnClickListener(listener);
		view3.setOnClickListener(listener);
		view4.setOnClickListener(listener);
		view5.setOnClickListener(listener);
		return toolTip;
	}

	/**
	 * setController must be called before a click arrives; otherwise controller is null when
	 * onClick uses it. Ids not matched below are ignored.
	 */
	private class ToolTipViewListener implements View.OnClickListener {

		private LPController controller;
		public void setController(LPController controller) {
			this.controller = controller;
		}

		@Override
		public void onClick(View view) {
			int id = view.getId();
			if (id == R.id.highlight_color1){
				controller.saveHighlightAnnotWithColor(TOOLTIP_HIGHLIGHT_COLOR1);
			} else if (id == R.id.highlight_color2){
				controller.saveHighlightAnnotWithColor(TOOLTIP_HIGHLIGHT_COLOR2);
			} else if (id == R.id.highlight_color3){
				controller.saveHighlightAnnotWithColor(TOOLTIP_HIGHLIGHT_COLOR3);
			} else if (id == R.id.wiki_logo){
				controller.webSearch(InPlaceWebView.SearchType.WIKI);
			} else if (id == R.id.google_logo){
				controller.webSearch(InPlaceWebView.SearchType.GOOGLE);
			}
			
		}
	};
	
	
	/************************************* TOOL TIP ROUTINES ********************************************/
	
	public void showHotspotToolTip(final Content content, Rect rect){
		// The content's tooltip flag stops a second tooltip from stacking on the same item. It is
		// set once the tooltip is shown and cleared when it is removed after five seconds.
		if(!content.isToolTipShowing()){
			try{
	         	ToolTip toolTip = new ToolTip()
							     .withText(content.getmDisplayName())
								 .withTextColor(Color.BLACK)
						         .withColor(TOOLTIP_GLOSSARY_COLOR)
								 .withShadow();
	         	
	         	final CustomToolTipView view = mToolTipFrameLayout.showToolTipForRect(toolTip, rect);
	         	content.setToolTipShowing(true);
	         	
	         	// The removal is posted on the tooltip view itself, so it runs on that view's
	         	// message queue after the delay.
	         	view.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						try{
							if(view != null){
								view.remove();	
							}
							content.setToolTipShowing(false);
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}, (1000*5));// Tool tip visibility duration, 5 seconds.
	         	
	        }catch(Exception e){
				e.printStackTrace();
				// Clearing the flag after a failure lets a later call try again instead of being
				// blocked for good.
				content.setToolTipShowing(false);
			}
		}
		
	}
	
	/**
	 * Matches the tooltip layer to the render area. Example: a layer of 800x600 with a render size
	 * of 1024x768 gets new layout params, loses its current tooltips and gets the new size. With
	 * the same 1024x768 on the next call, it is only moved.
	 */
	public void updateToolTipLayout(PointF renderAreaOrigin, Point renderAreaSize) {
		int height = mToolTipFrameLayout.getHeight();
		int width = mToolTipFrameLayout.getWidth();
		if (renderAreaSize.x != width
				|| renderAreaSize.y != height) {
			ViewGroup.LayoutParams layout = mToolTipFrameLayout.getLayoutParams();
			layout.height = renderAreaSize.y;
			layout.width = renderAreaSize.x;
			mToolTipFrameLayout.setLayoutParams(layout);
			// Tooltips already on screen are dropped whenever the layer's size changes.
			if(mToolTipFrameLayout.getChildCount() > 0){
				mToolTipFrameLayout.removeAllViews();
			}
			mToolTipFrameLayout.setSize(renderAreaSize);
			mToolTipFrameLayout.invalidate();
		}
		// The position is updated on every call, even when the size has not changed.
		mToolTipFrameLayout.setX(renderAreaOrigin.x);
		mToolTipFrameLayout.setY(renderAreaOrigin.y);
	}
	
	
	/************************************* TOOL TIP ROUTINES ENDS HERE ********************************************/
	
	/************************************* CALIPER ROUTINES starts HERE ********************************************/
	
	public void setrCalipTouchListener(RCalipListener rCalipTouchListener) {
		// Keeps the listener so the getter can return it, and attaches it to the right caliper
		// view. rCalip must already be bound by init.
		this.rCalipTouchListener = rCalipTouchListener;
		rCalip.setOnTouchListener(this.rCalipTouchListener);
	}
	
	public void setlCalipTouchListener(LCalipListener lCalipTouchListener) {
		this.lCalipTouchListener = lCalipTouchListener;
		lCalip.setOnTouchListener(this.lCalipTouchListener);
	}
	
	public RCalipListener getrCalipTouchListener()
	{
		return rCalipTouchListener;
	}
	
	public LCalipListener getlCalipTouchListener()
	{
		return lCalipTouchListener;
	}
	
	/************************************* CALIPER ROUTINES END HERE ********************************************/
	
	/************************************* INPLACE CONTAINER ROUTINES STARTS HERE ********************************************/
	public int getInPlaceContainerId() {
		// Returns the layout id constant and does not depend on init, unlike
		// getInPlaceContainerView.
		return R.id.in_place_container;
	}
	
	public void resetInPlaceContainer() {
		// inPlaceContainer is null before init, or when the layout has no view with that id, and
		// then there is nothing to reset.
		if (inPlaceContainer != null) {
			inPlaceContainer.removeAllViews();
			inPlaceContainer.setVisibility(View.GONE);
		}
	}
	
	public ViewGroup getInPlaceContainerView() {
		return inPlaceContainer;
	}
	
	/************************************* INPLACE CONTAINER ROUTINES END HERE ********************************************/
}
