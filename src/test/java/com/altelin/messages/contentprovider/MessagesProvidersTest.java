/*
 * Exercises the message, asset, sync flag and acknowledgement providers through the app's
 * ContentResolver. Each test first deletes rows carrying its own test keys, because rows from
 * earlier runs may remain. Values are read with Cursors.one, which gives one column of the first
 * row and is expected to be null when no row matches. The *_FIELD_CONTENT_URI forms take the key
 * as an appended path segment instead of a selection.
 */
package com.altelin.messages.contentprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.altelin.Cursors.one;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.altelin.android.lib.pojos.AcknowledgementEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** messages.db through its providers' authorities: messages, assets, sync flags, acknowledgements. */
@RunWith(RobolectricTestRunner.class)
public class MessagesProvidersTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void messageInsertQueryUpdateDelete() {
        // the databases live at the app's fixed /data/data path, so rows of earlier runs may be there
        resolver.delete(MessagesContentProvider.CONTENT_URI, "message_id=?", new String[] {"test-m1"});
        ContentValues v = new ContentValues();
        v.put("message_id", "test-m1");
        v.put("recipient_id", 7);
        v.put("subject", "Hello");
        v.put("state", "0");
        // The returned row URI is used below to update that row directly.
        Uri row = resolver.insert(MessagesContentProvider.CONTENT_URI, v);

        // The message id is appended as a path segment, so the query needs no selection.
        Uri byId = Uri.withAppendedPath(MessagesContentProvider.MESSAGE_ID_FIELD_CONTENT_URI, "test-m1");
        assertEquals("Hello", one(resolver.query(byId, null, null, null, null), "subject"));

        ContentValues read = new ContentValues();
        read.put("state", "1");
        // An update on the row URI with no selection changes exactly that one row.
        assertEquals(1, resolver.update(row, read, null, null));
        assertEquals("1", one(resolver.query(MessagesContentProvider.CONTENT_URI, null, "message_id=?", new String[] {"test-m1"}, null), "state"));

        assertEquals(1, resolver.delete(byId, null, null));
        // After the delete, the by-id query finds no row and gives null.
        assertEquals(null, one(resolver.query(byId, null, null, null, null), "subject"));
    }

    @Test
    public void assetsSyncFlagsAndAcknowledgementsShareTheDatabase() {
        resolver.delete(AssetsContentProvider.CONTENT_URI, "src=?", new String[] {"http://x/test.zip"});
        resolver.delete(SyncFlagsContentProvider.CONTENT_URI, "name=?", new String[] {"test-usages"});
        resolver.delete(AcknowledgementEntry.CONTENT_URI, "user_id=?", new String[] {"test-u1"});
        ContentValues asset = new ContentValues();
        // message_id is stored as the number 7707, and the by-id URI below finds it by the text
        // segment "7707".
        asset.put("message_id", 7707);
        asset.put("src", "http://x/test.zip");
        resolver.insert(AssetsContentProvider.CONTENT_URI, asset);
        assertEquals("http://x/test.zip", one(resolver.query(Uri.withAppendedPath(AssetsContentProvider.MESSAGE_ID_FIELD_CONTENT_URI, "7707"), null, null, null, null), "src"));

        ContentValues flag = new ContentValues();
        flag.put("name", "test-usages");
        flag.put("time", 5);
        flag.put("flag", 1);
        resolver.insert(SyncFlagsContentProvider.CONTENT_URI, flag);
        // The same values are reused with flag changed to 0; the update selects by name and
        // changes one row.
        flag.put("flag", 0);
        assertEquals(1, resolver.update(SyncFlagsContentProvider.CONTENT_URI, flag, "name=?", new String[] {"test-usages"}));
        // The flag is read back as the text "0".
        assertEquals("0", one(resolver.query(Uri.withAppendedPath(SyncFlagsContentProvider.NAME_FIELD_CONTENT_URI, "test-usages"), null, null, null, null), "flag"));

        ContentValues ack = new ContentValues();
        ack.put("message_id", "test-m9");
        ack.put("user_id", "test-u1");
        ack.put("state", 2);
        assertTrue(resolver.insert(AcknowledgementEntry.CONTENT_URI, ack) != null);
        // sync was not supplied, yet the new acknowledgement row is expected to have sync "1".
        assertEquals("1", one(resolver.query(AcknowledgementEntry.CONTENT_URI, null, "message_id=?", new String[] {"test-m9"}, null), "sync"));
        // Also serves as cleanup; exactly the one row for test-u1 is removed.
        assertEquals(1, resolver.delete(AcknowledgementEntry.CONTENT_URI, "user_id=?", new String[] {"test-u1"}));
    }

    @Test
    public void assetRowCanStartEmpty() {
        // insert takes null values as an empty row
        Uri row = resolver.insert(AssetsContentProvider.CONTENT_URI, null);
        // A row inserted from null values has no src.
        assertEquals(null, one(resolver.query(row, null, null, null, null), "src"));
        // Deleting by the row URI removes the row, leaving nothing behind.
        assertEquals(1, resolver.delete(row, null, null));
    }
}
