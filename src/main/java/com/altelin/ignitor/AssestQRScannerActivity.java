/*
 * Scans QR codes with a ZXing scanner view and opens what each code points to: a book, a bookshelf
 * of several books, or a single asset. Each code is looked up first in local QrInfo records and
 * then on the server. If the needed book or asset is not on the device yet, the activity starts a
 * book sync or a download-URL fetch and waits. A books-updated broadcast, registered in onResume,
 * retries the search. EventBus download, video-stream and weblink events drive a progress dialog
 * and the final launch. The fields qrInfo, contentLogical, syncedBookId and isLaunched carry the
 * current scan across these asynchronous callbacks.
 */
package com.altelin.ignitor;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.altelin.android.assetmanagement.AssetDownloadEvent;
import com.altelin.android.assetmanagement.AssetManager;
import com.altelin.android.assetmanagement.AssetMetadata;
import com.altelin.android.constants.FileType;
import com.altelin.android.content.BookDetailsManager;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.datamanagers.QrInfoManager;
import com.altelin.android.datamodels.QrInfo;
import com.altelin.android.helpers.ContentLogicalHelper;
import com.altelin.android.lib.pojos.DownloadEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.NetworkHelper;
import com.altelin.android.lib.utils.NetworkUtils;
import com.altelin.android.lib.utils.Utils;
import com.altelin.content.syncmanager.SyncService;
import com.altelin.ignitor.application.IgnitorApplication;
import com.altelin.lib.AltelinSecureActivity;
import com.altelin.lib.VdoStreamEvent;
import com.altelin.lib.WeblinkEvent;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.zxing.Result;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.PriorityQueue;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Implements ZXing's ResultHandler, so each decoded code arrives in handleResult once initialize
 * has set this activity as the handler.
 */
public class AssestQRScannerActivity extends AltelinSecureActivity implements ZXingScannerView.ResultHandler {


    /**
     * Bound lazily in initialize, so it is null until the first onResume; onPause and
     * resumeScannerView rely on that having happened.
     */
    ZXingScannerView mScannerView;
    /**
     * Layout holding the scan-again button; showMessageDialog makes it visible so the user can
     * resume scanning after an outcome.
     */
    private View scanAgain;
    private ProgressDialog pd;
    /**
     * Request code that onRequestPermissionsResult matches for the camera permission request.
     */
    private static final int REQUEST_CAMERA = 1;
    /**
     * Resolved target of the current asset launch. Download and stream events are matched against
     * its guid, targetGuid and bookId. While it is null, those events are ignored.
     */
    private ContentLogicalHelper contentLogical;
    /**
     * Record for the most recently handled code. handleResult ignores a repeat scan of the same
     * code.
     */
    private QrInfo qrInfo;
    /**
     * Written by the polling thread in publishProgress and reset only by initialize and the
     * scan-again button, so a completed download launches its asset at most once per scan session.
     */
    private boolean isLaunched;
    /**
     * Book whose sync launchBook already started, so repeated calls for that book wait for the
     * broadcast instead of syncing again.
     */
    private String syncedBookId;
    private static final String TAG = "AssestQRScannerActivity";
    private AlertDialog mDialog;
    /**
     * A new receiver is created on every onResume and unregistered in onPause, so exactly one is
     * registered while resumed.
     */
    private BroadcastReceiver mReceiver;


    /**
     * Registering here and unregistering in onStop limits delivery to the onEventMainThread
     * handlers to the visible period.
     */
    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this runs ahead of
        // setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asset_scanner);
    }

    /**
     * Runs on every onResume. Views are bound only once, but the scan-again listener, the launch
     * flag and the result handler are reset each time. The camera starts here only when permission
     * is already held.
     */
    private void initialize() {
        if (mScannerView == null) {
            mScannerView = (ZXingScannerView) findViewById(R.id.scanner_view);
            ImageButton back_btn = (ImageButton) findViewById(R.id.back_btn);
            scanAgain = findViewById(R.id.scan_again_layout);
            back_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        // This local button shadows the scanAgain field; the field is the surrounding layout,
        // which is hidden here and by the click handler.
        Button scanAgain = ((Button) findViewById(R.id.bt_scan));
        this.scanAgain.setVisibility(View.GONE);
        scanAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the flag lets a later completed download launch again after the user
                // rescans.
                isLaunched = false;
                AssestQRScannerActivity.this.scanAgain.setVisibility(View.GONE);
                mScannerView.resumeCameraPreview(AssestQRScannerActivity.this);
            }
        });
        isLaunched = false;
        mScannerView.setResultHandler(this);
        // Runtime permission is only checked from API 23 upward; older versions grant it at
        // install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!checkPermission()) {
                requestPermission();
                // Returning skips startCamera. onRequestPermissionsResult starts the camera if the
                // user grants access.
                return;
            }
        }
        mScannerView.startCamera();

    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
    }


    private boolean checkPermission() {
        return (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA:
                // An empty result array means the request was interrupted; nothing is done then.
                if (grantResults.length > 0) {
                    boolean cameraAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    if (cameraAccepted) {
                        mScannerView.startCamera();
                    } else {
                        // Only when the system says a rationale should be shown is an explanatory
                        // dialog offered; otherwise the camera stays off with no message.
                        if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                            requestPermissionsAgain("You need to allow access to camera, to play the content",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
                                        }
                                    });
                        }
                    }
                }
                break;
        }
    }

    /**
     * Cancel has no listener, so choosing it just closes the dialog and leaves the camera off.
     */
    private void requestPermissionsAgain(String message, DialogInterface.OnClickListener yesListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", yesListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    @Override
    public void onResume() {
        super.onResume();
        initialize();
        // While resumed, each books-updated broadcast refreshes the catalog and retries the
        // pending scan. Book codes rerun the whole search. Any other type relaunches the asset
        // unless contentLogical already points to the same target guid.
        IntentFilter intentFilter = new IntentFilter("com.altelin.books.info.updated");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AltelinCatalog.getinstance().refreshAllCourseData(AssestQRScannerActivity.this);
                if (qrInfo != null) {
                    if (qrInfo.assetType.equals(QrInfo.QrAssetType.book.toString())) {
                        searchAndLaunchAsset(qrInfo.qrCode);
                    } else {
                        if (contentLogical == null || !contentLogical.targetGuid.equals(qrInfo.targetGuid))
                            launchAsset(qrInfo.targetGuid, qrInfo.bookId);
                    }
                }
            }
        };
        registerReceiver(mReceiver, intentFilter);

    }


    @Override
    public void onPause() {
        mScannerView.stopCamera();
        unregisterReceiver(mReceiver);
        super.onPause();
    }

    @Override
    public void handleResult(final Result rawResult) {
        // Whitespace is trimmed so the comparison with the stored code and the local lookup use
        // the bare code.
        String q_code = rawResult.getText().trim();
        // Skipping a code equal to the current record stops repeated decodes of one code from
        // restarting the lookup.
        if(qrInfo !=null && qrInfo.qrCode.equals(q_code))
            return;
        // A new scan may start its own sync even if an earlier one recorded a synced book.
        syncedBookId = null;
        searchAndLaunchAsset(q_code);
    }

    /**
     * Dispatches on the asset type of the locally found record. A code with no local record goes
     * to the server lookup, which stores a record and calls back here.
     */
    private void searchAndLaunchAsset(String q_code) {
        qrInfo = QrInfoManager.getFirst(q_code);
        // Cleared so that events belonging to a previous asset are ignored until launchAsset
        // resolves a new target.
        contentLogical = null;
        if (qrInfo != null) {
            Log.d(TAG, "handleResult: qrInfo:" + qrInfo.toString());
            switch (QrInfo.getAssetType(qrInfo.assetType)) {
                case book:
                    launchBook(qrInfo.bookId);
                    break;
                case asset:
                    // An asset can only be resolved once its book is assigned. Otherwise a sync is
                    // started, and the broadcast handler later calls launchAsset.
                    if (BookDetailsManager.isBookAssigned(this, qrInfo.bookId)) {
                        launchAsset(qrInfo.targetGuid, qrInfo.bookId);
                    } else {
                        if (NetworkUtils.hasNetworkConectivity(this)) {
                            IgnitorApplication.getInstance().syncBooks();
                            showProgressDialog("Syncing books...");
                        } else {
                            showMessageDialog("Please connect to internet to launch the resource");
                        }
                    }
                    break;
                case licenseset:
                case course:
                    launchBookShelf(qrInfo);
                    break;
            }
        } else {
            searchQrInfoOnPortal(q_code);
        }
    }

    /**
     * bookId holds a comma-separated list. For example, with "b1,b2", if b1 is not assigned but b2
     * is, the home screen opens showing both ids and the loop stops. If none is assigned, only the
     * sync below runs, with no dialog.
     */
    private void launchBookShelf(QrInfo qrInfo) {
        String[] books = qrInfo.bookId.split(",");
        for (String b : books) {
            if (BookDetailsManager.isBookAssigned(this, b)) {
                Intent bookListIntent = new Intent(this, IgnitorHomeScreenActivity.class);
                bookListIntent.putExtra("SHOW_BOOK_SHELF", true);
                bookListIntent.putExtra("BOOKS_LIST", books);
                // CLEAR_TOP with SINGLE_TOP brings an existing home screen forward instead of
                // stacking a new one.
                bookListIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(bookListIntent);
                finish();
                break;
            }
        }
        // The sync runs whenever a network is available, even after a launch has already finished
        // this activity.
        if (NetworkUtils.hasNetworkConectivity(this))
            IgnitorApplication.getInstance().syncBooks();
    }

    /**
     * There are three outcomes. An assigned book whose content exists opens at once. An assigned
     * book without content syncs and shows progress only if it is queued for download. An
     * unassigned book syncs once and waits for the broadcast.
     */
    private void launchBook(String book_id) {
        if (BookDetailsManager.isBookAssigned(this, book_id)) {
            if (BookDetailsManager.doesBookExists(book_id)) {
                AltelinCatalog.getinstance().setCurrentBookId(book_id);
                Intent intent = new Intent(this, ContentsDisplayActivity.class);
                startActivity(intent);
                finish();
            } else {
                if (NetworkUtils.hasNetworkConectivity(this)) {
                    IgnitorApplication.getInstance().syncBooks();
                    checkBookInfoDownload(book_id);
                } else
                    showMessageDialog("Please connect to internet to launch the resource");
            }
        } else if (book_id.equals(syncedBookId)) {
            // This book's sync was started already: the books-updated broadcast received in
            // onResume calls searchAndLaunchAsset again as book info arrives.
        } else if (NetworkUtils.hasNetworkConectivity(this)) {
            // Recorded before syncing so the equality check above skips further syncs for this
            // book.
            syncedBookId = book_id;
            IgnitorApplication.getInstance().syncBooks();
            showProgressDialog("Syncing books...");
        } else
            showMessageDialog("Please connect to internet to launch the resource");
    }


    /**
     * Resolves the target through AssetManager and refuses chapters. Without metadata, it requests
     * a download URL and waits for download, stream or weblink events, which lead back here. With
     * metadata, it launches via canLaunch and finishes.
     */
    private void launchAsset(String assetId, String bookId) {
        contentLogical = AssetManager.getInstance().getLogicalHelperWithTargetId(assetId, bookId);
        if (contentLogical != null) {
            if (contentLogical.classType.equals("chapter")) {
                showMessageDialog("Cannot launch a chapter.");
                Toast.makeText(this, "Supported filetypes: Video,Html,Assessments,Pdf", Toast.LENGTH_SHORT).show();
                return;
            }
            Log.d(TAG, "launchAsset: " + contentLogical.toString());
            AssetMetadata metaData = AssetManager.getInstance().getMetaData(contentLogical);
            if (metaData == null) {
                if (NetworkUtils.hasNetworkConectivity(this)) {
                    AssetManager.AssetInfo assetInfo = new AssetManager.AssetInfo();
                    assetInfo.id = contentLogical.targetGuid;
                    assetInfo.bookId = contentLogical.bookId;
                    assetInfo.guid = contentLogical.guid;
                    assetInfo.uri = contentLogical.uri;

                    // VIDEO_CIPHER content is always requested as a stream; other types follow the
                    // helper's isStreamable flag.
                    assetInfo.isStreamReq = contentLogical.fileType == FileType.VIDEO_CIPHER ? true : contentLogical.isStreamable;
                    AssetManager.getInstance().fetchDownloadUrl(assetInfo);

                    // The dialog stays up until an AssetDownloadEvent, VdoStreamEvent or
                    // WeblinkEvent for this target replaces or removes it.
                    showProgressDialog("Waiting for asset download...");
                    Log.d(TAG, "launchAsset: call to fetchDownloadUrl " + contentLogical.toString());
                } else
                    showMessageDialog("Unable to connect internet. Please check your network connection");
            } else {
                if (canLaunch(metaData)) {
                    AssetManager.getInstance().launchAssetFile(metaData, this);
                    finish();
                } else
                    showMessageDialog("Cannot launch this content");
            }

        } else {
            // With no logical helper, the book info is missing. A progress dialog appears only if
            // the current record's book is queued for download.
            checkBookInfoDownload(qrInfo.bookId);
            Log.d(TAG, "launchAsset: bookInfo not available.");
        }
    }

    /**
     * Takes the file type from the helper, then from the metadata, then from the file extension.
     * For example, src "files/intro.pdf" gives getEnum("pdf"). With no dot, lastIndexOf returns
     * -1, so the whole src is passed. The listed types and null are refused.
     */
    private boolean canLaunch(AssetMetadata metaData) {
        FileType fileType = contentLogical.fileType;
        if (fileType == FileType.NONE) {
            if (metaData.fileType != null && metaData.fileType != FileType.NONE) {
                fileType = metaData.fileType;
            } else {
                fileType = FileType.getEnum(metaData.src.substring(metaData.src.lastIndexOf(".") + 1));
            }
        }
        if (fileType == null ||
                fileType == FileType.NONE ||
                fileType == FileType.ELP ||
                fileType == FileType.SWF ||
                fileType == FileType.IGN ||
                fileType == FileType.MP3)
            return false;
        return true;

    }

    /**
     * Builds a probe entry carrying only the request id. The contains checks therefore depend on
     * how DownloadEntry defines equality. When the book is not queued, only a log line is written.
     */
    private void checkBookInfoDownload(String request_id) {

        PriorityQueue<DownloadEntry> mPendingQueue = IgnitorApplication.getInstance().getDownloadQueue();
        PriorityQueue<DownloadEntry> mExecutionQueue = IgnitorApplication.getInstance().getExecutionQueue();
        DownloadEntry entry = new DownloadEntry();
        entry.request_id = request_id;
        if (mPendingQueue.contains(entry) || mExecutionQueue.contains(entry)) {
            showProgressDialog("Starting book download...");

        } else {
            Log.d(TAG, "checkBookInfoDownload: book not avaialable in downloadQueue");
        }

    }

    /**
     * Same queue probe as checkBookInfoDownload. The not-found message is posted to the UI thread
     * so this can be called off it.
     */
    private void checkAssetDownload(String request_id) {

        PriorityQueue<DownloadEntry> mPendingQueue = IgnitorApplication.getInstance().getDownloadQueue();
        PriorityQueue<DownloadEntry> mExecutionQueue = IgnitorApplication.getInstance().getExecutionQueue();
        DownloadEntry entry = new DownloadEntry();
        entry.request_id = request_id;
        Log.d(TAG, "checkAssetDownload: entered");
        if (mPendingQueue.contains(entry) || mExecutionQueue.contains(entry)) {
            showProgressDialog("Starting download...");
            Log.d(TAG, "checkAssetDownload: found asset");
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showMessageDialog("Asset not available for download..");
                }
            });
            Log.d(TAG, "checkAssetDownload: not found asset");
        }

    }

    public void onEventMainThread(AssetDownloadEvent event) {
        // Any exception from matching or dialog handling is caught and printed, so one bad event
        // cannot crash the activity.
        try {

            // No asset launch is pending, so the event cannot belong to this screen.
            if (contentLogical == null) return;

            // The first branch matches by book and guid and reports only CONTENT_DOWNLOAD_CODE. The
            // second matches by target id and handles only VDO_DOWNLOAD_CODE, where a failure replaces the
            // progress dialog with the event message.
            if (event.bookId != null && event.targetId != null && event.bookId.equals(contentLogical.bookId) && event.guid.equals(contentLogical.guid)) {
                if (event.downloadCode == IgnitorApplication.CONTENT_DOWNLOAD_CODE) {
                    publishProgress(event.progress, "Downloading " + contentLogical.classType.toLowerCase());
                }
            } else {
                if (contentLogical.targetGuid.equals(event.targetId) && (event.downloadCode == IgnitorApplication.VDO_DOWNLOAD_CODE)) {
                    if (event.status == AssetDownloadEvent.Status.DOWNLOAD_FAILED) {
                        removeProgressDialog();
                        showMessageDialog(event.message);
                        return;
                    }
                    publishProgress(event.progress, "Downloading video");

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows text such as "Downloading video... 40%" for progress 40. At exactly 100, it sets the
     * current book and starts a thread that waits for the metadata before launching.
     */
    private void publishProgress(int progress, final String msg) {
        showProgressDialog(msg + "... " + progress + "%");
        if (progress == 100) {
            AltelinCatalog.getinstance().setCurrentBookId(contentLogical.bookId);
            showProgressDialog("Launching asset...");
            // Poll once a second until the downloaded asset's metadata is available, then launch it
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "publishProgress: downloadComplete" + contentLogical.toString());
                    // Polls once a second after the first sleep. It exits when the launch is
                    // posted, when qrInfo is null, when isLaunched is already true, or when the
                    // activity is finishing or destroyed. isLaunched
                    // is reset only by initialize and the scan-again button. An interrupt is
                    // caught and polling continues.
                    while (true) {
                        try {
                            Thread.sleep(1000);
                            AssetMetadata metaData = AssetManager.getInstance().getMetaData(contentLogical);
                            if (qrInfo != null && isLaunched == false && !isActivityFinished()) {
                                if (metaData != null && isLaunched == false) {
                                    // Setting the flag before posting the launch makes any other
                                    // polling thread, started by a repeated 100% event, exit on
                                    // its next check.
                                    isLaunched = true;
                                    removeProgressDialog();
                                    Runnable run = new Runnable() {
                                        @Override
                                        public void run() {
                                            // Runs on the UI thread. launchAsset now finds the
                                            // metadata, so it goes through canLaunch and
                                            // launchAssetFile.
                                            launchAsset(qrInfo.targetGuid, qrInfo.bookId);
                                        }
                                    };
                                    runOnUiThread(run);
                                    break;
                                }
                            } else
                                break;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Posted to the UI thread so the polling thread and event handlers can call it. It does
     * nothing once the activity is finishing or destroyed.
     */
    private void removeProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isActivityFinished()) return;
                if (pd != null && pd.isShowing() && !isFinishing()) {
                    pd.dismiss();
                }

            }
        });
    }

    /**
     * Builds and shows the dialog directly, so callers off the UI thread post it through
     * runOnUiThread. An existing message dialog is replaced, and the scan-again layout is
     * revealed.
     */
    private void showMessageDialog(String msg) {
        if (isActivityFinished())
            return;
        removeProgressDialog();
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }

        mDialog = new AlertDialog.Builder(this)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
        scanAgain.setVisibility(View.VISIBLE);
    }

    /**
     * Posted to the UI thread. Each call dismisses any message dialog and any current progress
     * dialog, then shows a new ProgressDialog, so every progress update recreates the dialog.
     */
    public void showProgressDialog(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isActivityFinished())
                    return;
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                    mDialog = null;
                }

                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                pd = new ProgressDialog(AssestQRScannerActivity.this);

                pd.setMessage(message);
                pd.setCanceledOnTouchOutside(false);
                pd.show();
            }
        });
    }

    private boolean isActivityFinished() {
        return (isDestroyed() || isFinishing());
    }


    /**
     * A stream event carrying a video id for the pending guid reruns launchAsset for the same
     * target.
     */
    public void onEventMainThread(VdoStreamEvent vdoStreamEvent) {

        if (vdoStreamEvent.vdoId != null && contentLogical != null && contentLogical.guid.equals(vdoStreamEvent.guid)) {
            removeProgressDialog();
            launchAsset(contentLogical.targetGuid, contentLogical.bookId);
        }
    }

    /**
     * A weblink event with a URL for the pending guid likewise reruns launchAsset for the same
     * target.
     */
    public void onEventMainThread(WeblinkEvent weblinkEvent) {
        if (weblinkEvent.url != null && contentLogical != null && contentLogical.guid.equals(weblinkEvent.guid)) {
            removeProgressDialog();
            launchAsset(contentLogical.targetGuid, contentLogical.bookId);
        }
    }

    /**
     * Without connectivity, only a message is shown. Otherwise an AsyncTask shows progress on the
     * UI thread and fetches the assignment JSON in the background. The response is handled back on
     * the UI thread.
     */
    public void searchQrInfoOnPortal(final String qrCode) {
        if (!NetworkUtils.hasNetworkConectivity(this)) {
            showMessageDialog("Please connect to internet to launch the resource");
        } else {
            new AsyncTask<Void, Void, String>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    showProgressDialog("Searching asset...");
                }

                @Override
                protected String doInBackground(Void... params) {
                    String apiUrl = DeviceUtils.getServerAddress(IgnitorApplication.getContext()) +
                            "/api/v2/user/qr_code_asset_assign?qr_code=" + Uri.encode(qrCode);
                    return NetworkHelper.getJsonResponse(IgnitorApplication.getContext(), apiUrl);
                }

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    // A null or empty response gives the generic error and leaves the preview
                    // paused.
                    if (s != null && !s.isEmpty()) {
                        Log.d(TAG, "onPostExecute: " + s);
                        QrInfoResponse qrInfoResponse = new Gson().fromJson(s, QrInfoResponse.class);
                        // The sync service and book sync start for any parsed response, whatever
                        // its status.
                        startSyncService();
                        IgnitorApplication.getInstance().syncBooks();
                        // A false status shows the server message and resumes the camera preview
                        // after a delay.
                        if (!qrInfoResponse.status) {
                            showMessageDialog(qrInfoResponse.message);
                            resumeScannerView();
                        } else {
                            QrInfo qrInfo = new QrInfo();
                            qrInfo.assetType = qrInfoResponse.assetType;
                            // Book ids are joined with the comma separator that launchBookShelf
                            // splits on.
                            qrInfo.bookId = Utils.stringJoin(",", qrInfoResponse.bookIds);
                            qrInfo.qrCode = qrInfoResponse.qrCode;
                            qrInfo.targetGuid = qrInfoResponse.targetGuid;
                            QrInfo qrInfoLocal = QrInfoManager.insertAndGetRecord(qrInfo);
                            // The stored record must come back with a nonzero id before searching.
                            // searchAndLaunchAsset then reloads the record by code through
                            // QrInfoManager.getFirst.
                            if (qrInfoLocal != null && qrInfoLocal.id != 0) {
                                AssestQRScannerActivity.this.qrInfo = qrInfoLocal;
                                searchAndLaunchAsset(qrInfoLocal.qrCode);
                            } else {
                                showMessageDialog("Some error occurred, please try again later.");
                            }
                        }
                    } else {
                        showMessageDialog("Some error occurred, please try again later.");
                    }
                }
            }.execute();

        }
    }

    /**
     * Gson target for the server reply. Snake_case JSON keys map through SerializedName, while
     * status and message use the field names.
     */
    class QrInfoResponse {
        boolean status;
        String message;
        @SerializedName("asset_type")
        String assetType;
        @SerializedName("qr_code")
        String qrCode;
        @SerializedName("asset_guid")
        String targetGuid;
        @SerializedName("book_ids")
        List<String> bookIds;
    }

    /**
     * Starts SyncService with an explicit intent carrying the sync action.
     */
    private void startSyncService() {
        Intent syncServiceIntent = new Intent(this, SyncService.class);
        syncServiceIntent.setAction("com.schand.mystudygear.com.altelin.sync.books");
        syncServiceIntent.putExtras(syncServiceIntent);

        startService(syncServiceIntent);
    }

    /**
     * The 3000 ms delay keeps the message on screen before the preview resumes. Nothing happens if
     * the scanner view was never bound.
     */
    private void resumeScannerView() {
        if (mScannerView != null)
            mScannerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mScannerView.resumeCameraPreview(AssestQRScannerActivity.this);
                }
            }, 3000);
    }
}
