/*
 * Builds a map from each guid of one book to the AccessInfo that governs it. When the book has
 * enabled records, it reads every content-logical (uri, guid) pair under the book's location in
 * provider order and seeds all of them, plus the book id, with the first record. Each licensed
 * record whose guid is listed then overwrites a run of entries whose uri starts with its own.
 * Finally, dynamic content rows inherit their parent's entry. uriList and guidList are instance
 * state that is filled by getCache and never cleared, so each call on one instance appends again.
 */
package com.altelin.android.datamanagers;

import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.content.AltelinCourse;
import com.altelin.android.content.providers.ContentDynamicContentProvider;
import com.altelin.android.content.providers.EdutorcontentlogicalContentProvider;
import com.altelin.android.datamodels.AccessInfo;
import com.altelin.android.lib.pojos.ContentLogicalEntry;
import com.altelin.ignitor.application.IgnitorApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AccessInfoCacheBuilder {

    /**
     * This list runs in parallel with guidList. Index i of both refers to the same provider row.
     */
    private List<String> uriList = new ArrayList<String>();
    private List<String> guidList = new ArrayList<String>();

    public HashMap<String, AccessInfo> getCache(String bookId) {

        List<AccessInfo> staticList = AccessControlManager.getAllRecordsOfBook(bookId);
        HashMap<String, AccessInfo> anotherTempMap = new HashMap<String, AccessInfo>();

        if (staticList != null && staticList.size() > 0)
        {//check to see if AltelinBook level record exists
            getContentLogicalRecords(bookId);
            // The first record is whichever executeWithUserId returned first, and it becomes the
            // default for the book id and for every listed guid.
            anotherTempMap.put(bookId, staticList.get(0));
            
            // every guid of the book starts out with the first record
            initilizeCache(anotherTempMap, staticList.get(0));

            int offset = 0;
            for (AccessInfo sAccessInfo : staticList) {
                // indexOf gives the first position of the guid. A record whose guid is not a
                // content row, such as the book-level one, gets -1 and is skipped.
                offset = guidList.indexOf(sAccessInfo.guid);
                // offset is valid
                if (offset > -1) {
                    // licensed records apply to all following entries whose uri lies under this one
                    String pattern = uriList.get(offset);
                    int i = offset;
                    // With uris a/, a/1, a/2, b/ and a licensed record at a/, entries 0 to 2 are
                    // overwritten and the loop breaks at b/. Only a contiguous run is covered, and
                    // a later record overrides an earlier one. A record that is not licensed walks
                    // to the end and changes nothing.
                    for (; i < uriList.size(); i
                            ++
                            ) {
                        if (sAccessInfo.getAccessForGuid().equals(AccessInfo.LicenseStatus.LICENSED)) {
                            if (uriList.get(i).startsWith(pattern))
                                anotherTempMap.put(guidList.get(i), sAccessInfo);
                            else
                                break;

                        }
                    }
                }
            }
        }
        // This step runs even with no records. It then starts from an empty map, so no parent is
        // found and nothing is added.
        buildDynamicCache(anotherTempMap, bookId);
        return anotherTempMap;
    }

    private void initilizeCache(HashMap<String, AccessInfo> anotherTempMap, AccessInfo accessInfo) {
        for (String guidListValue : guidList) {
            anotherTempMap.put(guidListValue, accessInfo);
        }

    }

    /**
     * Dynamic rows are read in a single pass. A row whose parent is another dynamic row is filled
     * only if that parent was added earlier in the same pass.
     */
    private void buildDynamicCache(HashMap<String, AccessInfo> anotherTempMap, String bookId) {
        String whereVal[] = {
                bookId, "true"
        };
        String where = "book_id = ? and is_content LIKE ?";
        Cursor cursor = IgnitorApplication.getInstance().getContentResolver()
                .query(ContentDynamicContentProvider.CONTENT_URI,
                        ContentDynamicContentProvider.projection, where, whereVal, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String pGuid = cursor.getString(cursor
                            .getColumnIndex("parent_guid"));
                    String guid = cursor.getString(cursor
                            .getColumnIndex("guid"));
                    if (anotherTempMap != null && anotherTempMap.containsKey(pGuid)) {
                        anotherTempMap.put(guid, anotherTempMap.get(pGuid));
                    }
                } while (cursor.moveToNext());

            }
        }
        
        if(cursor != null)
            cursor.close();
    }

    /**
     * Only SQLException is caught here, and the cursor is closed only when the loop completes.
     */
    private void getContentLogicalRecords(String bookId) {

        AltelinCourse altelinCourse = AltelinCatalog.getinstance().getCourse(
                "All Books");
        String location = (String) altelinCourse.getBookLocationMap().get(bookId);

        location = location + "/";

        try {

            Uri pathUri = Uri.withAppendedPath(
                    EdutorcontentlogicalContentProvider.BOOK_PATH_CONTENT_URI, location);

            Cursor cursor = IgnitorApplication.getInstance().getContentResolver()
                    .query(pathUri, ContentLogicalEntry.PROJECTION, null, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        int uriColumnIndex = cursor
                                .getColumnIndex("uri");
                        int guidColumnIndex = cursor
                                .getColumnIndex("guid");

                        String fullUri = cursor.getString(uriColumnIndex);
                        String guid = cursor.getString(guidColumnIndex);

                        uriList.add(fullUri);
                        guidList.add(guid);

                    } while (cursor.moveToNext());
                }
                cursor.close();
            }

        }
        catch (SQLException e) {
            e.printStackTrace();
        }

    }

}
