/*
 * Shows the current course's books in a grid. Tapping a book either opens it in a topic browser or
 * records a download request and starts a download service. Grid taps and the adapter's row
 * callback both go to handleIntent, which checks that the book is valid and then opens the file,
 * checks a fallback directory on a background task, or queues a download through content
 * providers. While the fragment is resumed, a Handler is published on the application object, and
 * download and copy progress messages update the circular progress view tagged with each book id.
 * The static INDEX keeps the grid's scroll position from onPause to the next refreshView.
 */
package com.altelin.ignitor.fragments;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.altelin.android.content.AltelinCourse;
import com.altelin.android.content.providers.BookDetailsContentProvider;
import com.altelin.android.lib.pojos.DownloadEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.FileUtils;
import com.altelin.android.lib.utils.Log;
import com.altelin.android.lib.utils.Utils;
import com.altelin.android.ui.CourseScreenTabChangeListener;
import com.altelin.ignitor.CourseScreenActivity;
import com.altelin.ignitor.R;
import com.altelin.ignitor.TopicBrowserActivity;
import com.altelin.ignitor.adapters.CustomGridViewAdapter;
import com.altelin.ignitor.application.IgnitorApplication;
import com.altelin.ui.CircularProgressView;
import com.altelin.ui.TextView;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentFragment extends Fragment implements AdapterView.OnItemClickListener,
        View.OnClickListener,CourseScreenTabChangeListener,
		CustomGridViewAdapter.onRowItemClicked {

	/**
	 * Passed to the topic browser as the showCourses extra; nothing in this class changes it from
	 * false.
	 */
	private boolean shouldShowSubjects=false;
	
	private View gridLayout;
	private GridView gridView;
	private LayoutInflater mInflater;
	private Button mCourseButton;
	private ProgressBar pBar;
	private Context mContext;
	private String courseName;
	
	private String catalogName;
	/**
	 * INDEX holds the first visible grid position saved in onPause and restored by refreshView.
	 * Being static, it carries over to a newly created fragment.
	 */
	public static int INDEX=0,TOP=0;
	public static final String CONTENT_CATEGORY="MY BOOKS";
	
	/**
	 * Maps grid position to book, so a tapped position can be used directly as the key. It stays
	 * null when there was no current course at construction, and drawLayout then shows the
	 * empty-status text instead of the grid.
	 */
	HashMap<Integer, AltelinBook> bookMapByIndex=null;

	CustomGridViewAdapter gridViewCustomeAdapter;

	/**
	 * Non-null only between onResume and onPause, and mirrored onto the application object at each
	 * of those points.
	 */
	public Handler bookdownloadProgress;

	/**
	 * With no current course, bookMapByIndex stays null and the getCourseName chain below throws.
	 * The exception is caught and printed, leaving courseName null.
	 */
	public ContentFragment() {
		AltelinCourse course=AltelinCatalog.getinstance().getCurrentCourse();
		if(course!=null){
			bookMapByIndex=course.getBookMapByIndex();
		}

		try {
			courseName = AltelinCatalog.getinstance().getCurrentCourse().getCourseName();
		}catch (Exception e){
			e.printStackTrace();
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// drawLayout relies on mContext and gridLayout being set first, and on the host activity
		// being a CourseScreenActivity.
		mContext = getActivity();
		mInflater = inflater;
		gridLayout = inflater.inflate(R.layout.subject_layout, null, false);		
		drawLayout();	
		return gridLayout;
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
    }


    @Override
	public void onClick(View view) {
		// Both branches cast the host to CourseScreenActivity and pass the work to it.
		int viewId=view.getId();
		if(viewId==R.id.sync_button){
			((CourseScreenActivity)getActivity()).syncerFunction(view);
		}
		else if(viewId==R.id.courses_btn){
			((CourseScreenActivity)getActivity()).courseButtonClickHandler();
		}
	}


	
	@Override
	public void onRowItemClicked(int index) {
		handleIntent(index);
	}
	

	/**
	 * A book is valid when DeviceUtils accepts its id, or whenever the open-encrypted chip flag is
	 * false. An invalid book is silently ignored. A valid book opens at once if its file exists.
	 * Otherwise, a stored path outside the fixed books directory is checked again on a background
	 * task, and a path already inside that directory goes straight to a download.
	 */
	private void handleIntent(int index){
		AltelinBook mBook= AltelinCatalog.getinstance().getCurrentCourse().getBookFromBookMapByIndex(index);
		Boolean validBook=false;
		if(DeviceUtils.isValidBook(mContext,mBook.getBookId()))
		{
			validBook = true;
		}
		else if(!Constants.CHIP_TYPE_OPEN_ENCRYPTED)
		{
			validBook = true;
		}
		if(validBook) {
			if (new File(mBook.getBookFilePath()).exists()) {
				Intent intent = new Intent(mContext, TopicBrowserActivity.class);
				intent.putExtra("showCourses", shouldShowSubjects);
				intent.putExtra("selected_book_index", index);
				// The grid position is also the key into bookMapByIndex, so the id sent is that of
				// the tapped book.
				intent.putExtra("KEY_SELECTED_BOOK_ID", bookMapByIndex.get(index).getBookId());
				intent.putExtra("KEY_CONTENT_CATEGORY", CONTENT_CATEGORY);
				startActivity(intent);
			} else {
				// The stored path may not match the place the book is actually kept under its id.
				// The background task looks there and, if the book is found, rewrites the stored
				// path before opening it.
				if(!mBook.getBookFilePath().startsWith("/data/data/com.schand.mystudygear/books/")) {
					BookUpdate bookUpdate = new BookUpdate();
					bookUpdate.status = false;
					bookUpdate.tempBook = mBook;
					bookUpdate.index = index;
					new BookDBUpdate().execute(bookUpdate);
				}
				else {
					handleDownload(mBook);
				}
			}
		}
	}

	/**
	 * Carries the book and grid position into BookDBUpdate and the lookup result back out. A
	 * status of true means the book was found on disk.
	 */
	class BookUpdate{
		AltelinBook tempBook;
		int index;
		boolean status=false;
	}
	/**
	 * Shows a dialog while doesBookExists touches the file system and the provider off the main
	 * thread, then opens (while still attached) or downloads on the main thread.
	 */
	class BookDBUpdate extends AsyncTask<BookUpdate,Void,BookUpdate>{
		ProgressDialog tempDialog=null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			tempDialog = new ProgressDialog(mContext);
			tempDialog.setMessage("processing...");
			tempDialog.show();
		}

		@Override
		protected BookUpdate doInBackground(BookUpdate... params) {
			if(params.length>0){
				AltelinBook eBook=params[0].tempBook;
				// doesBookExists may also update the provider row, so that I/O stays on the worker
				// thread.
				params[0].status=doesBookExists(eBook);
			}
			return params[0];
		}

		@Override
		protected void onPostExecute(BookUpdate e) {
			super.onPostExecute(e);
			if(tempDialog!=null && tempDialog.isShowing())
				tempDialog.dismiss();
			if(e.status){

				Intent intent = new Intent(mContext, TopicBrowserActivity.class);
				intent.putExtra("showCourses", shouldShowSubjects);
				intent.putExtra("selected_book_index", e.index);
				intent.putExtra("KEY_SELECTED_BOOK_ID", bookMapByIndex.get(e.index).getBookId());
				intent.putExtra("KEY_CONTENT_CATEGORY", CONTENT_CATEGORY);
				// startActivity on a fragment that is no longer attached throws
				// IllegalStateException, and the task can finish after the user has left.
				if(isAdded())
					startActivity(intent);
			}
			else{
				// Not found in either place, so the book is queued for download instead.
				AltelinBook mBook= AltelinCatalog.getinstance().getCurrentCourse().getBookFromBookMapByIndex(e.index);
				handleDownload(mBook);
			}
		}
	}
	/**
	 * Checks the stored path first, then the fixed directory with the book id appended directly
	 * after its trailing slash. A hit in the fixed directory rewrites the book's record so that
	 * later lookups use that directory.
	 */
	private boolean doesBookExists(AltelinBook mBook)
	{
		String bookFilePath=mBook.getBookFilePath();
		if(new File(bookFilePath).exists()) {
			return true;
		}
		else if(new File("/data/data/com.schand.mystudygear/books/"+mBook.getBookId()).exists()) {
			updateBookDetails(mBook);
			return true;
		}
		return false;
	}

	/**
	 * Sets book_path to the directory alone, without the id, and flags the book as new. It matches
	 * rows by the current user id and the book id through LIKE selection arguments.
	 */
	private void updateBookDetails(AltelinBook mBook)
	{
		ContentValues book_contentValues=new ContentValues();
		book_contentValues.put("book_path","/data/data/com.schand.mystudygear/books/");
		book_contentValues.put("is_new_book","true");
		String userId = DeviceUtils.getAltelinID(mContext,"Content Fragment");
		String selectionArgs[] = new String[]{userId,mBook.getBookId()};
		String selection = "user_id like ? and book_id like ? ";
		mContext.getContentResolver().update(BookDetailsContentProvider.CONTENT_URI,book_contentValues,selection,selectionArgs);
	}

	/**
	 * Hides the course button when the activity reports a single course. It builds the adapter
	 * only when the book map has entries, so in the empty case refreshView later has no adapter to
	 * reload.
	 */
	private void drawLayout(){
		gridView=(GridView) gridLayout.findViewById(R.id.gridViewCustom);
		mCourseButton=(Button) gridLayout.findViewById(R.id.courses_btn);
		pBar=(ProgressBar) gridLayout.findViewById(R.id.cource_loader);
		pBar.setVisibility(View.GONE);
		if (((CourseScreenActivity)getActivity()).isSingleCoursePresent()) {
			mCourseButton.setVisibility(View.GONE);
		}else{
			mCourseButton.setVisibility(View.VISIBLE);
		}
		mCourseButton.setOnClickListener(this);		
		Button syncButton=(Button) gridLayout.findViewById(R.id.sync_button);
		syncButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The listener's return value decides whether the event is consumed. Calling
				// onTouchEvent itself keeps the button's normal press and click handling while
				// Utils adjusts its transparency with factor 0.4.
				boolean onTouchEvent=v.onTouchEvent(event);
				Utils.makeButtonTransparent(v, event,0.4);
				return onTouchEvent;
				
			}
		});
		syncButton.setVisibility(View.VISIBLE);
		syncButton.setOnClickListener(this);
		if (bookMapByIndex!=null&&bookMapByIndex.size()>0) {
			gridView.setVisibility(View.VISIBLE);

			gridViewCustomeAdapter=new CustomGridViewAdapter(mContext, bookMapByIndex);
			// Row clicks from the adapter and item clicks from the grid both reach handleIntent,
			// with the same position meaning.
			gridViewCustomeAdapter.setOnItemClicked(ContentFragment.this);
			getGridViewCustomeAdapter().setContentCategory(CONTENT_CATEGORY);
			// Density times 100, so below 125 means density under 1.25. For example, density 1.0
			// with width 1080 gives 1080/4 = 270, which is inside 225..275, so columnCount = 4. At density
			// 2.0 no divisor from 3 to 9 lands in 275..330, and columnCount ends at 10.
			float densityTimes100 = getResources().getDisplayMetrics().density * 100;
			// Width in pixels, which is what the cell-width ranges below are compared against.
			int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
			
			// search for a column count giving a suitable cell width; the result is not applied
			int columnCount;
			if(densityTimes100 < 125) {
				for(columnCount = 3; columnCount < 10; columnCount++) {					
					int cellWidth=width/columnCount;
					if((225<=cellWidth)&&(cellWidth<=275)){
						break;
					}
				}
			} else {
				for(columnCount = 3; columnCount < 10; columnCount++) {
					int cellWidth=width/columnCount;
					if((275<=cellWidth)&&(cellWidth<=330)){					
						break;
					}
				}
			}

			gridView.setAdapter(gridViewCustomeAdapter);

			gridView.setOnItemClickListener(this);

			// setVerticalSpacing takes pixels, so the gap depends on screen density and applies
			// only to that build.
			if (Constants.BUILD_NAME == BuildName.ACE) {
				gridView.setVerticalSpacing(100);
			}

		}else {
			TextView tempTV  = (TextView) gridLayout.findViewById(R.id.content_status);
			tempTV.setVisibility(View.VISIBLE);
		}
	}

	public CustomGridViewAdapter getGridViewCustomeAdapter(){
		return gridViewCustomeAdapter;
	}

	@Override
	public void onItemClick(AdapterView<?> ad, View view, int position, long id) {
		handleIntent(position);
	}

	@Override
	public void onPause() {
		super.onPause();
		// gridView is set in drawLayout during onCreateView, before the first pause.
		INDEX=gridView.getFirstVisiblePosition();
		// Clears both this field and the application's reference, undoing what onResume installed.
		// Exceptions from the cast are caught and printed.
		bookdownloadProgress=null;
		try {
			((IgnitorApplication)mContext.getApplicationContext()).bookDownloadProgress=bookdownloadProgress;
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// A Handler built without a Looper binds to the current thread's looper, here the main
		// thread, so handleMessage may touch views.
		bookdownloadProgress=new BookDownloadHandler();
		try {
			((IgnitorApplication) mContext.getApplicationContext()).bookDownloadProgress = bookdownloadProgress;
		}catch (Exception e){
			e.printStackTrace();
		}
		refreshView();

	}
	
	@SuppressWarnings("unchecked")
	public void refreshView(){
		// Without an adapter, because the map was empty at drawLayout, nothing is reloaded.
		if(gridViewCustomeAdapter!=null ){
			// Re-reading the current course here picks up a course switch made while the fragment
			// was paused.
			bookMapByIndex=AltelinCatalog.getinstance().getCurrentCourse().getBookMapByIndex();
			courseName=AltelinCatalog.getinstance().getCurrentCourse().getCourseName();

			gridViewCustomeAdapter.clear();
			gridViewCustomeAdapter.setBookDownloadMap();
			gridViewCustomeAdapter.reload(bookMapByIndex);		
			gridViewCustomeAdapter.notifyDataSetChanged();

			// Setting the adapter again resets the scroll position, so setSelection restores the
			// position saved in onPause.
			gridView.setAdapter(gridViewCustomeAdapter);
			gridView.setSelection(INDEX);
		}
	}
	/**
	 * arg1 carries a percentage and the data bundle's bookid matches a progress view's tag. Values
	 * 1 to 99 mean the work is in progress, and any other value is treated as finished.
	 */
	class BookDownloadHandler extends Handler
	{

		@Override
		public void handleMessage(Message msg) {

			// book download progress
			if(msg.what==IgnitorApplication.BOOK_DOWNLOAD_CODE) {

				// For example, arg1 45 marks the book as downloading and draws 45, while 0 or 100
				// clears the downloading flag and hides the view.
				int bookDownloadStatus=msg.arg1;
				String bookid = msg.getData().getString("bookid",null);
				// The returned book is used without a check. Any exception raised on this path is
				// caught below, and the message is dropped.
				AltelinBook mCurrentBook = AltelinCatalog.getinstance().getCurrentCourse().getBookById(bookid);
				Log.e("DownloadBookStatus----------------",bookDownloadStatus+"----------"+bookid);
				try{

					CircularProgressView progressView=(CircularProgressView) gridView.findViewWithTag(bookid);
					if(bookDownloadStatus>0 && bookDownloadStatus<100) {
						if(progressView==null) {
							// the progress view for this book is not currently in the grid
							return;
						}
						mCurrentBook.setDownloading(true);
						progressView.showSingleColor(true);
						mCurrentBook.setBookDownloadingPercentage(bookDownloadStatus);
						progressView.setProgress(bookDownloadStatus);
						progressView.setVisibility(View.VISIBLE);

					}else{
						mCurrentBook.setDownloading(false);
						if(progressView!=null && progressView.getTag().toString().equalsIgnoreCase(bookid)) {
							// Rebuilds the adapter's download map before notifying, so the
							// finished book's cell shows its new state.
							gridViewCustomeAdapter.setBookDownloadMap();
							gridViewCustomeAdapter.notifyDataSetChanged();
							progressView.setVisibility(View.GONE);
						}
					}



				} catch (Exception e) {
					e.printStackTrace();
				}

			// file copy progress or error
			}else if(msg.what== IgnitorApplication.CONTENT_DOWNLOAD_CODE || msg.what== IgnitorApplication.VDO_DOWNLOAD_CODE){

				try {

					int copyStatus=msg.arg1;
					String bookid = msg.getData().getString("bookid",null);
					// Messages without a book id are ignored.
					if(bookid!=null && !bookid.isEmpty()) {
						CircularProgressView progressView=(CircularProgressView) gridView.findViewWithTag(bookid);
						if(progressView==null) {
							// the progress view for this book is not currently in the grid
							return;
						}
						progressView.showSingleColor(true);
						if(copyStatus>0 && copyStatus<100){
							progressView.setProgress(copyStatus);
							progressView.setVisibility(View.VISIBLE);
						}else{

							progressView.setVisibility(View.GONE);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}
	
	
	/**
	 * Reads the book's book_details row and builds a DownloadEntry whose request id is the hash
	 * value when one is present, otherwise the book id. It inserts a new entry, or updates an
	 * existing one only when that entry is not already starting or executing. It then starts the
	 * download service. It runs on the main thread whether called from handleIntent or
	 * onPostExecute.
	 */
	private void handleDownload(AltelinBook selectedBook){

		// look up the selected book in book_details and queue its download
		String userId = DeviceUtils.getAltelinID(mContext,"Course Screen Activity");
		String selection = "user_id LIKE ? and book_id LIKE ?";
		Cursor mCursor = null;
		Cursor cursor = null;
		try {
			mCursor = mContext.getContentResolver().query(BookDetailsContentProvider.CONTENT_URI,
					BookDetailsContentProvider.projection,
					selection,new String[]{userId,selectedBook.getBookId()},
					null);

			if(mCursor!=null && mCursor.moveToFirst())
			{
				String bookId = mCursor.getString(mCursor.getColumnIndex("book_id"));
				String hash_value=mCursor.getString(mCursor.getColumnIndex("hash_value"));
				// Concatenation never yields null, so the url check below always passes, even when
				// the column is null.
				String url = "/"+mCursor.getString(mCursor.getColumnIndex("url"));
				long size_bytes = mCursor.getLong(mCursor.getColumnIndex("size"));

				Calendar calendar = Calendar.getInstance();
				// Seconds since the epoch, used as both timestamps of the entry.
				long time = calendar.getTimeInMillis() / 1000;
				long timestamp = time;
				String req_type = "start_download";

				Utils.isPackage(bookId);
				JSONObject downloadMetaData = new JSONObject();
				String extract_des_dir = "/data/data/com.schand.mystudygear/books/";
				long old_md5=0;
				if(url!=null)
				{
					try {
						downloadMetaData.put("is_book",true);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// A non-empty hash becomes the request id and sets check_hash in the metadata.
					// The else branch uses the book id and leaves check_hash out.
					if(hash_value!=null &&!hash_value.equalsIgnoreCase(""))
					{
						try {
							downloadMetaData.put("check_hash",true);
						} catch (JSONException e) {
							e.printStackTrace();
						}

						cursor = mContext.getContentResolver().query(DownloadEntry.CONTENT_URI,
								DownloadEntry.PROJECTION,
								"user_id LIKE ? and request_id LIKE ?",
								new String[]{""+DeviceUtils.getUserID(mContext,
										ContentFragment.class.getName()),hash_value},
								null);
						DownloadEntry downloadEntry = new DownloadEntry( 0, hash_value, bookId + ".zip", "", size_bytes, timestamp, timestamp, url, null, downloadMetaData.toString(), req_type, "" + DeviceUtils.getUserID(mContext, "Course Screen Activity"), "true",0,old_md5,null,extract_des_dir,0L);
						// Overrides the directory passed to the constructor with one subfolder per
						// book, named by the id without its extension.
						downloadEntry.extract_des_dir = extract_des_dir + FileUtils.getNameWithoutExtension(bookId);
						downloadEntry.broadcastIntent = "com.example.learning.android.books.updated";

						ContentValues values = downloadEntry.getVlaues();

						if(cursor!=null)
						{
							int cursor_count = cursor.getCount();
							if(cursor_count>0)
							{
								try {
									cursor.moveToFirst();
									String status = cursor.getString(cursor.getColumnIndex("status"));
									// A null status, start_download or execution leaves the
									// existing entry untouched so an active download is not reset.
									// Any other status is overwritten with the fresh values.
									if (status != null && !status.equalsIgnoreCase("start_download") && !status.equalsIgnoreCase("execution")) {
										// Inside this branch the hash is already known to be
										// non-empty, so the update is always keyed by it.
										if (hash_value != null && !hash_value.equalsIgnoreCase("")) {
											mContext.getContentResolver().update(DownloadEntry.CONTENT_URI, values, "request_id=? and user_id=?", new String[]{hash_value, "" + DeviceUtils.getUserID(mContext, ContentFragment.class.getName())});
										} else {
											mContext.getContentResolver().update(DownloadEntry.CONTENT_URI, values, "request_id=? and user_id=?", new String[]{bookId, "" + DeviceUtils.getUserID(mContext, ContentFragment.class.getName())});
										}
									}
								}
								catch (Exception e)
								{e.printStackTrace();
								}

							}
							else
							{
								try {
									// No existing entry for this user and request id, so a new one
									// is created.
									mContext.getContentResolver().insert(DownloadEntry.CONTENT_URI, values);
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
							}
						}
					}
					else
					{

						cursor = mContext.getContentResolver().query(DownloadEntry.CONTENT_URI,
								DownloadEntry.PROJECTION,
								"user_id LIKE ? and request_id LIKE ?",
								new String[]{""+DeviceUtils.getUserID(mContext,
										ContentFragment.class.getName()),bookId},
								null);

						DownloadEntry downloadEntry = new DownloadEntry( 0, bookId, bookId + ".zip", "", size_bytes, timestamp, timestamp, url, null, downloadMetaData.toString(), req_type, "" + DeviceUtils.getUserID(mContext, "Course Screen Activity"), "true",0,old_md5,null,extract_des_dir,0L);
						downloadEntry.extract_des_dir = extract_des_dir + FileUtils.getNameWithoutExtension(bookId);
						downloadEntry.broadcastIntent = "com.example.learning.android.books.updated";

						ContentValues values = downloadEntry.getVlaues();

						if(cursor!=null)
						{
							int cursor_count = cursor.getCount();
							if(cursor_count>0)
							{
								try {
									cursor.moveToFirst();
									String status = cursor.getString(cursor.getColumnIndex("status"));
									if (status != null && !status.equalsIgnoreCase("start_download") && !status.equalsIgnoreCase("execution")) {
										if (hash_value != null && !hash_value.equalsIgnoreCase("")) {
											mContext.getContentResolver().update(DownloadEntry.CONTENT_URI, values, "request_id=? and user_id=?", new String[]{hash_value, "" + DeviceUtils.getUserID(mContext, ContentFragment.class.getName())});
										} else {
											// The hash is null or empty in this branch, so this
											// update is the one that runs.
											mContext.getContentResolver().update(DownloadEntry.CONTENT_URI, values, "request_id=? and user_id=?", new String[]{bookId, "" + DeviceUtils.getUserID(mContext, ContentFragment.class.getName())});
										}
									}
								}
								catch (Exception e)
								{e.printStackTrace();
								}

							}
							else
							{
								try {
									mContext.getContentResolver().insert(DownloadEntry.CONTENT_URI, values);
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
							}
						}
					}
				}
				// Started whenever the book_details query returned a row, even if no entry was
				// inserted or updated.
				Intent service = new Intent();
				service.setAction("com.schand.mystudygear.com.altelin.start.download.service");
				service.setPackage("com.schand.mystudygear");
				mContext.startService(service);

			}



		} catch (SQLException e) {
			// Only SQLException is caught here. Other exceptions propagate after the finally block
			// closes the cursors.
			Log.e("Course Screen Activity", e.getMessage());
		} finally {


			// Both cursors are closed here on every exit path, including the early return when no
			// row matched.
			if(mCursor!=null)
			{
				mCursor.close();
			}



			if(cursor!=null)
			{
				cursor.close();
			}
		}
	}

	/**
	 * Tab selection needs no action from this fragment.
	 */
	@Override
	public void onFragmentSelected() {

	}
}
