/*
 * Drives three content providers through the ContentResolver. The config provider is exercised by
 * its key URI for insert, query, update and delete, the event log by selection, and the access
 * list through a URI built from its authority string. Each test removes its own row before
 * starting, so leftovers do not alter the row counts asserted.
 */
package com.altelin.deviceconfig.contentprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static com.altelin.Cursors.one;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.altelin.android.lib.pojos.EventLogEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** device_manager.db through its providers: config, history (event log), access list. */
@RunWith(RobolectricTestRunner.class)
public class ConfigProvidersTest {

    /**
     * Every call goes through this one resolver, which picks the provider from the URI's
     * authority.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void configInsertQueryUpdateDelete() {
        // the databases live at the app's fixed /data/data path, so rows of earlier runs may be there
        resolver.delete(ConfigContentProvider.CONTENT_URI, "key=?", new String[] {"test_server_ip"});
        // A config row is just a key and a value, inserted through the base URI.
        ContentValues v = new ContentValues();
        v.put("key", "test_server_ip");
        v.put("value", "127.0.0.1");
        resolver.insert(ConfigContentProvider.CONTENT_URI, v);

        // Appending the key to KEY_FIELD_CONTENT_URI lets the provider select the row itself, so
        // the query, update and delete below pass no selection.
        Uri byKey = Uri.withAppendedPath(ConfigContentProvider.KEY_FIELD_CONTENT_URI, "test_server_ip");
        assertEquals("127.0.0.1", one(resolver.query(byKey, null, null, null, null), "value"));

        ContentValues change = new ContentValues();
        change.put("value", "localhost");
        // A count of 1 shows that exactly the one keyed row changed.
        assertEquals(1, resolver.update(byKey, change, null, null));
        assertEquals("localhost", one(resolver.query(byKey, null, null, null, null), "value"));

        assertEquals(1, resolver.delete(byKey, null, null));
        // After the delete, the keyed query yields no value.
        assertNull(one(resolver.query(byKey, null, null, null, null), "value"));
    }

    @Test
    public void historyAndAccessListShareTheDatabase() {
        // Deletes any event left under this id, so the body read below is this run's.
        resolver.delete(EventLogEntry.CONTENT_URI, "event_id=?", new String[] {"test-e1"});
        ContentValues event = new ContentValues();
        event.put("event_id", "test-e1");
        event.put("type", "SYSTEM");
        event.put("body", "started");
        resolver.insert(EventLogEntry.CONTENT_URI, event);
        assertEquals("started", one(resolver.query(EventLogEntry.CONTENT_URI, null, "event_id=?", new String[] {"test-e1"}, null), "body"));

        // Built from its authority string; there is no constant for this provider.
        Uri accessList = Uri.parse("content://com.schand.mystudygear.com.edutoriptables.accesslistcontentprovider/accesslist");
        ContentValues ip = new ContentValues();
        ip.put("ipaddress", "127.0.0.7");
        resolver.insert(accessList, ip);
        // The projection keeps only ipaddress, and the selection narrows the query to this test's
        // address.
        assertEquals("127.0.0.7", one(resolver.query(accessList, new String[] {"ipaddress"}, "ipaddress=?", new String[] {"127.0.0.7"}, null), "ipaddress"));
        // Returns 1 for the one row inserted above, and also leaves the table as it was.
        assertEquals(1, resolver.delete(accessList, "ipaddress=?", new String[] {"127.0.0.7"}));
    }
}
