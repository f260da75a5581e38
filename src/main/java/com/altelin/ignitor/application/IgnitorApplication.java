/*
 * Runs as the process-wide Application object and publishes itself through the static INSTANCE.
 * getContext, checkIfNewBook and logoutApplication rely on INSTANCE, so they work only between
 * onCreate and onTerminate. Shared session state (parser, handler, exam mode, file and content
 * details) is kept through plain setters and getters. Two priority queues of DownloadEntry return
 * the highest priority first and ignore duplicate inserts. onCreate broadcasts an sdcard mount
 * event, registers a download observer and installs a process-wide cookie handler, while syncBooks
 * and sendSyncAllBroadcast send their broadcasts from new threads.
 */
package com.altelin.ignitor.application;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import androidx.multidex.MultiDexApplication;

import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;
import com.altelin.android.lib.pojos.DownloadEntry;
import com.altelin.android.lib.utils.SyncServiceFeedbackListener;
import com.altelin.android.lib.utils.VolleyCookieStore;
import com.altelin.ignitor.assessment.api.IOpenFormatHandler;
import com.altelin.ignitor.assessment.api.IQuestionPaperParser;

import java.io.File;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.Comparator;
import java.util.PriorityQueue;

import org.json.JSONArray;

public class IgnitorApplication extends MultiDexApplication {

    private IQuestionPaperParser mParser;
    private IOpenFormatHandler mHandler;
    private int examMode = 0;
    private boolean shouldRestart = false;
    private boolean launch_explanations = false;
    private String mFilepath = "", mContentId = "", mDisplayName = "", mExamType = "",mClassType = "";
    private long mLastModified = 0;
    protected boolean adminEnabled;
    private boolean favouritesEnabled = false;

    /**
     * Set at the end of onCreate and cleared in onTerminate. Static callers dereference it without
     * a null check.
     */
    public static IgnitorApplication INSTANCE = null;
    public static boolean RELOAD_TOC = false;

    public boolean testSyncStart = false;

    public SyncServiceFeedbackListener tempFeedbackListener = null;
    public ContentItem currentContextItem;
    public Handler bookDownloadProgress = null;

    /**
     * Stores the flag first, then informs the listener if one is set. True reports that syncing
     * has begun; false passes testData, refresh and callId along as the result. With no listener,
     * only testSyncStart changes.
     */
    public void setTestSyncStart(boolean val, JSONArray testData, boolean refresh,
                                 String callId) {
        testSyncStart = val;
        if(tempFeedbackListener != null) {
            if (val) {
                tempFeedbackListener.testResultSyncing();
            } else {
                tempFeedbackListener.testResultSynced(testData, refresh, callId);
            }
        }
    }


    public void setHandler(IOpenFormatHandler handler) {
        mHandler = handler;
    }

    public void setParser(IQuestionPaperParser parser) {
        mParser = parser;
    }

    public IOpenFormatHandler getHandler() {
        return mHandler;
    }

    public IQuestionPaperParser getParser() {
        return mParser;
    }

    public void setExamMode(int examMode) {
        this.examMode = examMode;
    }

    public int getExamMode() {
        return examMode;
    }

    public void setRestartPDF(boolean restart) {
        shouldRestart = restart;
    }

    public boolean getRestartPDF() {
        return shouldRestart;
    }

    public boolean getIsFromExplanations() {
        return launch_explanations;
    }

    /**
     * Overwrites all five values at once. The getters below return them unchanged, and return
     * empty strings before the first call.
     */
    public void setData(String filepath, String contentId, String displayName,
                        String classType, String examType) {
        mFilepath = filepath;
        mContentId = contentId;
        mDisplayName = displayName;
        mClassType = classType;
        mExamType = examType;
    }

    public void setIsFromExplanations(boolean enable) {
        launch_explanations = enable;
    }

    public String getFilePath() {
        return mFilepath;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getContentId() {
        return mContentId;
    }

    public String getClassType() {
        return mClassType;
    }

    public String getExamType() {
        return mExamType;
    }

    public void setSubmitTime(long lastModified) {
        mLastModified = lastModified;
    }

    public long getSubmitTime() {
        return mLastModified;
    }

    /**
     * AUTHORITY and TABLE_NAME are declared below but are compile-time constant strings, so they
     * are inlined here and the Uri is never built from nulls.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + IgnitorApplication.AUTHORITY + "/" + IgnitorApplication.TABLE_NAME);
    /**
     * Three distinct request codes, 1000 to 1002, one per download kind.
     */
    public static final int BOOK_DOWNLOAD_CODE = 1000;
    public static final int CONTENT_DOWNLOAD_CODE = 1001;
    public static final int VDO_DOWNLOAD_CODE = 1002;
    public static String LOG_TAG = "Ignite";
    private static final String TABLE_NAME = "keys";
    private static final String AUTHORITY = "com.schand.mystudygear.com.altelin.android.content.providers.keyscontentprovider";

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // sendBroadcast runs on a separate thread so onCreate does not wait on it. The
            // surrounding try covers only creating and starting the thread.
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    Intent i;
                    i = new Intent("com.schand.mystudygear.com.altelin.sdcard.mount.event");
                    sendBroadcast(i);
                }
            });
            t.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Application blocking through MDMHelper runs only when the build name is ACE.
        if (Constants.BUILD_NAME == BuildName.ACE) {
            MDMHelper mdmHelperInstance = new MDMHelper(IgnitorApplication.this);
            mdmHelperInstance.blockApplications();
        }
        try{
            // Watches DownloadEntry.CONTENT_URI and every uri beneath it. A failure to register is
            // logged and startup continues.
            MyContentObserver mContentObserver = new MyContentObserver();
            getContentResolver().registerContentObserver
                    (DownloadEntry.CONTENT_URI, true, mContentObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        INSTANCE = this;

        // Makes the JDK's default cookie handler a CookieManager backed by VolleyCookieStore that
        // accepts all cookies, so HttpURLConnection requests in this process share those cookies.
        VolleyCookieStore cs = new VolleyCookieStore(this);
        CookieManager.setDefault(new CookieManager(cs, CookiePolicy.ACCEPT_ALL));
    }

    /**
     * With super(null) there is no handler, so onChange is called directly rather than posted to a
     * Looper. Here it only calls the base method.
     */
    class MyContentObserver extends ContentObserver {
        public MyContentObserver() {
            super(null);
        }
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

        }

    }

    /**
     * Comparator for the download and execution queues.
     * A larger int has a higher priority than the smaller int.
     */
    private class MyIntComparable implements Comparator<DownloadEntry> {

        @Override
        public int compare(DownloadEntry e1, DownloadEntry e2) {
            // Reverses natural order so the largest priority is at the head. Example: for
            // priorities 5 and 2 compare returns 2 - 5 = -3, which puts 5 first. The result stays
            // correct only while the difference of two priorities fits in an int.
            return e2.priority - e1.priority;
        }

    }

    public int downloadQueueSize(){
        return downloadQueue.size();
    }
    public int executionQueueSize(){
        return executionQueue.size();
    }

    /**
     * PriorityQueue is not synchronized. 11 is only the initial capacity, which grows as entries
     * are added.
     */
    private PriorityQueue<DownloadEntry> downloadQueue =
            new PriorityQueue<DownloadEntry>(11,new MyIntComparable());

    private PriorityQueue<DownloadEntry> executionQueue =
            new PriorityQueue<DownloadEntry>(11,new MyIntComparable());

    /**
     * Insert element in the priority queue
     * @param d the element to be inserted
     */
    public void insertDownloadElement(DownloadEntry d){
        // contains compares with equals in a linear scan, so an entry equal to one already queued
        // is ignored.
        if(!downloadQueue.contains(d))
            downloadQueue.add(d);
    }

    /**
     * Delete the element in the download queue
     * @param d the element to be deleted
     */
    public void deleteDownloadElement(DownloadEntry d){
        // Removes one entry equal to d. Nothing happens when none matches.
        if(downloadQueue.contains(d))
            downloadQueue.remove(d);
    }

    /**
     * Returns the highest-priority entry without removing it, or null when the queue is empty.
     * Poll below also removes it.
     */
    public DownloadEntry downloadQueuePeek(){
        return downloadQueue.peek();
    }

    public DownloadEntry downloadQueuePoll(){
        return downloadQueue.poll();
    }

    public boolean isDownloadQueueEmpty(){
        return downloadQueue.isEmpty();
    }

    /**
     * Insert an Element i.e. Downloadentry in the execution queue
     * @param d the element to be inserted
     */
    public void insertExecutionElement(DownloadEntry d){
        // Same duplicate rule as insertDownloadElement, applied to the execution queue.
        if(!executionQueue.contains(d))
            executionQueue.add(d);

    }

    public DownloadEntry executionQueuePeek(){
        return executionQueue.peek();
    }

    public DownloadEntry executionQueuePoll(){
        return executionQueue.poll();
    }

    public boolean isExecutionQueueEmpty(){
        return executionQueue.isEmpty();
    }

    public File currentBookFile = null;

    public boolean isFavouritesEnabled() {
        return favouritesEnabled;
    }

    public void setFavouritesEnabled(boolean favouritesEnabled) {
        this.favouritesEnabled = favouritesEnabled;
    }

    private String currentBookPath = "";

    public String getCurrentBookPath() {
        return currentBookPath;
    }

    /**
     * Each book has its own preference file named bookID plus _BOOK_INFO. A missing is_new_book
     * key counts as a new book.
     */
    public boolean checkIfNewBook(String bookID) {
        SharedPreferences sharedPreferences = getContext().
                getSharedPreferences(bookID +"_BOOK_INFO" , Context.MODE_PRIVATE);
        boolean isNewBook = sharedPreferences.getBoolean("is_new_book", true);
        return isNewBook;
    }


    @Override
    public void onTerminate() {
        // Android calls onTerminate only in emulated process environments, so on devices INSTANCE
        // normally stays set.
        super.onTerminate();
        INSTANCE = null;
    }

    /**
     * Throws NullPointerException while INSTANCE is null, that is, before onCreate or after
     * onTerminate.
     */
    public static Context getContext(){
        return INSTANCE.getApplicationContext();
    }

    /**
     * Like any Toast, this needs a thread with a Looper, normally the main thread.
     */
    public void showToast(String msg) {
        Toast.makeText(this.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public void syncBooks(){
        // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach receivers in packages that are in
        // the stopped state. Sending happens on a new thread so the caller does not wait.
        Thread t = new Thread(){
            @Override
            public void run() {
                Intent i = new Intent();
                i.setAction("com.schand.mystudygear.com.altelin.sync.books");
                i.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                IgnitorApplication.this.sendBroadcast(i);
            }
        };
        t.start();
    }

    public void sendSyncAllBroadcast(){
        // Same pattern as syncBooks, with the sync-all action.
        Thread t = new Thread(){
            @Override
            public void run() {
                Intent i = new Intent();
                i.setAction("com.schand.mystudygear.com.altelin.data.sync.all");
                i.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                IgnitorApplication.this.sendBroadcast(i);
            }
        };
        t.start();
    }

    /**
     * Clears the login flags in the sharedpreferences and opens the login options screen
     */
    public static void logoutApplication() {
        // commit writes the three flags synchronously, so they are cleared before the login screen
        // starts and reads them.
        SharedPreferences sharedPreferences = IgnitorApplication.INSTANCE.
                getSharedPreferences("LOGIN_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("STAY_SIGNED_IN", false);
        editor.putBoolean("LOGGED_IN", false);
        editor.putBoolean("OFFICE365_LOGIN_DONE", false);
        editor.commit();

        // NEW_TASK is required to start an activity from the application context. Combined with
        // CLEAR_TASK it removes the existing task, so Back cannot return to the screens used while
        // signed in. The extra reaches the login screen as true.
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.setComponent(
                new ComponentName
                        ("com.schand.mystudygear", "com.altelin.ignitor.LoginOptionsActivity"));
        i.putExtra("clear_office_365_login", true);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        INSTANCE.startActivity(i);
    }

    public static IgnitorApplication getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the live queue, so callers that add to it directly skip the duplicate check in
     * insertDownloadElement.
     */
    public PriorityQueue<DownloadEntry> getDownloadQueue() {
        return downloadQueue;
    }

    /**
     * Live execution queue, with the same caveat as getDownloadQueue.
     */
    public PriorityQueue<DownloadEntry> getExecutionQueue() {
        return executionQueue;
    }
}
