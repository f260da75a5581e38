/*
 * Pull-to-refresh list: a header is added above the rows and hidden by giving its inner layout a
 * negative top margin, and touch events move that margin. A downward drag that starts while the
 * first row is visible grows the margin. Releasing it past zero pins the header open, shows a
 * progress bar, notifies the listener and starts a two-second timer that collapses it again.
 * headerPadding mirrors the margin last set and is what the touch logic reads, and
 * STATE_REFRESHING blocks new pulls until the timer ends.
 */
package com.altelin.inbox.views;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altelin.app.alerts.R;

/** Custom ListView for use with our Inbox items **/
public class InboxListView extends ListView {
	/**
	 * STATE_REFRESH_ENABLED is set at each ACTION_DOWN. STATE_REFRESHING is set while a refresh
	 * is loading, and blocks pulling while true.
	 */
	private boolean STATE_REFRESH_ENABLED = false, STATE_REFRESHING = false;
	/**
	 * startY is the Y of the last ACTION_DOWN. THRESHOLD is the drag distance ignored before
	 * pulling starts, and RESISSTANCE divides the rest, so the margin moves a tenth as far as the
	 * finger per event.
	 */
	private float startY, THRESHOLD = 5, RESISSTANCE = 10;
	private int headerPadding;
	private LinearLayout headerView;
	private RelativeLayout headerInnerView;
	private TextView headerTextView;
	private ProgressBar loadingProgress;
	private PullToRefreshListener onRefreshListener;
	/**
	 * Upper bound, in pixels, for the header's top margin while pulling.
	 */
	private int MAX_PADDING = 40;
	private boolean DRAGGING = false;
	private String TAG = "CustomInbox";
	private LayoutInflater minflater;
	
	public interface PullToRefreshListener{
		public void pullToRefresh();
	}
	
	public InboxListView(Context context, AttributeSet attrs) {
	      super(context, attrs);
	      minflater = LayoutInflater.from(context);	
	      init();
	}
	
	public void init() {
           // Inflated with this list as parent only to get matching layout params, then attached
           // as a list header, so the findViewById calls below reach the header's children through
           // the list.
           headerView = (LinearLayout) minflater.inflate(R.layout.header_view, this, false);
           addHeaderView(headerView);
           
           headerInnerView = (RelativeLayout)findViewById(R.id.header_inner);
           // Starts the header hidden well above its place; refreshHeader later replaces this with
           // the measured text height.
           setHeaderPadding(- 200);     
           
           headerTextView = (TextView)findViewById(R.id.header_text);
           loadingProgress = (ProgressBar)findViewById(R.id.loading_progress);
	}	
	
	/**
	 * Returns false while the header has not been measured yet (height 0), so the caller can try
	 * again after layout; otherwise it collapses the header to its measured size.
	 */
	public boolean refreshHeaderAfterLoading(){
		Log.e(TAG,"Refreshing header first time.....");		
		if(headerInnerView.getHeight() == 0){
			return false;
		}
		Log.e(TAG,"On refresh after loading height is "+ headerInnerView.getHeight());
		refreshHeader();
		return true;
	}
	
	private void refreshHeader(){
		Log.e(TAG,"On refresh header: "+ headerTextView.getHeight());
		// Hides the header by shifting it up by exactly the label height, e.g. a 30 px label gives
		// a top margin of -30.
		setHeaderPadding(- headerTextView.getHeight());
 		loadingProgress.setVisibility(View.GONE);	
	}
	
	/**
	 * Keeps headerPadding and the real top margin equal; every header move goes through here.
	 */
	private void setHeaderPadding(int padding){
		headerPadding = padding;
		MarginLayoutParams mlp = (MarginLayoutParams) headerInnerView.getLayoutParams();
		mlp.setMargins(0, padding, 0, 0);
		headerInnerView.setLayoutParams(mlp);	
	}
	
	public int getHeaderPadding(){
		return headerPadding;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev){
		float pointerY = ev.getY();
		switch(ev.getAction()){
			case MotionEvent.ACTION_DOWN:
				System.out.println("action down");	
				DRAGGING = false;
				startY = pointerY;
				// Pulling is allowed only if the gesture starts with the first row showing.
				STATE_REFRESH_ENABLED = (getFirstVisiblePosition() == 0);	
				// falls through to ACTION_UP
			case MotionEvent.ACTION_UP:
				// When reached by fall-through from ACTION_DOWN, DRAGGING was just cleared, so
				// this block does nothing; on a release after a drag it either starts a refresh or
				// collapses the header.
				System.out.println("action up");	
				if(DRAGGING && !STATE_REFRESHING){
					// A positive margin means the header was pulled past fully shown, which counts
					// as release to refresh.
					if(headerPadding > 0){
						setHeaderPadding(0);	
						STATE_REFRESHING = true;
						headerTextView.setText("Loading...");
				 		loadingProgress.setVisibility(View.VISIBLE);							
						// Fixed two-second display: the collapse and the clearing of
						// STATE_REFRESHING happen in onFinish, separately from when the listener's
						// work ends.
						new CountDownTimer(2000,1000){
								@Override				
								public void onFinish()
								{
									refreshHeader();
									STATE_REFRESHING = false;
								}
																		
								@Override
								public void onTick(long millisUntilFinished) {
								}
						}.start();
						if(onRefreshListener != null){
							onRefreshListener.pullToRefresh();
						}	
					}			
					else{
						refreshHeader();
					}
					DRAGGING = false;
				}
				break;				
			case MotionEvent.ACTION_MOVE:
				System.out.println("action move "+ev.getY());
		        DRAGGING = true;	     
		        // Example: startY 100 and pointerY 155 give (155 - 100 - 5) / 10 = 5, so the
		        // margin grows by 5, capped at MAX_PADDING (40). The step is added to the current
		        // margin on every move event, so repeated moves at the same spot keep growing it.
		        if((pointerY - startY) > THRESHOLD ){
			        if(STATE_REFRESH_ENABLED && !STATE_REFRESHING){
			        	float padding = (pointerY - startY - THRESHOLD) / RESISSTANCE;	 			        
			        	Log.d(TAG,"On touch: "+ (headerPadding + Math.round(padding) ));
			        	setHeaderPadding( Math.min(MAX_PADDING, headerPadding + Math.round(padding)) );			        	
			        	// The label switches as the margin crosses zero, matching the release test
			        	// in ACTION_UP.
			        	if(headerPadding <= 0){
			        		headerTextView.setText("Pull Down To Refresh...");	
			        	}
			        	else{
			        		headerTextView.setText("Release To Refresh...");
			        	}		        			        	
			        }		        	
		        } 
				break;
			 case MotionEvent.ACTION_CANCEL:
			 	 System.out.println("Action cancelled");
			// ACTION_CANCEL falls through here and changes no state.
			default:
				 
		 }    
		// Every event is passed on, so the list still scrolls normally.
		return super.onTouchEvent(ev);
	}
	
	public void setPullToRefreshListener(PullToRefreshListener pl){
		onRefreshListener = pl;
	}
}
