/*
 * Builds an in-memory table of contents for one book from two content-provider queries. The
 * constructor first maps each non-content row's target guid to "parentPath&&src" and looks up the
 * book's package folder. It then reads every logical entry of the book, turning live pages into
 * Chapter objects and most other content types into Content objects on the Book. Each row's file
 * path comes from the package folder when the row has its own src, or from that map otherwise.
 * getPhysicalDetails later reads the Book to choose which file, end page, range flag and offset a
 * viewer opens for a chapter or topic, resolving paths through NCIS when
 * Constants.CHIP_TYPE_OPEN_ENCRYPTED is set.
 */
package com.altelin.livepage.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import c3.e1.w0.EncContentInfo;
import c3.e1.w0.NCIS;
import c3.e1.w0.NCISNew;

import com.altelin.android.assetmanagement.AssetManager;
import com.altelin.android.constants.Constants;
import com.altelin.android.constants.ContentConstant;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.content.providers.ContentDynamicContentProvider;
import com.altelin.android.datamodels.AccessInfo;
import com.altelin.android.lib.pojos.ContentLogicalEntry;
import com.altelin.android.lib.utils.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

public class TocParser {
    private static final String TAG = "Topic Parser";
    public static String[] physicalTableProjection = new String[]{"uri", "src"};
    /**
     * Column order here fixes the indexes bmapContent reads by position (1 is uri, 8 is class, 11
     * is name, 17 is guid, 18 is target_guid, 20 is src), so reordering or inserting a column
     * shifts every later read.
     */
    public static String[] logicalTableProjection = new String[]{"_id", "uri"
            , "description", "post_requisite", "pre_requisite", "acl", "passwd", "is_locked", "class"
            , "rating", "params", "name", "extras", "play_order", "book_id"
            , "show_in_live_page", "glossary_meaning", "guid", "target_guid", "is_streamable", "src"
    };
    /**
     * Package folder of the book, set by buildUritoFilePathMap; bmapContent prefixes it to each
     * row's own src, so it must be set before that runs. Null means no package location is known.
     */
    public String bookLocation = null;
    private Context mContext;
    private String bookId;
    private Book mBook;
    /**
     * Target guid to "parentPath&&src", filled by buildUriMap; the "&&" separator is what
     * bmapContent splits on to rebuild a file path.
     */
    private HashMap<String, String> mUritoFilePathMap = new HashMap<String, String>();
    /**
     * Live-page chapters in query order, copied into mBook once all rows are read.
     */
    private ArrayList<Chapter> mChapters = new ArrayList<Chapter>();
    /**
     * Topics here are added to mBook after the chapters.
     */
    private ArrayList<Topic> mTopics = new ArrayList<Topic>();

    public ArrayList<Chapter> getChapters() {
        return mChapters;
    }

    public TocParser(Context context, String bookId) {
        mContext = context;
        // Order matters: the map and bookLocation must exist before bmapContent derives paths, and
        // mBook must exist before createContent and the chapter loop add to it.
        buildUritoFilePathMap(context, bookId);
        mBook = new Book();
        bmapContent(context, bookId, ContentLogicalEntry.CONTENT_URI);
    }

    private void bmapContent(Context context, String bookId, Uri uri) {
        String bookFilePath = AltelinCatalog.getinstance().getCurrentBook().getBookFilePath();
        Cursor cursor = null;
        // A query that throws is logged and leaves cursor null, so the method returns with nothing
        // loaded.
        try {
            cursor =
                    context.getContentResolver().query(uri, logicalTableProjection, "book_id=?",
                            new String[]{bookId}, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor == null)
            return;
        cursor.moveToFirst();
        Log.e(TAG, "cursor leak " + cursor.getCount());
        do {
            // Each row is handled inside its own try, so a row that fails is logged and skipped
            // without ending the loop.
            try {
                String uriString = cursor.getString(1);
                String description = cursor.getString(2);
                String postReq = cursor.getString(3);
                String prereq = cursor.getString(4);
                String acl = cursor.getString(5);
                String passwd = cursor.getString(6);
                String isLocked = cursor.getString(7);
                String className = cursor.getString(8);
                long rating = cursor.getLong(9);
                String params = cursor.getString(10);
                String displayName = cursor.getString(11);
                String extras = cursor.getString(12);
                int playOrder = cursor.getInt(13);
                String bookID = cursor.getString(14);
                String isshowInLivePage = cursor.getString(15);
                String glossaryMeaning = cursor.getString(16);
                ContentConstant.ContentTypes contentType = ContentConstant.ContentTypes.NONE;
                try {
                    // A class name absent from the map gives null; the switch below then throws
                    // and the outer catch skips the row. The continue jumps to the moveToNext
                    // condition, as in any do-while.
                    contentType = ContentConstant.CONTENT_TYPES_MAP.get(className);
                } catch (Exception exp) {
                    exp.printStackTrace();
                    continue;
                }
                String guid = cursor.getString(17);
                String targetid = cursor.getString(18);
                String isStreamable = cursor.getString(19);
                String src = cursor.getString(20);
                boolean isPackage = false;
                boolean isDownloaded = false;
                String path = null;
                // Rows with their own src are package content: the path is bookLocation + src,
                // e.g. "/sd/book1/" + "ch2.pdf" gives "/sd/book1/ch2.pdf", marked downloaded only
                // when bookLocation is known. Web links instead use src itself as the path and
                // always count as downloaded.
                if (src != null && !src.isEmpty()) {
                    if (bookLocation != null) {
                        path = bookLocation + src;
                        isDownloaded = true;
                    }
                    if (contentType == ContentConstant.ContentTypes.WEBLINK) {
                        isDownloaded = true;
                        path = src;
                    }
                    isPackage = true;
                } else {
                    // Otherwise the path comes from the non-content row with this target guid:
                    // "/sd/book1/&&ch2.pdf" splits into parent "/sd/book1/" and src "ch2.pdf",
                    // giving "/sd/book1/ch2.pdf". With no map entry, path stays null and the row
                    // is not downloaded.
                    if (mUritoFilePathMap.containsKey(targetid)) {
                        String entArry[] = mUritoFilePathMap.get(targetid).split("&&");
                        src = entArry[1];
                        path = entArry[0] + src;
                        isDownloaded = true;
                    }
                    isPackage = false;
                }

                // Access is granted only when the current book's access cache holds an entry for
                // this guid whose status is LICENSED; a missing entry means not accessible.
                AccessInfo accessInfo = AltelinCatalog.getinstance().getCurrentBook().getAccessInfoCacheMap().get(guid);
                boolean isAccessible = false;
                if (accessInfo != null && accessInfo.getAccessForGuid().equals(AccessInfo.LicenseStatus.LICENSED)) {
                    isAccessible = true;
                }
                // The listed types become page content on the Book, LIVE_PAGE rows become
                // chapters, and any other type is dropped.
                switch (contentType) {
                    case EXAM_PRACTICE:
                    case ASSESSMENT_SUBJECTIVE_TESTS:
                    case ASSESSMENT_MOCK:
                    case ASSESSMENT_PRACTICE_TESTS:
                    case ASSESSMENT_IIT:
                    case ASSESSMENT_QUIZ:
                    case ANIMATION:
                    case TSP:
                    case AUDIO:
                    case ACTIVITY:
                    case WEBLINK:
                    case TEXT_BOOK:
                    case GLOSSARY:
                    case VIDEO_LECTURE:
                    case CLASSROOM_QUESTIONS:
                    case CONCEPT_MAP:
                    case HOMEWORK:
                    case IMAGE_GALLERY:
                    case POWER_POINT:
                    case SUMMARY:
                    case KNOW_DISCOVERY:
                    case LEARN_OBJECTIVES:
                    case ADDITIONAL_RESOURCE:
                    case MODEL_PAPER:
                    case SELF_ASSESS:
                    case ZOOM_IN:
                    case QUESTION:
                    case WORKSHEET:
                    case FACULTY_NOTES:
                    case PRACTICE_QUESTIONS:
                    case THIRD_PARTY:
                    case IC_CONCEPT_MAP:
                    case IC_IMAGE_GALLERY:
                    case IC_MATCH_THE_ITEM:
                    case IC_NAME_THE_IMAGE:
                    case IC_FLASH_CARD:
                        createContent(uriString, description, postReq, prereq, acl, passwd, isLocked,
                                contentType, rating, params, path, displayName, extras, playOrder,
                                isshowInLivePage, glossaryMeaning, className, guid, targetid, isStreamable,
                                src, bookId, isPackage, isAccessible, isDownloaded);
                        break;
                    case LIVE_PAGE:
                        Chapter chapterContent = new Chapter(uriString
                                , description
                                , postReq
                                , prereq
                                , acl
                                , passwd
                                , isLocked
                                , contentType
                                , rating
                                , params
                                , path
                                , displayName
                                , playOrder
                                , guid
                                , targetid
                                , isStreamable
                                , src
                                , bookId
                                , isPackage);
                        chapterContent.setAccessible(isAccessible);
                        chapterContent.setDownloaded(isDownloaded);
                        mChapters.add(chapterContent);
                        break;
                    default:
                }

            } catch (Exception exp) {
                exp.printStackTrace();
            }
        } while (cursor.moveToNext());
        if (cursor != null)
            cursor.close();

        // Every chapter joins the book; live pages are also registered as pdfs keyed by the first
        // non-empty of physical path, src and target guid.
        for (Chapter aChapter : mChapters) {
            mBook.addChapter(aChapter);
            if (aChapter.getContentType().equals(ContentConstant.ContentTypes.LIVE_PAGE)) {
                if (aChapter.getPhysicalPath() != null && !aChapter.getPhysicalPath().isEmpty())
                    mBook.addPdf(aChapter.getPhysicalPath(), aChapter);
                else if (aChapter.getSrc() != null && !aChapter.getSrc().isEmpty())
                    mBook.addPdf(aChapter.getSrc(), aChapter);
                else
                    mBook.addPdf(aChapter.getTargetId(), aChapter);
            }
        }

        for (Topic aTopic : mTopics) {
            mBook.addTopic(aTopic);
        }
    }

    /**
     * Wraps one row as a Content carrying its access and download flags and attaches it to a page
     * of the Book through addContentToPage.
     */
    private void createContent(String uriString
            , String description
            , String postReq
            , String prereq
            , String acl
            , String passwd
            , String isLocked
            , ContentConstant.ContentTypes contentType
            , long rating
            , String params
            , String path, String displayName
            , String extras
            , int playOrder
            , String isshowInLivePage
            , String glossaryMeaning
            , String className
            , String guid
            , String targetid
            , String isStreamable
            , String src
            , String bookId
            , boolean isPackage
            , boolean isAccessible, boolean isDownloaded) {
        Content content = new Content(uriString
                , description
                , postReq
                , prereq
                , acl
                , passwd
                , isLocked
                , contentType
                , rating
                , params
                , path
                , displayName
                , extras
                , playOrder
                , isshowInLivePage
                , glossaryMeaning
                , className
                , guid
                , targetid
                , isStreamable
                , src
                , bookId
                , isPackage);
        content.setAccessible(isAccessible);
        content.setDownloaded(isDownloaded);
        mBook.addContentToPage(content);
    }

    private void buildUritoFilePathMap(Context context, String bookId) {
        // Fills mUritoFilePathMap and then bookLocation, the two inputs bmapContent reads when
        // deriving paths.
        buildUriMap(context, ContentDynamicContentProvider.CONTENT_URI, bookId);

        bookLocation = AssetManager.getInstance().getBookPackageLocation(bookId);


    }

    private void buildUriMap(Context context, Uri uri, String bookId) {
        Cursor cursor = null;
        try {
            // Selects this book's rows whose is_content is "false", leaving out the
            // "assessment-insti-tests" class.
            cursor =
                    context.getContentResolver().
                            query(ContentDynamicContentProvider.CONTENT_URI,
                                    ContentDynamicContentProvider.projection, "book_id LIKE ? and is_content LIKE ? and class <> ?",
                                    new String[]{bookId, "false", "assessment-insti-tests"}, null);
            if (cursor == null)
                return;
            cursor.moveToFirst();
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        // Rows are read until the cursor passes the end; an empty result leaves the map empty.
        if (cursor != null && cursor.getCount() > 0) {
            while (!cursor.isAfterLast()) {
                try {

                    String targetGuid = cursor.getString(cursor.getColumnIndex("target_guid"));
                    // When the target guid equals the book id, ignoring case, src stays a single
                    // space, so the stored value ends in "&& " and bmapContent's path becomes the
                    // parent path followed by a space.
                    String src = " ";
                    if (!targetGuid.equalsIgnoreCase(bookId)) {
                        src = cursor.getString(cursor.getColumnIndex("src"));
                    }
                    String filePath = cursor.getString(cursor.getColumnIndex("parent_path"));
                    mUritoFilePathMap.put(targetGuid, filePath + "&&" + src);
                } catch (Exception exp) {
                    exp.printStackTrace();
                } finally {
                    // Always advance so a bad row cannot stall the loop
                    cursor.moveToNext();
                }
            }

        }
        if (cursor != null) {
            cursor.close();
        }
    }

    public Book getBook() {
        return mBook;
    }

    public HashMap<String, String> getmUritoFilePathMap() {
        return mUritoFilePathMap;
    }

    /**
     * Every ".elp" in both arguments is replaced by ".pdf" so the lookup uses the pdf file;
     * removing src from the full path leaves its folder, e.g. "/sd/b1/ch1.elp" with src "ch1.elp"
     * gives file "/sd/b1/ch1.pdf" and folder "/sd/b1/". NCISNew turns these into the content info.
     */
    public EncContentInfo getEncContentInfo(String parentPath, String src, boolean isPackage) throws FileNotFoundException {
        if (parentPath.endsWith(".elp")) {
            parentPath = parentPath.replace(".elp", ".pdf");
        }
        if (src.endsWith(".elp")) {
            src = src.replace(".elp", ".pdf");
        }
        File file = new File(parentPath);
        String path = parentPath.replace(src, "");
        return NCISNew.handleNCISDynamicFilePath(file, path, isPackage, mContext);
    }

    /*
     * Returns the navigation details, including the file path, for the topic or chapter
     */
    public NavParams getPhysicalDetails(String selectedPageGuid, String contentType) {
        // Values returned when no case below matches or no chapter or topic is found: zero pages
        // and offset, null path and entities, no preview.
        int startPage = 0;
        int offset = 0;
        int range = 0;
        boolean preview = false;
        String physicalPath = null;
        Chapter aChapter = null;
        Topic aTopic = null;
        // The type string is mapped to an enum through CONTENT_TYPES_MAP; only the cases below set
        // any navigation values.
        ContentConstant.ContentTypes mContentType = ContentConstant.CONTENT_TYPES_MAP.get(contentType);
        Log.e(TAG, "contentType------------ " + selectedPageGuid);
        Log.e(TAG, "contentType------------ " + contentType);
        Log.e(TAG, "contentType------------ " + mContentType);
        File chapterFile = null;
        File topicFile = null;
        EncContentInfo topicInfo = null;
        String topicPhysicalPath = null;
        int endPage = 0;
        switch (mContentType) {
            case CHAPTER:
            case LIVE_PAGE:
            case FACULTY_NOTES:
            case PRACTICE_QUESTIONS:
                // hasPreview means the chapter file itself is on disk; preview means the topic
                // file is used instead.
                boolean hasPreview = false;
                aChapter = mBook.getChapterWithID(selectedPageGuid);
                if (aChapter != null) {
                    physicalPath = aChapter.getPhysicalPath();


                    // In encrypted mode the chapter path is replaced by the NCIS file path so the
                    // isFile check below tests that file.
                    if (physicalPath != null && Constants.CHIP_TYPE_OPEN_ENCRYPTED) {
                        EncContentInfo chapterInfo = null;
                        try {
                            chapterInfo = getEncContentInfo(physicalPath, aChapter.getSrc(), aChapter.isPackage());
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        if (chapterInfo != null) {
                            physicalPath = chapterInfo.getOfsFilePath();
                        }
                    }

                    if (physicalPath != null) {
                        // The chapter's topic at index 1 is the fallback when the chapter file is
                        // not found.
                        aTopic = aChapter.getTopicWithIndex(1);
                        chapterFile = new File(physicalPath);
                    }

                    if (aTopic != null) {
                        topicPhysicalPath = aTopic.getPhysicalPath();
                        if (topicPhysicalPath != null && Constants.CHIP_TYPE_OPEN_ENCRYPTED) {
                            try {

                                // Paths under "/data/data/" skip NCIS resolution and are checked
                                // as stored.
                                if (!topicPhysicalPath.startsWith("/data/data/") && Constants.CHIP_TYPE_OPEN_ENCRYPTED)
                                    topicInfo = NCIS.handleNCISFilePath(new File(topicPhysicalPath), mContext);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                            if (topicInfo != null) {
                                topicPhysicalPath = topicInfo.getOfsFilePath();
                            }
                        }
                        if (topicPhysicalPath != null)
                            topicFile = new File(topicPhysicalPath);
                    }
                    // Chapter file present opens the chapter; otherwise a present topic file opens
                    // the topic; with neither, both flags stay false.
                    if (chapterFile != null) {
                        if (chapterFile.isFile()) {
                            hasPreview = true;
                        } else if (topicFile != null && topicFile.isFile()) {
                            preview = true;
                        }
                    } else if (topicFile != null && topicFile.isFile()) {
                        preview = true;
                    }
                    if (hasPreview) {
                        int totNoOfPages = aChapter.getEndPage() - aChapter.getStartPage() + 1;
                        // range is 1 when the page span is over 9 or not positive, else 0: pages 5
                        // to 12 give 8 and range 0, pages 1 to 20 give 20 and range 1.
                        range = (totNoOfPages > 9 || totNoOfPages <= 0) ? 1 : 0;
                        // The returned path is the chapter's stored path, not the resolved one
                        // used for the file check.
                        physicalPath = aChapter.getPhysicalPath();
                    } else {
                        physicalPath = aTopic != null ? aTopic.getPhysicalPath() : null;
                        range = 0;
                    }
                    // End page and offset 1 are set whether or not any file was found.
                    endPage = aChapter.getEndPage();
                    offset = 1;
                }
                break;
            case TOPIC:
                // A topic's chapter is found by the parent path of the topic guid; both must exist
                // or the defaults are returned.
                aChapter = mBook.getChapterWithID(FileUtils.getParentPath(selectedPageGuid));
                aTopic = mBook.getTopicWithID(selectedPageGuid);
                if (aChapter == null || aTopic == null)
                    break;
                Log.e(TAG, "aChapter " + aChapter.getLogicalPath());
                startPage = aTopic.getStart_location();
                Log.e(TAG, "aTopic " + aTopic.getLogicalPath());
                // The page offset adds the chapter offset, the topic's start page and the topic's
                // own offset, e.g. 10 + 3 + 2 gives 15.
                offset = aChapter.getChapterOffset() + aTopic.getStartPage() + aTopic.getOffset();
                topicPhysicalPath = aTopic.getPhysicalPath();
                if (topicPhysicalPath != null && Constants.CHIP_TYPE_OPEN_ENCRYPTED) {
                    try {

                        if (!topicPhysicalPath.startsWith("/data/data/") && Constants.CHIP_TYPE_OPEN_ENCRYPTED)
                            topicInfo = NCIS.handleNCISFilePath(new File(topicPhysicalPath), mContext);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (topicInfo != null) {
                        topicPhysicalPath = topicInfo.getOfsFilePath();
                    }
                }


                String chapterFilePath = null;
                if (aChapter != null) {
                    chapterFilePath = aChapter.getPhysicalPath();
                    // The chapter path gets the same NCIS resolution as topic paths, skipped under
                    // "/data/data/", before its file is checked.
                    if (chapterFilePath != null && Constants.CHIP_TYPE_OPEN_ENCRYPTED) {
                        EncContentInfo chapterInfo = null;
                        try {

                            if (!chapterFilePath.startsWith("/data/data/") && Constants.CHIP_TYPE_OPEN_ENCRYPTED)
                                chapterInfo = NCIS.handleNCISFilePath(new File(chapterFilePath), mContext);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        if (chapterInfo != null) {
                            chapterFilePath = chapterInfo.getOfsFilePath();
                        }
                    }
                    if (chapterFilePath != null)
                        chapterFile = new File(chapterFilePath);
                }
                if (aTopic != null) {
                    topicPhysicalPath = aTopic.getPhysicalPath();
                    if (topicPhysicalPath != null && Constants.CHIP_TYPE_OPEN_ENCRYPTED) {
                        topicInfo = null;
                        try {

                            if (!topicPhysicalPath.startsWith("/data/data/") && Constants.CHIP_TYPE_OPEN_ENCRYPTED)
                                topicInfo = NCIS.handleNCISFilePath(new File(topicPhysicalPath), mContext);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        if (topicInfo != null) {
                            topicPhysicalPath = topicInfo.getOfsFilePath();
                        }
                    }
                    if (topicPhysicalPath != null)
                        topicFile = new File(topicPhysicalPath);
                }
                // Chapter and topic on the same file, or only the chapter file present, opens the
                // chapter; different files open the topic; no chapter file opens the topic even if
                // its file is absent.
                if (chapterFile != null && chapterFile.isFile()) {
                    if (topicFile != null && topicFile.isFile()) {
                        if (chapterFile.getAbsolutePath().equals(topicFile.getAbsolutePath())) {

                            hasPreview = true;
                        } else {
                            preview = true;
                            hasPreview = false;
                        }

                    } else {
                        hasPreview = true;
                    }
                } else {
                    preview = true;
                    hasPreview = false;
                }
                // In preview the range, path and end page come from the topic, otherwise from the
                // chapter, with the same over-9 range rule.
                if (preview) {
                    int totNoOfPages = aTopic.getEndPage() - aTopic.getStartPage() + 1;
                    range = (totNoOfPages > 9 || totNoOfPages <= 0) ? 1 : 0;
                    if (aTopic != null) {
                        physicalPath = aTopic.getPhysicalPath();
                        endPage = aTopic.getEndPage();
                    }
                } else if (hasPreview) {
                    int totNoOfPages = aChapter.getEndPage() - aChapter.getStartPage() + 1;
                    range = (totNoOfPages > 9 || totNoOfPages <= 0) ? 1 : 0;
                    if (aChapter != null) {
                        physicalPath = aChapter.getPhysicalPath();
                        endPage = aChapter.getEndPage();
                    }
                }
                break;
        }
        return new NavParams(offset, startPage, aChapter, aTopic, range, physicalPath, endPage, preview);
    }

    /**
     * Holds one entry's target guid, parent path, src and package flag.
     */
    public class ContentInfo {
        public String targetId;
        public String parentPath;
        public String src;
        public boolean isPackage;

        ContentInfo(String targetId, String parentPath, String src, boolean isPackage) {
            this.targetId = targetId;
            this.parentPath = parentPath;
            this.src = src;
            this.isPackage = isPackage;
        }
    }

}
