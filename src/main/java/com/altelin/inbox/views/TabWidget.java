/*
 * Holds Tab children and keeps one of them selected: clickedTab is the current one, and
 * setSelectedTab deselects it before selecting the new tab. On first attach the default is child 0
 * when setAssessment(true) was called beforehand, otherwise child 1. On later attaches the saved
 * tab is selected again.
 */
package com.altelin.inbox.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

public class TabWidget extends LinearLayout {
	Tab clickedTab = null;
	private boolean isAssessment;

	public TabWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
	}

	public void init(){					
		if(isAssessment)
			clickedTab = (Tab) getChildAt(0); // By default first tab is clicked
		else
			clickedTab = (Tab) getChildAt(1); // By default Second tab is clicked
		clickedTab.selectTab(true);		
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (clickedTab == null)
			init();
		else
			clickedTab.selectTab(true);
	}
	
	public void setSelectedTab(Tab currTab){ // When tab is clicked
		clickedTab.selectTab(false);		
		clickedTab = currTab;
		clickedTab.selectTab(true);		
	}

	public void setAssessment(boolean isAssessment) {
		this.isAssessment = isAssessment;	
	}	
}
