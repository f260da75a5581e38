/*
 * Writes rows through the test-configurations provider's plain URI. It then reads, updates and
 * deletes them through URIs whose last segment is a column value, either a content id or a status.
 * Keys get System.nanoTime appended, so rows left in the shared database by other runs do not
 * change the counts.
 */
package com.altelin.assessment.contentprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.altelin.android.lib.pojos.TestInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The assessment providers as the manifest registers them, reached through the URIs their callers
 * use.
 */
@RunWith(RobolectricTestRunner.class)
public class AssessmentProvidersTest {

    /**
     * The application's resolver, so these calls reach the providers Robolectric registers from
     * the manifest.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void testWindowWrittenByTestInfoIsFoundByContentId() {
        TestInfo info = new TestInfo();
        info.uri = "/book/1/practice-tests/t" + System.nanoTime();
        info.start_time = "100";
        info.end_time = "200";
        resolver.insert(TestInfo.CONTENT_URI, info.getValues());

        // The uri contains slashes. Uri.encode escapes them so the whole uri becomes one path
        // segment and is matched as a content id.
        Cursor cursor = resolver.query(Uri.withAppendedPath(
                TestConfigurationsContentProvider.CONTENT_ID_FIELD_CONTENT_URI, Uri.encode(info.uri)),
                new String[] { "start_time", "end_time" }, null, null, null);
        assertTrue(cursor.moveToFirst());
        // The times were written as the strings "100" and "200" and are read back here as longs.
        assertEquals(100, cursor.getLong(0));
        assertEquals(200, cursor.getLong(1));
        cursor.close();
    }

    @Test
    public void columnUriUpdatesAndDeletesOnlyMatchingRows() {
        String a = "a" + System.nanoTime(), b = "b" + System.nanoTime();
        ContentValues values = new ContentValues();
        values.put("content_id", a);
        values.put("status", "new");
        resolver.insert(TestConfigurationsContentProvider.CONTENT_URI, values);
        // The same ContentValues is reused: this replaces content_id and keeps status "new", so
        // b's row differs from a's only in its id.
        values.put("content_id", b);
        resolver.insert(TestConfigurationsContentProvider.CONTENT_URI, values);

        ContentValues done = new ContentValues();
        done.put("status", "done" + a);
        assertEquals(1, resolver.update(Uri.withAppendedPath(
                TestConfigurationsContentProvider.CONTENT_ID_FIELD_CONTENT_URI, a), done, null, null));
        // Only a's row now has status "done"+a, so deleting by that status must remove exactly one
        // row and leave b's row in place.
        assertEquals(1, resolver.delete(Uri.withAppendedPath(
                TestConfigurationsContentProvider.STATUS_FIELD_CONTENT_URI, "done" + a), null, null));

        assertEquals(0, count(a));
        assertEquals(1, count(b));
    }

    private int count(String contentId) {
        Cursor cursor = resolver.query(Uri.withAppendedPath(
                TestConfigurationsContentProvider.CONTENT_ID_FIELD_CONTENT_URI, contentId), null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownPathIsRefused() {
        resolver.query(Uri.parse("content://com.schand.mystudygear.com.altelin.android.content.providers"
                + ".testconfigurationscontentprovider/elsewhere"), null, null, null, null);
    }
}
