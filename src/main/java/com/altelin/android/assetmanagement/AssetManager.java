/*
 * Creates and removes per-user download and content rows for book assets, runs a background worker
 * that turns an asset guid into child assets, and resolves stored rows into AssetMetadata that can
 * be launched. Callers queue AssetInfo objects through fetchDownloadUrl, and a single worker
 * thread drains that queue. For each asset the worker fetches a JSON description from the server,
 * writes download entries or streamable content rows through the content resolver, and then starts
 * the download service or posts EventBus events. The singleton's queue, running flag and current
 * asset are shared between callers and that worker. Lookup methods search the dynamic content
 * table first, then the book's logical content, and launchAssetFile turns the result into an
 * activity start or a broadcast.
 */
package com.altelin.android.assetmanagement;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.altelin.android.constants.Constants;
import com.altelin.android.constants.EConstants;
import com.altelin.android.constants.FileType;
import com.altelin.android.content.AltelinBook;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.content.providers.ContentDynamicContentProvider;
import com.altelin.android.content.providers.EdutorcontentlogicalContentProvider;
import com.altelin.android.datamanagers.VdoDownloadManger;
import com.altelin.android.datamodels.VdoDownloadModel;
import com.altelin.android.helpers.ContentLogicalHelper;
import com.altelin.android.lib.pojos.ContentLogicalEntry;
import com.altelin.android.lib.pojos.DownloadEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.FileUtils;
import com.altelin.android.lib.utils.NetworkUtils;
import com.altelin.android.videocipher.VdoDownloaderService;
import com.altelin.ignitor.application.IgnitorApplication;
import com.altelin.lib.VdoStreamEvent;
import com.altelin.lib.WeblinkEvent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.PriorityQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssetManager {
    private final String TAG = "AssetManager";
    /**
     * Broadcast action used by launchAssetFile for files that are neither a video nor a URL.
     */
    private static final String ALTELIN_INTENT_ACTION_LAUNCHFILE = "com.schand.mystudygear.com.altelin.intent.action.LAUNCH_FILE";
    private static AssetManager assetManager;
    private Context mContext;
    /**
     * Assets waiting for the worker thread. AssetInfo.compareTo returns 0 for every pair, so the
     * queue gives no asset priority over another.
     */
    private PriorityQueue<AssetInfo> downloadQueue;
    /**
     * True while a worker thread is draining downloadQueue. fetchDownloadUrl sets it and
     * takeNextAsset clears it, both under the instance lock, so at most one worker runs.
     */
    private boolean isThreadAlreadyRunning;
    /**
     * The asset the worker is processing. It is set by takeNextAsset and read throughout the
     * worker loop.
     */
    private AssetInfo currentAsset;
    private AssetManager(Context mContext) {
        this.mContext = mContext;
        downloadQueue = new PriorityQueue<>();
        isThreadAlreadyRunning = false;
        currentAsset = null;
    }

    /**
     * Lazily creates the single instance, bound to IgnitorApplication.INSTANCE, on the first call
     * and returns that same object afterwards.
     */
    public static AssetManager getInstance() {

        if (assetManager != null) {
            return assetManager;
        }
        assetManager = new AssetManager(IgnitorApplication.INSTANCE);
        return assetManager;
    }


    /**
     * Ensures the download URL is rooted with a leading slash: "api/x" becomes "/api/x", and
     * "/api/x" is returned unchanged. url must not be null, because startsWith would throw.
     */
    private String getProperURL(String url) {
        if (!url.startsWith("/")) {
            url = "/" + url;
        }
        return url;
    }

    /**
     * Queues a whole-book info package for the current user and starts the download service
     * directly. Any exception, including a provider failure, is printed and the method returns
     * without an entry. Example: bookId "b12" gives request_id "b12" and title "b12.zip".
     */
    public void createBookInfoDownloadEntry(String bookId, String hashValue, String downloadUrl, long size, String updated_at) {
        Integer userID = DeviceUtils.getUserID(mContext, TAG);
        try {
            long timestamp = Calendar.getInstance().getTimeInMillis();
            String request_id = bookId;
            String title = bookId + ".zip";
            String content_type = "info_package";
            String download_url = downloadUrl;
            long totalsize = size;
            JSONObject processingJson = new JSONObject();
            processingJson.put("is_book", true);
            // Only the presence of a hash is recorded, as check_hash. The hash value itself is not
            // written into the entry.
            if (hashValue != null && !hashValue.isEmpty()) {
                processingJson.put("check_hash", true);
            }
            processingJson.put("updated_at", updated_at);
            String processingData = processingJson.toString();
            String status = "start_download";
            String user_id = "" + userID;
            String trusted_download = "true";
            int partFileIndex = 0;
            long partFileProgress = 0;
            String guid = null;
            String extract_des_dir = "/data/data/com.schand.mystudygear/books/";
            long lastModified = 0;
            DownloadEntry entry = new DownloadEntry(0,//keyId
                    request_id,
                    title,
                    content_type,
                    totalsize, //size
                    timestamp,
                    timestamp,
                    getProperURL(download_url),
                    null,
                    processingData,
                    status,
                    user_id,
                    trusted_download,
                    partFileIndex,
                    partFileProgress,
                    guid,
                    extract_des_dir,
                    lastModified
            );
            entry.extract_des_dir = "/data/data/com.schand.mystudygear/books/" + FileUtils.getNameWithoutExtension(bookId);
            // Carries the action name the download side can broadcast once this book's package is
            // handled.
            entry.broadcastIntent = "com.altelin.android.books.updated";
            String[] selectionArgs1 = {request_id, "" + userID};
            // A row for this book and user that is still start_download or execution means a
            // download is already pending. In that case nothing is inserted and the service is not
            // restarted.
            String selection1 = "request_id=? and user_id=? and status in ('start_download','execution')";
            Cursor cursor = mContext.getContentResolver().query(DownloadEntry.CONTENT_URI,
                    DownloadEntry.PROJECTION,
                    selection1,
                    selectionArgs1,
                    null);
            int count = cursor.getCount();
            if (cursor != null) {
                cursor.close();
            }
            if (count > 0) {
                return;
            }
            // insertInDB updates an existing row for the same request_id and user instead of
            // adding a duplicate, for example a row left in a finished or failed status.
            insertInDB(entry);
            startDownloadService();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called only by the worker with the response's book id and URL. It writes a package_asset
     * entry but does not start the service. The worker does that once it sees isDownloaded set.
     */
    private void createBookPackageDownloadEntry(String folderName, String bookURL, String targetGuid) {
        Integer userID = DeviceUtils.getUserID(mContext, TAG);
        // folderName is passed as both guid and bookId. A book package is therefore recognised by
        // a content row whose target_guid equals its book_id, or by a pending download row keyed
        // by folderName.
        if (isAssetDownloadEntryAlreadyCreated(folderName, folderName, false)) {
            return;
        }

        long timestamp = Calendar.getInstance().getTimeInMillis();
        String request_id = folderName;
        String title = "enc.zip";
        String content_type = "package_asset";
        String download_url = bookURL;
        long totalSize = 1234L;
        JSONObject processingJson = new JSONObject();
        try {
            processingJson.put("create_timestamp", true);
            processingJson.put("book_id", folderName);
            // target_guid is the book folder, while guid keeps the guid of the asset that
            // triggered the request.
            processingJson.put("target_guid", folderName);
            processingJson.put("guid", targetGuid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String processingData = processingJson.toString();
        String status = "start_download";
        String user_id = "" + userID;
        String trusted_download = "true";
        int partFileIndex = 0;
        long partFileProgress = 0;
        String guid = null;
        // folderName comes from the server response. The entry is written only if the download
        // root plus folderName resolves strictly below that root, so "../x" or an empty name is
        // rejected.
        if (!isInsideDir(EConstants.getContentDownloadPath(false, userID), folderName)) {
            return;
        }
        String destPath = EConstants.getContentDownloadPath(false, userID) + folderName;
        long lastModified = 0;
        DownloadEntry entry = new DownloadEntry(0,//keyId
                request_id,
                title,
                content_type,
                totalSize, //size
                timestamp,
                timestamp,
                getProperURL(download_url),
                null,
                processingData,
                status,
                user_id,
                trusted_download,
                partFileIndex,
                partFileProgress,
                guid,
                destPath,
                lastModified
        );
        // Downloads land in the per-folder destPath, but extraction goes to the shared,
        // non-assessment extraction root.
        entry.extract_des_dir = EConstants.getContentExtractionPath(false, userID);
        insertInDB(entry);
        // Posts DOWNLOAD_INITIATED with the book folder as both bookId and id.
        sendDownloadQueueEvent(folderName, folderName, targetGuid);
    }

    /**
     * Asks the download service, by its stop action, to halt the entry whose request_id is given.
     */
    public void pauseDownload(String requestId) {
        Intent intent = new Intent();
        intent.putExtra("request_id", requestId);
        intent.setAction("com.schand.mystudygear.com.altelin.stop.download.service");
        intent.setPackage("com.schand.mystudygear");
        mContext.startService(intent);
    }

    /**
     * Writes an online_asset download entry for one child asset from the worker. assetInfo.id is
     * the child's targetGuid, and the type string chooses between the assessment and regular
     * storage roots.
     */
    private void createDownloadEntry(AssetInfo assetInfo, String type, String downloadUrl) {
        int userID = DeviceUtils.getUserID(mContext, TAG);
        // Skips the asset if a content row for it already exists, or if a download for it is still
        // start_download or execution.
        if (isAssetDownloadEntryAlreadyCreated(assetInfo.id, assetInfo.bookId, false)) {
            return;
        }
        // The title is the last URL segment: "a/b/c.zip" gives "c.zip". String.split drops
        // trailing empty strings, so "a/b/" gives "b".
        String[] lastIndexArray = downloadUrl.split("/");
        String title = lastIndexArray[lastIndexArray.length - 1];

        long timestamp = Calendar.getInstance().getTimeInMillis();
        String request_id = assetInfo.id;
        String content_type = "online_asset";
        String download_url = downloadUrl;
        long totalsize = 12345L;
        JSONObject processingJson = new JSONObject();
        try {
            processingJson.put("create_timestamp", true);
            processingJson.put("uri", assetInfo.uri);
            processingJson.put("book_id", assetInfo.bookId);
            processingJson.put("target_guid", assetInfo.id);
            processingJson.put("guid", assetInfo.guid);
            // The type match is case-insensitive, so "Assessment" also counts as an assessment
            // here and in the path choices below.
            if (type.equalsIgnoreCase("assessment")) {
                processingJson.put("is_assessment", "true");
            } else {
                processingJson.put("is_assessment", "false");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String processingData = processingJson.toString();
        String status = "start_download";
        String user_id = "" + userID;
        String trusted_download = null;
        int partFileIndex = 0;
        long partFileProgress = 0;
        String guid = null;
        String destPath = null;
        // destPath is the chosen root plus the child id and a trailing slash, for example root +
        // "g7/".
        if (type.equalsIgnoreCase("assessment")) {
            destPath = EConstants.getContentDownloadPath(true, userID) + assetInfo.id + "/";
        } else {
            destPath = EConstants.getContentDownloadPath(false, userID) + assetInfo.id  + "/";
        }
        // The same root is checked with isInsideDir so a targetGuid such as "../g7" cannot place
        // files outside it. On rejection nothing is written and no event is posted.
        if (!isInsideDir(EConstants.getContentDownloadPath(type.equalsIgnoreCase("assessment"), userID), assetInfo.id)) {
            return;
        }
        long lastModified = 0;
        DownloadEntry entry = new DownloadEntry(0,//keyId
                request_id,
                title,
                content_type,
                totalsize, //size
                timestamp,
                timestamp,
                getProperURL(download_url),
                type,
                processingData,
                status,
                user_id,
                trusted_download,
                partFileIndex,
                partFileProgress,
                guid,
                destPath,
                lastModified
        );
        if (type.equalsIgnoreCase("assessment")) {
            entry.extract_des_dir = EConstants.getContentExtractionPath(true, userID);
        } else {
            entry.extract_des_dir = EConstants.getContentExtractionPath(false, userID);
        }
        // The event is posted with the parent asset's id and guid so listeners can match it to the
        // asset they requested.
        insertInDB(entry);
        sendDownloadQueueEvent(assetInfo.bookId, assetInfo.id, assetInfo.guid);
    }

    /**
     * Compares canonical paths, so "." and ".." segments and symbolic links are resolved first.
     * Example: base "/d", child "a/b" gives "/d/a/b", which is inside. Child "../x" gives "/x" and
     * child "" gives "/d", and both are rejected because the target must start with "/d/". Null
     * arguments or an IOException also return false.
     */
    private boolean isInsideDir(String baseDir, String child) {
        if (baseDir == null || child == null) {
            return false;
        }
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(baseDir, child).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Notifies EventBus subscribers that a download entry was queued for this asset.
     */
    private void sendDownloadQueueEvent(String bookId, String id, String guid) {
        AssetDownloadEvent event = new AssetDownloadEvent(bookId, id, guid, AssetDownloadEvent.Status.DOWNLOAD_INITIATED);
        EventBus.getDefault().post(event);
    }

    /**
     * Writes the entry as an upsert keyed by request_id and user_id. It updates first and inserts
     * only when no row changed. A failed update also leaves isUpdate at 0 and leads to an insert.
     */
    private void insertInDB(DownloadEntry entry) {
        ContentValues insertValues = entry.getVlaues();

        int isUpdate = 0;
        try {
            String selection = "request_id=? and user_id=?";
            String selectionArgs[] = {entry.request_id, entry.user_id};
            isUpdate = mContext.getContentResolver().update(DownloadEntry.CONTENT_URI, insertValues, selection, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isUpdate == 0) {
            mContext.getContentResolver().insert(DownloadEntry.CONTENT_URI, insertValues);
        }
    }

    /**
     * Resolves where a book's package lives. A folder named bookId under the power-chip location
     * wins if it exists. Otherwise it uses the parent_path of the current user's content row whose
     * target_guid is bookId. It returns null when neither exists or the query fails.
     */
    public String getBookPackageLocation(String bookId) {
        String powerChipLocation = Constants.getPowerChipLocation();
        String ret = null;
        if (powerChipLocation != null) {
            String bookMetaDataPath = powerChipLocation + "/" + bookId;
            if ((new File(bookMetaDataPath)).exists()) {
                ret = bookMetaDataPath;
            }
        }

        if (ret != null) {
            return ret;
        }

        // Reached only when the power-chip folder is unset or missing.
        Integer userId = DeviceUtils.getUserID(mContext, TAG);
        String selection = "target_guid =? and user_id=?";
        String[] selectionArgs = new String[]{bookId, userId + ""};
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(ContentDynamicContentProvider.CONTENT_URI
                    , ContentDynamicContentProvider.projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                ret = cursor.getString(cursor.getColumnIndex("parent_path"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * Starts the download service with its start action. The service then picks up rows in
     * start_download status written by insertInDB.
     */
    private void startDownloadService() {
        Intent intent = new Intent();
        intent.setAction("com.schand.mystudygear.com.altelin.start.download.service");
        intent.setPackage("com.schand.mystudygear");
        mContext.startService(intent);
    }

    /**
     * Lists the books whose package row exists for the current user, meaning rows where
     * target_guid equals book_id as written for book packages. Keys and values are both the book
     * id, so the map works as a set. It is empty when there are no rows or the query fails.
     */
    public HashMap<String, String> getBookDownloadMap() {
        HashMap<String, String> map = new HashMap<>();
        String[] selectionArgs = {"" + DeviceUtils.getUserID(mContext, TAG)};
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(ContentDynamicContentProvider.CONTENT_URI,
                    ContentDynamicContentProvider.projection,
                    "target_guid = book_id and user_id=?",
                    selectionArgs,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String bookId = cursor.getString(cursor.getColumnIndex("book_id"));
                    map.put(bookId, bookId);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return map;
    }

    /**
     * Describes one asset request. It is used both as a queue element and, inside the worker, as
     * the carrier for child assets built from the response.
     */
    public static class AssetInfo implements Comparable{
        public String uri;
        public String id;
        public String guid;
        public String bookId;
        /**
         * When true the caller wants to stream. Video assets are then recorded and announced but
         * not downloaded, and no DOWNLOAD_FAILED event is posted for the asset.
         */
        public boolean isStreamReq;
        public AssetInfo() {
        }

        public AssetInfo(String id, String bookId, String uri, String guid, boolean isStreamReq) {
            this.id = id;
            this.bookId = bookId;
            this.uri = uri;
            this.guid = guid;
            this.isStreamReq = isStreamReq;
        }



        /**
         * Two AssetInfo objects are equal when the other's guid is non-null and matches this guid
         * ignoring case: "AB" equals "ab". If the other object is of another class or its guid is
         * null, identity equality applies. downloadQueue.contains relies on this.
         */
        @Override
        public boolean equals(Object o) {
            if (o == null || getClass() != o.getClass())
                return super.equals(o);
            String guid = ((AssetInfo) o).guid;
            if (guid != null) {
                return guid.equalsIgnoreCase(this.guid);
            }
            return super.equals(o);

        }

        /**
         * Every pair compares as equal, so the queue does not order assets by any field.
         */
        @Override
        public int compareTo(Object o) {
            return 0;
        }
    }

    /**
     * Queues the asset and starts one worker thread if none is running. Later calls while the
     * worker runs only add to the queue, and the worker drains it. The method is synchronized so
     * the check of isThreadAlreadyRunning and the add cannot interleave with takeNextAsset
     * clearing the flag.
     */
    public synchronized void fetchDownloadUrl(AssetInfo assetInfo) {
        if (assetInfo == null) {
            return;
        }
        // A guid already queued is dropped only when it also equals the asset the worker currently
        // holds. Otherwise the asset is added again.
        if (downloadQueue.contains(assetInfo)) {
            if (currentAsset != null && currentAsset.equals(assetInfo)) {
                return;
            }
        }
        downloadQueue.add(assetInfo);

        if (isThreadAlreadyRunning) {
            return;
        }
        // The flag is set before the thread starts, so a call arriving meanwhile queues without
        // starting a second worker.
        isThreadAlreadyRunning = true;

        try {
            // Per asset, the worker fetches its download info and then does one of these: starts
            // or records a RalroNia video, records a weblink, or creates download entries. At the
            // end it either starts the download service or posts DOWNLOAD_FAILED.
            Thread thread = new Thread() {
                @Override
                public void run() {
                    // Each asset starts with isDownloaded false. It is set only when a real
                    // download was initiated, either a download entry or a video download, and it
                    // decides between starting the service and posting failure.
                    boolean isDownloaded = false;
                    while (takeNextAsset()) {
                        isDownloaded = false;

                        // With no network the asset is reported as NO_NETWORK and dropped, not
                        // retried. The loop goes on to the next queued asset.
                        if (!NetworkUtils.hasNetworkConectivity(mContext)) {
                            EventBus.getDefault().post(new AssetDownloadEvent(currentAsset.bookId, currentAsset.id, currentAsset.guid, AssetDownloadEvent.Status.NO_NETWORK));
                            continue;
                        }

                        // The guid of the queued asset, not its id, selects the server
                        // description.
                        String urlToHit = getUrl(currentAsset.guid);
                        String response = NetworkUtils.getJsonResponse(mContext, urlToHit);
                        // TextUtils.isEmpty is true for both null and "", so a failed request
                        // takes the else branch.
                        if(!TextUtils.isEmpty(response)){
                            try {
                                JSONObject epubJson = new JSONObject(response);
                                // getJSONArray throws JSONException when "assets" is missing. That
                                // skips the book section as well and leads to the catch below.
                                JSONArray epubContentJSONArray = epubJson.getJSONArray("assets");
                                if(epubContentJSONArray != null) {
                                    for (int i = 0; i < epubContentJSONArray.length(); i++) {
                                        JSONObject content = epubContentJSONArray.getJSONObject(i);
                                        String targetGuid = content.getString("targetGuid");
                                        String type = content.getString("type");
                                        // For videos the "url" field holds a video id, not a
                                        // download URL, and no download entry is created.
                                        if (type != null && type.equalsIgnoreCase("ralroniaVideo")) {
                                            String vdoId = content.getString("url");
                                            // A stream request records the video as a streamable
                                            // content row and posts the id to listeners. It does
                                            // not set isDownloaded.
                                            if (currentAsset.isStreamReq) {
                                                insertRalroNiaInfo(targetGuid, vdoId, currentAsset.bookId);
                                                sendRalroNiaEvent(vdoId, currentAsset.guid);
                                            } else {
                                                // For a download request the video service is asked
                                                // to fetch the video unless a download for that id
                                                // already exists. The content row is written either
                                                // way.
                                                isDownloaded = true;
                                                startVdoDownloadService(vdoId, targetGuid);
                                                insertRalroNiaInfo(targetGuid, vdoId, currentAsset.bookId);
                                            }
                                            // continue moves to the next element of the assets
                                            // array, not to the next queued asset.
                                            continue;
                                        }

                                        // Weblinks are recorded and announced but are never
                                        // downloads, so they leave isDownloaded unchanged.
                                        if (type != null && type.equalsIgnoreCase("weblink")) {
                                            String weblinkUrl = content.getString("url");
                                            insertWeblinkInfo(targetGuid, weblinkUrl, currentAsset.bookId);
                                            sendWeblinkEvent(weblinkUrl, currentAsset.guid);
                                            continue;
                                        }

                                        // Every other type becomes a regular download entry under
                                        // the child's targetGuid, keeping the parent's bookId,
                                        // uri, guid and stream flag.
                                        isDownloaded = true;
                                        String downloadUrl = content.getString("downloadUrl");
                                        AssetInfo info = new AssetInfo(targetGuid, currentAsset.bookId, currentAsset.uri, currentAsset.guid, currentAsset.isStreamReq);
                                        createDownloadEntry(info, type, downloadUrl);
                                    }
                                }
                                // The book object is read after the assets loop. If "book" or one
                                // of its keys is missing, the JSONException is caught below, but
                                // entries already created for assets stay and their isDownloaded
                                // still starts the service.
                                JSONObject book = epubJson.getJSONObject("book");
                                String b_vdo_id = book.getString("bookId");
                                String b_vdo_url = book.getString("downloadUrl");
                                // A package entry is queued only when both the book id and its URL
                                // are non-empty.
                                if (b_vdo_id != null && b_vdo_url != null && !b_vdo_id.isEmpty() && !b_vdo_url.isEmpty()) {
                                    isDownloaded = true;
                                    createBookPackageDownloadEntry(b_vdo_id, b_vdo_url, currentAsset.guid);
                                }
                            }catch (JSONException | RuntimeException e){
                                // A runtime error while writing rows, such as a provider error,
                                // ends this asset the same way, and the worker goes on.
                                e.printStackTrace();
                            }
                        }else if (currentAsset.isStreamReq) {
                            // Even with no usable response, stream listeners receive an event for
                            // the guid, with a null vdoId.
                            sendRalroNiaEvent(null, currentAsset.guid);
                        }
                        // One service start covers all entries written for this asset.
                        if (isDownloaded)
                        {
                            startDownloadService();
                        } else if (!isDownloaded && !currentAsset.isStreamReq) {
                            // Reached for non-stream requests where nothing set isDownloaded.
                            // Examples are an empty response, a response whose assets were all
                            // weblinks, or a JSON error before any entry was written.
                            EventBus.getDefault().post(new AssetDownloadEvent(currentAsset.bookId, currentAsset.id, currentAsset.guid, AssetDownloadEvent.Status.DOWNLOAD_FAILED));
                        }
                    }
                }
            };
            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the next queued asset as currentAsset. On an empty queue it clears the running flag
     * instead, under the same lock as fetchDownloadUrl, so a later call starts a new thread.
     */
    private synchronized boolean takeNextAsset() {
        currentAsset = downloadQueue.poll();
        if (currentAsset == null) {
            isThreadAlreadyRunning = false;
        }
        return currentAsset != null;
    }

    /**
     * Treats a video as already handled when its stored status is completed, progress or
     * initiated, compared ignoring case. No record, or any other status, returns false so a new
     * download is started.
     */
    private boolean isVdoDownloadEntryCreated(String vdoId) {
        VdoDownloadModel model = VdoDownloadManger.findByVideoId(vdoId);
        if (model != null) {
            if (model.downloadStatus.equalsIgnoreCase("completed") || model.downloadStatus.equalsIgnoreCase("progress") || model.downloadStatus.equalsIgnoreCase("initiated")) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Guards VdoDownloaderService.download so repeated requests for the same video do not start a
     * second download while one is initiated, in progress or finished.
     */
    private void startVdoDownloadService(String vdoId, String targetGuid) {
        if (isVdoDownloadEntryCreated(vdoId)) {
            return;
        }
        VdoDownloaderService.download(vdoId, targetGuid);
    }

    /**
     * Posts the weblink URL under the requesting asset's guid for subscribers waiting on that
     * guid.
     */
    private void sendWeblinkEvent(String weblink, String guid) {
        WeblinkEvent event = new WeblinkEvent();
        event.guid = guid;
        event.url = weblink;
        EventBus.getDefault().post(event);
    }

    /**
     * Posts the video id under the requesting asset's guid. The id may be null when the server
     * gave no response.
     */
    private void sendRalroNiaEvent(String vdoId, String guid) {
        VdoStreamEvent event = new VdoStreamEvent();
        event.guid = guid;
        event.vdoId = vdoId;
        EventBus.getDefault().post(event);
    }

    /**
     * Stores a weblink as a streamable, non-content row keyed by targetGuid and book. The URL goes
     * into both uri and src. Nothing is written if such a row already exists for this user and
     * book.
     */
    private void insertWeblinkInfo(String targetGuid, String weblinkUrl, String bookId) {
        if (isAssetDownloadEntryAlreadyCreated(targetGuid, bookId, true)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("user_id", DeviceUtils.getUserID(mContext, "Asset Manager"));
        values.put("book_id", bookId);
        values.put("uri", weblinkUrl);
        values.put("class", " ");
        values.put("parameters", " ");
        values.put("name", " ");
        // is_content "false" is the value getMetaData and the metadata lookups search for when
        // following a target_guid to its stored src.
        values.put("is_content", "false");
        values.put("is_assessment", "false");
        values.put("is_homework", "false");
        values.put("show_in_live_page", false);
        values.put("show_in_toc", false);
        values.put("glossary_meaning", "");
        values.put("passwd", "");
        values.put("src", weblinkUrl);
        values.put("parent_path", "");
        values.put("is_new_content", "false");
        values.put("guid", "");
        values.put("is_streamable", true);
        values.put("target_guid", targetGuid);
        values.put("parent_guid", "");
        mContext.getContentResolver().insert(ContentDynamicContentProvider.CONTENT_URI, values);

    }

    /**
     * Stores a video as a streamable, non-content row whose src is the video id. It skips the
     * write when a row for this targetGuid, user and book already exists.
     */
    private void insertRalroNiaInfo(String targetGuid, String vdo_id, String bookId) {
        if (isAssetDownloadEntryAlreadyCreated(targetGuid, bookId, true)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("user_id", DeviceUtils.getUserID(mContext, "Asset Manager"));
        values.put("book_id", bookId);
        values.put("uri", " ");
        values.put("class", " ");
        values.put("parameters", " ");
        values.put("name", " ");
        values.put("is_content", "false");
        values.put("is_assessment", "false");
        values.put("is_homework", "false");
        values.put("show_in_live_page", false);
        values.put("show_in_toc", false);
        values.put("glossary_meaning", "");
        values.put("passwd", "");
        values.put("src", vdo_id);
        values.put("parent_path", "");
        values.put("is_new_content", "false");
        values.put("guid", "");
        values.put("is_streamable", true);
        values.put("target_guid", targetGuid);
        values.put("parent_guid", "");
        mContext.getContentResolver().insert(ContentDynamicContentProvider.CONTENT_URI, values);
    }

    /**
     * Wraps the guid between a fixed API path prefix and a ".json" suffix. The result is a
     * relative path that NetworkUtils.getJsonResponse requests.
     */
    private String getUrl(String guid) {
        StringBuilder sb = new StringBuilder();
        sb.append("/api/v2/user/download_info_child_assets/");
        sb.append(guid);
        sb.append(".json");
        return sb.toString();
    }

    /**
     * Reports whether an asset is already known for the current user. First it checks for a
     * content row with this target_guid and book_id. Unless isContentFile is true, it then also
     * checks for a download row with request_id guid that is still start_download or execution.
     */
    private boolean isAssetDownloadEntryAlreadyCreated(String guid, String bookId, boolean isContentFile) {
        Integer userID = DeviceUtils.getUserID(mContext, TAG);
        String selectionArgs[] = {guid, "" + userID, bookId};
        String selection = "target_guid =? and user_id=? and book_id=?";
        Cursor cursor = mContext.getContentResolver().query(ContentDynamicContentProvider.CONTENT_URI
                , ContentDynamicContentProvider.projection, selection, selectionArgs, null);
        int count = cursor.getCount();
        if (cursor != null) {
            cursor.close();
        }
        if (count > 0) {
            return true;
        }
        // Callers that only insert content rows pass true, since a pending download alone should
        // not block recording the row.
        if (isContentFile) {
            return false;
        }
        String selectionArgs1[] = {guid, "" + userID};
        String selection1 = "request_id=? and user_id=? and status in ('start_download','execution')";
        Cursor cursor1 = mContext.getContentResolver().query(DownloadEntry.CONTENT_URI,
                DownloadEntry.PROJECTION,
                selection1,
                selectionArgs1,
                null);
        int count1 = cursor1.getCount();
        if (cursor1 != null) {
            cursor1.close();
        }
        return (count1 > 0);
    }

    /**
     * Removes one downloaded asset. It deletes its files, its content row for this target_guid and
     * book, its download rows for that request_id, and the video record named by the last path
     * segment. broadCastEvent lets deleteAssetFiles send a single notice for a batch.
     */
    public void deleteAssetFile(String fileLocation, String targetGuid, String bookId, boolean broadCastEvent) {
        DeviceUtils.getUserID(mContext, TAG);
        File folder = new File(fileLocation);
        if (folder.exists()) {
            // Runtime.exec starts "rm -r" as a separate process and returns without waiting, so
            // the rows below may be deleted before the files are gone.
            String[] command = {"rm", "-r", fileLocation};
            Runtime runtime = Runtime.getRuntime();
            try {
                runtime.exec(command);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        mContext.getContentResolver().delete(ContentDynamicContentProvider.CONTENT_URI, "target_guid = ? and book_id=?", new String[]{targetGuid, bookId});
        // This selection has no user_id, so download rows with this request_id are deleted for
        // every user.
        mContext.getContentResolver().delete(DownloadEntry.CONTENT_URI, "request_id = ? ", new String[]{targetGuid});
        // The last path segment is used as the video id: "/x/y/v42" gives "v42". A location with
        // no slash is used whole, because lastIndexOf returns -1 and the substring starts at 0.
        String vdoId = fileLocation.substring(fileLocation.lastIndexOf("/") + 1);
        VdoDownloadManger.deleteRecord(vdoId);
        if (broadCastEvent) {
            sendIntentBroadCast();
        }
    }

    /**
     * Files (the folder and the package "<folder>.zip" it was unpacked from) are removed only when
     * the folder lies inside the books root. The info_package download row for the folder is
     * always deleted.
     */
    public void deleteBookPackage(String folderName) {
        File folder = new File("/data/data/com.schand.mystudygear/books/" + folderName);
        if (folder.exists() && isInsideDir("/data/data/com.schand.mystudygear/books/", folderName)) {
            // a package left there would be taken for part of the next download of the book
            new File(folder.getPath() + ".zip").delete();
            String[] command = {"rm", "-r", "/data/data/com.schand.mystudygear/books/" + folderName};
            Runtime runtime = Runtime.getRuntime();
            try {
                runtime.exec(command);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        mContext.getContentResolver().delete(DownloadEntry.CONTENT_URI, "request_id = ? and download_content_type = ?", new String[]{folderName, "info_package"});
    }

    /**
     * Keys are target guids and values are file locations. Each pair is deleted with its broadcast
     * suppressed, and one "download finished" broadcast follows the whole batch, even when the map
     * is empty.
     */
    public void deleteAssetFiles(HashMap<String, String> assetIdFileLocationMap, String bookId) {
        Iterator it = assetIdFileLocationMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();
            System.out.println(pair.getKey() + " = " + pair.getValue());
            deleteAssetFile((String) pair.getValue(), (String) pair.getKey(), bookId, false);
        }
        sendIntentBroadCast();
    }

    /**
     * Sends the download-finished action through LocalBroadcastManager, so only receivers
     * registered in this process get it.
     */
    private void sendIntentBroadCast() {
        Intent countIntent = new Intent("com.altelin.download.finished");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(countIntent);
    }

    /**
     * Sets the current book first. Returns false when the metadata is null or the book cannot be
     * loaded. RalroNia videos open the video activity, URLs open the browser activity, and
     * everything else is broadcast as a launch-file request.
     */
    public boolean launchAssetFile(AssetMetadata metadata, Context context) {

        if (metadata == null) {
            return false;
        }
        // The current book must be set before getCurrentBook is read. A book id the catalog cannot
        // load makes the method return false.
        AltelinCatalog.getinstance().setCurrentBookId(metadata.getBookId());
        AltelinBook altelinBook = AltelinCatalog.getinstance().getCurrentBook();
        if (altelinBook == null) {
            return false;
        }
        // The metadata's src is passed as the video id, matching the src column that
        // insertRalroNiaInfo fills with the video id.
        if (metadata.getFileType() != null && metadata.getFileType().equals(FileType.VIDEO_CIPHER)) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.schand.mystudygear", "com.altelin.ignitor.VideoCipherActivity"));
            intent.putExtra("VDO_ID", metadata.getSrc());
            intent.putExtra("guid", metadata.getGuid());
            intent.putExtra("CONTENT_URI", metadata.getUri());
            intent.putExtra("BOOK_ID", metadata.getBookId());
            context.startActivity(intent);
            return true;
        }
        if (metadata.getFileType() != null && metadata.getFileType().equals(FileType.URL)) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.schand.mystudygear", "com.altelin.ignitor.SafeBrowserActivity"));
            intent.putExtra("IS_ALTELIN", true);
            intent.putExtra("BOOK_FILE_PATH", altelinBook.getBookFilePath());
            intent.putExtra("CONTENT_FILE_PATH", AltelinCatalog.getinstance().getContentPath());
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the given context is not an
            // activity. Only this branch sets it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("BOOK_ID", altelinBook.getBookId());
            intent.putExtra("CONTENT_ID", metadata.getUri());
            intent.putExtra("content_type", "weblink");
            intent.setData(Uri.parse(metadata.getSrc()));
            intent.putExtra("user_id", DeviceUtils.getUserID(IgnitorApplication.getInstance(), getClass().getName()));
            context.startActivity(intent);
            return true;
        }

        Intent intent = new Intent();

        intent.setAction(ALTELIN_INTENT_ACTION_LAUNCHFILE);
        // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast also reach receivers in apps that are
        // in the stopped state.
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.putExtra("CONTENT_ID", metadata.getUri());
        intent.putExtra("BOOK_ID", metadata.getBookId());
        intent.putExtra("from_toc", false);
        intent.putExtra("HAS_PASSWORD", false);
        intent.putExtra("PHYSICAL_PATH", metadata.getFilePath());
        intent.putExtra("PARENT_PATH", metadata.getParentPath());
        intent.putExtra("IS_PACKAGE", metadata.isPackage());
        intent.putExtra("INBOX", true);
        intent.putExtra("IS_TOPIC_BROWSER", false);
        intent.putExtra("FILE_TYPE", metadata.fileType);
        context.sendBroadcast(intent);
        return true;
    }

    /**
     * Builds launch metadata from a logical entry. If the entry has its own src, the file lives
     * inside the book package, so isPackage is set and parentPath comes from
     * getBookPackageLocation. Otherwise src and parentPath come from the non-content row stored
     * for its target_guid. It returns null when the package location is unknown or no such row
     * exists.
     */
    public AssetMetadata getMetaData(ContentLogicalHelper logi) {
        AssetMetadata metadata = new AssetMetadata();
        if (logi.src != null && !logi.src.equals("")) {
            metadata.parentPath = getBookPackageLocation(logi.bookId);
            if (metadata.parentPath == null)
                return null;

            metadata.src = logi.src;
            metadata.isPackage = true;
        } else {

            // The "false" argument matches the non-content rows written by insertWeblinkInfo and
            // insertRalroNiaInfo.
            String children_selectionArgs[] = {logi.targetGuid, logi.bookId, "false"};
            Cursor cursor = mContext.getContentResolver().query(ContentDynamicContentProvider.CONTENT_URI,
                    ContentDynamicContentProvider.projection,
                    "target_guid LIKE ? and " +
                            "book_id LIKE ? and " +
                            "is_content LIKE ?", children_selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                metadata.src = cursor.getString(cursor.getColumnIndex("src"));
                metadata.parentPath = cursor.getString(cursor.getColumnIndex("parent_path"));
            } else {
                closeCursor(cursor);
                return null;
            }
            closeCursor(cursor);
        }
        metadata.bookId = logi.bookId;
        // A weblink class forces FileType.URL whatever logi.fileType says, so launchAssetFile
        // routes it to the browser branch.
        if (logi.classType.equalsIgnoreCase("weblink"))
            metadata.fileType = FileType.URL;
        else
            metadata.fileType = logi.fileType;
        metadata.uri = logi.uri;
        metadata.guid = logi.guid;

        return metadata;
    }

    /**
     * Finds metadata for a guid in three steps. First a content row with is_content "true" gives a
     * non-package result. Failing that, the book's logical entry is read: an empty src is followed
     * through its target_guid to a non-content row, while a non-empty src is resolved inside the
     * book package. It returns null when a step finds nothing, or on any exception.
     */
    public AssetMetadata getMetadataGuid(String guid, String bookId) {
        Cursor childrenCursor = null;
        Cursor logicalCursor = null;
        try {
            String children_selectionArgs[] = {guid, bookId, "true"};

            childrenCursor = mContext.getContentResolver().query(ContentDynamicContentProvider.CONTENT_URI,
                    ContentDynamicContentProvider.projection,
                    "guid LIKE ? and " +
                            "book_id LIKE ? and " +
                            "is_content LIKE ?", children_selectionArgs, null);
            if (childrenCursor != null && childrenCursor.moveToFirst()) {
                String url = childrenCursor.getString(childrenCursor.getColumnIndex("src"));
                String parentPath = childrenCursor.getString(childrenCursor.getColumnIndex("parent_path"));
                String uri = childrenCursor.getString(childrenCursor.getColumnIndex("uri"));
                FileType fileType = FileType.getEnum(childrenCursor.getString(childrenCursor.getColumnIndex("file_type")));
                return new AssetMetadata(guid, url, parentPath, false, uri, bookId, fileType);
            } else {
                closeCursor(childrenCursor);
                // The book's location from the "All Books" course, plus a trailing slash, is
                // appended to the logical-content URI to pick that book's content.
                String book_id = AltelinCatalog.getinstance().getCourse("All Books").getBookLocationMap().get(bookId) + "/";
                Uri book_uri = Uri.withAppendedPath(EdutorcontentlogicalContentProvider.BOOK_PATH_CONTENT_URI, book_id);
                logicalCursor = mContext.getContentResolver().query(book_uri, ContentLogicalEntry.PROJECTION,
                        "guid LIKE ? and " +
                                "book_id LIKE ? and " +
                                "is_content LIKE ?", children_selectionArgs, null);
                if (logicalCursor != null && logicalCursor.moveToFirst()) {
                    String url = logicalCursor.getString(logicalCursor.getColumnIndex("src"));
                    String uri = logicalCursor.getString(logicalCursor.getColumnIndex("uri"));
                    String fileType = logicalCursor.getString(logicalCursor.getColumnIndex("file_type"));
                    // With no src, the file type comes from the logical row, while src and
                    // parentPath come from the dynamic row. isPackage is false.
                    if (url == null || url.isEmpty()){
                        String target_guid = logicalCursor.getString(logicalCursor.getColumnIndex("target_guid"));
                        childrenCursor = mContext.getContentResolver().query(ContentDynamicContentProvider.CONTENT_URI,
                                ContentDynamicContentProvider.projection,
                                "book_id LIKE ? and " +
                                        "is_content LIKE ? and "+
                                        "target_guid LIKE ?", new String[]{bookId,"false",target_guid}, null);
                        if (childrenCursor != null && childrenCursor.moveToFirst()) {
                            url = childrenCursor.getString(childrenCursor.getColumnIndex("src"));
                            String parentPath = childrenCursor.getString(childrenCursor.getColumnIndex("parent_path"));
                            FileType type = FileType.getEnum(fileType);
                            return new AssetMetadata(guid, url, parentPath, false, uri, bookId, type);
                        }else{
                            return null;
                        }
                    }
                    else {
                        // A src in the logical row is a path inside the book package, so the
                        // result is marked as a package. It is null if getBookPackageLocation
                        // finds no location.
                        String parentPath = getBookPackageLocation(bookId);

                        if (parentPath == null || parentPath.isEmpty()) {
                            return null;
                        }
                        FileType type = FileType.getEnum(fileType);
                        return new AssetMetadata(guid, url, parentPath, true, uri, bookId, type);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(childrenCursor);
            closeCursor(logicalCursor);
        }
        return null;
    }

    /**
     * Returns a ContentLogicalHelper for the first logical row of this book matching the guid, or
     * null when there is none. The helper is built before the cursor is closed in finally, and any
     * exception from the query reaches the caller.
     */
    public ContentLogicalHelper getLogicalHelper(String guid, String bookId){
        String book_id = AltelinCatalog.getinstance().getCourse("All Books").getBookLocationMap().get(bookId) + "/";
        Uri book_uri = Uri.withAppendedPath(EdutorcontentlogicalContentProvider.BOOK_PATH_CONTENT_URI, book_id);
        ContentLogicalHelper logicalHelper = null;
        if (book_id == null || book_id.isEmpty()){
            return null;
        }
        Cursor logicalCursor = null;
        try{
            String children_selectionArgs[] = {guid, bookId};
            logicalCursor = mContext.getContentResolver().query(book_uri, ContentLogicalEntry.PROJECTION,
                    "guid LIKE ? and " +
                            "book_id LIKE ?", children_selectionArgs, null);
            if (logicalCursor != null && logicalCursor.moveToFirst()) {
                logicalHelper = new ContentLogicalHelper(logicalCursor);
            }
        }finally {
            closeCursor(logicalCursor);
        }
        return logicalHelper;
    }


    /**
     * Same lookup as getLogicalHelper but matched on target_guid, the key used by the dynamic
     * content rows.
     */
    public ContentLogicalHelper getLogicalHelperWithTargetId(String targetId, String bookId){
        String book_id = AltelinCatalog.getinstance().getCourse("All Books").getBookLocationMap().get(bookId) + "/";
        Uri book_uri = Uri.withAppendedPath(EdutorcontentlogicalContentProvider.BOOK_PATH_CONTENT_URI, book_id);
        ContentLogicalHelper logicalHelper = null;
        if (book_id == null || book_id.isEmpty()){
            return null;
        }
        Cursor logicalCursor = null;
        try{
            String children_selectionArgs[] = {targetId, bookId};
            logicalCursor = mContext.getContentResolver().query(book_uri, ContentLogicalEntry.PROJECTION,
                    "target_guid LIKE ? and " +
                            "book_id LIKE ?", children_selectionArgs, null);
            if (logicalCursor != null && logicalCursor.moveToFirst()) {
                logicalHelper = new ContentLogicalHelper(logicalCursor);
            }
        }finally {
            closeCursor(logicalCursor);
        }
        return logicalHelper;
    }


    /**
     * Same three-step lookup as getMetadataGuid, keyed by uri instead of guid. The uri passed in
     * is reused in the result, and the guid is read from the matching row.
     */
    public AssetMetadata getMetadata(String uri, String bookId) {
        Cursor childrenCursor = null;
        Cursor logicalCursor = null;
        try {
            String children_selectionArgs[] = {uri, bookId, "true"};

            childrenCursor = mContext.getContentResolver().query(ContentDynamicContentProvider.CONTENT_URI,
                    ContentDynamicContentProvider.projection,
                    "uri LIKE ? and " +
                            "book_id LIKE ? and " +
                            "is_content LIKE ?", children_selectionArgs, null);
            if (childrenCursor != null && childrenCursor.moveToFirst()) {
                String url = childrenCursor.getString(childrenCursor.getColumnIndex("src"));
                String parentPath = childrenCursor.getString(childrenCursor.getColumnIndex("parent_path"));
                String fileType = childrenCursor.getString(childrenCursor.getColumnIndex("file_type"));
                // The returned guid is the row's guid column, not an input value.
                String targetGuid = childrenCursor.getString(childrenCursor.getColumnIndex("guid"));
                FileType type = FileType.getEnum(fileType);
                return new AssetMetadata(targetGuid, url, parentPath, false, uri, bookId, type);
            } else {
                closeCursor(childrenCursor);
                String book_id = AltelinCatalog.getinstance().getCourse("All Books").getBookLocationMap().get(bookId) + "/";
                Uri book_uri = Uri.withAppendedPath(EdutorcontentlogicalContentProvider.BOOK_PATH_CONTENT_URI, book_id);
                logicalCursor = mContext.getContentResolver().query(book_uri, ContentLogicalEntry.PROJECTION,
                        "uri LIKE ? and " +
                                "book_id LIKE ? and " +
                                "is_content LIKE ?", children_selectionArgs, null);
                if (logicalCursor != null && logicalCursor.moveToFirst()) {
                    String url = logicalCursor.getString(logicalCursor.getColumnIndex("src"));
                    String fileType = logicalCursor.getString(logicalCursor.getColumnIndex("file_type"));
                    String guid = logicalCursor.getString(logicalCursor.getColumnIndex("guid"));
                    // An empty src again means the file is described by the non-content row for
                    // the logical row's target_guid.
                    if (url == null || url.isEmpty()){
                        String target_guid = logicalCursor.getString(logicalCursor.getColumnIndex("target_guid"));
                        childrenCursor = mContext.getContentResolver().query(ContentDynamicContentProvider.CONTENT_URI,
                                ContentDynamicContentProvider.projection,
                                "book_id LIKE ? and " +
                                        "is_content LIKE ? and "+
                                        "target_guid LIKE ?", new String[]{bookId,"false",target_guid}, null);
                        if (childrenCursor != null && childrenCursor.moveToFirst()) {
                            url = childrenCursor.getString(childrenCursor.getColumnIndex("src"));
                            String parentPath = childrenCursor.getString(childrenCursor.getColumnIndex("parent_path"));
                            FileType type = FileType.getEnum(fileType);
                            return new AssetMetadata(guid, url, parentPath, false, uri, bookId, type);
                        }else{
                            return null;
                        }
                    }
                    else {
                        String parentPath = getBookPackageLocation(bookId);

                        if (parentPath == null || parentPath.isEmpty()) {
                            return null;
                        }
                        FileType type = FileType.getEnum(fileType);
                        return new AssetMetadata(guid, url, parentPath, true, uri, bookId, type);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(childrenCursor);
            closeCursor(logicalCursor);
        }
        return null;
    }

    /**
     * Closes a cursor only when it is not null, since queries in this class can return null.
     */
    private void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

}
