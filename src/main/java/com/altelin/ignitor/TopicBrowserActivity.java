package com.altelin.ignitor;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.legacy.app.ActionBarDrawerToggle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import c3.e1.w0.NCIS;

import com.altelin.android.assetmanagement.AssetDownloadEvent;
import com.altelin.android.assetmanagement.AssetManager;
import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;
import com.altelin.android.constants.ContentConstant;
import com.altelin.android.constants.FileType;
import com.altelin.android.content.BookUsageTableManager;
import com.altelin.android.content.AltelinBook;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.content.AltelinCourse;
import com.altelin.android.content.html5apps.conceptmap.ConceptMap;
import com.altelin.android.content.manager.PageNavigationHistory;
import com.altelin.android.content.providers.ContentDynamicContentProvider;
import com.altelin.android.datamanagers.AccessControlManager;
import com.altelin.android.datamanagers.TocDbAdapter;
import com.altelin.android.lib.pojos.DownloadEntry;
import com.altelin.android.lib.pojos.ProductiveUsageEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.NetworkUtils;
import com.altelin.android.lib.utils.ThirdPartyContentLauncher;
import com.altelin.android.lib.utils.Utils;
import com.altelin.common.app.assessment.AssessmentApplicationActivity;
import com.altelin.ignitor.adapters.ChapterListAdapter;
import com.altelin.ignitor.adapters.LicenseDetailsAdapter;
import com.altelin.ignitor.application.ContentItem;
import com.altelin.ignitor.application.IgnitorApplication;
import com.altelin.ignitor.application.Preferences;
import com.altelin.ignitor.config.Features;
import com.altelin.ignitor.navigation.BookListDrawer;
import com.altelin.ignitor.video.VideoActivity;
import com.altelin.ignitor.views.CustomLinearLayoutManager;
import com.altelin.ignitorreader.ignitorlite.epub.BookController;
import com.altelin.lib.AltelinSecureActivity;
import com.altelin.lib.VdoStreamEvent;
import com.altelin.lib.WeblinkEvent;
import com.altelin.ui.CircularProgressView;
import com.altelin.ui.TextView;
import com.radaee.altelin.SimplePdfReaderActivity;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class TopicBrowserActivity extends AltelinSecureActivity implements SlidingDrawer.OnDrawerCloseListener, SlidingDrawer.OnDrawerOpenListener {

    /**
     * Labels of the book options popup rows; the popup click handler compares the tapped row's
     * text against them case-insensitively, so changing a label changes both the shown row and
     * which action it triggers.
     */
    private static final String DELETE = "Delete";
    private static final String DOWNLOAD = "Download";

    /**
     * Passed to the book download ring in drawActionBar: no percentage text, and a single-colour
     * ring while a download runs.
     */
    public static final boolean SHOW_PROGRESS_NUMBER = false;
    public static final boolean SHOW_PROGRESS_BAR = true;

    public static final boolean IS_GT = false;
    /**
     * Set to this activity in onCreate and used as the context for the options popup, the chapter
     * adapter, the license list and the usage table manager.
     */
    public Context context = null;
    ;
    /**
     * Chapter whose topics are shown. It starts as the book root built in handleData and is
     * replaced when a chapter is picked from a new intent or a recommendation, through
     * setCurrentParentNode(ContentItem, int), or by the default in drawChapterList.
     */
    private ContentItem tocCurrentParentNode = null;
    /**
     * Root of the book's table of contents, taken from the TocDbAdapter on ReadDB's worker thread.
     * It stays null until the first load finishes, and the drawing, options and license code all
     * read its children.
     */
    private ContentItem tocParentNode = null;
    private String selectedBookId;
    private boolean shouldShowSubjects = false;
    private boolean isContentLoaded = false;
    private HashMap<Integer, AltelinBook> bookMapByIndex = new HashMap<Integer, AltelinBook>();
    private String contentCategory;
    private String courseName;
    private AltelinBook currentBook;
    private AltelinCourse currentCourse;
    private AltelinCatalog catalog;
    /**
     * Two-digit, one-based number of the selected chapter: list position 0 gives "01", position 9
     * gives "10", and position 11 gives "12".
     */
    private String indexString = "01";
    /**
     * Guard in setContentItem around the new-content bookkeeping. It is cleared while one launch
     * runs and set back at the end of that launch and in redrawUI.
     */
    private boolean shouldLaunchAsset = true;
    private boolean isReviewMode = false;
    private ProgressDialog pDial;
    private String element_uri;
    private String element_name;
    private String element_icon;

    private PasswordDialog loginDialog;
    private boolean mDrawerOpen = false;

    private ListView chaptersList;
    private LinearLayout chapterLayout;

    private ChapterListAdapter mChapterListAdapter;
    private boolean isActivityDestroyed = false;
    private boolean isContent = true;

    /**
     * Icons decoded by handleIcon, keyed by the resolved icon file, so each icon file is decoded
     * once per activity instance.
     */
    private HashMap<File, Drawable> mDrawableCache = new HashMap<File, Drawable>();
    private HashMap<String, ContentItem> downloadedAssetMap = new HashMap<String, ContentItem>();
    private HashMap<String, DownloadEntry> downloadedEntryMap = new HashMap<String, DownloadEntry>();
    private String bookPackagePath = null;
    /**
     * Rebuilt by drawChapterTopics each time a chapter is drawn; progress updates look up ring and
     * cancel views inside its chapterLayout.
     */
    private ChapterDrawer chapterDrawer;

    /**
     * Table-of-contents adapter for the current book, replaced on each ReadDB run only after it
     * has been filled. It supplies the guid-to-item map, the target-to-guid map, the download
     * entries and the download settings used throughout this class.
     */
    private TocDbAdapter mTocDbAdapter;

    private String DRMMessage;

    private Button chapters_btn;
    private Button chapters_list_sticker;
    private String recommendedChapterId;
    private String recommendedLaunch;
    private boolean fromRecommendations = false;

    /**
     * True from ReadDB.onPreExecute until onPostExecute runs on a live activity. onResume and the
     * download-finished broadcast skip starting another load while it is set.
     */
    private boolean isAsyncRunning = false;
    private ArrayList<ContentItem> tempDownloadedGuids;
    private AlertDialog.Builder builder;
    private AlertDialog dialog;

    public ImageView currentHeaderIcon;
    public TextView nextHeaderName;
    public TextView previousHeaderName;

    private BookController mEpubBookController;

    /**
     * Built from rules.json and badges.json by evaluateRulesAndBadges on every ReadDB run.
     */
    private HashMap<String, String> guidActionMap;
    private HashMap<String, ArrayList<String>> guidAwardMap;
    /**
     * Player for the audio item currently playing; it is closed on pause and before every launch.
     */
    private AudioPlayer mAudioPlayer;

    /**
     * Runs on the local download-finished broadcast registered in onResume. If the current book is
     * an epub and now has a package location, that package goes to the epub reader. Otherwise the
     * table of contents is reloaded with redraw, unless a load is already running.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AssetManager.getInstance().getBookPackageLocation(selectedBookId) != null && currentBook.getBookType().equalsIgnoreCase("epub")) {
                launchEpub(AssetManager.getInstance().getBookPackageLocation(selectedBookId));
                return;
            }

            if (!isAsyncRunning) {
                setLoadingScreen();
                new ReadDB(true).execute();
            }
        }
    };

    private RelativeLayout actionBarLayout;
    private boolean isPortrait;

    private FrameLayout mainView;
    private LinearLayout leftDrawer;
    private MenuItem mBookDrawerMenuIcon;
    private DrawerLayout drawer;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private ListView mDrawerList;
    private BookListDrawer mBookListDrawer;
    private Menu menu;

    /**
     * The launching intent must carry extras. If the catalog has no current course, or the course
     * has no book with the selected id, the method returns before any content view or load is set
     * up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        // get the intent data
        shouldShowSubjects = getIntent().getExtras().getBoolean("showCourses");
        contentCategory = getIntent().getExtras().getString("KEY_CONTENT_CATEGORY");
        selectedBookId = getIntent().getExtras().getString("KEY_SELECTED_BOOK_ID");
        recommendedLaunch = getIntent().getExtras().getString("fromRecommendations");
        recommendedChapterId = getIntent().getExtras().getString("chapterId");
        // Any non-empty fromRecommendations extra marks a recommendation launch; its value, "toc"
        // or "lp", is read again in drawChapterTopics.
        if (recommendedLaunch != null && !recommendedLaunch.isEmpty()) {
            fromRecommendations = true;
        }

        // get catalog singleton reference
        catalog = AltelinCatalog.getinstance();
        currentCourse = catalog.getCurrentCourse();

        if (currentCourse == null) {
            return;
        }

        currentBook = currentCourse.getBookById(selectedBookId);
        if (currentBook == null) {
            return;
        }

        catalog.setCurrentBook(currentBook);

        // init looks the course and book up again and then chooses between the epub reader and the
        // chapter screen.
        init(selectedBookId);
    }

    /**
     * Records in the catalog that a package at epubLocation is open, then starts TOCActivity on it
     * with NEW_TASK and CLEAR_TOP. finish then removes this chapter screen from the back stack.
     */
    private void launchEpub(String epubLocation) {
        Intent epubIntent = new Intent(getApplicationContext(), TOCActivity.class);
        AltelinCatalog.getinstance().setPackage(true);
        AltelinCatalog.getinstance().setContentItemPath(epubLocation);
        mEpubBookController = new BookController(epubLocation, true);
        epubIntent.putExtra("bookpath", epubLocation);
        epubIntent.putExtra("DIRECT_LAUNCH_FROM_SHELF", true);
        epubIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(epubIntent);
        finish();
    }

    /**
     * Undoes what onResume set up. The progress handler on the application is detached, and the
     * EventBus and broadcast registrations are removed, so no download callbacks reach this
     * activity while it is paused. The progress dialog, the chapter drawer and any audio are
     * stopped as well.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (pDial != null && pDial.isShowing()) {
            pDial.dismiss();
        }

        // stop chapter drawer
        if (chapterDrawer != null)
            chapterDrawer.onPause();

        ((IgnitorApplication) getApplicationContext()).bookDownloadProgress = null;

        EventBus.getDefault().unregister(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);

        resetAudioPlayer();
    }

    /**
     * Closes and drops the current player. launchFile calls this first, so a new launch always
     * ends any audio started from this screen.
     */
    private void resetAudioPlayer() {
        if (mAudioPlayer != null) {
            mAudioPlayer.close();
            mAudioPlayer = null;
        }
    }

    /**
     * Resolves bookId in the current course and makes it the catalog's current book. An epub book
     * that the user has access to and whose package is on the device goes straight to the reader.
     * Any other book gets its fields copied, its action bar drawn and a first ReadDB load started.
     * A missing course or book returns without change.
     */
    private void init(String bookId) {
        currentCourse = catalog.getCurrentCourse();

        if (currentCourse == null) {
            return;
        }

        currentBook = currentCourse.getBookById(bookId);
        if (currentBook == null) {
            return;
        }

        catalog.setCurrentBook(currentBook);

        if (currentBook.getBookType().equalsIgnoreCase("epub") && AccessControlManager.hasAccess(bookId) && AssetManager.getInstance().getBookPackageLocation(bookId) != null) {
            launchEpub(AssetManager.getInstance().getBookPackageLocation(bookId));
        } else {
            getBookData();
            updateUI();
        }
    }

    /**
     * Same as init(String), but it picks the book by its position in the course's index map and
     * has no epub check, so it always loads the chapter screen.
     */
    private void init(int bookIndex) {
        currentCourse = catalog.getCurrentCourse();

        if (currentCourse == null) {
            return;
        }

        currentBook = currentCourse.getBookFromBookMapByIndex(bookIndex);
        if (currentBook == null) {
            return;
        }

        catalog.setCurrentBook(currentBook);

        getBookData();
        updateUI();
    }

    /**
     * Copies the fields that the action bar, the root node and the download filters read.
     * element_uri holds the book id and is compared with book ids carried by events and handler
     * messages.
     */
    private void getBookData() {
        element_uri = currentBook.getBookId();
        element_name = currentBook.getDisplayName();
        element_icon = currentBook.getIcon();
        courseName = currentCourse.getCourseName();
        bookMapByIndex = currentCourse.getBookMapByIndex();
    }

    private void updateUI() {
        drawActionBar();
        handleData();
    }

    /**
     * Chooses the portrait or landscape custom layout, then finds the title and the download ring
     * inside it. These lookups only work because setCustomView has run first.
     */
    private void drawActionBar() {
        final ActionBar actionBar = getActionBar();

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            actionBar.setCustomView(R.layout.topic_browser_action_bar_layout_port);
        } else {
            actionBar.setCustomView(R.layout.topic_browser_action_bar_layout);
        }

        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);

        GradientDrawable actionBarDrawable = new GradientDrawable();

        actionBarDrawable.setColor(Color.parseColor("#13b4d7"));
        actionBarDrawable.setShape(GradientDrawable.RECTANGLE);
        actionBarDrawable.setStroke(0, Color.parseColor("#3bade2"));
        actionBar.setBackgroundDrawable(actionBarDrawable);
        actionBarLayout = (RelativeLayout) findViewById(R.id.actionBarBaground);
        com.altelin.ui.TextView title = (com.altelin.ui.TextView) findViewById(R.id.actionBarTitle);
        title.setText(element_name);

        // One build name uses its own title font at size 20; every other build uses the regular
        // font.
        if (Constants.BUILD_NAME == BuildName.CENGAGE) {
            title.setSummerRegularFont(this);
            title.setTextSize(20);
        } else {
            title.setFont_Roboto_Regular(this);
        }

        CircularProgressView circularProgressView = (CircularProgressView) findViewById(R.id.download_progress_book);
        circularProgressView.setShowPercentage(SHOW_PROGRESS_NUMBER);
        circularProgressView.showSingleColorWhileDownload(SHOW_PROGRESS_BAR);
    }

    /**
     * Shows the blocking loading dialog, then builds a root node for the book with uri "/"
     * followed by the book id and type "subject". It then starts the first load, whose completion
     * runs setUI.
     */
    private void handleData() {
        setLoadingScreen();

        tocCurrentParentNode = new ContentItem();
        tocCurrentParentNode.setName(element_name);
        tocCurrentParentNode.setUri("/" + element_uri);
        tocCurrentParentNode.setIcon(element_icon);
        tocCurrentParentNode.setType("subject");

        new ReadDB(false).execute();
    }

    /**
     * Reuses the single pDial. This loading form cannot be cancelled, while showProgressDailog
     * sets a cancelable message on the same dialog, so whichever ran last decides the text and the
     * back-key behaviour.
     */
    private void setLoadingScreen() {
        if (pDial == null) {
            pDial = new ProgressDialog(this);
        }
        pDial.setMessage("Loading content please wait...");
        pDial.setCancelable(false);

        if (pDial != null && !pDial.isShowing()) {
            pDial.show();
        }
    }

    private void showProgressDailog(String msg) {
        if (pDial == null) {
            pDial = new ProgressDialog(this);
        }
        pDial.setMessage(msg);
        pDial.setCancelable(true);
        pDial.setCanceledOnTouchOutside(false);

        if (pDial != null && !pDial.isShowing()) {
            pDial.show();
        }
    }

    private void removeProgressDialog() {
        if (pDial != null) {
            pDial.dismiss();
        }
    }

    /**
     * Returns true only when a chip location is configured and that path exists on the device.
     */
    private boolean checkIfPowerChipExists() {

        String sdcardPath = Constants.getPowerChipLocation();
        if (sdcardPath == null) {
            return false;
        }

        File root = new File(sdcardPath);
        if (root.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Loads element_icon from under contentPath, using the cache when the file is already there.
     * With CHIP_TYPE_OPEN_ENCRYPTED the stream comes from NCIS.getNCIS, otherwise from a plain
     * file stream. A missing file falls back to the bundled text_book drawable, which is not
     * cached, so the file is tried again on the next call.
     */
    private void handleIcon(ImageView iconView, File contentPath) {
        Drawable d = null;
        File iconPath = new File(contentPath, element_icon);
        InputStream imageStream;
        if (mDrawableCache.containsKey(iconPath)) {
            d = mDrawableCache.get(iconPath);
        } else {
            try {
                if (Constants.CHIP_TYPE_OPEN_ENCRYPTED) {
                    imageStream = NCIS.getNCIS(iconPath, context, null);
                } else {
                    imageStream = new FileInputStream(iconPath);
                }

                d = Drawable.createFromStream(imageStream, element_icon);

                mDrawableCache.put(iconPath, d);
            } catch (FileNotFoundException e) {
                d = Drawable.createFromStream(context.getResources().openRawResource(R.drawable.text_book), element_icon);
                e.printStackTrace();
            }
        }
        iconView.setImageDrawable(d);
    }

    /**
     * One target id can map to several topic guids; each guid's ring and cancel icon are found in
     * the chapter layout by the tags guid and guid + "cancel". Progress from 1 to 99 shows both
     * and sets the ring, and 0, 100 or any other value hides both. For example, 45 shows the ring
     * at 45, and 100 hides it when the download ends. Missing adapter, map, id or mapping returns
     * quietly.
     */
    private void updateProgressForTargetIds(String normalizedTargetGuid, int progress) {
        if (mTocDbAdapter == null) {
            return;
        }

        HashMap<String, ArrayList<String>> targetGuidArrayMap = mTocDbAdapter.getTargetIdToGuidMap();
        if (targetGuidArrayMap == null) {
            return;
        }

        if (normalizedTargetGuid == null || normalizedTargetGuid.isEmpty()) {
            return;
        }

        if (!targetGuidArrayMap.containsKey(normalizedTargetGuid)) {
            return;
        }

        ArrayList<String> guids = targetGuidArrayMap.get(normalizedTargetGuid);
        for (String guid : guids) {
            CircularProgressView v = (CircularProgressView) chapterDrawer.chapterLayout.findViewWithTag(guid);
            ImageView cancelView = (ImageView) chapterDrawer.chapterLayout.findViewWithTag(guid + "cancel");
            if (v != null) {
                if (progress > 0 && progress < 100) {
                    v.setVisibility(View.VISIBLE);
                    v.setProgress(progress);
                } else {
                    v.setVisibility(View.GONE);
                }
            }

            if (cancelView != null) {
                if (progress > 0 && progress < 100) {
                    cancelView.setVisibility(View.VISIBLE);
                } else {
                    cancelView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Uses the same visibility rule as updateProgressForTargetIds, applied to the ring and cancel
     * icon in the action bar that track a whole-book download.
     */
    private void updateBookProgressForBook(int progress) {
        CircularProgressView actionBarProgressView = (CircularProgressView) findViewById(R.id.download_progress_book);
        ImageView cancelView = (ImageView) findViewById(R.id.cancel_button_book);
        if (actionBarProgressView != null) {
            if (progress > 0 && progress < 100) {
                actionBarProgressView.setVisibility(View.VISIBLE);
                actionBarProgressView.setProgress(progress);
            } else {
                actionBarProgressView.setVisibility(View.GONE);
            }
        }

        if (cancelView != null) {

            if (progress > 0 && progress < 100) {
                cancelView.setVisibility(View.VISIBLE);
            } else {
                cancelView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Registers for EventBus events, the download-finished broadcast and the application progress
     * handler; onPause removes each of them again. The isRegistered check keeps a second resume
     * from registering twice.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        LocalBroadcastManager.getInstance(this).
                registerReceiver(mMessageReceiver, new IntentFilter("com.altelin.download.finished"));
        ((IgnitorApplication) getApplicationContext()).bookDownloadProgress = new AssetDownloadHandler();

        String currentBookIdInCatalog = AltelinCatalog.getinstance().getCurrentBook().getBookId();

        // Rebuilds the screen when another screen changed the catalog's current book while this
        // one was away.
        if (currentBook != null && !currentBook.getBookId().equals(currentBookIdInCatalog)) {
            selectedBookId = currentBookIdInCatalog;
            init(selectedBookId);
        } else {
            // On the first resume after onCreate, handleData has already started ReadDB(false).
            // execute runs onPreExecute at once, so isAsyncRunning is already true and no second
            // load starts. Without a book from onCreate nothing is loaded.
            if (!isAsyncRunning && currentBook != null) {
                setLoadingScreen();
                new ReadDB(true).execute();
            }
        }
    }

    // Launches the content once its download link is received
    public void onEvent(WeblinkEvent event) {
        // A null url means the link request produced nothing, so only the progress dialog is
        // removed. Otherwise the url is stored as the item's file path, so a later setContentItem
        // on the same item launches at once without another request.
        String link = event.url;

        if (link == null) {
            removeProgressDialog();
            return;
        }

        // Events whose guid is not in the current table of contents are ignored and leave the
        // progress dialog showing.
        if (mTocDbAdapter == null) {
            return;
        }

        HashMap<String, ContentItem> contentItemMap = mTocDbAdapter.getmGuidContentItemMap();
        if (contentItemMap == null) {
            return;
        }

        if (contentItemMap.containsKey(event.guid)) {
            ContentItem contentItem = contentItemMap.get(event.guid);

            contentItem.setFilePath(link);
            removeProgressDialog();
            launchFile(link, contentItem.getUri(), contentItem.getType(), contentItem, contentItem.isPackage());
        }
    }

    /**
     * Works like the weblink event, but it launches with the video id as the file uri and does not
     * store that id on the item.
     */
    public void onEvent(VdoStreamEvent event) {
        String id = event.vdoId;

        if (id == null) {
            removeProgressDialog();
            return;
        }

        if (mTocDbAdapter == null) {
            return;
        }

        HashMap<String, ContentItem> contentItemMap = mTocDbAdapter.getmGuidContentItemMap();
        if (contentItemMap == null) {
            return;
        }

        if (contentItemMap.containsKey(event.guid)) {
            ContentItem contentItem = contentItemMap.get(event.guid);
            removeProgressDialog();
            launchFile(id, contentItem.getUri(), contentItem.getType(), contentItem, contentItem.isPackage());
        }
    }

    /**
     * Handles download status for any book but acts only on the book shown, compared
     * case-insensitively with element_uri. An initiated download refreshes the adapter's queue,
     * then on the UI thread shows a toast and sets progress 1, so the ring and cancel icon appear
     * before real progress arrives. A targetId equal to the book id means the whole book. Failure
     * and missing network only show a toast, and any exception is printed and dropped.
     */
    public void onEvent(AssetDownloadEvent event) {

        try {
            if (!element_uri.equalsIgnoreCase(event.bookId)) {
                return;
            }

            if (event.status.equals(AssetDownloadEvent.Status.DOWNLOAD_INITIATED)) {
                mTocDbAdapter.setDownloadQueue();
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (event.guid != null && mTocDbAdapter != null) {
                            ContentItem contentItem = mTocDbAdapter.getmGuidContentItemMap().
                                    get(event.guid);
                            if (contentItem != null) {
                                Toast.makeText(TopicBrowserActivity.this, "Download initiated for " + contentItem.getName(), Toast.LENGTH_SHORT).show();
                            }
                        }
                        if (element_uri.equalsIgnoreCase(event.targetId)) {
                            updateBookProgressForBook(1);
                        } else {
                            updateProgressForTargetIds(event.targetId, 1);
                        }
                    }
                });
            } else if (event.status.equals(AssetDownloadEvent.Status.DOWNLOAD_FAILED)) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(TopicBrowserActivity.this, "Content Not Available", Toast.LENGTH_SHORT).show();
                    }
                });
            } else if (event.status.equals(AssetDownloadEvent.Status.NO_NETWORK)) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(TopicBrowserActivity.this, "Network not available", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Selects the chapter whose uri equals the current_chapter_id extra; the loop does not stop
     * early, so the last match wins. Only the selection, the scroll position, the current node and
     * the index string change; topics are not redrawn here. Nothing happens before the first load
     * has set tocParentNode.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        String guid = intent.getStringExtra("current_chapter_id");
        if (guid != null && tocParentNode != null) {
            ArrayList<ContentItem> childrenArrayList = tocParentNode.getChildrenArrayList();
            int i = -1;
            for (int j = 0; j < childrenArrayList.size(); j++) {
                if (childrenArrayList.get(j).getUri().equals(guid)) {
                    i = j;
                }
            }
            if (i != -1) {
                tocCurrentParentNode = childrenArrayList.get(i);
                if (i + 1 < 10) {
                    indexString = "0" + (i + 1);
                } else {
                    indexString = "" + (i + 1);
                }
                mChapterListAdapter.setSelectedPosition(i, false);
                chaptersList.smoothScrollToPosition(i);
            }
        }
    }

    /**
     * redraw the ui
     */
    private void redrawUI() {
        // Re-enables launching and refreshes the productive usage of the item last opened from
        // this screen, using 0 when the store has no entry. It then redraws the current chapter's
        // topics, notifies the list adapter and saves the recalculated book usage.
        shouldLaunchAsset = true;

        ContentItem currentContextItem = ((IgnitorApplication) getApplication()).currentContextItem;
        if (currentContextItem != null && tocParentNode != null) {
            ProductiveUsageEntry usageEntry = ProductiveUsageEntry.getProductiveUsage(context, currentContextItem.getUri(),
                    AltelinCatalog.getinstance().getCurrentBook().getBookId());

            if (usageEntry == null) {
                currentContextItem.setProductiveUsage(0);
            } else {
                currentContextItem.setProductiveUsage(usageEntry.status);
            }
        }

        drawChapterTopics(tocParentNode.getChildrenArrayList());
        mChapterListAdapter.notifyDataSetChanged();

        writeSubjectProductiveUsage();
    }

    /**
     * Switching books runs init again, which may redirect to the epub reader or start a new first
     * load that ends in setUI.
     */
    public void onBookSelected(AltelinBook book) {
        selectedBookId = book.getBookId();
        init(selectedBookId);
    }

    /**
     * Restores the drawer icon; the drawer toggle in handleNavigationBar makes the same icon
     * change for the book list drawer.
     */
    @Override
    public void onDrawerClosed() {
        ImageView bookDrawerView = (ImageView) findViewById(R.id.top_bar_book_drawer);
        bookDrawerView.setImageResource(R.drawable.book_drawer_icon);
    }

    /**
     * Shows the close icon while the sliding drawer is open.
     */
    @Override
    public void onDrawerOpened() {
        ImageView bookDrawerView = (ImageView) findViewById(R.id.top_bar_book_drawer);
        bookDrawerView.setImageResource(R.drawable.book_drawer_menu_close);
    }

    /**
     * The body is empty and the superclass is not called, so nothing is written to outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Returns null until the first ReadDB run has finished.
     */
    public ContentItem getTocParentNode() {
        return tocParentNode;
    }

    /**
     * Runs on ReadDB's worker thread after mTocDbAdapter has been assigned, because both parsers
     * take its guid-to-item map. Both files are read directly under the book's file path.
     */
    private void evaluateRulesAndBadges() {
        //parse rules
        String rulesFilePath = currentBook.getBookFilePath() + "/rules.json";
         guidActionMap = new RulesParser(rulesFilePath, currentBook.getBookId(), TopicBrowserActivity.this, mTocDbAdapter.getmGuidContentItemMap()).getGuidActionMap();

        //parse awards
        String awardFilePath = currentBook.getBookFilePath() + "/badges.json";
        guidAwardMap = new BadgesParser(awardFilePath, currentBook.getBookId(), TopicBrowserActivity.this, mTocDbAdapter.getmGuidContentItemMap()).getGuidBadgeMap();
    }

    /**
     * Installs the drawer toggle and builds the book list drawer. It must run after
     * setContentView, because it looks up drawer_layout in the current view.
     */
    private void handleNavigationBar() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerLayout.setScrimColor(Color.TRANSPARENT);
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.book_drawer_icon, R.string.drawer_open, R.string.drawer_close) {

            // Moves the main view sideways with the drawer. A left drawer 300 px wide at offset
            // 0.5 moves it 150 px right, and any other drawer moves it 150 px left. The chapters
            // button shows only when the left drawer is fully closed and hides when it is fully
            // open.
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                if (mainView != null) {
                    if (drawerView.equals(leftDrawer)) {
                        mainView.setTranslationX(slideOffset * drawerView.getWidth());
                    } else {
                        mainView.setTranslationX(-(slideOffset * drawerView.getWidth()));
                    }

                }
                mDrawerLayout.bringChildToFront(drawerView);
                mDrawerLayout.requestLayout();

                if (drawerView.equals(leftDrawer)) {
                    if (slideOffset == 0.0f) {
                        chapters_btn.setVisibility(View.VISIBLE);
                    } else if (slideOffset == 1.0f) {
                        chapters_btn.setVisibility(View.GONE);
                    }
                }
            }


            /** Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(View view) {
                // Tells the book list drawer apart from the chapter drawer by comparing the view
                // with the book list view.
                if (view.equals(mBookListDrawer.getBooksListView())) {
                    ImageView bookDrawerView = (ImageView) findViewById(R.id.top_bar_book_drawer);
                    bookDrawerView.setImageResource(R.drawable.book_drawer_icon);
                } else {

                    chapters_btn.setVisibility(View.VISIBLE);
                }
            }

            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView) {
                if (drawerView.equals(mBookListDrawer.getBooksListView())) {
                    ImageView bookDrawerView = (ImageView) findViewById(R.id.top_bar_book_drawer);
                    bookDrawerView.setImageResource(R.drawable.book_drawer_menu_close);
                } else {
                    chapters_btn.setVisibility(View.GONE);
                }
            }

        };

        // Set the drawer toggle as the DrawerListener
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        try {
            mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);


            // Only the MY TESTS and MY BOOKS categories create a book list drawer, built from the
            // course's assessment books or from its full index map. Any exception in this block is
            // printed, and the method returns normally with the toggle still installed.
            if (contentCategory.equals("MY TESTS")) {
                mBookListDrawer = new BookListDrawer(this, AltelinCatalog.getinstance().getCurrentCourse().getBooksWithAssesments());
            } else if (contentCategory.equals("MY BOOKS")) {
                mBookListDrawer = new BookListDrawer(this, AltelinCatalog.getinstance().getCurrentCourse().getBookMapByIndex());
            }

            mBookListDrawer.setIsAssetHeaderClickable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Inflates the book list header with the current course name and a white divider.
     */
    private View getHeader() {
        LayoutInflater inflater = getLayoutInflater();

        View headerView = inflater.inflate(R.layout.booklist_header, null);

        TextView header = (TextView) headerView.findViewById(R.id.booklist_header_name);

        String courseName = AltelinCatalog.getinstance().getCurrentCourse().getCourseName();
        ((TextView) headerView.findViewById(R.id.booklist_course_name)).setText(courseName);
        View divider = headerView.findViewById(R.id.booklist_divider);
        int dividerBackground = Color.parseColor("#ffffff");
        divider.setBackgroundColor(dividerBackground);
        return headerView;
    }

    /**
     * Toggles the book list drawer and swaps the top bar icon to match. It needs
     * handleNavigationBar to have created mBookListDrawer.
     */
    public void handleContentMap() {
        ListView booksListView = mBookListDrawer.getBooksListView();
        ImageView bookDrawerView = (ImageView) findViewById(R.id.top_bar_book_drawer);
        if (mDrawerLayout.isDrawerOpen(booksListView)) {
            mDrawerLayout.closeDrawer(booksListView);

            bookDrawerView.setImageResource(R.drawable.book_drawer_icon);
        } else {
            mDrawerLayout.openDrawer(booksListView);
            bookDrawerView.setImageResource(R.drawable.book_drawer_menu_close);
        }
    }

    /**
     * Toggles the chapter drawer, leftDrawer, which setUI looks up only in portrait.
     */
    public void handleChaptersList() {
        if (mDrawerLayout.isDrawerOpen(leftDrawer)) {
            mDrawerLayout.closeDrawer(leftDrawer);
        } else {
            mDrawerLayout.openDrawer(leftDrawer);
        }
    }

    /**
     * Returns to the course screen; CLEAR_TOP removes the activities stacked above an existing
     * instance of it.
     */
    private void handleHomeButtonClick() {

        Intent intent = new Intent(this, CourseScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

    }

    /**
     * Alert with a single Ok button, used when a link cannot be requested because there is no
     * network.
     */
    private void showDialog(String result) {

        DialogInterface.OnClickListener btnListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        };
        AlertDialog.Builder adb = new AlertDialog.Builder(this);

        adb.setMessage(result);
        adb.setPositiveButton("Ok", btnListener);

        adb.create().show();

    }

    /**
     * Opens one content item. Third-party items go to their launcher, and header items are
     * ignored. A new item's flag is cleared in storage and up through its parents. The path is
     * then resolved, a target is chosen, and the launch goes either through a password dialog or
     * straight out with a usage broadcast.
     */
    public void launchFile(String fileUri, String contentUri, String contentType, final ContentItem item, boolean isPackage) {
        resetAudioPlayer();

        // Third-party items go to their own launcher with the item's extras and skip the path,
        // usage and password handling below.
        if (contentType.equalsIgnoreCase("thirdparty")) {
            ThirdPartyContentLauncher.launch(context, item.getExtras());
            return;
        }

        if (item.getType().equalsIgnoreCase("header")) {
            return;
        }

        // Clears the item's new flag in the provider row for this user, book and uri, then walks
        // up the parents. A count above 1 drops by one, and otherwise it becomes 0 and that
        // parent's flag is cleared. For example, parent and grandparent counts of 3 and 1 become 2
        // and 0.
        if (item.isNewContent()) {
            item.setNewContent(false);
            ContentValues contentValues = getContentValues(item);
            int user_id = DeviceUtils.getUserID(this, "NEW_CONTENT");
            ContentResolver resolver = getContentResolver();
            resolver.update(ContentDynamicContentProvider.CONTENT_URI, contentValues,
                    "user_id = ? and book_id = ? and uri =? ", new String[]{user_id + "", item.getBookId(), item.getUri()});
            ContentItem ctItem = item;
            while (ctItem.getParentNode() != null) {
                if (ctItem.getParentNode().getNoOfNewContent() > 1) {
                    ctItem.getParentNode().setNoOfNewContent(ctItem.getParentNode().getNoOfNewContent() - 1);
                } else {
                    ctItem.getParentNode().setNoOfNewContent(0);
                    ctItem.getParentNode().setNewContent(false);
                }
                ctItem = ctItem.getParentNode();
            }
        }

        String filePath;
        // Streamed items and weblinks use the uri they were given. Local items join the parent
        // path and file path with no separator added, so "/b/" and "a.pdf" give "/b/a.pdf", and
        // the parent path is also recorded in the catalog.
        if (item.isStreamable() || item.getType().equalsIgnoreCase("weblink")) {
            filePath = fileUri;
        } else {
            filePath = item.getParentPath() + item.getFilePath();

            AltelinCatalog.getinstance().setPackage(isPackage);
            AltelinCatalog.getinstance().setContentItemPath(item.getParentPath());
        }

        Intent contentIntent = null;

        // Branch order decides overlaps. The first test that matches, by declared file type,
        // extension, path substring or class type, picks the target, so a weblink whose path ends
        // in .pdf opens in the PDF reader.
        if (item.getFileType() != null && item.getFileType().equals(FileType.VIDEO_CIPHER)) {
            contentIntent = new Intent(this, VideoCipherActivity.class);
            contentIntent.putExtra("VDO_ID", item.getFilePath());
            // VDO_ID takes the item's own file path and falls back to the resolved path when that
            // is empty.
            if (item.getFilePath() == null || item.getFilePath().isEmpty()) {
                contentIntent.putExtra("VDO_ID", filePath);
            }
            contentIntent.putExtra("guid", item.getGuid());
            contentIntent.putExtra("CONTENT_URI", item.getUri());
            contentIntent.putExtra("BOOK_ID", item.getBookId());
        } else if ((item.getFileType() != null && item.getFileType().equals(FileType.ELP)) || filePath.endsWith(".elp") || item.getClassType().equals(ContentConstant.ContentTypes.LIVE_PAGE)) {
            contentIntent = new Intent(this, AltelinSWFPlayerActivity.class);
            contentIntent.putExtra("IS_ALTELIN", true);

            contentIntent.putExtra("CONTENT_ID", contentUri);
            contentIntent.setData(Uri.parse(filePath));
            contentIntent.putExtra("content_type", contentType);

        } else if ((item.getFileType() != null && item.getFileType().equals(FileType.PDF)) || filePath.endsWith(".pdf")) {
            contentIntent = new Intent(this, SimplePdfReaderActivity.class);
            contentIntent.putExtra("IS_ALTELIN", true);

            contentIntent.putExtra("CONTENT_ID", contentUri);
            contentIntent.setData(Uri.parse(filePath));
            contentIntent.putExtra("content_type", contentType);
        } else if ((item.getFileType() != null && item.getFileType().equals(FileType.IGN)) || filePath.endsWith(".ign")) {
            // An .ign video needs the video feature; without it a toast is shown and nothing is
            // launched.
            if (!Features.isVideoEnabled()) {
                Toast.makeText(this, R.string.feature_disabled, Toast.LENGTH_SHORT).show();
                return;
            }
            contentIntent = new Intent(this, VideoActivity.class);
            contentIntent.setData(Uri.parse(filePath));
            contentIntent.putExtra("LAUNCH_FILE_PATH", filePath);

            contentIntent.putExtra("CONTENT_ID", contentUri);
            contentIntent.putExtra("content_type", contentType);
        } else if ((item.getFileType() != null && item.getFileType().equals(FileType.ECM)) || filePath.endsWith(".ecm")) {
            contentIntent = new Intent(this, ConceptMap.class);
            contentIntent.setData(Uri.parse(filePath));
            contentIntent.putExtra("LAUNCH_FILE_PATH", filePath);

            contentIntent.putExtra("CONTENT_ID", contentUri);
            contentIntent.putExtra("content_type", contentType);
        } else if (item.getClassType().equals(ContentConstant.ContentTypes.WEBLINK)
                || filePath.contains("youtube.com") || filePath.contains(".html") || filePath.contains(".htm") || (item.getFileType() != null && item.getFileType().equals(FileType.URL))) {
            contentIntent = new Intent(this, SafeBrowserActivity.class);
            contentIntent.putExtra("IS_ALTELIN", true);
            contentIntent.putExtra("BOOK_FILE_PATH", currentBook.getBookFilePath());
            contentIntent.putExtra("CONTENT_FILE_PATH", AltelinCatalog.getinstance().getContentPath());

            contentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            contentIntent.putExtra("BOOK_ID", currentBook.getBookId());
            contentIntent.putExtra("CONTENT_ID", contentUri);
            contentIntent.putExtra("content_type", contentType);
            contentIntent.setData(Uri.parse(filePath));
            int userId = DeviceUtils.getUserID(IgnitorApplication.getInstance(), this.getClass().getName());
            contentIntent.putExtra("user_id", userId);
        } else if ((item.getFileType() != null && item.getFileType().equals(FileType.MP3)) || filePath.endsWith(".mp3")) {
            mAudioPlayer = new AudioPlayer(this, item, item.getName(), filePath);
            mAudioPlayer.initialize();
            mAudioPlayer.start();
            return;
        } else if ((item.getFileType() != null && item.getFileType().equals(FileType.MP4)) || filePath.endsWith(".mp4") || filePath.endsWith(".flv") || filePath.endsWith(".wmv") || filePath.endsWith(".x-flv") || filePath.endsWith(".webm") || filePath.endsWith(".3gp")) {
            // Video formats go by explicit component name to a media player class, as do SWF files
            // in the next branch.
            contentIntent = new Intent();
            contentIntent.setComponent(new ComponentName("com.schand.mystudygear", "com.altelin.ignitor.media.MediaPlayer"));
            contentIntent.setData(Uri.parse(filePath));
            contentIntent.putExtra("LAUNCH_FILE_PATH", filePath);

            contentIntent.putExtra("CONTENT_ID", contentUri);
            contentIntent.putExtra("content_type", contentType);
        } else if ((item.getFileType() != null && item.getFileType().equals(FileType.SWF)) || filePath.endsWith(".swf")) {
            contentIntent = new Intent();
            contentIntent.setComponent(new ComponentName("com.altelin.common.app.swfplayer", "com.altelin.common.app.swfplayer.AltelinSWFPlayerActivity"));
            contentIntent.setData(Uri.parse(filePath));
            contentIntent.putExtra("IS_PACKAGE", item.isPackage());
            contentIntent.putExtra("BOOK_FILE_PATH", currentBook.getBookFilePath());
            contentIntent.putExtra("CONTENT_FILE_PATH", AltelinCatalog.getinstance().getContentPath());
            contentIntent.putExtra("LAUNCH_FILE_PATH", filePath);

            contentIntent.putExtra("CONTENT_ID", contentUri);
            contentIntent.putExtra("content_type", contentType);
            if ((item.getFileType() != null && item.getFileType().equals(FileType.SWF)) || filePath.endsWith(".swf")) {
                contentIntent.putExtra("IS_FLASH", true);
            } else {
                contentIntent.putExtra("IS_FLASH", false);
            }
        } else if ((item.getFileType() != null && item.getFileType().equals(FileType.ETX)) || filePath.endsWith(".etx")) {
            // Quiz items open QuizActivity with their logical and physical paths and ids. Other
            // .etx types open the assessment app, with FIRST_ATTEMPT false once the item has been
            // attempted and, in review mode, with explanations and the attempt time.
            if (contentType.equalsIgnoreCase("assessment-quiz")) {
                contentIntent = new Intent(this, QuizActivity.class);
                contentIntent.putExtra("LOGICAL_PATH", item.getUri());
                contentIntent.putExtra("PHYSICAL_PATH", filePath);
                contentIntent.putExtra("DISPLAY_NAME", item.getName());
                contentIntent.putExtra("CONTENT_TYPE", item.getType());
                contentIntent.putExtra("BOOK_FILE_PATH", currentBook.getBookFilePath());
                contentIntent.putExtra("BOOK_ID", item.getBookId());
                contentIntent.putExtra("GUID", item.getGuid());
                contentIntent.putExtra("IS_PACKAGE", item.isPackage());
                contentIntent.putExtra("TARGET_ID", item.getTargetId());
                contentIntent.putExtra("SRC", item.getFilePath());
            } else {

                contentIntent = new Intent(this, AssessmentApplicationActivity.class);
                contentIntent.putExtra("CONTENT_ID", contentUri);
                contentIntent.putExtra("BOOK_ID", AltelinCatalog.getinstance().getCurrentBook().getBookId());

                contentIntent.putExtra("from_toc", true);
                contentIntent.putExtra("HAS_PASSWORD", false);
                contentIntent.putExtra("content_type", contentType);
                if (item.isTestAttempted()) {
                    contentIntent.putExtra("FIRST_ATTEMPT", false);
                }
                if (isReviewMode() && item != null) {
                    if (item.isTestAttempted()) {
                        contentIntent.putExtra("LAUNCH_EXPLANATIONS", true);
                        contentIntent.putExtra("LAST_MODIFIED", item.getTestAttemptedTime());
                    }
                }
                contentIntent.setData(Uri.parse(filePath));
            }
        }

        // A null intent means no branch matched, which ends in the default toast. Otherwise the
        // usage-tracker broadcast is prepared, and both the password path and the direct path send
        // it just before starting the activity.
        if (contentIntent != null) {
            Intent usageIntent = new Intent();
            usageIntent.putExtra("LAUNCH_FILE_URI", contentUri);
            usageIntent.putExtra("LAUNCH_FILE_NAME", filePath);
            usageIntent.setAction("com.schand.mystudygear.com.altelin.intent.action.USAGE_TRACKER");
            usageIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            contentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // A password on the item blocks launching until ContentUnlocker reports its guid as
            // unlocked. One correct entry that leads to a successful start unlocks the guid, so
            // later launches skip the dialog.
            if (item.getContentPassword() != null && !item.getContentPassword().isEmpty() && !ContentUnlocker.isContentUnlocked(getApplicationContext(), item.getGuid())) {

                loginDialog = new PasswordDialog(this);
                loginDialog.show();
                loginDialog.setCancelable(false);
                loginDialog.header.setText("Please enter password to continue");
                loginDialog.login.setText("Submit");
                loginDialog.userId.setHint("xxxxxxxxxxxxxxx");
                loginDialog.passwordCheck = item.getContentPassword();
                loginDialog.intent = contentIntent;
                loginDialog.broadcastIntent = usageIntent;
                loginDialog.item = item;

                loginDialog.login.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        String password = loginDialog.userId.getText().toString();

                        final Animation animationshake = AnimationUtils.loadAnimation(TopicBrowserActivity.this, R.anim.shake);

                        // Blank input shakes the field and shows an error without checking the
                        // password.
                        if (password == null || password.trim().equals("")) {

                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {

                                    loginDialog.userId.requestFocus();
                                    loginDialog.userId.setAnimation(animationshake);
                                    loginDialog.userId.setError("Please enter password!", null);
                                }
                            });
                            return;
                        }

                        // The match is exact and case-sensitive. The usage broadcast and context
                        // item are set first, and the unlock is recorded and the dialog closed
                        // only if startActivity does not throw. A missing handler therefore leaves
                        // the dialog open and shows a toast.
                        if (loginDialog.passwordCheck.equals(password)) {
                            try {

                                sendBroadcast(loginDialog.broadcastIntent);
                                if (loginDialog.item != null)
                                    ((IgnitorApplication) getApplication()).currentContextItem = loginDialog.item;

                                try {
                                    startActivity(loginDialog.intent);
                                    ContentUnlocker.unlockContent(getApplicationContext(), item.getGuid());
                                    loginDialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(TopicBrowserActivity.this, "No application available", Toast.LENGTH_SHORT).show();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {

                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {

                                    loginDialog.userId.requestFocus();
                                    loginDialog.userId.setAnimation(animationshake);
                                    loginDialog.userId.setError("Incorrect Password", null);
                                }
                            });

                        }

                    }
                });
                // Cancelling closes the dialog and calls redrawUI, which also sets
                // shouldLaunchAsset back to true.
                loginDialog.loginCancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        loginDialog.dismiss();
                        redrawUI();
                    }
                });
            } else {

                // Without a password, usage is broadcast, the item is kept as the context item for
                // redrawUI's usage refresh, and the activity is started; a failed start only shows
                // a toast.
                sendBroadcast(usageIntent);

                if (item != null) {
                    ((IgnitorApplication) getApplication()).currentContextItem = item;
                }
                try {
                    startActivity(contentIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "No application available", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Toast.makeText(this, R.string.default_message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Redraws after a reload. The adapter's selected position is passed on, but drawChapterList
     * replaces it with the stored epub chapter position for the book.
     */
    private void refreshUI() {
        setBookDownloadOptionsButton();
        int selectedPos = mChapterListAdapter != null ? mChapterListAdapter.getSelectedPos() : 0;
        drawChapterList(selectedPos);

        if (pDial != null) {
            pDial.dismiss();
        }
    }

    /**
     * Shows the book ring and cancel icon when a download entry exists for the book id, and wires
     * cancel to pause that book's download.
     */
    private void setBookDownloadOptionsButton() {

        final ImageView optionsButton = (ImageView) findViewById(R.id.options_btn);
        CircularProgressView circularProgressView = (CircularProgressView)
                findViewById(R.id.download_progress_book);
        ImageView cancelButton = (ImageView) findViewById(R.id.cancel_button_book);
        if (mTocDbAdapter.getDownloadedEntryMap().containsKey(element_uri)) {
            cancelButton.setVisibility(View.VISIBLE);
            circularProgressView.setVisibility(View.VISIBLE);
        } else {
            cancelButton.setVisibility(View.GONE);
            circularProgressView.setVisibility(View.GONE);
        }
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
                AssetManager assetManager = AssetManager.getInstance();
                assetManager.pauseDownload(element_uri);

            }
        });
        // The options button is hidden when downloads are disabled, or when the book counts as
        // completely downloaded with a download count of 0.
        if (mTocDbAdapter.isDownloadEnabled() && (!tocParentNode.isCompletelyDownloaded() || tocParentNode.getDownloadCount() != 0)) {
            optionsButton.setVisibility(View.VISIBLE);
            optionsButton.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View v) {

                    final ListPopupWindow listPopupWindow = new ListPopupWindow(context);
                    listPopupWindow.setModal(true);
                    final String[] options = {DOWNLOAD, DELETE};
                    ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, options) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            android.widget.TextView text = (android.widget.TextView) super.getView(position, convertView, parent);
                            // Rows are greyed by state, and linksClickable serves as the enabled
                            // flag that the click handler reads. Fully downloaded with items greys
                            // Download, partly downloaded with items enables both, and nothing
                            // downloaded greys Delete. Any other state keeps the default colour
                            // and flag.
                            if (tocParentNode.isCompletelyDownloaded() && tocParentNode.getDownloadCount() > 0) {
                                if (position == 0) {
                                    text.setTextColor(Color.LTGRAY);
                                    text.setLinksClickable(false);
                                } else {
                                    text.setTextColor(Color.BLACK);
                                    text.setLinksClickable(true);
                                }
                            } else if (!tocParentNode.isCompletelyDownloaded() && tocParentNode.getDownloadCount() > 0) {
                                if (position == 0) {
                                    text.setTextColor(Color.BLACK);
                                    text.setLinksClickable(true);
                                } else {
                                    text.setTextColor(Color.BLACK);
                                    text.setLinksClickable(true);
                                }
                            } else if (!tocParentNode.isCompletelyDownloaded() && tocParentNode.getDownloadCount() == 0) {
                                if (position == 0) {
                                    text.setTextColor(Color.BLACK);
                                    text.setLinksClickable(true);
                                } else {
                                    text.setTextColor(Color.LTGRAY);
                                    text.setLinksClickable(false);
                                }
                            }

                            return text;
                        }
                    };

                    listPopupWindow.setContentWidth(Utils.dpToPx(120));
                    listPopupWindow.setAdapter(listAdapter);
                    listPopupWindow.setAnchorView(optionsButton);

                    listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                            String option = ((android.widget.TextView) view).getText().toString();
                            final AssetManager assetManager = AssetManager.getInstance();
                            // Greyed rows are ignored. Download asks AssetManager for the whole
                            // book's link, passing the book id.
                            if (option.equalsIgnoreCase(DOWNLOAD)) {
                                if (((android.widget.TextView) view).getLinksClickable()) {
                                    AssetManager.AssetInfo assetInfo = new AssetManager.AssetInfo(element_uri, element_uri, " ", element_uri, false);
                                    assetManager.fetchDownloadUrl(assetInfo);
                                }
                            } else if (option.equalsIgnoreCase(DELETE)) {
                                if (((android.widget.TextView) view).getLinksClickable()) {
                                    // In this dialog the positive button is labelled Cancel and
                                    // does nothing. The negative Delete button removes all of the
                                    // book's downloaded ids if the row is still enabled.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light));
                                    final AlertDialog alertDialog = builder.setTitle("Delete selected item?")
                                            .setMessage("Are you sure you want to delete the entire book?")
                                            .setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                }
                                            })

                                            .setNegativeButton("Delete", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    if (((android.widget.TextView) view).getLinksClickable()) {
                                                        assetManager.deleteAssetFiles(tocParentNode.getDownloadIds(), element_uri);
                                                    }
                                                }
                                            }).setCancelable(true).create();
                                    alertDialog.show();
                                }
                            }
                            // Closes the popup after every tap, whether or not an action ran.
                            listPopupWindow.dismiss();
                        }
                    });
                    listPopupWindow.show();
                }
            });
        } else {
            optionsButton.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the table of contents off the UI thread. isRedraw selects refreshUI instead of the
     * first-time setUI when the load finishes.
     */
    class ReadDB extends AsyncTask<Void, Void, Void> {

        private boolean isRedraw = false;

        protected ReadDB(boolean isRedraw) {
            this.isRedraw = isRedraw;
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            // Builds the book cache only when the book has no access-info cache map yet.
            if (currentBook.getAccessInfoCacheMap() == null) currentBook.buildCache();

            // mTocDbAdapter and tocParentNode are replaced on the worker thread, the adapter only
            // once it is filled. UI code reads them after onPostExecute.
            TocDbAdapter tocDbAdapter = new TocDbAdapter(TopicBrowserActivity.this, selectedBookId, currentBook);
            // Tests read practice-test data and books read the full data; any other category keeps
            // an adapter that has read nothing.
            if (contentCategory.equals("MY TESTS")) {
                tocDbAdapter.readPracticeTestData();
            } else if (contentCategory.equals("MY BOOKS")) {
                tocDbAdapter.readData();
            }
            mTocDbAdapter = tocDbAdapter;


            // tocParentNode is taken from the new adapter on this thread, before onPostExecute
            // draws from it.
            tocParentNode = mTocDbAdapter.getParentNode();

            // build the accessInfoCacheMap
            AltelinCatalog.getinstance().buildAccessinfoCache(currentBook, false);
            //evaluate rules and badges
            evaluateRulesAndBadges();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Marks content as loaded even after the activity has gone. After destruction nothing
            // is drawn and isAsyncRunning stays true, so this instance starts no further loads.
            isContentLoaded = true;

            if (isActivityDestroyed) {
                return;
            }

            if (isRedraw)
                refreshUI();
            else
                setUI();

            isAsyncRunning = false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs inside execute on the calling thread before the background work is queued, so a
            // check of isAsyncRunning right after execute already sees true.
            isAsyncRunning = true;
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Replaces the content view with the chapter screen and wires its buttons. Portrait layouts
     * also provide the main view, the chapters button and the left drawer used by the slide
     * animation; in landscape those fields are not looked up. The method ends by drawing the
     * chapter list and dismissing the loading dialog.
     */
    private void setUI() {
        setContentView(R.layout.activity_topic_browser_screen);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mainView = (FrameLayout) findViewById(R.id.main_view);
            chapters_btn = (Button) findViewById(R.id.chapters_btn);
            chapters_btn.bringToFront();
            leftDrawer = (LinearLayout) findViewById(R.id.layout_one);
            chapters_list_sticker = (Button) findViewById(R.id.chapters_list_sticker);
            chapters_list_sticker.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    handleChaptersList();
                }
            });
            chapters_btn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    chapters_btn.setVisibility(View.GONE);
                    handleChaptersList();
                }
            });
        }

        ImageView infoImg = (ImageView) findViewById(R.id.info_button);
        ImageView bookDrawerImg = (ImageView) findViewById(R.id.top_bar_book_drawer);
        ImageView homeBtn = (ImageView) findViewById(R.id.homescreen_backbtn);

        homeBtn.setVisibility(View.VISIBLE);
        setBookDownloadOptionsButton();

        homeBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                handleHomeButtonClick();

            }
        });

        if (Constants.BUILD_NAME == BuildName.CENGAGE) {
            infoImg.setVisibility(View.GONE);
        } else {
            infoImg.setVisibility(View.VISIBLE);
        }

        // The event goes to the view's own handling first, so the click listener still fires, and
        // that result is returned.
        infoImg.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean onTouchEvent = v.onTouchEvent(event);
                Utils.makeButtonTransparent(v, event, 0.3);
                return onTouchEvent;
            }
        });
        infoImg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // The builder and dialog are kept in fields so that the close button inside
                    // the inflated view can dismiss the dialog. Rows come from the book's
                    // chapters, and any exception is printed before a dialog opens.
                    TopicBrowserActivity.this.builder = new AlertDialog.Builder(TopicBrowserActivity.this);
                    LayoutInflater inflater = getLayoutInflater();
                    final View licenseView = inflater.inflate(R.layout.license_info_drawer, null);

                    TopicBrowserActivity.this.builder.setView(licenseView);
                    RecyclerView rv = (RecyclerView) licenseView.findViewById (R.id.license_info_drawer);
                    licenseView.findViewById (R.id.license_closeBtn).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TopicBrowserActivity.this.dialog.dismiss();
                        }
                    });
                    final CustomLinearLayoutManager mCustomLinearLayoutManager = new CustomLinearLayoutManager (TopicBrowserActivity.this.context, LinearLayoutManager.VERTICAL, false);
                    LicenseDetailsAdapter mLicenseDetailsAdapter = new LicenseDetailsAdapter (TopicBrowserActivity.this.context, tocParentNode.getChildrenArrayList());
                    rv.setLayoutManager(mCustomLinearLayoutManager);
                    rv.setAdapter(mLicenseDetailsAdapter);
                    TopicBrowserActivity.this.dialog   = TopicBrowserActivity.this.builder.create();
                    TopicBrowserActivity.this.dialog.show();
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });
        bookDrawerImg.setVisibility(View.VISIBLE);
        bookDrawerImg.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean onTouchEvent = v.onTouchEvent(event);
                Utils.makeButtonTransparent(v, event, 0.3);
                return onTouchEvent;
            }
        });
        bookDrawerImg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                handleContentMap();
            }
        });

        // Must follow setContentView, because it looks up the drawer layout in the new view.
        handleNavigationBar();

        ((TextView) findViewById(R.id.course_header_name)).setText(courseName);
        ((TextView) findViewById(R.id.course_header_name)).setBackgroundColor(Color.parseColor("#ffffff"));
        ((TextView) findViewById(R.id.booklist_course_name)).setText(courseName);

        ((TextView) findViewById(R.id.asset_header_name)).setText("CHAPTERS");
        drawChapterList(0);
        if (pDial != null) {
            pDial.dismiss();
        }
    }


    /**
     * Creates the chapter adapter on the loaded chapters and picks the starting chapter. The pos
     * argument is replaced by the stored epub chapter position for this book, and reset to 0 when
     * that position is past the end. With no chapters, a toast is shown and the activity finishes.
     */
    private void drawChapterList(int pos) {
        final ArrayList<ContentItem> childrenArrayList = tocParentNode.getChildrenArrayList();

        if (childrenArrayList != null && childrenArrayList.size() > 0) {
            chaptersList = (ListView) findViewById(R.id.chapters_list);
            mChapterListAdapter = new ChapterListAdapter(context, R.layout.chapters_layout, R.id.element_index,
                    R.id.booklist_element_name, childrenArrayList, selectedBookId);

            if (chaptersList != null) {
                chaptersList.setAdapter(mChapterListAdapter);
            }

            pos = Preferences.getInstance(this).getEpubChapterPosition(selectedBookId);
            if (pos >= childrenArrayList.size()) {
                pos = 0;
            }

            // Skips forward past chapters that have no assets and no sub-chapters, stopping at the
            // last chapter, so the chapter selected has something to show if any from pos on has.
            while (pos < childrenArrayList.size() - 1 && childrenArrayList.get(pos).getNoOfAssets() == 0 && childrenArrayList.get(pos).getNoOfChildren() == 0) {
                pos++;
            }

            // With four chapters, a stored position of 1, chapter 1 empty and chapter 2 holding
            // assets, chapter 2 is selected. If chapters 1 to 3 were all empty, chapter 3 would be
            // selected as the last one.
            mChapterListAdapter.setSelectedPosition(pos, false);
            tocCurrentParentNode = childrenArrayList.get(pos);
            mChapterListAdapter.notifyDataSetChanged();
            // Book usage is saved for every category except MY TESTS.
            if (!contentCategory.equalsIgnoreCase("MY TESTS")){
                writeSubjectProductiveUsage();
            }
            drawChapterTopics(childrenArrayList);

        } else {
            Toast.makeText(this, "No chapters available", Toast.LENGTH_SHORT).show ();
            finish();
        }
    }

    /**
     * Without a recommendation, the current chapter's topics are drawn into layout_content by a
     * new ChapterDrawer. A "toc" recommendation does the same after selecting the recommended
     * chapter and reuses the last isPortrait value. An "lp" recommendation opens the chapter's
     * first live page instead of drawing. recommendedLaunch is not reset in this class.
     */
    private void drawChapterTopics(ArrayList<ContentItem> tocChildList) {
        if (recommendedLaunch == null) {
            setCurrentParentNode();

            isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            chapterDrawer = new ChapterDrawer(tocCurrentParentNode, R.id.layout_content, this, contentCategory, tocChildList, downloadedAssetMap, mTocDbAdapter.getDownloadedEntryMap(), mTocDbAdapter.getBookPackagePath(), element_uri, isPortrait);
        } else {
            if (recommendedLaunch.equals("toc")) {
                setCurrentParentNode();
                chapterDrawer = new ChapterDrawer(tocCurrentParentNode, R.id.layout_content, this, contentCategory, tocChildList, downloadedAssetMap, mTocDbAdapter.getDownloadedEntryMap(), mTocDbAdapter.getBookPackagePath(), element_uri, isPortrait);
            } else if (recommendedLaunch.equals("lp")) {
                setCurrentParentNode();
                launchFromRecommendations(tocCurrentParentNode);
            }
        }
    }

    /**
     * Selects the chapter whose guid equals recommendedChapterId and clears that id on a match, so
     * only the first call after a recommendation moves the selection. It uses the chapter adapter
     * and list, so drawChapterList must have created them.
     */
    private void setCurrentParentNode() {
        ArrayList<ContentItem> childrenArrayList = tocParentNode.getChildrenArrayList();
        int i = -1;
        for (int j = 0; j < childrenArrayList.size(); j++) {
            if (childrenArrayList.get(j).getGuid().equals(recommendedChapterId)) {
                recommendedChapterId = null;
                i = j;
            }
        }
        if (i != -1) {
            tocCurrentParentNode = childrenArrayList.get(i);
            if (i + 1 < 10) {
                indexString = "0" + (i + 1);
            } else {
                indexString = "" + (i + 1);
            }
            mChapterListAdapter.setSelectedPosition(i, false);
            chaptersList.smoothScrollToPosition(i);
        }
    }

    /**
     * Opens the first live-page asset of the chapter's first child through setContentItem, so the
     * access and download checks still apply. That child must have at least one such asset.
     */
    private void launchFromRecommendations(ContentItem toc) {
        ArrayList<ContentItem> childrenArrayList = toc.getChildrenArrayList();
        if (childrenArrayList != null) {
            setContentItem((ContentItem) childrenArrayList.get(0).getPrimaryAssetList("live-page").get(0));
        }
    }


    /**
     * Parameter order is usage, book id, id from DeviceUtils.getAltelinID.
     */
    private void writeSubjectProductiveUsage() {
        String[] params = new String[3];
        params[0] =  Integer.toString(getProductiveUsage(tocParentNode));
        params[1] = currentBook.getBookId();
        params[2] = DeviceUtils.getAltelinID(this, "NEW_CONTENT");
        BookUsageTableManager manager = new BookUsageTableManager(context);
        manager.updateUsageTask(params);
    }

    /**
     * Averages usage over a subtree. Each node starts from its own stored status, or 0, adds the
     * recursive usage of every child and every asset, then divides by the number of children plus
     * the assets whose types are listed below. Status 0 with children at 50 and 100 and one
     * live-page asset at 30 gives (0+50+100+30)/3 = 60, using integer division. Assets of other
     * types add usage but not count.
     */
    private int getProductiveUsage(ContentItem parentItem){
        int usage = 0;
        ProductiveUsageEntry usageEntry = ProductiveUsageEntry.getProductiveUsage(TopicBrowserActivity.this, parentItem.getUri(),
                AltelinCatalog.getinstance().getCurrentBook().getBookId());
        if(usageEntry == null)
            usage = 0;
        else
            usage = (int) usageEntry.status;
        int assetCount = 0;
        for(ContentItem item : parentItem.getChildrenArrayList()){
            usage += getProductiveUsage(item);
        }
        for(ContentItem item : parentItem.getAssetArrayList()){
            usage += getProductiveUsage(item);
            if(item.getType().equalsIgnoreCase("live-page") || item.getType().equalsIgnoreCase("header")
                    || item.getType().equalsIgnoreCase("assessment-insti-tests") || item.getType().equalsIgnoreCase("assessment-quiz") || item.getType().equalsIgnoreCase("assessment-iit") ||
                    item.getType().equalsIgnoreCase("assessment-practice-tests") || item.getType().equalsIgnoreCase("assessment-subjective-test") || item.getType().equalsIgnoreCase("assessment-mock")){
                assetCount +=1;
            }
        }
        int count = parentItem.getChildrenArrayList().size();
        count += assetCount;
        // A leaf with no children and no counted assets keeps its own status.
        if(count>0)
        usage = usage / (count);
        return usage;
    }

    /**
     * Entry point for opening an item. Inaccessible items, and local items that are not
     * downloaded, stop with a toast. Streamable items and weblinks without a file path need the
     * network: a dialog explains when it is down, and otherwise a progress dialog shows while
     * AssetManager fetches a link that arrives through onEvent. Everything else goes straight to
     * launchFile.
     */
    public synchronized void setContentItem(final ContentItem item) {
        // Not accessible
        //
        if (!item.isAccessible()) {
            Toast.makeText(TopicBrowserActivity.this, "Content not accessible", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!item.isStreamable() && !item.isDownloaded()) {
            Toast.makeText(TopicBrowserActivity.this, "Content not downloaded", Toast.LENGTH_SHORT).show();
            return;
        }

        // Because the new flag is cleared here, launchFile's copy of this block does not run again
        // for the same item.
        if (shouldLaunchAsset) {
            shouldLaunchAsset = false;

            // Turn off the new content flag
            //
            if (item.isNewContent()) {
                item.setNewContent(false);
                final ContentValues contentValues = getContentValues(item);

                int user_id = DeviceUtils.getUserID(this, "NEW_CONTENT");
                ContentResolver resolver = getContentResolver();
                resolver.update(ContentDynamicContentProvider.CONTENT_URI, contentValues,
                        "user_id = ? and book_id = ? and uri =? ", new String[]{user_id + "", item.getBookId(), item.getUri()});

                // Reduce the count for each of the parents
                //
                ContentItem ctItem = item;
                while (ctItem.getParentNode() != null) {
                    if (ctItem.getParentNode().getNoOfNewContent() > 1) {
                        ctItem.getParentNode().setNoOfNewContent(ctItem.getParentNode().getNoOfNewContent() - 1);
                    } else {
                        ctItem.getParentNode().setNoOfNewContent(0);
                        ctItem.getParentNode().setNewContent(false);
                    }
                    ctItem = ctItem.getParentNode();
                }
            }
        }

        ((IgnitorApplication) getApplication()).currentContextItem = item;

        // Check if streamable file
        //
        if (item.isStreamable()) {
            if (item.getFilePath() == null || item.getFilePath().isEmpty()) {
                if (!NetworkUtils.hasNetworkConectivity(this)) {
                    String msg = "Unable to connect internet. Please check your network connection";
                    showDialog(msg);
                    return;
                }

                showProgressDailog("Generating download link");
                AssetManager.getInstance().fetchDownloadUrl(new AssetManager.AssetInfo(item.getTargetId(), element_uri, item.getUri(), item.getGuid(), true));
            } else {
                launchFile(item.getFilePath(), item.getUri(), item.getType(), item, item.isPackage());
            }
        } else {
            // check if weblink
            if (item.getClassType() == ContentConstant.ContentTypes.WEBLINK && (item.getFilePath() == null || item.getFilePath().isEmpty())) {
                if (!NetworkUtils.hasNetworkConectivity(this)) {
                    String msg = "Unable to connect internet. Please check your network connection";
                    showDialog(msg);
                    return;
                }

                showProgressDailog("Generating download link");
                AssetManager.getInstance().fetchDownloadUrl(new AssetManager.AssetInfo(item.getTargetId(), element_uri, item.getUri(), item.getGuid(), true));
            } else {
                launchFile(item.getFilePath(), item.getUri(), item.getType(), item, item.isPackage());
            }
        }
        // The two no-network returns above skip this line, so the flag stays false until redrawUI
        // sets it again.
        shouldLaunchAsset = true;
    }

    /**
     * Only the new-content flag is written, so the provider update changes no other column.
     */
    private ContentValues getContentValues(ContentItem selectedItem) {
        ContentValues values = new ContentValues();
        values.put("is_new_content", selectedItem.isNewContent());
        return values;
    }

    /**
     * Called with a chosen chapter and its list position. It sets the two-digit index, so position
     * 4 gives "05", then redraws the topics for that chapter.
     */
    public void setCurrentParentNode(ContentItem currentParentNode, int pos) {
        this.tocCurrentParentNode = currentParentNode;
        if (pos + 1 < 10) {
            indexString = "0" + (pos + 1);
        } else {
            indexString = "" + (pos + 1);
        }
        drawChapterTopics(tocParentNode.getChildrenArrayList());
    }

    public boolean isReviewMode() {
        return isReviewMode;
    }

    /**
     * launchFile reads this to decide whether attempted assessments open with explanations.
     */
    public void setReviewMode(boolean isReviewMode) {
        this.isReviewMode = isReviewMode;
    }

    /**
     * Resets ChapterDrawer's shared tab selection to 0 and sets isActivityDestroyed, so a ReadDB
     * still running draws nothing. Page navigation history is cleared too.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ChapterDrawer.setTabSelected(0);
        isActivityDestroyed = true;

        if (PageNavigationHistory.getPgNavHistory() != null)
            PageNavigationHistory.getPgNavHistory().clear();
    }

    /**
     * Messages with what CONTENT_DOWNLOAD_CODE are filtered by book id and routed by type. Messages
     * with what VDO_DOWNLOAD_CODE update target rings with no book filter. Other values are ignored.
     */
    class AssetDownloadHandler extends Handler {
        /**
         * Progress arrives in arg1, the book id under "bookid" and the target under "target_guid".
         * online_asset updates the topic rings and package_asset updates the book ring, while
         * other types are ignored. Exceptions are printed and dropped.
         */
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == IgnitorApplication.CONTENT_DOWNLOAD_CODE) {

                    int progress = msg.arg1;
                    String intentBookId = msg.getData().getString("bookid", null);

                    if (!element_uri.equalsIgnoreCase(intentBookId)) {
                        return;
                    }

                    String normalizedTargetGuid = msg.getData().getString("target_guid", null);
                    String intentType = msg.getData().getString("type", null);

                    // Returns when a chapter drawer exists but has no chapter layout yet, because
                    // the rings are looked up inside that layout.
                    if (chapterDrawer != null && chapterDrawer.chapterLayout == null) {
                        return;
                    }

                    if (intentType != null && !intentType.isEmpty()) {
                        if (intentType.equalsIgnoreCase("online_asset")) {
                            updateProgressForTargetIds(normalizedTargetGuid, progress);
                        } else if (intentType.equalsIgnoreCase("package_asset")) {
                            updateBookProgressForBook(progress);
                        }
                    }
                } else if (msg.what == IgnitorApplication.VDO_DOWNLOAD_CODE) {
                    int progress = msg.arg1;
                    String normalizedTargetGuid = msg.getData().getString("target_guid", null);

                    updateProgressForTargetIds(normalizedTargetGuid, progress);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * The body is empty, so calls have no effect.
     */
    public void closeDrawers() {

    }

    /**
     * The body is empty, so the value is ignored.
     */
    public void setEnableDraw(boolean value) {

    }


}
