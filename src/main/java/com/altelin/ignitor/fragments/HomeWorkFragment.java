/*
 * Shows the current course's books in a grid and opens TopicBrowserActivity for the tapped book.
 * The book map is read once from the AltelinCatalog singleton when the fragment is constructed.
 * onCreateView inflates the layout, and drawLayout then either reveals the empty-content message
 * or builds the adapter, sizes the columns from the screen width and registers this fragment as
 * the click listener. A click passes the grid position to handleIntent, which looks the book up by
 * that same index.
 */
package com.altelin.ignitor.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;
import com.altelin.android.content.AltelinBook;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.ui.CourseScreenTabChangeListener;
import com.altelin.ignitor.R;
import com.altelin.ignitor.TopicBrowserActivity;
import com.altelin.ignitor.adapters.CustomGridViewAdapter;
import com.altelin.ui.TextView;

import java.util.HashMap;

public class HomeWorkFragment extends Fragment implements AdapterView.OnItemClickListener, CourseScreenTabChangeListener {
	CustomGridViewAdapter gridViewCustomeAdapter;
	private View gridLayout;
	private GridView gridView;
	private boolean shouldShowSubjects = false;
	private ProgressBar pBar;
	private Context mContext;

	private String catalogName;
	HashMap<Integer, AltelinBook> bookMapByIndex;

	public HomeWorkFragment() {
		// Requires AltelinCatalog to have a current course when the fragment is instantiated; the
		// map is captured here and never re-read, so a later course change is not reflected.
		bookMapByIndex = AltelinCatalog.getinstance().getCurrentCourse().getBookMapByIndex();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();
		gridLayout = inflater.inflate(R.layout.subject_layout, null, false);
		drawLayout();
		return gridLayout;
	}

	private void handleIntent(int position) {
		Intent intent = new Intent(mContext, TopicBrowserActivity.class);
		intent.putExtra("showCourses", shouldShowSubjects);
		intent.putExtra("selected_book_index", position);
		// The map is keyed by grid position, so each clickable position must have an entry here.
		intent.putExtra("KEY_SELECTED_BOOK_ID", bookMapByIndex.get(position).getBookId());
		intent.putExtra("KEY_CONTENT_CATEGORY", ContentFragment.CONTENT_CATEGORY);
		startActivity(intent);
	}

	private void drawLayout() {
		gridView = (GridView) (gridLayout.findViewById(R.id.gridViewCustom));
		pBar = (ProgressBar) gridLayout.findViewById(R.id.cource_loader);
		pBar.setVisibility(View.GONE);
		// With a null or empty map no adapter is created, which also makes onResume skip its
		// refresh.
		if (bookMapByIndex == null || bookMapByIndex.size() <= 0) {
			TextView mContentStatus = (TextView) gridLayout.findViewById(R.id.content_status);
			mContentStatus.setVisibility(View.VISIBLE);
		} else {
			gridView.setVisibility(View.VISIBLE);
			gridViewCustomeAdapter = new CustomGridViewAdapter(mContext, bookMapByIndex);
			gridView.setAdapter(gridViewCustomeAdapter);
			float mBookDpSize = getResources().getDisplayMetrics().density * 100;
			Display display = getActivity().getWindowManager().getDefaultDisplay();
			int width = display.getWidth(); // deprecated
			int mColumnWidth = 0;
			// density*100 under 125 means a density below 1.25. The loop tries 3 to 9 columns and
			// keeps the first, and therefore widest, width in range; e.g. an 800 px screen at
			// density 1 gives 800/3 = 266, inside 225–275, so 266 is set. If no divisor fits, the
			// layout's own column width stays.
			if (mBookDpSize < 125) {
				for (int i = 3; i < 10; i++) {
					mColumnWidth = width / i;
					if ((225 <= mColumnWidth && mColumnWidth <= 275)) {
						gridView.setColumnWidth(mColumnWidth);
						break;
					}
				}
			} else {
				for (int i = 3; i < 10; i++) {
					mColumnWidth = width / i;
					if ((275 <= mColumnWidth && mColumnWidth <= 330)) {
						gridView.setColumnWidth(mColumnWidth);
						break;
					}
				}
			}
			gridView.setOnItemClickListener(this);
			if (Constants.BUILD_NAME == BuildName.ACE) {
				gridView.setVerticalSpacing(100);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		handleIntent(position);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs only when drawLayout built an adapter; it rebinds the same map without consulting
		// the catalog again.
		if (gridViewCustomeAdapter != null) {
			gridViewCustomeAdapter.notifyDataSetChanged();
			gridView.setAdapter(gridViewCustomeAdapter);
		}
	}

	@Override
	public void onFragmentSelected() {
	}
}
