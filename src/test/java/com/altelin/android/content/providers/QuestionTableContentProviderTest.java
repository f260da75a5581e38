package com.altelin.android.content.providers;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.altelin.android.lib.pojos.QuestionEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A paper's questions written in bulk, as the question paper parser does, then read, marked and removed. */
@RunWith(RobolectricTestRunner.class)
public class QuestionTableContentProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private int count(String status) {
        Cursor c = resolver.query(QuestionEntry.CONTENT_URI, QuestionEntry.PROJECTION, "uri=? and status=?", new String[] {"test/paper", status}, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    @Test
    public void questionsBulkInsertQueryUpdateDelete() {
        // the database lives at the app's fixed /data/data path, so rows of earlier runs may be there
        resolver.delete(QuestionEntry.CONTENT_URI, "uri=?", new String[] {"test/paper"});
        ContentValues[] rows = {
                QuestionEntry.getContentValues(new QuestionEntry(1, "test/paper", "new", "", 1, 2, null, "A", "q1")),
                QuestionEntry.getContentValues(new QuestionEntry(2, "test/paper", "new", "", 1, 2, null, "B", "q2")) };
        assertEquals(2, resolver.bulkInsert(QuestionEntry.CONTENT_URI, rows));
        assertEquals(2, count("new"));

        ContentValues saved = new ContentValues();
        saved.put("status", QuestionEntry.STATUS_1);
        assertEquals(1, resolver.update(QuestionEntry.CONTENT_URI, saved, "uri=? and uid=?", new String[] {"test/paper", "q1"}));
        assertEquals(1, count(QuestionEntry.STATUS_1));

        // the open-format authority reaches the same table
        assertEquals(2, resolver.delete(QuestionEntry.CONTENT_URI_OPENFORMAT, "uri=?", new String[] {"test/paper"}));
        assertEquals(0, count("new"));
    }
}
