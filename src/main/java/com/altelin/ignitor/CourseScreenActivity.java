/*
 * Shows the current course as swipeable tabs of books, optional videos, tests, homework and store
 * pages, and keeps those tabs up to date as book and test data change. onCreate reads the course
 * from the AltelinCatalog singleton, saves unread inbox counts, and sets up the drawer and action
 * bar. It then starts LoadBookCatalog, which builds AltelinBook objects on a worker thread and
 * afterwards calls drawLayout to create the tab list and adapter. ReadMockTestFromDB then fills
 * practiceTestList and instituteTestList, which are handed to the assessment fragment. Each resume
 * registers a receiver whose broadcasts, like onResume itself, run refreshData, but refreshData
 * does nothing until every book has been initialized.
 */
package com.altelin.ignitor;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;
import com.altelin.android.content.AltelinBook;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.content.providers.BookDetailsContentProvider;
import com.altelin.android.content.providers.ContentDynamicContentProvider;
import com.altelin.android.lib.pojos.ContentLogicalEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.FileUtils;
import com.altelin.android.lib.utils.Log;
import com.altelin.android.ui.CourseScreenTabChangeListener;
import com.altelin.ignitor.application.ContentItem;
import com.altelin.ignitor.application.IgnitorApplication;
import com.altelin.ignitor.application.Preferences;
import com.altelin.ignitor.fragments.ContentFragment;
import com.altelin.ignitor.fragments.HomeWorkFragment;
import com.altelin.ignitor.fragments.VideoFragment;
import com.altelin.ignitor.fragments.assessment.AssessmentParentFragment;
import com.altelin.ignitor.fragments.assessment.MockTestFragment;
import com.altelin.inbox.InboxManager;
import com.altelin.inbox.activities.InboxActivity;
import com.altelin.lib.AltelinSecureFragmentActivity;
import com.altelin.ui.TextView;
import com.altelin.ignitor.navigation.NavigationDrawer;
import com.viewpagerindicator.TabPageIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements NotifyInitializationOver so the assessment fragment can call showMockData back once
 * it is ready.
 */
public class CourseScreenActivity extends AltelinSecureFragmentActivity implements
        AssessmentParentFragment.NotifyInitializationOver {
	
	private Button syncButton;
	/**
	 * INTENT KEYS
	 */
	public static final String KEY_SELECTED_BOOK_ID = "KEY_SELECTED_BOOK_ID";
	public static final String KEY_CONTENT_CATEGORY = "KEY_CONTENT_CATEGORY";
	
	private String DRMMessage;
	private String courseName;
	private AltelinCatalog ec;
	private ArrayList<String> contentCategories;
	private String contentURI = null;
	private String contentNAME = null;
	/**
	 * Number of tab titles; drawLayout sets it to the size of contentCategories, and it is
	 * incremented when MY TESTS is inserted later. getPageTitle uses it as a modulus.
	 */
	private int tabsCount = 2;
	/**
	 * The only ContentFragment the adapter uses; setFragmentList reuses it, so refreshView and
	 * adapter updates reach the visible page.
	 */
	private ContentFragment tempContentFragment = null;
	/**
	 * Replaced each time setFragmentList runs, so it always points at the newest assessment page,
	 * or stays null while there is no tests tab.
	 */
	private AssessmentParentFragment tempAssessmentFragment = null;
	/**
	 * Set at the end of handleBookCatalog on the worker thread; until then refreshData returns at
	 * once.
	 */
	private boolean isAllBooksInitialized = false;
	private FragmentPagerAdapter adapter = null;
	private ProgressDialog mProgDialog;
	private ArrayList<String> bookList;
	/**
	 * Snapshot of the enabled book count taken at creation; onResume compares against it to detect
	 * a book update.
	 */
	private int totalNumberOfValidBooks = 0;
	/**
	 * Number of test rows last read; checkForNewMockTests reloads the lists only when a new query
	 * returns more rows than this.
	 */
	private int noOfMockTests = 0;
	private RelativeLayout actionBarLayout;
	private ArrayList<ContentItem> practiceTestList = new ArrayList<ContentItem>();
	private ArrayList<ContentItem> instituteTestList = new ArrayList<ContentItem>();
	/**
	 * Raised when a larger set of tests has been loaded, and cleared by showMockData after it
	 * forwards the data.
	 */
	private boolean isNoOfMockTestChanged = false;
	private BroadcastReceiver mReceiver;
	private InboxManager inboxManager;
	List<Fragment> fragmentList = new ArrayList<Fragment>();
	
	private Fragment storeFragment;

    private boolean mIsSingleCourse;

    private NavigationDrawer navigationDrawerHandler;

    private AlertDialog show;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so that drawLayout can later restore the tab that was
        // selected when state was saved.
        if (savedInstanceState != null && savedInstanceState.containsKey("tab"))
            currentTab = savedInstanceState.getInt("tab");

        super.onCreate(savedInstanceState);
        GoogleAnalyticsLogger.sendScreenView(this,this.getClass().getSimpleName());

		setContentView(R.layout.activity_course_contents);
		
		ec = AltelinCatalog.getinstance();
        mIsSingleCourse = getSharedPreferences("LOGIN_PREFS", Context.MODE_PRIVATE).getBoolean("IS_SINGLE_COURSE", false);
		// Without a current course every following lookup would fail, so the screen closes
		// instead.
		if (ec.getCurrentCourse() == null) {
			finish();
			return;
		}
		bookList = ec.getCurrentCourse().getBookList();
		courseName = ec.getCurrentCourse().getCourseName();
		bookLocationMap = ec.getCurrentCourse().getBookLocationMap();
		bookUpdateinfo = ec.getCurrentCourse().getBookUpdateInfoMap();
		mProgDialog = new ProgressDialog(this);
		totalNumberOfValidBooks = ec.getTotalEnabledBooks();
		inboxManager = new InboxManager(this);
		
		// storing unread counts for inbox
		SharedPreferences.Editor editor = getSharedPreferences("UNREAD_MESSAGES",
				MODE_PRIVATE).edit();

		// Assessment messages are counted on their own, while content, notification and report
		// messages are added together; for example 2 content, 1 notification and 0 reports store
		// 3.
		editor.putInt("UNREAD_ASSESSMENT_MESSAGES_COUNT",
				inboxManager.getUnreadMessageCount(InboxActivity.MessageType.ASSESSMENT));
		editor.putInt(
				"UNREAD_MESSAGES_COUNT",
				inboxManager.getUnreadMessageCount(InboxActivity.MessageType.CONTENT)
						+ inboxManager
								.getUnreadMessageCount(InboxActivity.MessageType.NOTIFICATION)
						+ inboxManager
								.getUnreadMessageCount(InboxActivity.MessageType.REPORTS));
		// commit writes synchronously, so the counts are stored before the action bar is drawn.
		editor.commit();
		// end - storing to shared preferences
		
		initSideDrawer();
		drawActionBar();
		// Starts the asynchronous book load; the tabs appear only when it finishes.
		handleContent();
		
		syncBooks();
		

	}

	

	private void syncBooks() {
		// The sync broadcast is sent only when the CHIP_TYPE_OPEN_ENCRYPTED flag is set.
		if(!Constants.CHIP_TYPE_OPEN_ENCRYPTED)
			return;
		
		Intent intent = new Intent("com.schand.mystudygear.com.altelin.sync.books");
		// FLAG_INCLUDE_STOPPED_PACKAGES lets receivers in stopped apps get the broadcast, and
		// FLAG_RECEIVER_FOREGROUND gives it foreground priority.
		intent.setFlags(Intent.FLAG_RECEIVER_FOREGROUND | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		sendBroadcast(intent);
	}

	// To handle the back button click event
	@Override
	public void onBackPressed() {

		// A second back press within the window closes the screen; the first press only arms the
		// flag and shows a hint.
		if (doubleBackToExitPressedOnce) {
			finish();
			return;
		}
		this.doubleBackToExitPressedOnce = true;
		Toast.makeText(this, "Please click back again to exit",
				Toast.LENGTH_SHORT).show();

		// Disarms the flag after 5000 ms, so a later press has to be repeated again.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				CourseScreenActivity.this.doubleBackToExitPressedOnce = false;
			}
		}, 5000);
	}

	private boolean doubleBackToExitPressedOnce = false;

	@Override
	public void showMockData() {
		// Forwards the data only once per change and clears the flag, so repeated callbacks do
		// nothing until new tests arrive.
		if (isNoOfMockTestChanged) {
			isNoOfMockTestChanged = false;
			tempAssessmentFragment.showMockData();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// pager is null until drawLayout has run, and in that case no tab is saved.
		if (pager != null) {

			outState.putInt("tab", pager.getCurrentItem());
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Any difference from the count taken at creation, whether higher or lower, shows the
		// update message.
		if (totalNumberOfValidBooks != ec.getTotalEnabledBooks()) {
			Toast.makeText(getApplicationContext(),
					"You have a book update. Please go to course screen to get access",
					Toast.LENGTH_LONG).show();
		}
		// Registers a new receiver on each resume; onPause unregisters it, keeping the two calls
		// paired.
		handleBroadcast();
		
		if(actionBarLayout != null) {
			Log.d("Message", "Setting msg count");
			super.setUnreadMessagesCount(actionBarLayout);
		}
		
		// If another course was selected while this screen was away, all course data is reloaded,
		// and the return skips refreshData for the old data.
		if (courseName != null
				&& !courseName.equals(ec.getCurrentCourse().getCourseName())) {
			init();
			return;
		}

		refreshData();
	}

	public void checkForAnyNewBooksOrTests() {
		CourseScreenActivity ctx = this;
		// For each book, refreshes its new-content counters and its cached assessments flag.
		for (AltelinBook altelinBook : ec.getCourse(courseName).getBooks()) {
			// Check if the book has newContent
			altelinBook = checkBookHasNewContent(altelinBook);

			// Check if the book have assessments or not
			checkForAssessments(ctx, altelinBook);
		}
		
		if(tempContentFragment != null && tempContentFragment.getGridViewCustomeAdapter() != null) {
			tempContentFragment.getGridViewCustomeAdapter().notifyDataSetChanged();
		}
		
		// If an assessment page already exists it is reloaded. Otherwise, once any book has
		// assessments or either test list is non-empty, a MY TESTS tab is inserted. It goes at
		// index 2 for ACE_DLP, after MY BOOKS and My Videos, and at index 1 otherwise.
		try {
			if(tempAssessmentFragment != null) {
				if (tempAssessmentFragment.getGridViewCustomeAdapter() != null) {
					tempAssessmentFragment.reload();
				}
			}
			else {
				HashMap<Integer, AltelinBook> assessmentEnabledBookList=AltelinCatalog
						.getinstance().getCurrentCourse()
						.getBooksWithAssesments();
				if ((assessmentEnabledBookList.size() > 0 || instituteTestList.size() > 0 || practiceTestList.size()>0) &&
						contentCategories != null) {
					contentCategories.add(Constants.BUILD_NAME == BuildName.ACE_DLP ? 2 : 1, "MY TESTS");
					tabsCount++;
					((IgnitorCourcesAdapter)adapter).setFragmentList();
					adapter.notifyDataSetChanged();
				}
			}
			// The tab strip keeps its own copy of the titles, so it must be told to redraw after
			// the pager changes.
			TabPageIndicator tmpIndicator = (TabPageIndicator) findViewById(R.id.indicator);
			tmpIndicator.notifyDataSetChanged();
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Removes the receiver registered in onResume.
		unregisterReceiver(mReceiver);
	}

	/**
	 * Copies the newly selected course's lists and maps into the fields, then reloads everything
	 * through handleContent.
	 */
	private void init() {
		courseName = ec.getCurrentCourse().getCourseName();
		bookList = ec.getCurrentCourse().getBookList();
		bookLocationMap = ec.getCurrentCourse().getBookLocationMap();
		bookUpdateinfo = ec.getCurrentCourse().getBookUpdateInfoMap();
		handleContent();
	}

	private void handleContent() {
		Constants.getPowerChipLocation();
		// Each call starts a separate LoadBookCatalog task, which shows the progress dialog again.
		new LoadBookCatalog().execute();
	}

	private void drawActionBar() {
		final ActionBar actionBar = getActionBar();
		
		final int currentOrientation = getResources().getConfiguration().orientation;
		// Portrait and landscape use different action bar layouts; both must contain the views
		// looked up below.
		if(currentOrientation == Configuration.ORIENTATION_PORTRAIT)
			actionBar.setCustomView(R.layout.course_activity_action_bar_layout);
		else
			actionBar.setCustomView(R.layout.topic_browser_action_bar_layout);
		

		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);

		GradientDrawable shape = new GradientDrawable();
		shape.setColor(Color.parseColor("#13b4d7"));
		actionBar.setBackgroundDrawable(shape);

		actionBarLayout = (RelativeLayout) findViewById(R.id.actionBarBaground);

		// setBackground exists from API 16; older devices use the deprecated
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			actionBarLayout.setBackground(shape);
		} else {
			actionBarLayout.setBackgroundDrawable(shape);
		}

		textView = (TextView) findViewById(R.id.actionBarTitle);
		textView.setText(courseName);
		
		if(Constants.BUILD_NAME == BuildName.CENGAGE) {
			textView.setSummerRegularFont(this);
			textView.setTextSize(20);
		}
		else
			textView.setFont_Roboto_Regular(this);
		
		Button coursesBtn = (Button) findViewById(R.id.courses_btn);

		// Set the rotate animation
		rotate_sync_button = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
		rotate_sync_button.setDuration(3000);
		rotate_sync_button.setRepeatCount(1);
		rotate_sync_button.setRepeatMode(Animation.RESTART);

		super.addInboxButton(actionBarLayout);
	}

	/**
	 * Receives the tapped view, which is the one that gets the spin animation, then asks the
	 * application to broadcast a full sync.
	 */
	public void syncerFunction(View view) {
		Toast.makeText(getApplicationContext(), "Syncing!", Toast.LENGTH_SHORT).show();
		view.startAnimation(rotate_sync_button);
		((IgnitorApplication)getApplication()).sendSyncAllBroadcast();
	}
	
	public void courseButtonClickHandler() {
		SharedPreferences.Editor settings = getSharedPreferences("LOGIN_PREFS",
				MODE_PRIVATE).edit();
		// Clearing the stored course and setting the saved position to -1 makes the course list
		// open with nothing selected.
		settings.putString("CURRENT_COURSE", null);
		settings.commit();

		Preferences.getInstance(getBaseContext())
			.setLastSelectedCoursePosition(-1);
		launchCourseListActivity();
	}
	
	private void launchCourseListActivity() {
		try {
			// Opens the course list through an explicit component with FIRST_LAUNCH false, then
			// finishes this screen. If launching fails, the exception is printed and this screen
			// stays open.
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.putExtra("FIRST_LAUNCH", false);
			intent.setComponent(new ComponentName("com.schand.mystudygear",
					"com.altelin.ignitor.CoursesScreenActivity"));
			startActivity(intent);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Animation rotate_sync_button;

	private void getData(Cursor cursor, Boolean isContentFromStaticContentProvider) {
		
		// Both lists are emptied first, so afterwards they hold only this cursor's rows, and the
		// same list objects stay shared with the assessment fragment.
		practiceTestList.clear();
		instituteTestList.clear();
		
		// check if the cursor has data
		if(cursor != null && cursor.moveToFirst()) {
			do {
				// dataUri is the row's uri with a fixed path segment placed in front of it.
				String dataUri = "/00000000-0000-0000-0000-000000000000"
						+ cursor.getString(cursor.getColumnIndex("uri"));				
				
				ContentItem item = new ContentItem();
				item.setFromStaticContentProvider(isContentFromStaticContentProvider);
				item.setName(cursor.getString(cursor.getColumnIndex("name")));
				item.setUri(cursor.getString(cursor.getColumnIndex("uri")));
				item.setDataUri(dataUri);
				item.setType(cursor.getString(cursor.getColumnIndex("class")));
				item.setContentPassword(cursor.getString(cursor
						.getColumnIndex("passwd")));
				item.setBookId((cursor.getString(cursor.getColumnIndex("book_id"))));
				// Flag columns are stored as text; a value counts as true when it contains "true".
				item.setContent((cursor.getString(cursor.getColumnIndex("is_content")))
						.contains("true"));
				item.setAssessment((cursor.getString(cursor.getColumnIndex("is_assessment")))
						.contains("true"));
				item.setHomeWork((cursor.getString(cursor.getColumnIndex("is_homework")))
						.contains("true"));
				item.setShowInLivePage((cursor.getString(cursor.getColumnIndex("show_in_live_page")))
						.contains("true"));
				item.setShowInToc((cursor.getString(cursor.getColumnIndex("show_in_toc")))
						.contains("true"));
				
				// The file path, parent path and new-content flag are read only for rows from the
				// dynamic provider.
				if(!isContentFromStaticContentProvider) {
					item.setFilePath(cursor.getString(cursor
							.getColumnIndex("src")));
					
					item.setParentPath(cursor.getString(cursor.getColumnIndex("parent_path")));
					item.setNewContent(cursor.getString(cursor.getColumnIndex("is_new_content"))
						.contains("true"));
				}
				
				// Practice and subjective tests go to practiceTestList and institute tests to
				// instituteTestList; rows of any other class are dropped from both lists.
				if (item.getType().equalsIgnoreCase(
						"assessment-practice-tests")
						|| item.getType().equalsIgnoreCase(
								"assessment-subjective-test")) 
					practiceTestList.add(item);
				
				else if (item.getType().equalsIgnoreCase(
						"assessment-insti-tests"))
					instituteTestList.add(item);
				
			} while (cursor.moveToNext());		
		}
		
		// The cursor is closed here, so callers must not read it after this call.
		if(cursor != null) {
			cursor.close();
		}
	}

	private void checkForNewMockTests() {

		Cursor cursor = getContentResolver().query(
				ContentDynamicContentProvider.CONTENT_URI,
				ContentDynamicContentProvider.projection,
				"book_id LIKE ?",
				new String[] { "00000000-0000-0000-0000-000000000000" }, null);

		// Reloads only when the row count has grown; for example, with 3 known and 5 returned the
		// count becomes 5 and the lists are refilled, while a drop in the count is ignored.
		if (noOfMockTests < cursor.getCount()) {
			noOfMockTests = cursor.getCount();
			
			getData(cursor, false);
			
			if (tempAssessmentFragment != null) {
				tempAssessmentFragment.setMockButton();
			}
			
			setPracticeAndInstituteTest();
			
			isNoOfMockTestChanged = true;
		}

		// getData has already closed the cursor when the count grew; the isClosed check covers the
		// case where it did not run.
		if(cursor != null && !cursor.isClosed())
			cursor.close();
	}
	
    public boolean isSingleCoursePresent() {
     return mIsSingleCourse;
    }
	
	
	private void setPracticeAndInstituteTest() {
		if (tempAssessmentFragment != null) {
			// Passes references to the activity's lists, so later clear-and-refill calls in
			// getData are seen by the fragment without another assignment.
			tempAssessmentFragment.practiceTestList = practiceTestList;
			tempAssessmentFragment.instituteTestList = instituteTestList;
		
			tempAssessmentFragment.showMockData();
			
		}
	}

	/**
	 * Builds one page per entry in contentCategories. Names are compared ignoring case, so "MY
	 * BOOKS" matches "My Books", and a name that matches no branch produces no page.
	 */
	class IgnitorCourcesAdapter extends FragmentPagerAdapter {
		
		List<Fragment> fragmentList = new ArrayList<Fragment>();
		
		public IgnitorCourcesAdapter(FragmentManager fm) {
			super(fm);
			setFragmentList();
		}
		
		public void setFragmentList() {
			
			// A new list is built on every call; together with POSITION_NONE, this makes the pager
			// place every page again.
			fragmentList = new ArrayList<Fragment>();
			
			for (String name : contentCategories) {
				if (name.equalsIgnoreCase("My Books")) {
					// If the book map has not been built yet, another catalog load is started
					// while the page is still added.
					if (ec.getCurrentCourse().getBookMapByIndex() == null) {
						handleContent();
					}
					if (tempContentFragment == null)
						tempContentFragment = new ContentFragment();
					fragmentList.add(tempContentFragment);
				}
				else if (name.equalsIgnoreCase("My Videos")) {
					fragmentList.add(new VideoFragment());
				}
				else if (name.equalsIgnoreCase("My Tests")) {
					
					// this is needed outside the if statement.
					// DO NOT MOVE IT
					tempAssessmentFragment = new AssessmentParentFragment(
							CourseScreenActivity.this);
					
					// When a larger test count has already been loaded, the new page gets the
					// lists at once; otherwise setPracticeAndInstituteTest hands them over later.
					if (isNoOfMockTestChanged) {
						
						tempAssessmentFragment.instituteTestList=instituteTestList;
						tempAssessmentFragment.practiceTestList=practiceTestList;
					}
					fragmentList.add(tempAssessmentFragment);
				}
				else if (name.equalsIgnoreCase("My Homeworks")) {
					// ACE builds show the homework page; every other build shows the mock test
					// page in that tab.
					if(Constants.BUILD_NAME == BuildName.ACE) {
						fragmentList.add(new HomeWorkFragment());
					}
					else {
						fragmentList.add(new MockTestFragment());
					}
				}
				else if (name.equalsIgnoreCase("My Store")) {
					// The store fragment is created once and then reused on every rebuild.
					if(storeFragment == null) {
						storeFragment = StoreFragment.createInstance(
								Constants.store.getBaseUrl(), false);
					}
					
					fragmentList.add(storeFragment);
				}
			}
		}
		
		@Override
		public Fragment getItem(int position) {
				return fragmentList.get(position);
		}

		/**
		 * Each fragment instance gets its own id, so the pager adds this adapter's instance instead
		 * of a fragment restored or left by an earlier adapter under the same position.
		 */
		@Override
		public long getItemId(int position) {
			return System.identityHashCode(fragmentList.get(position));
		}

		/**
		 * setFragmentList builds a new list, so every page is placed again from it.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public CharSequence getPageTitle(int position) {

			// While the titles and fragments stay in step, position is always below tabsCount, so
			// for example position 2 with 3 tabs gives title 2.
			return contentCategories.get(position % tabsCount);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}
	}

	private ViewPager pager = null;
	private TextView textView;

	private HashMap<String, String> bookLocationMap;

	private HashMap<String, String> bookUpdateinfo;

	int currentTab = 0;

	private class LoadBookCatalog extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				// Failures while showing the dialog are caught, for example when the window is no
				// longer available.
				mProgDialog.setMessage("Loading books please wait..");
				mProgDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Builds the book objects on a worker thread; this runs file and provider I/O off the
			// main thread.
			handleBookCatalog();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			HashMap<Integer, AltelinBook> books = ec.getCurrentCourse()
					.getBookMapByIndex();
			// The tabs are drawn and tests are read only when at least one book was built;
			// otherwise only a message is shown.
			if (books != null && books.size() > 0){
				drawLayout();
				new ReadMockTestFromDB().execute();
			}
			else {
				Toast.makeText(CourseScreenActivity.this, "No books available",
						Toast.LENGTH_LONG).show();
			}
			// Dismissing a dialog of a destroyed activity is skipped.
			if (isDestroyed()) {
				return;
			}
			mProgDialog.dismiss();

		}
	}
	
	
	
	/**
	 * Counts the test rows on a worker thread, then parses them on the main thread so the shared
	 * lists change only there.
	 */
	class ReadMockTestFromDB extends AsyncTask<Void, Void, Void> {

		private Cursor mockCursor;

		@Override
		protected Void doInBackground(Void... params) {
			setChildsForPracticeTests();
			return null;
		}
		
		public void setChildsForPracticeTests() {
			
			// The lists are emptied and refilled in onPostExecute, on the main thread.
			
			
			String selection = "uri LIKE ? and  or (class in ("
					+ String.format("'%s','%s','%s','%s'",
							"assessment-practice-tests",
							"assessment-insti-tests", "assessment-mock",
							"assessment-subjective-test") + ") and lower(is_assessment)=?))";
			String[] selectionArgs = new String[] { "/%", "true" };

			mockCursor = getContentResolver().query(
					ContentDynamicContentProvider.CONTENT_URI,
					ContentDynamicContentProvider.projection,
					"book_id LIKE ?",
					new String[] { "00000000-0000-0000-0000-000000000000" },
					null);
			// Stores the baseline that checkForNewMockTests compares against when refreshing.
			noOfMockTests = mockCursor.getCount();

			// getData reads this cursor in onPostExecute.
				
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// getData reads and closes the cursor held from doInBackground.
			getData(mockCursor, false);
			try {
				// Errors from the fragment while taking the lists are ignored, so the screen stays
				// usable.
				setPracticeAndInstituteTest();
			}
			catch(Exception ex) {
			}
		}
	}

	private void drawLayout() {
		final int currentOrientation = getResources().getConfiguration().orientation;
		// In portrait the title gets a leading newline.
		if(currentOrientation == Configuration.ORIENTATION_PORTRAIT)
			textView.setText("\n" + courseName);
		else
			textView.setText(courseName);
		
		// MY BOOKS is always the first tab. For example, an ACE_DLP build with assessments and an
		// inactive store gets MY BOOKS, My Videos and MY TESTS, so tabsCount is 3.
		contentCategories = new ArrayList<String>();
		
		contentCategories.add("MY BOOKS");
		
		if (Constants.BUILD_NAME == BuildName.ACE_DLP) {
			contentCategories.add("My Videos");
		}
		
		// Check for assessments		
		boolean bHasAssessments = false;
		// A failure in the catalog lookup leaves bHasAssessments false, and the preferences check
		// below can still set it.
		try {
			HashMap<Integer, AltelinBook> booksWithAssesments = AltelinCatalog
					.getinstance().getCurrentCourse()
					.getBooksWithAssesments();
			
			if (booksWithAssesments != null && booksWithAssesments.size() > 0) {
				bHasAssessments = true;
			}
		}
		catch(Exception ex) {}
		
		try {
			// Assessment flag saved on Preferences as well
			SharedPreferences assessmentsPreference = getSharedPreferences(
					"ASSESSMENTS", MODE_PRIVATE);

			// The tests tab also appears when the ASSESSMENTS preferences hold the given key, even
			// if no loaded book has assessments.
			if (bHasAssessments || assessmentsPreference.contains("00000000-0000-0000-0000-000000000000")) {
				bHasAssessments = true;
			}
		}
		catch(Exception ex) {}

		if (bHasAssessments) contentCategories.add("MY TESTS");
		if (bHasAssessments && Constants.BUILD_NAME == BuildName.ACE) {
			contentCategories.add("MY HOMEWORKS");
		}
		// The store tab needs an active store, and it is never shown for CENGAGE or OXFORD_FAZAR
		// builds.
		if (Constants.store.isActive() && Constants.BUILD_NAME != BuildName.CENGAGE && Constants.BUILD_NAME != BuildName.OXFORD_FAZAR) {
			contentCategories.add("MY STORE");
		}
		
		tabsCount = contentCategories.size();

		adapter = new IgnitorCourcesAdapter(
				getSupportFragmentManager());

		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);

		findViewById(R.id.indicatorLayout).setBackgroundColor(
				Color.parseColor("#13b4d7"));
		findViewById(R.id.actionBarBaground).setBackgroundColor(
				Color.parseColor("#13b4d7"));

		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		// Restores the tab saved in onSaveInstanceState, or the first tab when none was saved.
		indicator.setCurrentItem(currentTab);

		indicator
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int pos) {
						// Tells the newly selected page it became visible, but only if it
						// implements the tab-change listener.
						Fragment fragment = (Fragment) adapter
								.getItem(pos);
						if (fragment instanceof CourseScreenTabChangeListener) {
							((CourseScreenTabChangeListener) fragment)
									.onFragmentSelected();
						}
					}

					@Override
					public void onPageScrolled(int position, float positionOffset,
							int positionOffsetPixels) {

					}

					@Override
					public void onPageScrollStateChanged(int state) {		
					}
				});
	}
	
	private void initSideDrawer() {
		
		// Teacher logins get a separate set of drawer menu items.
		if(DeviceUtils.isTeacherLogin(this)) {
			navigationDrawerHandler=new NavigationDrawer(this,Constants.NAVIGATION_MENU_ITEMS_TEACHER);
		} else {
			navigationDrawerHandler=new NavigationDrawer(this,Constants.NAVIGATION_MENU_ITEMS);
		}

		navigationDrawerHandler.initialize(R.id.drawer_layout,R.id.left_drawer);
		
	}

	private void handleBookCatalog() {
		// Returning here leaves isAllBooksInitialized false, so refreshData keeps doing nothing.
		if (bookList == null || bookLocationMap == null)
			return;
		// Used as the map index and increments per book, so books are stored under keys 0 to n-1
		// in bookList order.
		int flag = 0;
		for (int i = 0; i < bookList.size(); i++) {
			String bookId = bookList.get(i);
			String bookLocation = bookLocationMap.get(bookId);
			AltelinBook book;

			boolean bookPackageExists = new File(bookLocation
					+ "/bookpackage.json").exists();

			// A book with a package file is built from it, with its stored and latest update
			// timestamps and its assessments flag. Otherwise a placeholder is built from the id
			// and the name held in the book details provider.
			if (bookPackageExists) {
				book = new AltelinBook(CourseScreenActivity.this, bookLocation
						+ "/bookpackage.json");
				book.setInfoTimeStamp(FileUtils.getFileData(bookLocation
						+ "/updateinfo.txt"));
				book.setInfoUpdatedTimeStamp(bookUpdateinfo.get(bookId));

				book.setBookFilePath(bookLocation);

				checkForAssessments(this, book);
			} else {
				book = new AltelinBook(CourseScreenActivity.this, bookId,
						getBooKName(bookId));
			}
			AltelinBook altelinBook = checkBookHasNewContent(book);
			altelinBook.setBookFilePath(bookLocation);
			ec.getCourse(courseName).addBooksInBookMap(flag++, altelinBook);
		}
		// checkForAssessments sets the current book for each book in the loop, so it is reset to
		// null once all books are stored.
		ec.setCurrentCourse(ec.getCourse(courseName));
		ec.setCurrentBook(null);
		isAllBooksInitialized = true;
	}

	private AltelinBook checkBookHasNewContent(AltelinBook book) {

		Cursor cur = null;

		try {
			// Selects this book's rows marked as new content.
			String selectionQuery = "is_new_content LIKE ? and book_id LIKE ?  ";

			cur = getContentResolver().query(
					ContentDynamicContentProvider.CONTENT_URI,
					ContentDynamicContentProvider.projection, selectionQuery,
					new String[] { "true", book.getBookId() }, null);

			int newContentCount = 0;
			int newAssessmentCount = 0;
			// Assessment rows count as new assessments, and practice or subjective tests count as
			// new content too; other rows count as content only. For example, one plain row, one
			// practice test and one institute test give content 2 and assessments 2.
			if (cur != null && cur.getCount() > 0 && cur.moveToFirst()) {
				while (!cur.isAfterLast()) {
					if (cur.getString(
							cur.getColumnIndex("is_assessment"))
							.equalsIgnoreCase("true")) {
						book.setHasNewAssessmentContent(true);
						
						newAssessmentCount++;

						if (cur.getString(
								cur.getColumnIndex("class")).equalsIgnoreCase(
								"assessment-practice-tests")
								|| cur.getString(
										cur.getColumnIndex("class"))
										.equalsIgnoreCase(
												"assessment-subjective-test")) {
							book.setHasNewContent(true);
							newContentCount++;
						}
					} else {
						book.setHasNewContent(true);
						newContentCount++;
					}
					cur.moveToNext();
				}
				book.setNoOfNewContent(newContentCount);
				book.setNoOfNewAssessmentContent(newAssessmentCount);
			} else {
				book.setHasNewContent(false);
				book.setNoOfNewContent(0);
				book.setNoOfNewAssessmentContent(0);
				book.setHasNewAssessmentContent(false);
			}
		} catch (SQLException e) {
			// On a query error the book's earlier counters and flags stay unchanged.
			Log.e("Course Screen Activity Check Content",
					e.getMessage());
		} finally {
			if (cur != null) {
				cur.close();
			}
		}

		// Returns the same object it was given, now updated.
		return book;
	}

	private String getBooKName(String bookId) {

		String bookName = null;

		Cursor c = null;
		String userId = DeviceUtils.getAltelinID(CourseScreenActivity.this,
				"Course Screen Activity");

		try {

			c = getContentResolver().query(
					BookDetailsContentProvider.CONTENT_URI,
					BookDetailsContentProvider.projection,
					"user_id LIKE ? and " + "book_id LIKE ?",
					new String[] { userId, bookId }, null);

			// Takes the name from the first matching row; null is returned when no row matches or
			// the query fails, and the finally block still closes the cursor after an early
			// return.
			if (c != null && c.moveToFirst()) {
				bookName = c.getString(c.getColumnIndex("name"));
				return bookName;
			}

		} catch (SQLException e) {
			Log.e("Course Screen Activity", e.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return null;
	}

	private void checkForAssessments(Context ctx,
			AltelinBook altelinBook) {
		String bookId = altelinBook.getBookId();

		SharedPreferences assessmentsPreference = ctx.getSharedPreferences(
				"ASSESSMENTS", MODE_PRIVATE);

		// The preference caches a result per book id: "true" or "false" once checked, and an empty
		// string when not yet checked.
		String hasAssessmentsTorMockTests = assessmentsPreference.getString(
				bookId, "");
		String bookFilePath = bookLocationMap.get(altelinBook.getBookId());

		boolean bookPackageExists = new File(bookFilePath + "/bookpackage.json")
				.exists();
		// Books without a package file are left as they are, and their cached flag is neither read
		// nor written.
		if (!bookPackageExists)
			return;

		// Changes the catalog's current book as a side effect; handleBookCatalog clears it
		// afterwards.
		ec.setCurrentBook(altelinBook);

		if (hasAssessmentsTorMockTests.equals("")) { // not checked yet: look for assessments or mock tests

			// The same class, assessment flag and book filter is run against both providers, and
			// the limit 1 in the sort clause is enough to tell whether any row exists.
			String selection = " class in ("
					+ String.format("'%s','%s','%s'",
							"assessment-insti-tests",
							"assessment-practice-tests",
							"assessment-subjective-test") + ")";

			selection = selection + " and lower(is_assessment)=? ";

			selection = selection + "and book_id=? ";
			String[] selectionArgs = new String[] { "true", altelinBook.getBookId() };

			Cursor assessments = null, mockTests = null;
			try {

				assessments = ctx
						.getContentResolver()
						.query(ContentLogicalEntry.CONTENT_URI,
								new String[] { "_id" }, selection,
								selectionArgs, " _id ASC limit 1");

				mockTests = ctx
						.getContentResolver()
						.query(ContentDynamicContentProvider.CONTENT_URI,
								new String[] { "_id" }, selection,
								selectionArgs, " _id ASC limit 1");

				// A row in either provider caches "true"; no rows cache "false". If an exception
				// occurs nothing is written, so the next call tries again.
				if ((assessments != null && assessments.getCount() > 0)
						|| (mockTests != null && mockTests.getCount() > 0)) {

					SharedPreferences.Editor assessmentsEditor = assessmentsPreference
							.edit();
					assessmentsEditor.putString(bookId, "true");
					assessmentsEditor.commit();

				} else {
					SharedPreferences.Editor assessmentsEditor = assessmentsPreference
							.edit();
					assessmentsEditor.putString(bookId, "false");
					assessmentsEditor.commit();
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (assessments != null)
					assessments.close();
				if (mockTests != null)
					mockTests.close();
			}
		}
		// Boolean.valueOf yields true only for "true", so an unchecked or failed book reads as
		// having no assessments.
		altelinBook.setHasAssessments(Boolean.valueOf(assessmentsPreference
				.getString(bookId, "")));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds no items but returns true so the menu is treated as created.
		return true; 
	}
	
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        
        try {
        	// Aligns the drawer toggle icon with the drawer state after any restore; failures are
        	// only printed.
        	navigationDrawerHandler.mDrawerToggle.syncState();
        } catch (Exception e) {
        	e.printStackTrace();
        }
        
    }
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        // Pass any configuration change to the drawer toggles
        navigationDrawerHandler.mDrawerToggle.onConfigurationChanged(newConfig);		

        
    }
    
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // The drawer toggle handles the home button; any other item is reported as not handled.
	    if (navigationDrawerHandler.mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
	    
		return false;
	}
	
	// Broadcast listener to receive book info updates
	private void handleBroadcast() {
		// A new receiver is created on each resume, and the field keeps the latest one so onPause
		// removes the one that is registered.
		IntentFilter filter = new IntentFilter("com.altelin.books.info.updated");
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				refreshData();
			}
		};
		registerReceiver(mReceiver, filter);
	}

	private void refreshData() {
		// Does nothing until handleBookCatalog has built every book.
		if (isAllBooksInitialized) {
			// The "All Books" course is refreshed through the catalog's own routine, while other
			// courses rebuild their timestamps from the book details provider.
			if (courseName.equalsIgnoreCase("All Books")) {
				ec.refreshAllCourseData(this);
			} else {
				String userId = DeviceUtils.getAltelinID(this,
						"CourseScreenActivity");
				Cursor c = null;
				HashMap<String, String> bookUpdateInfoMaps = new HashMap<String, String>();
				try {

					// Rows are sorted by _id descending and only the first timestamp per book id
					// is kept, so the newest row wins. For example, _id 7 with B and _id 3 with A
					// for one book keep B.
					c = getContentResolver().query(
							BookDetailsContentProvider.CONTENT_URI,
							BookDetailsContentProvider.projection,
							"user_id LIKE ? and book_status LIKE ?",
							new String[] { userId, "enabled" }, "_id DESC");

					if (c != null) {
						c.moveToFirst();
						// For an empty cursor isAfterLast is already true, so the loop does not
						// run.
						while (!c.isAfterLast()) {
							String bookId = c.getString(c
									.getColumnIndex("book_id"));
							String ts = c.getString(c
									.getColumnIndex("updated_at"));
							if (!bookUpdateInfoMaps.containsKey(bookId)) {
								bookUpdateInfoMaps.put(bookId, ts);
							}
							c.moveToNext();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (c != null)
						c.close();
				}
				ec.getCurrentCourse().setBookUpdateinfo(bookUpdateInfoMaps);
				ec.getCurrentCourse()
						.buildAltelinCourse(ec.getCurrentCourse());
			}
			// Test lists are refreshed before the book check, because checkForAnyNewBooksOrTests
			// reads them to decide whether to add the tests tab.
			checkForNewMockTests();
			checkForAnyNewBooksOrTests();
			
			if(tempContentFragment != null)
				tempContentFragment.refreshView();
		}
	}
}
