/*
 * Shows each course as a row with a zero-padded index, its name, its book count and a horizontal
 * strip of book names, plus left and right buttons that move the strip 500 pixels. Every getView
 * inflates a new row rather than reusing the recycled one, then rebuilds the strip. A row click is
 * forwarded to the onItemClicked listener with the position stored in the row container's tag. A
 * touch dims the row through Utils while the view still handles the event. swapItems replaces the
 * list that getCount and binding read.
 */
package com.altelin.ignitor.adapters;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altelin.android.content.AltelinBook;
import com.altelin.android.content.AltelinCourse;
import com.altelin.android.lib.utils.Utils;
import com.altelin.ignitor.R;
import com.altelin.ignitor.views.ExtendedHorizontalScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CatalogListAdapter extends ArrayAdapter<AltelinCourse> {

	/**
	 * getCount and binding read this field, so after swapItems it may differ from the list that
	 * ArrayAdapter was built with.
	 */
	private List<AltelinCourse> catalogList;
	private Context mContext;
	private int catalog_row;
	private int catalog_name;
	private onItemClicked onClickListener;
	private Handler mHandler;
	private long mInitialDelay = 100;
	private long mRepeatDelay = 10;
	private int ScrollX, ScrollY;
	private boolean isright = true;

	public interface onItemClicked {
		public void onRowItemClicked(View v, int position);
	}

	public CatalogListAdapter(Context context, int row, int textViewResourceId,
			List<AltelinCourse> objects) {
		super(context, row, textViewResourceId, objects);
		this.mContext = context;
		this.catalogList = objects;
		this.catalog_row = row;
		this.catalog_name = textViewResourceId;
	}

	public View getView(final int position, View view, ViewGroup parent) {
		View v;

		LayoutInflater inflater = LayoutInflater.from(this.getContext());

		v = inflater.inflate(R.layout.courses_catalog_row, null);

		drawCatalogName(position, v);
		drawHorizontalBookView(v, position);

		return v;

	}

	private void drawCatalogName(final int position, final View v) {
		// IndexView
		TextView indexView = (TextView) v.findViewById(R.id.course_index);
		// The books are copied only so the row can count them.
		AltelinCourse course = catalogList.get(position);
		// Get the books to count them
		ArrayList<AltelinBook> books = new ArrayList<AltelinBook>(
				course.getBooks());
		indexView.setText(getIndex(position));
		TextView courseName = (TextView) v.findViewById(R.id.course_name);
		courseName.setText(course.getCourseName());
		TextView count = (TextView) v.findViewById(R.id.course_details);
		count.setText(((int) (books.size()) + " books"));
		LinearLayout rowContainer = (LinearLayout) v
				.findViewById(R.id.row_container);
		// The position is stored on the container so the click listener can report it from the
		// tag.
		rowContainer.setTag(position);
		rowContainer.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Calls the view's own onTouchEvent so click detection still works, then applies
				// the 0.6 transparency effect; its result is returned.
				final boolean state = v.onTouchEvent(event);
				Utils.makeButtonTransparent(v, event, 0.6);
				return state;

			}
		});
		rowContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicks made before setOnItemClicked is called are ignored.
				if (onClickListener != null) {
					onClickListener.onRowItemClicked(v,
							(Integer) v.getTag());
				}
			}
		});

	}

	public void swapItems(final List<AltelinCourse> list) {
		catalogList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return catalogList.size();
	}

	// Zero-pads single-digit course numbers
	private String getIndex(int i) {
		String out = "";
		// The shown number is i+1. Example: i=0 gives "01", i=8 gives "09", and i=9 gives "10".
		if (i < 9) {
			out += "0" + (i + 1);
		} else {
			out += (i + 1);
		}
		return out;
	}

	private void drawHorizontalBookView(final View view, int position) {
		LayoutInflater inflater = LayoutInflater.from(this.getContext());
		LinearLayout linearLayout = (LinearLayout) view
				.findViewById(R.id.container);
		// Clears the strip first, so binding the same view again does not duplicate book names.
		linearLayout.removeAllViews();
		linearLayout.getWidth();
		AltelinCourse course = catalogList.get(position);
		HashMap<Integer, AltelinBook> bookMap = course.getBookMapByIndex();
		// With no books, the whole scroll view is hidden and returned from, so the scroll buttons
		// get no listeners.
		if (course.getBookCount() == 0 || bookMap == null
				|| bookMap.size() == 0) {
			View hs = view.findViewById(R.id.horizontal_book_view);
			hs.setVisibility(View.GONE);
			return;
		}
		Iterator<Map.Entry<Integer, AltelinBook>> itr = bookMap.entrySet().iterator();
		while (itr.hasNext()) {

			AltelinBook book = itr.next().getValue();
			LinearLayout ll = (LinearLayout) inflater.inflate(
					R.layout.horizantal_scrollview_row, null);
			TextView bookName = (TextView) ll.findViewById(R.id.book_name);

			String name = book.getDisplayName();
			if (name != null) {
				bookName.setText(name);
			} else {
				bookName.setText("");
			}
			// The last book's divider is made invisible, keeping its space but drawing no trailing
			// separator.
			if (!itr.hasNext()) {
				View divider = ll.findViewById(R.id.book_divider);
				divider.setVisibility(View.INVISIBLE);
			}
			linearLayout.addView(ll);
		}

		final ImageButton leftBtn = (ImageButton) view.findViewById(R.id.left);
		final ImageButton rightBtn = (ImageButton) view
				.findViewById(R.id.right);
		final ExtendedHorizontalScrollView hsv = (ExtendedHorizontalScrollView) view
				.findViewById(R.id.horizontal_book_view);
		// Each edge callback disables its button and fades it to 0.3 alpha, and leaving that edge
		// restores it.
		hsv.setScrollStateListener(new ExtendedHorizontalScrollView.IScrollStateListener() {
			@Override
			public void onScrollMostLeft() {
				leftBtn.setEnabled(false);
				leftBtn.setAlpha(.3f);
			}

			@Override
			public void onScrollFromMostLeft() {
				leftBtn.setEnabled(true);
				leftBtn.setAlpha(1f);
			}

			@Override
			public void onScrollMostRight() {
				rightBtn.setEnabled(false);
				rightBtn.setAlpha(.3f);
			}

			@Override
			public void onScrollFromMostRight() {
				rightBtn.setEnabled(true);
				rightBtn.setAlpha(1f);
			}
		});

		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onScrollClick(v, hsv);
			}
		});
		rightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onScrollClick(v, hsv);
			}
		});

	}

	public void setOnItemClicked(onItemClicked onClickListener) {
		this.onClickListener = onClickListener;
	}

	private void onScrollClick(View v,
			final ExtendedHorizontalScrollView hsv) {
		// Both buttons share this handler, and the button id sets the direction. Example: scrollX
		// 700 moves to 1200 on right and to 200 on left.
		int id = v.getId();
		int x = hsv.getScrollX();
		int y = hsv.getScrollY();
		if (id == R.id.left) {
			x -= 500;
			hsv.scrollTo(x, y);
		} else if (id == R.id.right) {
			x += 500;
			hsv.scrollTo(x, y);
		}
	}

}
