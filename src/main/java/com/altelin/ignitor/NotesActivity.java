/*
 * Shows the user's notes in a grid, with an action-bar spinner that filters them by tag and a
 * button that emails them through NotesToPDFUtils. onCreate builds the Notes model, the custom
 * action bar, the side drawer and the action-mode callback, and onResume reloads the notes and
 * rebuilds the spinner, grid listener and NotesAdapter each time the screen returns. Ticking a
 * note's checkbox starts a contextual action mode that tracks the chosen positions in the
 * adapter's notesContextSelection and can delete those notes from the annotations database. A
 * checkbox handler re-filters the list between all books and the book named in the launching
 * intent, behind a progress dialog.
 */
package com.altelin.ignitor;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ActionMode;
import android.view.ActionMode.Callback;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.altelin.android.constants.Constants;
import com.altelin.android.content.annotations.data.AnnotationsSQLiteHelper;
import com.altelin.android.lib.utils.Log;
import com.altelin.ignitor.adapters.NoteSearchAdapter;
import com.altelin.ignitor.adapters.NotesAdapter;
import com.altelin.ignitor.data.Note;
import com.altelin.ignitor.data.Notes;
import com.altelin.lib.AltelinSecureActivity;
import com.altelin.ui.CustomGridView;
import com.altelin.ui.CustomGridView.CustomGVOnClickListener;
import com.altelin.ui.actionbar.ActionBarUtils;
import com.altelin.ignitor.navigation.NavigationDrawer;

import java.util.Collections;

import org.json.JSONObject;

public class NotesActivity extends AltelinSecureActivity {
    /**
     * Built in initSideDrawer during onCreate; the menu, post-create and configuration callbacks
     * all use its mDrawerToggle, so they depend on onCreate having run first.
     */
    private NavigationDrawer navigationDrawerHandler = null;
    private CustomGridView   bookmarksListView       = null;

    private Spinner    searchSpinner;

    private ImageButton sendAsPdf ;
    private Notes                notes               = null;
    private NotesAdapter         notesAdapter        = null;
    private NoteSearchAdapter searchSpinnerAdapter ;

    private RelativeLayout actionBarLayout;
    /**
     * Null whenever no contextual action mode is open; NotesCheckboxListener sets it and
     * onDestroyActionMode clears it, and that null test decides whether a checkbox change starts a
     * new mode.
     */
    public ActionMode      mActionMode;
    public Callback mActionModeCallback;

    /**
     * Stays empty unless the launching intent carries "current_bookname"; BookmarkReload reloads
     * with this name when "all books" is unticked.
     */
    private String      currentBookName = "";
    /**
     * Created in BookmarkReload.onPreExecute and dismissed in its onPostExecute, so it only refers
     * to the dialog of the latest reload.
     */
    public ProgressDialog progressDialog;

    private void initSideDrawer() {
        navigationDrawerHandler = new NavigationDrawer(this, Constants.NAVIGATION_MENU_ITEMS);
        navigationDrawerHandler.initialize(R.id.drawer_layout, R.id.left_drawer);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The drawer toggle consumes taps on the home icon; any other item returns false so normal
        // menu handling continues.
        boolean menuItemProcessedBySideDrawer = navigationDrawerHandler.mDrawerToggle.onOptionsItemSelected(menuItem);

        if (menuItemProcessedBySideDrawer) {
            return (true);
        }

        return (false);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after state restore so the drawer indicator matches whether the drawer was left
        // open.
        navigationDrawerHandler.mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        navigationDrawerHandler.mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the first onResume, which calls notes.reload() and reads
        // notes.searchTagsList.
        notes = new Notes(this);
        setContentView(R.layout.ignitor_bookmarks_list);

        getActionBar().setTitle("Notes");

        // Inflated with no parent because it becomes the action bar's custom view; onResume later
        // finds the search spinner and PDF button inside it.
        actionBarLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.actionbar_customview, null);
        getActionBar().setCustomView(actionBarLayout);
        initSideDrawer();

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayShowCustomEnabled(true);

        // One callback object is reused by every action mode the checkbox listener starts.
        mActionModeCallback = new ContextMenuCallback();

        super.addInboxButton(actionBarLayout);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets the next onResume read "current_bookname" from the
        // newest launch instead of the first one.
        setIntent(intent);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onResume() {
        super.onResume();

        if (actionBarLayout != null) {
            ActionBarUtils.setUnreadMessagesCount(this, actionBarLayout);
        }

        // Refreshes the model on every resume, so notes changed on other screens appear when the
        // user comes back.
        notes.reload();
        if (actionBarLayout != null) {
            searchSpinner = (Spinner) actionBarLayout.findViewById(R.id.actionbar_search_spinner);
            sendAsPdf = (ImageButton) actionBarLayout.findViewById(R.id.notes_list_select_pdf);
        }

        sendAsPdf.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                NotesToPDFUtils notesToPdf = new NotesToPDFUtils(
                        NotesActivity.this);
                // Passes the whole adapter, so the emailed notes come from whatever the adapter
                // currently holds.
                notesToPdf.emailNotes(notesAdapter);

            }
        });

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        // The spinner takes 55% of the screen width, rounded down; for example, 720 px gives
        // floor(396.0) = 396 px.
        int width = (int) Math.floor(metrics.widthPixels * 0.55);
        // The width is changed only when the spinner already has layout params; otherwise it keeps
        // its layout size.
        if (searchSpinner.getLayoutParams() != null) {
            searchSpinner.getLayoutParams().width = width;
        }

        // A fresh adapter is built on each resume over the just-reloaded tag list.
        searchSpinnerAdapter = new NoteSearchAdapter(this, searchSpinner, notes.searchTagsList);
        searchSpinner.setAdapter(searchSpinnerAdapter);

        /* initialize item selected listener */
        searchSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                JSONObject singleTag = (JSONObject) searchSpinnerAdapter.getItem(position);
                try {
                    String tag = singleTag.getString("contenturi");
                    // The "All Books" entry maps to an empty filter, and any other entry filters
                    // by its "contenturi" value.
                    if (tag.equalsIgnoreCase("All Books")) {
                        notesAdapter.setFilter("");
                    } else {
                        notesAdapter.setFilter(tag);
                    }
                    notesAdapter.notifyDataSetChanged();
                    // The custom grid is re-laid out after the data change so that its cells match
                    // the filtered list.
                    bookmarksListView.resetLayout();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("current_bookname")) {
                currentBookName = getIntent().getExtras().getString("current_bookname", "");
            }
        }

        bookmarksListView = (CustomGridView) findViewById(R.id.ignitor_bookmarks_listview);
        bookmarksListView.setCustomOnClickListener(new CustomGVOnClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                notesAdapter.getNote(position);
            }

        });

        // Each row checkbox gets a NotesCheckboxListener, which drives the action mode below.
        notesAdapter = new NotesAdapter(this, R.layout.ignitor_bookmark_view, R.id.ignitor_bookmark_view_text, notes, new NotesCheckboxListener());

        bookmarksListView.setAdapter(notesAdapter);
    }

    public void allBookmarks(View v) {
        // The checkbox state travels to the task as the string "true" or "false".
        final String checked = String.valueOf(((CheckBox) v).isChecked());
        new BookmarkReload().execute(checked);
    }

    public void sort(View v) {
        v.getId();
    }

    // The CheckBox selection listener
    class NotesCheckboxListener implements OnCheckedChangeListener {

        /**
         * The first change while no mode is open starts the action mode and empties any stale
         * selection. Later changes add or remove the row's position, and the mode closes when the
         * count falls to zero. For example, ticking row 3 shows "1 Selected" and unticking it
         * closes the mode.
         */
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (mActionMode != null) {
                if (isChecked) {
                    // The tag holds the row position; the cast matches the Integer element type of
                    // the selection list.
                    notesAdapter.notesContextSelection.add((Integer) buttonView.getTag());
                } else {
                    // getTag() returns an Object, so List.remove(Object) runs and removes the
                    // matching position value rather than an element at that index.
                    notesAdapter.notesContextSelection.remove(buttonView.getTag());
                }
                mActionMode.setTitle("" + notesAdapter.notesContextSelection.size() + " Selected");
                if (notesAdapter.notesContextSelection.size() == 0) {
                    mActionMode.finish();
                }
            } else {
                // startActionMode calls onCreateActionMode at once, and mActionMode is set before
                // the title is updated.
                mActionMode = startActionMode(mActionModeCallback);
                notesAdapter.notesContextSelection.clear();
                if (isChecked) {
                    notesAdapter.notesContextSelection.add((Integer) buttonView.getTag());
                } else {
                    notesAdapter.notesContextSelection.remove(buttonView.getTag());
                }
                mActionMode.setTitle("" + notesAdapter.notesContextSelection.size() + " Selected");
            }
        }

    }

    // The action mode context menu on select
    class ContextMenuCallback implements Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.notes_list_select, menu);
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem selectedMenuItem) {
            final int id = selectedMenuItem.getItemId();
            switch (id) {
            // Deleting needs a writable database; if it cannot be opened, the handler returns
            // without finishing the mode, so the selection stays open.
            case R.id.notes_list_select_delete:
                AnnotationsSQLiteHelper annot = new AnnotationsSQLiteHelper(getApplicationContext());
                SQLiteDatabase db = annot.getWritableDatabase();
                if (db == null) {
                    Log.e("", "Failed to open database");
                    return true;
                } else {

                    Log.e("NA", "--------------------------------------------------------" + db.getPath() + ":::" //$NON-NLS-1$
                            + notesAdapter.notesContextSelection.size());
                    try {
                        // delete from the highest position down so earlier removals don't shift later ones
                        Collections.sort(notesAdapter.notesContextSelection, Collections.reverseOrder());
                        for (int i = 0; i < notesAdapter.notesContextSelection.size(); i++) {
                            Note item = notesAdapter.removeItem(notesAdapter.notesContextSelection.get(i));
                            // The database row is matched by the id of the Note the adapter just
                            // removed, keeping the grid and the table in step.
                            int rowsDeleted = db.delete("annotations_table", "_id=?", new String[] { "" + item.getId() }); //$NON-NLS-1$ //$NON-NLS-2$
                            Log.e("NA", "-------------------------------------remove-------------------" + item.getId() + "::rows::" + rowsDeleted); //$NON-NLS-1$ //$NON-NLS-2$
                        }
                        // Runs once, after every selected note has been removed.
                        notesAdapter.setFilterTags();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // The database is closed in finally, so it is released even when a removal
                        // or delete throws.
                        if (db != null) {
                            db.close();
                        }
                    }

                }
                // Finishing the mode calls onDestroyActionMode, which clears the selection and
                // refreshes the grid and spinner.
                mode.finish();
                return true;
            }
            // Any other menu item is left unhandled.
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            notesAdapter.notesContextSelection.clear();
            notesAdapter.notesContextSelection.clear();
            notesAdapter.notifyDataSetChanged();
            searchSpinnerAdapter.notifyDataSetChanged();
            bookmarksListView.resetLayout();
            // Resetting to null lets the next checkbox change start a new action mode.
            mActionMode = null;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework that the menu was not changed.
            return false;
        }

    }

    /**
     * Reloads the notes list on the UI thread while a modal, non-cancelable progress dialog is
     * shown.
     */
    class BookmarkReload extends AsyncTask<String, Void, Void> {
        /**
         * Set in doInBackground and read in onPostExecute, which AsyncTask runs after the
         * background step finishes.
         */
        private String allBooks;

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // "true" reloads with an empty name for every book; anything else limits the list to
            // currentBookName.
            if (allBooks.equalsIgnoreCase("true")) {
                notesAdapter.reload("");
            } else {
                notesAdapter.reload(currentBookName);
            }
            // The dialog stays up until the reload has finished, and the grid is notified
            // afterwards.
            progressDialog.dismiss();
            notesAdapter.notifyDataSetChanged();
        }

        @Override
        protected Void doInBackground(String... arg0) {
            // The adapter data is read by the grid on the UI thread, so the reload runs in
            // onPostExecute.
            allBooks = arg0[0];
            return null;
        }

        @SuppressLint("NewApi")
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A new dialog is built for each run, replacing the field's previous value.
            progressDialog = new ProgressDialog(NotesActivity.this);
            progressDialog.setTitle("Filtering");
            progressDialog.setMessage("Please wait.");
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }
    }

}
