/*
 * Shows the mock tests for a fixed mock book as a list split into practice and institute entries.
 * readTestFromDB makes that book the catalog's current book, then an AsyncTask queries the dynamic
 * content provider off the main thread, turns each row into a ContentItem and sorts it by class.
 * onPostExecute gives the new lists to the adapter that onActivityCreated created, so
 * readTestFromDB must follow both onCreateView, which sets mContext, and onActivityCreated.
 */
package com.altelin.ignitor.fragments.assessment;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.altelin.android.content.AltelinBook;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.content.providers.ContentDynamicContentProvider;
import com.altelin.android.ui.CourseScreenTabChangeListener;
import com.altelin.ignitor.R;
import com.altelin.ignitor.application.ContentItem;

import java.util.ArrayList;

public class MockTestFragment extends Fragment implements CourseScreenTabChangeListener {

    /**
     * Set in onCreateView; the background query and the progress dialog both use it.
     */
    private Context mContext = null;
    private LinearLayout mockTestLayout = null;

    private MockTestListViewAdapter mockTestListViewAdapter = null;
    private ProgressDialog progressDialog = null;

    /**
     * Replaced on the background thread at the start of each load; the adapter receives these
     * lists in onPostExecute.
     */
    private ArrayList<ContentItem> practiceTestList = new ArrayList<ContentItem>();
    private ArrayList<ContentItem> instituteTestList = new ArrayList<ContentItem>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        mockTestLayout = (LinearLayout) inflater.inflate(R.layout.mock_test_layout, null, false);

        return mockTestLayout;
    }

    /**
     * Points the catalog at the mock book, then loads its tests asynchronously, showing a progress
     * dialog until they arrive.
     */
    public void readTestFromDB() {

        AltelinBook currentBook = new AltelinBook(mContext, "00000000-0000-0000-0000-000000000000", "MOCK-Test");
        currentBook.setBookFilePath("/000000/000000");
        AltelinCatalog.getinstance().setCurrentBook(currentBook);
        new ReadMockTestFromDB().execute();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws the list on resume; the adapter is null until onActivityCreated has run.
        if (mockTestListViewAdapter != null) {
            mockTestListViewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The list view and adapter are set up here rather than in onCreateView, so the adapter
        // exists before any load can finish.
        ListView mockTestListView = (ListView) mockTestLayout.findViewById(R.id.mock_test_listview);
        mockTestListViewAdapter = new MockTestListViewAdapter(getActivity(), 0);

        mockTestListView.setAdapter(mockTestListViewAdapter);
    }

    class ReadMockTestFromDB extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            setChildsForPracticeTests();
            return null;
        }

        /**
         * Rebuilds both lists from every provider row whose book_id matches the mock book id.
         */
        public void setChildsForPracticeTests() {

            // New lists keep repeated loads from adding duplicate entries.
            practiceTestList = new ArrayList<ContentItem>();
            instituteTestList = new ArrayList<ContentItem>();

            StringBuilder selctionBuilder = new StringBuilder();

            String contentClass = String.format("'%s','%s','%s','%s'",
                    "assessment-practice-tests",
                    "assessment-insti-tests",
                    "assessment-mock",
                    "assessment-subjective-test");

            selctionBuilder.append("uri LIKE ? and ");
            selctionBuilder.append(" or (class in (" + contentClass
                    + ") and lower(is_assessment)=?))");
            String[] selectionArgs = {"/%", "true"};

            StringBuilder conditionBuilder = new StringBuilder();
            conditionBuilder.append("book_id LIKE ?");

            // The LIKE condition has no wildcard in its argument, so only rows whose book_id
            // equals the mock id are returned.
            Cursor cursor = mContext.getContentResolver().query(ContentDynamicContentProvider.CONTENT_URI,
                    ContentDynamicContentProvider.projection, conditionBuilder.toString(), new String[] {
                            "00000000-0000-0000-0000-000000000000" }, null);

            getData(cursor, false);
        }

        private void getData(Cursor cursor, Boolean fromStaticContentProvider) {
            // An empty or null cursor leaves both lists empty.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // The data URI is a slash and the mock book id followed by the row's own uri.
                    String contentDataUri = "/00000000-0000-0000-0000-000000000000"
                            + cursor.getString(cursor.getColumnIndex("uri"));
                    ContentItem ci = new ContentItem();
                    ci.setFromStaticContentProvider(fromStaticContentProvider);
                    ci.setName(cursor.getString(cursor.getColumnIndex("name")));
                    ci.setUri(cursor.getString(cursor.getColumnIndex("uri")));
                    ci.setDataUri(contentDataUri);
                    ci.setType(cursor.getString(cursor.getColumnIndex("class")));
                    ci.setContentPassword(cursor.getString(cursor
                            .getColumnIndex("passwd")));
                    ci.setBookId(cursor.getString(cursor.getColumnIndex("book_id")));
                    // Flag columns are text; a flag is true when its text contains the lower-case
                    // "true".
                    ci.setContent(cursor.getString(cursor.getColumnIndex("is_content"))
                            .contains("true"));
                    ci.setAssessment(cursor.getString(cursor.getColumnIndex("is_assessment"))
                            .contains("true"));
                    ci.setHomeWork(cursor.getString(cursor.getColumnIndex("is_homework"))
                            .contains("true"));
                    ci.setShowInLivePage(cursor.getString(
                            cursor.getColumnIndex("show_in_live_page")).contains("true"));
                    ci.setShowInToc(cursor.getString(cursor.getColumnIndex("show_in_toc"))
                            .contains("true"));

                    // Rows from the dynamic provider also carry src, parent_path and
                    // is_new_content; this load always passes false, so these are always read.
                    if (!fromStaticContentProvider) {
                        ci.setFilePath(cursor.getString(cursor.getColumnIndex("src")));
                        ci.setParentPath(cursor.getString(cursor.getColumnIndex("parent_path")));
                        ci.setNewContent(cursor.getString(cursor.getColumnIndex("is_new_content"))
                                .contains("true"));
                    }

                    // Practice and subjective tests share the practice list, and institute tests
                    // have their own; rows of any other class, such as assessment-mock, are
                    // dropped.
                    if (ci.getType().equalsIgnoreCase("assessment-practice-tests")
                            || ci.getType().equalsIgnoreCase("assessment-subjective-test")) {
                        practiceTestList.add(ci);
                    } else if (ci.getType().equalsIgnoreCase("assessment-insti-tests")) {
                        instituteTestList.add(ci);
                    }
                } while (cursor.moveToNext());
            }
            // The cursor is closed whether or not it had rows.
            if (cursor != null) {
                cursor.close();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog is created once and reused on later loads.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(mContext);
            }

            progressDialog.setMessage("Loading test data...");
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (progressDialog != null) {
                progressDialog.dismiss();;
            }
            // The adapter receives these list objects; the next load builds new ones rather than
            // emptying what the adapter holds.
            mockTestListViewAdapter.mockPracticeTestData = practiceTestList;
            mockTestListViewAdapter.mockInstituteTestData = instituteTestList;
            mockTestListViewAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onFragmentSelected() {

    }

}
