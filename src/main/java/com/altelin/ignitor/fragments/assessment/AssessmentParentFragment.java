/*
 * Manages the assessments screen, with two top tabs: a grid of the current course's books that
 * have assessments, and a mock-test list that has practice and institute sub-tabs. onCreateView
 * inflates the shell and wires both tab buttons to onClick, and onResume then picks which tab to
 * draw, greying out any tab with nothing to show. The mock tab draws nothing until showMockData
 * clears mockTestLoadingScreen, and the owner's NotifyInitializationOver callback is invoked from
 * onResume and onConfigurationChanged. Both tabs swap their reusable content view into the same
 * container, and the static mode field remembers which mock sub-tab is active.
 */
package com.altelin.ignitor.fragments.assessment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;
import com.altelin.android.content.AltelinBook;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.lib.utils.Utils;
import com.altelin.android.ui.CourseScreenTabChangeListener;
import com.altelin.ignitor.R;
import com.altelin.ignitor.TopicBrowserActivity;
import com.altelin.ignitor.adapters.CustomGridViewAdapter;
import com.altelin.ignitor.application.ContentItem;

import java.util.ArrayList;
import java.util.HashMap;

public class AssessmentParentFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener,
        CourseScreenTabChangeListener {

    /**
     * Tags the books shown here: it is given to the grid adapter and sent as the
     * KEY_CONTENT_CATEGORY extra when a book is opened.
     */
    public static final String CONTENT_CATEGORY = "MY TESTS";

    public LinearLayout fragmentLayout = null;
    private RelativeLayout myTestButton = null, mockTestButton = null;
    /**
     * Inflated once by showTestsBookShelf and then reused; because the fragment is retained, it
     * can still be attached to a container from an earlier onCreateView.
     */
    public View gridLayout = null;
    public GridView gridView = null;
    public ProgressBar pBar = null;

    CustomGridViewAdapter gridViewCustomeAdapter;

    /**
     * Stays true until showMockData runs; while it is true, showMockTests only styles the tab and
     * prepares the dialog, then returns without building the list.
     */
    private boolean mockTestLoadingScreen = true;
    private ProgressDialog mockProgressDialog = null;
    private LinearLayout mockTestLayout = null;

    // -1: not chosen yet, 0: practice tests, 1: institute tests
    private static int mode = -1;

    /**
     * Created by initializeMockTestLayout; its data lists and mode are overwritten on each full
     * showMockTests pass.
     */
    private MockTestListViewAdapter mockTestListViewAdapter = null;

    /**
     * These two lists are handed to the adapter, and enablePracticeInstituteTestTab disables each
     * sub-tab whose list is null or empty.
     */
    public ArrayList<ContentItem> practiceTestList = new ArrayList<ContentItem>();
    public ArrayList<ContentItem> instituteTestList = new ArrayList<ContentItem>();

    public RelativeLayout mockPracticeTestsSelector = null;
    public RelativeLayout mockInstituteTestsSelector = null;

    /**
     * Maps a grid position to its book; handleIntent relies on the keys matching adapter
     * positions. It is null when the no-argument constructor is used.
     */
    HashMap<Integer, AltelinBook> bookMapByIndex;

    public interface NotifyInitializationOver {
        public void showMockData();
    }

    /**
     * Invoked at the end of onResume and on every configuration change, so the owner can push the
     * mock data in.
     */
    public NotifyInitializationOver mNotifyInitializationOver;

    /**
     * Leaves bookMapByIndex null, so onResume takes the branch that hides the selector and shows
     * only mock tests.
     */
    public AssessmentParentFragment() {

    }

    /**
     * Reads the books from the catalog's current course at construction, so a course chosen later
     * needs reload to be seen.
     */
    public AssessmentParentFragment(final NotifyInitializationOver mNotifyInitializationOver) {
        this.bookMapByIndex = AltelinCatalog.getinstance().getCurrentCourse().getBooksWithAssesments();
        this.mNotifyInitializationOver = mNotifyInitializationOver;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keep this fragment instance across configuration changes.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The shell is inflated anew for each view creation; the retained gridLayout and
        // mockTestLayout are moved into its content container later.
        fragmentLayout = (LinearLayout) inflater.inflate(R.layout.test_fragment_parent_container, null, false);

        // Under one build name, the selector column gets a fixed 110dp width and both tab labels
        // get different text and a 15sp size.
        if (Constants.BUILD_NAME == BuildName.AAKASH) {
            LinearLayout selectorLayout = (LinearLayout) fragmentLayout
                    .findViewById(R.id.test_fragment_parent_container_selector);
            selectorLayout.setLayoutParams(new LinearLayout.LayoutParams(Utils.dpToPx(110), LinearLayout.LayoutParams.MATCH_PARENT));
            ((TextView) selectorLayout.findViewById(R.id.test_fragment_parent_container_selector_mock_tests))
                    .setText("Class Test");
            ((TextView) selectorLayout.findViewById(R.id.test_fragment_parent_container_selector_mock_tests))
                    .setTextSize(15.0f);
            ((TextView) selectorLayout.findViewById(R.id.test_fragment_parent_container_selector_my_tests))
                    .setTextSize(15.0f);
            ((TextView) selectorLayout.findViewById(R.id.test_fragment_parent_container_selector_my_tests))
                    .setText("Practice Test");
        }

        myTestButton = (RelativeLayout) fragmentLayout
                .findViewById(R.id.test_fragment_parent_container_selector_my_tests_sel);
        // Both top tabs route through onClick, which ignores a click on the tab that is already
        // selected.
        myTestButton.setOnClickListener(this);
        mockTestButton = (RelativeLayout) fragmentLayout
                .findViewById(R.id.test_fragment_parent_container_selector_mock_tests_sel);
        mockTestButton.setOnClickListener(this);

        return fragmentLayout;
    }

    /**
     * Marks the books tab as selected and puts the book grid in the content container.
     */
    public void showTestsBookShelf() {

        // Selector
        myTestButton.setSelected(true);
        ((TextView) myTestButton.findViewById(R.id.test_fragment_parent_container_selector_my_tests))
                .setTextColor(Color.parseColor("#13b4d7"));
        myTestButton.findViewById(R.id.test_fragment_parent_container_selector_my_tests_highlight).setBackgroundColor(
                Color.parseColor("#13b4d7"));
        myTestButton.findViewById(R.id.test_fragment_parent_container_selector_my_tests_highlight).setVisibility(
                View.VISIBLE);

        // The mock tab is restyled only when clickable, so a tab that onResume disabled keeps its
        // grey disabled text.
        if (mockTestButton.isClickable()) {
            ((TextView) mockTestButton.findViewById(R.id.test_fragment_parent_container_selector_mock_tests))
                    .setTextColor(Color.parseColor("#000000"));
            mockTestButton.findViewById(R.id.test_fragment_parent_container_selector_mock_tests_highlight)
                    .setVisibility(View.GONE);
            mockTestButton.setSelected(false);
        }

        // The grid is built only on first use; later calls reuse the same view and adapter.
        if (gridLayout == null) {
            gridLayout = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.subject_layout, null, false);

            drawLayout();
        }

        ((LinearLayout) fragmentLayout.findViewById(R.id.test_fragment_parent_container_content)).removeAllViews();
        // A view that still has a parent cannot be added elsewhere, and after a configuration
        // change the retained grid may still sit in the old shell.
        if (gridLayout.getParent() != null)
            ((ViewGroup) gridLayout.getParent()).removeView(gridLayout);
        ((LinearLayout) fragmentLayout.findViewById(R.id.test_fragment_parent_container_content)).addView(gridLayout);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        handleIntent(position);
    }

    /**
     * Opens the topic browser for the tapped book, passing its position and the book id that the
     * position maps to in bookMapByIndex.
     */
    private void handleIntent(int position) {
        Intent intent = new Intent(getActivity(), TopicBrowserActivity.class);
        intent.putExtra("showCourses", false);
        intent.putExtra("selected_book_index", position);
        intent.putExtra("KEY_SELECTED_BOOK_ID", bookMapByIndex.get(position).getBookId());
        intent.putExtra("KEY_CONTENT_CATEGORY", CONTENT_CATEGORY);
        startActivity(intent);
    }

    public CustomGridViewAdapter getGridViewCustomeAdapter() {
        return gridViewCustomeAdapter;
    }

    /**
     * Fills the grid from bookMapByIndex, or shows the content_status message when the map is null
     * or empty.
     */
    private void drawLayout() {
        gridView = (GridView) gridLayout.findViewById(R.id.gridViewCustom);
        pBar = (ProgressBar) gridLayout.findViewById(R.id.cource_loader);
        pBar.setVisibility(View.GONE);

        int noOfColumn = 3;

        if (bookMapByIndex != null && bookMapByIndex.size() > 0) {
            gridView.setVisibility(View.VISIBLE);
            gridViewCustomeAdapter = new CustomGridViewAdapter(getActivity(), bookMapByIndex);
            gridViewCustomeAdapter.setContentCategory(CONTENT_CATEGORY);
            gridView.setAdapter(gridViewCustomeAdapter);

            // dpWidth is 100 times the density, so the test below splits on density 1.25; screen
            // width is in pixels.
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            float dpWidth = 100.0f * metrics.density;

            Display display = getActivity().getWindowManager().getDefaultDisplay();
            int width = display.getWidth();
            noOfColumn = 3;

            // Tries 3 to 9 columns and keeps the first whose pixel width falls in range. For
            // example, 800px at density 1.0 gives 800/3 = 266, which is inside 225–275, so the
            // columns are 266px wide. 1440px at density 3.0 gives 480, 360 and then 288, which is
            // inside 275–330.
            if (dpWidth < 125) {
                for (noOfColumn = 3; noOfColumn < 10; noOfColumn++) {
                    int each = width / noOfColumn;
                    if (225 <= each && each <= 275) {
                        gridView.setColumnWidth(each);
                        break;
                    }
                }
            } else {
                // If no count from 3 to 9 lands in range, setColumnWidth is never called and the
                // layout's own column width stays.
                for (noOfColumn = 3; noOfColumn < 10; noOfColumn++) {
                    int each = width / noOfColumn;
                    if (275 <= each && each <= 330) {
                        gridView.setColumnWidth(each);
                        break;
                    }
                }
            }

            gridView.setHorizontalSpacing(30);
            gridView.setOnItemClickListener(this);

            // Under one build name only, the grid gets extra vertical spacing.
            if (Constants.BUILD_NAME == BuildName.ACE) {
                gridView.setVerticalSpacing(100);
            }
        } else {
            ((com.altelin.ui.TextView) gridLayout.findViewById(R.id.content_status)).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Chooses what to draw on every resume: the last selected tab when books exist, otherwise the
     * mock list alone.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (bookMapByIndex != null && bookMapByIndex.size() > 0) {

            boolean mockExists = false;
            // Mock data is counted as stored only if the ASSESSMENTS preferences contain the fixed
            // mock book id as a key; any exception leaves mockExists false, which disables the
            // mock tab.
            try {
                SharedPreferences preferences = getActivity()
                        .getSharedPreferences("ASSESSMENTS", Context.MODE_PRIVATE);
                mockExists = preferences
                        .contains("00000000-0000-0000-0000-000000000000");
            } catch (Exception e) {

            }
            if (!mockExists) { // Disable tab if no mock test is stored
                mockTestButton.setClickable(false);
                ((TextView) mockTestButton.findViewById(R.id.test_fragment_parent_container_selector_mock_tests))
                        .setTextColor(Color.parseColor("#dfdfdf"));
                mockTestButton.findViewById(R.id.test_fragment_parent_container_selector_mock_tests_highlight)
                        .setVisibility(View.GONE);
            }

            // On first resume neither tab is selected yet, so the books tab is the default.
            if (mockTestButton.isSelected()) {
                showMockTests();
            } else {
                showTestsBookShelf();
            }

        } else {
            // With no books, the books tab is disabled and the whole selector column is hidden.
            myTestButton.setClickable(false);
            ((TextView) myTestButton.findViewById(R.id.test_fragment_parent_container_selector_my_tests))
                    .setTextColor(Color.parseColor("#dfdfdf"));
            myTestButton.findViewById(R.id.test_fragment_parent_container_selector_my_tests_highlight).setVisibility(
                    View.GONE);
            fragmentLayout.findViewById(R.id.test_fragment_parent_container_selector).setVisibility(View.GONE);

            showMockTests();
        }

        // Called after the views are in place so that the owner's showMockData can draw the mock
        // tab straight away.
        if (mNotifyInitializationOver != null) {
            mNotifyInitializationOver.showMockData();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Prompts the owner to push mock data again, so the mock tab is redrawn after a
        // configuration change.
        if (mNotifyInitializationOver != null) {
            mNotifyInitializationOver.showMockData();
        }
    }

    @Override
    public void onClick(View v) {
        // The same listener serves the two top tabs and the two mock sub-tabs, the last two being
        // wired in enablePracticeInstituteTestTab.
        switch (v.getId()) {

        case R.id.test_fragment_parent_container_selector_my_tests_sel:
            if (!myTestButton.isSelected())
                showTestsBookShelf();
            break;
        // mode is static, so without this reset the sub-tab chosen earlier, even in another
        // instance, would be reused.
        case R.id.test_fragment_parent_container_selector_mock_tests_sel:
            if (!mockTestButton.isSelected()) {
                mode = -1; // redirect user to the default Institute/practice tab
                showMockTests();
            }
            break;
        // A sub-tab tap sets the mode directly; the sub-tab is clickable only when its list is
        // non-empty.
        case R.id.mock_test_layout_practice_test_container:
            mode = 0;
            showMockTests();
            break;
        case R.id.mock_test_layout_insti_test_container:
            mode = 1;
            showMockTests();
            break;
        }

    }

    /**
     * Selects the mock tab, then, once data is ready, builds the mock layout on first use and
     * shows the list for the current mode.
     */
    public void showMockTests() {

        mockTestButton.setSelected(true);
        ((TextView) mockTestButton.findViewById(R.id.test_fragment_parent_container_selector_mock_tests))
                .setTextColor(Color.parseColor("#13b4d7"));
        mockTestButton.findViewById(R.id.test_fragment_parent_container_selector_mock_tests_highlight)
                .setBackgroundColor(Color.parseColor("#13b4d7"));
        mockTestButton.findViewById(R.id.test_fragment_parent_container_selector_mock_tests_highlight).setVisibility(
                View.VISIBLE);

        // As in showTestsBookShelf, a disabled books tab keeps its greyed look.
        if (myTestButton.isClickable()) {
            myTestButton.setSelected(false);
            ((TextView) myTestButton.findViewById(R.id.test_fragment_parent_container_selector_my_tests))
                    .setTextColor(Color.parseColor("#000000"));
            myTestButton.findViewById(R.id.test_fragment_parent_container_selector_my_tests_highlight).setVisibility(
                    View.GONE);
        }

        if (mockTestLoadingScreen) {
            if (mockProgressDialog == null) {
                mockProgressDialog = new ProgressDialog(getActivity());
            }
            return;
        } else {
            // Makes the fixed mock book the catalog's current book before the list is shown.
            AltelinBook currentBook = new AltelinBook(getActivity(), "00000000-0000-0000-0000-000000000000",
                    "MOCK-Test");
            currentBook.setBookFilePath("/000000/000000");
            AltelinCatalog.getinstance().setCurrentBook(currentBook);
            if (mockProgressDialog != null && mockProgressDialog.isShowing()) {
                mockProgressDialog.dismiss();
            }

            // enablePracticeInstituteTestTab runs on every pass because the lists may have changed
            // since the last one.
            if (mockTestLayout == null) {
                initializeMockTestLayout();
                enablePracticeInstituteTestTab();
            } else {
                enablePracticeInstituteTestTab();
            }

            // Still unset only when both lists are empty, since enablePracticeInstituteTestTab
            // picks 0 or 1 whenever one has items; mode then falls to 1.
            if (mode == -1) {
                if (practiceTestList != null && practiceTestList.size() > 0) {
                    mode = 0;
                } else {
                    mode = 1;
                }
            }

            ((LinearLayout) fragmentLayout.findViewById(R.id.test_fragment_parent_container_content)).removeAllViews();
            // Same re-parenting step as for the grid.
            if (mockTestLayout.getParent() != null)
                ((ViewGroup) mockTestLayout.getParent()).removeView(mockTestLayout);

            ((LinearLayout) fragmentLayout.findViewById(R.id.test_fragment_parent_container_content))
                    .addView(mockTestLayout);

            // setAppropriateUI must run before notifyDataSetChanged, because it passes the current
            // mode to the adapter.
            mockTestListViewAdapter.mockPracticeTestData = practiceTestList;
            mockTestListViewAdapter.mockInstituteTestData = instituteTestList;
            setAppropriateUI();
            mockTestListViewAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Enables each sub-tab whose list has items and greys out each empty one. When mode is unset,
     * practice wins over institute.
     */
    private void enablePracticeInstituteTestTab() {
        if (practiceTestList != null && practiceTestList.size() > 0) {
            mockPracticeTestsSelector.setClickable(true);
            mockPracticeTestsSelector.setOnClickListener(this);
            if (mode == -1) {
                mode = 0;
            }
        } else {
            mockPracticeTestsSelector.setClickable(false);
            mockPracticeTestsSelector.findViewById(R.id.mock_test_layout_practice_test_highlight).setVisibility(
                    View.GONE);
            ((TextView) mockPracticeTestsSelector.findViewById(R.id.mock_test_layout_practice_test))
                    .setTextColor(Color.parseColor("#dfdfdf"));
        }
        if (instituteTestList != null && instituteTestList.size() > 0) {
            mockInstituteTestsSelector.setClickable(true);
            mockInstituteTestsSelector.setOnClickListener(this);
            if (mode == -1) {
                mode = 1;
            }
        } else {
            mockInstituteTestsSelector.setClickable(false);
            mockInstituteTestsSelector.findViewById(R.id.mock_test_layout_insti_test_highlight).setVisibility(
                    View.GONE);
            ((TextView) mockInstituteTestsSelector.findViewById(R.id.mock_test_layout_insti_test))
                    .setTextColor(Color.parseColor("#dfdfdf"));
        }
    }

    /**
     * Inflates the mock layout, attaches a new adapter to its list view and keeps the two sub-tab
     * views for later styling.
     */
    private void initializeMockTestLayout() {
        mockTestLayout = (LinearLayout) ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.mock_test_layout, null, false);
        ListView mockTestListView = (ListView) mockTestLayout.findViewById(R.id.mock_test_listview);

        mockTestListViewAdapter = new MockTestListViewAdapter(getActivity(), 0);

        mockTestListView.setAdapter(mockTestListViewAdapter);
        mockPracticeTestsSelector = (RelativeLayout) mockTestLayout
                .findViewById(R.id.mock_test_layout_practice_test_container);
        mockInstituteTestsSelector = (RelativeLayout) mockTestLayout
                .findViewById(R.id.mock_test_layout_insti_test_container);
    }

    /**
     * Highlights the sub-tab for the current mode, with any mode other than 0 treated as
     * institute, and hands the mode to the adapter.
     */
    public void setAppropriateUI() {
        if (mode == 0) {
            mockPracticeTestsSelector.findViewById(R.id.mock_test_layout_practice_test_highlight).setVisibility(
                    View.VISIBLE);
            mockPracticeTestsSelector.findViewById(R.id.mock_test_layout_practice_test_highlight)
                    .setBackgroundColor(Color.parseColor("#13b4d7"));
            ((TextView) mockPracticeTestsSelector.findViewById(R.id.mock_test_layout_practice_test))
                    .setTextColor(Color.parseColor("#13b4d7"));
            // Only a clickable sibling is restyled; a disabled one already has the grey text set
            // by enablePracticeInstituteTestTab.
            if (mockInstituteTestsSelector.isClickable()) {
                mockInstituteTestsSelector.findViewById(R.id.mock_test_layout_insti_test_highlight).setVisibility(
                        View.GONE);
                ((TextView) mockInstituteTestsSelector.findViewById(R.id.mock_test_layout_insti_test))
                        .setTextColor(getResources().getColor(R.color.disable_color));
            }
        } else {
            mockInstituteTestsSelector.findViewById(R.id.mock_test_layout_insti_test_highlight).setVisibility(
                    View.VISIBLE);
            mockInstituteTestsSelector.findViewById(R.id.mock_test_layout_insti_test_highlight).setBackgroundColor(
                    Color.parseColor("#13b4d7"));
            ((TextView) mockInstituteTestsSelector.findViewById(R.id.mock_test_layout_insti_test))
                    .setTextColor(Color.parseColor("#13b4d7"));
            if (mockPracticeTestsSelector.isClickable()) {
                mockPracticeTestsSelector.findViewById(R.id.mock_test_layout_practice_test_highlight).setVisibility(
                        View.GONE);
                ((TextView) mockPracticeTestsSelector.findViewById(R.id.mock_test_layout_practice_test))
                        .setTextColor(getResources().getColor(R.color.disable_color));
            }
        }
        mockTestListViewAdapter.mode = mode;
    }

    /**
     * Ends the loading state; if the mock tab is already selected, it is redrawn now with the
     * data.
     */
    public void showMockData() {
        mockTestLoadingScreen = false;

        if (mockTestButton.isSelected()) {
            showMockTests();
        }
    }

    /**
     * Only restores clickability; the text colour set when the tab was disabled is not changed
     * here.
     */
    public void setMockButton() {
        if (mockTestButton != null) {
            mockTestButton.setClickable(true);
        }
    }

	/**
	 * Re-reads the current course's books into the existing grid adapter; gridViewCustomeAdapter
	 * exists only once drawLayout has run with a non-empty map.
	 */
	public void reload() {
		this.bookMapByIndex = AltelinCatalog.getinstance().getCurrentCourse().getBooksWithAssesments();
		gridViewCustomeAdapter.reload(bookMapByIndex);
		gridViewCustomeAdapter.notifyDataSetChanged();
	}

    @Override
	public void onFragmentSelected() {

	}
}
