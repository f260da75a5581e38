/*
 * Tracks a reader's position inside one content item of the catalog's current book, mapping a
 * content ID to a chapter or topic page range and stepping through its logical pages. init looks
 * up the content's class in two content providers, asks a TocParser for the item's NavParams, and
 * from them sets the current chapter, topic, start page, end page and PDF index; the valid flag
 * records whether every step succeeded. The navigation methods that check valid return false or 0,
 * or do nothing, while it is false. Physical page numbers are derived from chapter and topic
 * offsets. Published sibling contents under the same parent URI are loaded once at the end of
 * init.
 */
package com.altelin.android.content.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import c3.e1.w0.EncContentInfo;

import com.altelin.android.constants.Constants;
import com.altelin.android.constants.ContentConstant;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.content.providers.ContentDynamicContentProvider;
import com.altelin.android.lib.pojos.ContentLogicalEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.Log;
import com.altelin.livepage.utils.Book;
import com.altelin.livepage.utils.BookPage;
import com.altelin.livepage.utils.Chapter;
import com.altelin.livepage.utils.Content;
import com.altelin.livepage.utils.NavParams;
import com.altelin.livepage.utils.TocParser;
import com.altelin.livepage.utils.Topic;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class PDFContent {

    private String filePath;
    private String contentID;
    private String contentType;

    /**
     * Current logical page; stays -1 until updatePdfContentParams sets it from the chapter or
     * topic start page, or a caller sets it.
     */
    private int mLogicalPageNumber = -1;
    /**
     * Last logical page of the current range; at init it ends up holding NavParams.endPage.
     */
    private int endPage = 0;

    /**
     * Copied from NavParams; when true, hasPreviousPage bounds by the topic start page instead of
     * the chapter start page.
     */
    private boolean byTopic = false;
    private boolean ACE = false;

    /**
     * Set true only on the last line of updatePdfContentParams, so every early return in init or
     * there leaves it false.
     */
    private boolean valid = false;

    private Book mBook;
    private NavParams navParams;
    private Chapter mCurrentChapter;
    private Topic mCurrentTopic;

    private TocParser mTocParser;
    private BookPage mCurrentPage;
    private String bookID;
    private ArrayList<Content> mCurrentContents;
    /**
     * Position of the current chapter's PDF in mBook.getBookPdfs(), found by the chapter's
     * physical path; the next and previous PDF chapter methods step from it.
     */
    private int mCurrentBookPdfIndex;
    private ArrayList<Content> mCurrentPublishedContentList;

    public TocParser getmTocParser() {
        return mTocParser;
    }

    /**
     * Used by create(); every field keeps its default and valid stays false until init is called,
     * optionally after setTocParser.
     */
    private PDFContent() {
        super();
    }

    /**
     * The path comes from the intent's data URI, decoded, and the content ID from the CONTENT_ID
     * extra; if either the URI or the extras are missing, init is not called and the object stays
     * invalid.
     */
    public PDFContent(final Intent intent, final Activity activity) {
        final Uri uri = intent.getData();
        if (uri != null) {
            final String uripath = Uri.decode(uri.getEncodedPath());
            final Bundle bundle = intent.getExtras();
            if (bundle != null) {
                init(uripath, bundle.getString("CONTENT_ID"), activity);
            }
        }
    }

    public PDFContent(final String uripath, final String contentid, final Activity activity) {
        init(uripath, contentid, activity);
    }

    public ArrayList<Content> getmCurrentContents() {
        return mCurrentContents;
    }

    public void setmCurrentContents(ArrayList<Content> mCurrentContents) {
        this.mCurrentContents = mCurrentContents;
    }

    public int getmLogicalPageNumber() {
        return mLogicalPageNumber;
    }

    public void setmLogicalPageNumber(int mLogicalPageNumber) {
        this.mLogicalPageNumber = mLogicalPageNumber;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getContentID() {
        return contentID;
    }

    public Book getBook() {
        return mBook;
    }

    public void setContentID(String contentID) {
        this.contentID = contentID;
    }

    /**
     * A topic takes precedence over its chapter; 0 is returned when neither is set, for example
     * before a successful init.
     */
    public int getStartPage() {
        if (mCurrentTopic == null && mCurrentChapter != null) {
            return mCurrentChapter.getStartPage();
        } else if (mCurrentTopic != null) {
            return mCurrentTopic.getStartPage();
        }

        return 0;
    }

    public int getEndPage() {
        if (mCurrentTopic == null && mCurrentChapter != null) {
            return mCurrentChapter.getEndPage();
        } else if (mCurrentTopic != null) {
            return mCurrentTopic.getEndPage();
        }

        return 0;
    }

    public static PDFContent create() {
        return new PDFContent();
    }


    /**
     * The steps run in a fixed order because each needs the previous one: bookID for the TocParser
     * and the published-content query, the content type for getPhysicalDetails, the Book for page
     * lookups. Any null input or lookup result returns early with valid false.
     */
    public void init(final String uripathenc, final String contentid, final Activity activity) {
        if ((uripathenc == null) || (contentid == null) || activity == null) {
            valid = false;
            return;
        }

        filePath = uripathenc;

        contentID = contentid;

        // The book comes from the catalog singleton's current book, not from the path, so that
        // book must be selected before init runs.
        bookID = AltelinCatalog.getinstance().getCurrentBook().getBookId();
        if (bookID == null) {
            valid = false;
            return;
        }

        // Get the content type for the content id.
        contentType = getContentType(contentID, activity);

        if (contentType == null) {
            // That means we couldn't find the content in the content DB, and neither in the auth. DB
            valid = false;
            return;
        }

        // create a parser for the current book unless one was supplied
        if (mTocParser == null) {
            mTocParser = new TocParser(activity.getApplicationContext(), bookID);
        }
        mBook = mTocParser.getBook();
        if (mBook == null) {
            valid = false;
            return;
        }

        updatePdfContentParams(contentID, contentType);
        mCurrentPublishedContentList = getCurrentPublishedContentList(activity);
    }

    /**
     * The uri parameter receives the content ID; any exception from the parser is logged and
     * treated the same as a null result.
     */
    private void updatePdfContentParams(String uri, String contentType) {
        try {
            navParams = mTocParser.getPhysicalDetails(uri, contentType);
        } catch (Exception e) {
            // On failure navParams is cleared, and the check below then marks the object invalid.
            navParams = null;
            Log.d("PDFCONTENT", e.getMessage());
        }

        if (navParams == null) {
            valid = false;
            return;
        }

        mCurrentChapter = navParams.mChapter;
        mCurrentTopic = navParams.mTopic;

        if (mCurrentChapter == null) {
            valid = false;
            return;
        }

        // The PDF index is found by matching the chapter's physical path among the book's PDFs.
        mCurrentBookPdfIndex = mBook.getPdfIndex(mCurrentChapter.getPhysicalPath());
        // When the parser supplies no launch path, the path this object was opened with is used.
        if (navParams.mLaunchFilePath == null)
            navParams.mLaunchFilePath = filePath;

        if (mCurrentTopic == null) {
            if (mCurrentChapter == null) {
                valid = false;
                return;
            }

            // Reading starts at the first page of the chapter, or of the topic when one is
            // present.
            mLogicalPageNumber = mCurrentChapter.getStartPage();
            endPage = mCurrentChapter.getEndPage();
        } else {
            if (mCurrentTopic == null) {
                valid = false;
                return;
            }

            mLogicalPageNumber = mCurrentTopic.getStartPage();
            endPage = mCurrentTopic.getEndPage();
        }

        // a chapter might not have any content, hence there could be no page for the current
        // location.
        mCurrentPage = mBook.getPageWithIndex(mLogicalPageNumber);

        // The end page from NavParams replaces the one just read from the chapter or topic, while
        // the start page keeps the chapter or topic value.
        endPage = navParams.endPage;
        byTopic = navParams.byTopic;

        // An empty list rather than null keeps callers of the contents safe when no page exists at
        // the start index.
        if (mCurrentPage == null) {
            mCurrentContents = new ArrayList<>();
        } else {
            mCurrentContents = mCurrentPage.getContentsAtLocation(-1);
        }

        valid = true;
    }

    // is this the last page of the current range
    public boolean isEndPage() {
        if (!valid) {
            return false;
        }
        if (mCurrentChapter == null) {
            return false;
        }
        // Equality only: a page past endPage reached through gotoPage is not reported as the end
        // page.
        return (mLogicalPageNumber == endPage);
    }

    /**
     * The dynamic content provider is tried first and the logical-entry provider only when it
     * yields null, which also happens when the first query throws, because getContentTypeFromUri
     * catches all exceptions and returns null.
     */
    private String getContentType(final String uri, final Activity activity) {
        // First look into the content DB.
        String contentType =
                getContentTypeFromUri(uri, ContentDynamicContentProvider.CONTENT_URI, activity);

        if (contentType != null) {
            return contentType;
        }

        // Didn't find it in the content DB. So, looking into auth DB.
        contentType = getContentTypeFromUri(uri, ContentLogicalEntry.CONTENT_URI, activity);
        return contentType;
    }

    private String getContentTypeFromUri(final String uri, final Uri contentUri,
                                         final Activity activity) {
        String type = null;

        Cursor cursor = null;
        try {
            // Matches rows with this uri, is_content LIKE 'true' (SQLite LIKE ignores ASCII case,
            // so 'TRUE' also matches) and a class other than online-asset-info; only the first
            // row's class is read.
            cursor =
                    activity.getContentResolver().query(contentUri,
                            new String[]{"_id", "class"},
                            "uri=? and is_content LIKE ? and class <> ? ",
                            new String[]{uri, "true", "online-asset-info"}, null);
            if (cursor != null && cursor.moveToFirst()) {
                type =
                        cursor.getString(cursor
                                .getColumnIndex("class"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return type;
    }

    /**
     * No range check is made; an index with no page gives a null mCurrentPage and an empty
     * contents list.
     */
    public void gotoPage(final int logicalPageNumber) {
        if (!valid) {
            return;
        }
        mLogicalPageNumber = logicalPageNumber;
        mCurrentPage = mBook.getPageWithIndex(mLogicalPageNumber);
        mCurrentContents = getContentsOfPage(logicalPageNumber);
    }

    public int getPhysicalPage() {
        if (!valid) {
            return 0;
        }
        // Logical page shifted into the PDF's numbering: chapter offset 10, logical page 5 and
        // topic offset 3 give 10 + 5 - 3 = 12, or 15 when there is no topic.
        return mCurrentChapter.getChapterOffset() + mLogicalPageNumber
                + (mCurrentTopic != null ? -mCurrentTopic.getOffset() : 0);
    }

    public int getPhysicalEndPage() {
        if (!valid) {
            return 0;
        }
        // Same arithmetic as getPhysicalPage, applied to endPage.
        return mCurrentChapter.getChapterOffset() + endPage
                + (mCurrentTopic != null ? -mCurrentTopic.getOffset() : 0);
    }

    // is there a page after this one
    public boolean hasNextPage() {
        if (!valid) {
            return false;
        }
        // An endPage of 0 or less means no range end is known, so the chapter's own end page
        // bounds it; with endPage 0, chapter end 20 and page 20 the result is false.
        if (endPage <= 0)
            return (mCurrentChapter.getEndPage() > mLogicalPageNumber);
        else
            return (mLogicalPageNumber < endPage);
    }

    // is there a page before this one
    public boolean hasPreviousPage() {
        if (!valid) {
            return false;
        }
        // When byTopic is true, mCurrentTopic must be non-null here.
        if (byTopic) {
            return (mCurrentTopic.getStartPage() < mLogicalPageNumber);
        } else {
            return (mCurrentChapter.getStartPage() < mLogicalPageNumber);
        }
    }

    public boolean sameContentID(final String compareUri) {
        if (compareUri != null) {
            return compareUri.equals(contentID);
        }

        return false;
    }

    public boolean sameFilePath(final String compareUri) {
        if (compareUri != null) {
            return compareUri.equals(filePath);
        }

        return false;
    }


    public String getFilePath() {
        return filePath;
    }

    public boolean isACE() {
        return ACE;
    }

    public void setACE(boolean ACE) {
        this.ACE = ACE;
    }

    public boolean isByTopic() {
        return byTopic;
    }

    public int getLogicalPageNumber() {
        return mLogicalPageNumber;
    }

    /**
     * Creates an empty list on first use, so this getter never returns null, unlike
     * getmCurrentContents.
     */
    public ArrayList<Content> getCurrentContents() {
        if (mCurrentContents == null) {
            mCurrentContents = new ArrayList<Content>();
        }
        return mCurrentContents;
    }

    /**
     * Inclusive range from the chapter or topic start page to the endPage field: start 4 and
     * endPage 9 accept 4 through 9.
     */
    public boolean isValidPage(final int index) {
        return (index >= getStartPage() && index <= endPage);
    }

    public String getPageLabel() {
        return ("" + mLogicalPageNumber);
    }

    public int getmCurrentBookPdfIndex() {
        return mCurrentBookPdfIndex;
    }

    public Chapter getmCurrentChapter() {
        return mCurrentChapter;
    }

    /**
     * The new end page is also written to the topic if present, otherwise to the chapter, so
     * getEndPage returns it afterwards.
     */
    public void setEndPage(int endPage) {
        this.endPage = endPage;
        if (mCurrentTopic == null && mCurrentChapter != null) {
            mCurrentChapter.setEndPage(endPage);
        } else if (mCurrentTopic != null) {
            mCurrentTopic.setEndPage(endPage);
        }
    }

    /**
     * Everything before the last slash: "/a/b/c" gives "/a/b"; an ID without a slash gives null.
     */
    public String getParentId() {
        int idx = contentID.lastIndexOf("/");
        if (idx != -1) {
            return contentID.substring(0, idx);
        }
        return null;
    }

    /**
     * Takes the first path segment and expects a leading slash: "/ch1/t2" splits into "", "ch1",
     * "t2" and gives "/ch1".
     */
    public String getChapterId() {
        String[] idSegments = contentID.split("/");
        return "/" + idSegments[1];
    }

    /**
     * First chapter of the following PDF, or null when the current PDF is the last one.
     */
    public Chapter getNextPdfChapter() {
        if (mCurrentBookPdfIndex == mBook.getBookPdfs().size() - 1)
            return null;
        List<Chapter> chapterList = mBook.getBookPdfs().get(mCurrentBookPdfIndex + 1).chapterList;
        return chapterList.get(0);
    }

    /**
     * Last chapter of the preceding PDF, or null when the current PDF is the first one.
     */
    public Chapter getPrevPdfChapter() {
        if (mCurrentBookPdfIndex == 0)
            return null;
        List<Chapter> chapterList = mBook.getBookPdfs().get(mCurrentBookPdfIndex - 1).chapterList;
        return chapterList.get(chapterList.size() - 1);
    }

    public boolean hasPrevPdfChapter() {
        return (mCurrentBookPdfIndex - 1 >= 0);
    }

    public boolean hasNextPdfChapter() {
        return (mCurrentBookPdfIndex + 1 < mBook.getBookPdfs().size());
    }

    public int getNumberOfPdf() {
        return mBook.getBookPdfs().size();
    }

    public List<Chapter> getCurrentPdfChapters() {
        return mBook.getBookPdfs().get(mCurrentBookPdfIndex).chapterList;
    }

    public List<Chapter> getChapterListByIndex(final int pdfIndex) {
        return mBook.getBookPdfs().get(pdfIndex).chapterList;
    }

    /**
     * Loads the published entries that share this content's parent URI for the current book and
     * user. The LIKE pattern parent/% also matches deeper descendants, so the loop keeps only
     * direct children: with parent "/c1", "/c1/x" is kept and "/c1/x/y" is dropped. Query errors
     * are printed and whatever was collected so far is returned.
     */
    private ArrayList<Content> getCurrentPublishedContentList(Context context) {
        Cursor cursor = null;

        ArrayList<Content> resultList = new ArrayList<>();

        int usersID = DeviceUtils.getUserID(context, "PDF Content");

        // Parent URI of this content, the same value getParentId returns when the ID contains a
        // slash.
        String uri = contentID.substring(0, contentID.lastIndexOf("/"));

        String[] selectionArgs =
                {bookID, uri + "/%", "" + usersID, "true"};

        try {
            cursor =
                    context.getContentResolver().query(

                            ContentDynamicContentProvider.CONTENT_URI,

                            ContentDynamicContentProvider.projection,

                            "book_id = ? and uri like ? and user_id = ? and is_content LIKE ?",

                            selectionArgs, null);

            if ((cursor != null) && cursor.moveToFirst() && cursor.getCount() > 0) {
                // traverse the cursor
                do {
                    String uriString =
                            cursor.getString(cursor
                                    .getColumnIndex("uri"));

                    // only entries directly under the current parent
                    if (uri.equals(uriString.substring(0, uriString.lastIndexOf("/")))) {
                        String src =
                                cursor.getString(cursor
                                        .getColumnIndex("src"));

                        String parentPath =
                                cursor.getString(cursor
                                        .getColumnIndex("parent_path"));

                        String showInLivePage =
                                cursor.getString(cursor
                                        .getColumnIndex("show_in_live_page"));

                        String isNewContent =
                                cursor.getString(cursor
                                        .getColumnIndex("is_new_content"));

                        String name =
                                cursor.getString(cursor
                                        .getColumnIndex("name"));

                        String glossaryMeaning =
                                cursor.getString(cursor
                                        .getColumnIndex("glossary_meaning"));

                        String contentClass =
                                cursor.getString(cursor
                                        .getColumnIndex("class"));

                        ContentConstant.ContentTypes type =
                                ContentConstant.CONTENT_TYPES_MAP.get(contentClass);

                        // Weblink sources are used as they are; every other type is resolved
                        // against its parent path.
                        String path;
                        if (type.equals(ContentConstant.ContentTypes.WEBLINK)) {
                            path = src;
                        } else {
                            path = parentPath + src;
                        }

                        Content content =
                                new Content(uriString, "", "", "", "", "", "", type, 0L, "", path,
                                        name, "", 0, showInLivePage, glossaryMeaning,
                                        contentClass, " ", " ", " ", src, " ", false);

                        // Marks each entry as published; the new-content flag comes from the
                        // is_new_content text through Boolean.valueOf, so anything other than
                        // "true", ignoring case, gives false.
                        content.setIsPublishedContent(true);

                        content.setIsNewContent(Boolean.valueOf(isNewContent));

                        // Every direct child is built, but only those with show_in_live_page
                        // exactly "true" are returned.
                        if (showInLivePage.equals("true")) {
                            resultList.add(content);
                        }

                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return resultList;
    }

    /**
     * Without the open-encrypted chip type the chapter's physical path is returned directly;
     * otherwise the path comes from the parser's encrypted-content info, falling back to the
     * physical path when that file is not found.
     */
    public String getActualFilePath() {
        Chapter chapter = getmCurrentChapter();
        if (!Constants.CHIP_TYPE_OPEN_ENCRYPTED) {
            return chapter.getPhysicalPath();
        }
        EncContentInfo encInfo = null;
        try {
            encInfo =
                    mTocParser.getEncContentInfo(chapter.getPhysicalPath(), chapter.getSrc(),
                            chapter.isPackage());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return chapter.getPhysicalPath();
        }

        return encInfo.getOfsFilePath();
    }

    public ArrayList<Content> getmCurrentPublishedContentList() {
        return mCurrentPublishedContentList;
    }

    public void setTocParser(TocParser mTocParser) {
        this.mTocParser = mTocParser;
    }

    /**
     * Reads contents without changing the current position; gotoPage uses it, and an index with no
     * page gives an empty list.
     */
    public ArrayList<Content> getContentsOfPage(final int logicalPageNumber) {
        final BookPage page = mBook.getPageWithIndex(logicalPageNumber);
        if (page == null) {
            return new ArrayList<Content>();
        }
        return page.getContentsAtLocation(-1);
    }
}
