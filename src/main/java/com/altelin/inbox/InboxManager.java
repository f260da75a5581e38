/*
 * Reads and updates the current user's inbox rows through the content resolver, and keeps each
 * message's state in step with the download table. The user id is fetched once in the constructor
 * and limits every query, as recipient_id on messages and user_id on downloads. Paging, counting
 * and single-item lookups share one filter, built with the type list from getAllowedMessageTypes.
 * Syncing runs in two passes. First, syncMessagesDetailsWithDownloadDetails clears queued messages
 * that no active download backs. Then updateMessagesInDB copies each finished download status into
 * the state of the message whose message_id equals that download's request_id.
 */
package com.altelin.inbox;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.altelin.android.lib.pojos.AcknowledgementEntry;
import com.altelin.android.lib.pojos.DownloadEntry;
import com.altelin.android.lib.pojos.MessageEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.inbox.activities.InboxActivity;
import com.altelin.inbox.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class InboxManager {

    /**
     * State values are stored as strings in the message table; setMessageReadAndAcknowledged moves
     * a message from the first value to the second.
     */
    public static final String IS_UNREAD = "0";
    public static final String IS_ACKNOWLEDGED = "3";

    private Context mContext;
    /**
     * Read once in the constructor and reused by every query, so each instance works for the user
     * who was current when it was built.
     */
    private int mUserId;

    public InboxManager(Context context) {
        mContext = context;
        mUserId = DeviceUtils.getUserID(mContext, "Inbox Activity");
    }

    public int getUnreadMessageCount(InboxActivity.MessageType type){
        // Counts rows in state "0" for this user whose message_type is in the tab's list. The type
        // list is spliced into the SQL text, while state and user go in as bound arguments.
        String where = "state" + "= ?"
                + " and " + "recipient_id" + " = ?"
                + " and " +   "message_type"+" in ("+getAllowedMessageTypes(type)+") ";
        String[] whereArgs = {IS_UNREAD, "" + mUserId};

        Cursor cursor = null;
        int count = 0;
        try {
            cursor = mContext.getContentResolver().query(
                    MessageEntry.CONTENT_URI,
                    new String[]{"_id"},
                    where,
                    whereArgs,
                    null
            );

            if (cursor != null) {
                // Only the row count is needed, so just _id is projected; a null cursor or any
                // exception leaves the count at 0.
                count = cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    public void setMessageReadAndAcknowledged(MessageEntry messageEntry){
        try {
            // Only unread messages change; any other state leaves both the row and the
            // acknowledgement table untouched, so calling this twice records one acknowledgement.
            // A null state throws inside the try and is only logged.
            if (messageEntry.state.equalsIgnoreCase(IS_UNREAD)) {
                messageEntry.state = IS_ACKNOWLEDGED;
                // updated_at holds whole seconds, so 123456789 ms is stored as "123456".
                messageEntry.updated_at = "" + (Calendar.getInstance().getTimeInMillis()) / 1000;
                // set the message as read
                mContext.getContentResolver().update(
                        MessageEntry.CONTENT_URI,
                        messageEntry.getValues(mContext, "" + mUserId),
                        "message_id" + "=? "
                                + "and " + "recipient_id" + "=?",
                        new String[]{messageEntry.message_id, mUserId + ""});

                // record an acknowledgement that the message was read
                AcknowledgementEntry ackEntry = new AcknowledgementEntry(
                        messageEntry.message_id,
                        4,
                        mUserId + "",
                        ""
                );

                // The insert runs only after the update call returns; if the update throws, no
                // acknowledgement is written.
                mContext.getContentResolver().insert(
                        AcknowledgementEntry.CONTENT_URI,
                        ackEntry.getValues()
                );
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // sync state field with download entry table's status
    public void syncMessagesDetailsWithDownloadDetails(){
        // Holds the request ids of downloads still in start_download or execution for this user.
        // An empty set skips the clearing pass and goes straight to the status pass.
        HashSet<String> requestIds = getDownloadRequestsSet();
        ArrayList<String> messageIdsToBeChanged;
        if(requestIds.size() > 0) {
            // Keeps messages in IN_DOWNLOAD_QUEUE whose message_id is not among those request ids.
            // Control, timetable, scheduler and content update messages are excluded.
            messageIdsToBeChanged = getInvalidMessagesForDownloads(requestIds);
            if(messageIdsToBeChanged.size() == 0){
                // Returning here also skips the updateMessagesInDB pass at the end.
                return;
            }
            String messageIdsInQuotes = convertListToString(messageIdsToBeChanged, "'%s'", ",");
            try {
                ContentValues contentValues = new ContentValues();
                // Setting state to an empty string takes the message out of IN_DOWNLOAD_QUEUE; the
                // extra state condition leaves alone rows whose state changed since the lookup.
                contentValues.put("state", "");
                mContext.getContentResolver().update(
                        MessageEntry.CONTENT_URI,
                        contentValues,
                        "message_id" +" in ("+messageIdsInQuotes+") and "
                                +"state"+"=? and "
                                +"recipient_id"+" = ? ",
                        new String[]{"IN_DOWNLOAD_QUEUE", ""+mUserId}
                );
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs the status pass over all of the user's finished downloads, with no id filter.
        updateMessagesInDB();
    }

    /**
     * Wraps each item with formatter and appends separator after it. For example, ["a","b"] with
     * "'%s'" and "," first gives "'a','b',", and cutting the trailing separator leaves "'a','b'".
     */
    private String convertListToString(List<String> list, String formatter, String separator){
        StringBuilder quotedRequestIds = new StringBuilder();
        for (String requestId : list) {
            // escape quotes so the value stays inside its SQL string literal
            String escaped = requestId != null ? requestId.replace("'", "''") : null;
            // String.format writes a null item as the text null.
            quotedRequestIds.append(String.format(formatter, escaped));
            quotedRequestIds.append(separator);
        }
        // deleteCharAt removes exactly one character, so the separator must be one character long;
        // callers only pass non-empty lists, so there is always a separator to remove.
        quotedRequestIds.deleteCharAt(quotedRequestIds.length()-1);
        return quotedRequestIds.toString();
    }

    private ArrayList<String> getInvalidMessagesForDownloads(HashSet<String> requestIds){
        ArrayList<String> messageIds = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Sorting by created_at desc fixes the order of the returned ids; the four excluded
            // message types are bound as arguments.
            cursor = mContext.getContentResolver().query(
                    MessageEntry.CONTENT_URI,
                    new String[] {"message_id"},
                    "message_type"+"<>? and "+"message_type"+"<>? and "+
                            "message_type"+"<>? and "+"message_type"+"<>? and "
                            +"recipient_id" +"=? and "
                            +"state"+"=?",
                    new String[]{"Control Message", "Timetable", "Micro Scheduler", "Content Update",
                            mUserId+"", "IN_DOWNLOAD_QUEUE" },
                    "created_at" + " desc"
            );
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    try {
                        String messageId = cursor.getString(0);
                        // Only ids absent from the request set are returned, newest created_at
                        // first.
                        if(!requestIds.contains(messageId)){
                            messageIds.add(messageId);
                        }
                        cursor.moveToNext();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return messageIds;
    }

    private HashSet<String> getDownloadRequestsSet(){
        String[] projection = {"request_id", "status"};
        HashSet<String> downloadRequestSet = new HashSet<>();

        // The two active statuses are written as literals in the SQL text; only the user id is
        // bound.
        String whereClause = "user_id" + "=? and " + "status"
                +" in ("+	"'start_download','execution'" +") ";

        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(
                    DownloadEntry.CONTENT_URI,
                    projection,
                    whereClause, // columns for the where clause
                    new String[]{mUserId + ""},
                    null
            );

            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    try {
                        // Column 0 is request_id from the projection; the status column is fetched
                        // but not read here.
                        String requestId = cursor.getString(0);
                        downloadRequestSet.add(requestId);
                        cursor.moveToNext();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return downloadRequestSet;
    }

    // sync state field with download entry table's status
    public void updateMessagesInDB(){
        // A null id list makes getDownloadEntriesMap read every matching download of the user.
        HashMap<String, List<String>> downloadRequestsMap = getDownloadEntriesMap(null);
        updateInboxMessagesStatus(downloadRequestsMap);
    }

    // sync state field with download entry table's status
    public void updateMessagesInDB(HashSet<MessageEntry> messageSet){
        // An empty set returns at once, because getDownloadEntriesMap treats an empty list like
        // null and would then update every message.
        if(messageSet.size() == 0){
            return;
        }
        List<String> messageIds = new ArrayList<>();
        for (MessageEntry messageEntry: messageSet) {
            // Message ids are used as download request ids when the download table is filtered.
            messageIds.add(messageEntry.message_id);
        }
        HashMap<String, List<String>> downloadRequestsMap = getDownloadEntriesMap(messageIds);
        updateInboxMessagesStatus(downloadRequestsMap);
    }

    private void updateInboxMessagesStatus(HashMap<String, List<String>> downloadRequests) {
        // Runs one update per status. For example, {downloaded:[a,b], error:[c]} sets state
        // "downloaded" on messages a and b, and "error" on c.
        for (Map.Entry<String, List<String>> entry : downloadRequests.entrySet()) {
            try {
                String quotedRequestIds = convertListToString(entry.getValue(), "'%s'", ",");
                ContentValues contentValues = new ContentValues();
                contentValues.put("state", entry.getKey());
                // Rows already in IS_VIEWED keep their state. A failed update for one status is
                // logged, and the loop moves on to the next status.
                mContext.getContentResolver().update(
                        MessageEntry.CONTENT_URI,
                        contentValues,
                        "message_id" +" in ("+quotedRequestIds+") and "
                                +"state"+"<>? and "
                                +"recipient_id"+"=?",
                        new String[]{"IS_VIEWED", ""+mUserId}
                );

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private HashMap<String, List<String>> getDownloadEntriesMap(List<String> messageIds){
        String[] projection = {"request_id", "status"};
        HashMap<String, List<String>> downloadRequests = new HashMap<>();
        try {
            String whereClause;
            // With ids, only those request ids are looked up. With null or an empty list the id
            // filter is dropped, and all downloads of the user in the four final statuses are
            // read.
            if(messageIds != null && messageIds.size()>0){
                whereClause = "user_id" + "=? and " + "status"
                        + " in (?,?,?,?)"
                        + " and " + "request_id"+" in ("+convertListToString(messageIds, "'%s'", ",")+") ";
            }else{
                whereClause = "user_id" + "=? and " + "status"
                        + " in (?,?,?,?)";
            }
            String[] whereArgs = {
                    mUserId + "",
                    "downloaded",
                    "error",
                    "corrupted",
                    "chip error"
            };

            Cursor cursor = mContext.getContentResolver().query(
                    DownloadEntry.CONTENT_URI,
                    projection,
                    whereClause, // columns for the where clause
                    whereArgs,
                    null
            );
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    try {
                        String requestId = cursor.getString(0);
                        String status = cursor.getString(1);
                        // Groups request ids by status, so each list holds at least one id. For
                        // example, rows (r1, downloaded), (r2, error), (r3, downloaded) give
                        // {downloaded:[r1,r3], error:[r2]}.
                        if(downloadRequests.containsKey(status)){
                            downloadRequests.get(status).add(requestId);
                        }else{
                            List<String> list = new ArrayList<>();
                            list.add(requestId);
                            downloadRequests.put(status, list);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // moveToNext sits outside the inner try, so a row that fails to read is
                    // skipped rather than retried.
                    cursor.moveToNext();
                }
            }
            if(cursor != null){
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return downloadRequests;
    }

    public List<MessageEntry> getMessageListOfPage(InboxActivity.MessageType type, int pageNumber, int
            pageSize) {
        List<MessageEntry> messageList = new ArrayList<>();
        String where = "state" + " <> ?"
                + " and " + "recipient_id" + " = ?"
                + " and " +   "message_type"+" in ("+getAllowedMessageTypes(type)+") " ;
        // Rows whose state is "4" are left out of paging, single lookup and totals alike.
        String whereArgs[] = {"4",
                mUserId + ""};

        Cursor cursor = null;
        try {
            // Pages are zero-based: page 2 with pageSize 20 gives offset 40 and returns rows 41 to
            // 60 in newest-first order.
            int offset = pageNumber * pageSize;
            // LIMIT and OFFSET are carried in the sort-order argument, after the ORDER BY column.
            String orderClause = "created_at" + " desc"+" limit "+pageSize+" offset "+offset;
            cursor = mContext.getContentResolver().query(
                    MessageEntry.CONTENT_URI,
                    MessageEntry.PROJECTION,
                    where,
                    whereArgs,
                    orderClause
            );

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Utils.getMessageFromCursor turns each row into a MessageEntry; an exception
                    // part-way through keeps the messages read so far.
                    MessageEntry message = Utils.getMessageFromCursor(cursor, mContext, mUserId);
                    messageList.add(message);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return messageList;
    }

    public MessageEntry getMessageAtPosition(InboxActivity.MessageType type, int position){

        MessageEntry message = null;
        String where = "state" + " <> ?"
                + " and " + "recipient_id" + " = ?"
                + " and " +   "message_type"+" in ("+getAllowedMessageTypes(type)+") " ;
        String whereArgs[] = {"4",
                mUserId + ""};

        Cursor cursor = null;
        try {
            // position is zero-based over the same order as getMessageListOfPage, so position 45
            // with pageSize 20 is the sixth item of page 2. null is returned when no row is there.
            String orderClause = "created_at" + " desc"+" limit 1 offset "+position;
            cursor = mContext.getContentResolver().query(
                    MessageEntry.CONTENT_URI,
                    MessageEntry.PROJECTION,
                    where,
                    whereArgs,
                    orderClause
            );

            if (cursor != null && cursor.moveToFirst()) {
                message = Utils.getMessageFromCursor(cursor, mContext, mUserId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return message;
    }

    public int getTotalNumberOfMessages(InboxActivity.MessageType type){
        // Uses the same filter as paging, so the total matches the number of rows the pages can
        // return.
        String where = "state" + " <> ?"
                + " and " + "recipient_id" + " = ?"
                + " and " +   "message_type"+" in ("+getAllowedMessageTypes(type)+") " ;
        String whereArgs[] = {"4",
                mUserId + ""};

        Cursor cursor = null;
        int count = 0;
        try {
            cursor = mContext.getContentResolver().query(
                    MessageEntry.CONTENT_URI,
                    new String[]{"_id"},
                    where,
                    whereArgs,
                    null
            );

            if (cursor != null) {
                count = cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Returns quoted, comma-separated type names for an SQL IN list; for example, REPORTS gives
     * 'Centerreport','Report'. Types not listed fall to default and add no names.
     */
    private String getAllowedMessageTypes(InboxActivity.MessageType type) {
        String where = "";
        switch (type) {
            case ASSESSMENT:
                where = "'MockTest','Assessment'";
                break;
            case CONTENT:
                where = "'Content'";
                break;
            case NOTIFICATION:
                where = "'Alert'";
                break;
            case REPORTS:
                where  = "'Centerreport','Report'";
                break;
            default:
                break;
        }
        return where;
    }
}
