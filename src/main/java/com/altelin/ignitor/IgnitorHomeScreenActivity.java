/*
 * Runs the app's home screen, which switches between a vertical list of home cards and a grid
 * bookshelf of the current course's books. onCreate loads the course, starts the background
 * services, builds both lists, the inbox badges and the side drawer, and applies the bookshelf
 * state from a saved instance or the launching intent. Each onResume re-registers the inbox
 * observer, the book-info receiver and a download-progress handler on the application, and onPause
 * removes them. onResume also reloads the bookshelf and rebuilds the cards. Opening a book either
 * starts the topic browser or queues a download row and starts the download service.
 */
package com.altelin.ignitor;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;
import com.altelin.android.content.AltelinBook;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.content.AltelinCourse;
import com.altelin.android.content.providers.BookDetailsContentProvider;
import com.altelin.android.datamanagers.UserManager;
import com.altelin.android.downloadmanager.ExecutionService;
import com.altelin.android.lib.pojos.DownloadEntry;
import com.altelin.android.lib.pojos.IgnitorCard;
import com.altelin.android.lib.pojos.MessageEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.FileUtils;
import com.altelin.android.lib.utils.NetworkHelper;
import com.altelin.android.lib.utils.Utils;
import com.altelin.android.videocipher.VdoDownloaderService;
import com.altelin.content.syncmanager.SyncService;
import com.altelin.ignitor.adapters.BookshelfAdapter;
import com.altelin.ignitor.adapters.HomeCardsAdapter;
import com.altelin.ignitor.application.IgnitorApplication;
import com.altelin.ignitor.application.Preferences;
import com.altelin.ignitor.fragments.ContentFragment;
import com.altelin.ignitor.navigation.NavigationDrawer;
import com.altelin.inbox.InboxManager;
import com.altelin.inbox.activities.InboxActivity;
import com.altelin.ui.ProgressDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity keeps one booksList map in step with both adapters. booksCount and the home cards'
 * book count always follow it, and so does the grid's contents, except for requested lists shown
 * through the launching intent.
 */
public class IgnitorHomeScreenActivity extends AppCompatActivity {

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;

    private RecyclerView homeCardsList, bookshelfBooksList;
    /**
     * Held in a static field, so every instance shares whichever adapter onCreate built last.
     * updateBookSelfAdapter, the book-info receiver, the download handler and the card methods all
     * push changes into it.
     */
    private static HomeCardsAdapter homeCardsAdapter;
    private BookshelfAdapter bookshelfAdapter;

    private int cardCount = 0;
    /**
     * Backing list handed to HomeCardsAdapter. refreshHomeCards clears and rebuilds it on each
     * resume, and CheckForNewCardsAsyncTask appends server cards to it later on the UI thread.
     */
    private ArrayList<IgnitorCard> cardsList = new ArrayList<>();
    /**
     * Names of cards already inserted through addCardToHome, so a given name is inserted into
     * cardsList at most once.
     */
    private ArrayList<String> additionalCardsList = new ArrayList<>();
    /**
     * Books shown on the bookshelf, keyed by position index from 0. It is replaced wholesale by
     * updateBookSelfAdapter, by the book-info receiver and in onCreate. setLastReadPos looks books
     * up in it by index.
     */
    private HashMap<Integer, AltelinBook> booksList = new HashMap<>();
    /**
     * Books named by the BOOKS_LIST extra of the launching intent. Kept so onResume can put them
     * back after updateBookSelfAdapter has replaced the grid with the whole course. The
     * one-argument toggleBookShelf sets it back to null.
     */
    private Map<Integer, AltelinBook> requestedBooksList;

    private Toolbar toolbar;
    private ImageView homeLogo;
    private ImageView homeNavMenu;
    private TextView homeTitle;
    private ImageView cartStatus;

    /**
     * True while the bookshelf grid is visible. It decides whether the menu button and back key
     * return to the cards, and it survives recreation through onSaveInstanceState under
     * "isBookShelf".
     */
    private boolean isBookshelf = false;

    /**
     * Built once in addInboxButton and registered only between onResume and onPause.
     */
    private ContentObserver messagesObserver;

    private RelativeLayout inboxLayout;

    /**
     * User id used as recipient_id in the unread-message queries and, through its last digit, to
     * pick the default avatar.
     */
    private Integer userid;

    private TextView profileUserName, profileUserGrade;
    private CircleImageView profilePic;
    /**
     * Index of the last-read book in booksList, handed to the card adapter when it is built. It
     * starts at 0, the first book.
     */
    private int lastReadPos = 0;


    /**
     * Last decimal digit of userid, so always 0 to 9, and used as an index into the ten entries of
     * profilePicIds.
     */
    private int profilePicId;

    /**
     * Published on the application object in onResume and cleared in onPause, so download-progress
     * messages reach this screen only while it is in the foreground.
     */
    private BookDownloadHandler bookdownloadProgress;

    private SwipeRefreshLayout swipeRefresh;
    /**
     * Created and registered anew by handleBroadcast on every resume and unregistered in onPause,
     * so onPause must only run after a matching onResume.
     */
    private BroadcastReceiver mReceiver;
    private AltelinCourse course;
    private NavigationDrawer navigationDrawerHandler;
    /**
     * Grade card whose books the bookshelf last showed through the two-argument toggleBookShelf.
     * While it is non-null, onResume reloads that grade's books instead of the whole course. The
     * one-argument toggleBookShelf does not change it.
     */
    IgnitorCard cardDetailsforitemClicked;

    /**
     * Ten default avatars, indexed by profilePicId for the profile icon and passed to the
     * navigation drawer as its header image.
     */
    private int[] profilePicIds = {
            R.drawable.ic_dp_01,
            R.drawable.ic_dp_02,
            R.drawable.ic_dp_03,
            R.drawable.ic_dp_04,
            R.drawable.ic_dp_05,
            R.drawable.ic_dp_06,
            R.drawable.ic_dp_07,
            R.drawable.ic_dp_08,
            R.drawable.ic_dp_09,
            R.drawable.ic_dp_10
    };

    private int booksCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window flags are set before super.onCreate and setContentView so the first layout pass
        // already runs without the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ignitor_home);

        // Only the bookshelf flag is restored here. The toggleBookShelf call after both lists are
        // built applies it to the views.
        if (savedInstanceState != null) {
            isBookshelf = savedInstanceState.getBoolean("isBookShelf");
        }

        // Logs a navigation event that names this screen by its simple class name.
        GoogleAnalyticsLogger.sendEvent(this, "Navigation", "Navigated", IgnitorHomeScreenActivity.class.getSimpleName());
        // Shows the installed version as, for example, "v2.3.1". If the package lookup fails, the
        // exception is only printed and the label keeps its layout text.
        try {
            String versionName = this.getPackageManager()
                    .getPackageInfo(this.getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.app_version_name)).setText("v" + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Marks the session as logged in and past the first login. The two edits are applied
        // separately and asynchronously.
        SharedPreferences mSPrefs = getSharedPreferences("LOGIN_PREFS", Context.MODE_PRIVATE);
        mSPrefs.edit().putBoolean("FIRST_LOGIN", false).apply();
        mSPrefs.edit().putBoolean("LOGGED_IN", true).apply();

        userid = DeviceUtils.getUserID(this, getClass().getSimpleName());
        // Takes the last character of the decimal id as the avatar index. For example, id 4837
        // gives "4837", then '7', then 7, which selects ic_dp_08. A single-digit id such as 3
        // gives index 3.
        profilePicId = Integer.parseInt(String.valueOf(userid.toString().charAt(userid.toString().length() - 1)));

        homeTitle = findViewById(R.id.home_title);
        homeNavMenu = findViewById(R.id.home_navigation_menu);
        // The same button acts as a back arrow while the bookshelf is shown and as the drawer
        // toggle otherwise. toggleBookShelf swaps its icon to match.
        homeNavMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isBookshelf)
                    toggleBookShelf(false);
                else
                    navigationDrawerHandler.toggleDrawerState();
            }
        });

        profilePic = findViewById(R.id.profile_icon);
        setProfilePicture();
        profilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(IgnitorHomeScreenActivity.this, NewProfileActivity.class);
                startActivity(intent);
            }
        });
        profileUserName = findViewById(R.id.profile_user_name);
        profileUserGrade = findViewById(R.id.profile_user_grade);
        swipeRefresh = findViewById(R.id.swipe_refresh);
        swipeRefresh.setColorSchemeResources(R.color.primary_color);
        // Pull-to-refresh starts the sync service and the app-wide sync broadcast, then hides the
        // spinner after a fixed 2500 ms, whether or not the sync has finished.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                startSyncService();
                ((IgnitorApplication) getApplication()).sendSyncAllBroadcast();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(false);
                    }
                }, 2500);
            }
        });

        // refreshData runs before getAltelinCourse so the course object and its book map reflect
        // the latest stored data before counts and adapters are built from it.
        AltelinContentBuilder.refreshData(this);
        course = AltelinContentBuilder.getAltelinCourse(this);
        booksCount = course.getBookMapByIndex().size();

        // The services are started on every creation. startService on an already running service
        // only delivers another start request to it.
        startServices();

        booksList = course.getBookMapByIndex();


        // Without the getIsMylestoneLogin flag, a single card adapter covers the whole course. The
        // last-read book is looked up by lastReadPos, or is null when the course has no books.
        if (!Preferences.getInstance(this).getIsMylestoneLogin()) {
            homeCardsList = findViewById(R.id.home_cards_list);
            homeCardsAdapter = new HomeCardsAdapter(this, cardsList, booksCount,
                    booksList.size() > 0 ? booksList.get(lastReadPos) : null);
            homeCardsList.setAdapter(homeCardsAdapter);
            homeCardsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        } else {

            // With the flag set, the loop builds a fresh adapter per grade key and sets it on the
            // same RecyclerView. Only the adapter of the last key visited, in the map's
            // unspecified iteration order, stays attached. booksCount likewise ends as that
            // grade's size.
            HashMap<String, List<AltelinBook>> altelinCatelog = AltelinContentBuilder.getAltelinCourse(this).gradeMapByIndex;
            Set<String> key = altelinCatelog.keySet();
            for (String each : key) {
                String title = "Grade " + each;

                booksCount = (altelinCatelog.get(each).size());
                HashMap<Integer, AltelinBook> booksTempList = new HashMap<>();
                // Re-indexes the grade's books from 0 in list order. For example, [A, B, C]
                // becomes {0: A, 1: B, 2: C}, so lastReadPos 0 selects A.
                int i = 0;
                for (AltelinBook eachValue : altelinCatelog.get(each)) {
                    booksTempList.put(i, eachValue);
                    i++;
                }

                homeCardsList = findViewById(R.id.home_cards_list);
                homeCardsAdapter = new HomeCardsAdapter(this, cardsList, booksCount,
                        booksTempList.size() > 0 ? booksTempList.get(lastReadPos) : null, title, booksTempList);
                homeCardsList.setAdapter(homeCardsAdapter);
                homeCardsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            }

            // With no grades at all, the screen falls back to a whole-course adapter with null
            // title and null grade map. booksCount keeps the course size computed earlier.
            if (altelinCatelog.size() == 0) {
                homeCardsList = findViewById(R.id.home_cards_list);
                homeCardsAdapter = new HomeCardsAdapter(this, cardsList, booksCount,
                        booksList.size() > 0 ? booksList.get(lastReadPos) : null, null, null);
                homeCardsList.setAdapter(homeCardsAdapter);
                homeCardsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            }


        }


        // The grid's column count comes from the screen width, see getNoOfColumns. Fixed size and
        // a 30-view item cache keep scrolling from rebinding rows.
        bookshelfBooksList = findViewById(R.id.bookshelf_books_list);
        bookshelfAdapter = new BookshelfAdapter(this, booksList);
        bookshelfBooksList.setAdapter(bookshelfAdapter);
        bookshelfBooksList.setLayoutManager(new GridLayoutManager(this, getNoOfColumns(this), LinearLayoutManager.VERTICAL, false));
        bookshelfBooksList.setHasFixedSize(true);
        bookshelfBooksList.setItemViewCacheSize(30);
        bookshelfBooksList.setDrawingCacheEnabled(true);
        bookshelfBooksList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // Applies the restored or default view state. It needs homeCardsList, bookshelfBooksList
        // and the profile views found above, so it must stay after them.
        toggleBookShelf(isBookshelf);


        Intent intent = getIntent();
        if (intent != null) {
            boolean showBookShelf = intent.getBooleanExtra("SHOW_BOOK_SHELF", false);
            // This local array shadows the booksList field for the rest of the block and holds
            // book ids, not books.
            String[] booksList = intent.getStringArrayExtra("BOOKS_LIST");
            // On a fresh start the intent extra decides the view. When the extra is absent it is
            // false, which shows the home cards. A restored state keeps its own view.
            if (savedInstanceState == null)
                toggleBookShelf(showBookShelf);
            // Builds an index map from the requested ids. For example, ids ["b7", "b2"] give {0:
            // book b7, 1: book b2}. The assignment to requestedBooksList comes after
            // toggleBookShelf, which would otherwise reset it to null.
            if (showBookShelf && booksList != null) {
                Map<Integer, AltelinBook> showBooksList = new HashMap<>();
                for (int i = 0; i < booksList.length; i++) {
                    // getBookById is used as returned. An id the course does not know is stored as
                    // is at its index.
                    showBooksList.put(i, course.getBookById(booksList[i]));
                }
                bookshelfAdapter.setBooksList(showBooksList);
                requestedBooksList = showBooksList;
            }
        }


        // The inbox badges are inflated into the layout before the drawer is initialised. The
        // observer they need is created here and registered only later, in onResume.
        inboxLayout = findViewById(R.id.inbox_layout);
        addInboxButton(inboxLayout);

        //call navigation drawer
        initSideDrawer();
        // Asks other components, by broadcast, to sync the book list. The results arrive later
        // through the book-info receiver registered in onResume.
        syncBooks();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves only the bookshelf flag. The grade card and the requested book list are not saved,
        // so after recreation a shown bookshelf reloads the whole course.
        outState.putBoolean("isBookShelf", isBookshelf);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }

    private void startSyncService() {
        // Explicit intent to the sync service, with the action that asks it to sync everything.
        Intent intent = new Intent(this, SyncService.class);
        intent.setAction("com.schand.mystudygear.com.altelin.data.sync.all");
        intent.putExtras(intent);
        startService(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation changes the width in dp, so the grid gets a new layout manager with a freshly
        // computed column count.
        bookshelfBooksList.setLayoutManager(new GridLayoutManager(this, getNoOfColumns(this), LinearLayoutManager.VERTICAL, false));
    }

    /**
     * Divides the screen width in dp by 135 and truncates. For example, 1080 px at density 2.625
     * is about 411 dp, so 3 columns. A 1280 dp tablet width gives 9.
     */
    public static int getNoOfColumns(Context context) {
        DisplayMetrics display = context.getResources().getDisplayMetrics();
        float dpwidth = display.widthPixels / display.density;
        return (int) (dpwidth / 135);
    }

    /**
     * Starts the sync, download, execution and video download services in that order. Each is a
     * separate startService call, so one start does not wait for another.
     */
    private void startServices() {
        startSyncService();
        startDownloadService();
        startExecutionService();
        startVdoDownloadService();
    }

    /**
     * The download service is reached by action and package instead of by class. setPackage keeps
     * the intent explicit enough for Android 5.0 and later, which reject fully implicit service
     * intents.
     */
    private void startDownloadService() {
        Intent service = new Intent();
        service.setPackage("com.schand.mystudygear");
        service.setAction("com.schand.mystudygear.com.altelin.start.download.service");
        startService(service);
    }

    private void startExecutionService() {
        Intent service = new Intent(this, ExecutionService.class);
        startService(service);
    }

    private void startVdoDownloadService() {
        Intent service = new Intent(this, VdoDownloaderService.class);
        startService(service);
    }

    /**
     * Uses the default avatar when the stored URL is null, blank or "-". Otherwise Glide loads the
     * server image, sending the stored token as the Authorization header.
     */
    private void setProfilePicture() {

        String authToken = Preferences.getInstance(IgnitorApplication.getContext()).getAutologinToken();
        String userProfileImageurl = Preferences.getInstance(IgnitorApplication.getContext()).getUserProfileImageURL();

        if (userProfileImageurl == null || userProfileImageurl.trim().isEmpty() || userProfileImageurl.equalsIgnoreCase("-")) {
            profilePic.setImageResource(profilePicIds[profilePicId]);
        } else {

        // The stored profile URL is a path that is appended directly to the server address from
        // DeviceUtils.
        String img_url = DeviceUtils.getServerAddress(this) + userProfileImageurl;
        GlideUrl glideUrl = new GlideUrl(img_url, new LazyHeaders.Builder()
                .addHeader("Authorization", authToken)
                .build());

            Glide.with(this)
                    .load(glideUrl)
                    .into(profilePic);
        }

    }

    /**
     * Stores unread counts in the UNREAD_MESSAGES preferences: assessment messages on their own,
     * and content, notification and report messages summed into one count.
     */
    private void setupInbox() {
        InboxManager mInboxManager = new InboxManager(this);
        SharedPreferences mGlobalSPrefs = getSharedPreferences("UNREAD_MESSAGES", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mGlobalSPrefs.edit();
        editor.putInt("UNREAD_ASSESSMENT_MESSAGES_COUNT",
                mInboxManager.getUnreadMessageCount(InboxActivity.MessageType.ASSESSMENT));
        editor.putInt("UNREAD_MESSAGES_COUNT",
                mInboxManager.getUnreadMessageCount(InboxActivity.MessageType.CONTENT) +
                        mInboxManager.getUnreadMessageCount(InboxActivity.MessageType.NOTIFICATION) +
                        mInboxManager.getUnreadMessageCount(InboxActivity.MessageType.REPORTS));
        editor.apply();
    }

    /**
     * Builds the base cards in order. Without the getIsMylestoneLogin flag the order is the
     * bookshelf card, then the QR scan card. With it, there is one bookshelf card per grade, then
     * the online class card. Server cards are appended afterwards by the async task.
     */
    private void prepareBasicCardsList() {

        HashMap<Integer, AltelinBook> booksTempList = new HashMap<>();
        int i = 0;
        boolean LoginType=Preferences.getInstance(this).getIsMylestoneLogin();

        IgnitorCard qrScanCard = new IgnitorCard();
        qrScanCard.name = "qrScanCard";
        qrScanCard.imageId = R.drawable.qrcode_card_icon;


        if(!LoginType) {
            IgnitorCard myBookShelfCard = new IgnitorCard();
            myBookShelfCard.name = "bookShelfCard";
            cardsList.add(myBookShelfCard);


        }else{

            // Each grade card carries its own re-indexed book map in booklistbyGrade. Opening the
            // card hands this map to updateBookSelfAdapter, which shows it in the grid.
            HashMap<String, List<AltelinBook>> altelinCatelog = AltelinContentBuilder.getAltelinCourse(this).gradeMapByIndex;
            Set<String> key = altelinCatelog.keySet();
            int position=0;
            for (String each : key) {
                booksTempList = new HashMap<>();
                i=0;
                for (AltelinBook eachValue : altelinCatelog.get(each)) {
                    booksTempList.put(i, eachValue);
                    i++;
                }
                IgnitorCard myBookShelfCard = new IgnitorCard();
                myBookShelfCard.title = "Grade " + each;
                // Grade cards are numbered 0, 1, 2 in the map's key iteration order, which is also
                // the order they appear in cardsList.
                myBookShelfCard.position = position;
                myBookShelfCard.name = "bookShelfCard";
                myBookShelfCard.booklistbyGrade=booksTempList;
                cardsList.add(myBookShelfCard);
                position++;

            }
        }

        IgnitorCard onlineClassCard = new IgnitorCard();
        onlineClassCard.imageId = R.drawable.launcher_icon_msg;
        onlineClassCard.name = "onlineClassCard";

        IgnitorCard myStoreCard = new IgnitorCard();
        myStoreCard.name = "myStoreCard";
        myStoreCard.imageId = R.drawable.my_store;


        if(!LoginType)
        cardsList.add(qrScanCard);
        if(LoginType)
        cardsList.add(onlineClassCard);

        // Runs on every rebuild, so the server cards are fetched again each time the cards are
        // refreshed.
        new CheckForNewCardsAsyncTask().execute();
    }


    /**
     * Inserts a card three slots after the requested position. For example, position 1 goes to
     * index 4. cardsList must already hold at least position + 3 cards, or add throws
     * IndexOutOfBoundsException. The adapter is notified even when the name was already present.
     */
    public void addCardToHome(String cardName, IgnitorCard card, int position) {
        if (!additionalCardsList.contains(cardName)) {
            cardsList.add(position + 3, card);
            additionalCardsList.add(cardName);
        }

        homeCardsAdapter.notifyDataSetChanged();
    }

    private void refreshHomeCards() {
        // Clearing first keeps a resume from duplicating the base cards. Server cards already
        // shown are dropped too and come back when the fetch completes.
        cardsList.clear();
        prepareBasicCardsList();
    }

    /**
     * Starts an activity by explicit package and class name, in a new task and above any existing
     * instance. Any failure, such as an unknown component, is only printed.
     */
    private void launchActivity(String packageName, String className) {
        try {
            Intent launchActivityIntent = new Intent(Intent.ACTION_MAIN);
            launchActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            launchActivityIntent.setComponent(new ComponentName(packageName,
                    className));
            // The annotations screen is told it was opened from the home screen. Other targets get
            // no extra.
            if (className.equalsIgnoreCase("com.altelin.ignitor.AnnotationsActivity")) {
                launchActivityIntent.putExtra("isFromHome", true);
            }

            startActivity(launchActivityIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns to the cards view and drops any requested book list, the same as the back key does
     * on the bookshelf.
     */
    public void launchHome(){
        toggleBookShelf(false);
    }

    /**
     * Installs the toolbar as the action bar with a custom layout. homeTitle is looked up again in
     * that custom view, so after this call title changes go to the toolbar copy. The cart icon
     * opens the store activity by name.
     */
    private void drawActionBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionbar = getSupportActionBar();
        actionbar.setCustomView(R.layout.custom_action_bar_layout);
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM
                | ActionBar.DISPLAY_SHOW_HOME);

        homeLogo = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.home_logo);
        homeLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleBookShelf(false);
            }
        });
        homeTitle = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.home_title);
        cartStatus = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.cart_status);
        cartStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchActivity("com.schand.mystudygear",
                        "com.altelin.ignitor.StoreFragmentActivity");
            }
        });
    }

    private void initSideDrawer() {
        // Teachers get a different menu item set. Both variants show the avatar chosen from the
        // user id's last digit.
        if(DeviceUtils.isTeacherLogin(this))
            navigationDrawerHandler=new NavigationDrawer(IgnitorHomeScreenActivity.this,
                    Constants.NAVIGATION_MENU_ITEMS_TEACHER,profilePicIds[profilePicId]);
        else {
            navigationDrawerHandler = new NavigationDrawer(IgnitorHomeScreenActivity.this, Constants.NAVIGATION_MENU_ITEMS, profilePicIds[profilePicId]);
        }
        navigationDrawerHandler.initialize(this);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        return navigationDrawerHandler.mDrawerToggle.onOptionsItemSelected(item);

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        try {
            // Syncs the drawer indicator with the drawer's restored open or closed state.
            // Failures, for example an uninitialised drawer, are only printed.
            navigationDrawerHandler.mDrawerToggle.syncState();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Inflates the message and assessment badges into the given layout, fills in their counts
     * once, wires the two click targets and creates the observer that keeps the counts current.
     */
    protected void addInboxButton(RelativeLayout actionBarLayout){

        View.inflate(this, R.layout.inbox_btn_layout, actionBarLayout);
        setUnreadMessagesCount(actionBarLayout);

        RelativeLayout msgLayout = actionBarLayout.findViewById(R.id.msg_icon_layout);
        RelativeLayout assessmentMsgLayout = actionBarLayout.findViewById(R.id.layout_assessment_icon);

        ImageView msgIcon = actionBarLayout.findViewById(R.id.msg_icon);
        ImageView assessmentMsgIcon = actionBarLayout.findViewById(R.id.assessment_msg_icon);
        // This build variant uses its own message icon for both badges.
        if (Constants.BUILD_NAME == BuildName.GT) {
            msgIcon.setImageResource(R.drawable.gt_messages);
            assessmentMsgIcon.setImageResource(R.drawable.gt_messages);
        }

        msgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both badges open the same inbox activity. Only the ASSESSMENTS extra differs:
                // false here, true for the assessment badge.
                launchInboxActivity("com.schand.mystudygear", "com.altelin.inbox.activities.InboxActivity", false);
            }
        });
        msgLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The view handles the event first, so clicks still fire. The fade effect is
                // applied afterwards, and the view's own result is returned.
                boolean retValue = view.onTouchEvent(motionEvent);
                Utils.makeButtonTransparent(view, motionEvent, 0.7);
                return retValue;
            }
        });
        assessmentMsgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchInboxActivity("com.schand.mystudygear", "com.altelin.inbox.activities.InboxActivity", true);
            }
        });
        assessmentMsgLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                boolean retValue = view.onTouchEvent(motionEvent);
                Utils.makeButtonTransparent(view, motionEvent, 0.7);
                return retValue;
            }
        });

        // The Handler is created on the main thread during onCreate, so onChange arrives there.
        // The extra thread only posts back to the UI thread, where setUnreadMessagesCount runs
        // both queries and updates the views.
        messagesObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                new Thread(
                        new Runnable() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setUnreadMessagesCount(actionBarLayout);
                                    }
                                });
                            }
                        }
                ).start();
            }
        };

        // onResume registers the observer with notifyForDescendants true, so changes to any
        // message URI under CONTENT_URI update the badges.
    }

    /**
     * Recounts both unread totals straight from the message provider and redraws both badges. A
     * count of 0 hides its badge.
     */
    public void setUnreadMessagesCount(RelativeLayout layout) {
        SharedPreferences mGlobalSPrefs = getSharedPreferences("UNREAD_MESSAGES", Context.MODE_PRIVATE);
        int msgCount = getUnreadMessages();
        setCount(layout, msgCount);


        int assessmentMsgCount = getUnreadAssessmentMessages();
        setAssessmentMessagesCount(layout, assessmentMsgCount);
    }

    /**
     * Counts unread messages (state 0) addressed to this user whose type is Mocktest or
     * Assessment. Only the row count is used, the cursor is closed, and a null cursor counts as 0.
     */
    private int getUnreadAssessmentMessages() {
        int curUnreadMsgCount = 0;
        Cursor cursor = getContentResolver().query(MessageEntry.CONTENT_URI, MessageEntry.PROJECTION,
                "recipient_id=? and state=? and (message_type=? or message_type=? )",
                new String[]{userid + "", "0",
                        "Mocktest", "Assessment"}, "created_at desc");
        if (cursor != null) {
            Log.d("Message", "Assessment Msg count: " + cursor.getCount());
            curUnreadMsgCount = cursor.getCount();
            cursor.close();
        }
        return curUnreadMsgCount;
    }

    /**
     * Counts unread messages addressed to this user whose type is Content, Report, Centerreport or
     * Alert.
     */
    private int getUnreadMessages() {
        int curUnreadMsgCount = 0;
        Cursor cursor = getContentResolver().query(MessageEntry.CONTENT_URI, MessageEntry.PROJECTION,
                "recipient_id=? and state=? and (message_type=? or message_type=? or message_type=? or message_type=? )",
                new String[]{userid + "", "0",
                        "Content",
                        "Report", "Centerreport", "Alert"}, "created_at desc");
        if (cursor != null) {
            Log.d("Message", "Msg count: " + cursor.getCount());
            curUnreadMsgCount = cursor.getCount();
            cursor.close();
        }
        return curUnreadMsgCount;
    }

    /**
     * Shows counts below 10 with a leading zero. For example, 7 becomes "07" and 12 stays "12". A
     * count of 0 or less hides the badge. From Jelly Bean on, the badge uses the ping drawable,
     * and the built GradientDrawable is used only on older releases.
     */
    public static void setCount(RelativeLayout layout, int count) {

        RelativeLayout msgCountOuter = layout.findViewById(R.id.msg_count_outer);
        Log.e("Message", "Setting count: " + count);

        if (count > 0) {
            String tempCount = "";
            if (count < 10)
                tempCount = "0" + count;
            else
                tempCount = count + "";

            TextView tv = msgCountOuter.findViewById(R.id.msg_count);
            msgCountOuter.setVisibility(RelativeLayout.VISIBLE);
            tv.setText(tempCount + "");
            GradientDrawable d = new GradientDrawable();
            d.setColor(Color.parseColor("#e04b51"));
            d.setShape(GradientDrawable.RECTANGLE);
            d.setCornerRadius(2);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                msgCountOuter.setBackgroundResource(R.drawable.ping);
            } else {
                msgCountOuter.setBackgroundDrawable(d);
            }
        } else {
            msgCountOuter.setVisibility(RelativeLayout.GONE);
        }
    }

    /**
     * Same formatting and visibility rules as setCount, applied to the assessment badge views.
     */
    public static void setAssessmentMessagesCount(RelativeLayout layout, int count) {

        RelativeLayout msgCountOuter = layout.findViewById(R.id.assessment_msg_count_outer);
        Log.e("Message", "Setting count: " + count);

        if (count > 0) {
            String tempCount = "";
            if (count < 10)
                tempCount = "0" + count;
            else
                tempCount = count + "";

            TextView tv = msgCountOuter.findViewById(R.id.assessment_msg_count);
            msgCountOuter.setVisibility(RelativeLayout.VISIBLE);
            tv.setText(tempCount + "");
            GradientDrawable d = new GradientDrawable();
            d.setColor(Color.parseColor("#e04b51"));
            d.setShape(GradientDrawable.RECTANGLE);
            d.setCornerRadius(2);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                msgCountOuter.setBackgroundResource(R.drawable.ping);
            } else {
                msgCountOuter.setBackgroundDrawable(d);
            }
        } else {
            msgCountOuter.setVisibility(RelativeLayout.GONE);
        }
    }

    @Override
    protected void onPause() {
        // Both handler references are cleared before anything else, so progress messages posted
        // after this point reach no screen.
        bookdownloadProgress = null;
        try {
            ((IgnitorApplication) getApplicationContext()).bookDownloadProgress = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (messagesObserver != null)
            getContentResolver().unregisterContentObserver(messagesObserver);

        // Pairs with registerReceiver in handleBroadcast, called from onResume. The receiver is
        // rebuilt on every resume.
        unregisterReceiver(mReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        ((IgnitorApplication) getApplication()).sendSyncAllBroadcast();
        // A new handler is made per resume and published on the application, where the download
        // side posts progress messages to it.
        bookdownloadProgress = new BookDownloadHandler();
        try {
            ((IgnitorApplication) getApplicationContext()).bookDownloadProgress = bookdownloadProgress;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Registers the observer here, and onPause removes it. The observer is created once, in
        // addInboxButton.
        if (messagesObserver != null)
            getContentResolver().registerContentObserver(MessageEntry.CONTENT_URI, true, messagesObserver);

        // Registers a fresh book-info receiver before reloading data, so updates that arrive
        // during the reload are not lost.
        handleBroadcast();
        // Reloads the course data before the bookshelf and the cards are rebuilt from it.
        AltelinContentBuilder.refreshData(this);
        // A grade card opened earlier keeps the bookshelf on that grade's books. Otherwise the
        // whole course map is loaded, or the books the launching intent asked for.
        if(cardDetailsforitemClicked!=null) {
            updateBookSelfAdapter(cardDetailsforitemClicked);
        }
        else {
            updateBookSelfAdapter();
            // updateBookSelfAdapter has just replaced the grid with the whole course, so requested
            // books are put back while the bookshelf is shown.
            if (isBookshelf && requestedBooksList != null)
                bookshelfAdapter.setBooksList(requestedBooksList);
        }
        // Index 0 holds the user's name and index 1 the grade. The grade is shown as, for example,
        // "Class 8".
        String[] userProfileDetails = UserManager.getProfileDetails();
        profileUserName.setText(userProfileDetails[0]);
        profileUserGrade.setText("Class " + userProfileDetails[1]);
        setProfilePicture();
        refreshHomeCards();
        super.onResume();
    }

    /**
     * Like launchActivity, but adds the ASSESSMENTS flag so the inbox can open on the assessment
     * list.
     */
    private void launchInboxActivity(String packageName, String className, boolean isFromAssessmentList) {
        try {
            Intent launchActivityIntent = new Intent(Intent.ACTION_MAIN);
            launchActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            launchActivityIntent.setComponent(new ComponentName(packageName,
                    className));
            launchActivityIntent.putExtra("ASSESSMENTS", isFromAssessmentList);
            startActivity(launchActivityIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows or hides one grade's bookshelf. When showing, the card must be non-null, since its
     * book map and title are used, for example "Grade 5". The card is stored even when hiding, so
     * passing null here ends grade mode for later resumes.
     */
    public void toggleBookShelf(boolean isBookShelf, IgnitorCard cardDetailsforitemClicked) {
        this.isBookshelf = isBookShelf;
        this.cardDetailsforitemClicked=cardDetailsforitemClicked;

        if (isBookShelf) {
            updateBookSelfAdapter(cardDetailsforitemClicked);
            homeCardsList.setVisibility(View.GONE);
            bookshelfBooksList.setVisibility(View.VISIBLE);
            profilePic.setVisibility(View.GONE);
            profileUserName.setVisibility(View.GONE);
            profileUserGrade.setVisibility(View.GONE);
            homeTitle.setText(cardDetailsforitemClicked.title);
            homeNavMenu.setImageResource(R.drawable.back_button_white);
        } else {
            homeCardsList.setVisibility(View.VISIBLE);
            bookshelfBooksList.setVisibility(View.GONE);
            profilePic.setVisibility(View.VISIBLE);
            profileUserName.setVisibility(View.VISIBLE);
            profileUserGrade.setVisibility(View.VISIBLE);
            homeTitle.setText("myStudygear");
            homeNavMenu.setImageResource(R.drawable.home_menu_icon);
        }
    }

    /**
     * Shows or hides the whole-course bookshelf titled "My Bookshelf". It resets
     * requestedBooksList, so callers that want a requested list must set it after this call, as
     * onCreate does.
     */
    public void toggleBookShelf(boolean isBookShelf) {
        this.isBookshelf = isBookShelf;
        requestedBooksList = null;
        if (isBookShelf) {
            updateBookSelfAdapter();
            homeCardsList.setVisibility(View.GONE);
            bookshelfBooksList.setVisibility(View.VISIBLE);
            profilePic.setVisibility(View.GONE);
            profileUserName.setVisibility(View.GONE);
            profileUserGrade.setVisibility(View.GONE);
            homeTitle.setText("My Bookshelf");
            homeNavMenu.setImageResource(R.drawable.back_button_white);
        } else {
            homeCardsList.setVisibility(View.VISIBLE);
            bookshelfBooksList.setVisibility(View.GONE);
            profilePic.setVisibility(View.VISIBLE);
            profileUserName.setVisibility(View.VISIBLE);
            profileUserGrade.setVisibility(View.VISIBLE);
            homeTitle.setText("myStudygear");
            homeNavMenu.setImageResource(R.drawable.home_menu_icon);
        }
    }

    /**
     * Uses the card's own map as booksList without copying it. The "no books" text appears only
     * while the bookshelf is visible and the adapter is empty.
     */
    private void updateBookSelfAdapter(IgnitorCard cardDetailsforitemClicked) {
        booksList = cardDetailsforitemClicked.booklistbyGrade;
        booksCount = booksList.size();
        homeCardsAdapter.setBookCount(booksList.size());
        bookshelfAdapter.setBooksList(booksList);

        if (isBookshelf && (bookshelfAdapter.getItemCount() == 0))
            findViewById(R.id.no_books_filter_text).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.no_books_filter_text).setVisibility(View.GONE);

    }

    /**
     * Loads the whole course's index map into booksList, both adapters' counts and the grid.
     */
    private void updateBookSelfAdapter() {
        booksList = AltelinContentBuilder.getAltelinCourse(this).getBookMapByIndex();
        booksCount = booksList.size();
        homeCardsAdapter.setBookCount(booksList.size());
        bookshelfAdapter.setBooksList(booksList);

        if (isBookshelf && (bookshelfAdapter.getItemCount() == 0))
            findViewById(R.id.no_books_filter_text).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.no_books_filter_text).setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back first leaves the bookshelf for the cards. Only on the cards view does it close the
        // activity.
        if (isBookshelf)
            toggleBookShelf(false);
        else
            super.onBackPressed();
    }

    private void syncBooks(){
        // Books-sync request sent as a broadcast. FLAG_INCLUDE_STOPPED_PACKAGES lets it also reach
        // receivers in apps that are in the stopped state.
        Intent in = new Intent("com.schand.mystudygear.com.altelin.sync.books");
        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        in.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        sendBroadcast(in);
    }

    /**
     * Listens for the books-info-updated broadcast while the screen is resumed.
     */
    private void handleBroadcast() {
        IntentFilter filter = new IntentFilter("com.altelin.books.info.updated");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // On each update the course is reloaded, booksList is pointed at the new course
                // map, and the cards and grid are asked to redraw.
                AltelinContentBuilder.refreshData(IgnitorHomeScreenActivity.this);
                booksList = AltelinContentBuilder.getAltelinCourse(IgnitorHomeScreenActivity.this).getBookMapByIndex();
                // An empty id is passed, where the download handler passes the finished book's id.
                homeCardsAdapter.updateBookCount("");
                bookshelfAdapter.notifyDataSetChanged();
            }
        };

        registerReceiver(mReceiver, filter);
    }

    /**
     * Opens the selected book, or checks for / downloads it when its file is missing.
     *
     * @param bookIndex
     */
    private void handleIntent(int bookIndex) {

        // Opening a book relies on the current catalog course and the shown index, and the book at
        // that index must exist.
        AltelinBook book = AltelinCatalog.getinstance().getCurrentCourse().getBookFromBookMapByIndex(bookIndex);
        boolean isBookLoaded = true;

        // The validity check only applies when CHIP_TYPE_OPEN_ENCRYPTED is on. An invalid book is
        // then not opened or downloaded at all.
        if (!DeviceUtils.isValidBook(this, book.getBookId()) && Constants.CHIP_TYPE_OPEN_ENCRYPTED)
            isBookLoaded = false;

        // There are three outcomes. If the file exists, the topic browser opens. If the stored
        // path lies outside the internal books folder, a background check looks for the book
        // there. Otherwise a download is queued.
        if (isBookLoaded) {
            File tempFile = new File(book.getBookFilePath());
            if (tempFile.exists()) {
                Intent intent = new Intent(this,
                        TopicBrowserActivity.class);
                intent.putExtra("showCourses", false);
                intent.putExtra("selected_book_index", bookIndex);
                intent.putExtra("KEY_SELECTED_BOOK_ID", course.getBookMapByIndex().get(bookIndex).getBookId());
                intent.putExtra("KEY_CONTENT_CATEGORY", "MY BOOKS");
                startActivity(intent);
            } else if (!book.getBookFilePath().startsWith("/data/data/com.schand.mystudygear/books/")) {
                BookUpdate bookUpdateObj = new BookUpdate();
                bookUpdateObj.status = false;
                bookUpdateObj.tempBook = book;
                bookUpdateObj.index = bookIndex;
                // checks in the background whether the book exists elsewhere
                new BookDBUpdate().execute(bookUpdateObj);

            } else {
                handleDownload(book);
            }
        }
    }

    /**
     * Carries one book, its index and the found flag between the background check's threads.
     */
    class BookUpdate {
        AltelinBook tempBook;
        boolean status;
        int index;

        BookUpdate() {
            status = false;
        }
    }

    /**
     * Checks in the background whether the selected book is available locally,
     * then opens it or starts its download.
     */

    class BookDBUpdate extends AsyncTask<BookUpdate, Void, BookUpdate> {

        /**
         * The progress dialog is shown before the check starts and dismissed in onPostExecute.
         */
        ProgressDialog tempDialog = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            tempDialog = new ProgressDialog(IgnitorHomeScreenActivity.this);
            tempDialog.setMessage("processing...");
            tempDialog.show();
        }

        @Override
        protected BookUpdate doInBackground(IgnitorHomeScreenActivity.BookUpdate... params) {

            // params[0] is returned even when no parameter was passed, so callers must always pass
            // exactly one BookUpdate.
            if (params.length > 0) {
                AltelinBook tempBook = params[0].tempBook;
                // doesBookExists runs here, off the main thread, including its provider update
                // when the book is found in the internal folder.
                params[0].status = IgnitorHomeScreenActivity.this.doesBookExists(tempBook);
            }
            return params[0];
        }

        @Override
        protected void onPostExecute(BookUpdate result) {
            super.onPostExecute(result);

            if (tempDialog != null && tempDialog.isShowing())
                tempDialog.dismiss();

            // Found books open in the topic browser with the same extras as a direct open.
            // Otherwise the book is fetched again by index and its download is queued.
            if (result.status) {
                Intent intent = new Intent(IgnitorHomeScreenActivity.this,
                        TopicBrowserActivity.class);
                intent.putExtra("showCourses", false);
                intent.putExtra("selected_book_index", result.index);
                intent.putExtra("KEY_SELECTED_BOOK_ID", course.getBookMapByIndex().get(result.index).getBookId());
                intent.putExtra("KEY_CONTENT_CATEGORY", "MY BOOKS");
                startActivity(intent);
            } else {

                AltelinBook book = AltelinCatalog.getinstance().getCurrentCourse().getBookFromBookMapByIndex(result.index);
                handleDownload(book);
            }
        }
    }



    /**
     * Queues the book's download. It reads the book's row, builds a download entry, inserts it
     * when none exists or updates it when the existing one is not active, and then starts the
     * download service.
     */
    private void handleDownload(AltelinBook altelinBook) {
        Cursor bookDetailsCursor = null;
        Cursor downloadManagerCursor = null;
        String userId = DeviceUtils.getAltelinID(IgnitorHomeScreenActivity.this,
                "Course Screen Activity");

        try {
            bookDetailsCursor = getContentResolver()
                    .query(BookDetailsContentProvider.CONTENT_URI,
                            BookDetailsContentProvider.projection,
                            "user_id LIKE ? and book_id LIKE ?",
                            new String[]{userId, altelinBook.getBookId()}, null);

            if (bookDetailsCursor != null) {
                // Only the first matching row is read.
                bookDetailsCursor.moveToFirst();
                String bookId = bookDetailsCursor.getString(bookDetailsCursor
                        .getColumnIndex("book_id"));
                String dbBookHash = bookDetailsCursor.getString(bookDetailsCursor
                        .getColumnIndex("hash_value"));
                // The stored url is prefixed with "/". For example, "books/b7.zip" becomes
                // "/books/b7.zip".
                String url = "/" + bookDetailsCursor.getString(bookDetailsCursor
                        .getColumnIndex("url"));
                long size = bookDetailsCursor.getLong(bookDetailsCursor
                        .getColumnIndex("size"));
                // Both timestamps on the entry are the current time in whole seconds.
                long currentTimeSeconds = Calendar.getInstance()
                        .getTimeInMillis() / 1000;
                Utils.isPackage(bookId);

                if (url != null) {
                    JSONObject content = new JSONObject();
                    try {
                        content.put("is_book", true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    DownloadEntry downloadEntry;
                    // A non-empty stored hash becomes the download's request id and turns on
                    // check_hash in the content JSON. Otherwise the book id is the request id. The
                    // existing-row lookup uses the same id.
                    if (dbBookHash != null && !dbBookHash.equalsIgnoreCase("")) {

                        try {
                            content.put("check_hash", true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        downloadManagerCursor = this
                                .getContentResolver()
                                .query(DownloadEntry.CONTENT_URI,
                                        DownloadEntry.PROJECTION,
                                        "user_id LIKE ? and request_id LIKE ?",
                                        new String[]{
                                                ""
                                                        + DeviceUtils
                                                        .getUserID(
                                                                this,
                                                                ContentFragment.class
                                                                        .getName()),
                                                dbBookHash}, null);

                        downloadEntry = new DownloadEntry(
                                0,
                                dbBookHash,
                                bookId + ".zip",
                                "",
                                size,
                                currentTimeSeconds,
                                currentTimeSeconds,
                                url,
                                null,
                                content.toString(),
                                "start_download",
                                DeviceUtils
                                        .getUserID(
                                                this,
                                                "Course Screen Activity")
                                        + "",
                                "true", 0, 0L, null, "/data/data/com.schand.mystudygear/books/", 0L);

                    } else {

                        downloadManagerCursor = this
                                .getContentResolver()
                                .query(DownloadEntry.CONTENT_URI,
                                        DownloadEntry.PROJECTION,
                                        "user_id LIKE ? and request_id LIKE ?",
                                        new String[]{
                                                ""
                                                        + DeviceUtils
                                                        .getUserID(
                                                                this,
                                                                ContentFragment.class
                                                                        .getName()),
                                                bookId}, null);

                        downloadEntry = new DownloadEntry(
                                0,
                                bookId,
                                bookId + ".zip",
                                "",
                                size,
                                currentTimeSeconds,
                                currentTimeSeconds,
                                url,
                                null,
                                content.toString(),
                                "start_download",
                                DeviceUtils
                                        .getUserID(
                                                this,
                                                "Course Screen Activity")
                                        + "",
                                "true", 0, 0L, null, "/data/data/com.schand.mystudygear/books/", 0L);

                    }
                    // The zip is extracted into a folder named after the book id without its
                    // extension. For example, "b7" goes to the internal books folder plus "b7".
                    downloadEntry.extract_des_dir =
                            "/data/data/com.schand.mystudygear/books/" + FileUtils.getNameWithoutExtension(bookId);

                    // Broadcast the download side sends when this entry completes.
                    downloadEntry.broadcastIntent = "com.altelin.android.books.updated";

                    ContentValues values = downloadEntry.getVlaues();
                    // When a row already exists, it is only overwritten if its status is set and
                    // is neither start_download nor execution, so active downloads are not reset.
                    // When no row exists, one is inserted. A null cursor changes nothing.
                    if (downloadManagerCursor != null) {
                        if (downloadManagerCursor.getCount() > 0) {
                            try {
                                downloadManagerCursor.moveToFirst();
                                String downloadStatus = downloadManagerCursor
                                        .getString(downloadManagerCursor
                                                .getColumnIndex("status"));
                                if (downloadStatus != null
                                        && !downloadStatus
                                        .equalsIgnoreCase("start_download")
                                        && !downloadStatus
                                        .equalsIgnoreCase("execution")) {

                                    if (dbBookHash != null
                                            && !dbBookHash.equalsIgnoreCase("")) {
                                        this.getContentResolver()
                                                .update(DownloadEntry.CONTENT_URI,
                                                        values,
                                                        "request_id=? and user_id=?",
                                                        new String[]{
                                                                dbBookHash,
                                                                ""
                                                                        + DeviceUtils
                                                                        .getUserID(
                                                                                this,
                                                                                ContentFragment.class
                                                                                        .getName())});
                                    } else {
                                        this.getContentResolver()
                                                .update(DownloadEntry.CONTENT_URI,
                                                        values,
                                                        "request_id=? and user_id=?",
                                                        new String[]{
                                                                bookId,
                                                                ""
                                                                        + DeviceUtils
                                                                        .getUserID(
                                                                                this,
                                                                                ContentFragment.class
                                                                                        .getName())});
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                this.getContentResolver().insert(
                                        DownloadEntry.CONTENT_URI, values);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                // The download service is started whether or not a row changed, so it re-checks
                // its queue.
                Intent intent = new Intent();
                intent.setAction("com.schand.mystudygear.com.altelin.start.download.service");
                intent.setPackage("com.schand.mystudygear");
                this.startService(intent);
            }

        } catch (SQLException e) {
            com.altelin.android.lib.utils.Log.e(
                    "Course Screen Activity", e.getMessage());
        } finally {
            if (bookDetailsCursor != null) {
                bookDetailsCursor.close();
            }
            if (downloadManagerCursor != null) {
                downloadManagerCursor.close();
            }
        }
    }


    /**
     * Checks for the book at its stored path and in the internal books folder
     *
     * @param tempBook
     * @return
     */
    private boolean doesBookExists(AltelinBook tempBook) {
        // The stored path is checked first, then the internal books folder plus the book id. A hit
        // in the internal folder also rewrites the book's stored path.
        String filePath = tempBook.getBookFilePath();
        File testFile = new File(filePath);
        if (testFile.exists()) {
            return true;
        } else {
            filePath = "/data/data/com.schand.mystudygear/books/" + tempBook.getBookId();
            testFile = new File(filePath);

            if (testFile.exists()) {
                updateBookDetails(tempBook);
                return true;
            }
        }
        return false;
    }

    /**
     * Update books details like path, status i.e is it a new book ?
     *
     * @param tempBook
     */
    private void updateBookDetails(AltelinBook tempBook) {
        // Points the book's row at the internal books folder and marks it as a new book for this
        // user.
        ContentValues values = new ContentValues();
        values.put(
                "book_path",
                "/data/data/com.schand.mystudygear/books/");
        values.put(
                "is_new_book",
                "true");
        String userId = DeviceUtils.getAltelinID(IgnitorHomeScreenActivity.this,
                "Content Fragment");

        getContentResolver()
                .update(BookDetailsContentProvider.CONTENT_URI,
                        values,
                        "user_id like ? and book_id like ? ",
                        new String[]{userId, tempBook.getBookId()});
    }


    /**
     * Created on the main thread in onResume, so its messages are handled there and it can touch
     * the adapters directly.
     */
    class BookDownloadHandler extends android.os.Handler {
        @Override
        public void handleMessage(Message msg) {
            // Only messages with what == BOOK_DOWNLOAD_CODE are handled. arg1 carries the percentage and the
            // "bookid" extra names the book. Ids that the current course does not know are
            // ignored.
            if (msg.what == IgnitorApplication.BOOK_DOWNLOAD_CODE) {
                int Dpercentage = msg.arg1;
                // A missing "bookid" extra gives null.
                String bookid = msg.getData().getString("bookid", null);
                AltelinBook book = AltelinCatalog.getinstance().getCurrentCourse().getBookById(bookid);


                if (book == null)
                    return;

                com.altelin.android.lib.utils.Log.e("DownloadBookStatus----------------", Dpercentage+ "----------"+bookid);

                try {
                    // Percentages strictly between 0 and 100 mark the book as downloading. For
                    // example, 45 stores 45%. Any other value, 0 and 100 included, ends the
                    // download state and reloads the data, then updates the card count for that
                    // book.
                    if (Dpercentage > 0 && Dpercentage < 100) {
                        book.setDownloading(true);
                        book.setBookDownloadingPercentage(Dpercentage);
                    } else {

                        book.setDownloading(false);
                        AltelinContentBuilder.refreshData(IgnitorApplication.getContext());
                        homeCardsAdapter.updateBookCount(book.getBookId());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }
    }


    /**
     * pos must be a key in booksList. A missing key passes null to the adapter, while lastReadPos
     * still takes the new value.
     */
    public void setLastReadPos(int pos) {
        lastReadPos = pos;
        homeCardsAdapter.setLastReadBook(booksList.get(pos));
    }

    /**
     * Fetches extra home cards from the store's cards_data endpoint and appends them to cardsList.
     */
    private class CheckForNewCardsAsyncTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            String url = Constants.store.getStoreUrl() + "/cards_data";
            return NetworkHelper.getJsonResponse(IgnitorHomeScreenActivity.this, url);
        }

        @Override
        protected void onPostExecute(String cardsJson) {
            super.onPostExecute(cardsJson);
            try {
                // Each array element must carry every key read below. The first missing key throws
                // JSONException, which ends the loop and keeps the cards already added.
                JSONArray cardsJsonArray = new JSONArray(cardsJson);
                for (int i = 0; i < cardsJsonArray.length(); i++) {
                    JSONObject cardInfo = cardsJsonArray.getJSONObject(i);
                    IgnitorCard card = new IgnitorCard();

                    card.name = cardInfo.getString("card_type");
                    card.imageUrl = cardInfo.getString("image_url");
                    // The card's position value is stored on the card, and cards are appended in
                    // array order.
                    card.position = cardInfo.getInt("position");
                    card.title = cardInfo.getString("title");
                    card.description = cardInfo.getString("description");
                    card.launchUrl = cardInfo.getString("launch_url");
                    card.cardBackgrndColor = cardInfo.getString("bg_color");
                    card.cardBtnColor = cardInfo.getString("button_color");
                    card.cardBtnText = cardInfo.getString("button_text");
                    card.cardDescTextColor = cardInfo.getString("desc_text_color");
                    card.cardTitleTextColor = cardInfo.getString("title_text_color");

                    cardsList.add(card);
                    // The adapter is notified after each card, so cards appear one by one as they
                    // are parsed.
                    homeCardsAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
