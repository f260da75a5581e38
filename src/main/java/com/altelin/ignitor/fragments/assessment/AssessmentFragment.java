/*
 * Lists the current course's books that have assessments and opens TopicBrowserActivity in the "MY
 * TESTS" category for a tapped book that DeviceUtils accepts. The map and the course name are
 * taken from the AltelinCatalog singleton at construction. drawLayout hides the course and sync
 * buttons, then shows either the empty message or a grid whose column width is fitted to the
 * screen. On each resume the map is fetched again, and if the current course's name differs from
 * the remembered one, the adapter is cleared and reloaded. checkForAssessments separately caches,
 * per key, whether the content provider holds any assessment entry.
 */
package com.altelin.ignitor.fragments.assessment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;
import com.altelin.android.content.AltelinBook;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.lib.pojos.ContentLogicalEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.ignitor.R;
import com.altelin.ignitor.TopicBrowserActivity;
import com.altelin.ignitor.adapters.CustomGridViewAdapter;
import com.altelin.ui.TextView;

import java.util.HashMap;

public class AssessmentFragment extends Fragment implements AdapterView.OnItemClickListener {

	CustomGridViewAdapter gridViewCustomeAdapter;
	private View gridLayout;
	private GridView gridView;
	private boolean shouldShowSubjects = false;
	private String courseName;
	private ProgressBar pBar;
	private Context mContext;
	private Button mCourseButton;
	private String catalogName;
	HashMap<Integer, AltelinBook> bookMapByIndex;
	/**
	 * The category label is passed both to the adapter and, as KEY_CONTENT_CATEGORY, to
	 * TopicBrowserActivity.
	 */
	public static final String CONTENT_CATEGORY = "MY TESTS";

	public AssessmentFragment() {
		// Needs a current course at construction; the map holds only books with assessments, keyed
		// by grid position.
		bookMapByIndex = AltelinCatalog.getinstance().getCurrentCourse().getBooksWithAssesments();
		// Remembered so that onResume can tell whether the course has changed since the grid was
		// filled.
		courseName = AltelinCatalog.getinstance().getCurrentCourse().getCourseName();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();
		gridLayout = inflater.inflate(R.layout.subject_layout, null, false);
		drawLayout();
		return gridLayout;
	}

	private void handleIntent(int position) {
		// Taps on books that DeviceUtils.isValidBook rejects are ignored, and no activity starts.
		if (DeviceUtils.isValidBook(mContext, bookMapByIndex.get(position).getBookId())) {

			Intent intent = new Intent(mContext, TopicBrowserActivity.class);
			intent.putExtra("showCourses", shouldShowSubjects);
			intent.putExtra("selected_book_index", position);
			intent.putExtra("KEY_SELECTED_BOOK_ID", bookMapByIndex.get(position).getBookId());
			intent.putExtra("KEY_CONTENT_CATEGORY", AssessmentFragment.CONTENT_CATEGORY);
			startActivity(intent);
		}
	}

	private void drawLayout() {
		gridView = (GridView) (gridLayout.findViewById(R.id.gridViewCustom));
		// The course and sync buttons of subject_layout are hidden on this screen.
		mCourseButton = (Button) gridLayout.findViewById(R.id.courses_btn);
		mCourseButton.setVisibility(View.GONE);
		Button mSyncLibraryButton = (Button) gridLayout.findViewById(R.id.sync_button);
		mSyncLibraryButton.setVisibility(View.GONE);
		pBar = (ProgressBar) gridLayout.findViewById(R.id.cource_loader);
		pBar.setVisibility(View.GONE);
		// When no book has assessments, the adapter stays null, which also disables the onResume
		// refresh.
		if (bookMapByIndex == null || bookMapByIndex.size() <= 0) {
			TextView mContentStatus = (TextView) gridLayout.findViewById(R.id.content_status);
			mContentStatus.setVisibility(View.VISIBLE);
		} else {
			gridView.setVisibility(View.VISIBLE);
			gridViewCustomeAdapter = new CustomGridViewAdapter(mContext, bookMapByIndex);
			// The adapter is given the same "MY TESTS" category that handleIntent sends with the
			// intent.
			gridViewCustomeAdapter.setContentCategory(AssessmentFragment.CONTENT_CATEGORY);
			gridView.setAdapter(gridViewCustomeAdapter);
			float mBookDpSize = getResources().getDisplayMetrics().density * 100;
			@SuppressWarnings("deprecation")
			Display display = getActivity().getWindowManager().getDefaultDisplay();
			int width = display.getWidth(); // deprecated
			int mColumnWidth = 0;
			// The first of 3 to 9 columns whose width falls in 225–275 px (density below 1.25) or
			// 275–330 px wins; e.g. 1500 px at density 2 tries 500, then 375, then 300, so 300 is
			// set. With no fit, the layout's width stays.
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
		if (gridViewCustomeAdapter != null) {
			// The map is re-read on every resume, but the adapter only receives it when the course
			// name has changed.
			bookMapByIndex = AltelinCatalog.getinstance().getCurrentCourse().getBooksWithAssesments();
			if (!AltelinCatalog.getinstance().getCurrentCourse().getCourseName()
					.equals(courseName)) {
				courseName = AltelinCatalog.getinstance().getCurrentCourse().getCourseName();
				// clear followed by reload swaps the adapter's contents for the new course's
				// assessment books before the grid is notified.
				gridViewCustomeAdapter.clear();
				gridViewCustomeAdapter.reload(bookMapByIndex);
			}
			gridViewCustomeAdapter.notifyDataSetChanged();
			gridView.setAdapter(gridViewCustomeAdapter);
		}
	}

	/**
	 * Returns null when the grid was never built because no books had assessments.
	 */
	public CustomGridViewAdapter getGridViewCustomeAdapter() {
		return gridViewCustomeAdapter;
	}
	
	
	
	// The answer is cached in preferences under the given key; the provider is queried only when no answer is stored yet.
	private boolean checkForAssessments(Context context, String billingtag)
	{
		
		String prefKey = billingtag;
		// The cache lives in the private "ASSESSMENTS" preferences file, one string entry per key.
		SharedPreferences prefs = context.getSharedPreferences("ASSESSMENTS", context.MODE_PRIVATE);
		String gotAnswer = prefs.getString(prefKey, "");
		if(gotAnswer.equals(""))
		{
			String[] assessment_types  = {"assessment-iit", "assessment-practice-tests", "assessment-subjective-test"};
			// The three class names are formatted directly into an IN list, while the uri,
			// is_content and show_in_toc tests use bound arguments.
			String selection = "uri LIKE ? and "
					+ "is_content LIKE ? and "
					+ "show_in_toc LIKE ? " + "and "+"class in ("+String.format("'%s','%s','%s'", (Object[]) assessment_types)+")";
			// The appended " limit 1" makes the selection ask for one matching row at most, which
			// is enough to answer yes.
			selection += " limit 1";
			// "/%" matches any uri that starts with a slash; the two "true" arguments match the
			// flag columns' text.
			String[] selectionArgs = { "/%", "true",
					"true" };
			try {

					Cursor crAssessments = context.getContentResolver().query(
							ContentLogicalEntry.CONTENT_URI, ContentLogicalEntry.PROJECTION, selection,
							selectionArgs, null);
					
					// A null cursor is recorded as "false" just like zero rows, so the answer is
					// cached either way and later calls skip the query.
					if(crAssessments != null && crAssessments.getCount() > 0)
					{
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString(prefKey, "true");
						editor.commit();
						
					}else{
						
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString(prefKey, "false");
						editor.commit();
					}
					if (crAssessments != null) {
						crAssessments.close();
					}
			} catch (Exception ex) {
				// If the query throws before a value is written, the final read gives
				// Boolean.valueOf("") = false, and the next call queries again.
				ex.printStackTrace();
			}
			
		}
		
		// Boolean.valueOf is true only for "true" in any case, so a missing or "false" entry
		// returns false.
		return Boolean.valueOf(prefs.getString(prefKey, ""));
		
	}

}
