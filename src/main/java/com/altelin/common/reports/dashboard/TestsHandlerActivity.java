/*
 * Shows a student's test scores for the current course's books as an expandable list with three
 * levels: chapters, then topics, then tests. onCreate gathers the catalog's books, selects the
 * first one and calls handleDataBasedOnTimePeriod. That method queries the test-result provider
 * for the selected book, feeds the rows into a new ChapterList, hands it to the DataHandler and
 * calls loadData to build the group and child maps for ExpandableListAdapter. The loader methods
 * pass results through shared fields (listOfGroups, listOfLeaves, tempTopicList,
 * topicLevelTestList), which each caller reads right after the call, so the order of calls
 * matters. The drawer, the view toggles and the attempt buttons each end by rebuilding the list.
 */
package com.altelin.common.reports.dashboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.legacy.app.ActionBarDrawerToggle;

import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;
import com.altelin.android.content.AltelinBook;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.content.AltelinCourse;
import com.altelin.android.lib.pojos.TestResultEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.common.reports.dashboard.data.ChapterList;
import com.altelin.common.reports.dashboard.data.DataHandler;
import com.altelin.common.reports.dashboard.data.Item_Chapter;
import com.altelin.common.reports.dashboard.data.Item_SubTopic;
import com.altelin.common.reports.dashboard.data.Item_Topic;
import com.altelin.common.reports.dashboard.data.Test;
import com.altelin.common.reports.dashboard.data.TestGroup;
import com.altelin.common.reports.dashboard.data.TestLeaf;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class TestsHandlerActivity extends DashboardHomeActivity{
    private int currentUserId;
    Cursor cursor;
    /**
     * Picks between the tabular and graphical header and is passed to the adapter as its inverse;
     * only onViewBtnClick changes it.
     */
    private Boolean isTabular = true;

    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout drawer;
    private ToggleButton btn_tabular_rep,btn_graphical_rep;
    private Button chapters_btn,chapters_list_sticker;
    ExpandableListView expListView;
    ExpandableListAdapter listAdapter;
    /**
     * Holds the selected book and is static, so every instance of this class shares the same
     * value.
     */
    public static String bookID;
    private Button btn_first_attempt,btn_last_attempt;
    /**
     * Kept in step with currentAttempt: true goes with 1 and false goes with 2.
     */
    private Boolean isFirstAttempt = true;
    DataHandler dataHandler = new DataHandler();
    private AltelinCourse currentCourse;
	private AltelinCatalog catalog;
	private Collection<AltelinBook> bookList;
	/**
	 * Chooses the query order in handleAssessmentType: 2 sorts by _id descending, any other value
	 * uses the provider's default order.
	 */
	private int currentAttempt = 1;
	private String attempt_select_color = "#4051B9", attempt_default_color = "#BFBFBF";
	/**
	 * These maps are recreated on every loadData call and keyed by the TestGroup objects built
	 * during that call.
	 */
	List<TestGroup> listDataGroup;
	HashMap<TestGroup, List<Test>> dataGroupTests;
	HashMap<TestGroup, List<TestLeaf>> listDataGroupAssets;
	HashMap<TestGroup, List<Test>> topicGroupTests;
	HashMap<TestGroup, List<TestGroup>> listDataChildGroup;
	HashMap<TestGroup, List<TestLeaf>> listDataChildGroupAssets;
	
	/**
	 * handleAssessmentType reads columns by position, so this order is load-bearing: 0 is user_id,
	 * 1 is uri, 3 is extras2, 4 is class, 5 is last_modified and 6 is percentage.
	 */
	String[] scoreCardTableProjection = {"user_id", "uri", "marks", "extras2", "class", "last_modified", "percentage", "extras1"};
	
	/**
	 * These three lists run in parallel: one index names one book, and the drawer's list position
	 * indexes all three.
	 */
	ArrayList<String> bookIDs = new ArrayList<String>();
	ArrayList<String> bookNames = new ArrayList<String>();
	ArrayList<String> bookPaths = new ArrayList<String>();
	ArrayList<Item_Chapter> chaptersList;
	/**
	 * Set when the scheduled-tests entry is picked; it hides the total and average headers and is
	 * passed to the adapter.
	 */
	boolean isScheduledTestScreen = false;
	
	/**
	 * Scratch fields shared by the loader methods; each loader overwrites them, and the caller
	 * reads them before the next loader runs.
	 */
	ChapterList chapterList;
	Item_Chapter chapter;
	Item_Topic curTopic;
	Item_SubTopic topicAsset;
	
	ArrayList<TestLeaf> listOfLeaves;
	ArrayList<TestGroup> listOfGroups;
	ArrayList<Test> topicLevelTestList;
	ArrayList<Item_Topic> tempTopicList;
	
	TestLeaf leaf;
	TestGroup group;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before setContentView adds content, so this comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tests_handler);
        // Runs right after the layout is set, because it looks up the drawer views.
        handlePortraitUI();
        currentUserId = DeviceUtils.getUserID(getApplicationContext(), "TestHandlerActivity");
        // The intent's book is replaced by the first catalog book whenever the course has any
        // books.
        bookID = getIntent().getExtras().getString("book_id");
        catalog = AltelinCatalog.getinstance();
        currentCourse = catalog.getCurrentCourse();
        bookList = currentCourse.getBooks();
        bookList.size();
		for (AltelinBook altelinBook : bookList) {
			bookIDs.add(altelinBook.getBookId());
			bookNames.add(altelinBook.getDisplayName());
			bookPaths.add(altelinBook.getBookFilePath());
		}
		currentAttempt = 1;
        // With no books, nothing is loaded and the attempt and view buttons stay unbound.
        if (bookIDs.size() > 0){
        	bookID = bookIDs.get(0);
        	// Builds the drawer list and may append the scheduled-tests entry after the real
        	// books, so the first row is still a real book.
        	handleMultipleBooksUI();
        	// Also runs loadData, so the list is filled before the buttons below are styled.
        	handleDataBasedOnTimePeriod();
        	btn_first_attempt = (Button)findViewById(R.id.btn_first_attempt);
        	btn_last_attempt = (Button)findViewById(R.id.btn_last_attempt);
			btn_first_attempt.setBackgroundResource(R.drawable.test_attempt_select);
			btn_last_attempt.setBackgroundResource(R.drawable.test_attempt_default);
			btn_first_attempt.setTextColor(Color.parseColor(attempt_select_color));
			btn_last_attempt.setTextColor(Color.parseColor(attempt_default_color));
			// This build hides both attempt buttons, which leaves currentAttempt at 1.
			if(Constants.BUILD_NAME == BuildName.GT){
				btn_first_attempt.setVisibility(View.INVISIBLE);
				btn_last_attempt.setVisibility(View.INVISIBLE);
			}
        	btn_tabular_rep = (ToggleButton)findViewById(R.id.btn_tabular_rep);
        	btn_graphical_rep = (ToggleButton)findViewById(R.id.btn_graphical_rep);
        }
	}
    public void handlePortraitUI()
    {
		// Only portrait wires the drawer; in landscape drawer stays null, which the book click
		// handler checks for.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			chapters_btn = (Button)findViewById(R.id.chapters_btn);
			chapters_btn.setVisibility(View.VISIBLE);
			chapters_list_sticker = (Button)findViewById(R.id.chapters_list_sticker);
			chapters_list_sticker.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					handleChaptersList();
				}
			});
			chapters_btn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The button is hidden while the drawer shows, and onDrawerSlide brings it
					// back once the drawer is fully closed.
					chapters_btn.setVisibility(View.GONE);
					handleChaptersList();
				}
			});
			drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
			handleDrawerEvents();
		}
    }
    
    /**
     * Depends on drawer having been set by handlePortraitUI.
     */
    public void handleChaptersList()
	{
		LinearLayout drawerContent = (LinearLayout)findViewById(R.id.usage_data_drawer);
		if (drawer.isDrawerOpen(drawerContent)) {
			drawer.closeDrawer(drawerContent);
		} else {
			drawer.openDrawer(drawerContent);
		}
	}
    
    public void handleDrawerEvents()
	{
		mDrawerToggle = new ActionBarDrawerToggle(this, drawer,
				R.drawable.book_drawer_icon, R.string.drawer_open, R.string.drawer_close) {
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				// An offset of 0 means the drawer is fully closed, so the button returns; any
				// other offset hides it.
				if (slideOffset == 0) {
					chapters_btn.setVisibility(View.VISIBLE);
				} else if (slideOffset != 0) {
					chapters_btn.setVisibility(View.GONE);
				}
				super.onDrawerSlide(drawerView, slideOffset);
			}
		};
		drawer.setDrawerListener(mDrawerToggle);
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private void handleMultipleBooksUI() {
		// The scheduled-tests entry is added only when the ASSESSMENTS preferences contain that
		// key; if reading them throws, the exception is swallowed and the list is built with the
		// real books only.
		boolean hasTests = false;
		// Adding Scheduled tests book
		try {
			SharedPreferences prefs;
			prefs = this.getSharedPreferences("ASSESSMENTS", Context.MODE_PRIVATE);
			hasTests = prefs.contains("00000000-0000-0000-0000-000000000000");
			if(hasTests){
				bookIDs.add("00000000-0000-0000-0000-000000000000");
	        	bookNames.add("Scheduled Tests");
	        	// This entry has no file path, so an empty string keeps the three lists the same
	        	// length.
	        	bookPaths.add("");
			}
		} catch (Exception e) {
			
		}
		final ListView listView = (ListView) findViewById(R.id.statsBooklistDrawer);
		listView.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.sub_list_row_item, R.id.sub_list_item, bookNames));
		// Marks the first row, matching the book chosen in onCreate.
		listView.setItemChecked(0, true);
		listView.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (drawer != null) {
					drawer.closeDrawers();
				}
				// The list position maps straight into bookIDs because the adapter shows bookNames
				// in the same order.
				bookID = bookIDs.get(position);
				if(bookID.equals("00000000-0000-0000-0000-000000000000")){
					isScheduledTestScreen = true;
				}
				else{
					isScheduledTestScreen = false;
				}
				// Queries again for the new book, so its chapters replace the previous book's.
				handleDataBasedOnTimePeriod();
				loadData();
			}
		});
	}
    public void onViewBtnClick(View v) {
    	// Clicking the mode that is already active changes no state, but the list is still rebuilt
    	// below.
    	if (v == btn_tabular_rep) {
        	if (!isTabular) {
				isTabular = true;
				btn_tabular_rep.setBackgroundResource(R.drawable.list_icon);
				btn_graphical_rep.setBackgroundResource(R.drawable.graph_icon_disable);
        	}
        } else if (v == btn_graphical_rep) {
        	if (isTabular) {
				isTabular = false;
				btn_tabular_rep.setBackgroundResource(R.drawable.list_icon_disable);
				btn_graphical_rep.setBackgroundResource(R.drawable.graph_icon);
        	}
        }
    	loadData();
    }
    /**
     * Switching attempts queries again, because the attempt changes the row order; clicking the
     * active attempt only runs loadData.
     */
    public void onAttemptBtnClick(View v) {
		if (v == btn_first_attempt) {
			if (!isFirstAttempt) {
				isFirstAttempt = true;
				btn_first_attempt.setBackgroundResource(R.drawable.test_attempt_select);
				btn_last_attempt.setBackgroundResource(R.drawable.test_attempt_default);
				btn_first_attempt.setTextColor(Color.parseColor(attempt_select_color));
				btn_last_attempt.setTextColor(Color.parseColor(attempt_default_color));
				currentAttempt = 1;
				handleDataBasedOnTimePeriod();
			}
		} else if (v == btn_last_attempt) {
			if (isFirstAttempt) {
				isFirstAttempt = false;
				btn_first_attempt.setBackgroundResource(R.drawable.test_attempt_default);
				btn_last_attempt.setBackgroundResource(R.drawable.test_attempt_select);
				btn_first_attempt.setTextColor(Color.parseColor(attempt_default_color));
				btn_last_attempt.setTextColor(Color.parseColor(attempt_select_color));
				currentAttempt = 2;
				handleDataBasedOnTimePeriod();
			}
		}
		loadData();
	}

    private void closeCursor()
    {
		// cursor is null until the first query, and may be a cursor that was already closed.
		if (cursor != null) {
			cursor.close();
		}
	}

	private void handleDataBasedOnTimePeriod() {
		// A fresh ChapterList stops rows from the previous book or attempt from adding up.
		chapterList = new ChapterList();
		handleAssessmentType();
		dataHandler.setData(chapterList);
		loadData();
	}

	/**
	 * Rebuilds every map from the current chapterList without querying, which is why the view
	 * toggle does not need a query.
	 */
	public void loadData()
	{
		expListView = (ExpandableListView) findViewById(R.id.test_screen_list_view);
    	listDataGroup = new ArrayList<TestGroup>();
    	listDataGroupAssets = new HashMap<TestGroup, List<TestLeaf>>();
    	listDataChildGroup = new HashMap<TestGroup, List<TestGroup>>();
    	listDataChildGroupAssets = new HashMap<TestGroup, List<TestLeaf>>();
    	dataGroupTests = new HashMap<TestGroup, List<Test>>();
    	topicGroupTests = new HashMap<TestGroup, List<Test>>();
    	
    	// Must run first, because it fills listDataGroup and chaptersList, which
    	// handleSecondLevelData indexes.
    	handleFirstLevelData();
    	handleSecondLevelData();
        boolean isGraphical = !isTabular;
        if (isGraphical) {
			LinearLayout testHeaderLayoutTabular = (LinearLayout)findViewById(R.id.testScores_tabular_header);
			LinearLayout testHeaderLayoutGraphical = (LinearLayout)findViewById(R.id.testScores_graph_header);
			testHeaderLayoutTabular.setVisibility(View.GONE);
			testHeaderLayoutGraphical.setVisibility(View.VISIBLE);
        } else {
        	LinearLayout testHeaderLayoutTabular = (LinearLayout)findViewById(R.id.testScores_tabular_header);
			LinearLayout testHeaderLayoutGraphical = (LinearLayout)findViewById(R.id.testScores_graph_header);
			testHeaderLayoutTabular.setVisibility(View.VISIBLE);
			testHeaderLayoutGraphical.setVisibility(View.GONE);
			TextView tt_chapter_count_t = (TextView)findViewById(R.id.testTotalTests);
			TextView t_avg_t = (TextView)findViewById(R.id.testAvg);
			if(isScheduledTestScreen){
				tt_chapter_count_t.setVisibility(View.GONE);
				t_avg_t.setVisibility(View.GONE);
			}
			else{
				tt_chapter_count_t.setVisibility(View.VISIBLE);
				t_avg_t.setVisibility(View.VISIBLE);
			}
        }
        TextView no_test_data_view = (TextView)findViewById(R.id.no_test_data_view);
        // With no chapters, only the no-data message is made visible.
        if (listDataGroup.size() > 0) {
        	no_test_data_view.setVisibility(View.GONE);
        	listAdapter = new ExpandableListAdapter(this, listDataGroup,listDataGroupAssets,listDataChildGroup,listDataChildGroupAssets,dataGroupTests,topicGroupTests,isGraphical,isScheduledTestScreen);
    		expListView.setAdapter(listAdapter);
    		
    		expListView.setGroupIndicator(null);
    		
    	    expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
    			@Override
    			public boolean onGroupClick(ExpandableListView parent, View v,
    					int groupPosition, long id) {
    				// Returning false lets the list expand and collapse the group as it normally
    				// does.
    				return false;
    			}
    		});
        } else {
        	no_test_data_view.setVisibility(View.VISIBLE);
        }
	}
	
	public void handleFirstLevelData() {
		loadChapterListData();
		// Takes the chapter groups list itself; later loaders replace listOfGroups with a new list
		// instead of clearing it, so this reference keeps the chapters.
		listDataGroup = listOfGroups;
	}
	
	public void handleSecondLevelData() {
		// Index i lines up listDataGroup with chaptersList because loadChapterListData filled them
		// in the same order.
		for (int i = 0; i < listDataGroup.size(); i++) {
			chapter = chaptersList.get(i);
			// Replaces listOfLeaves, listOfGroups and tempTopicList for this chapter; they are
			// stored right away, before the next chapter replaces them.
			loadTopicListData();
			listDataGroupAssets.put(listDataGroup.get(i), listOfLeaves);
			listDataChildGroup.put(listDataGroup.get(i), listOfGroups);
			if (listOfGroups.size() > 0) {
				for (int j=0; j < listOfGroups.size(); j++) {
					// loadTopicAssetsData replaces only listOfLeaves and topicLevelTestList, so
					// this loop keeps walking the chapter's topic groups.
					handleThirdLevelData(j,listOfGroups.get(j));
				}
			}
		}
	}
	
	public void handleThirdLevelData(int j, TestGroup curGroup) {
		// tempTopicList holds only the topics that have tests, in the same order as the groups.
		// For example, topics A (0 tests), B (2) and C (1) give groups [B, C] and tempTopicList
		// [B, C], so j = 1 pairs group C with topic C.
		curTopic = tempTopicList.get(j);
		loadTopicAssetsData();
		listDataChildGroupAssets.put(curGroup, listOfLeaves);
		topicGroupTests.put(curGroup, topicLevelTestList);
	}

	// data loader methods
	public void loadChapterListData() {
		// New lists, so the groups already stored for earlier results are never changed.
		listOfLeaves =  new ArrayList<TestLeaf>();
		listOfGroups = new ArrayList<TestGroup>();
		
		try {
			// Any exception is printed and swallowed; listOfGroups keeps the chapters added before
			// the failure.
			chaptersList = chapterList.getChapList();
			for (int i = 0; i < chaptersList.size(); i++) {
				chapter =chaptersList.get(i);
				// Grades are worked out before the grade counts are read into the group.
				chapter.calculateIndividualGrades();
				group = new TestGroup(chapter.getChapterName(), chapter.getTotalTestsInChapter(),chapter.getChapterAverage(),chapter.getGradeACount(),chapter.getGradeBCount(),chapter.getGradeCCount(),chapter.getGradeDCount());
				listOfGroups.add(group);
				// Chapter-level tests are keyed by their group so the adapter can reach them.
				dataGroupTests.put(group, chapter.getChapterLevelTests());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void loadTopicListData() {
		listOfLeaves =  new ArrayList<TestLeaf>();
		listOfGroups = new ArrayList<TestGroup>();
		tempTopicList = new ArrayList<Item_Topic>();
		
		// These leaves are the tests attached directly to the chapter, not to a topic.
		int testCount = chapter.getChapterLevelTests().size();
		
		for (int i = 0; i < testCount; i++) {
			Test test = chapter.getChapterLevelTests().get(i);
			leaf = new TestLeaf(test.getName(), test.getPercentage(), test.getGrade(),test.getClassTopperScore(),test.getClassAverageScore());
			listOfLeaves.add(leaf);
		}
		
		int array_size = chapter.getTopicList().size();
		chapter.calculateIndividualGrades();
		
		for (int i = 0; i < array_size; i++) {
			curTopic = chapter.getTopicList().get(i);
			// Only topics that contain tests become groups
			if (curTopic.getTotalTestsInTopic() > 0 ) {
				group = new TestGroup(curTopic.getTopicName(), curTopic.getTotalTestsInTopic(), curTopic.getTopicAverage(),curTopic.getGradeACount(),curTopic.getGradeBCount(),curTopic.getGradeCCount(),curTopic.getGradeDCount());
				listOfGroups.add(group);
				tempTopicList.add(curTopic);
			}
		}
	}	
	
	public void loadTopicAssetsData() {
		listOfLeaves =  new ArrayList<TestLeaf>();
		// Both lists grow by one entry per test, so index k in one matches index k in the other.
		// Direct topic tests come first, then sub-topic tests in sub-topic order: a direct test T1
		// with sub-topics S1 [T2, T3] and S2 [] gives [T1, T2, T3].
		topicLevelTestList = new ArrayList<Test>();
		
		int innerTestSize = curTopic.getTopicLevelTests().size();
		
		for (int i = 0; i < innerTestSize; i++) {
			Test test = curTopic.getTopicLevelTests().get(i);
			topicLevelTestList.add(test);
			leaf = new TestLeaf(test.getName(),test.getPercentage(),test.getGrade(),test.getClassTopperScore(),test.getClassAverageScore());
			listOfLeaves.add(leaf);
		}
		
				
		int asset_array_size = curTopic.getTopicsList().size();
		curTopic.calculateIndividualGrades();
		for (int i = 0; i < asset_array_size; i++) {
			topicAsset = curTopic.getTopicsList().get(i);
			innerTestSize = topicAsset.getSubTopicLevelTests().size();
			for (int j = 0; j < innerTestSize; j++) {
				Test test = topicAsset.getSubTopicLevelTests().get(j);
				topicLevelTestList.add(test);
				leaf = new TestLeaf(test.getName(),test.getPercentage(),test.getGrade(),test.getClassTopperScore(),test.getClassAverageScore());
				listOfLeaves.add(leaf);
			}
			
		}
		
		
	}

	private void handleAssessmentType() {
		// The single argument binds the "bookid = ?" placeholder.
		String[] selectionArg = { bookID };
		// Last attempt: newest results first
		if (currentAttempt == 2) {
			// Besides the descending order here, first-attempt queries use the provider's default
			// order.
			cursor = getContentResolver().query(TestResultEntry.CONTENT_URI, scoreCardTableProjection, "bookid = ?", selectionArg, "_id DESC"); 
		} else {
			cursor = getContentResolver().query(TestResultEntry.CONTENT_URI, scoreCardTableProjection, "bookid = ?", selectionArg,null); 
		}
		// Moves to the first row, then reads the current row count times, stepping with moveToNext
		// at the end of each pass.
		cursor.moveToFirst();
		int count = cursor.getCount();
		for (int i = 0; i < count; i++) {
			String grade = cursor.getString(4);
			int user_id = cursor.getInt(0);
			String report = cursor.getString(3);
			String classId = cursor.getString(4);
			String test_book_name = cursor.getString(1);
			long date = cursor.getLong(5);
			// last_modified is multiplied by 1000, so a stored 90 becomes 90000 milliseconds.
			long millis = date * 1000;
			int percentage = cursor.getInt(6);
			// Rows reach chapterList in cursor order, so on the last attempt the rows with higher
			// _id arrive first.
			chapterList.setData(user_id, "", test_book_name, millis, percentage, 0, report, classId);
			cursor.moveToNext();
		}
		// Closed only after every row has been copied into chapterList.
		closeCursor();
		
	}
}
