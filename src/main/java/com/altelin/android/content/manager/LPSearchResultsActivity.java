/*
 * Shows a searchable, paged list of results for the pattern passed in the SearchPattern extra. The
 * search itself runs in the shared LPController, off the UI thread, and setResults reads the
 * controller's result list back into the adapter. Scrolling to the bottom starts another search on
 * a worker thread. loadingMore guards these loads, and they stop once endOfResults is set because
 * the list stopped growing. Picking a row sends the page and pattern to the page provider and
 * closes the activity.
 */
package com.altelin.android.content.manager;

import android.app.ListActivity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.altelin.ui.tools.Utils;

import java.util.ArrayList;

public class LPSearchResultsActivity extends ListActivity {

	private TextView mNoMatchesFoundTextView = null;
	private EditText mEditSearch = null;
	private ImageView mSearchButton = null;
	private LPSearchListAdapter mAdapter = null;
	private String mSearchString = null;
	private LPController mController = null;
	private ProgressBar mSearchProgressbar = null;
	private TextView footerView = null;
	private PageProvider pageProvider;
	/**
	 * Set while a scroll-triggered load runs, so onScroll won't start a second one.
	 */
	private Boolean loadingMore = false;
	/**
	 * Set once a load adds nothing; onScroll then stops asking for more.
	 */
	private Boolean endOfResults = false;
	/**
	 * Size of the list last shown, compared with each new result to see whether it grew.
	 */
	private int lastResultSize = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			// Window features must be requested before content is set, so these calls run before
			// setContentView.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			super.onCreate(savedInstanceState);
			mController = LPController.getInstance();
			pageProvider = mController.pageProvider;
			mSearchString = this.getIntent().getExtras()
					.getString("SearchPattern");

			setContentView(R.layout.activity_searchresults_list);
			TextView book_name = (TextView) findViewById(R.id.book_name_id);
			ImageButton closeButton = (ImageButton) findViewById(R.id.closebutton);
			mEditSearch = (EditText) findViewById(R.id.edittxt);
			mSearchButton = (ImageView) findViewById(R.id.lpsearchbtn);
			mNoMatchesFoundTextView = (TextView) findViewById(R.id.no_matches);
			mSearchProgressbar = (ProgressBar) findViewById(R.id.search_bar_progress);
			String inflater = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater li;
			li = (LayoutInflater)getSystemService(inflater);
			footerView = (TextView)li.inflate(R.layout.search_result_list_footer, null,false);
			// Added as not selectable; it carries the "End of results" text.
			getListView().addFooterView(footerView, null, false);

			book_name.setText(mController.content.getBook()
					.getmSubject().toUpperCase());
			mEditSearch.setText(mSearchString);
			
			hideOnScreenKeyboard();

			closeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mController.handleSearchBack();
					onBackPressed();
				}
			});

			mSearchButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String aNewString = mEditSearch.getText().toString();
					// Pressing search again with unchanged text does nothing.
					if (!aNewString.equals(mSearchString)) {
						mSearchString = aNewString;
						new AsyncTask<Void, Void, Void>() {

							@Override
							protected Void doInBackground(Void... params) {
								hideOnScreenKeyboard();

								doSearch(mSearchString);
								return null;
							}

							@Override
							protected void onPostExecute(Void result) {
								super.onPostExecute(result);
								mAdapter = new LPSearchListAdapter(
										LPSearchResultsActivity.this,
										R.layout.search_result_list_item,
										mSearchString);
								setListAdapter(mAdapter);
								// A fresh adapter and a zeroed size let the new search start
								// paging from scratch.
								lastResultSize = 0;
								endOfResults = false;

								setResults();
								
							}
						}.execute();

					}
				}
			});
			
			
			mEditSearch.setOnEditorActionListener(new OnEditorActionListener() {
			    @Override
			    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			        	// Routes the keyboard's search action through the button so both share one
			        	// path. Returning false leaves the default handling in place.
			        	mSearchButton.performClick();
			        }
			        return false;
			    }

			});
			
			getListView().setOnScrollListener(new OnScrollListener(){

				@Override
				public void onScroll(AbsListView view,
						int firstVisibleItem, int visibleItemCount,
						int totalItemCount) {
				      // Fires when the last row is visible, for example a first visible item of 15
				      // plus 6 visible rows out of 21 in total.
				      if( (firstVisibleItem+visibleItemCount == totalItemCount)
				    		  && !loadingMore && !endOfResults) {
				              hideOnScreenKeyboard();
                              loadingMore = true;
                              // loadMoreListItems runs on its own thread, so the one-second pause
                              // and the search stay off the UI thread.
                              Thread thread =  new Thread(null, loadMoreListItems);
                              thread.start();
                        }
				}

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
				}
			});

			mAdapter = new LPSearchListAdapter(this,
					R.layout.search_result_list_item, mSearchString);
			setListAdapter(mAdapter);

			setResults();
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	private Runnable loadMoreListItems = new Runnable() {

        @Override
        public void run() {
               //Set flag so we cant load new items 2 at the same time
              loadingMore = true;
              
              try {
        		Thread.sleep(1000);
			} catch (InterruptedException e) { }
              
              // Results are applied through runOnUiThread because setResults touches views.
              doSearch(mSearchString);
              //Tell the ui thread to update the list
              runOnUiThread(returnRes);
        }
	
	};
	
	//Stuff that updates the UI
	private Runnable returnRes = new Runnable() {

        @Override
        public void run() {
              setResults();
              // The flag is cleared only after the list is updated, so no new load starts in
              // between.
              loadingMore = false;
             }
	};
	
	
	private void doSearch(String searchString) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mSearchProgressbar.setVisibility(View.VISIBLE);
			}
		});
		// The flag tells the controller whether this call comes while a scroll load is in
		// progress.
		mController.doSearch(searchString,loadingMore);
	}

	private void setResults() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mSearchProgressbar.setVisibility(View.GONE);
			}
		});
		hideOnScreenKeyboard();
		mSearchButton.setClickable(true);
		ArrayList<SearchResultEntry> results = mController.getSearchResult();
		// If the size is unchanged, no new results arrived. For example, lastResultSize 20 with 20
		// results ends loading. A first search returning zero results shows the no-matches
		// message instead.
		if(results == null || lastResultSize == results.size()) {
			// Reached when results is null or the size did not change. Only an unchanged non-empty
			// list counts as the end.
			if(results != null && lastResultSize == results.size() && lastResultSize > 0) {
				endOfResults = true;
				footerView.setText("End of results");
			}
			else {
				// A null result leaves endOfResults false, so a later scroll can try again.
				mAdapter.clear();
				mNoMatchesFoundTextView.setVisibility(View.VISIBLE);
				// A search that found nothing ends loading as well.
				endOfResults = results != null;
			}
		}
		else {	
			mAdapter.setResultList(results);
			lastResultSize = results.size();
			mNoMatchesFoundTextView.setVisibility(View.GONE);
			endOfResults = false;
		}
	}

	private void hideOnScreenKeyboard() {
		Utils.hideOnScreenKeyboard(this, mEditSearch);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		SearchResultEntry searchResult = (SearchResultEntry) getListAdapter().getItem(position);
		try {
			// The fragment gets the pattern as typed, while the provider searches the lower-cased
			// one. An exception skips finish and leaves this list open.
			mController.getPdfFragment()
					.setSearchString(mSearchString);
			mController = LPController.getInstance();
			pageProvider = mController.pageProvider;
			pageProvider.gotoPage(searchResult.mLogicalPageNumber);
			pageProvider.hint = mSearchString;
			pageProvider.doSearch(mSearchString.toLowerCase());
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
