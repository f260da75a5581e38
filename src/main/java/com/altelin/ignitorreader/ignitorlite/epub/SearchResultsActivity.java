/*
 * Shows the matches of a book search as a scrollable list and hands the one the user taps back to
 * the caller. onCreate reads the searched text from the launching intent and gets one result
 * string per section from the shared BookController's search handler. A background task parses
 * each string as a JSON array, drops sections whose first match lies in the section named Cover,
 * and flattens the rest into one list. When parsing ends, the UI thread either gives the list to
 * the adapter or shows a no-matches label. Closing by the close button or the back key tells the
 * controller that search mode is over.
 */
package com.altelin.ignitorreader.ignitorlite.epub;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altelin.ignitorreader.ignitorwlite.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResultsActivity extends ListActivity {

    private TextView mNoMatchesFoundTextView = null;
    private TextView mTitleTextView = null;
    private TextView mMatchCountTextView = null;

    /**
     * Flattened matches from every kept section. Only the background task fills it, and it is read
     * in onPostExecute, which runs after that task on the UI thread.
     */
    private ArrayList<JSONObject> mResults = new ArrayList<JSONObject>();
    /**
     * One JSON array string per book section, as the search handler returns them. It stays null
     * when there is no controller or handler, and then the list ends up empty.
     */
    private ArrayList<String> mSectionResultLists = null;
    private SearchResultListAdapter mAdapter = null;
    private String mSearchString = null;
    private BookController mController = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView adds content, so these calls
        // come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_list);


        RelativeLayout windowLayout = (RelativeLayout)findViewById(R.id.searchResultRelativeLayout);
        windowLayout.setBackgroundColor(Color.parseColor("#13b4d7"));

        mNoMatchesFoundTextView = (TextView)findViewById(R.id.no_matches);
        mTitleTextView = (TextView)findViewById(R.id.title);
        mMatchCountTextView = (TextView)findViewById(R.id.match_count);

        ImageButton closeButton = (ImageButton) findViewById(R.id.closebutton);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mController != null) {
                    mController.onSearchModeExit();
                }
                finish();
            }
        });

        mAdapter = new SearchResultListAdapter(this, R.layout.search_result_list_item);

        mSearchString = getIntent().getExtras().getString("SearchPattern");

        TextView searchedString = (TextView)findViewById(R.id.search_String);
        searchedString.setText(mSearchString);
        mTitleTextView.setText("Search Results");
        setListAdapter(mAdapter);
        mController = BookController.getInstance();
        if (mController != null && mController.getSearchHandler() != null) {
            mSectionResultLists = mController.getSearchHandler().getResults();
        }

        // Parsing runs off the UI thread. One try wraps the whole loop, so if any section string
        // is malformed the loop stops there, and only the sections read before it reach the list.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... arg0) {
                try {
                    if (mSectionResultLists != null) {
                        for (int i=0; i < mSectionResultLists.size(); i++) {
                            JSONArray results = new JSONArray(mSectionResultLists.get(i));

                            // Skip matches found on the cover section
                            if (results.length() > 0) {
                                JSONObject firstResult = results.getJSONObject(0);

                                // Only the first match decides. For example, if a section's first
                                // object has an idRef that the controller names Cover, the whole
                                // section is skipped with all its matches.
                                if (firstResult.has("idRef") &&
                                    "Cover".equals(
                                        mController.getSectionName(
                                            firstResult.getString("idRef")))) {
                                    continue;
                                }
                            }

                            for (int j=0; j < results.length(); j++) {
                                JSONObject resultObject = results.getJSONObject(j);                                
                                    mResults.add(resultObject);                                
                                }
                            }
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            protected void onPostExecute(Void result) {

                if (mResults.size() == 0) {
                    mNoMatchesFoundTextView.setVisibility(View.VISIBLE);
                } else {
                    mAdapter.setResultList(mResults);
                    // Restores the earlier selection. getInt gives 0 when the extra is absent, so
                    // the list then starts at the top.
                    int resultIndex = getIntent().getExtras().getInt("ResultIndex");
                    getListView().setSelection(resultIndex);
                }
            };
        }.execute();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The tapped match goes back as JSON text, with its list position under ResultIndex. That
        // is the same key onPostExecute reads to reselect a row.
        JSONObject item = (JSONObject)getListAdapter().getItem(position);

        try {
            Intent intent = new Intent();
            intent.putExtra("SearchResult", item.toString());
            intent.putExtra("ResultIndex", position);
            setResult(RESULT_OK, intent);
            finish();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key triggers the exit hook. The event still goes to the superclass, so its
        // default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mController != null) {
                mController.onSearchModeExit();
            }
        }

        return super.onKeyDown(keyCode, event);
    }
}
