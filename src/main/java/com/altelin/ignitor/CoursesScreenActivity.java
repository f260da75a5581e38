/*
 * Shows the user's courses, built from enabled book records in a content provider and from
 * "_catalog.json" files in two directories. When the combined "All Books" course has books, it
 * skips the list and opens CourseScreenActivity directly. onCreate starts the background services,
 * sets up the action bar and dialogs, may open the license screen, and runs LoadCourses.
 * LoadCourses fills the static catalogList on a worker thread through handleBookCatalogs, then
 * either launches the course screen or calls drawCourses on the UI thread. A receiver registered
 * in onResume and removed in onPause reruns LoadCourses when book info changes.
 */
package com.altelin.ignitor;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.content.AltelinCourse;
import com.altelin.android.content.providers.BookDetailsContentProvider;
import com.altelin.android.datamanagers.RecommendationManager;
import com.altelin.android.downloadmanager.ExecutionService;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.Log;
import com.altelin.android.lib.utils.Utils;
import com.altelin.android.videocipher.VdoDownloaderService;
import com.altelin.ignitor.adapters.CatalogListAdapter;
import com.altelin.ignitor.application.Preferences;
import com.altelin.lib.AltelinSecureActivity;
import com.altelin.ui.ListView;
import com.altelin.ui.TextView;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CoursesScreenActivity extends AltelinSecureActivity implements View.OnTouchListener{

	/**
	 * Static, so every instance of this activity shares it. Each LoadCourses assigns a new list in
	 * onPreExecute, and the background step fills it. isSingleCourse and both click handlers read
	 * it.
	 */
	private static List<AltelinCourse> catalogList;
	/**
	 * Static like catalogList, but only the getter and setter touch it.
	 */
	private static ArrayList<AltelinCourse> courseListInfo;
	private CatalogListAdapter catalogListViewAdapter;
	private ListView catalogListView; 
	private Context mContext;
	private AltelinCatalog ec;
	/**
	 * Position of the row whose selected_button is hidden on the next row click. It starts at 0,
	 * and the click handler treats 0 as "always refresh".
	 */
	private int currentSelectedItemPosition = 0;
	private ProgressDialog mProgDialog;
	private ProgressDialog bookAssignDialog;
	/**
	 * Comes from Constants. When null, addCourseBooks skips this directory and onPostExecute skips
	 * restoring the saved course.
	 */
	private String powerChipLocation;
	private String TAG = "Courses";
	private ArrayList<String> allBooksList;
	private String dynamicBooksLocation;
	private Button qrScanner;
	private Button visitStore;
	private LinearLayout qrLayout;
	private String altelinId;
	/**
	 * Maps book_id to the path (book_path + "/" + book_id). updateAllBooksInfo rebuilds it and
	 * passes it into the "All Books" course.
	 */
	private HashMap<String,String> allBooksLocationMap;
	/**
	 * Book ids that have a URL or an existing file on disk. Only setValidBooks assigns it, and
	 * only when CHIP_TYPE_OPEN_ENCRYPTED is set.
	 */
	private ArrayList<String> validBooks;
	/**
	 * True for five seconds after the first back press; see onBackPressed.
	 */
	private boolean doubleBackToExitPressedOnce = false;
	private BroadcastReceiver mReceiver;
	/**
	 * Maps book_id to updated_at, keeping the first row seen for each id. Every AltelinCourse
	 * built here receives it.
	 */
	private HashMap<String, String> bookUpdateinfo;
	/**
	 * Set by updateAllBooksInfo. When true, drawCourses shows the redeem/store layout instead of
	 * the list.
	 */
	private boolean showTestInbox = false;
	private ImageView tempAssessmentInboxIcon = null;
	private AlertDialog show;

	public ArrayList<AltelinCourse> getCourseListInfo() {
		return courseListInfo;
	}

	public void setCourseListInfo(ArrayList<AltelinCourse> courseListInfo) {
		CoursesScreenActivity.courseListInfo = courseListInfo;
	}
	
	private void startVdoDownloadService() {
		
			Intent vdoDownloadIntent = new Intent(this, VdoDownloaderService.class);
			startService(vdoDownloadIntent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Services start before any UI setup, so they run even when the license screen cancels and
		// the activity finishes.
		startServices();
		ec = AltelinCatalog.getinstance();		
		mContext = this;
		drawActionBar();

		powerChipLocation = Constants.getPowerChipLocation();

		// Fixed directory that addCourseBooks scans for catalog files, alongside the power chip
		// location.
		dynamicBooksLocation = "/data/data/com.schand.mystudygear/books/";
		altelinId = DeviceUtils.getAltelinID(this, TAG);
		mProgDialog = new ProgressDialog(this);
		mProgDialog.setCancelable(false);

		bookAssignDialog = new ProgressDialog(this);
		bookAssignDialog.setCancelable(false);

		setContentView(R.layout.activity_catalogs_screen);

		// if true display user license agreement
		if (Preferences.getInstance(this).getUserAgreementDisplay(altelinId)) {
			showLicenseDialog();
			// The flag is cleared as soon as the license screen is launched, so it opens at most
			// once per user id.
			Preferences.getInstance(this).setUserAgreementDisplay(altelinId, false);
		}
		
		catalogListView = (ListView) findViewById(R.id.catalog_list);
		qrLayout = (LinearLayout)findViewById(R.id.qr_layout);

		// Loading runs off the UI thread. The progress dialog is not cancelable, so it blocks the
		// screen until onPostExecute dismisses it.
		new LoadCourses().execute();

	}

	private void startServices() {
		startDownloadService();
		startExecutionService();
		startVdoDownloadService();
	}

	private void startExecutionService(){
		// start the execution engine
		Intent intent = new Intent(this,ExecutionService.class);
		startService(intent);
	}
	
	
	private void showLicenseDialog() {		
		// Request code 1 is handled in onActivityResult. RESULT_OK reloads the courses, and
		// RESULT_CANCELED closes this screen.
		Intent intent = new Intent(CoursesScreenActivity.this, licenseActivity.class);
		startActivityForResult(intent, 1);
	}
	
	private void startDownloadService(){
		// An implicit service intent, targeted only by a package name and an action string.
		Intent pdfDownloadIntent = new Intent();
		pdfDownloadIntent.setPackage("com.schand.mystudygear");
		pdfDownloadIntent.setAction("com.schand.mystudygear.com.altelin.start.download.service");
		startService(pdfDownloadIntent);
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the license screen started in showLicenseDialog.
        if(requestCode == 1) {
             if(resultCode == RESULT_OK){      
                 Preferences.getInstance(getBaseContext()).setFirstLoginAttempt(false);
                 new LoadCourses().execute();
                 if (catalogListViewAdapter != null)
                     catalogListViewAdapter.notifyDataSetChanged();
             }
             if(resultCode == RESULT_CANCELED){
            		Preferences.getInstance(getBaseContext()).setFirstLoginAttempt(true);
                 finish();
             }
        }
        
        // Result of QrScannerActivity (request 11). The dialog shown here is dismissed in
        // onPostExecute once "All Books" has books.
        if(requestCode == 11 && resultCode == RESULT_OK){
        	bookAssignDialog.setMessage("Your book is being assigned. Please wait...");
        	bookAssignDialog.show();
        }
    }

	private void drawActionBar() {
		ActionBar mActionBar = getActionBar();

		mActionBar.setCustomView(R.layout.topic_browser_action_bar_layout);
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setDisplayShowHomeEnabled(false);

		// The same gradient backs both the action bar and the actionBarBaground layout, so the two
		// match.
		GradientDrawable activityHeaderGradRectangle = new GradientDrawable();
		activityHeaderGradRectangle.setColor(Color.parseColor("#13b4d7"));
		activityHeaderGradRectangle.setShape(GradientDrawable.RECTANGLE);
		activityHeaderGradRectangle.setStroke(0, Color.parseColor("#3bade2"));

		mActionBar.setBackgroundDrawable(activityHeaderGradRectangle);
		RelativeLayout actionBarBackground =(RelativeLayout)findViewById(R.id.actionBarBaground);
		// setBackground exists from API 16. Older devices fall back to setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN )
		{
			actionBarBackground.setBackground(activityHeaderGradRectangle);
		} else
		{
			actionBarBackground.setBackgroundDrawable(activityHeaderGradRectangle);
		}

		com.altelin.ui.TextView actionbarTitle = (TextView) findViewById(R.id.actionBarTitle);
		// One build name gets an empty title; every other build shows "My Courses".
		if(Constants.BUILD_NAME == BuildName.OXFORD_FAZAR)
			actionbarTitle.setText("");
		else
			actionbarTitle.setText("My Courses");
		actionbarTitle.setTextSize(20f);
		actionbarTitle.setFont_Roboto_Regular(this);
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		catalogListView.invalidate();
		// A new receiver is registered on every resume. The matching unregisterReceiver is in
		// onPause, so the two calls must stay paired.
		handleBroadcast();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mReceiver);
	}
	
	/**
	 * Creates the adapter and both click listeners on the first call with a non-empty catalogList,
	 * and refills the adapter on later calls. With an empty list and no adapter, neither branch
	 * runs. It then switches between the list and the redeem/store layout, replays the last
	 * selected course, and hides the store button where needed.
	 */
	private void drawCourses()
	{	
		if (catalogListViewAdapter == null && catalogList.size() > 0)
		{
			catalogListViewAdapter = new CatalogListAdapter(this,R.layout.catalog_row, R.id.course_name, catalogList);
			catalogListView.setAdapter(catalogListViewAdapter);
			catalogListViewAdapter.setOnItemClicked(new CatalogListAdapter.onItemClicked() {
				
				@Override
				public void onRowItemClicked(View view,int position) {
					
					if (currentSelectedItemPosition == 0 ||  currentSelectedItemPosition != position){
						try{
							// ListView only holds children for visible rows, so the index is
							// shifted by the first visible position. For example, selected row 7
							// with first visible row 5 gives child 2. If that row is off screen,
							// the result is null and nothing is hidden.
							View currentSelectedView = catalogListView.getChildAt(currentSelectedItemPosition - catalogListView.getFirstVisiblePosition());
							if (currentSelectedView != null) {
								ImageButton selectedButton = (ImageButton) currentSelectedView.findViewById(R.id.selected_button);
								selectedButton.setVisibility(View.INVISIBLE);
							}
							currentSelectedItemPosition = position;
						}catch(Exception e){
							e.fillInStackTrace();
						}
					}
					if (null == catalogList || catalogList.size() == 0){
						// we have no catalogs.
						return;
					}
					AltelinCourse course = catalogList.get(position);
					ec.setCurrentCourse(catalogList.get(position));
					Preferences.getInstance(getBaseContext()).setLastSelectedCoursePosition(position);

					course.getBookList();
					// A course opens only when it reports a positive book count and a non-empty
					// book list. Otherwise a toast says the books are unavailable.
					if (course.getBookCount() > 0 && course.getBooks() != null && course.getBooks().size() > 0)
					{
						// IS_SINGLE_COURSE and CURRENT_COURSE are written to LOGIN_PREFS.
						// onPostExecute later reads CURRENT_COURSE back to restore the chosen
						// course.
						SharedPreferences prefs = getSharedPreferences("LOGIN_PREFS", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = prefs.edit();
						editor.putBoolean("IS_SINGLE_COURSE", isSingleCourse());
						editor.putString("CURRENT_COURSE", course.getCourseName());
						editor.commit();
						launchIntent();
						// finish() follows the launch, so back from the course screen does not
						// return here.
						finish();
					}

					else
					{
						Toast.makeText(CoursesScreenActivity.this, R.string.books_unavailable_message, Toast.LENGTH_LONG).show();
					}
				}
			});

			// This listener also receives the performItemClick calls made at the end of
			// drawCourses. Unlike the row callback above, it checks getBookMapByIndex instead of
			// getBooks and does not save the position.
			catalogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position,
						long id) {
					if (currentSelectedItemPosition == 0 ||  currentSelectedItemPosition != position){
						try{
							catalogListView.getChildAt(currentSelectedItemPosition);
						}catch(Exception e){
							e.fillInStackTrace();
						}
					}
					if (null == catalogList || catalogList.size() == 0){
						// we have no catalogs.
						return;
					}
					int selectedItem = position;
					// Positions past the end fall back to the first course. For example, with one
					// course and a saved position of 1, selectedItem becomes 0.
					if(catalogList.size() <= position)
						selectedItem = 0;

					AltelinCourse course = catalogList.get(selectedItem);
					ec.setCurrentCourse(course);

					course.getBookList();
					if (course.getBookCount() > 0 && course.getBookMapByIndex() != null && course.getBookMapByIndex().size() > 0)
					{
						SharedPreferences prefs = getSharedPreferences("LOGIN_PREFS", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = prefs.edit();
						editor.putBoolean("IS_SINGLE_COURSE", isSingleCourse());
						editor.putString("CURRENT_COURSE", course.getCourseName());
						editor.commit();
						launchIntent();
						finish();
					}

					else
					{
						Toast.makeText(CoursesScreenActivity.this, R.string.books_unavailable_message, Toast.LENGTH_LONG).show();
					}

				}

			});
		}
		else if (catalogList.size() > 0 && catalogListViewAdapter != null)
		{
			// On reloads the adapter keeps its listeners and only has its rows replaced.
			catalogListViewAdapter.clear();
			catalogListViewAdapter.addAll(catalogList);
			catalogListViewAdapter.notifyDataSetChanged();
		}

        android.widget.TextView welcomeText = (android.widget.TextView)findViewById(R.id.redeem_screen_welcome_text);

		// Inbox mode: the list is hidden and the redeem layout shown. The welcome text mentions
		// the store only when Constants.store is active.
		if (showTestInbox)
		{
			qrScanner = (Button)findViewById(R.id.qr_scanner);
			visitStore = (Button)findViewById(R.id.visit_store);
			qrLayout.setVisibility(View.VISIBLE);
			catalogListView.setVisibility(View.GONE);
			if(Constants.store.isActive())
				welcomeText.setText("Welcome new user. To get access to your first book either redeem a license key or visit store to purchase a digital book. ");
			else
				welcomeText.setText("Welcome new user. To get access to your first book please redeem a license key.");
			welcomeText.setVisibility(View.VISIBLE);
			// Both buttons get the transparency press feedback from onTouch, while their click
			// listeners do the actual work.
			qrScanner.setOnTouchListener(this);
			visitStore.setOnTouchListener(this);
			qrScanner.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Request code 11 makes onActivityResult show the book-assign dialog after a
					// successful scan.
					startActivityForResult(new Intent(CoursesScreenActivity.this, QrScannerActivity.class), 11);
				}
			});
	
			visitStore.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					

    				// One build opens the store's base URL with ACTION_VIEW. All other builds open
    				// StoreFragmentActivity.
    				if(Constants.BUILD_NAME == BuildName.OXFORD_FAZAR) {
        				Uri uri = Uri.parse(Constants.store.getBaseUrl()); 
        				Intent in = new Intent(Intent.ACTION_VIEW, uri); 
        				startActivity(in); 
    				}
    				else  {
    					
    					startActivity(new Intent(CoursesScreenActivity.this,StoreFragmentActivity.class));
    					
    				}

				}
			});
		}
		else
		{
			// A non-null visitStore means an earlier draw showed the inbox and books now exist.
			// The list is restored and the assign dialog shown. Nulling visitStore makes this run
			// once.
			if(visitStore!= null) {
				catalogListView.setVisibility(View.VISIBLE);
				visitStore.setVisibility(View.GONE);
				if(qrLayout != null)
					qrLayout.setVisibility(View.GONE);
				visitStore = null;
				bookAssignDialog.setMessage("Your book is being assigned. Please wait...");
				bookAssignDialog.show();
			}
		}
		
		// The check uses <=, so a saved position equal to the row count still passes. onItemClick
		// then clamps it to 0. For example, count 1 and saved position 1 opens course 0.
		if(Preferences.getInstance(getBaseContext()).getLastSelectedCoursePosition() != -1 && Preferences.getInstance(getBaseContext()).getLastSelectedCoursePosition() <= catalogListView.getCount()){
			catalogListView.performItemClick(null, Preferences.getInstance(getBaseContext()).getLastSelectedCoursePosition(), 0);
		}
		
		// hide the store button when the store is inactive or for Cengage builds
		if (visitStore != null){
			if(!Constants.store.isActive())
			{
				visitStore.setVisibility(View.GONE);
			}

			// A second build name also hides the store button, whatever the store state.
			if(Constants.BUILD_NAME == BuildName.CENGAGE){
				visitStore.setVisibility(View.GONE);
			}
		}
	}
	
	
	/**
	 * Builds a SQL placeholder list. For len 3 the result is "?,?,?", and the builder's capacity
	 * is 3*2-1 = 5 characters. A len below 1 throws.
	 */
	private String makePlaceholders(int len) {
		if (len < 1) {
			throw new RuntimeException("No placeholders");
		} else {
			StringBuilder sb = new StringBuilder(len * 2 - 1);
			sb.append("?");
			for (int i = 1; i < len; i++) {
				sb.append(",?");
			}
			return sb.toString();
		}
	}

	public boolean isSingleCourse()
	{
		// True for zero or one course.
		return (catalogList.size() <= 1) ? true :false;
	}

	protected void launchIntent() {

		Intent myIntent;
		myIntent = new Intent(this,CourseScreenActivity.class);

		// The two flags are distinct bits, so adding them gives the same value as OR-ing them.
		myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(myIntent);
	}


		@Override
		public void onBackPressed()
		{
			// A second press within five seconds of the first finishes the activity.
			if(doubleBackToExitPressedOnce)
			{
				finish();
				return;
			}
			this.doubleBackToExitPressedOnce = true;
			Toast.makeText(this, "Please click back again to exit", Toast.LENGTH_SHORT).show();
			// The Handler is created on the UI thread and resets the flag after 5*1000 ms, so
			// presses further apart each only show the toast.
			new Handler().postDelayed(new Runnable() 
			{
		        @Override
		        public void run() 
		        {
		        	doubleBackToExitPressedOnce=false;                       
		        }
			}, 5*1000);
		}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The view handles the event first and its return value is passed back, so clicks still
		// fire. The transparency change (factor 0.3) is applied on top.
		boolean onTouchEvent = v.onTouchEvent(event);
		Utils.makeButtonTransparent(v, event,0.3);		
		return onTouchEvent;
	}
	
	/**
	 * Runs on LoadCourses' worker thread. setValidBooks must come first, because the course
	 * builders read validBooks and bookUpdateinfo. "All Books" is added last, after any
	 * catalog-file courses, which one build name skips.
	 */
	private void handleBookCatalogs()
	{
		catalogList.clear();

		setValidBooks();

		if(Constants.BUILD_NAME != BuildName.OXFORD_FAZAR)
			addCourseBooks();

		addAllBooks();
	}

	private class LoadCourses extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			try {
				// The fresh list is assigned on the UI thread before the background fill starts.
				// Any earlier adapter keeps the old list until drawCourses refills it.
				catalogList = new ArrayList<AltelinCourse>();
				mProgDialog.setMessage("Loading book-catalogs please wait..");
				mProgDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			// Sideloaded book details are read before the provider is queried, so they can appear
			// in the results.
			SideLoadHandler.readBookDetailsFromSDcard(CoursesScreenActivity.this);
			handleBookCatalogs();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// isDestroyed exists from API 17. On older devices this guard is skipped and the code
			// below runs even after destruction.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
				return;
			}
			
			if (mProgDialog.isShowing()) {
				mProgDialog.dismiss();
			}
			
			try {
				SharedPreferences loginPrefs = getSharedPreferences("LOGIN_PREFS", Context.MODE_PRIVATE);
				String currentCourse = loginPrefs.getString("CURRENT_COURSE", null);

				// Finds the saved CURRENT_COURSE by case-insensitive name and makes it current.
				// The lines after this block then make "All Books" current regardless.
				if (powerChipLocation != null)
				{
					if (currentCourse != null)
					{
						for (int i = 0; i < catalogList.size(); i++) 
						{
							if(catalogList.get(i).getCourseName().equalsIgnoreCase(currentCourse))
							{
								ec.setCurrentCourse(catalogList.get(i));

								String catAbsPath = AltelinCatalog.getinstance().getCurrentCourse().getCourseAbsoluteLocation();

								if(!currentCourse.equalsIgnoreCase("All Books")) {
									File catFile = null;
									catFile = new File(catAbsPath);
									catFile.exists();
								}
								
								if(ec.getCurrentCourse().getCourseName() != null) {
									ec.getCurrentCourse().getBookCount();
								}
							}
						}						
					}
				}

				// "All Books" is registered by addAllBooks. If it has books, the assign dialog is
				// dismissed, the preferences are saved, and the course screen replaces this one;
				// otherwise the list is drawn.
				AltelinCourse course = ec.getCourse("All Books");
				ec.setCurrentCourse(course);
				// if the "All Books" course has books, open the course screen directly

				if (course.getBookCount() > 0 && course.getBooks() != null && course.getBooks().size() > 0) {

					if (bookAssignDialog.isShowing())
					{
						bookAssignDialog.dismiss();
					}

					SharedPreferences prefs = getSharedPreferences("LOGIN_PREFS", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("IS_SINGLE_COURSE", isSingleCourse());
					editor.putString("CURRENT_COURSE", course.getCourseName());
					editor.commit();
					launchIntent();
					finish();
				}

				else{
					drawCourses();
				}
			} catch (Exception e) {
				// The catch repeats the same "All Books" decision, so an exception during the
				// lookup above still ends in either a launch or the list.
				e.fillInStackTrace();
				AltelinCourse course = ec.getCourse("All Books");
				ec.setCurrentCourse(course);
				if (course.getBookCount() > 0 && course.getBooks() != null && course.getBooks().size() > 0) {
					SharedPreferences prefs = getSharedPreferences("LOGIN_PREFS", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("IS_SINGLE_COURSE", isSingleCourse());
					editor.putString("CURRENT_COURSE", course.getCourseName());
					editor.commit();
					launchIntent();
					finish();
				}

				else{
					drawCourses();
				}
			}
		}
	}
	 
	/**
	 * Builds the "All Books" course from the ids and paths gathered by updateAllBooksInfo. It is
	 * added both to this screen's list and to the shared AltelinCatalog, and then a recommendation
	 * build is started.
	 */
	private void addAllBooks(){
		
		updateAllBooksInfo();
		
		AltelinCourse allBookCourse = new AltelinCourse("All Books", allBooksList, allBooksLocationMap,validBooks,bookUpdateinfo);
		AltelinCourse tmpCourse = allBookCourse.buildAltelinCourse(allBookCourse);
		catalogList.add(tmpCourse);
		ec.addCourse(tmpCourse);
		RecommendationManager.buildAsync();
	}
	
	/**
	 * Does nothing unless CHIP_TYPE_OPEN_ENCRYPTED is set. Otherwise it adds an "All Downloaded
	 * Books" course built from the collections that updateDynamicBookInfo has just reset.
	 */
	private void addDynamicBooks(){
		if(! Constants.CHIP_TYPE_OPEN_ENCRYPTED){
			return;
		}
		else{
			updateDynamicBookInfo();
		}
		
		AltelinCourse allDynamicBooks = new AltelinCourse("All Downloaded Books", allBooksList, allBooksLocationMap,validBooks, bookUpdateinfo);
		AltelinCourse tmpCourse = allDynamicBooks.buildAltelinCourse(allDynamicBooks);
		catalogList.add(tmpCourse);
		ec.addCourse(tmpCourse);
		
	}

	private void addCourseBooks() {		
		// make entries for PowerChip			
		if(powerChipLocation != null){
			File powerChipCatalog = new File(powerChipLocation);
			getBooks(powerChipCatalog);
		}		

		File dynamicCatalog = new File(dynamicBooksLocation);
		getBooks(dynamicCatalog);
	}
	
	/**
	 * Adds one course per file whose name ends in "_catalog.json", ignoring case. listFiles
	 * returns null for a missing or unreadable directory, in which case nothing is added.
	 */
	private void getBooks(
			 File catalogDir
			) {
		
		FilenameFilter filter = new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.toLowerCase().endsWith("_catalog.json");
			}
		};

		File[] catalogs = catalogDir.listFiles(filter);
		if (catalogs != null) {
			for (File catFile : catalogs) {
				AltelinCourse course = new  AltelinCourse(catFile.getAbsolutePath(), validBooks, bookUpdateinfo);
				AltelinCourse tmpCourse = course.buildAltelinCourse(course); 
				catalogList.add(tmpCourse);
				ec.addCourse(tmpCourse);
			}
		}
	}

	private void handleBroadcast() {
		IntentFilter filter = new IntentFilter("com.altelin.books.info.updated");
		// Any "com.altelin.books.info.updated" broadcast reruns the whole load, including the
		// progress dialog and the possible jump to the course screen.
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				new LoadCourses().execute();
			}
		};
		registerReceiver(mReceiver, filter);
	}
	
	/**
	 * Returns early unless CHIP_TYPE_OPEN_ENCRYPTED is set, leaving validBooks and bookUpdateinfo
	 * as they were. Otherwise it rebuilds both from the enabled rows for this user and stores the
	 * enabled-row count in AltelinCatalog. A SQLException is logged and the cursor still closed.
	 */
	private void setValidBooks(){
		if(! Constants.CHIP_TYPE_OPEN_ENCRYPTED){
			return;
		}
		
		
		bookUpdateinfo = new HashMap<String, String>();
		validBooks = new ArrayList<String>();
		
		Cursor pdfCursor = null;
		String selection;
		String[] selectionArgs;
		String userID = DeviceUtils.getAltelinID(this, TAG);
		
		try{
			ContentResolver cr = this.getContentResolver();
			
			selection = "user_id LIKE ? and book_status LIKE ?";
			selectionArgs = new String[]{ userID, "enabled"};
			
			pdfCursor = cr.query(BookDetailsContentProvider.CONTENT_URI, BookDetailsContentProvider.projection,
					selection, selectionArgs, null);

			if(pdfCursor != null){
				int enabledBooks = pdfCursor.getCount();
				AltelinCatalog.getinstance().setTotalEnabledBooks(enabledBooks);
				// On an empty cursor, moveToFirst leaves isAfterLast true, so the loop body never
				// runs.
				pdfCursor.moveToFirst();
				while (pdfCursor.isAfterLast() == false) {
					String bookUrl = pdfCursor.getString(pdfCursor.getColumnIndex("url"));
					String bookPath = pdfCursor.getString(pdfCursor.getColumnIndex("book_path"));
					String bookName = pdfCursor.getString(pdfCursor.getColumnIndex("book_id"));
					String updated = pdfCursor.getString(pdfCursor.getColumnIndex("updated_at"));
					
					if(!bookUpdateinfo.containsKey(bookName))
						bookUpdateinfo.put(bookName , updated);
					
					
					// A book counts as valid if it has a non-empty URL, or if book_path + "/" +
					// book_id exists on disk. The contains checks keep ids unique when rows
					// repeat.
					if(bookUrl != null && !bookUrl.isEmpty()){
						if(! validBooks.contains(bookName)){
							validBooks.add(bookName);
						}
	                }
					else if(bookPath != null && !bookPath.isEmpty() && new File(bookPath + "/" + bookName ).exists()){
						if(! validBooks.contains(bookName) ){
							validBooks.add(bookName);
						}
					}
					
					pdfCursor.moveToNext();
				}
			}

		}
		catch(SQLException e){
			Log.e(TAG, e.getMessage());
		}finally{
			if(pdfCursor != null){
				pdfCursor.close();
			}
		}
	}
	
	/**
	 * Rebuilds allBooksList (every enabled book id, newest purchase first) and
	 * allBooksLocationMap. It also decides showTestInbox, which ends up true when the cursor is
	 * null or no book gets a location. A SQLException leaves showTestInbox unchanged.
	 */
	private void updateAllBooksInfo(){
		
		allBooksList = new ArrayList<String>();
		allBooksLocationMap = new HashMap<String, String>();		
		
		Cursor pdfCursor = null;
		String selection;
		String[] selectionArgs;
		String userId = DeviceUtils.getAltelinID(this, TAG);
		try{
			ContentResolver cr = this.getContentResolver();
			
			selection = "user_id LIKE ? and book_status LIKE ?";
			selectionArgs = new String[]{ userId, "enabled"};
			
			pdfCursor = cr.query(BookDetailsContentProvider.CONTENT_URI, BookDetailsContentProvider.projection,
					selection, selectionArgs, "purchased_at DESC");
			
			//if no downloaded books then show test inbox screen
			if(pdfCursor != null){
				if(pdfCursor.getCount() == 0) {
					showTestInbox = true;
				}
				else {
					showTestInbox = false;
				}
				
				pdfCursor.moveToFirst();
				while (pdfCursor.isAfterLast() == false) {
					String bookName = pdfCursor.getString(pdfCursor.getColumnIndex("book_id"));
					String bookPath = pdfCursor.getString(pdfCursor.getColumnIndex("book_path"));
					String bookUrl = pdfCursor.getString(pdfCursor.getColumnIndex("url"));
					if(! allBooksList.contains(bookName)){
						allBooksList.add(bookName);
					}
					
					// Books with a URL get a location even if the file is not on disk yet, and
					// only the first row for each id counts. Books without a URL get one only when
					// the file exists.
					if(bookUrl != null && !bookUrl.isEmpty()){
						if(! allBooksLocationMap.containsKey(bookName)){
							String bookLocation = new File(bookPath + "/" + bookName).getPath();
							allBooksLocationMap.put(bookName, bookLocation);
						}
	                }
					else if(bookPath != null && !bookPath.isEmpty() && new File(bookPath + "/" + bookName ).exists()){
						String bookLocation = new File(bookPath + "/" + bookName).getPath();
						allBooksLocationMap.put(bookName, bookLocation);
					}
					
					pdfCursor.moveToNext();
				}
				
				// Rows can exist while the map stays empty. For example, one row with no URL and
				// no file on disk leaves the map empty, which turns showTestInbox back to true.
				if(allBooksLocationMap.size() == 0) {
					showTestInbox = true;
				}
				else {
					showTestInbox = false;
				}
				
			}
			else {
				showTestInbox = true;
			}

		}
		catch(SQLException e){
			Log.e(TAG, e.getMessage());
		}finally{
			if(pdfCursor != null){
				pdfCursor.close();
			}
		}
	}
	
	/**
	 * Resets allBooksList and allBooksLocationMap to empty. It then walks the enabled rows for
	 * this user whose book_path matches the fixed books directory, reading each row's id and path
	 * without adding them to either collection.
	 */
	private void updateDynamicBookInfo() {
		allBooksList = new ArrayList<String>();
		allBooksLocationMap = new HashMap<String, String>();		
		
		Cursor pdfCursor = null;
		String selection;
		String[] selectionArgs;
		
		String userPrefFile = DeviceUtils.getAltelinID(this, TAG);
		try{
			ContentResolver cr = this.getContentResolver();
			
			selection = "user_id LIKE ? and book_status LIKE ? and book_path LIKE ?";
			
			selectionArgs = new String[]{ userPrefFile, "enabled",	"/data/data/com.schand.mystudygear/books/"};
			
			pdfCursor = cr.query(BookDetailsContentProvider.CONTENT_URI, BookDetailsContentProvider.projection,
					selection, selectionArgs, null);

			if(pdfCursor != null){
				pdfCursor.getCount();
				
				pdfCursor.moveToFirst();
				while (pdfCursor.isAfterLast() == false) {
					String bookName = pdfCursor.getString(pdfCursor.getColumnIndex("book_id"));
					String bookPath = pdfCursor.getString(pdfCursor.getColumnIndex("book_path")) + bookName;
					pdfCursor.moveToNext();
				}
			}

		}
		catch(SQLException e){
			Log.e(TAG, e.getMessage());
		}finally{
			if(pdfCursor != null){
				pdfCursor.close();
			}
		}
	
	}

}
