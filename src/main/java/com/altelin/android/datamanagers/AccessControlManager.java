/*
 * Stores and reads the current user's access_info rows through the inherited database helpers, and
 * decides whether a guid or a content uri is licensed. getAccessData finds the enabled record for
 * a guid, or climbs parent_guid links in the content-logical provider until it finds one;
 * hasAccess builds on that lookup. insertAccessInfoFromBookEntry merges a book entry and its items
 * into records through save, which tries update by row id and inserts when nothing changed, then
 * rebuilds the catalog's access cache for the book. hasAccessUri resolves a uri to a guid under
 * the book's location and reads that book's cache. disableAllAccessInfo marks the user's rows
 * disabled instead of deleting them.
 */
package com.altelin.android.datamanagers;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.altelin.android.assetmanagement.AssetMetadata;
import com.altelin.android.content.AltelinBook;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.content.AltelinCourse;
import com.altelin.android.content.providers.EdutorcontentlogicalContentProvider;
import com.altelin.android.datamodels.AccessInfo;
import com.altelin.android.lib.pojos.BookEntry;
import com.altelin.android.lib.pojos.ContentLogicalEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.ignitor.application.IgnitorApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages the access_info records of the current user: assigning licenses, looking them up and checking access.
 * 
 */

public class AccessControlManager extends AbstractDataManager {

    private static final String TAG = "AccessControlManager";

    /**
     * Returns the enabled access data for a guid, falling back to the access data of its parent
     * 
     * @param guid
     * @return
     */
    public static AccessInfo getAccessData(String guid) {

        // A guid with its own enabled record ends the climb here, so a child's record takes
        // precedence over any ancestor's.
        AccessInfo accessInfo = findByGuid(guid);

        if (accessInfo != null) {
            return accessInfo;
        }

        // using the guid of any content, this will get the content data
        // then will again
        // check the access data of its parent guid

        String whereValue[] = { guid };

        // LIKE is used here instead of =, so in SQLite the match ignores ASCII case, and any '%'
        // or '_' in the guid act as wildcards.
        Cursor cursor = IgnitorApplication
                .getContext()
                .getContentResolver()
                .query(ContentLogicalEntry.CONTENT_URI, ContentLogicalEntry.PROJECTION,
                        "guid LIKE ?", whereValue, null);

        if (cursor != null) {
            // Only the first matching content row's parent_guid is followed. Each level of the
            // climb costs one findByGuid and one provider query.
            if (cursor.moveToFirst()) {
                int parentColumnIndex = cursor.getColumnIndex("parent_guid");
                String parentGuid = cursor.getString(parentColumnIndex);
                // The cursor is closed before recursing so that a deep chain does not keep one
                // open cursor per level.
                close(cursor);
                accessInfo = getAccessData(parentGuid);
            }
        }
        close(cursor);

        // This is null when no enabled record exists for the guid or for any ancestor reachable
        // through parent_guid.
        return accessInfo;
    }

    /**
     * Returns the first enabled row for the guid from executeWithUserId. A failing query is
     * printed and treated like no match, so null means either missing or failed.
     */
    public static AccessInfo findByGuid(String guid) {
        List<AccessInfo> records = null;
        AccessInfo record = null;
        try {
            records = (List<AccessInfo>) executeWithUserId(AccessInfo.class, "access_info", null,
                    " guid = ? and is_enabled = ?", 
                    new String[] { guid, "enabled" }, null, null, null);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        if (records != null && !records.isEmpty()) {
            record = records.get(0);
        }
        return record;
    }

    /**
     * Merges a book entry into records. A new record takes the entry's dates. An existing one
     * widens its range: stored 100..500 and entry 50..900 become 50..900. A stored book start of 0
     * is kept as 0 because of the > 0 check.
     */
    public static void insertAccessInfoFromBookEntry(BookEntry bookEntry) {
            
        AccessInfo accessInfo = AccessControlManager.findByGuid(bookEntry.bookId);
       
        if (accessInfo == null) {
            accessInfo = new AccessInfo();
            accessInfo.startDate = bookEntry.bookStartDate;
            accessInfo.endDate = bookEntry.bookEndDate;
        }
        else {
            if(accessInfo.startDate > 0)
                accessInfo.startDate = Math.min(accessInfo.startDate, bookEntry.bookStartDate);
            accessInfo.endDate = Math.max(accessInfo.endDate, bookEntry.bookEndDate); 
        }
        // The book-level record is keyed by the book id. Each item record gets its own guid but
        // shares this bookId, which lets getAllRecordsOfBook gather them all.
        accessInfo.guid = bookEntry.bookId;//book id is same as guid
        accessInfo.bookId = bookEntry.bookId;
        accessInfo.userId = DeviceUtils.getAltelinID(IgnitorApplication.getContext(), TAG);
        accessInfo.dateCreated = System.currentTimeMillis();
        accessInfo.isEnabled = "enabled";

        accessInfo.assignedVia = bookEntry.assignedVia;
        accessInfo.purchasedGuid = bookEntry.purchasedGuid;

        if (bookEntry.onStore)
            accessInfo.onStore = 1;
        else
            accessInfo.onStore = 0;

        // save updates the row when the found record has a positive id. Otherwise it inserts a new
        // row.
        AccessControlManager.save(accessInfo);

        List<BookEntry.BookItem> contents = bookEntry.items;

        if (contents != null) {

            for (BookEntry.BookItem content : contents) {

                AccessInfo access = AccessControlManager.findByGuid(content.itemId);
                if (access == null) {
                    access = new AccessInfo();
                    access.startDate = content.itemStartDate;
                    access.endDate = content.itemEndDate;
                }
                else {
                    // Item starts are merged with min and no > 0 check, so a stored 0 stays 0
                    // against any positive item start.
                    access.startDate = Math.min(access.startDate, content.itemStartDate);
                    access.endDate = Math.max(access.endDate, content.itemEndDate);
                }
                access.guid = content.itemId;
                access.bookId = bookEntry.bookId;
                access.userId = DeviceUtils.getAltelinID(IgnitorApplication.getContext(), TAG);
                access.prerequsite = content.prerequisite;
                access.purchaseOptions = content.purchaseOptions;

                access.dateCreated = System.currentTimeMillis();
                access.startPosition = content.startPosition;
                access.endPosition = content.endPosition;
                access.numberOfTimes = content.numberOfTimes;
                access.isEnabled = "enabled";
                access.assignedVia = content.assignedVia;
                access.purchasedGuid = content.purchasedGuid;

                if (content.onStore)
                    access.onStore = 1;
                else
                    access.onStore = 0;

                AccessControlManager.save(access);
            }
        }

        // This runs only after every save, so the rebuilt cache reads the rows written above.
        AltelinBook book = AltelinCatalog.getinstance().getBookWithId(bookEntry.bookId);
        AltelinCatalog.getinstance().buildAccessinfoCache(book, true);
    }

    /**
     * Inserts and returns inserted record with existing contentcontroller data Does not compare data is same or not
     * 
     * @param accessInfo
     * @return record
     */
    static AccessInfo insertAndGetRecord(AccessInfo accessInfo) {
        // The user_id column is overwritten with the current device user whatever the object
        // holds. The id is copied back only when SQLite returns a positive row id. Null is
        // returned when the insert throws.
        long rowID;
        ContentValues values = getContentValues(accessInfo);

        values.put("user_id", DeviceUtils.getAltelinID(IgnitorApplication.getContext(), TAG));

        try {
            rowID = getDatabase().insertOrThrow("access_info", null, values);
            if (rowID > 0) {
                accessInfo.id = (int) rowID;
            }
            return accessInfo;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Updates contentcontroller records
     * 
     * @param accessInfo
     * @return number of modified rows, 0 if no contentcontroller record has been modified
     */
    public static int update(AccessInfo accessInfo) {

        // Rows with no positive id report 0 updated, which makes save fall through to an insert.
        if (accessInfo.id <= 0)
            return 0;

        ContentValues values = getContentValues(accessInfo);

        // Only enabled rows of the current user can be updated. If the id names a disabled row, 0
        // is returned and save inserts a fresh row.
        String selection = " _id = ? and user_id = ? and is_enabled = ? ";
        String[] selectionArgs = { accessInfo.id + "", DeviceUtils.getAltelinID(IgnitorApplication.getContext(), TAG), "enabled" };

        return getDatabase().update("access_info", values, selection, selectionArgs);
    }

    /**
     * Makes an insert or update depending on success of update(accessInfo)
     * 
     * @param accessInfo
     * @return
     */
    public static AccessInfo save(AccessInfo accessInfo) {
        if (update(accessInfo) == 0) {
            return insertAndGetRecord(accessInfo);
        }
        else {
            return accessInfo;
        }

    }

    /**
     * Gets all contentcontroller data for the user from the db
     * 
     * @return
     */
    public static List<AccessInfo> getAllRecords() {

        // On an exception the empty list created here is what gets returned.
        List<AccessInfo> accessinfos = new ArrayList<AccessInfo>();
        try {
            accessinfos = (List<AccessInfo>) executeWithUserId(AccessInfo.class, "access_info", null, null,
                    null, null, null, null);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return accessinfos;
    }

    /**
     * Get the list of bookids for which at-least one access is, "enabled"
     * 
     * @return
     */
    public static List<String> getAllAccessEnabledBookIds() {
        // DISTINCT gives one entry per book_id, however many enabled records that book has.
        List<String> bookIds = new ArrayList<String>();

        String userId = DeviceUtils.getAltelinID(IgnitorApplication.getInstance(), AccessControlManager.TAG);
        String query = "select DISTINCT book_id from access_info where user_id = ? and is_enabled = ?";
        String[] selectionArgs = { userId, "enabled" };
        Cursor cursor = getDatabase().rawQuery(query, selectionArgs);

        if (cursor != null) {

            if (cursor.moveToFirst()) {
                do {
                    int bookIdColumnIndex = cursor.getColumnIndex("book_id");
                    String bookId = cursor.getString(bookIdColumnIndex);
                    bookIds.add(bookId);
                } while (cursor.moveToNext());
            }
        }
        close(cursor);
        return bookIds;
    }

    /**
     * Gets all contentcontrollers that belong to the user and for the bookid
     * 
     * @param bookId
     * @return
     */

    public static List<AccessInfo> getAllRecordsOfBook(String bookId) {

        List<AccessInfo> accessinfos = new ArrayList<AccessInfo>();
        try {
            accessinfos = (List<AccessInfo>) executeWithUserId(AccessInfo.class, "access_info", null,
                    " book_id = ? and is_enabled = ?",
                    new String[] { bookId, "enabled" }, null, null, null);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return accessinfos;
    }

    /**
     * Tells whether the user holds a license for the guid
     * 
     * @param guid
     * @return true if the access data of the guid is licensed
     */
    public static boolean hasAccess(String guid) {
        AccessInfo accessInfo = getAccessData(guid);

        if (accessInfo == null)
            return false;
        // Only LICENSED counts as access. Any other status is treated like having no record.
        if (accessInfo.getAccessForGuid().equals(AccessInfo.LicenseStatus.LICENSED)) {
            return true;
        }

        return false;

    }

    /**
     * Provides access clearance based on the image/audio uri sent as parameter
     * 
     * 
     * @param uri
     * @param bookId
     * @return
     */
    public static boolean hasAccessUri(String uri, String bookId) {

        // Finds the first content row under the book's location whose uri LIKE-matches the
        // argument, then looks its guid up in the book's access cache. Every exception leads to
        // false.
        Cursor cursor = null;

        String where = "uri LIKE ? and book_id LIKE ? and is_content LIKE ?";
        String whereValue[] = new String[] { uri, bookId, "true" };

        AltelinCatalog altelinCatalog = AltelinCatalog.getinstance();
        AltelinCourse altelinCourse = AltelinCatalog.getinstance().getCourse("All Books");

        try {

            String location = (String) altelinCourse.getBookLocationMap().get(bookId);

            // The trailing slash makes the appended path name the book's folder when it is added
            // to the provider uri.
            location = location + "/";
            Uri pathUri = Uri.withAppendedPath(EdutorcontentlogicalContentProvider.BOOK_PATH_CONTENT_URI, location);

            cursor = IgnitorApplication.getContext().getContentResolver()
                    .query(pathUri, ContentLogicalEntry.PROJECTION, where, whereValue, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int guidColumnIndex = cursor.getColumnIndex("guid");
                    String guid = cursor.getString(guidColumnIndex);

                    close(cursor);

                    AltelinBook book = altelinCourse.getBookById(bookId);
                    // The cache is rebuilt before the lookup, with the flag false, so the check
                    // reads records as currently stored.
                    altelinCatalog.buildAccessinfoCache(book, false);
                    AccessInfo access = (AccessInfo) (book.getAccessInfoCacheMap()).get(guid);
                    if (access != null) {
                        if (access.getAccessForGuid().equals(AccessInfo.LicenseStatus.LICENSED))
                            return true;
                    }
                    // A guid with no cache entry, or with an entry that is not LICENSED, is
                    // denied.
                    return false;
                }
            }

            return false;
        }
        catch (Exception e) {
            return false;
        }
        finally {
            // This finally block closes the cursor on every exit path, including the early close
            // above and the exception path.
            close(cursor);
        }

    }

    /**
     * disable all access info that belong to the user
     * */
    public static void disableAllAccessInfo() {
        // Rows are flagged as disabled rather than removed. findByGuid, update and
        // getAllRecordsOfBook filter on enabled, so those rows drop out of them, while
        // getAllRecords still returns them.
        ContentValues values = new ContentValues();
        values.put("is_enabled", "disabled");

        String selection = " user_id like ? ";

        String selectionArgs[] = { DeviceUtils.getAltelinID(IgnitorApplication.getContext()) };

        getDatabase().update("access_info", values, selection, selectionArgs);

    }

    public List<AssetMetadata> getAssetsWithAccess(AccessInfo.AccessType type) {
        return null;
    }
}
