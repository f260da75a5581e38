/*
 * Shows the table of contents of the catalog's current book and opens a chosen entry in a viewer
 * that fits its type. On create, an accessible epub whose package is already stored locally goes
 * straight to TOCActivity. Any other book is loaded by the ReadDB task: it reads the book tree
 * through TocDbAdapter off the UI thread, parses rules and badges, saves an averaged usage figure,
 * and then builds or refreshes the recycler list. Row clicks come into handleContentItemOnClick,
 * which checks access, clears new-content markers up the tree, fetches a URL for streamable items
 * or weblinks that lack a path, and otherwise calls launchFile, which picks an activity by file
 * type or extension. Download progress and fetched URLs arrive through EventBus events, a local
 * broadcast and a Handler stored on the application; onResume registers all three and onPause
 * releases them.
 */
package com.altelin.ignitor;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.altelin.android.assetmanagement.AssetDownloadEvent;
import com.altelin.android.assetmanagement.AssetManager;
import com.altelin.android.constants.ContentConstant;
import com.altelin.android.constants.FileType;
import com.altelin.android.content.BookUsageTableManager;
import com.altelin.android.content.AltelinBook;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.content.html5apps.conceptmap.ConceptMap;
import com.altelin.android.content.providers.ContentDynamicContentProvider;
import com.altelin.android.datamanagers.AccessControlManager;
import com.altelin.android.datamanagers.BadgesInfoManager;
import com.altelin.android.datamanagers.TocDbAdapter;
import com.altelin.android.datamodels.AccessInfo;
import com.altelin.android.datamodels.BadgesInfo;
import com.altelin.android.lib.pojos.ProductiveUsageEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.NetworkUtils;
import com.altelin.android.lib.utils.ThirdPartyContentLauncher;
import com.altelin.common.app.assessment.AssessmentApplicationActivity;
import com.altelin.ignitor.adapters.ContentListAdapter;
import com.altelin.ignitor.adapters.ContentsRecyclerAdapter;
import com.altelin.ignitor.application.ContentItem;
import com.altelin.ignitor.application.IgnitorApplication;
import com.altelin.ignitor.config.Features;
import com.altelin.ignitor.video.VideoActivity;
import com.altelin.ignitorreader.ignitorlite.epub.BookController;
import com.altelin.lib.VdoStreamEvent;
import com.altelin.lib.WeblinkEvent;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.radaee.altelin.SimplePdfReaderActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

public class ContentsDisplayActivity extends AppCompatActivity {

    /**
     * Root node of the book tree. onCreate first builds it as a placeholder from catalog data.
     * ReadDB's background step then replaces it with the parent node read by TocDbAdapter, and
     * that replacement is what the list and the usage calculation use.
     */
    private ContentItem bookNode;
    /**
     * Created anew on every ReadDB run and null until the first run finishes its background step,
     * which is why the event handlers test it before use.
     */
    private TocDbAdapter mContentAdapter;
    private ProgressDialog mProgressDialog;
    /**
     * Gate for the new-content bookkeeping in handleContentItemOnClick. That method clears it on
     * entry and sets it back at its end. A 5-second delayed post and every onResume also set it
     * back.
     */
    private boolean shouldLaunchAsset = true;
    private AltelinBook altelinBook;
    private ProgressBar bookUsageProgress;
    private TextView bookUsageProgressText;
    private TextView bookName;
    private TextView bookGrade;
    /**
     * When true and an assessment was already attempted, launchFile asks the assessment screen to
     * open its explanations at the last attempt time.
     */
    private boolean isReviewMode = false;
    private AudioPlayer mAudioPlayer;
    /**
     * True from ReadDB's onPreExecute until its onPostExecute, so the download receiver and
     * onResume do not start a second load while one is running.
     */
    private boolean isAsyncRunning = false;
    /**
     * Badge data keyed by guid, filled by BadgesParser during the background load and passed to
     * the recycler adapter in initUI.
     */
    private HashMap<String, ArrayList<String>> guidAwardMap;
    private HashMap<String, String> guidActionMap;
    /**
     * Set just before a viewer activity is started for an item without a password; onResume only
     * starts a reload while this is false.
     */
    private boolean cameOutFromPlayer;
    private ImageView bookCover;
    /**
     * Dialog for the "opening link" waits. It is kept apart from mProgressDialog, which only
     * ReadDB uses, so the event handlers can close one without touching the other.
     */
    private ProgressDialog pDial;
    /**
     * The default "-" means no class; initUI shows the "Class" label only for a value that is
     * non-null, not "-" and not empty.
     */
    private String grade = "-";
    private RecyclerView contentsRecycler;
    private ContentsRecyclerAdapter contentsRecyclerAdapter;
    private ContentListAdapter contentListAdapter;

    /**
     * Registered in onResume for the download-finished action. On each broadcast, if the book is
     * an epub whose package now has a local location, it is handed to launchEpub. Otherwise ReadDB
     * runs again in redraw mode, unless a load is already running, so the list picks up the new
     * download state.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // if book type is epub and its package is already available locally.
            if (AssetManager.getInstance().getBookPackageLocation(altelinBook.getBookId()) != null && altelinBook.getBookType().equalsIgnoreCase("epub")) {
                // The package location is looked up a second time here rather than reusing the
                // value from the check above.
                launchEpub(AssetManager.getInstance().getBookPackageLocation(altelinBook.getBookId()));
            } else {
                if (!isAsyncRunning) {
                    // reDraw true makes onPostExecute call refreshUI, which updates the adapter
                    // that already exists instead of creating views again.
                    new ReadDB(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }
    };
    private TextView collapsedTitle;

    @Override
    protected void onDestroy() {
        // Both the link dialog and the loading dialog are closed before the activity is torn down;
        // either may be showing if the screen closes mid-load.
        removeProgressDialog();
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before any content is set, which is why this comes
        // ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contents_display);
        setTitle(null);
        GoogleAnalyticsLogger.sendScreenView(this, this.getClass().getSimpleName());
        collapsedTitle = (TextView) findViewById(R.id.toolbar_title);
        final CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setCollapsedTitleTextAppearance(R.style.collapsedappbar);
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        // Shows the book name in the custom toolbar title only while the app bar is fully
        // collapsed, and blanks it again as soon as the bar starts to expand.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The total scroll range is read once, on the first callback. For example, with a
                // range of 300 an offset of -300 sums to 0, so the bar counts as collapsed. An
                // offset of -120 gives 180, so the else branch runs.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                if (scrollRange + verticalOffset == 0) {
                    collapsedTitle.setText(altelinBook.getDisplayName());
                    collapsedTitle.setGravity(Gravity.CENTER);
                    isShow = true;

                } else if (isShow) {
                    // isShow ensures the titles are blanked only once per expand, not on every
                    // offset change while scrolling.
                    collapsingToolbarLayout.setTitle(" ");
                    collapsedTitle.setText(" ");
                    isShow = false;
                }
            }
        });
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The book comes from the catalog's current book in both branches, whatever the "book_id"
        // extra holds.
        if (getIntent().getStringExtra("book_id") == null) {
            altelinBook = AltelinCatalog.getinstance().getCurrentBook();
        } else {
            altelinBook = AltelinCatalog.getinstance().getCurrentBook();
        }
        // Placeholder node so bookNode already has a name, ids and icon before ReadDB replaces it
        // with the loaded tree.
        bookNode = new ContentItem();
        bookNode.setName(altelinBook.getDisplayName());
        bookNode.setUri(altelinBook.getBookId());
        bookNode.setIcon(altelinBook.getIcon());
        bookNode.setBookId(altelinBook.getBookId());
        bookNode.setType("subject");

        // The direct epub route needs all three conditions: an epub type in any case, access to
        // the book id, and a local package location. launchEpub finishes this activity, so no list
        // is ever built on that path.
        if (altelinBook.getBookType().equalsIgnoreCase("epub") && AccessControlManager.hasAccess(altelinBook.getBookId()) && AssetManager.getInstance().getBookPackageLocation(altelinBook.getBookId()) != null) {
            launchEpub(AssetManager.getInstance().getBookPackageLocation(altelinBook.getBookId()));
        } else {
            // reDraw false makes onPostExecute call initUI, which creates the recycler and its
            // adapter; refreshUI and reloadAdapter depend on those existing.
            new ReadDB(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }


    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow is routed through onBackPressed so it also closes any audio
        // player.
        onBackPressed();
        return true;
    }

    /**
     * Marks the catalog as holding a package and records its path, then opens TOCActivity with the
     * path and the direct-launch flag and finishes this activity. It is called both from onCreate
     * and from the download receiver.
     */
    private void launchEpub(String bookPackageLocation) {
        Intent toc = new Intent(getApplicationContext(), TOCActivity.class);
        AltelinCatalog.getinstance().setPackage(true);
        AltelinCatalog.getinstance().setContentItemPath(bookPackageLocation);
        BookController bookController = new BookController(bookPackageLocation, true);
        toc.putExtra("bookpath", bookPackageLocation);
        toc.putExtra("DIRECT_LAUNCH_FROM_SHELF", true);
        // CLEAR_TOP removes any activities above an existing TOCActivity in the task, and NEW_TASK
        // is there because the intent is built with the application context.
        toc.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(toc);
        finish();
    }


    /**
     * Saves the book-level usage as three strings in this order: the averaged usage of bookNode,
     * the book id, and the device id. It runs after ReadDB has replaced bookNode, so the average
     * covers the whole loaded tree.
     */
    private void writeSubjectProductiveUsage() {
        String data[] = {Integer.toString(getProductiveUsage(bookNode)), altelinBook.getBookId(), DeviceUtils.getAltelinID(this, "NEW_CONTENT")};
        BookUsageTableManager bookUsageTableManager = new BookUsageTableManager(this);
        bookUsageTableManager.updateUsageTask(data);
    }


    /**
     * Recursive average of usage over a node's subtree. The numerator is the node's own saved
     * status plus the result of every child and every asset. The divisor counts the children plus
     * only those assets whose type is in the list below. Example: own status 0, children returning
     * 80 and 40, one "assessment-quiz" asset returning 60 gives 180 / 3 = 60. A leaf with nothing
     * under it returns its own status.
     */
    private int getProductiveUsage(ContentItem contentItem) {
        int usage = 0;
        int itemCount = 0;
        // The entry is looked up by the item's uri and the catalog's current book id; when no
        // entry exists, the item counts as 0.
        ProductiveUsageEntry entry = ProductiveUsageEntry.getProductiveUsage(this, contentItem.getUri(), AltelinCatalog.getinstance().getCurrentBook().getBookId());
        if (entry == null) {
            usage = 0;
        } else {
            // The status is cast to int, so any fraction is dropped before summing.
            usage = (int) entry.status;
        }
        for (ContentItem child : contentItem.getChildrenArrayList()) {
            usage += getProductiveUsage(child);
        }
        for (ContentItem child : contentItem.getAssetArrayList()) {
            usage += getProductiveUsage(child);
            // Only assets of these types, compared without case, add to the divisor; assets of any
            // other type still add their usage to the sum.
            if (child.getType().equalsIgnoreCase("live-page") ||
                    child.getType().equalsIgnoreCase("header") ||
                    child.getType().equalsIgnoreCase("assessment-insti-tests") ||
                    child.getType().equalsIgnoreCase("assessment-quiz") ||
                    child.getType().equalsIgnoreCase("assessment-iit") ||
                    child.getType().equalsIgnoreCase("assessment-practice-tests") ||
                    child.getType().equalsIgnoreCase("assessment-subjective-test") ||
                    child.getType().equalsIgnoreCase("assessment-mock")) {
                itemCount++;
            }

        }
        int itemSize = contentItem.getChildrenArrayList().size() + itemCount;
        // Skips the division for a node with no children and no counted assets, which avoids
        // dividing by zero. Integer division truncates, so 100 over 3 items gives 33.
        if (itemSize > 0) {
            usage = usage / itemSize;
        }
        return usage;
    }

    /**
     * Read by launchFile when it builds the assessment intent.
     */
    public boolean isReviewMode() {
        return isReviewMode;
    }

    public void setReviewMode(boolean reviewMode) {
        this.isReviewMode = reviewMode;
    }

    /**
     * Public so rows and other callers can force a full redraw; notifyDataSetChanged rebinds every
     * visible row. It needs initUI to have created the recycler first.
     */
    public void reloadAdapter() {
        contentsRecycler.invalidate();
        contentsRecyclerAdapter.notifyDataSetChanged();
    }

    /**
     * Runs on ReadDB's background thread. It reads rules.json and badges.json from the book's
     * folder, and gives each parser the guid-to-item map from the freshly read TocDbAdapter, so it
     * has to follow readData.
     */
    private void evaluateRulesAndBadges() {

        String ruleJson = altelinBook.getBookFilePath() + "/rules.json";
        RulesParser rp = new RulesParser(ruleJson, altelinBook.getBookId(), this, mContentAdapter.getmGuidContentItemMap());
        guidActionMap = rp.getGuidActionMap();

        String badgesJson = altelinBook.getBookFilePath() + "/badges.json";
        BadgesParser badgesParser = new BadgesParser(badgesJson, altelinBook.getBookId(), this, mContentAdapter.getmGuidContentItemMap());
        guidAwardMap = badgesParser.getGuidBadgeMap();

    }

    /**
     * First-load view setup, called on the UI thread from onPostExecute. It binds the header
     * fields, then builds the recycler with the loaded tree, the package path and the badge map.
     */
    private void initUI() {
        bookCover = (ImageView) findViewById(R.id.book_cover);
        bookName = (TextView) findViewById(R.id.book_name);
        bookGrade = (TextView) findViewById(R.id.book_grade);
        bookUsageProgress = (ProgressBar) findViewById(R.id.book_usage_progress);
        bookUsageProgressText = (TextView) findViewById(R.id.book_usage_progress_text);
        String publisher = altelinBook.getPublisher().toString();
        // Books from the three listed publisher values get a publisher icon; every other book gets
        // an icon chosen by subject.
        int bookIconId = publisher.equalsIgnoreCase("madhubun") || publisher.equalsIgnoreCase("nsh") || publisher.equalsIgnoreCase("schand") ? getBookIconIdByPublisher(altelinBook.getPublisher()) : getBookIconId(altelinBook.getSubject());
        bookCover.setImageResource(bookIconId);
        bookName.setText(bookNode.getName());
        // The usage is cast to int both for the bar and for the text, so 42.7 shows as 42 and "42%
        // Complete".
        bookUsageProgress.setProgress((int) bookNode.getProductiveUsage());
        bookUsageProgressText.setText((int) bookNode.getProductiveUsage() + "% Complete");
        grade = altelinBook.getAcademicClass();
        if (grade != null && !grade.equalsIgnoreCase("-") && !grade.isEmpty()) {
            bookGrade.setText("Class " + grade);
        }

        contentsRecycler = (RecyclerView) findViewById(R.id.contents_recycler);
        contentsRecyclerAdapter = new ContentsRecyclerAdapter(this, bookNode, mContentAdapter.getBookPackagePath(), guidAwardMap);
        contentsRecycler.setAdapter(contentsRecyclerAdapter);
        contentsRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // With no item animator, rows that receive progress updates are redrawn in place without
        // change animations.
        contentsRecycler.setItemAnimator(null);

    }

    /**
     * The name is trimmed and lower-cased before matching; any other value falls back to the
     * default book icon.
     */
    private int getBookIconIdByPublisher(String publisher) {
        switch (publisher.trim().toLowerCase()) {
            case "madhubun":
                return R.drawable.madhubun;
            case "nsh":
                return R.drawable.new_saraswati_house;
            case "schand":
                return R.drawable.schand;
            default:
                return R.drawable.default_book_icon;
        }
    }

    /**
     * The subject is matched after trimming and lower-casing, so "Maths " and "mathematics" both
     * map to the maths icon; unknown subjects get the default icon.
     */
    private int getBookIconId(String subject) {
        switch (subject.trim().toLowerCase()) {
            case "english":
                return R.drawable.english_book_icon;

            case "mathematics":
            case "maths":
                return R.drawable.maths_book_icon;

            case "social":
                return R.drawable.social_book_icon;

            case "science":
                return R.drawable.science_book_icon;

            case "history":
                return R.drawable.history_book_icon;

            case "economics":
                return R.drawable.economics_book_icon;

            case "geography":
                return R.drawable.geography_book_icon;

            case "biology":
                return R.drawable.biology_book_icon;

            case "physics":
                return R.drawable.physics_book_icon;

            case "chemistry":
                return R.drawable.chemistry_book_icon;

            case "hindi":
                return R.drawable.hindi_book_icon;

            default:
                return R.drawable.default_book_icon;
        }


    }

    /**
     * Hands the newly read tree to the adapter that already exists; only valid after initUI has
     * run at least once.
     */
    private void refreshUI() {
        contentsRecyclerAdapter.setBookNode(bookNode);
    }

    /**
     * Tells the user why a book is closed; any status other than these three shows nothing.
     */
    private void handleAccessInfoExpiry(AccessInfo accessInfo) {
        switch (accessInfo.getAccessForGuid()) {
            case EXPIRED:
                makeToast("This book has expired");
                break;
            case NOT_STARTED:
                makeToast("This book license is not started yet");
                break;
            case NOT_LICENSED:
                makeToast("This book is not licensed");
                break;

        }
    }

    private void makeToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onPause() {
        // The application's progress handler reference is cleared so download messages stop
        // reaching this instance while it is paused.
        super.onPause();
        ((IgnitorApplication) getApplicationContext()).bookDownloadProgress = null;
        // Mirrors the registrations made in onResume; the receiver must be unregistered here
        // because onResume registers it again each time.
        EventBus.getDefault().unregister(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reopens the launch gate in case a delayed reset was still pending when the screen was
        // left.
        shouldLaunchAsset = true;
        BadgesInfoManager badgesInfoManager = new BadgesInfoManager();
        // Badges for the book are fetched on every resume; showBadgesToasts toasts each one and
        // then saves it as notified.
        ArrayList<BadgesInfo> badges = (ArrayList) badgesInfoManager.getBadges(altelinBook.getBookId());
        showBadgesToasts(badges);

        // Checked first so the subscriber is never registered twice with EventBus.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("com.altelin.download.finished"));

        ((IgnitorApplication) getApplicationContext()).bookDownloadProgress = new AssetDownloadHandler();

        // The catalog's current book may have been changed by another screen while this one was
        // hidden.
        String currentBookId = AltelinCatalog.getinstance().getCurrentBook().getBookId();


        // A resume for the same book returns here, so the list is only reloaded when the catalog
        // points at a different book.
        if (altelinBook != null && altelinBook.getBookId().equals(currentBookId)) {
            return;
        }

        // A reload is started only when no load is running and no viewer was launched from this
        // screen.
        if (!isAsyncRunning && !cameOutFromPlayer) {
            cameOutFromPlayer = false;
            new ReadDB(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Coming back from a stopped state finishes this instance and starts a new one with the same
     * intent, so the book is read again through onCreate.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        finish();
        startActivity(getIntent());
    }

    /**
     * Loads the book tree on the thread pool. onPreExecute shows the loading dialog on the UI
     * thread, doInBackground reads the database and parses rules and badges, and onPostExecute
     * checks access, saves usage and then draws the list in one of two ways depending on reDraw.
     */
    private class ReadDB extends AsyncTask<Void, Void, Void> {
        boolean reDraw = false;

        private ReadDB(boolean reDraw) {
            super();
            this.reDraw = reDraw;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // One dialog is created and reused by later runs.
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(ContentsDisplayActivity.this);
            }
            mProgressDialog.setMessage("Loading content...");
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
            // Set on the UI thread before the background step starts, so checks made right after
            // executeOnExecutor already see a running load.
            isAsyncRunning = true;

        }

        @Override
        protected Void doInBackground(Void... params) {
            // The book's access cache is built only when it does not exist yet.
            if (altelinBook.getAccessInfoCacheMap() == null) {
                altelinBook.buildCache();
            }

            // The adapter and bookNode are replaced from the background thread; onPostExecute
            // reads them afterwards on the UI thread.
            mContentAdapter = new TocDbAdapter(ContentsDisplayActivity.this, altelinBook);
            mContentAdapter.readData();
            bookNode = mContentAdapter.getParentNode();
            AltelinCatalog.getinstance().buildAccessinfoCache(altelinBook, false);
            evaluateRulesAndBadges();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (mProgressDialog != null)
                mProgressDialog.dismiss();
            // For an inaccessible book, a toast gives the reason, but usage is still saved and the
            // list is still drawn.
            if (!bookNode.isAccessible()) {
                AccessInfo accessInfo = AccessControlManager.getAccessData(bookNode.getBookId());
                handleAccessInfoExpiry(accessInfo);
            }
            writeSubjectProductiveUsage();
            if (reDraw)
                refreshUI();
            else
                initUI();
            isAsyncRunning = false;
        }
    }

    /**
     * A null list means there is nothing to show. Each badge gets its own long toast, and then the
     * whole list is saved as notified.
     */
    private void showBadgesToasts(ArrayList<BadgesInfo> badges) {
        if (badges == null) return;
        for (int i = 0; i < badges.size(); i++) {
            Toast.makeText(this, "Congrats!! you got " + badges.get(i).badge_name, Toast.LENGTH_LONG).show();
        }
        updateBadges(badges);
    }

    private void updateBadges(ArrayList<BadgesInfo> badges) {
        for (BadgesInfo badgesInfo : badges) {
            BadgesInfoManager badgesInfoManager = new BadgesInfoManager();
            // Each badge is flagged as notified before it is saved, so the saved state records
            // that the user has been told.
            badgesInfo.is_notified = 1;
            badgesInfoManager.update(badgesInfo);
        }
    }

    /**
     * EventBus delivers this by its parameter type. A null url closes the link dialog and stops.
     * Otherwise the item with the event's guid gets the url as its file path and is launched.
     * Because the path is now set, a later click on a weblink goes straight to launchFile without
     * another fetch.
     */
    public void onEvent(WeblinkEvent wLinkEvent) {
        if (wLinkEvent.url == null) {
            removeProgressDialog();
            return;
        }

        if (mContentAdapter != null) {
            HashMap<String, ContentItem> linkNodes = mContentAdapter.getmGuidContentItemMap();
            // The guid map belongs to the latest TocDbAdapter, so events that come in before the
            // first load has finished are dropped.
            if (linkNodes == null) return;

            if (linkNodes.containsKey(wLinkEvent.guid)) {
                ContentItem weblinkNode = linkNodes.get(wLinkEvent.guid);
                weblinkNode.setFilePath(wLinkEvent.url);
                removeProgressDialog();
                launchFile(wLinkEvent.url, weblinkNode.getUri(), weblinkNode.getType(), weblinkNode, weblinkNode.isPackage());

            }
        }
    }

    /**
     * Same flow for streamed video, except the item's file path is left unchanged. The video id
     * goes in as launchFile's uri, and for a streamable item launchFile keeps it as the logical
     * path. The video-cipher branch then uses that path as VDO_ID when the item's own file path is
     * empty.
     */
    public void onEvent(VdoStreamEvent vdoStraemEvent) {
        if (vdoStraemEvent.vdoId == null) {
            removeProgressDialog();
            return;
        }

        if (mContentAdapter != null) {
            HashMap<String, ContentItem> linkNodes = mContentAdapter.getmGuidContentItemMap();
            if (linkNodes == null) return;

            if (linkNodes.containsKey(vdoStraemEvent.guid)) {
                ContentItem weblinkNode = linkNodes.get(vdoStraemEvent.guid);
                removeProgressDialog();
                launchFile(vdoStraemEvent.vdoId, weblinkNode.getUri(), weblinkNode.getType(), weblinkNode, weblinkNode.isPackage());

            }
        }
    }


    /**
     * Handles download events in two parts. First, on the UI thread, an event whose target is this
     * book updates book progress, and any other target goes to the adapter's postUpdate. Then, for
     * events of this book only, each status shows its own toast or row update. Any exception in
     * the second part is printed and ignored.
     */
    public void onEvent(final AssetDownloadEvent event) {

        if (event == null) return;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (altelinBook.getBookId().equalsIgnoreCase(event.targetId)) {
                    updateBookDownloadProgress(event.progress);

                } else {

                    if (contentsRecyclerAdapter != null) {
                        contentsRecyclerAdapter.postUpdate(event);
                    }

                }
            }
        });
        try {
            // The status handling below applies only to events whose book id equals this book's,
            // compared without case.
            if (!altelinBook.getBookId().equalsIgnoreCase(event.bookId)) return;
            if (event.status.equals(AssetDownloadEvent.Status.DOWNLOAD_INITIATED)) {
                // The download queue is updated on the thread that delivered the event, before the
                // UI work is posted.
                mContentAdapter.setDownloadQueue();
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (event.guid != null && mContentAdapter != null) {
                            ContentItem item = mContentAdapter.getmGuidContentItemMap().get(event.guid);
                            if (item != null) {
                                makeToast("Download initiated for " + item.getName());
                                contentsRecyclerAdapter.updateStatus(item);
                            }
                        }
                        // A book-level target starts at 1%; for any other target, both the target
                        // progress and the adapter row are set to show the download has begun.
                        if (altelinBook.getBookId().equalsIgnoreCase(event.targetId)) {
                            updateBookProgressForBook(1);
                        } else {
                            updateProgressForTargetIds(event.targetId, 1);// make progress 1%
                            if (contentsRecyclerAdapter != null) {
                                Log.d("Main Activity", event.guid + " : " + event.targetId + " : " + String.valueOf(event.progress));
                                contentsRecyclerAdapter.updateProgress(event.guid, event.progress, event.status.toString());
                            }
                        }
                    }
                });

            } else if (event.status.equals(AssetDownloadEvent.Status.DOWNLOAD_PROGRESS)) {
                // Progress events are only logged here; their row updates come from the postUpdate
                // call above.
                Log.d("Main Activity", event.guid + " : " + event.targetId + " : " + String.valueOf(event.progress));

            } else if (event.status.equals(AssetDownloadEvent.Status.DOWNLOAD_COMPLETED)) {
                Log.d("Main Activity", event.guid + " : " + event.targetId + " : " + String.valueOf(event.progress));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (contentsRecyclerAdapter != null) {
                            contentsRecyclerAdapter.updateProgress(event.guid, event.progress, event.status.toString());
                        }
                    }
                });
            } else if (event.status.equals(AssetDownloadEvent.Status.DOWNLOAD_FAILED)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        makeToast("Content Not Available");
                    }
                });
            } else if (event.status.equals(AssetDownloadEvent.Status.NO_NETWORK)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        makeToast("Network not available");
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateBookDownloadProgress(int progress) {
    }

    private void updateBookProgressForBook(int progress) {
    }

    /**
     * One dialog is reused. It can be cancelled with back but not by touching outside, and it is
     * shown only if it is not already showing, so calling again while it is open just changes the
     * message.
     */
    private void showProgressDailog(String message) {
        if (pDial == null)
            pDial = new ProgressDialog(this);
        pDial.setMessage(message);
        pDial.setCancelable(true);
        pDial.setCanceledOnTouchOutside(false);
        if (pDial != null && !pDial.isShowing()) {
            pDial.show();
        }
    }

    /**
     * Dismiss is called whenever the dialog exists, even if it is not showing.
     */
    private void removeProgressDialog() {
        if (pDial != null) {
            pDial.dismiss();
        }
    }

    private void updateProgressForTargetIds(String targetId, int progress) {
    }


    /*Receives download progress messages for the current book*/
    class AssetDownloadHandler extends Handler {
        /**
         * Receives messages through the Handler that onResume stores on the application.
         * CONTENT_DOWNLOAD_CODE carries progress in arg1 and bookid, target_guid and type in the
         * data bundle, and only messages for this book go on. An "online_asset" type updates a
         * target, and "package_asset" updates the whole book. VDO_DOWNLOAD_CODE updates a target
         * without checking the book. Exceptions are printed and swallowed.
         */
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == IgnitorApplication.CONTENT_DOWNLOAD_CODE) {
                    int progress = msg.arg1;
                    String bookId = msg.getData().getString("bookid", null);
                    if (!bookNode.getBookId().equalsIgnoreCase(bookId))
                        return;
                    String targetGuid = msg.getData().getString("target_guid", null);
                    String type = msg.getData().getString("type", null);
                    // Content messages with no type are ignored, because the type decides which
                    // progress to update.
                    if (type == null || type.isEmpty())
                        return;
                    if (type.equalsIgnoreCase("online_asset")) {
                        updateProgressForTargetIds(targetGuid, progress);
                    } else if (type.equalsIgnoreCase("package_asset")) {
                        updateBookProgressForBook(progress);
                    }
                } else if (msg.what == IgnitorApplication.VDO_DOWNLOAD_CODE) {
                    int progress = msg.arg1;
                    String targetGuid = msg.getData().getString("target_guid", null);
                    updateProgressForTargetIds(targetGuid, progress);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Entry point for row clicks. Access is checked first, then download state; streamable items
     * need no download. Then the new-content markers are cleared, the item is stored as the
     * application's current item, and one of three routes opens it: a URL fetch for streamable
     * items without a path, a URL fetch for weblinks without a path, or launchFile directly.
     */
    public synchronized void handleContentItemOnClick(ContentItem currentContextItem) {
        if (!currentContextItem.isAccessible()) {
            Toast.makeText(this, "Content not accessible", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!currentContextItem.isStreamable() && !currentContextItem.isDownloaded()) {
            Toast.makeText(this, "Content not downloaded", Toast.LENGTH_SHORT).show();
            return;
        }
        if (guidAwardMap.containsKey(currentContextItem)) {
            Toast.makeText(this, "Content is locked", Toast.LENGTH_SHORT).show();
        }

        // The gate keeps the provider write and the parent count updates from running again for
        // clicks that come in while it is closed.
        if (shouldLaunchAsset) {
            shouldLaunchAsset = false;

            // The delayed post reopens the gate after 5 seconds even if the method returns early
            // on a network failure.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    shouldLaunchAsset = true;
                }
            }, 5000);

            // The item's new flag is cleared, and the cleared value is written to the provider row
            // that matches the user, book and uri.
            if (currentContextItem.isNewContent()) {
                //get new ContentValues
                ContentValues newCv = getNewContentValues(currentContextItem);
                int user_id = DeviceUtils.getUserID(this, "NEW_CONTENT");
                // The three selection arguments fill the placeholders in order: user id as a
                // string, then book id, then uri.
                getContentResolver().update(ContentDynamicContentProvider.CONTENT_URI, newCv, "user_id = ? and book_id = ? and uri =? ", new String[]{user_id + "", currentContextItem.getBookId(), currentContextItem.getUri()});
                ContentItem parent = currentContextItem;
                // Walks up to the root, lowering each ancestor's new-content count by one.
                // Example: a parent at 3 goes to 2 and keeps its flag, and a parent at 1 goes to 0
                // and its flag is cleared. The count never drops below 0.
                while (parent.getParentNode() != null) {
                    if (parent.getParentNode().getNoOfNewContent() > 1) {
                        parent.getParentNode().setNoOfNewContent(parent.getParentNode().getNoOfNewContent() - 1);
                    } else {
                        parent.getParentNode().setNoOfNewContent(0);
                        parent.getParentNode().setNewContent(false);
                    }
                    parent = parent.getParentNode();
                }
            }
        }

        ((IgnitorApplication) getApplication()).currentContextItem = currentContextItem;
        String filePath = null;
        // A streamable item with no stored path needs a URL first. When the network is up, a fetch
        // is started and the matching onEvent handler opens the item once it finds the guid;
        // without network, a toast is shown and nothing opens.
        if (currentContextItem.isStreamable()) {
            if (currentContextItem.getFilePath() == null || currentContextItem.getFilePath().isEmpty()) {
                if (NetworkUtils.hasNetworkConectivity(this)) {
                    showProgressDailog("Opening video link");
                    AssetManager.getInstance().fetchDownloadUrl(new AssetManager.AssetInfo(currentContextItem.getTargetId(),
                            currentContextItem.getBookId(), currentContextItem.getUri(), currentContextItem.getGuid(), true));
                } else {
                    showDialog("Unable to connect internet. Please check your network connection");
                    return;
                }
            } else {
                filePath = currentContextItem.getFilePath();
                launchFile(filePath, currentContextItem.getUri(), currentContextItem.getType(), currentContextItem, currentContextItem.isPackage());
            }
        } else if (currentContextItem.getClassType() == ContentConstant.ContentTypes.WEBLINK && (currentContextItem.getFilePath() == null || currentContextItem.getFilePath().isEmpty())) {
            if (NetworkUtils.hasNetworkConectivity(this)) {
                showProgressDailog("Opening weblink");
                AssetManager.getInstance().fetchDownloadUrl(new AssetManager.AssetInfo(currentContextItem.getTargetId(),
                        currentContextItem.getBookId(), currentContextItem.getUri(), currentContextItem.getGuid(), true));
            } else {
                showDialog("Unable to connect internet. Please check your network connection");
                return;
            }
        } else {
            launchFile(currentContextItem.getFilePath(), currentContextItem.getUri(), currentContextItem.getType(), currentContextItem, currentContextItem.isPackage());
        }
        // Reopens the gate once the click has been handled without an early return.
        shouldLaunchAsset = true;
    }


    /**
     * Picks a viewer for the item and starts it. Virtual nodes, third-party items and headers
     * return early. The branches are checked in order and the first match wins; each tests the
     * declared file type first and then the path's extension. Example: an item with no file type
     * whose path ends in ".pdf" opens SimplePdfReaderActivity. Except for MP3, which plays in-app,
     * every match goes through the shared launch code at the end.
     */
    public void launchFile(String uri, String contentId, String contentType, final ContentItem item, boolean isPackage) {

        if (item.isVirtualNode())
            return;
        // Any audio that is playing stops before anything new opens.
        resetAudioPlayer();

        Intent in = null;
        String logicalPath = uri;

        if (contentType.equalsIgnoreCase("thirdparty")) {
            ThirdPartyContentLauncher.launch(this, item.getExtras());
            return;
        }
        if (item.getType().equalsIgnoreCase("header")) {
            return;
        }
        // Streamable items and weblinks keep the given uri as their path. Every other item gets
        // its full path by joining the parent path and the file path, and the catalog records the
        // package flag and content path that the web and flash branches read later.
        if (item.isStreamable() || item.getType().equalsIgnoreCase("weblink")) {
        } else {
            logicalPath = item.getParentPath() + item.getFilePath();
            AltelinCatalog.getinstance().setPackage(isPackage);
            AltelinCatalog.getinstance().setContentItemPath(item.getParentPath());
        }

        // Video-cipher items send the file path as VDO_ID; when that path is empty, the logical
        // path, which holds the streamed id, is sent instead.
        if (item.getFileType() != null && item.getFileType().equals(FileType.VIDEO_CIPHER)) {
            in = new Intent(this, VideoCipherActivity.class);
            in.putExtra("VDO_ID", item.getFilePath());
            if (item.getFilePath() == null || item.getFilePath().isEmpty()) {
                in.putExtra("VDO_ID", logicalPath);
            }
            in.putExtra("guid", item.getGuid());
            in.putExtra("CONTENT_URI", item.getUri());
            in.putExtra("BOOK_ID", item.getBookId());
        } else if ((item.getFileType() != null && item.getFileType().equals(FileType.ELP)) || logicalPath.endsWith(".elp") || item.getClassType().equals(ContentConstant.ContentTypes.LIVE_PAGE)) {
            Intent i = new Intent(this, AltelinSWFPlayerActivity.class);
            i.putExtra("IS_ALTELIN", true);
            i.putExtra("CONTENT_ID", contentId);
            i.setData(Uri.parse(logicalPath));
            i.putExtra("content_type", contentType);
            in = i;
        } else if ((item.getFileType() != null && item.getFileType().equals(FileType.PDF)) || logicalPath.endsWith(".pdf")) {
            Intent intpdf = new Intent(this, SimplePdfReaderActivity.class);
            intpdf.putExtra("IS_ALTELIN", true);
            intpdf.putExtra("CONTENT_ID", contentId);
            intpdf.setData(Uri.parse(logicalPath));
            intpdf.putExtra("content_type", contentType);
            in = intpdf;
        } else if ((item.getFileType() != null && item.getFileType().equals(FileType.IGN)) || logicalPath.endsWith(".ign")) {
            // ".ign" video opens only when the video feature is on; otherwise a toast is shown and
            // nothing opens.
            if (!Features.isVideoEnabled()) {
                Toast.makeText(ContentsDisplayActivity.this, R.string.feature_disabled, Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intpdf = new Intent(this, VideoActivity.class);
            intpdf.setData(Uri.parse(logicalPath));
            intpdf.putExtra("LAUNCH_FILE_PATH", logicalPath);
            intpdf.putExtra("CONTENT_ID", contentId);
            intpdf.putExtra("content_type", contentType);

            in = intpdf;
        } else if ((item.getFileType() != null && item.getFileType().equals(FileType.ECM)) || logicalPath.endsWith(".ecm")) {
            Intent conceptmap = new Intent(this, ConceptMap.class);
            conceptmap.setData(Uri.parse(logicalPath));
            conceptmap.putExtra("LAUNCH_FILE_PATH", logicalPath);
            conceptmap.putExtra("CONTENT_ID", contentId);
            conceptmap.putExtra("content_type", contentType);
            in = conceptmap;
        } else if (item.getClassType().equals(ContentConstant.ContentTypes.WEBLINK) || logicalPath.contains("youtube.com") || logicalPath.contains(".html") || logicalPath.contains(".htm") || (item.getFileType() != null && item.getFileType().equals(FileType.URL))) {
            in = new Intent(this, SafeBrowserActivity.class);
            in.putExtra("IS_ALTELIN", true);
            in.putExtra("BOOK_FILE_PATH", altelinBook.getBookFilePath());
            in.putExtra("CONTENT_FILE_PATH", AltelinCatalog.getinstance().getContentPath());
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            in.putExtra("BOOK_ID", altelinBook.getBookId());
            in.putExtra("CONTENT_ID", contentId);
            in.putExtra("content_type", contentType);
            in.setData(Uri.parse(logicalPath));
            in.putExtra("user_id", DeviceUtils.getUserID(IgnitorApplication.getInstance(), getClass().getName()));
        } else if ((item.getFileType() != null && item.getFileType().equals(FileType.MP3)) || logicalPath.endsWith(".mp3")) {
            // MP3 plays inside this screen and returns at once, so no usage broadcast is sent and
            // no activity starts.
            mAudioPlayer = new AudioPlayer(this, item, item.getName(), logicalPath);
            mAudioPlayer.initialize();
            mAudioPlayer.start();
            return;
        } else if ((item.getFileType() != null && item.getFileType().equals(FileType.MP4)) || logicalPath.endsWith(".mp4") || logicalPath.endsWith(".flv") || logicalPath.endsWith(".wmv") || logicalPath.endsWith(".x-flv") || logicalPath.endsWith(".webm") || logicalPath.endsWith(".3gp")) {
            Intent intent = new Intent();
            // These video formats open an activity named by an explicit component in another
            // package. If that activity cannot be started, the exception is caught below and "No
            // application available" is shown.
            intent.setComponent(new ComponentName("com.schand.mystudygear", "com.altelin.ignitor.media.MediaPlayer"));
            intent.setData(Uri.parse(logicalPath));
            intent.putExtra("LAUNCH_FILE_PATH", logicalPath);
            intent.putExtra("CONTENT_ID", contentId);
            intent.putExtra("content_type", contentType);
            in = intent;
        } else if ((item.getFileType() != null && item.getFileType().equals(FileType.SWF)) || logicalPath.endsWith(".swf")) {
            Intent i = new Intent();
            // Flash content opens an activity named by an explicit component in another package,
            // with the book and content paths passed along.
            i.setComponent(new ComponentName("com.altelin.common.app.swfplayer", "com.altelin.common.app.swfplayer.AltelinSWFPlayerActivity"));
            i.setData(Uri.parse(logicalPath));
            i.putExtra("IS_PACKAGE", item.isPackage());
            i.putExtra("BOOK_FILE_PATH", altelinBook.getBookFilePath());
            i.putExtra("CONTENT_FILE_PATH", AltelinCatalog.getinstance().getContentPath());
            i.putExtra("LAUNCH_FILE_PATH", logicalPath);
            i.putExtra("CONTENT_ID", contentId);
            i.putExtra("content_type", contentType);
            if ((item.getFileType() != null && item.getFileType().equals(FileType.SWF)) || logicalPath.endsWith(".swf")) {
                i.putExtra("IS_FLASH", true);
            } else {
                i.putExtra("IS_FLASH", false);
            }
            in = i;
        } else if ((item.getFileType() != null && item.getFileType().equals(FileType.ETX)) || logicalPath.endsWith(".etx")) {
            // ".etx" quizzes open QuizActivity with paths and ids. Every other assessment type
            // opens AssessmentApplicationActivity, which is told when the test was already
            // attempted and, in review mode, to show explanations from the last attempt.
            if (contentType.equalsIgnoreCase("assessment-quiz")) {
                Intent intent = new Intent(this, QuizActivity.class);
                intent.putExtra("LOGICAL_PATH", item.getUri());
                intent.putExtra("PHYSICAL_PATH", logicalPath);
                intent.putExtra("DISPLAY_NAME", item.getName());
                intent.putExtra("CONTENT_TYPE", item.getType());
                intent.putExtra("BOOK_FILE_PATH", altelinBook.getBookFilePath());
                intent.putExtra("BOOK_ID", item.getBookId());
                intent.putExtra("GUID", item.getGuid());
                intent.putExtra("IS_PACKAGE", item.isPackage());
                intent.putExtra("TARGET_ID", item.getTargetId());
                intent.putExtra("SRC", item.getFilePath());
                in = intent;
            } else {
                Intent i = new Intent(this, AssessmentApplicationActivity.class);
                i.putExtra("CONTENT_ID", contentId);
                i.putExtra("BOOK_ID", AltelinCatalog.getinstance().getCurrentBook().getBookId());
                i.putExtra("from_toc", true);
                i.putExtra("HAS_PASSWORD", false);
                i.putExtra("content_type", contentType);
                if (item.isTestAttempted()) {
                    i.putExtra("FIRST_ATTEMPT", false);
                }
                if (isReviewMode() && item.isTestAttempted()) {
                    i.putExtra("LAUNCH_EXPLANATIONS", true);
                    i.putExtra("LAST_MODIFIED", item.getTestAttemptedTime());
                }
                in = i;
                i.setData(Uri.parse(logicalPath));
            }
        }

        if (in != null) {
            final Intent intent = in;
            // Every launch is paired with a usage broadcast that carries the content id and the
            // logical path; FLAG_INCLUDE_STOPPED_PACKAGES lets receivers in stopped apps get it
            // too.
            final Intent broadCastIntent = new Intent();
            broadCastIntent.putExtra("LAUNCH_FILE_URI", contentId);
            broadCastIntent.putExtra("LAUNCH_FILE_NAME", logicalPath);
            broadCastIntent.setAction("com.schand.mystudygear.com.altelin.intent.action.USAGE_TRACKER");
            broadCastIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

            // Items with a non-empty password that is not yet unlocked for their guid go through a
            // password dialog. The dialog holds the launch intent, the broadcast and the item
            // until the right password is entered.
            if (item.getContentPassword() != null && !item.getContentPassword().isEmpty() && !ContentUnlocker.isContentUnlocked(getApplicationContext(), item.getGuid())) {
                final PasswordDialog loginDialog = new PasswordDialog(this);
                loginDialog.show();
                // Not cancelable, so only the Cancel button or a correct password closes it.
                loginDialog.setCancelable(false);
                loginDialog.header.setText("Please enter password to continue");
                loginDialog.login.setText("Submit");
                loginDialog.userId.setHint("xxxxxxxxxxxxxxx");
                loginDialog.passwordCheck = item.getContentPassword();
                loginDialog.intent = intent;
                loginDialog.broadcastIntent = broadCastIntent;
                loginDialog.item = item;
                loginDialog.login.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        String password = loginDialog.userId.getText().toString();
                        final Animation shake = AnimationUtils.loadAnimation(ContentsDisplayActivity.this, R.anim.shake);

                        // A blank or all-space entry shows an error on the field instead of being
                        // compared.
                        if (password.trim().equals("")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loginDialog.userId.requestFocus();
                                    loginDialog.userId.setAnimation(shake);
                                    loginDialog.userId.setError("Please enter password!", null);
                                }
                            });
                        } else if (loginDialog.passwordCheck.equals(password)) {
                            try {
                                // On a correct password, the broadcast is sent and the current
                                // item is set before the activity starts.
                                ContentsDisplayActivity.this.sendBroadcast(loginDialog.broadcastIntent);
                                if (loginDialog.item != null) {
                                    ((IgnitorApplication) getApplication()).currentContextItem = loginDialog.item;
                                }
                                try {
                                    ContentsDisplayActivity.this.startActivity(loginDialog.intent);
                                    // The unlock is saved only after startActivity returns without
                                    // throwing, so a failed launch leaves the item still locked.
                                    ContentUnlocker.unlockContent(getApplicationContext(), item.getGuid());
                                    loginDialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    makeToast("No application available");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loginDialog.userId.requestFocus();
                                    loginDialog.userId.setAnimation(shake);
                                    loginDialog.userId.setError("Incorrect Password", null);
                                }
                            });
                        }
                    }
                });

                loginDialog.loginCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loginDialog.dismiss();
                    }
                });
            } else {
                // Items without a password are broadcast, set as the current item and started
                // straight away.
                sendBroadcast(broadCastIntent);
                ((IgnitorApplication) getApplication()).currentContextItem = item;
                try {
                    // Set before starting, so the onResume after the viewer closes does not reload
                    // the list.
                    cameOutFromPlayer = true;
                    startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                    makeToast("No application available");
                }
            }
        } else {
            // None of the branches matched the item's type or path.
            makeToast("No resources available");
        }
    }

    /**
     * Closes and drops the current player so the next launch starts with none.
     */
    private void resetAudioPlayer() {
        if (mAudioPlayer != null) {
            mAudioPlayer.close();
            mAudioPlayer = null;
        }
    }


    /**
     * Clears the item's is_new_content flag and writes the cleared value.
     */
    private ContentValues getNewContentValues(ContentItem item) {
        // The item's in-memory flag is cleared first, so the value written is the one the item now
        // reports.
        ContentValues cv = new ContentValues();
        item.setNewContent(false);
        cv.put("is_new_content", item.isNewContent());
        return cv;
    }

    /**
     * Shows the message as a short toast.
     */
    private void showDialog(String message) {
        makeToast(message);
    }


    @Override
    protected void onStop() {
        // Audio is closed when the screen stops, so playback does not go on while it is hidden.
        if (mAudioPlayer != null) mAudioPlayer.close();
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Back also closes audio before the activity finishes.
        if (mAudioPlayer != null) mAudioPlayer.close();
        super.onBackPressed();
    }

}
