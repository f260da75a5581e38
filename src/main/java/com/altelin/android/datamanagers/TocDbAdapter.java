/*
 * Builds an in-memory table-of-contents tree of ContentItem nodes for one book from
 * content-provider rows and marks each node's access, download state and new-content counts. The
 * constructor creates the root node for the book. readData or readPracticeTestData then loads the
 * downloaded-asset map and the download queue first. After that they feed a static cursor and then
 * a dynamic cursor through constructItemsFromCursor, which links each row under its parent by
 * guid. The resulting root, guid index and target-to-guid index are read through the getters, and
 * each read call adds to the same shared maps.
 */
package com.altelin.android.datamanagers;

import android.content.Context;
import android.database.Cursor;

import com.altelin.android.assetmanagement.AssetManager;
import com.altelin.android.constants.Constants;
import com.altelin.android.constants.ContentConstant;
import com.altelin.android.constants.FileType;
import com.altelin.android.content.AltelinBook;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.content.providers.ContentDynamicContentProvider;
import com.altelin.android.datamodels.AccessInfo;
import com.altelin.android.datamodels.VdoDownloadModel;
import com.altelin.android.lib.pojos.ContentLogicalEntry;
import com.altelin.android.lib.pojos.DownloadEntry;
import com.altelin.android.videocipher.VdoDownloaderService;
import com.altelin.ignitor.application.ContentItem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds the tree for a single book; one instance is filled by one of the read methods and then
 * queried through its getters.
 */
public class TocDbAdapter {
    private String mBookId;
    private String mBookName, mBookIcon, mBookFilePath;
    private Context mContext;
    /**
     * Both fields point at the same root ContentItem, created in init and reassigned to the same
     * object at the end of each read method.
     */
    private ContentItem mTocRootNode, mTocCurrentParentNode;
    /**
     * Maps a target guid to the guids of every TOC item that points at it; each list holds no
     * duplicate guids.
     */
    private HashMap<String, ArrayList<String>> targetIdToGuidMap;
    /**
     * Index of every node by guid, including the root under the book id and placeholder parents
     * created before their own row is read.
     */
    private HashMap<String, ContentItem> mGuidContentItemMap;
    /**
     * Book package folder from AssetManager, refreshed by setDownloadedAssets; while null,
     * package-backed items are not marked downloaded.
     */
    private String bookPackagePath = null;
    private HashMap<String, AccessInfo> accessInfoCacheMap;
    /**
     * Set to true once the book or any single item is found accessible, and never set back to
     * false after construction.
     */
    private boolean isDownloadEnabled;
    /**
     * Dynamic rows with is_content "false", keyed by target_guid and rebuilt on each
     * setDownloadedAssets call.
     */
    private HashMap<String, ContentItem> downloadedAssetMap = new HashMap<>();
    /**
     * Queued or paused download entries keyed by request_id, rebuilt on each setDownloadQueue
     * call.
     */
    private HashMap<String, DownloadEntry> downloadedEntryMap = new HashMap<>();
    private String powerChipLocation;





    /**
     * Returns the live map, which setDownloadQueue replaces with a new object, so a reference
     * taken earlier keeps the older entries.
     */
    public HashMap<String, DownloadEntry> getDownloadedEntryMap() {
        return downloadedEntryMap;
    }





    public TocDbAdapter(Context context, AltelinBook bookItem) {
        super();
        mGuidContentItemMap = new HashMap<>();
        isDownloadEnabled = false;
        targetIdToGuidMap = new HashMap<>();
        init(context, bookItem);

    }


    /**
     * Sets up the same state as the two-argument constructor.
     */
    public TocDbAdapter(Context context, String rootNodeName, AltelinBook bookItem) {
        super();
        mGuidContentItemMap = new HashMap<>();
        isDownloadEnabled = false;
        targetIdToGuidMap = new HashMap<>();
        init(context, bookItem);
    }


    /**
     * Copies book metadata and creates the root node. For book id B1 the root uri is "/B1", its
     * type is "subject" and its accessibility comes from AccessControlManager.
     */
    private void init(Context context, AltelinBook bookItem) {
        mContext = context;
        mBookId = bookItem.getBookId();
        mBookName = bookItem.getDisplayName();
        mBookIcon = bookItem.getIcon();
        mBookFilePath = bookItem.getBookFilePath();
        accessInfoCacheMap = bookItem.getAccessInfoCacheMap();

        mTocCurrentParentNode = new ContentItem();
        mTocCurrentParentNode.setName(mBookName);
        mTocCurrentParentNode.setUri("/" + mBookId);
        mTocCurrentParentNode.setIcon(mBookIcon);
        mTocCurrentParentNode.setType("subject");
        mTocCurrentParentNode.setBookId(bookItem.getBookId());

        // Access to the whole book also enables downloads for the adapter.
        if (AccessControlManager.hasAccess(mBookId)) {  //sets the book as accessible if book has access
            isDownloadEnabled = true;
            mTocCurrentParentNode.setIsAccessible(true);
        } else
            mTocCurrentParentNode.setIsAccessible(false);

        mTocRootNode = mTocCurrentParentNode; //  ContentItem's referance is copied to TocDbAdapter. Modifying rootNode changes mTocCurrentParentNode also.
        bookPackagePath = null;
        // These maps are replaced here even though the field declarations already initialise them.
        downloadedAssetMap = new HashMap<>();
        downloadedEntryMap = new HashMap<>();
        // Read later to decide whether a package-backed item records the book id as a download id.
        powerChipLocation = Constants.getPowerChipLocation();
    }


    /**
     * The asset and queue loads must come first because the download-status checks during tree
     * building read downloadedAssetMap and bookPackagePath. The static pass runs before the
     * dynamic pass, so a dynamic row with an already-seen guid updates that node in place instead
     * of creating a second one.
     */
    public void readData() {

        setDownloadedAssets();
        setDownloadQueue();

        // Registering the root under the book id lets rows whose parent_guid equals the book id
        // attach directly to the root.
        mGuidContentItemMap.put(mBookId, mTocCurrentParentNode);

        HashMap<String, ContentItem> contentItemMap = new HashMap<>();
        contentItemMap.put(mBookId, mTocCurrentParentNode);
        Cursor cursor = null;

        // Static rows need a uri starting with "/", is_content and show_in_toc matching "true",
        // and any class except assessment-insti-tests.
        String selection = "uri LIKE ? and is_content LIKE ? and show_in_toc LIKE ? and class <> ?";
        String[] selectionArgs = {
                "/%", "true", "true", "assessment-insti-tests"};
        // Points the catalog at this book's file before the static provider is queried.
        AltelinCatalog.getinstance().setContentItemPath(mBookFilePath);
        cursor = mContext
                .getContentResolver()
                .query(ContentLogicalEntry.CONTENT_URI, ContentLogicalEntry.PROJECTION, selection,
                        selectionArgs, null);
        constructItemsFromCursor(contentItemMap, cursor, true);

        // Produces the literal list 'assessment-insti-tests','online-asset-info', which is spliced
        // into the NOT IN clause. The dynamic query filters on book_id instead of uri.
        String classPath = String.format("'%s','%s'", "assessment-insti-tests", "online-asset-info");
        cursor = mContext
                .getContentResolver()
                .query(ContentDynamicContentProvider.CONTENT_URI, ContentDynamicContentProvider.projection, "book_id" +
                                " LIKE ? and is_content LIKE ? and show_in_toc LIKE ? " + " and " + "class" + " NOT IN " + "(" + classPath + ")",
                        new String[]{mBookId, "true", "true"}, null);
        // With fromStaticDB false, these rows are marked downloaded and their parent_path and
        // is_new_content columns are read.
        constructItemsFromCursor(contentItemMap, cursor, false);

        mTocRootNode = mTocCurrentParentNode;
    }

    /**
     * Builds the tree for the practice-test view. One selection is used for both the static and
     * the dynamic query: it keeps the chapter and topic levels plus the assessment classes whose
     * lower-cased is_assessment is "true". For example, an assessment-mock row with is_assessment
     * "TRUE" passes, while one with "false" is dropped.
     */
    public void readPracticeTestData() {

        setDownloadedAssets();
        setDownloadQueue();
        mGuidContentItemMap.put(mBookId, mTocCurrentParentNode);

        Cursor cursor = null;
        String possibleClasses =
                String.format("'%s','%s','%s','%s','%s','%s'", "chapter", "topic", "sub-sub-sub-sub-topic", "sub-sub-sub-topic", "sub-sub-topic", "sub-topic");
        String assessmentClasses = String.format("'%s','%s','%s','%s','%s'", "assessment-practice-tests", "assessment-insti-tests", "assessment-mock", "assessment-iit", "assessment-subjective-test");
        String selection = "book_id = ? and uri LIKE ? and is_content LIKE ? and show_in_toc LIKE ? and (class in (" + possibleClasses + ")  or (class in (" + assessmentClasses + ") and lower(is_assessment)=?))";
        String[] selectionArgs = {mBookId, "/%", "true", "true", "true"};
        String filePath = mBookFilePath;
        AltelinCatalog.getinstance().setContentItemPath(filePath);

        cursor = ContentLogicalEntry.queryFromStatic(mContext, selection, selectionArgs);
        constructItemsFromCursor(mGuidContentItemMap, cursor, true);
        cursor = mContext
                .getContentResolver()
                .query(ContentDynamicContentProvider.CONTENT_URI, ContentDynamicContentProvider.projection, selection,
                        selectionArgs, null);
        constructItemsFromCursor(mGuidContentItemMap, cursor, false);

        mTocRootNode = mTocCurrentParentNode;

    }


    /**
     * Turns each cursor row into a node keyed by guid, reusing an existing node when the guid is
     * already indexed. It then fills the node from the columns, attaches it under its parent,
     * applies access, pushes new-content counts up the ancestors, resolves download state and
     * indexes the node. A null or empty cursor adds nothing. The cursor is closed afterwards.
     */
    private void constructItemsFromCursor(HashMap<String, ContentItem> map, Cursor cursor, Boolean fromStaticDB) {

        ContentItem item, parentItem;
        String guidId;
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String parentGuidId;

                guidId = cursor
                        .getString(cursor.getColumnIndex("guid"));
                // Reuse matters because rows arrive in any order. A child read before its parent
                // creates a placeholder parent, and when the parent's own row arrives it fills
                // that same object, so children attached earlier stay attached.
                if (mGuidContentItemMap.containsKey(guidId)) {
                    item = mGuidContentItemMap.get(guidId);
                } else item = new ContentItem();

                // dataUri prefixes the stored uri with the book id. For book B1 and uri "/ch1/t2"
                // it gives "/B1/ch1/t2", while uri keeps "/ch1/t2".
                String uri = "/" + this.mBookId + cursor.getString(cursor
                        .getColumnIndex("uri"));
                item.setFromStaticContentProvider(fromStaticDB);
                item.setName(cursor.getString(cursor
                        .getColumnIndex("name")));
                item.setUri(cursor.getString(cursor
                        .getColumnIndex("uri")));
                item.setDataUri(uri);
                item.setIcon(mBookIcon);
                item.setType(cursor.getString(cursor
                        .getColumnIndex("class")));
                item.setContentPassword(cursor.getString(cursor
                        .getColumnIndex("passwd")));

                // extras, is_streamable and target_guid are read only from static rows, so a
                // dynamic row keeps whatever target id an earlier static pass set.
                if (fromStaticDB) {
                    item.setExtras(cursor.getString(cursor
                            .getColumnIndex("extras")));
                    item.setIsStreamable(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("is_streamable"))));
                    item.settargetId(cursor.getString(cursor.getColumnIndex("target_guid")));
                }

                item.setFileType(FileType.getEnum(cursor.getString(cursor
                        .getColumnIndex("file_type"))));
                item.setGuid(cursor.getString(cursor
                        .getColumnIndex("guid")));
                item.setParentGuid(cursor
                        .getString(cursor.getColumnIndex("parent_guid")));
                item.setBookId(cursor.getString(cursor
                        .getColumnIndex("book_id")));
                // These flags are true when the column text contains "true"; show_in_toc below
                // uses a case-insensitive equality test instead.
                item.setContent(cursor.getString(
                        cursor.getColumnIndex("is_content")).contains("true"));
                item.setAssessment(cursor.getString(
                        cursor.getColumnIndex("is_assessment")).contains("true"));
                item.setHomeWork(cursor.getString(
                        cursor.getColumnIndex("is_homework")).contains("true"));
                item.setShowInLivePage(cursor.getString(cursor.getColumnIndex("show_in_live_page")).contains("true"));
                String strShowInToc = cursor.getString(cursor
                        .getColumnIndex("show_in_toc"));
                String className = cursor.getString(cursor
                        .getColumnIndex("class"));
                // A class name missing from CONTENT_TYPES_MAP leaves the class type null.
                item.setClassType(ContentConstant.CONTENT_TYPES_MAP.get(className));
                item.setFilePath(cursor.getString(cursor
                        .getColumnIndex("src")));

                if (strShowInToc.equalsIgnoreCase("true"))
                    item.setShowInToc(true);
                else item.setShowInToc(false);

                // Dynamic rows describe stored content, so they are marked downloaded and not
                // package-backed.
                if (!fromStaticDB) {
                    item.setDownloaded(true);
                    item.setPackage(false);
                    item.setParentPath(cursor.getString(cursor.getColumnIndex("parent_path")));
                    item.setNewContent(cursor.getString(cursor.getColumnIndex("is_new_content")).contains("true"));
                }

                parentGuidId = item.getParentGuid();
                // An unknown parent becomes a placeholder whose uri holds the parent guid. It is
                // indexed so that siblings share it and its own row later fills it in.
                if (mGuidContentItemMap.containsKey(parentGuidId)) {
                    parentItem = mGuidContentItemMap.get(parentGuidId);
                } else {
                    parentItem = new ContentItem();
                    parentItem.setUri(parentGuidId);
                    mGuidContentItemMap.put(parentGuidId, parentItem);
                }
                // A non-null previous parent means the node was already placed, for example by the
                // static pass. It prevents a second asset add and a second count push.
                ContentItem previousParent = item.getParentNode();
                // The six chapter and topic levels form the tree's children; every other type
                // becomes an asset of its parent.
                if (item.getType().equalsIgnoreCase(
                        "chapter")
                        || item.getType()
                        .equalsIgnoreCase(
                                "topic")
                        || item.getType()
                        .equalsIgnoreCase(
                                "sub-topic")
                        || item.getType()
                        .equalsIgnoreCase(
                                "sub-sub-topic")
                        || item.getType()
                        .equalsIgnoreCase(
                                "sub-sub-sub-topic")
                        || item.getType()
                        .equalsIgnoreCase(
                                "sub-sub-sub-sub-topic")) {
                    // Checks membership in the parent's child list so that a node is not listed
                    // twice.
                    if (!exists(parentItem, item)) {
                        parentItem.addChild(item);
                    }
                } else if (previousParent != parentItem) {
                    final String strassting = item.getType();
                    parentItem.addAsset(item);
                }
                item.setParentNode(parentItem);
                // Per-item access from the book's cache can grant access and enable downloads. A
                // missing entry or no access leaves the current flags unchanged.
                AccessInfo accessInfo = accessInfoCacheMap.get(item.getGuid());
                if (accessInfo != null) {
                    if (accessInfo.hasAccess()) {
                        isDownloadEnabled = true;
                        item.setIsAccessible(true);
                    }
                }

                // A node placed for the first time can already carry a count, as a placeholder
                // does after earlier children were attached to it. That whole count is added to
                // every ancestor. For example, a chapter holding 3 new items, once attached, adds
                // 3 to the root.
                if (previousParent == null && item.getNoOfNewContent() > 0) {
                    ContentItem difItem = item;
                    while (difItem.getParentNode() != null) {
                        difItem.getParentNode().setNewContent(true);
                        difItem.getParentNode().setNoOfNewContent(difItem.getParentNode().getNoOfNewContent() + item.getNoOfNewContent());
                        difItem = difItem.getParentNode();
                    }
                }
                // Each new dynamic item adds one to every ancestor and flags them as new. For a
                // topic under a chapter under the root, each of those three gets +1.
                if (!fromStaticDB && item.isNewContent()) {
                    ContentItem difItem = item;
                    while (difItem.getParentNode() != null) {
                        difItem.getParentNode().setNewContent(true);
                        difItem.getParentNode().setNoOfNewContent(difItem.getParentNode().getNoOfNewContent() + 1);
                        difItem = difItem.getParentNode();
                    }
                }


                // Only static leaf content is checked for downloads. The structural levels,
                // glossary and weblink rows skip this step, and streamable items go through the
                // video path.
                if (fromStaticDB &&
                        !(item.getType().equalsIgnoreCase("chapter")) &&
                        !(item.getType().equalsIgnoreCase("topic")) &&
                        !(item.getType().equalsIgnoreCase("sub-topic")) &&
                        !(item.getType().equalsIgnoreCase("sub-sub-topic")) &&
                        !(item.getType().equalsIgnoreCase("sub-sub-sub-topic")) &&
                        !(item.getType().equalsIgnoreCase("sub-sub-sub-sub-topic")) &&
                        !(item.getType().equalsIgnoreCase("glossary")) &&
                        !(item.getType().equalsIgnoreCase("weblink"))) {

                    if (item.isStreamable()) {
                        setVdoDownloadStatus(item);
                    } else {
                        setContentItemDownloadStatus(item);
                    }
                }


                // Weblinks count as downloaded. An empty src is filled from the downloaded asset
                // that shares the link's target id, if there is one.
                if (item.getType().equalsIgnoreCase("weblink")) {
                    item.setDownloaded(true);
                    if (item.getFilePath() == null || item.getFilePath().isEmpty()) {
                        if (downloadedAssetMap.containsKey(item.getTargetId()))
                            item.setFilePath(downloadedAssetMap.get(item.getTargetId()).getFilePath());
                    }
                }

                // Indexed under the guid just read, which replaces any placeholder entry with this
                // same object.
                mGuidContentItemMap.put(item.getGuid(), item);

            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();
    }


    /**
     * Resolves a streamable item through the downloaded asset with the same target id. That
     * asset's file path is used as the video id, and only a video download whose status is
     * "completed" marks the item downloaded and sets its folder as the parent path. The file path
     * is copied even when the download is not complete.
     */
    private void setVdoDownloadStatus(ContentItem item) {

        boolean isDownloded = false;
        String videoPath = null;
        if (downloadedAssetMap.containsKey(item.getTargetId())) {
            ContentItem tempItem = downloadedAssetMap.get(item.getTargetId());
            String vdoTempPath = tempItem.getFilePath();
            item.setFilePath(vdoTempPath);
            VdoDownloadModel mVdoDownloadModel = VdoDownloadManger.findByVideoId(vdoTempPath);
            if (mVdoDownloadModel != null) {
                if (mVdoDownloadModel.downloadStatus.equalsIgnoreCase("completed")) {
                    isDownloded = true;
                    item.setDownloaded(true);
                    videoPath = VdoDownloaderService.getVideoFolderPath(vdoTempPath);
                    item.setParentPath(videoPath);
                }
            }
        }


        // Records the item under its target id so that callers can find every TOC entry sharing
        // one video.
        if (targetIdToGuidMap.containsKey(item.getTargetId())) {
            ArrayList<String> guidList = targetIdToGuidMap.get(item.getTargetId());
            if (!guidList.contains(item.getGuid()))
                guidList.add(item.getGuid());

        } else {
            ArrayList<String> guidList = new ArrayList<>();
            guidList.add(item.getGuid());
            targetIdToGuidMap.put(item.getTargetId(), guidList);
        }

        // Uses the target id as the download id that the ancestors record.
        setIsCompletelyDownloaded(item, isDownloded, item.getTargetId(), videoPath);

    }

    /**
     * Handles two kinds of item. An item with an empty src is tracked by its target id and counts
     * as downloaded when a matching downloaded asset exists, which supplies its paths and uses the
     * target id as the download id. An item with a src is package-backed and counts as downloaded
     * whenever a book package path is known.
     */
    private void setContentItemDownloadStatus(ContentItem item) {

        boolean isDownloded = false;
        String downloadId = null;
        if (item.getFilePath() == null || item.getFilePath().isEmpty()) {  // In some topics src will be null.
            item.setPackage(false);
            if (targetIdToGuidMap.containsKey(item.getTargetId())) {
                ArrayList<String> guidList = targetIdToGuidMap.get(item.getTargetId());
                if (!guidList.contains(item.getGuid()))
                    guidList.add(item.getGuid());

            } else {
                ArrayList<String> guidList = new ArrayList<>();
                guidList.add(item.getGuid());
                targetIdToGuidMap.put(item.getTargetId(), guidList);
            }

            if (downloadedAssetMap.containsKey(item.getTargetId())) {
                item.setParentPath(downloadedAssetMap.get(item.getTargetId()).getParentPath());
                item.setFilePath(downloadedAssetMap.get(item.getTargetId()).getFilePath());
                isDownloded = true;
                downloadId = item.getTargetId();
            }
        } else {
            item.setPackage(true);
            if (bookPackagePath != null) {
                item.setParentPath(bookPackagePath);
                isDownloded = true;
                // When the package path contains the power-chip location, no download id is
                // recorded on the ancestors; otherwise the book id is recorded.
                if (bookPackagePath != null && powerChipLocation != null && bookPackagePath.contains(powerChipLocation)) {
                    downloadId = null;
                } else {
                    downloadId = mBookId;
                }
            }
        }
        item.setDownloaded(isDownloded);

        // Passes the parent path that was just resolved, which may still be null when nothing was
        // found.
        setIsCompletelyDownloaded(item, isDownloded, downloadId, item.getParentPath());
    }


    /**
     * Relies on the child list's contains, so it uses ContentItem equality.
     */
    private boolean exists(ContentItem parent, ContentItem child) {
        return parent.getChildrenArrayList().contains(child);

    }

    /**
     * Returns the root, which holds only the book node until a read method has run.
     */
    public ContentItem getParentNode() {
        return this.mTocRootNode;
    }

    public HashMap<String, ContentItem> getmGuidContentItemMap() {
        return mGuidContentItemMap;
    }

    /**
     * Walks up the tree by parent guid, recursing while the parent guid is indexed. A missing
     * download clears completelyDownloaded on every ancestor. A present download with a non-null
     * id adds that id and path to every ancestor, and this method never sets completelyDownloaded
     * to true.
     */
    private void setIsCompletelyDownloaded(ContentItem item, boolean isDownloaded, String downloadId, String showdPath) {
        if (mGuidContentItemMap.containsKey(item.getParentGuid())) {
            ContentItem parent = mGuidContentItemMap.get(item.getParentGuid());
            if (!isDownloaded)
                parent.setCompletelyDownloaded(isDownloaded);
            else {
                if (downloadId != null)
                    parent.addDownloadId(downloadId, showdPath);
            }
            setIsCompletelyDownloaded(parent, isDownloaded, downloadId, showdPath);
        }
    }


    /**
     * Also refreshes the book package path. Each dynamic row with is_content "false" is stored
     * under its target_guid, so a later row with the same target replaces an earlier one.
     */
    private void setDownloadedAssets() {
        bookPackagePath = AssetManager.getInstance().getBookPackageLocation(mBookId);

        String selection = "book_id" + " LIKE ? and " +
                "is_content" + " LIKE ?";
        String[] selectionArgs = {mBookId, "false"};
        Cursor cursor = mContext
                .getContentResolver()
                .query(ContentDynamicContentProvider.CONTENT_URI, ContentDynamicContentProvider.projection, selection,
                        selectionArgs, null);
        downloadedAssetMap = new HashMap<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                ContentItem item = new ContentItem();
                item.settargetId(cursor.getString(cursor.getColumnIndex("target_guid")));
                item.setGuid(cursor.getString(cursor.getColumnIndex("guid")));
                item.setBookId(cursor.getString(cursor.getColumnIndex("book_id")));
                item.setFilePath(cursor.getString(cursor.getColumnIndex("src")));
                item.setParentPath(cursor.getString(cursor.getColumnIndex("parent_path")));
                downloadedAssetMap.put(item.getTargetId(), item);

            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();
    }

    /**
     * Collects entries whose status is start_download, pause or pause_download. The map is rebuilt
     * rather than merged, so entries that have left those states disappear on the next call.
     */
    public void setDownloadQueue() {
        downloadedEntryMap = new HashMap<>();
        Cursor cursor = null;

        String selection = "(status=? or status=? or status=?)";
        String[] selectionArgs = {"start_download", "pause", "pause_download"};

        cursor = mContext
                .getContentResolver()
                .query(DownloadEntry.CONTENT_URI, DownloadEntry.PROJECTION, selection,
                        selectionArgs, null);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                DownloadEntry entry = new DownloadEntry();
                String request_id = cursor.getString(cursor.getColumnIndex("request_id"));
                String status = cursor.getString(cursor.getColumnIndex("status"));
                entry.request_id = request_id;
                entry.status = status;
                downloadedEntryMap.put(request_id, entry);

            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();
    }


    /**
     * True when the book itself or any item read so far grants access.
     */
    public boolean isDownloadEnabled() {
        return isDownloadEnabled;
    }


    /**
     * Returns the live map, which keeps growing across read calls on the same instance.
     */
    public HashMap<String, ArrayList<String>> getTargetIdToGuidMap() {
        return targetIdToGuidMap;
    }

    /**
     * Null until a read method has run, or when AssetManager reports no package location.
     */
    public String getBookPackagePath() {
        return bookPackagePath;
    }
}
