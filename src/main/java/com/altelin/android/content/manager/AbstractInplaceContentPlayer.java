/*
 * Base for players that show content inside a container supplied by an IInPlaceConsumer instead of
 * a separate screen. A subclass is built with the consumer, then initialize() inflates the frame,
 * wires the close, mode and tap handlers and sizes the frame. start(), onPause(), onResume(),
 * close() and onDestroy() drive a UsageRecorder that logs time spent on each content item. For
 * published content the shared AltelinCatalog item path points at the content's folder while the
 * player is open, and close() restores it. setPlayerMode() derives the frame margins from the
 * parent size and orientation, and freezeLivePage()/unFreezeLivePage() switch whether the
 * container swallows touches.
 */
package com.altelin.android.content.manager;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.lib.utils.FileUtils;
import com.altelin.lib.IInPlaceConsumer;
import com.altelin.lib.UsageRecorder;
import com.altelin.livepage.utils.Content;

/**
 * base implementation for Inline Content players.
 */
public abstract class AbstractInplaceContentPlayer {
	
	public enum Mode {
		FULL_SCREEN,
		NORMAL
	}
	
	public enum Type {
		VIDEOCIPHER_PLAYER,
		IGN_VIDEO_PLAYER,
		AUDIO_PLAYER,
		TEXT_BOOK_READER,
		IMAGE_GALLERY,
		CONCEPT_MAP,
		QUIZ,
		WEBVIEW,
		MEDIA_PLAYER
	}
	public static final String PLAYPATH = "IN_PLACE_PLAY_PATH";
	public static final String CONTENT_ID= "IN_PLACE_CONTENT_ID";
	
	protected Activity mActivity;
	/**
	 * When false, start(), onResume() and stopUsageRecording() record no usage.
	 */
	protected boolean mAllowRecording = true;
	protected ViewGroup mContainer;
	protected Type playerType;
	private UsageRecorder mUsageRecorder;
	/**
	 * Catalog content path saved by initialize() for published content, so close() can put it
	 * back.
	 */
	private String bookContentPath;
	protected Content mContent;
	protected String contentId;
	protected String bookId;
	protected String filePath;
	/**
	 * Last mode applied by setPlayerMode(). It is null until initialize() runs, and both the mode
	 * button and onConfigurationChanged() read it.
	 */
	protected Mode currentPlayerMode;
	protected FrameLayout inPlaceFrameLayout;
	protected ViewGroup topControlBar;
	protected FrameLayout inPlaceHolder;
	protected  IInPlaceConsumer mController;

	public AbstractInplaceContentPlayer(IInPlaceConsumer controller, Content content, Type type) {
		
		// The path, content and id come from the content, and the book id is left empty.
		this(controller, type);
		this.filePath=content.getPhysicalPath();
		this.mContent = content;
		this.contentId =content.getId();
		this.bookId ="";

	}
	
	
	
	/**
	 * This constructor leaves mContent, contentId and filePath null, so a subclass using it must
	 * set mContent before initialize() or close(), which both read it.
	 */
	public AbstractInplaceContentPlayer(IInPlaceConsumer controller,  Type type) {
		mActivity = controller.getActivity();
		mContainer = controller.getInPlaceContainerView();
		// Clears the consumer's container before this player inflates its own frame into it.
		controller.resetInPlaceContainer();
		this.mController =  controller;
		mContainer.setVisibility(View.VISIBLE);
		this.playerType = type;
		
	}
	 
	public void initialize() {
		// Passing mContainer as root attaches the inflated frame to it and returns the container,
		// so the lookups below search the new frame.
		View contentView = mActivity.getLayoutInflater().inflate(R.layout.in_place_frame_layout, mContainer);
		inPlaceFrameLayout = (FrameLayout) contentView.findViewById(R.id.in_place_frame_layout);
		inPlaceHolder = (FrameLayout) contentView.findViewById(R.id.in_place_holder);
		topControlBar = (ViewGroup) contentView.findViewById(R.id.top_control);
		topControlBar.setBackgroundColor(Color.TRANSPARENT);
		ImageButton btClose = (ImageButton) contentView.findViewById(R.id.bt_player_close);
		final ImageButton bt_FullScreen_Normal = (ImageButton) contentView.findViewById(R.id.bt_player_mode);
		bt_FullScreen_Normal.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Flips between the two modes and shows the icon for the opposite action: collapse
				// while full screen, fullscreen while normal.
				if(currentPlayerMode==Mode.NORMAL){
				setPlayerMode(Mode.FULL_SCREEN);
				bt_FullScreen_Normal.setBackgroundResource(R.drawable.collapse);
				}
				
				else {
					setPlayerMode(Mode.NORMAL);
					bt_FullScreen_Normal.setBackgroundResource(R.drawable.fullscreen);
				}
			}
		});
		inPlaceHolder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleTopControlBar();
			}
		});
		btClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mController.closePlayer();

			}
		});
		
		
		
		// Normal mode is applied first, so currentPlayerMode is set before the title check may
		// switch to full screen and hide the mode button.
		setPlayerMode(Mode.NORMAL);
		if(mActivity.getTitle().equals("QuizFromToc")){
			setPlayerMode(Mode.FULL_SCREEN);
			bt_FullScreen_Normal.setVisibility(View.GONE);
		}
		
		else {
			bt_FullScreen_Normal.setVisibility(View.VISIBLE);
		}
		
		// update content path to be related
		if (mContent.isPublishedContent()) {
			// update current path to related
			bookContentPath = AltelinCatalog.getinstance().getContentPath();
			// Keeps the directory part of the physical path, so "/a/b/page.html" becomes "/a/b".
			// The path must contain a slash, because lastIndexOf returns -1 otherwise and
			// substring throws.
			String relatedPath = mContent.getPhysicalPath().substring(0, mContent.getPhysicalPath().lastIndexOf("/"));
			AltelinCatalog.getinstance().setContentItemPath(relatedPath);
		}

	}

	/**
	 * shows/ hides top control bar
	 */
	public void toggleTopControlBar() {
		// Audio and quiz players leave the bar as it is.
		if (playerType == Type.AUDIO_PLAYER || playerType == Type.QUIZ) {
			return;
		}
		
		if(topControlBar.getVisibility()==View.VISIBLE)
			topControlBar.setVisibility(View.GONE);
		else
			topControlBar.setVisibility(View.VISIBLE);
	}

	/**
	 * start inline player, starts usage recording.
	 */
	public void start() {
		if (mAllowRecording) {
			// Each start() makes a new recorder, and onResume() reuses whichever one exists.
			mUsageRecorder = new UsageRecorder(mActivity);
			mUsageRecorder.startUsageRecording();
		}
	}

	private void stopUsageRecording() {
		if (mAllowRecording && null != mUsageRecorder) {
			// Logs the session against the content id, the file path, the catalog's current book
			// and the file extension.
			mUsageRecorder.stopAndAddUsageEntry(contentId, filePath, AltelinCatalog.getinstance()
					.getCurrentBook().getBookId(), mContent.getmClassString(), FileUtils.getExtension(filePath));
		}
	}

	/**
	 * closes inline player, stop usage recording
	 */
	public void close() {
		// revert content path
		if (mContent.isPublishedContent()) {

			// Restores the path saved in initialize() before the session is logged and the
			// container is reset.
			AltelinCatalog.getinstance().setContentItemPath(bookContentPath);
		}
		stopUsageRecording();
		unFreezeLivePage();
		mController.resetInPlaceContainer();
	}

	/**
	 * closes the inline player on back press
	 * 
	 * @return always false
	 */
	public  boolean onBackPressed() {
		mController.closePlayer();
		return false;
	}

	/**
	 * suspend inline player execution and usage recording.
	 */
	public void onPause() {
		stopUsageRecording();
	}

	/**
	 * resume inline player execution and usage recording.
	 */
	public void onResume() {
		if (mAllowRecording) {
			mUsageRecorder.startUsageRecording();
		}
	}

	/**
	 * notify inline player for screen orientation changes.
	 * 
	 * @param newConfig configuration data for current orientation.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
	    // Reapplies the current mode so the margins are recomputed from the new parent size and
	    // orientation.
	    setPlayerMode(currentPlayerMode);
		
	}





	public void onDestroy() {
		unFreezeLivePage();
		stopUsageRecording();
	}

	/**
	 * 
	 * @return player type
	 */
	public Type getType() {

		return playerType;
	}

	/**
	 * 
	 * @return physical path for content
	 */
	public String getPhysicalPath() {
		return filePath;
	}

	/**
	 * The path with the last occurrence of the content's src taken out. For example,
	 * "/x/book/page.html" with src "page.html" gives "/x/book/".
	 */
	protected String withoutSrc(String path) {
		int at = path.lastIndexOf(mContent.getSrc());
		return at < 0 ? path : path.substring(0, at) + path.substring(at + mContent.getSrc().length());
	}

	/**
	 * 
	 * @return content's id for content
	 */
	public String getContentId() {
		return contentId;
	}

	/**
	 * sets the inline player body size for the given mode.
	 * 
	 * @param mode player, full screen/ normal etc
	 */
	public void setPlayerMode(Mode mode) {
		Point size = mController.getParentSize(); //w,h
        int viewHeight= size.y;
        int viewWidth= size.x;
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) inPlaceFrameLayout.getLayoutParams();
        int orientation = mActivity.getResources().getConfiguration().orientation;
        
        // Normal mode keeps a 4:3 frame centred in the parent. Portrait 800x1200 gives w = 790 and
        // h = 2370/4 = 592, with side margins of 5 and top and bottom margins of 304. Landscape
        // 1280x800 gives h = 700 and w = 2800/3 = 933, with side margins of 173 and top and bottom
        // margins of 50. Any other orientation leaves w and h at 0, so each margin is half the
        // parent size.
        if(mode==Mode.NORMAL){
        	int w = 0, h=0;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                w = viewWidth - 10;
                h = (w * 3) / 4;
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            	h = viewHeight - 100;
            	w = (h * 4 ) / 3;
              
                
            }
            layoutParams.leftMargin = (viewWidth - w) / 2;
            layoutParams.rightMargin = layoutParams.leftMargin;
            layoutParams.topMargin = (viewHeight - h) / 2;
            layoutParams.bottomMargin = layoutParams.topMargin;
        }else{
        	
                // Full screen clears every margin so the frame fills the parent.
                layoutParams.leftMargin = 0;
                layoutParams.rightMargin = 0;
            
        	
            layoutParams.topMargin = 0;
            layoutParams.bottomMargin = 0;
        }
        
               currentPlayerMode = mode;
        // The container requests layout so the changed margins take effect.
        mContainer.requestLayout();
	}

	protected void freezeLivePage() {
		// Returning true consumes every touch on the container.
		mContainer.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent mEvent) {
				return true;
			}
		});
	}

	protected void unFreezeLivePage() {
		// Returning false lets touches on the container go on to normal handling.
		mContainer.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent mEvent) {
				return false;
			}
		});
	}

	private String getWarningMessage() {
		switch (playerType) {
			case IGN_VIDEO_PLAYER:
				return "Are you sure you want to quit using video player";
			case AUDIO_PLAYER:
				return "Are you sure you want to quit using audio player";
			case IMAGE_GALLERY:
			case TEXT_BOOK_READER:
				return "Are you sure you want to quit";
			case CONCEPT_MAP:
				return "Are you sure you want to quit using concept map";
			case QUIZ:
				return "Are you sure you want to quit quiz";
			case MEDIA_PLAYER:
				return "Are you sure you want to quit using video player";
			default:
				return "Are you sure you want to quit";
		}
	}
	
			
	
}
