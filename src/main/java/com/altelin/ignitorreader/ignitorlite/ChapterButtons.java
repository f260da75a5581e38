/*
 * Adapter that shows the titles of a list of navigation elements as chapter rows and highlights
 * the row at clickedPosition. Every list element must be a NavigationElement, or getView and
 * getItem throw ClassCastException.
 */
package com.altelin.ignitorreader.ignitorlite;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altelin.ignitorreader.ignitorwlite.R;

import java.util.List;

import org.readium.sdk.android.components.navigation.NavigationElement;

public class ChapterButtons extends BaseAdapter {
	protected Context mContext;
	private List<?> myTree;
	/**
	 * Row to highlight; it starts at the first row and only changes through setClickedPosition,
	 * after which the list view must redraw for the highlight to move.
	 */
	protected int clickedPosition = 0;
	
	
	public ChapterButtons(Context applicationContext,List<?> myTree) {
		this.mContext = applicationContext;
		this.myTree = myTree;
		
	}

	@Override	
	public int getCount() {
		return myTree.size();
	}
	
	public void setClickedPosition(int position) {
		this.clickedPosition = position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call; convertView is not reused.
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout gridLayout = (LinearLayout) inflater.inflate(R.layout.chapterlist_item, null);
		gridLayout.setGravity(Gravity.CENTER);
		View selectIdentifier = gridLayout.findViewById(R.id.select_identifier);
		TextView chapterName = (TextView) gridLayout.findViewById(R.id.chapterlist_chapter_text);
		// The selected row gets the highlight colour on its side marker and text; every other row
		// has a white marker and darker text.
		if(clickedPosition == position) {
			chapterName.setBackgroundColor(Color.parseColor("#ffffff"));
			selectIdentifier.setBackgroundColor(Color.parseColor("#3bade2"));
			chapterName.setTextColor(Color.parseColor("#3bade2"));
			selectIdentifier.setBackgroundColor(Color.parseColor("#3bade2"));
		} else {
			chapterName.setBackgroundColor(Color.parseColor("#ffffff"));
			selectIdentifier.setBackgroundColor(Color.parseColor("#ffffff"));
			chapterName.setTextColor(Color.parseColor("#4e4e4e"));
		}

		
		gridLayout.setBackgroundResource(R.drawable.topic_browser_border);
		String title=((NavigationElement) myTree.get(position)).getTitle();
		chapterName.setText(title);
		chapterName.setClickable(false);
		chapterName.setFocusable(false);
		chapterName.setFocusableInTouchMode(false);
		
		return gridLayout;
	}
	
	@Override
	public NavigationElement getItem(int position) {
		return (NavigationElement) myTree.get(position);
	}
	@Override
	public long getItemId(int id) {
		return id;
	}
}
