/*
 * Serves stored annotations to other apps through ContentProvider.query; delete, insert, update
 * and getType do nothing. The projection array carries the request: projection[0] picks an
 * operation by a case-insensitive match against the three filter strings, and projection[1] holds
 * a JSON request. Each operation opens the SQLite file at the fixed path, queries or updates
 * annotations_table, decodes or re-encodes the binary content column with Data streams, and closes
 * the database before returning. The caller gets a one-column MatrixCursor holding one JSONObject,
 * which is either the operation's response or an error object.
 */
package com.altelin.android.content.annotations;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.altelin.android.lib.utils.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Annotations Data Service.<br>
 * To be used with {@link android.content.ContentResolver#query(Uri, String[], String, String[], String)
 * ContentResolver.query(android.net.Uri, String[], String, String[], String)}. <br>
 * <b>URI:</b> "com.schand.mystudygear.Ignitor.Livepage.Service.AnnotationsProvider"<br>
 * The request filter is passed as projection[0] and the JSON request as projection[1].<br>
 */
public class AnnotationsAPI extends ContentProvider {

    public static final Uri CONTENT_URI = Uri.parse("content://" + AnnotationsAPI.AUTHORITY);
    public static final String AUTHORITY = "com.schand.mystudygear.Ignitor.Livepage.Service.AnnotationsProvider";

    /**
     * This is an absolute path, so openOrCreateDatabase uses it as-is and creates the file if it
     * is missing, instead of resolving the name under this app's database directory.
     */
    public static final String _DB_NAME = "/data/data/com.altelin.android.content.manager/annotations.db";
    public static final String TABLE_NAME = "annotations_table";
    /**
     * The readers use SELECT * with positional indexes rather than these names: 0 is the id, 1 the
     * content id, 2 the page, 3 the type, 5 the content blob, and 6 is read as a color string for
     * notes, so the table's column order matters.
     */
    public static final String _id_COL_NAME = "_id";
    public static final String content_id_COL_NAME = "content_id";
    public static final String page_no_COL_NAME = "page_no";
    public static final String color_COL_NAME = "color";
    public static final String type_COL_NAME = "type";
    public static final String content_COL_NAME = "content";
    public static final String user_id_COL_NAME = "user_id";

    /**
     * These are stored in the type column and bound as query arguments through String.valueOf, so
     * a bookmark lookup binds "1" and a note lookup binds "5".
     */
    public static final int BOOKMARK_ANNOTATION_TYPE = 1;
    public static final int NOTE_ANNOTATION_TYPE = 5;

    public static final String NOTES_UPDATE_FILTER = "Ignitor.UpdateNotesByNoteID";
    public static final String NOTES_LIST_FILTER = "Ignitor.GetNotesByBook";
    public static final String BOOKMARKS_LIST_FILTER = "Ignitor.GetBookmarksByBook";

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        // Nothing is prepared here; every request opens and closes the database itself.
        return true;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        // MatrixCursor.getString calls toString on the stored object, so a client reading column 0
        // gets the JSON text.
        MatrixCursor mc = new MatrixCursor(new String[]{"response"});

        JSONObject[] responseArray = null;

        // A missing projection or filter returns a null cursor, not an error row.
        if(projection == null) return null;

        String filter = projection[0];

        JSONObject responseJson;

        if(filter == null) return null;

        // In each branch, malformed JSON in projection[1] throws JSONException and sets
        // responseArray back to null, which produces the error row below; the helper methods
        // themselves always return an object.
        if(filter.equalsIgnoreCase(BOOKMARKS_LIST_FILTER))
        {
            try
            {
                responseArray = new JSONObject[1];
                responseArray[0] = getBookmarksList(new JSONObject(projection[1]));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                responseArray = null;
            }
        }
        else if(filter.equalsIgnoreCase(NOTES_LIST_FILTER))
        {
            try
            {
                responseArray = new JSONObject[1];
                responseArray[0] = getNotesList(new JSONObject(projection[1]));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                responseArray = null;
            }
        }
        else if(filter.equalsIgnoreCase(NOTES_UPDATE_FILTER))
        {
            try
            {
                responseArray = new JSONObject[1];
                responseArray[0] = updateNotes(new JSONObject(projection[1]));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                responseArray = null;
            }
        }

        // responseArray stays null for an unknown filter as well as for bad JSON, so "No records
        // found!" covers both cases, while a valid request with no matches gets an empty array
        // instead.
        if(responseArray != null)
        {
            mc.addRow(responseArray);
        }
        else
        {
            try
            {
                responseJson = new JSONObject();
                responseJson.put("error","No records found!");
                mc.addRow(new JSONObject[]{responseJson});
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        return mc;
    }

    /**
     * This reads "uri" and "userId" from the request; if either key is missing, the JSONException
     * is caught and the reply is still {"bookmarks":[]}.
     */
    private JSONObject getBookmarksList(final JSONObject request)
    {

        JSONObject response = new JSONObject();
        JSONArray jsonArray = new JSONArray();

        final String uri;
        final String userId;

        try
        {
            uri = request.getString("uri");
            userId = request.getString("userId");
            JSONObject[] notesArray = fetchBookmarks(uri, userId);

            if(notesArray != null)
            {
                for(JSONObject jsonObject : notesArray)
                    jsonArray.put(jsonObject);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        try
        {
            response.put("bookmarks", jsonArray);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return response;
    }

    /**
     * Returns null if the database cannot be opened, and otherwise an array sized to the row
     * count, for example 3 matching rows give 3 entries; rows that are never reached after an
     * exception stay null.
     */
    private JSONObject[] fetchBookmarks(String uri, String userId)
    {
        SQLiteDatabase db = getContext().openOrCreateDatabase(_DB_NAME, Context.MODE_PRIVATE, null);
        if (db == null)
        {
            Log.e("","Failed to open database");
            return null;
        }

        Cursor cursor = null;
        JSONObject[] arr = null;
        byte[] contentBytes;

        try
        {
            // The values are bound through ? placeholders: the request uri matches content_id, the
            // user id matches user_id, and the type is bound as "1".
            cursor = db.rawQuery("Select * from "+ TABLE_NAME + " where " + content_id_COL_NAME + " = ? and " + user_id_COL_NAME + " = ? and " + type_COL_NAME + " = ?", new String[]{uri, userId, String.valueOf(BOOKMARK_ANNOTATION_TYPE)});
            arr = new JSONObject[cursor.getCount()];

            int i = 0;
            // On an empty result moveToFirst fails and isAfterLast is true, so the loop is skipped
            // and a zero-length array comes back.
            cursor.moveToFirst();
            while (!cursor.isAfterLast())
            {

                String contentId = cursor.getString(1);
                int type = cursor.getInt(3);
                int pageNo = cursor.getInt(2);

                contentBytes = cursor.getBlob(5);
                int id = cursor.getInt(0);

                // A bookmark blob holds a long, a second long and then a UTF string; the first
                // long is read and dropped, and the second is reported as lastModified.
                ByteArrayInputStream bis = new ByteArrayInputStream(contentBytes);
                DataInputStream dis = new DataInputStream(bis);

                String text = null;
                long createTime = 0;

                // If the blob is truncated, the IOException is caught and the row is still emitted
                // with the defaults; JSONObject.put with a null value removes the key, so "label"
                // is then absent.
                try
                {
                    long dateInMilliseconds;

                    dateInMilliseconds = dis.readLong();
                    createTime = dis.readLong();
                    text = dis.readUTF();

                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }

                arr[i] = new JSONObject()
                        .put("label", text)
                        .put("lastModified", createTime)
                        .put("bookmarkId", id)
                        .put("pageNumber", pageNo);

                cursor.moveToNext();
                i++;
            }



        }
        catch (Exception e)
        {
            Log.e(" ", "Failed to get annotations", e.fillInStackTrace());
        }
        finally
        {
            // Both the cursor and the database are closed on every path after a successful open.
            if (cursor != null)
                cursor.close();
            db.close();
        }

        return arr;
    }

    /**
     * This mirrors getBookmarksList but puts the array under "notesList" and uses fetchNotes.
     */
    private JSONObject getNotesList(final JSONObject request)
    {

        JSONObject response = new JSONObject();
        JSONArray jsonArray = new JSONArray();

        final String uri;
        final String userId;

        try
        {
            uri = request.getString("uri");
            userId = request.getString("userId");
            JSONObject[] notesArray = fetchNotes(uri, userId);

            if(notesArray != null)
            {
                for(JSONObject jsonObject : notesArray)
                    jsonArray.put(jsonObject);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        try
        {
            response.put("notesList", jsonArray);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return response;
    }

    private JSONObject[] fetchNotes(String uri, String userId)
    {
        SQLiteDatabase db = getContext().openOrCreateDatabase(_DB_NAME, Context.MODE_PRIVATE, null);
        if (db == null)
        {
            Log.e("","Failed to open database");
            return null;
        }

        Cursor cursor = null;
        JSONObject[] arr = null;
        byte[] contentBytes;

        try
        {
            cursor = db.rawQuery("Select * from "+ TABLE_NAME + " where " + content_id_COL_NAME + " = ? and " + user_id_COL_NAME + " = ? and " + type_COL_NAME + " = ?", new String[]{uri, userId, String.valueOf(NOTE_ANNOTATION_TYPE)});
            arr = new JSONObject[cursor.getCount()];

            int i = 0;
            cursor.moveToFirst();
            while (!cursor.isAfterLast())
            {

                String contentId = cursor.getString(1);
                int pageNo = cursor.getInt(2);
                int type = cursor.getInt(3);

                contentBytes = cursor.getBlob(5);
                String colorString = cursor.getString(6);
                int id = cursor.getInt(0);

                // A note blob holds a long, a second long (reported as lastModified), float top,
                // float left, a UTF note text and UTF details; only the details are sent out, and
                // updateNote writes this same layout.
                ByteArrayInputStream bis = new ByteArrayInputStream(contentBytes);
                DataInputStream dis = new DataInputStream(bis);

                String noteDetails = null;
                long createTime = 0;

                try
                {
                    String noteText;
                    long dateInMilliseconds;
                    float top;
                    float left;

                    dateInMilliseconds = dis.readLong();
                    createTime = dis.readLong();
                    top = dis.readFloat();
                    left = dis.readFloat();
                    noteText = dis.readUTF();
                    noteDetails = dis.readUTF();

                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }

                // "uri" repeats the request's uri argument rather than a column value.
                arr[i] = new JSONObject()
                        .put("noteDetails", noteDetails)
                        .put("lastModified", createTime)
                        .put("noteid", id)
                        .put("uri", uri)
                        .put("pageNum", pageNo);

                cursor.moveToNext();
                i++;
            }



        }
        catch (Exception e)
        {
            Log.e("", "Failed to get annotations", e);
        }
        finally
        {
            if (cursor != null)
                cursor.close();
            db.close();
        }

        return arr;
    }

    private JSONObject updateNotes(JSONObject request)
    {
        if(request==null) {
            JSONObject response = new JSONObject();
            try
            {
                response.put("error", "Invalid Input!");
            } catch (JSONException e)
            {
            }
            return response;
        }

        String noteId = null;
        String data = null;
        int response;

        try
        {
            // Both "noteId" and "data" are required; if either is missing the result is set to -1.
            noteId = request.getString("noteId");
            data = request.getString("data");
            response = updateNote(noteId, data);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            response = -1;
        }

        JSONObject res = new JSONObject();

        try
        {
            // This is true only when db.update reports at least one changed row; -1 from a failure
            // and 0 when no _id matched both give false.
            res.put("updatedNotes", response>0);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return res;
    }

    /**
     * Reads the existing blob for the _id and rewrites it, keeping the first long, top, left and
     * note text, setting the second long to the current time and replacing the details with data;
     * returns the number of rows changed, or -1.
     */
    private int updateNote(String noteId, String data)
    {
        SQLiteDatabase db = getContext().openOrCreateDatabase(_DB_NAME, Context.MODE_PRIVATE, null);
        if (db == null)
        {
            Log.e("","Failed to open database");
            return -1;
        }

        Cursor cursor = null;
        byte[] contentBytes = null;

        try
        {
            cursor = db.rawQuery("Select * from "+ TABLE_NAME + " where " + _id_COL_NAME + " = ?", new String[]{noteId});
            cursor.moveToFirst();

            // The break makes this an if: only the first row's blob is taken, and an empty cursor
            // leaves contentBytes null.
            while (!cursor.isAfterLast())
            {
                contentBytes = cursor.getBlob(5);
                break;
            }

        }
        catch (Exception e)
        {
            Log.e("", "Failed to get annotations", e);
        }
        finally
        {
            // The cursor is closed here but the database stays open for the update; it is closed
            // either on the early return below or in the final finally block.
            if (cursor != null)
                cursor.close();
        }

        if(contentBytes== null){
            db.close();
            return -1;
        }

        ByteArrayInputStream bis = new ByteArrayInputStream(contentBytes);
        DataInputStream dis = new DataInputStream(bis);

        int res = -1;

        long createTime = 0;
        float top = 0, left = 0;
        String noteText = null;

        try
        {
            // The old second long and the old details are read only to move past them.
            createTime = dis.readLong();
            long updTime = dis.readLong();
            top = dis.readFloat();
            left = dis.readFloat();
            noteText = dis.readUTF();
            String noteDetails = dis.readUTF();

        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        try
        {
            ContentValues values = new ContentValues();

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);

            // The write order must match what fetchNotes reads (long, long, float, float, UTF,
            // UTF); otherwise later reads decode the wrong fields.
            dos.writeLong(createTime);
            dos.writeLong(System.currentTimeMillis());

            dos.writeFloat(top);
            dos.writeFloat(left);

            // writeUTF throws NullPointerException for a null string, for example when the read
            // above failed early, and UTFDataFormatException above 65535 encoded bytes; the catch
            // below handles both and the result stays -1.
            dos.writeUTF(noteText);
            dos.writeUTF(data);

            byte[] bytes = bos.toByteArray();

            values.put(content_COL_NAME, bytes);

            res = db.update(TABLE_NAME, values, _id_COL_NAME+"=?", new String[]{noteId});
        }
        catch (Exception e)
        {
            Log.e("", "Failed to update note", e);
        }
        finally
        {
            db.close();
        }

        return res;
    }

}
