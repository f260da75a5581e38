/*
 * One tab of a TabWidget: it inflates its layout, reads its title from the customtitle attribute
 * and draws a white underline under the selected tab. onAttachedToWindow takes the parent as the
 * TabWidget and finds the child views, so the other methods rely on attachment having happened. A
 * touch-down on an unselected tab asks the panel to select it, and the panel calls selectTab. Once
 * the first layout pass has marked the tab visible, the underline is redrawn and, for the selected
 * tab, the TabClickListener is called. A second layout listener redraws the underline when the
 * selected tab's width changes.
 */
package com.altelin.inbox.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altelin.app.alerts.R;

public class Tab extends LinearLayout {
	private String title_text;
	Context mContext;
	LayoutInflater minflater;
	private LinearLayout button_inner;
	RelativeLayout button_outer;
	private TextView title;
	private RelativeLayout content_count_parent;
	private int tabWidth, msgCount;
	TabWidget tabPanel;
	TabClickListener tlistener;
	private OnGlobalLayoutListener innerLayoutListener;
	/**
	 * isVisible turns true after the first global layout; until then a selection is only recorded,
	 * not drawn.
	 */
	boolean isSelected = false, isVisible = false;

	public Tab(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.Tab, 0, 0);

		try {
			title_text = a.getString(R.styleable.Tab_customtitle);
		} finally {
			a.recycle();
		}
		msgCount = 0;		
		tabWidth = 0;
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		mContext= context;
		minflater = LayoutInflater.from(context);
		minflater.inflate(R.layout.tabview, this, true);
		
		final ViewTreeObserver vtob = getViewTreeObserver();
	    // One-shot: it applies any selection made before layout, then unregisters itself, using
	    // the older removeGlobalOnLayoutListener name on API 15 and below.
	    vtob.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

	        @Override
	        public void onGlobalLayout() {	        	
	        	isVisible = true;
	        	onSelectTab();
	        	ViewTreeObserver obs = Tab.this.getViewTreeObserver();               
	            if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
	            	obs.removeOnGlobalLayoutListener(this);

	            } else {
	            	obs.removeGlobalOnLayoutListener(this);
	            }
	        }
	    });
	}
	
	public void setCount(int count){
		TextView count_view = (TextView)findViewById(R.id.message_count_info);
		Log.d("Tab","Setting count for tab: "+title_text);
		if(count > 0){
			// Pads to at least two digits, so 7 shows as 07 and 123 as 123. content_count_parent
			// is set in onAttachedToWindow, so this must run after attachment.
			count_view.setText("" + String.format("%02d", count));	
			content_count_parent.setVisibility(VISIBLE);				
		}
		else{
			content_count_parent.setVisibility(GONE);	
		}
		msgCount = count;
	}
	
	public int getMsgCount(){
		return msgCount;
	}


	
	@Override
    public boolean dispatchTouchEvent(MotionEvent event){
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			Log.e("Tab","touched");
			// Touching the already selected tab is skipped, so the listener is not called again on
			// repeated touches.
			if(!isSelected)
				tabPanel.setSelectedTab(this);
		}
	    else if(event.getAction() == MotionEvent.ACTION_UP){
	    	Log.e("Tab","Released");
	    }
	    return super.dispatchTouchEvent(event);
	}	
	
	@Override
	protected void onAttachedToWindow(){
		super.onAttachedToWindow();
		Log.d("Tab","Attched to window");
		// The parent must be a TabWidget, or this cast throws.
		tabPanel = (TabWidget)getParent();
		//Initialize tab layouts			
		button_outer = (RelativeLayout)findViewById(R.id.button_outer);
		button_inner = (LinearLayout)findViewById(R.id.button_inner);
		content_count_parent = (RelativeLayout) findViewById(R.id.content_count_parent);
		title = (TextView)findViewById(R.id.title);
		// Kept in a field so onDetachedFromWindow can unregister it.
		button_inner.getViewTreeObserver().addOnGlobalLayoutListener(innerLayoutListener = new OnGlobalLayoutListener(){
		    @Override
		    public void onGlobalLayout() {
		    	int currWidth = button_inner.getWidth();    	
		    	// Redraws only for the selected tab and only when the width changed, e.g. after
		    	// the title lengthens; tabWidth then records the new width.
		    	if(isSelected && tabWidth != currWidth){        		
		    		refreshTabLayout();        		
		    	}   
		    	tabWidth = currWidth;		    	
		    }
		});    
    	title.setText(title_text);
	}
	
	@Override
	protected void onDetachedFromWindow(){
		if(innerLayoutListener != null){
			ViewTreeObserver obs = button_inner.getViewTreeObserver();
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				obs.removeOnGlobalLayoutListener(innerLayoutListener);
			} else {
				obs.removeGlobalOnLayoutListener(innerLayoutListener);
			}
			// Cleared so a later detach skips the removal.
			innerLayoutListener = null;
		}
		super.onDetachedFromWindow();
	}
	
	public void selectTab(boolean isSelected){
		this.isSelected = isSelected;
		onSelectTab();
	}
	
	/**
	 * tlistener must be set before a tab is both visible and selected, since it is called here.
	 */
	private void onSelectTab(){
		if(isVisible){			
			refreshTabLayout();			
			if(isSelected){
				tlistener.onTabClick(this);
			}
		}	
	}
	private void refreshTabLayout(){
		// Child 0 of button_outer is the inflated content and child 1, if present, is the
		// underline added below; removing it first keeps at most one underline.
		if(button_outer.getChildAt(1) != null){
			Log.d("Tab","Removing underline: "+title_text);
			button_outer.removeViewAt(1);
		}
		if(isSelected){
			Log.d("Tab","Underlining tab: "+ title_text+" of width "+button_inner.getWidth());
			View underlineView = new View(mContext);
			// The underline is as wide as button_inner's current width and 4 px tall, aligned to
			// its bottom edge.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(button_inner.getWidth(), 4);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.button_inner);
			underlineView.setLayoutParams(params);
			underlineView.setBackgroundColor(Color.parseColor("#ffffff"));
			button_outer.addView(underlineView);
			title.setTextColor(Color.parseColor("#ffffff"));			
		}
		else{
			button_outer.setEnabled(true);
			title.setTextColor(Color.parseColor("#636363"));						
		}		
	}
	
	public void setTabClickListener(TabClickListener listener){
		tlistener = listener;
	}
	
	public interface TabClickListener{	
		public void onTabClick(Tab t);
	}		
}
