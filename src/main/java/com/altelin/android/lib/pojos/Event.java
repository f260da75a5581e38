/*
 * Event is one row of the events content provider, held as a mutable object with public fields.
 * loadEvents queries every row ordered by start time and turns each row into an Event. It converts
 * stored integers back into the nested enums by ordinal and derives the local Julian start and end
 * days and the repeat flag. loadEventsThread runs that query on a worker thread and swaps the
 * results into the caller's list on the main thread. getContentValues goes the other way, writing
 * ordinals and epoch millis, so the column names, the PROJECTION order and the enum constant order
 * must change together.
 */
package com.altelin.android.lib.pojos;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.format.Time;

import com.altelin.android.lib.utils.Log;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class Event implements Cloneable {
    /**
     * Every query in loadEvents goes to this URI with no selection, so it returns all rows of the
     * provider.
     */
    public static final Uri CONTENT_URI = Uri
            .parse("content://com.schand.mystudygear.com.altelin.android.content.providers.eventscontentprovider/events");
    public static final String EVENT_ID = "_id";

    /**
     * Each index is a position in PROJECTION, not in the table: PROJECTION[1] is "user_id" and
     * PROJECTION[6] is "start_time", so adding or reordering PROJECTION entries means renumbering
     * these.
     */
    private static final int PROJECTION_USER_ID = 1;
    private static final int PROJECTION_EVENT_ID_INDEX = 0;
    private static final int PROJECTION_EVENT_TITLE = 2;
    private static final int PROJECTION_EVENT_DESCRIPTION = 3;
    private static final int PROJECTION_EVENT_SOURCEID = 4;
    private static final int PROJECTION_EVENT_DESTINATIONID = 5;
    private static final int PROJECTION_EVENT_STARTDAY = 6;
    private static final int PROJECTION_EVENT_ENDDAY = 7;
    private static final int PROJECTION_EVENT_TIMEZONE = 8;
    private static final int PROJECTION_EVENT_EVENTTYPE = 9;
    private static final int PROJECTION_EVENT_REMINDERTYPE = 10;
    private static final int PROJECTION_EVENT_PRIORITY = 11;
    private static final int PROJECTION_EVENT_MODIFIED = 12;
    private static final int PROJECTION_EVENT_FREQUENCY = 13;
    /**
     * loadEvents asks for exactly these columns in this order and reads them by the indices above;
     * the names also match the constants below that getContentValues writes.
     */
    public static final String[] PROJECTION =
            new String[] {"_id", "user_id", "title", "description", "source_id", "destination_id",
                    "start_time", "end_time", "time_zone", "event_type", "reminder_type",
                    "priority", "modified", "frequency"};
    public static final String USER_ID = "user_id";
    public static final String TITLE = "title";
    public static final String DESCRIPTION = "description";
    public static final String SOURCE_ID = "source_id";
    public static final String DESTINATION_ID = "destination_id";
    public static final String START_TIME = "start_time";

    public static final String END_TIME = "end_time";
    public static final String PRIORITY = "priority";
    public static final String REMINDER_TYPE = "reminder_type";
    public static final String TIME_ZONE = "time_zone";
    public static final String EVENT_TYPE = "event_type";
    public static final String MODIFIED = "modified";
    public static final String FREQUENCY = "frequency";
    private static final boolean PROFILE = false;
    private static final String TABLE_NAME = "events";
    private static final String AUTHORITY =
            "com.schand.mystudygear.com.altelin.android.content.providers.eventscontentprovider";
    /**
     * loadEvents never sets allDay, so events read from the provider keep false; apart from clone,
     * only compareTo and dump read it.
     */
    public boolean allDay;
    public String description;
    public String destinationID;
    public int endDay;
    public long endMillis;
    public long eventId;
    public enumEventType eventType;
    public boolean isRepeating;
    public long repeatFrequency;

    public Event nextUp;
    public Event nextDown;
    public Event nextLeft;
    public Event nextRight;
    public enumPriorityType priority;
    public enumReminderType reminderType;
    public String sourceID;
    public int startDay;
    public long startMillis;
    public int timeZone;
    public String title;
    public String userID;
    public float left;
    public float top;
    public float bottom;
    public float right;
    private int mColumn;
    /**
     * This defaults to NONE even for a bare new Event(), while priority, reminderType and
     * eventType stay null until they are set.
     */
    public enumModifcationType modified = enumModifcationType.NONE;
    private int mMaxColumns;

    /**
     * super.clone is called only for its Cloneable check and its result is not kept. The copy is a
     * new Event filled field by field, so nextUp/Down/Left/Right, the four float edges and the
     * column counts stay at their defaults. Strings and enum values are shared rather than
     * duplicated, and both are immutable.
     */
    @Override
    public final Object clone() throws CloneNotSupportedException {
        super.clone();
        final Event copy = new Event();
        copy.eventId = this.eventId;
        copy.userID = this.userID;
        copy.title = this.title;
        copy.description = this.description;
        copy.sourceID = this.sourceID;
        copy.destinationID = this.destinationID;
        copy.startDay = this.startDay;
        copy.endDay = this.endDay;
        copy.startMillis = this.startMillis;
        copy.endMillis = this.endMillis;
        copy.priority = this.priority;
        copy.reminderType = this.reminderType;
        copy.timeZone = this.timeZone;
        copy.eventType = this.eventType;
        copy.modified = this.modified;
        copy.isRepeating = this.isRepeating;
        copy.repeatFrequency = this.repeatFrequency;
        copy.allDay = this.allDay;
        return copy;

    }

    /**
     * Unlike new Event(), every string starts as "" and every enum gets a value (NORMAL, NONE,
     * EVENT), so getContentValues, which calls ordinal() on each enum, can run on the result at
     * once.
     */
    public static final Event newInstance() {
        final Event event = new Event();
        event.eventId = 0;
        event.userID = "";
        event.title = "";
        event.description = "";
        event.sourceID = "";
        event.destinationID = "";
        event.startDay = 0;
        event.endDay = 0;
        event.startMillis = 0;
        event.endMillis = 0;
        event.priority = enumPriorityType.NORMAL;
        event.reminderType = enumReminderType.NONE;
        event.timeZone = 0;
        event.eventType = enumEventType.EVENT;
        event.modified = enumModifcationType.NONE;
        event.isRepeating = false;
        event.repeatFrequency = 0;
        event.allDay = false;
        return event;
    }

    /**
     * Orders by start time ascending, then the later end first, then all-day before timed, then by
     * title. Example: both start at 1000, A ends at 3000 and B at 2000, so A.compareTo(B) returns
     * -1 and A sorts first. A non-Event argument throws ClassCastException at the cast.
     */
    public final int compareTo(Object obj) {
        Event other = (Event) obj;
        if (startMillis < other.startMillis) {
            return -1;
        } else {
            if (startMillis > other.startMillis) {
                return 1;
            } else {
                if (endMillis < other.endMillis) {
                    return 1;
                } else {
                    if (endMillis > other.endMillis) {
                        return -1;
                    } else {
                        if (allDay && !other.allDay) {
                            return -1;
                        } else {
                            if (!allDay && other.allDay) {
                                return 1;
                            } else {
                                int comp = compareStrings(title, other.title);
                                if (comp != 0) {
                                    return comp;
                                }
                            }
                        }
                    }
                }
            }
        }

        return 0;
    }

    /**
     * Null counts as the empty string, so a null title ties with "" and sorts before any non-empty
     * title.
     */
    private int compareStrings(CharSequence str1, CharSequence str2) {
        if (str1 == null) {
            str1 = "";
        }
        if (str2 == null) {
            str2 = "";
        }

        return str1.toString().compareTo(str2.toString());
    }

    /**
     * Returns at once. The rows are read on a new thread and put in the list on the main thread,
     * and the caller gets no completion signal.
     */
    public static void loadEventsThread(final Context context, final ArrayList<Event> events,
            final long day, final int days, int queryToken, AtomicInteger ino) {
        Thread t = new Thread() {
            public void run() {
                super.run();
                // the list is read and drawn on the main thread, so the rows are read into a list
                // of this thread's own and handed over there in one step
                final ArrayList<Event> loaded = new ArrayList<Event>();
                loadEvents(context, loaded, day, days);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        events.clear();
                        events.addAll(loaded);
                    }
                });
            }
        };
        t.start();

    }

    /**
     * Replaces the list contents with every provider row in start_time order, synchronously on the
     * calling thread. A null or empty cursor leaves the list empty.
     */
    public static void loadEvents(Context context, ArrayList<Event> events, long day, int days) {

        events.clear();
        Cursor cursor = null;

        try {

            Time t = new Time();
            t.set(day);

            t.monthDay += days;

            ContentResolver cr = context.getContentResolver();
            cursor = cr.query(CONTENT_URI, PROJECTION, null, null, "start_time asc");

            if (cursor == null) {
                return;
            }
            if (cursor.getCount() == 0) {
                cursor.close();
                return;
            }
            Event event = null;

            // The do-while reads a row before it moves, so moveToFirst must come first; the count
            // check above guarantees that row exists.
            cursor.moveToFirst();
            do {
                event = new Event();
                event.eventId = cursor.getLong(PROJECTION_EVENT_ID_INDEX);
                event.userID = cursor.getString(PROJECTION_USER_ID);
                event.title = cursor.getString(PROJECTION_EVENT_TITLE);
                event.description = cursor.getString(PROJECTION_EVENT_DESCRIPTION);
                event.sourceID = cursor.getString(PROJECTION_EVENT_SOURCEID);
                event.destinationID = cursor.getString(PROJECTION_EVENT_DESTINATIONID);
                final long start = cursor.getLong(PROJECTION_EVENT_STARTDAY);
                Time stime = new Time();
                stime.set(start);
                // Time.set reads the millis in the default time zone and sets gmtoff to that
                // zone's offset at that instant, so getJulianDay gives the local calendar day
                // rather than the UTC day.
                event.startDay = Time.getJulianDay(start, stime.gmtoff);
                event.startMillis = start;
                final long end = cursor.getLong(PROJECTION_EVENT_ENDDAY);
                stime.set(end);
                event.endDay = Time.getJulianDay(end, stime.gmtoff);
                event.endMillis = end;
                event.timeZone = cursor.getInt(PROJECTION_EVENT_TIMEZONE);
                // The stored integer indexes values(), so 1 maps to TASK. A value out of range
                // throws ArrayIndexOutOfBoundsException and ends the load, though finally still
                // closes the cursor.
                event.eventType = enumEventType.values()[cursor.getInt(PROJECTION_EVENT_EVENTTYPE)];
                event.reminderType =
                        enumReminderType.values()[cursor.getInt(PROJECTION_EVENT_REMINDERTYPE)];
                event.priority = enumPriorityType.values()[cursor.getInt(PROJECTION_EVENT_PRIORITY)];
                event.modified = enumModifcationType.values()[cursor.getInt(PROJECTION_EVENT_MODIFIED)];
                event.repeatFrequency = cursor.getLong(PROJECTION_EVENT_FREQUENCY);
                // Any positive frequency marks the event as repeating; zero and negative values do
                // not.
                if (event.repeatFrequency > 0) {
                    event.isRepeating = true;
                } else {
                    event.isRepeating = false;
                }
                events.add(event);

            } while (cursor.moveToNext());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static Event createTestEvent(ArrayList<Event> events, int id, int start, int end) {
        Event te = new Event();
        te.title = "ev" + id;
        te.setStartMills(start);
        te.setEndMills(end);
        events.add(te);

        return te;
    }

    /**
     * priority, reminderType, eventType and modified must be non-null because ordinal() is called
     * on each; a bare new Event() fails on the first of them. The userId argument is written as
     * user_id in place of the userID field. Enums go out as ordinals, which the values()[...]
     * lookups in loadEvents read back.
     */
    public ContentValues getContentValues(final Context context, final int userId) {
        final ContentValues values = new ContentValues();
        values.put(USER_ID, userId);
        values.put(TITLE, title);
        values.put(DESCRIPTION, description);
        values.put(SOURCE_ID, sourceID);
        values.put(DESTINATION_ID, destinationID);
        // startMillis and endMillis already hold the epoch millis that loadEvents reads back.
        values.put(START_TIME, startMillis);
        values.put(END_TIME, endMillis);
        values.put(PRIORITY, priority.ordinal());
        values.put(REMINDER_TYPE, reminderType.ordinal());
        values.put(TIME_ZONE, timeZone);
        values.put(EVENT_TYPE, eventType.ordinal());
        values.put(MODIFIED, modified.ordinal());
        values.put(FREQUENCY, repeatFrequency);
        return values;
    }

    /**
     * Logs a fixed set of fields through Log.e under the tag "Cal"; the line labelled color prints
     * eventType.
     */
    public final void dump() {
        Log.e("Cal", "+-----------------------------------------+");
        Log.e("Cal", "+        id = " + this.eventId);
        Log.e("Cal", "+     color = " + this.eventType);
        Log.e("Cal", "+     title = " + this.title);
        Log.e("Cal", "+    allDay = " + this.allDay);
        Log.e("Cal", "+ startTime = " + this.startMillis);
        Log.e("Cal", "+   endTime = " + this.endMillis);
    }

    public int getColumn() {
        return mColumn;
    }

    public void setColumn(int column) {
        mColumn = column;
    }

    public void setMaxColumns(int maxColumns) {
        mMaxColumns = maxColumns;
    }

    public int getMaxColumns() {
        return mMaxColumns;
    }


    /**
     * Throws NullPointerException when title is null, which is the case after new Event() or after
     * a null database value; newInstance sets it to "".
     */
    public String getTitle() {
        return title.toString();
    }

    public void setStartMills(long startTime) {
        this.startMillis = startTime;
    }

    public long getStartMills() {
        return this.startMillis;
    }

    public void setEndMills(long endTime) {
        this.endMillis = endTime;
    }

    public long getEndMills() {
        return this.endMillis;
    }

    /**
     * getContentValues stores the ordinals of these four enums and loadEvents reads them back, so
     * inserting or reordering constants changes the meaning of rows already saved; only appending
     * keeps them intact.
     */
    public enum enumEventType {
        EVENT, TASK, STUDY_PLAN
    }

    public enum enumPriorityType {
        NONE, NORMAL
    }

    public enum enumReminderType {
        NONE, NOTIFICATION, EMAIL, ALARM
    }

    public enum enumModifcationType {
        NONE, EDITED, DELETED

    }
}
