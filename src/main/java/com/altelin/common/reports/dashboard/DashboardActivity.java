/*
 * Builds the dashboard for the current course: it loads the course's books into a QuickAction
 * dropdown, selects the first by default, and computes a weighted score from the user's last-month
 * test results. onCreate reads the user id and course, then calls handleTestsScoresForTimeLine,
 * which queries the test result provider. It then fills the dropdown and the bookIDs list, whose
 * indexes match the action item ids. onItemClick later changes the selection, and onClickFeature
 * and handleTests pass the selected book id and syllabus type to the usage or test screens. The
 * back button opens the home screen.
 */
package com.altelin.common.reports.dashboard;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.altelin.android.content.AltelinBook;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.content.AltelinCourse;
import com.altelin.android.lib.pojos.TestResultEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.Utils;
import com.altelin.common.reports.dashboard.dropdown.ActionItem;
import com.altelin.common.reports.dashboard.dropdown.QuickAction;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class DashboardActivity extends DashboardHomeActivity implements View.OnClickListener,QuickAction.OnActionItemClickListener {

	private RelativeLayout actionBarLayout;

	String [] detailUsageCardTableProjection = new String[] {
			"uri",
			"book_id",
			"duration",
			"user_id",
	};

	/**
	 * Column order matters: the cursor reads uri at 0, percentage at 1, last_modified at 3 and the
	 * extras1 JSON at 4, by index.
	 */
	String [] scoreCardTableProjection = new String[] {
			"uri",
			"percentage",
			"user_id",
			"last_modified",
			"extras1"
	};

	private Collection<AltelinBook> bookList;
	private String courseName = "";
	private long totalDuration = 0;
	private int currentUserId;
	/**
	 * Health meter weights: usage counts for up to 15 points and tests for up to 85, so together
	 * they make 100.
	 */
	private int weightageOfUsageInHealthMeter = 15;
	private int weightageOfTestsInHealthMeter = 85;
	private int usagePercentage = 0;
	private int testsPercentage = 0;
	/**
	 * Usage term is (totalDuration/60)*15/600 in integer math, e.g. 18000/60 = 300, and 300*15/600
	 * = 7.
	 */
	private int minimumMinsTobeConsideredForHealthMeter = 600;//minimum time in mins
	/**
	 * The test average, out of 100, is scaled by the test weight over this value.
	 */
	private int minimumScoreTobeConsideredForHealthMeter = 100;
	private AltelinCourse currentCourse;
	private AltelinCatalog catalog;

	QuickAction quickAction;
	private Button courseBtn;
	private Intent intent;
	/**
	 * Content uris already counted in the test average, so a test that appears in several rows
	 * adds its percentage once.
	 */
	private ArrayList<String>idList = new ArrayList<String>();
	/**
	 * Maps a course name to the syllabus type sent to the next screens; a name not in the map
	 * yields null.
	 */
	private HashMap<String,String> contentTypeMap = new HashMap<String, String>();
	/**
	 * Self-test results are left out of the score query by matching this uri.
	 */
	private String selfTestURI = "/Curriculum/Assessment/Selftest/self-test/practice-tests/selftest";
	/**
	 * Book ids in the same order as the dropdown items, so a dropdown position also indexes this
	 * list.
	 */
	private ArrayList<String> bookIDs = new ArrayList<String>();
	private String curBookID;

	ActionItem actionItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_drawer_layout);		
		initialize();

		// Dropdown of books; clicks on its items come back to onItemClick.
		quickAction =  new QuickAction(this, 1);
		quickAction.setOnActionItemClickListener(this);

		currentUserId = DeviceUtils.getUserID(getApplicationContext(), "Dashboard Activity");
		// Any failure while loading the catalog, the course or the scores is printed and stops the
		// rest of the setup, so the dropdown may stay empty.
		try{
			catalog = AltelinCatalog.getinstance();
			currentCourse = catalog.getCurrentCourse();

			bookList = currentCourse.getBooks();

			usagePercentage = (int) (totalDuration/60)* weightageOfUsageInHealthMeter/ minimumMinsTobeConsideredForHealthMeter;
			// Fills idList and testsPercentage from the last month of test results.
			handleTestsScoresForTimeLine(TestResultEntry.CONTENT_URI);

			Iterator<AltelinBook> colBook = bookList.iterator();

			int i = 0;
			int size = bookList.size();
			// Each book becomes a dropdown item whose action id equals its position, and its id is
			// stored at the same index in bookIDs.
			while(colBook.hasNext()){
				AltelinBook book = colBook.next();
				bookIDs.add(book.getBookId());
				ActionItem item = new ActionItem(i, book.getDisplayName(), null);
				quickAction.addActionItem(item);
				i++;
			}


			// The first book is the default selection, so the feature buttons have a book id and a
			// course name before the user picks one.
			if(size >=1){
				actionItem = quickAction.getActionItem(0);
				courseName =  quickAction.getActionItem(0).getTitle();
				curBookID = bookIDs.get(0);
				courseBtn.setText(courseName);

			}

		}
		catch(Exception e){
			e.printStackTrace();
		}		
	}
	private void initialize(){

		getActionBar().hide();

		ImageButton button = (ImageButton)findViewById(R.id.dashboard_back_btn);
		button.setOnClickListener(this);
		courseBtn = (Button) findViewById(R.id.dashboard_course_btn);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
	/**
	 * Millisecond timestamp one month before now, set by each of the timeline handlers.
	 */
	private long lastMonthTime;
	/**
	 * Averages the percentages of the current user's assessment results from the last month whose
	 * answers are already released, and stores the weighted value in testsPercentage.
	 */
	private void handleTestsScoresForTimeLine(Uri uri) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH,-1);
		lastMonthTime = c.getTimeInMillis();
		// The query compares last_modified in seconds, so the cutoff is converted from
		// milliseconds.
		long epochTimeOfLastMonth =  lastMonthTime/1000;
		// Selects rows modified since the cutoff that are not the self-test uri, belong to one of
		// four assessment classes and to the current user, and are not marked Paused; a null edit
		// is kept.
		Cursor cursor = getContentResolver().query(uri,
				scoreCardTableProjection,
				"last_modified >=? and (uri <> ? ) and (class=? or class=? or class=? or class=?) and user_id=? and (edit IS NULL OR edit <> ?)  ",
				new String[] {"" + epochTimeOfLastMonth, selfTestURI,"assessment-practice-tests", "assessment-subjective-test", "assessment-iit", "assessment-mock", "" + currentUserId, "Paused"},
				null);
		
		

		
		// A null cursor leaves testsPercentage at its previous value.
		if (cursor == null) {
			return;
		}
		
		try {
			
			cursor.moveToFirst();
			int n = cursor.getCount();

			int sumOfPercentages =0;
			String resultString = "";
			long epochTime = System.currentTimeMillis()/1000;
			Gson gson = new Gson();
			extras_scorecard extras = null;
			long answersDate = 0;
			long lastModified = 0;
			
			for (int i = 0; i < n; i++) {
				// last_modified is read as text and parsed; a non-numeric value throws, is caught
				// below and ends the loop.
				lastModified = Long.parseLong(cursor.getString(3));
				resultString = cursor.getString(4);
				answersDate = 0;
				// extras1 is optional JSON; if it is missing, empty or malformed, the delay stays
				// 0 and the test counts as released from its modification time.
				if (resultString != null && resultString.length() > 0) {
					try {
						extras = gson.fromJson(resultString, extras_scorecard.class);
						if (extras != null)
							answersDate = extras.showAnswersAfter;
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					}
				}
				// Release time is last_modified plus showAnswersAfter, e.g. 1000 + 3600 = 4600;
				// the row counts only once the current second is past that.
				answersDate += lastModified;
				// only count tests whose answers are already released
				if (epochTime > answersDate) {
					String contentid = cursor.getString(0);
					// Duplicate uris, compared case-insensitively, add their percentage only the
					// first time they appear.
					if(checkIfContentIdAlreadyExists (contentid) == -1){
						idList.add(contentid);
						sumOfPercentages = sumOfPercentages + cursor.getInt(1);
					}
				}
				cursor.moveToNext();
			}

			int size = idList.size();
			float avg = 0;
			if(size > 0){
				// Integer division happens before widening to float, so 250 over 3 ids gives 83.0,
				// not 83.33.
				avg = sumOfPercentages /size ;
			}
			// When rows exist but none are counted, avg stays 0 and testsPercentage becomes 0;
			// with no rows at all it keeps its earlier value.
			if(n>=1){
				// Scales the average to the test weight, e.g. 83 * 85 / 100 = 70.55, which rounds
				// to 71.
				testsPercentage = Math.round(avg * weightageOfTestsInHealthMeter /minimumScoreTobeConsideredForHealthMeter);

			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Gson target for the extras1 JSON, holding delays in seconds; fields absent from the JSON
	 * stay 0.
	 */
	public class extras_scorecard {
		public long showAnswersAfter;
		public long showScoresAfter;

		@Override
		public String toString() {
			Gson gson = new Gson();
			return gson.toJson(this);
		}
	}
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.dashboard_back_btn){
			Intent intent = Utils.navigateToHomeScreen();
			startActivity(intent);
		}
	}

	/**
	 * Returns 0 if idList already holds the uri, ignoring case, and -1 otherwise; callers test for
	 * -1.
	 */
	private int checkIfContentIdAlreadyExists(String contentid){
		int size = idList.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				if (idList.get(i).equalsIgnoreCase(contentid))
					return 0;
			}
		}
		return -1;

	}
	/**
	 * Adds the duration only for entries by the current user created within the last month. It
	 * also sets lastMonthTime.
	 */
	private void handleUsageTimeForTimeLine( long creationTime,long duration, int userId) {
		
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH,-1);
		lastMonthTime = c.getTimeInMillis();
		if(lastMonthTime <= creationTime  && currentUserId == userId)
		totalDuration = totalDuration+ duration;
		
	}

	private boolean checkIfSyllabusAlreadyExixts(String syllabus,ArrayList<String> syllabusList){

		int size = syllabusList.size();
		for(int i=0; i<size; i++){
			if(syllabus.equalsIgnoreCase(syllabusList.get(i)))
				return true;
		}
		return false;
	}


	/**
	 * Remembers the tapped view as the course button and shows the dropdown anchored to it.
	 */
	public void onClickAction(View view) {
		this.courseBtn = (Button) view;
		quickAction.show (view);
	}


	@Override
	public void onItemClick(QuickAction source, int pos, int actionId) {
		// pos indexes both the dropdown and bookIDs because the two were filled in the same loop.
		actionItem = quickAction.getActionItem(pos);
		courseName = actionItem.getTitle();
		curBookID = bookIDs.get(pos);

		Toast.makeText(getApplicationContext(), actionItem.getTitle() + " selected", Toast.LENGTH_SHORT).show();

	}

	@Override
	public void onClickFeature(View view) {

		// Usage data receives the syllabus type for the chosen course and its book id; with no
		// selection it falls back to CBSE and sends no book id. Test scores always open
		// practice-test results.
		int id = view.getId();
		if (id == R.id.id_btn_usage_data) {
			this.intent = new Intent(getApplicationContext(), UsageDataHandler.class);
			if(actionItem != null){
				intent.putExtra("syllabusType" , contentTypeMap.get(courseName));
				intent.putExtra("book_id" , curBookID);
			}
			else
				intent.putExtra("syllabusType" , "CBSE");
			startActivity(this.intent);
		} else if (id == R.id.id_btn_test_scores) {
			handleTests ("assessment-practice-tests","Assessment");
		}
	}

	/**
	 * Opens the test results screen with the category, assessment type, syllabus type for the
	 * current course name and the selected book id in one bundle.
	 */
	private void handleTests(String assmntType, String category) {
		Intent nextIntent = new Intent(this, TestsHandlerActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("category", category);
		bundle.putString("assessmentType", assmntType);
		bundle.putString("syllabusType" , contentTypeMap.get(courseName));
		bundle.putString("book_id",curBookID);
		nextIntent.putExtras(bundle);
		startActivity(nextIntent);

	}
}
