/*
 * An ExpandableListView whose measuring ignores the parent's specs, fixing the width to the
 * constructor value and letting the height grow to a large cap.
 */
package com.altelin.common.reports.dashboard;

import android.content.Context;
import android.view.View;
import android.widget.ExpandableListView;

class CustExpListview extends ExpandableListView {

	 Context _context;
	    int width,height;
	    public CustExpListview(Context context, int w, int h) {
	        super(context);
	        this._context = context;
	        width = w;
	        height = h;
	    }

	    @Override
	    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
	        // Width is EXACTLY the stored width and height is AT_MOST 99999, so the list reports
	        // the full height of its rows instead of scrolling inside a bounded height.
	        super.onMeasure(
	                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
	                View.MeasureSpec.makeMeasureSpec(99999, View.MeasureSpec.AT_MOST));
	    }
}
