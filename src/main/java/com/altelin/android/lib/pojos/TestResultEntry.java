/*
 * Maps scorecard rows between the provider and Java objects. The two getTestScores methods read
 * every row into entries, getContentValues turns an entry back into column values, and
 * getNumOfRows counts rows. submission_time mirrors last_modified, so the time survives
 * serialization even though last_modified is transient; getContentValues writes last_modified from
 * submission_time.
 */
package com.altelin.android.lib.pojos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One scorecard row. Transient fields are left out of both Java serialization and the Gson output
 * of toString, so edit, questions_attempt_data, extras2 and last_modified never appear there.
 */
public class TestResultEntry implements Serializable {

    /**
     * Pins the serialization id so stored entries still load after compatible class changes.
     */
    private static final long serialVersionUID = -7225084989032405464L;
    private static final String AUTHORITY = "com.schand.mystudygear.com.altelin.common.app.assessment.contentproviders.scorecardtablecontentprovider";
    private static final String TABLE_NAME = "scorecardtable";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
    /**
     * This string equals the one CONTENT_URI builds, so both readers query the same provider
     * table.
     */
    public static final Uri CONTENT_URI_OPENFORMAT = Uri.parse("content://com.schand.mystudygear.com.altelin.common.app.assessment.contentproviders.scorecardtablecontentprovider/scorecardtable");
    /**
     * Column list shared by both readers and getNumOfRows; every name read through getColumnIndex
     * must appear here.
     */
    public static String PROJECTION_ALL[] = {"user_id", "uri", "marks", "attempt", "class", "percentage", "time_taken_per_question", "last_modified", "display_name", "edit", "uid", "version_number", "play_order", "params", "bookid", "questions_attempt_data", "extras1", "extras2", "attempt_order", "publish_id"};
    public String params = "";
    /**
     * Private and without accessors, marks is reached only through the constructor,
     * getContentValues and the Gson output.
     */
    private float marks;
    public int user_id;
    public String uri;
    public String attempt;
    public long submission_time;
    public String time_taken_per_question;
    public float percentage;
    /**
     * Java deserialization runs no initializers for these transient fields, so edit and
     * questions_attempt_data come back null and last_modified comes back 0.
     */
    public transient String edit;
    public String uid;
    public double version_number;
    public String play_order;
    public String bookid = "";
    public transient String questions_attempt_data = "";
    public String test_type;
    public transient String extras2;
    public String extras1;
    public String attempt_order;
    public String publish_id;
    public transient long last_modified;

    /**
     * Package-private, so only code in this package can build an empty entry; Gson can also use a
     * no-argument constructor.
     */
    TestResultEntry() {
    }

    /**
     * type is kept as test_type and maps to the class column; last_modified is also copied into
     * submission_time.
     */
    public TestResultEntry(int user_id, String uri, float marks,
                           String attempt, String type, float percentage, long last_modified,
                           String ques_time_taken, String edit, String uid, double version_number,
                           String playorder, String params, String bookid,
                           String questions_attempt_data, String extras1, String extras2,
                           String attempt_order, String publish_id) {
        this.user_id = user_id;
        this.uri = uri;
        this.marks = marks;
        this.attempt = attempt;
        this.test_type = type;
        this.percentage = percentage;
        this.last_modified = last_modified;
        this.submission_time = last_modified;
        this.time_taken_per_question = ques_time_taken;
        this.edit = edit;
        this.uid = uid;
        this.version_number = version_number;
        this.play_order = playorder;
        this.params = params;
        this.bookid = bookid;
        this.questions_attempt_data = questions_attempt_data;
        this.extras1 = extras1;
        this.extras2 = extras2;
        this.attempt_order = attempt_order;
        this.publish_id = publish_id;

    }

    public static ContentValues getContentValues(TestResultEntry entry) {
        ContentValues values = new ContentValues();
        values.put("user_id", entry.user_id);
        values.put("uri", entry.uri);
        values.put("marks", entry.marks);

        values.put("attempt", entry.attempt);
        values.put("class", entry.test_type);
        // A null edit, which is what a Java-deserialized entry carries, is written as the text
        // "edit".
        if (entry.edit != null)
            values.put("edit", entry.edit);
        else
            values.put("edit", "edit");
        values.put("percentage", entry.percentage);
        values.put("time_taken_per_question", entry.time_taken_per_question);
        values.put("uid", entry.uid);
        values.put("version_number", entry.version_number);
        values.put("play_order", entry.play_order);
        values.put("params", entry.params);
        values.put("bookid", entry.bookid);
        // transient only affects serialization, so these fields are still written to the row.
        values.put("questions_attempt_data", entry.questions_attempt_data);
        values.put("extras1", entry.extras1);
        values.put("extras2", entry.extras2);
        values.put("attempt_order", entry.attempt_order);
        values.put("publish_id", entry.publish_id);
        // Taken from submission_time rather than last_modified, so an entry rebuilt by Gson or
        // Java serialization still writes its time.
        values.put("last_modified", entry.submission_time);
        return values;
    }

    public static ArrayList<TestResultEntry> getTestScoresNormal(Context c) {

        final String WHERE_CLAUSE = null;
        final String args[] = null;
        final String sortOrder = null;
        // Null where clause, arguments and sort order fetch every row in the provider's default
        // order.
        Cursor cursor = c.getContentResolver().query(CONTENT_URI, PROJECTION_ALL, WHERE_CLAUSE, args, sortOrder);
        // A null cursor yields null, while a query with no rows yields an empty list, so callers
        // must handle both.
        if (cursor == null)
            return null;
        ArrayList<TestResultEntry> results = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                // Each column is found by name, so these reads do not depend on the order of
                // PROJECTION_ALL.
                TestResultEntry entry = new TestResultEntry(
                        cursor.getInt(cursor.getColumnIndex("user_id")),
                        cursor.getString(cursor.getColumnIndex("uri")),
                        cursor.getFloat(cursor.getColumnIndex("marks")),
                        cursor.getString(cursor.getColumnIndex("attempt")),
                        cursor.getString(cursor.getColumnIndex("class")),
                        cursor.getFloat(cursor.getColumnIndex("percentage")),
                        cursor.getLong(cursor.getColumnIndex("last_modified")),
                        cursor.getString(cursor.getColumnIndex("time_taken_per_question")),
                        cursor.getString(cursor.getColumnIndex("edit")),
                        cursor.getString(cursor.getColumnIndex("uid")),
                        cursor.getDouble(cursor.getColumnIndex("version_number")),
                        cursor.getString(cursor.getColumnIndex("play_order")),
                        cursor.getString(cursor.getColumnIndex("params")),
                        cursor.getString(cursor.getColumnIndex("bookid")),
                        cursor.getString(cursor.getColumnIndex("questions_attempt_data")),
                        cursor.getString(cursor.getColumnIndex("extras1")),
                        cursor.getString(cursor.getColumnIndex("extras2")),
                        cursor.getString(cursor.getColumnIndex("attempt_order")),
                        cursor.getString(cursor.getColumnIndex("publish_id")));
                results.add(entry);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return results;
    }


    public static ArrayList<TestResultEntry> getTestScoresOpenFormat(Context c) {

        final String WHERE_CLAUSE = null;
        final String args[] = null;
        final String sortOrder = null;
        // Same mapping as getTestScoresNormal, applied to CONTENT_URI_OPENFORMAT.
        Cursor cursor = c.getContentResolver().query(CONTENT_URI_OPENFORMAT, PROJECTION_ALL, WHERE_CLAUSE,
                args, sortOrder);
        if (cursor == null)
            return null;
        ArrayList<TestResultEntry> results = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                TestResultEntry entry = new TestResultEntry(
                        cursor.getInt(cursor.getColumnIndex("user_id")),
                        cursor.getString(cursor.getColumnIndex("uri")),
                        cursor.getFloat(cursor.getColumnIndex("marks")),
                        cursor.getString(cursor.getColumnIndex("attempt")),
                        cursor.getString(cursor.getColumnIndex("class")),
                        cursor.getFloat(cursor.getColumnIndex("percentage")),
                        cursor.getLong(cursor.getColumnIndex("last_modified")),
                        cursor.getString(cursor.getColumnIndex("time_taken_per_question")),
                        cursor.getString(cursor.getColumnIndex("edit")),
                        cursor.getString(cursor.getColumnIndex("uid")),
                        cursor.getDouble(cursor.getColumnIndex("version_number")),
                        cursor.getString(cursor.getColumnIndex("play_order")),
                        cursor.getString(cursor.getColumnIndex("params")),
                        cursor.getString(cursor.getColumnIndex("bookid")),
                        cursor.getString(cursor.getColumnIndex("questions_attempt_data")),
                        cursor.getString(cursor.getColumnIndex("extras1")),
                        cursor.getString(cursor.getColumnIndex("extras2")),
                        cursor.getString(cursor.getColumnIndex("attempt_order")),
                        cursor.getString(cursor.getColumnIndex("publish_id")));
                results.add(entry);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return results;
    }

    public static int getNumOfRows(Context c) {
        final String WHERE_CLAUSE = null;
        final String args[] = null;
        final String sortOrder = null;
        int count = 0;
        Cursor cursor = null;
        try {
            // Returns -1 when the query gives no cursor and 0 when it throws, so 0 can mean
            // failure as well as an empty table. The finally block closes the cursor on every
            // path, including the early return.
            cursor = c.getContentResolver().query(CONTENT_URI,
                    PROJECTION_ALL, WHERE_CLAUSE, args, sortOrder);
            if (cursor == null)
                return -1;
            count = cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return count;
    }

    @Override
    public String toString() {
        // Includes private fields such as marks and submission_time.
        return new Gson().toJson(this);
    }
}
