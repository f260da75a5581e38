/*
 * Shows a book's table of contents as a chapter list and an expandable topic tree, and opens the
 * reader activity at the chosen entry. onCreate reads the container id and book path from the
 * launching intent and draws the action bar. loadBook then shows a progress dialog and, on a
 * worker thread, either reuses the Book held by ReaderContext or parses the EPUB with epublib and
 * converts its TOC into a Readium NavigationTable; books whose TOC is embedded skip this and later
 * read chapters and topics from JSON entries inside the zip. Back on the UI thread, loadUI swaps
 * in the content layout, fills the chapter adapter and TOCAdapter, and selects the chapter
 * position stored in Preferences. Choosing a chapter re-roots the topic tree through
 * navigateToChapter, and choosing a topic builds an OpenPageRequest for WebViewActivity. toc,
 * mBook and bookPath are written by the worker thread and read by the UI callbacks and the
 * adapter.
 */
package com.altelin.ignitor;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.legacy.app.ActionBarDrawerToggle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.altelin.android.assetmanagement.AssetManager;
import com.altelin.android.content.AltelinBook;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.lib.utils.Utils;
import com.altelin.android.lib.utils.ZipUtils;
import com.altelin.ignitor.adapters.LicenseDetailsAdapter;
import com.altelin.ignitor.application.Preferences;
import com.altelin.ignitor.navigation.BookListDrawer;
import com.altelin.ignitor.views.CustomLinearLayoutManager;
import com.altelin.android.lib.utils.FileUtils;
import com.altelin.ignitorreader.ignitorlite.ChapterButtons;
import com.altelin.ignitorreader.ignitorlite.epub.BookController;
import com.altelin.ignitorreader.ignitorlite.view.ReaderContext;
import com.altelin.ui.TextView;
import com.altelin.ui.tools.AttributeParser;
import com.altelin.ui.tools.ViewHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Metadata;
import nl.siegmann.epublib.domain.TOCReference;
import nl.siegmann.epublib.epub.EpubReader;

import org.json.JSONException;
import org.readium.sdk.android.Container;
import org.readium.sdk.android.components.navigation.NavigationElement;
import org.readium.sdk.android.components.navigation.NavigationPoint;
import org.readium.sdk.android.components.navigation.NavigationTable;
import org.readium.sdk.android.launcher.model.OpenPageRequest;

public class TOCActivity extends Activity {
    /**
     * Source href handed to OpenPageRequest when no NavigationTable exists, which is the case for
     * books whose TOC is embedded.
     */
    private static final String DEFAULT_HREF_NAME = "toc.ncx";
    /**
     * Labels of the options popup; its click handler compares the clicked row's text with DELETE,
     * ignoring case.
     */
    private static final String DELETE = "Delete";
    private static final String DOWNLOAD = "Download";
    private org.readium.sdk.android.Package pckg;
    /**
     * Created by loadUI; launchMainPage and navigateToChapter index into it, so neither may run
     * before the content has loaded.
     */
    public ChapterButtons chapterAdapter = null;
    public ListView topicViewList = null;
    public TOCAdapter topicsAdapter = null;
    private ListView chapterListView;
    private RelativeLayout actionBarLayout;
    private LinearLayout leftDrawer;
    private Button chapters_btn;
    private Button chapters_list_sticker;
    /**
     * When this or directLaunchFromShelf is true, the back key just finishes, and a failed load
     * finishes without first opening the course screen.
     */
    private boolean launchFrombook;
    private String bookPath;
    private long containerId;
    private Container container;
    private String contentCategory;
    private String bookId;
    private AltelinBook currentBook;
    /**
     * Set by loadUI; onOptionsItemSelected returns false whether or not it is set.
     */
    private boolean isContentLoaded = false;
    private Menu menu;
    /**
     * Built once by generateToc for books without an embedded TOC and kept across reloads of the
     * same file; loadBook resets it to null whenever it has to take the book from a different
     * file, so the next pass rebuilds it.
     */
    private NavigationTable toc;
    private RelativeLayout mainView;
    private DrawerLayout drawer;
    private boolean directLaunchFromShelf;
    /**
     * A new dialog is created by setLoadingScreen for every loadBook call and dismissed once
     * loading ends or fails.
     */
    private ProgressDialog pDial;
    private String element_name;
    /**
     * Set by loadUI when the book has no chapters; onResume then opens the reader directly at the
     * "toc" idref instead of reloading.
     */
    private boolean isTocEmpty = false;
    private Context context;
    /**
     * Shared between setPadding and getView: setPadding writes the indent for one row's level and
     * getView applies it to that row's tree icon right after, so the two calls must stay in this
     * order.
     */
    private int leftPadding = 0;
    /**
     * Looked up from the same drawer_layout id as drawer, by handleNavigationBar.
     */
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private MenuItem mBookDrawerMenuIcon;
    private BookListDrawer mBookListDrawer;
    private boolean mDrawerOpen = false;
    private Book mBook;
    /**
     * Set together by onBookSelected; the next loadBook pass uses mNewBookPath instead of the
     * intent's book path once and then clears both.
     */
    private boolean mReloadNewBook = false;
    private String mNewBookPath = null;
    /**
     * Maps book id to book path; onCreate seeds it with the current book, and the Delete action
     * passes it to deleteAssetFiles.
     */
    HashMap<String, String> downloadedBookIds = new HashMap<>();
    private SharedPreferences sp;
    private List<NavigationElement> topicsE;
    /**
     * Kept as fields so the dialog's close button, wired before the dialog is created, can dismiss
     * it at click time.
     */
    private AlertDialog.Builder builder;
    private AlertDialog dialog;

    /**
     * Opens WebViewActivity at the request, passing the book path, container id and the request as
     * JSON, then finishes this activity. A null request does nothing; if serialization throws,
     * neither the start nor the finish happens.
     */
    public void launchPage(OpenPageRequest request) {
        if (request != null) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("bookpath", bookPath);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("container_id", containerId);
            try {
                intent.putExtra("openPageRequestData", request.toJSON().toString());
                startActivity(intent);
                finish();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Wires the chapter drawer only in portrait: the chapters button and the sticker both toggle
     * the left drawer, and handleDrawerEvents installs the slide listener. In landscape none of
     * these fields are assigned, so handleChaptersList and the drawer callbacks depend on the
     * portrait layout.
     */
    public void handlePortraitUI() {
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mainView = (RelativeLayout) findViewById(R.id.main_view);
            leftDrawer = (LinearLayout) findViewById(R.id.left_drawer_port);
            leftDrawer.setVisibility(View.VISIBLE);
            chapters_btn = (Button) findViewById(R.id.chapters_btn);
            // Raised to the top of its parent's drawing order so it is not covered by sibling
            // views.
            chapters_btn.bringToFront();
            chapters_list_sticker = (Button) findViewById(R.id.chapters_list_sticker);
            chapters_list_sticker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    handleChaptersList();
                }
            });
            chapters_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    handleChaptersList();
                }
            });

            drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            // A transparent scrim keeps the main view undimmed while it slides along with the
            // drawer.
            drawer.setScrimColor(Color.TRANSPARENT);
            handleDrawerEvents();
        }
    }

    /**
     * Toggles the portrait chapter drawer: closes it when open, otherwise opens it.
     */
    public void handleChaptersList() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.left_drawer_port);
        if (drawer.isDrawerOpen(layout)) {
            drawer.closeDrawer(layout);
        } else {
            drawer.openDrawer(layout);
        }
    }

    /**
     * The slide callback shifts mainView by the part of the drawer already revealed, so the
     * content moves with it: at offset 0.5 with a 300 px drawer, mainView moves 150 px right for
     * the left drawer or 150 px left for any other. The chapters button is hidden when the left
     * drawer is fully open and shown again at offset 0 or on any close.
     */
    public void handleDrawerEvents() {
        mDrawerToggle = new ActionBarDrawerToggle(this, drawer, R.drawable.book_drawer_icon, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                if (mainView != null) {
                    if (drawerView.equals(leftDrawer)) {
                        mainView.setTranslationX(slideOffset * drawerView.getWidth());
                    } else {
                        mainView.setTranslationX(-(slideOffset * drawerView.getWidth()));
                    }
                }
                // mDrawerLayout is assigned by handleNavigationBar, which loadUI calls just after
                // installing this listener; slide events arrive only later.
                mDrawerLayout.bringChildToFront(drawerView);
                mDrawerLayout.requestLayout();
                if (drawerView.equals(leftDrawer)) {
                    // Only the two end offsets change the button's visibility; offsets in between
                    // keep whatever state it already has.
                    if (slideOffset == 0.0f) {
                        chapters_btn.setVisibility(View.VISIBLE);
                    } else if (slideOffset == 1.0f) {
                        chapters_btn.setVisibility(View.GONE);
                    }
                }
            }


            @Override
            public void onDrawerClosed(View drawerView) {

                chapters_btn.setVisibility(View.VISIBLE);
            }
        };
        drawer.setDrawerListener(mDrawerToggle);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Click handler for the chapter heading. Its tag holds the chapter position that
     * navigateToChapter stores, and a missing or non-Integer tag falls back to chapter 0, which is
     * opened with HIDE set to false.
     */
    public void clickHeader(View v) {
        int index = 0;
        try {
            if (v.getTag() != null && v.getTag().getClass() == Integer.class)
                index = (Integer) v.getTag();
        } catch (Exception e) {
            e.printStackTrace();
        }
        launchMainPage(false, index);
    }

    /**
     * Launch the home page of a chapter
     *
     */
    private void launchMainPage(boolean isTitle, int index) {
        // For books without an embedded TOC, a missing or empty table means there is no chapter to
        // open, so nothing happens.
        if (!Utils.isTocEmbedded(bookPath)) {
            if (toc == null || toc.getChildren().size() <= 0) {
                return;
            }
        }
        // The index must lie within the chapter adapter's list, since the position comes from that
        // list.
        NavigationElement element = chapterAdapter.getItem(index);
        if (element != null) {
            String data1 = element.getContent();

            // The TOC source href lets the request resolve the chapter's relative content path;
            // DEFAULT_HREF_NAME stands in when no table was built.
            OpenPageRequest request = OpenPageRequest.fromContentUrl(data1,
                    toc != null ? toc.getSourceHref() : DEFAULT_HREF_NAME);
            Intent intent = new Intent(this, WebViewActivity.class);
            // REORDER_TO_FRONT brings an existing reader instance forward; unlike launchPage, this
            // activity is not finished.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("container_id", containerId);
            intent.putExtra("bookpath", bookPath);
            intent.putExtra("HIDE", isTitle);
            // If the request cannot be serialized, the navigation is dropped without notice.
            try {
                intent.putExtra("openPageRequestData", request.toJSON().toString());
                startActivity(intent);
            } catch (JSONException e) {
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // The result code 1000 is set at once, with an empty intent, so the caller receives it
        // however this activity ends.
        Intent resultIntent = new Intent();
        launchFrombook = getIntent().getBooleanExtra("launch_from_book", false);
        directLaunchFromShelf = getIntent().getBooleanExtra("DIRECT_LAUNCH_FROM_SHELF",
                false);
        // The extras must carry the container id and book path, and AltelinCatalog must already
        // hold a current book.
        containerId = getIntent().getExtras().getLong("container_id");
        bookPath = getIntent().getExtras().getString("bookpath");
        // The book id, the book object and its display name all come from the catalog's current
        // book; onResume restores this book if another becomes current while the screen is away.
        bookId = AltelinCatalog.getinstance().getCurrentBook().getBookId();
        currentBook = AltelinCatalog.getinstance().getCurrentBook();
        element_name = AltelinCatalog.getinstance().getCurrentBook().getDisplayName();
        // Falls back to the "MY BOOKS" category when the intent carries none.
        contentCategory = getIntent().getExtras().getString("KEY_CONTENT_CATEGORY", null);
        if (contentCategory == null)
            contentCategory = "MY BOOKS";
        setResult(1000, resultIntent);
        downloadedBookIds.put(bookId, bookPath);
        // The action bar is drawn before loading starts, so its title and buttons are present
        // while the progress dialog shows.
        drawActionBar();
        // isTocEmpty is still false on a fresh instance, so onCreate always starts the load.
        if (!isTocEmpty) {
            loadBook(false, getIntent().getExtras());
        }
    }

    /**
     * Shows the info button; a click builds a dialog that lists the license details for bookId in
     * a RecyclerView.
     */
    private void drawLicenseButton() {
        ImageView licenseBtn = (ImageView) findViewById(R.id.toc_info_button);
        licenseBtn.setVisibility(View.VISIBLE);
        licenseBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The event is handed to the view's own handler first so the click listener still
                // fires; Utils.makeButtonTransparent is then called with the event and 0.3.
                boolean isPressed = v.onTouchEvent(event);
                Utils.makeButtonTransparent(v, event, 0.3);
                return isPressed;
            }
        });
        licenseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    builder = new AlertDialog.Builder(TOCActivity.this);
                    LayoutInflater inflater = getLayoutInflater();
                    View dialogLayout = inflater.inflate(R.layout.license_info_drawer, null);
                    builder.setView(dialogLayout);
                    View closeBtn = dialogLayout.findViewById(R.id.license_closeBtn);
                    closeBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    RecyclerView rView = (RecyclerView) dialogLayout.findViewById(R.id.license_info_drawer);
                    RecyclerView.LayoutManager mLayoutManager = new CustomLinearLayoutManager(
                            getBaseContext(), LinearLayoutManager.VERTICAL, false);
                    RecyclerView.Adapter mRecyclerAdapter = new LicenseDetailsAdapter(
                            getBaseContext(), bookId);
                    rView.setLayoutManager(mLayoutManager);
                    rView.setAdapter(mRecyclerAdapter);
                    // The dialog is created only after the close listener is wired; that listener
                    // reads the field when clicked, so it sees this instance.
                    dialog = builder.create();
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads the content on a background thread, since the content is big and
     * would block the UI, then fills the adapter with chapters.
     */
    private void loadBook(final boolean IS_ON_RESUME, final Bundle extras) {
        // The progress dialog is shown on the calling UI thread before the worker starts.
        setLoadingScreen();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // With null extras nothing is reparsed, and the UI is rebuilt from the fields as
                // they stand.
                if (extras != null) {
                    // The container id and path are re-read from the extras on every pass; a
                    // pending book choice then overrides the path.
                    containerId = extras.getLong("container_id");
                    bookPath = extras.getString("bookpath");
                    if (mReloadNewBook && mNewBookPath != null) {
                        bookPath = mNewBookPath;
                        mNewBookPath = null;
                        mReloadNewBook = false;
                    }
                    //If toc is not at end of book then create toc Object
                    if (!Utils.isTocEmbedded(bookPath)) {
                        // Load the Book
                        File currentBookFile = ReaderContext.getInstance().currentBookFile ;
                        // The book file is compared with ReaderContext's open file by absolute
                        // path, so the same EPUB reached by another spelling of its path is still
                        // reused.
                        File newBookFile = new File(bookPath);
                        // Same file as the one ReaderContext already holds: reuse its parsed Book
                        // and keep the existing toc.
                        if (currentBookFile != null
                                && currentBookFile.getAbsolutePath().equals(
                                newBookFile.getAbsolutePath())) {
                            mBook = ReaderContext.getInstance().getCurrentBook();
                        } else {
                            try {
                                // On resume with a different file, bookPath follows
                                // ReaderContext's open file instead of the extras, and its Book is
                                // reused.
                                if (IS_ON_RESUME) {
                                    bookPath = currentBookFile.getAbsolutePath();
                                    mBook = ReaderContext.getInstance().getCurrentBook();
                                } else {
                                    // Parses the EPUB and registers the Book, reader and file with
                                    // ReaderContext, so later passes and other screens can reuse
                                    // them.
                                    EpubReader reader = new EpubReader(bookPath);
                                    mBook = ReaderContext.getInstance().setCurrentBook(
                                            reader.readEpub(newBookFile, getApplicationContext(), bookPath));
                                    ReaderContext.getInstance().currentEpubReader = reader ;
                                    ReaderContext.getInstance().currentBookFile = newBookFile;
                                }
                                // A different book has been taken up, so the old table is dropped
                                // and rebuilt below.
                                toc = null;
                            } catch (Exception e) {
                                e.printStackTrace();
                                // On a parse failure the dialog is dismissed and the activity
                                // finishes; when it was not opened from a book, the course screen
                                // is started first.
                                if (pDial != null || pDial.isShowing())
                                    pDial.dismiss();
                                if (launchFrombook)
                                    finish();
                                else {
                                    if (TOCActivity.this != null)
                                        startActivity(new Intent(TOCActivity.this, CourseScreenActivity.class));
                                    finish();
                                }
                                return;
                            }
                        }
                        //Prevent generation of toc if its already generated.
                        //we save toc obj so as to prevent creating a fresh toc on every page reload
                        if (toc == null) {
                            // generateToc has already called exit, which shows a toast and
                            // finishes, when it returns null, so the thread just stops here.
                            toc = generateToc();
                            if (toc == null) {
                                if (pDial != null || pDial.isShowing())
                                    pDial.dismiss();
                                return;
                            }
                        }
                    }
                }
                // Back on the UI thread loadUI runs, which needs bookPath and, for non-embedded
                // books, toc and mBook as set above.
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (pDial != null || pDial.isShowing())
                            pDial.dismiss();
                        loadUI();
                    }
                });
            }
        }).start();
    }

    /**
     * Puts this book's stored chapter position back to 0.
     */
    private void resetPreferences() {
        Preferences.getInstance(this).setEpubChapterPosition(bookId, 0);
    }

    /**
     * Portrait and landscape use different custom action bar layouts. The views are found through
     * findViewById because the custom view sits in the window before setContentView runs.
     */
    private void drawActionBar() {
        final ActionBar actionBar = getActionBar();
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            actionBar.setCustomView(R.layout.topic_browser_action_bar_layout_port);
        } else {
            actionBar.setCustomView(R.layout.topic_browser_action_bar_layout);
        }
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        // A zero-width stroke leaves only the fill color visible.
        GradientDrawable colorDrawable = new GradientDrawable();
        colorDrawable.setColor(Color.parseColor("#13b4d7"));
        colorDrawable.setShape(GradientDrawable.RECTANGLE);
        colorDrawable.setStroke(0, Color.parseColor("#3bade2"));
        actionBar.setBackgroundDrawable(colorDrawable);
        actionBarLayout = (RelativeLayout) findViewById(R.id.actionBarBaground);
        TextView actionBarTitle = (TextView) findViewById(R.id.actionBarTitle);
        actionBarTitle.setText(element_name);
        actionBarTitle.setFont_Roboto_Regular(this);
        ImageView homeButton = (ImageView) findViewById(R.id.homescreen_backbtn);
        homeButton.setVisibility(View.VISIBLE);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleHomeButtonClick();
            }
        });
        final ImageView optionsBtn = (ImageView) findViewById(R.id.options_btn);
        optionsBtn.setVisibility(View.VISIBLE);
        optionsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Popup with Download and Delete. Download is shown light gray with linksClickable
                // false, and that flag serves as the enabled marker: the click handler acts only
                // on rows whose flag is true, so choosing Download only closes the popup.
                final ListPopupWindow listPopupWindow = new ListPopupWindow(context);
                listPopupWindow.setModal(true);
                final String[] LanguageList = {DOWNLOAD, DELETE};
                final ArrayAdapter<String> LanguageAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, LanguageList) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        final android.widget.TextView tvMixLang = (android.widget.TextView) super.getView(position, convertView, parent);
                        // Position 0 holds DOWNLOAD, so it is the row shown as disabled.
                        if (position == 0) {
                            tvMixLang.setTextColor(Color.LTGRAY);
                            tvMixLang.setLinksClickable(false);
                        } else {
                            tvMixLang.setTextColor(Color.BLACK);
                            tvMixLang.setLinksClickable(true);
                        }
                        return tvMixLang;
                    }
                };
                listPopupWindow.setContentWidth(Utils.dpToPx(120));
                listPopupWindow.setAdapter(LanguageAdapter);
                listPopupWindow.setAnchorView(optionsBtn);
                listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parentView, View view, final int position, long id) {
                        final android.widget.TextView bookNameItem = (android.widget.TextView) view;
                        final String item = bookNameItem.getText().toString();
                        final AssetManager assManager = AssetManager.getInstance();
                        if (item.equalsIgnoreCase(DELETE)) {
                            if (bookNameItem.getLinksClickable()) {
                                // Ask for confirmation before deleting the book.
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                                        new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light));
                                // The positive button, labelled Cancel, does nothing; the negative
                                // button, labelled Delete, performs the deletion.
                                alertDialog.setTitle("Delete selected item?")
                                        .setMessage("Are you sure you want to delete the entire book?")
                                        .setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        })
                                        .setNegativeButton("Delete", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                if (bookNameItem.getLinksClickable()) {
                                                    // Removes the book's asset files, then shows the
                                                    // topic browser in the "MY BOOKS" category with this
                                                    // book selected and finishes this activity.
                                                    assManager.deleteAssetFiles(downloadedBookIds, currentBook.getBookId());
                                                }
                                                Intent intent = new Intent(TOCActivity.this, TopicBrowserActivity.class);
                                                intent.putExtra("showCourses", false);
                                                intent.putExtra("KEY_SELECTED_BOOK_ID", bookId);
                                                intent.putExtra("KEY_CONTENT_CATEGORY", "MY BOOKS");
                                                startActivity(intent);
                                                finish();

                                            }
                                        });
                                alertDialog.setCancelable(true).create().show();
                            }
                        }
                        // The popup closes after any row, including the disabled one.
                        listPopupWindow.dismiss();
                    }
                });
                listPopupWindow.show();
            }
        });
    }

    /**
     * Handles the home button click
     */
    private void handleHomeButtonClick() {
        // CLEAR_TOP with SINGLE_TOP returns to an existing home screen instance instead of
        // stacking a new one; this activity is not finished.
        Intent intent = new Intent(this, IgnitorHomeScreenActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("rebuild_course", false);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both branches return false, so this activity never consumes a menu item.
        if (!isContentLoaded) {
            return false;
        }
        return false;
    }

    private void handleNavigationBar() {
        // Same drawer layout as drawer. If setting the shadow or building BookListDrawer throws,
        // the error is printed and mBookListDrawer keeps its earlier value, which handleContentMap
        // relies on.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerLayout.setScrimColor(Color.TRANSPARENT);
        try {
            mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
            mBookListDrawer = new BookListDrawer(this, AltelinCatalog.getinstance().getCurrentCourse().getBookMapByIndex());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setLoadingScreen() {

        // Not cancelable, so the user cannot dismiss it while the worker thread is loading.
        pDial = new ProgressDialog(this);
        pDial.setMessage("Loading content please wait...");
        pDial.setCancelable(false);
        if (pDial != null) {
            pDial.show();
        }
    }

    /**
     * Queues the EPUB path of the chosen book and starts loading at once; loadBook takes the
     * intent extras and then replaces their path with mNewBookPath.
     */
    public void onBookSelected(AltelinBook book) {
        mReloadNewBook = true;
        mNewBookPath = checkForEpub(book.getBookFilePath());
        loadBook(false, getIntent().getExtras());
    }

    /**
     * When the path is a directory holding .epub files, returns the first one listFiles reports.
     * Otherwise it appends the last segment plus ".epub": "/data/books/chem" with no EPUB inside
     * becomes "/data/books/chem/chem.epub". listFiles returns null for a non-directory, which also
     * takes the fallback.
     */
    private String checkForEpub(String path) {
        File _file = new File(path);
        File[] arr = _file.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String filename) {
                return filename.toLowerCase().endsWith(".epub");
            }
        });
        if (arr != null && arr.length > 0)
            return arr[0].getAbsolutePath();
        else
            return path + path.substring(path.lastIndexOf("/")) + ".epub";
    }

    public void handleContentMap() {
        // Toggles the book list drawer and swaps the top bar icon between its open and close
        // images; it needs mBookListDrawer from handleNavigationBar.
        ListView listView = mBookListDrawer.getBooksListView();
        ImageView imageButton = (ImageView) findViewById(R.id.top_bar_book_drawer);
        if (mDrawerLayout.isDrawerOpen(listView)) {
            mDrawerLayout.closeDrawer(listView);
            imageButton.setImageResource(R.drawable.book_drawer_icon);
        } else {
            mDrawerLayout.openDrawer(listView);
            imageButton.setImageResource(R.drawable.book_drawer_menu_close);
        }
    }

    /**
     * Fills the view with chapter data.
     */
    private void loadUI() {
        // setContentView replaces the layout, so every lookup after this finds views of
        // activity_toc_screen, not the action bar views found earlier.
        isContentLoaded = true;
        setContentView(R.layout.activity_toc_screen);
        ImageView imageButton = (ImageView) findViewById(R.id.top_bar_book_drawer);
        imageButton.setVisibility(View.VISIBLE);
        imageButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean isPressed = v.onTouchEvent(event);
                Utils.makeButtonTransparent(v, event, 0.3);
                return isPressed;
            }
        });
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleContentMap();
            }
        });
        handlePortraitUI();

        handleNavigationBar();
        if (menu != null) menu.setGroupVisible(R.id.mnu_text_group, true);
        // The status key is the book file's name without its extension.
        updateBookStatus(FileUtils.getNameWithoutExtension(new File(bookPath)));
        topicViewList = (ListView) findViewById(R.id.list);
        topicViewList.setDividerHeight(0);
        ((TextView) findViewById(R.id.asset_header_name)).setText("CHAPTERS");
        ((ImageView) findViewById(R.id.topics_icon)).setBackgroundColor(Color.parseColor("#13b4d7"));
        chapterListView = (ListView) findViewById(R.id.toc_layout_columnbuttonslist);
        List<NavigationElement> navigElements = null;
        // Chapters come from toc/chapters.json inside the zip for embedded TOCs, otherwise from
        // the top-level entries of the table built in loadBook.
        if (Utils.isTocEmbedded(bookPath)) {
            navigElements = getChapterListFromJson();
        } else {
            navigElements = toc.getChildren();
            String bookName = mBook.getTitle();
        }
        chapterAdapter = new ChapterButtons(this, navigElements);
        chapterListView.setAdapter(chapterAdapter);
        chapterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                navigateToChapter(i);
            }
        });
        NavigationElement navigEl = null;
        topicsE = new ArrayList<NavigationElement>();
        List<String> title = new ArrayList<String>();
        for (NavigationElement ne : topicsE) {
            title.add(ne.getTitle());
        }
        // A book with no chapters is marked as such, BookController is told, and the reader opens
        // at the "toc" idref, which finishes this activity; the topic adapter is never built.
        if (navigElements.size() < 1) {
            isTocEmpty = true;
            BookController.getInstance().setHasNoToc(true);
            launchPage(OpenPageRequest.fromIdref("toc"));
            return;
        } else {
            // A stored position past the end, such as 7 for a book with 5 chapters, is reset to 0
            // before it is used as an index.
            if (Preferences.getInstance(this).getEpubChapterPosition(bookId) >= navigElements.size())
                resetPreferences();
            navigEl = navigElements.get(Preferences.getInstance(this).getEpubChapterPosition(bookId));
            ((ImageView) findViewById(R.id.chapter_icon)).setBackgroundColor(Color.parseColor("#13b4d7"));
            ((ImageView) findViewById(R.id.toc_chapterheading_livepage_icon)).setBackgroundColor(Color.parseColor("#ec5564"));
            findViewById(R.id.toc_layout_chapterheading_layout).setBackgroundResource(R.drawable.toc_epub_selector);
        }
        if (navigEl != null) {
            // For embedded TOCs the topic adapter starts on chapter 0 from JSON; otherwise it is
            // rooted at the stored chapter's element.
            if (Utils.isTocEmbedded(bookPath)) {
                topicViewList = (ListView) findViewById(R.id.list);
                topicsAdapter = new TOCAdapter(0, topicViewList);
            } else {
                topicsAdapter = new TOCAdapter(navigEl, topicViewList);
            }
            topicViewList.setAdapter(topicsAdapter);
        }
        // Selects the stored chapter, which re-roots the topic adapter and, for embedded TOCs,
        // loads that chapter's topics.
        navigateToChapter(Preferences.getInstance(this).getEpubChapterPosition(bookId));
    }

    /**
     * Stores pos as the current chapter, marks it in the chapter list, tags the heading with it
     * for clickHeader, sets both titles and re-roots the topic adapter. For embedded TOCs
     * setChapterIndex then replaces the children with that chapter's JSON topics, while the count
     * shown was taken from the chapter element before.
     */
    public void navigateToChapter(int pos) {
        View praentToc = findViewById(R.id.toc_layout_chapter);
        NavigationElement currentChapter = chapterAdapter.getItem(pos);
        Preferences.getInstance(this).setEpubChapterPosition(bookId, pos);
        chapterAdapter.setClickedPosition(pos);
        ((View) findViewById(R.id.toc_layout_chapterheading_layout)).setTag(pos);
        chapterAdapter.notifyDataSetChanged();
        ((android.widget.TextView) findViewById(R.id.toc_layout_chapterheading)).setText(currentChapter.getTitle());
        ((android.widget.TextView) findViewById(R.id.chapter_header_name)).setText(currentChapter.getTitle());
        // setRoot also loads the last topic marked under this chapter's title.
        topicsAdapter.setRoot(currentChapter);
        // Update the number of Topics
        android.widget.TextView tocCount = (android.widget.TextView) praentToc.findViewById(R.id.topic_count);
        tocCount.setText(Integer.toString(currentChapter.getChildren().size()));
        if (Utils.isTocEmbedded(bookPath))
            topicsAdapter.setChapterIndex(pos);
        topicsAdapter.notifyDataSetChanged();
    }

    /**
     * Resolves four drawable ids through getResourceValue, where an id of 0 leaves that side
     * empty, tints only the left one with #ec5564 in SCREEN mode, and sets all four on the view.
     * Any exception is printed and the view keeps its drawables.
     */
    public void setCompoundDrawablesWithIntrinsicBounds(int _resId1,
                                                        int _resId2, int _resId3, int _resId4, android.widget.TextView _view) {
        try {
            Drawable left = getResourceValue(_resId1);
            if (left != null)
                left.setColorFilter(Color.parseColor("#ec5564"), PorterDuff.Mode.SCREEN);
            Drawable image2 = getResourceValue(_resId2);
            Drawable image3 = getResourceValue(_resId3);
            Drawable image4 = getResourceValue(_resId4);
            _view.setCompoundDrawablesWithIntrinsicBounds(left, image2, image3,
                    image4);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for id 0. With no theme or the "default" theme it loads the resource directly;
     * otherwise it looks up a theme drawable by the resource's entry name and falls back to the
     * resource when none is found.
     */
    private Drawable getResourceValue(final int _resId) {
        if (_resId == 0) {
            return null;
        }
        Resources resources = getResources();
        // "default".equalsIgnoreCase(null) is false, so a null THEME reaches the second test
        // without error.
        if ("default".equalsIgnoreCase(AttributeParser.THEME)
                || AttributeParser.THEME == null) {
            return resources.getDrawable(_resId);
        } else {
            try {
                Drawable _drawable = null;
                String resourceName = resources.getResourceEntryName(_resId);
                if ((_drawable = ViewHandler.getThemeDrawable(resourceName)) == null
                        && resourceName != null) {
                    _drawable = resources.getDrawable(_resId);
                }
                return _drawable;
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
            return resources.getDrawable(_resId);
        }
    }

    /**
     * Parses toc/chapters.json from the book's zip with Gson; the TypeToken keeps the element type
     * that erasure would otherwise lose.
     */
    private List<NavigationElement> getChapterListFromJson() {
        Type listType = new TypeToken<List<NavigationElement>>() {
        }.getType();
        return new Gson().fromJson(ZipUtils.getZipEntryContentAsString(
                bookPath, "toc/chapters.json"), listType);
    }

    /**
     * Runs on loadBook's worker thread. Builds a table titled with the book title and pointing at
     * the spine's TOC resource, then converts each top-level TOC reference with its subtree. If
     * the table cannot be created, ReaderContext's book is cleared, exit shows a toast and
     * finishes, and null is returned.
     */
    private NavigationTable generateToc() {
        List<TOCReference> tr = mBook.getTableOfContents().getTocReferences();
        NavigationTable table = null;
        try {
            table = new NavigationTable("toc", mBook.getTitle(), mBook
                    .getSpine().getTocResource().getHref());
        } catch (Exception e) {
            e.printStackTrace();
            ReaderContext.getInstance().setCurrentBook(null);
            exit("Unable to read the book");
            return null;
        }
        for (TOCReference tocReference : tr) {
            table.appendChild(getNavigationPoints(tocReference));
        }
        return table;
    }

    /**
     * The toast is posted to the UI thread, while finish runs directly on the caller's thread.
     */
    private void exit(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), message,
                        Toast.LENGTH_SHORT).show();
            }
        });
        finish();
    }

    /**
     * Converts one TOC reference depth-first into a NavigationPoint carrying its title and
     * complete href, so the result nests exactly as the EPUB's TOC does.
     */
    private NavigationElement getNavigationPoints(TOCReference tr) {
        List<TOCReference> subTOC = tr.getChildren();
        NavigationElement ele = new NavigationPoint(tr.getTitle(),
                tr.getCompleteHref());
        for (TOCReference tocReference : subTOC) {
            ele.appendChild(getNavigationPoints(tocReference));
        }
        return ele;
    }

    /**
     * Uses a per-book preferences file, such as "chem_BOOK_INFO" for "chem". On the first open,
     * when the flag is absent and so read as true, a worker thread sets it to false and sends the
     * status-updated broadcast; later opens do nothing.
     */
    private void updateBookStatus(String bookName) {
        sp = getSharedPreferences(bookName + "_BOOK_INFO",
                Context.MODE_PRIVATE);
        boolean isNewBook = sp.getBoolean("is_new_book", true);
        if (isNewBook) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putBoolean("is_new_book", false);
                        editor.commit();
                        Intent intent = new Intent();
                        intent.setAction("com.altelin.android.books.status.updated");
                        sendBroadcast(intent);
                    } catch (Exception e) {
                    }
                }
            }).start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the intent on every resume, points the catalog at the book path and sets its
        // package flag.
        launchFrombook = getIntent().getBooleanExtra("launch_from_book", false);
        directLaunchFromShelf = getIntent().getBooleanExtra("DIRECT_LAUNCH_FROM_SHELF",
                false);
        Bundle bundle = getIntent().getExtras();
        containerId = bundle.getLong("container_id");
        bookPath = bundle.getString("bookpath");
        AltelinCatalog.getinstance().setContentItemPath(bundle.getString("bookpath"));
        AltelinCatalog.getinstance().setPackage(true);
        String bookIdV = AltelinCatalog.getinstance().getCurrentBook().getBookId();
        // Another book may have become current while this screen was away; the book read in
        // onCreate is made current again.
        if (currentBook != null && !currentBook.getBookId().equals(bookIdV))
            AltelinCatalog.getinstance().setCurrentBook(currentBook);
        if (isTocEmpty) {
            launchPage(OpenPageRequest.fromIdref("toc"));
        } else {
            // Reloads only when ReaderContext asks for it; the flag is cleared as soon as the
            // worker thread starts, not when loading finishes.
            if (ReaderContext.getInstance().RELOAD_TOC) {
                loadBook(true, bundle);
                ReaderContext.getInstance().RELOAD_TOC = false;
            }
        }
    }

    /**
     * Returns the last path segment of the row's parent content for child rows, or of its own
     * content for top-level rows: "Text/ch1.xhtml#s2" gives "ch1.xhtml#s2". Child rows therefore
     * carry their parent's file name, which is what the topic marker records.
     */
    private String getEpubContentName(CustomNavigationElement element) {
        String array[] = {null};
        if (element.parent != null) {
            array = element.parent.split("/");
        } else {
            array = element.element.getContent().split("/");
        }
        return array[array.length - 1];
    }

    private void setOrientation() {
        SharedPreferences sharedPreferences = getSharedPreferences(
                "ORIENTATION", Context.MODE_PRIVATE);
    }

    /**
     * Stores the orientation under "orientation", then requests sensor orientation whatever value
     * was stored.
     */
    private void addOrientationToPreferences(int orientation) {
        SharedPreferences.Editor editor = getSharedPreferences(
                "ORIENTATION", Context.MODE_PRIVATE).edit();
        editor.putInt("orientation", orientation);
        editor.commit();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    /**
     * Starts the named component with an explicit MAIN intent; failures such as a missing activity
     * are printed.
     */
    public void launchActivity(String packageName, String activityName) {
        try {
            Intent launchActivity = new Intent("android.intent.action.MAIN");
            launchActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName component = new ComponentName(packageName, activityName);
            launchActivity.setComponent(component);
            startActivity(launchActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key: when opened from a book or the shelf this activity just finishes; otherwise it
        // starts the home screen activity of the given package first. The key is consumed; all
        // other keys go to the default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (launchFrombook || directLaunchFromShelf) {
                    finish();
                } else {
                    launchActivity("com.schand.mystudygear", "com.altelin.ignitor.IgnitorHomeScreenActivity");
                    finish();
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Flattens the current chapter's topic tree into listElements, one row per visible node in
     * display order. Expanding splices a node's children in right after it and collapsing removes
     * them, so a row's position is its index in that list.
     */
    private class TOCAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        NavigationElement root = null;
        List<NavigationElement> children = null;
        ListView listView = null;
        List<CustomNavigationElement> listElements = new ArrayList<CustomNavigationElement>();
        /**
         * Expanded rows, compared by instance since CustomNavigationElement keeps the default
         * equals and hashCode.
         */
        private HashSet<CustomNavigationElement> myOpenItems = new HashSet<CustomNavigationElement>();
        /**
         * Topic lists for embedded TOCs, keyed by zero-based chapter position, so a revisited
         * chapter skips the zip read.
         */
        private HashMap<Integer, List<NavigationElement>> mTopicsCache = new HashMap<Integer, List<NavigationElement>>();
        /**
         * File name stored for this chapter's title, compared against each row to place the
         * last-topic marker.
         */
        String lastMarkedPosition;
        /**
         * Used for embedded TOCs. The adapter registers itself as the item listener, but rows take
         * clicks through their own listeners.
         */
        public TOCAdapter(int pos, ListView list) {
            listView = list;
            listView.setOnItemClickListener(this);
            setChapterIndex(pos);
        }

        TOCAdapter(NavigationElement ele, ListView list) {
            listView = list;
            listView.setOnItemClickListener(this);
            setRoot(ele);
        }

        /**
         * Resets to the top-level topics only, each at level 0 and all collapsed.
         */
        public void setListElements() {
            listElements.clear();
            myOpenItems.clear();
            for (NavigationElement ele : children) {
                CustomNavigationElement customElement = new CustomNavigationElement();
                customElement.element = ele;
                customElement.level = 0;
                listElements.add(customElement);
            }
        }

        /**
         * Reads toc/(pos+1).json, so chapter 0 reads toc/1.json, parses it as NavigationPoint
         * items and caches the list under pos before resetting the rows.
         */
        public void setChapterIndex(int pos) {
            children = mTopicsCache.get(pos);
            if (children == null) {
                String json = ZipUtils.getZipEntryContentAsString(bookPath, "toc/" + (pos + 1) + ".json");
                Type listType = new TypeToken<List<NavigationPoint>>() {
                }.getType();
                children = new Gson().fromJson(json, listType);
                mTopicsCache.put(pos, children);
            }
            setListElements();
        }

        /**
         * Uses the element's children as topics and reads the marked topic saved under its title.
         */
        public void setRoot(NavigationElement ele) {
            root = ele;
            lastMarkedPosition = Preferences.getInstance(TOCActivity.this).getEpubTopicPosition(bookId, root.getTitle());
            children = root.getChildren();
            setListElements();
        }

        /**
         * Reuses the row's holder, but the click target, listeners and position tags are set again
         * on every bind, since a recycled row can show another element.
         */
        @Override
        public View getView(final int pos, View row, ViewGroup parent) {
            CustomNavigationElement element = (CustomNavigationElement) getItem(pos);
            final ViewHolder holder;
            if (row == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                row = inflater.inflate(R.layout.toc_tree_item, parent, false);
                holder = new ViewHolder();
                holder.assetText = (android.widget.TextView) row.findViewById(R.id.toc_tree_item_text);
                holder.assetIcon = (ImageView) row.findViewById(R.id.toc_livepage_icon);
                holder.treeIconToc = (ImageView) row.findViewById(R.id.toc_tree_item_icon);
                holder.lineBeforeTopic = (View) row.findViewById(R.id.line_after_topic);
                holder.lineAtEndOfTopics = (View) row.findViewById(R.id.line_topic_end);
                holder.lastTopic = (ImageView) row.findViewById(R.id.last_topic_reminder);
                setAssetTextProperties(holder.assetText);
                holder.assetIcon.setBackgroundColor(Color.parseColor("#ec5564"));
                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }

            holder.lastTopic.setVisibility(View.INVISIBLE);

            // Rows with children take clicks on toc_assest_layout, leaves on toc_tree_item_layout.
            if (element.element.getChildren().size() > 0)
                holder.assestLayout = (LinearLayout) row.findViewById(R.id.toc_assest_layout);
            else
                holder.assestLayout = (LinearLayout) row.findViewById(R.id.toc_tree_item_layout);

            // The position is kept in tags and read back at click time, so the click acts on the
            // element the row shows then.
            holder.assetText.setTag(pos);
            holder.assestLayout.setBackgroundResource(R.drawable.toc_epub_selector);
            holder.treeIconToc.setTag(pos);
            holder.assestLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (Integer) holder.assetText.getTag();
                    CustomNavigationElement curElement = null;
                    NavigationElement element = null;
                    if (listElements != null) {
                        curElement = (CustomNavigationElement) listElements.get(pos);
                        element = curElement.element;
                    }
                    if (element != null && element.getContent() != null) {
                        // The base href is DEFAULT_HREF_NAME for embedded TOCs, otherwise the
                        // table's source href.
                        String path = Utils.isTocEmbedded(bookPath) ?
                                DEFAULT_HREF_NAME : toc.getSourceHref();
                        if (path != null) {
                            String[] arr2 = path.split("/");

                            String[] arr1 = element.getContent().split("/");

                            // Drops the leading segments the base shares with the content path:
                            // base "OEBPS/toc.ncx" and content "OEBPS/Text/ch1.xhtml" share
                            // "OEBPS" and stop at "toc.ncx" versus "Text", leaving "toc.ncx".
                            int i = 0;
                            for (; i < arr2.length && i < arr1.length && arr2[i].equals(arr1[i]); i++) {
                                arr2[i] = null;
                            }
                            path = TextUtils.join("/", Arrays.copyOfRange(arr2, i, arr2.length));
                        }
                        // Records the top-level file name under the chapter title before leaving,
                        // so the marker shows on that row next time.
                        Preferences.getInstance(TOCActivity.this).setEpubTopicPosition(bookId,
                                root.getTitle(), getEpubContentName(curElement));
                        OpenPageRequest request = OpenPageRequest.fromContentUrl(
                                element.getContent(), path);
                        // launchPage finishes this activity once the reader starts.
                        launchPage(request);
                    } else {
                        Toast.makeText(getApplicationContext(), "No Content",
                                Toast.LENGTH_LONG).show();
                    }

                }
            });
            // Toggles expansion of rows with children; leaves ignore the click.
            holder.treeIconToc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (Integer) holder.treeIconToc.getTag();
                    CustomNavigationElement curElement = null;
                    NavigationElement element = null;
                    if (listElements != null) {
                        curElement = (CustomNavigationElement) listElements
                                .get(pos);
                        element = curElement.element;
                    }
                    if (element != null && element.getChildren() != null
                            && element.getChildren().size() > 0) {
                        if (!isOpenTree(curElement)) {
                            // Inserts the children right after this row, one level deeper, and
                            // only then marks it open.
                            expandTree(pos, curElement.level, curElement.element);
                            myOpenItems.add(curElement);
                            notifyDataSetChanged();
                        } else {
                            // collapseTree takes the row out of the open set itself.
                            collapseTree(element, pos);
                            notifyDataSetChanged();
                        }
                    }
                }
            });

            // The marker goes only on top-level rows whose file name equals the saved one.
            if (lastMarkedPosition != null && lastMarkedPosition.equalsIgnoreCase(getEpubContentName(element))) {
                if (element.level == 0) {
                    holder.lastTopic.setVisibility(View.VISIBLE);
                }
            }

            setIcon(holder.treeIconToc, element);
            holder.assetText.setText(element.element.getTitle());

            // Must run before the padding below, which reads the leftPadding it sets.
            setPadding(element);

            holder.treeIconToc.setPadding(10, 0, leftPadding, 0);
            holder.lineBeforeTopic.setBackgroundColor(Color.parseColor("#dfdfe0"));

            // The closing line is drawn only under the last row.
            if (pos == listElements.size() - 1) {
                holder.lineAtEndOfTopics.setBackgroundColor(Color.parseColor("#dfdfe0"));
                holder.lineAtEndOfTopics.setVisibility(View.VISIBLE);
            } else {
                holder.lineAtEndOfTopics.setVisibility(View.GONE);
            }
            return row;
        }

        /**
         * Levels 0 to 3 map to 5, 25, 45 and 65 dp; a deeper row keeps whatever value the previous
         * row left in the field.
         */
        private void setPadding(CustomNavigationElement element) {
            if (element.level == 0)
                leftPadding = com.altelin.ui.tools.Utils.dpToPx(5);
            else if (element.level == 1)
                leftPadding = com.altelin.ui.tools.Utils.dpToPx(25);
            else if (element.level == 2)
                leftPadding = com.altelin.ui.tools.Utils.dpToPx(45);
            else if (element.level == 3)
                leftPadding = com.altelin.ui.tools.Utils.dpToPx(65);
        }

        private void setAssetTextProperties(
                android.widget.TextView assetTextView) {
            assetTextView.setPadding(3, 5, 30, 5);
            assetTextView.setGravity(Gravity.CENTER_VERTICAL);
            assetTextView.setTextColor(Color.parseColor("#4d4d4d"));
            assetTextView.setVerticalScrollBarEnabled(true);
            assetTextView.setSingleLine();
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; rows are told apart by position.
            return 0;
        }

        /**
         * Shows the minimize icon for open rows with children, the maximize icon for closed ones,
         * and hides it for leaves with INVISIBLE so the space stays.
         */
        protected final void setIcon(ImageView treeIcon, CustomNavigationElement element) {
            if (element.element.getChildren() != null && element.element.getChildren().size() > 0) {
                if (isOpenTree(element)) {
                    treeIcon.setImageResource(R.drawable.toc_minimize_epub);
                    treeIcon.setVisibility(View.VISIBLE);
                } else {
                    treeIcon.setImageResource(R.drawable.toc_maximize_epub);
                    treeIcon.setVisibility(View.VISIBLE);
                }
            } else {
                treeIcon.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public int getCount() {
            if (listElements != null) {
                return listElements.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int pos) {
            if (listElements != null) {
                return listElements.get(pos);
            }
            return null;
        }

        // return true if tree is open
        public boolean isOpenTree(CustomNavigationElement element) {
            // Membership is by instance: two rows wrapping the same element count separately.
            return myOpenItems.contains(element);
        }

        /**
         * Children are inserted at pos+1 onwards at level+1: a row at 2 with children A and B gets
         * A at 3 and B at 4. Each child's parent field holds the direct parent's content, which
         * getEpubContentName uses.
         */
        public void expandTree(int pos, int level, NavigationElement element) {
            List<NavigationElement> children = element.getChildren();
            if (children != null && children.size() > 0) {
                int i = 0;
                for (NavigationElement ele : children) {
                    CustomNavigationElement cel = new CustomNavigationElement();
                    cel.element = ele;
                    cel.level = level + 1;
                    cel.parent = element.getContent();
                    listElements.add(pos + i + 1, cel);
                    i++;
                }
            }
        }

        /**
         * Each child in turn sits directly below the parent once the rows before it are gone. For
         * a parent at 2 with three children at 3, 4 and 5, row 3 is removed three times. An open
         * child is collapsed first, so the rows its own expansion inserted are removed before it is. The element leaves the open set here,
         * whatever the caller does next.
         */
        public void collapseTree(NavigationElement element, int pos) {
            myOpenItems.remove(getItem(pos));
            List<NavigationElement> children = element.getChildren();
            if (children != null && children.size() > 0) {
                for (int i = 0; i < children.size(); i++) {
                    NavigationElement ele = children.get(i);
                    // The row right after the parent is always the current child, because the
                    // earlier children have already been removed.
                    if (isOpenTree((CustomNavigationElement) getItem(pos + 1))) {
                        collapseTree(ele, pos + 1);
                    }
                    listElements.remove(pos + 1);
                }
            } else {
                // Called on an element without children, it removes that row itself.
                listElements.remove(pos);
            }
        }

        /**
         * Holds one row's views so a recycled row skips the lookups.
         */
        private class ViewHolder {
            android.widget.TextView assetText;
            ImageView assetIcon;
            ImageView treeIconToc;
            View lineBeforeTopic;
            View lineAtEndOfTopics;
            LinearLayout assestLayout;
            ImageView lastTopic;
        }

        /**
         * Empty, because rows handle clicks through their own layout and icon listeners.
         */
        @Override
        public void onItemClick(AdapterView<?> adapterView, View row, int pos, long id) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tells BookController to use the XHTML TOC once this screen is destroyed.
        if (pDial != null || pDial.isShowing())
            pDial.dismiss();
        BookController.getInstance().setXhtmlToc(true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * One row of the topic list: the element, its depth with 0 for top level, and the content path
     * of the row it was expanded from.
     */
    class CustomNavigationElement {
        public NavigationElement element = null;
        public int level = 0;
        public String parent = null;
    }

    /**
     * Joins the non-empty toString values with commas, replacing commas inside a value by spaces,
     * and prefixes "name : " with a trailing newline. ["Doe, J", "Roe"] under "Authors" gives
     * "Authors : Doe  J,Roe\n"; a list with no non-empty values gives an empty builder.
     */
    public StringBuilder appendMetadata(List<?> list, String name) {
        StringBuilder sbuf = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (!list.get(i).toString().isEmpty()) {
                if (sbuf.length() > 0)
                    sbuf.append(",");
                sbuf.append((list.get(i).toString()).replaceAll(",",
                        " "));
            }
        }
        if (sbuf.length() > 0) {
            sbuf = new StringBuilder(name + " : ").append(sbuf).append("\n");
        }
        return sbuf;
    }

    /**
     * Concatenates the metadata sections in a fixed order; categories with no values add nothing.
     */
    public String getMetadataString(Metadata metadata) {
        StringBuilder sb = new StringBuilder();
        sb.append(appendMetadata(metadata.getAuthors(), "Authors"));
        sb.append(appendMetadata(metadata.getContributors(), "Contributors"));
        sb.append(appendMetadata(metadata.getDates(), "Date"));
        sb.append(appendMetadata(metadata.getRights(), "Rights"));
        sb.append(appendMetadata(metadata.getTitles(), "Titles"));
        sb.append(appendMetadata(metadata.getIdentifiers(), "Identifiers"));
        sb.append(appendMetadata(metadata.getSubjects(), "Subjects"));
        sb.append(appendMetadata(metadata.getTypes(), "Types"));
        sb.append(appendMetadata(metadata.getDescriptions(), "Descriptions"));
        sb.append(appendMetadata(metadata.getPublishers(), "Publishers"));
        return sb.toString();
    }
}
