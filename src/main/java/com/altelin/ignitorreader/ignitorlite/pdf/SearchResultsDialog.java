/*
 * Shows a search dialog for the book. It runs full-text searches on a background task and lists
 * the hits, with every match of the phrase highlighted. The last successful phrase and its results
 * are kept in static fields, so a new dialog opens with them filled in. Tapping a hit records the
 * current page in the navigation history, jumps to the hit and closes the dialog.
 */
package com.altelin.ignitorreader.ignitorlite.pdf;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.altelin.ignitorreader.ignitorwlite.R;

import java.util.ArrayList;

/**
 * 
 * provides UI for searching & keeping track of search results
 * populates & maintains search result list view with the help of
 * {@link SearchListAdapter}
 *
 */
public class SearchResultsDialog extends Dialog {
	
	private static final int SRCH_GRAY = 0x7FCED8F6;
	private static final int SRCH_WHITE = 0x07EFEFFB;
	private PDFController controller;
	private ArrayList<SearchResult> results;
	/**
	 * Shared by all instances, so it lasts after the dialog closes; clearCache resets it.
	 */
	private static ArrayList<SearchResult> cachedResults;
	
	private String searchPhrase = "";
	private Button searchButton;
	private Button closeButton;
	private ListView search_results_list;
	private EditText searchInputText;
	private SearchListAdapter searchAdapter;
	private SearchTask searchTask;
	private static String cachedSearch; 
	
	public SearchResultsDialog(PDFController controller) {
		super(controller.getContext(), android.R.style.Theme_Light_Panel);
		this.controller = controller;
		
		results = new ArrayList<SearchResult>();
		
		if(cachedSearch != null)
		{
			searchPhrase = cachedSearch;
		}
		if(cachedResults != null)
		{
			// The constructor takes the cached list object itself rather than a copy, so later
			// clears of results act on that same list.
			results = cachedResults;
		}
	}
      
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.searchdialog);
        search_results_list = (ListView)findViewById(R.id.search_results_list);
        searchInputText = (EditText) findViewById(R.id.search_input);
        searchButton = (Button) findViewById(R.id.search_button);
        Button searchclear = (Button)findViewById(R.id.searchclear);
        
        if(searchPhrase != null && searchPhrase.length() > 0)
        {
        	searchInputText.setText(searchPhrase);
        }
        
        searchAdapter = new SearchListAdapter(results);
        search_results_list.setAdapter(searchAdapter);
        
        //add other listeners
        closeButton = (Button)findViewById(R.id.searchclose);
        closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SearchResultsDialog.this.dismiss();
			}
		});
        
        searchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//check for search string
				String searchString = searchInputText.getText().toString().trim();
				// Empty or blank input does not search; the else branch clears the highlight and
				// stops any running task.
				if(searchString.length() > 0)
				{
					//if search is same as cached one load from cache
					if(searchString.equalsIgnoreCase(searchPhrase) && !results.isEmpty()
							&& cachedResults != null)
					{
						// results is the adapter's list and still holds what was found for
						// searchPhrase.
						searchAdapter.notifyDataSetChanged();
						searchAdapter.notifyDataSetInvalidated();
						return;
					}
					
					//clear current items
					results.clear();
					
					//cancel any active search task
					cancelSearchTask();
					
					//start the search task
					searchPhrase = searchString;
					// The phrase is passed to the controller before the search, so the pages can
					// highlight it.
					controller.setSearchHintToProvider(searchPhrase);
					
					results.clear();
					// The placeholder row has page -1, which getView shows with a blank page
					// number.
					results.add(new SearchResult(-1,"Searching..."));
	    			searchAdapter.notifyDataSetChanged();
	    			searchAdapter.notifyDataSetInvalidated();
					startSearching();
				}
				else{
					controller.setSearchHintToProvider("");//reset highlight
					
					//cancel any active search task
					cancelSearchTask();
				}
			}
		});
        
        searchclear.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v) {
        		if(results!=null)
        		{
        			// The static cache is also reset here, so reopening the dialog starts empty.
        			results.clear();
        			clearCache();
        			searchAdapter.notifyDataSetChanged();
        		}
        	}
        });
        
    }
    
    private void startSearching() {
    	//create a Search Task
		searchTask = new SearchTask();
		// Each search gets a new task, because an AsyncTask can run only once.
		searchTask.execute(searchPhrase);
	}
    
    @Override
	public void dismiss() {
		super.dismiss();
		// The task is cancelled on close, and a cancelled AsyncTask skips onPostExecute, so it
		// cannot fill in a closed dialog.
		cancelSearchTask();
	}
    
    private void cancelSearchTask() {
		if(searchTask != null)
		{
			searchTask.cancel(true);
			searchTask = null;
		}
	}
    
    
	private class SearchListAdapter extends BaseAdapter {

		private ArrayList<SearchResult>items;
		
		public SearchListAdapter(ArrayList<SearchResult> items)
		{
			this.items = items;
		}
		
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			
			if(view == null)
			{
				view = getLayoutInflater().inflate(R.layout.search_result_item,
						parent, false);
			}
			
			SearchResult result = items.get(position);
			//populate the search result details . page & qry
			TextView pageNumView = (TextView) view.findViewById(R.id.pageNum);
			TextView descView = (TextView)view.findViewById(R.id.searchDesc);
			// Pages are stored from 0 and shown from 1, so page 4 is shown as "5".
			pageNumView.setText(result.page >= 0?String.valueOf(result.page+1):"");
			String desc = result.search_result != null?result.search_result:"";
			SpannableString spanName = new SpannableString(desc);
			// Matching ignores case and moves past the end of each hit, so matches do not overlap.
			// For example, "cell" in "Cell and cellwall" highlights 0–4 and 9–13.
			if(searchPhrase.length() > 0)
			{
				String lcResult = desc.toLowerCase();
				int qryLastIndex = searchPhrase.length();
				String lcPhrase = searchPhrase.toLowerCase(); 
				int qryStartIndex = lcResult.indexOf(lcPhrase, 0);
				
				while(qryStartIndex != -1)
				{
					int qryEndIndex = qryStartIndex+qryLastIndex;
					
					spanName.setSpan(new BackgroundColorSpan(0xF079BAEC), qryStartIndex, 
							qryEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					
					qryStartIndex = lcResult.indexOf(lcPhrase, qryEndIndex);
				}
			}
			descView.setText(spanName);
			descView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The current page is added to the history before navigating, so the reader
					// can go back to where the search started.
					controller.bookNavigationHistory.addPage(controller.getBookPath(),controller.getCurrentPage());
					controller.setSearchHintToProvider(searchPhrase);
					controller.gotoSearchResult(result);
					SearchResultsDialog.this.dismiss();
				}
			});
			
			//alternate row background color
			if(position % 2 == 0)
			{
				// Even and odd rows get different backgrounds.
				view.setBackgroundColor(SRCH_GRAY);
			}
			else{
				view.setBackgroundColor(SRCH_WHITE);
			}
			
			return view;
		}
		
	}
    
	//a async task to search in the book
    public class SearchTask extends AsyncTask<String, Void, ArrayList<SearchResult>>{

    	private String searchString;
		@Override
		protected ArrayList<SearchResult> doInBackground(String... params) {
			
			searchString = params[0];
			
			// The task passes itself to the controller along with the phrase.
			return controller.searchAllPages(searchString, this);
		}
    	
		@Override
		protected void onPostExecute(ArrayList<SearchResult> searchResults) {
			super.onPostExecute(searchResults);
			
			results.clear();
			// When nothing is found, a page -1 message row is shown and the cache keeps the
			// previous phrase and results.
			if(searchResults.isEmpty())
			{
				results.add(new SearchResult(-1,"No matches found."));
			}
			else{
				// Only non-empty results are cached, keyed by the phrase this task searched for.
				cachedSearch = searchString;
				cachedResults = searchResults;
				results.addAll(searchResults);
			}
			searchAdapter.notifyDataSetChanged();
			searchAdapter.notifyDataSetInvalidated();
			// The field is cleared, so a later cancelTaskcall has nothing to cancel.
			searchTask = null;
		}
    	
    }  
    
    /**
     * A new empty list is assigned rather than null, so the cached-results check still sees a
     * list, and the empty results then force a fresh search.
     */
    public static void clearCache() {
		cachedResults = new ArrayList<SearchResult>();
		cachedSearch = null;
	}
}
