/*
 * Shows a title-less dialog that lists slides by title and lets a caller react when a slide is
 * tapped. The two-argument constructor filters the slide map into two lists kept at matching
 * indexes: one of file names and one of display titles. The inner adapter reads both lists to
 * report its count, its items and each row's text. The list view exists only after onCreate, so a
 * selection listener can be attached only once the dialog has been created.
 */
package com.altelin.android.video.annotations;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.altelin.ignitor.video.R;
import com.altelin.ignitor.video.swf.SlideData;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Slide List
 */
public class SlidesListDialog extends FloatingDialog {
	/**
	 * The adapter uses this to get the layout inflater; only the two-argument constructor sets it.
	 */
	public Context mContext;
	private ArrayList<String> menuList;
	/**
	 * Holds slide file names at the same indexes as menuList. The adapter returns these as items,
	 * so the position passed to a click listener maps to a file name here.
	 */
	private ArrayList<String> itemList;
	private NotesAdapter slidesAdapter;
	private ListView slidesListView;
	private Button closeButton;

	public SlidesListDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	public SlidesListDialog(Context context, HashMap<String, SlideData> slides) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mContext = context;
		menuList = new ArrayList<String>();
		itemList = new ArrayList<String>();
		// HashMap values come in no defined order, so the rows are not sorted by slide. A slide
		// whose title is null, empty or contains "No Title" is left out of both lists, which keeps
		// the two lists the same length.
		for (SlideData slide:slides.values()) {
			if (slide.getSlide_title() != null && 
					!slide.getSlide_title().equals("") &&
					!slide.getSlide_title().contains("No Title")) {
				itemList.add(slide.getSlide_file_name());
				System.out.println(slide);
				menuList.add(slide.getSlide_title() == null ? slide
						.getSlide_file_name() : slide.getSlide_title());
			}
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Dialog#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slides_list_layout);

		slidesListView = (ListView)findViewById(R.id.slides_list_view);
		slidesAdapter = new NotesAdapter();
		slidesListView.setAdapter(slidesAdapter);
		closeButton = (Button)findViewById(R.id.slideslistclose);
		closeButton.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	/**
	 * slidesListView is assigned in onCreate, so calling this before the dialog has been created
	 * throws NullPointerException.
	 */
	public void setOnSlideSelectListener (AdapterView.OnItemClickListener listener) {
		slidesListView.setOnItemClickListener(listener);
	}

	private class NotesAdapter extends BaseAdapter {
		// Returns number of items in the dataset
		@Override
		public int getCount() {
			return itemList.size();
		}

		// Returns the item in a given position
		@Override
		public Object getItem(int position) {
			return itemList.get(position);
		}

		// Returns the item ID of an item at a given position
		@Override
		public long getItemId(int position) {
			return position;
		}

		// This is where you set up each row
		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			// A recycled row is reused as it is and only its title text is replaced; a new row is
			// inflated only when none is offered.
			View view = convertView;

			if (view == null) {
				LayoutInflater mInflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = mInflater.inflate(R.layout.slides_list_item_layout,
						parent, false);
			}
			final TextView title = (TextView) view
					.findViewById(R.id.slides_list_item_title);

			title.setText(menuList.get(pos));

			return view; // Return the completed row
		}
	}
}
