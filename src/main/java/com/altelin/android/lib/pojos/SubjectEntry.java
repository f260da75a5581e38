/*
 * Turns one comma-separated line into a row of user, date, period and subject id. The
 * three-argument constructor stamps the creation time and then runs processLine. processLine
 * parses the date, keeps the period text and resolves the subject name to an _id through the
 * subjects provider, inserting the subject when the first lookup fails. getContextValues then
 * packs the parsed fields as column values.
 */
package com.altelin.android.lib.pojos;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;

/**
 * Builds a subjects row from a line "date,period,subject". The subject's _id is found by name, or
 * the subject is inserted with teacher "altelin".
 */
public class SubjectEntry {
    public static final Uri CONTENT_URI;
    private static final String AUTHORITY = "com.schand.mystudygear.com.altelin.android.content.providers.subjectscontentprovider";
    private static final String TABLE_NAME = "subjects";
    public String subjectName;
    public String period;
    public int user_id;
    public Long timeInMillis;
    public Integer edit;
    public long updatedAt;
    public long createdAt;
    public String extras;
    public int subjectId = 0;
    private Context mContext;

    static {
        CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
    }

    public SubjectEntry() {

    }

    public SubjectEntry(Context context, String str, int user_id) {
        this.user_id = user_id;
        // createdAt is in seconds, unlike timeInMillis, which holds milliseconds.
        createdAt = Calendar.getInstance().getTimeInMillis() / 1000;
        updatedAt = 0;
        edit = 0;
        extras = null;
        mContext = context;
        // A null line leaves timeInMillis, period and subjectName null and subjectId at 0.
        if (str != null) {
            processLine(str);
        }
    }

    public void processLine(String str) {
        // StringTokenizer skips empty fields, so a line with an empty period moves the subject
        // into the period slot; tokens past the third are ignored.
        StringTokenizer tokenizer = new StringTokenizer(str, ",");
        int pos = 0;
        while (tokenizer.hasMoreElements()) {
            String component = tokenizer.nextToken();
            pos++;
            switch (pos) {
                case 1:
                    Calendar date = getCalendarDate(component);
                    // An unparseable date leaves timeInMillis null, but pos has already advanced,
                    // so the next token is still read as the period.
                    if (date == null) {
                        continue;
                    }
                    long timeStamp = date.getTimeInMillis();
                    timeInMillis = new Long(timeStamp);
                    break;
                case 2:
                    period = component;
                    break;
                case 3:
                    subjectName = component;
                    // Needs the context from the three-argument constructor; the no-argument
                    // constructor leaves mContext null.
                    ContentResolver resolver = mContext.getContentResolver();
                    int id = getSubjectId(resolver);
                    if (id == -1) {
                        ContentValues values = new ContentValues();
                        values.put("subject_name", subjectName);
                        values.put("teacher_name", "altelin");
                        resolver.insert(CONTENT_URI, values);
                        // The name is looked up again after the insert; if that lookup also fails,
                        // subjectId becomes -1.
                        subjectId = getSubjectId(resolver);
                    } else {
                        subjectId = id;
                    }
                    break;
            }

        }
    }

    private int getSubjectId(ContentResolver resolver) {
        Cursor cursor = resolver
                .query(CONTENT_URI, new String[]{"_id", "subject_name",
                        "teacher_name"}, "subject_name =?",
                        new String[]{subjectName}, null);
        if (cursor != null) {
            try {
                // On an empty result moveToFirst returns false and getInt throws, which the catch
                // turns into -1; with several matching rows the first one wins.
                cursor.moveToFirst();
                int id = cursor.getInt(0);
                cursor.close();
                return id;
            } catch (Exception e) {
                cursor.close();
                return -1;
            }
        }
        return -1;
    }

    public ContentValues getContextValues() {
        ContentValues values = new ContentValues();
        values.put("user_id", user_id);
        // edit is always written as 0, and createdAt, updatedAt and extras are not written at all.
        values.put("edit", 0);
        values.put("date", timeInMillis);
        try {
            // A period of "3" is stored as 3; a null period or text that is not an integer falls
            // back to 1.
            values.put("period", Integer.parseInt(period));
        } catch (Exception e) {
            values.put("period", 1);
        }
        values.put("subject_id", subjectId);
        values.put("_type", 1);
        return values;
    }

    public Calendar getCalendarDate(String datestring) {
        Calendar calendar;
        try {
            // Expects day-month-year parts split by hyphens, with a 1-based month shifted to
            // Calendar's 0-based month. clear() zeroes the time fields, so the result is midnight
            // in the default time zone. Fewer than three parts or a non-number returns null.
            String dateArray[] = datestring.split("-");
            int year = new Integer(dateArray[2]);
            int month = new Integer(dateArray[1]) - 1;
            int day = new Integer(dateArray[0]);
            calendar = GregorianCalendar.getInstance();
            calendar.clear();
            calendar.set(year, month, day);
            return calendar;
        } catch (Exception e) {
            return null;
        }
    }
}
