/*
 * Checks, without any server, three pieces that the sync service passes server answers to:
 * BookListReader parsing a JSON array of book statuses, AccessInfoWriter refusing input that is
 * not a list, and ControlMessage turning a message's assets into download rows. A fourth test
 * checks that the application's sync-all broadcast ends in a started SyncService. Robolectric
 * supplies the application, its content resolver and the shadow that records broadcasts and
 * started services.
 */
package com.altelin.content.syncmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.altelin.android.lib.pojos.BookStatusEntry;
import com.altelin.android.lib.pojos.DownloadEntry;
import com.altelin.android.lib.pojos.MessageEntry;
import com.altelin.android.lib.utils.BookListReader;
import com.altelin.content.AccessInfoWriter;
import com.altelin.ignitor.application.IgnitorApplication;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the sync service hands its answers to: the book list, the access data, control messages. */
@RunWith(RobolectricTestRunner.class)
public class SyncPiecesTest {

	/**
	 * One application for every test; its provider rows persist between runs, which is why the
	 * tests delete their own rows.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void bookListReadOrRefused() {
		// Two objects in the array give two entries, kept in array order.
		BookStatusEntry[] books = BookListReader.getBookListFromJsonString("[{\"book_id\":\"B1\",\"status\":1},{\"book_id\":\"B2\",\"status\":0}]");
		assertEquals(2, books.length);
		assertEquals("B2", books[1].book_id);
		// An object answer, such as an error, and an empty string both give null rather than an
		// empty array.
		assertNull(BookListReader.getBookListFromJsonString("{\"error\":\"no\"}"));
		assertNull(BookListReader.getBookListFromJsonString(""));
	}

	@Test
	public void accessDataThatIsNotAListChangesNothing() {
		// False here means the answer was rejected and nothing was written.
		assertFalse(new AccessInfoWriter(app).parseAndWriteToDb("{\"status\":false,\"message\":\"Not signed in\"}"));
		assertFalse(new AccessInfoWriter(app).parseAndWriteToDb(""));
	}

	@Test
	public void controlMessageQueuesItsAssetsAsControlDownloads() throws Exception {
		// Removes any row left by an earlier run, so the query below sees only this test's row.
		app.getContentResolver().delete(DownloadEntry.CONTENT_URI, "request_id=?", new String[] {"sync-m1"});
		// Gson fills a MessageEntry of type "Control Message" with a single asset, as the server
		// would send it.
		MessageEntry message = new Gson().fromJson("{\"message_id\":\"sync-m1\",\"message_type\":\"Control Message\",\"assets\":"
				+ "[{\"attachment_file_name\":\"tt.zip\",\"attachment_file_size\":5,\"src\":\"https://127.0.0.1/files/tt.zip\"}]}", MessageEntry.class);
		assertTrue(new ControlMessage(app, message, 7).handleMessage());

		// The queued row is keyed by the message id as request_id and takes its file name from the
		// asset's attachment_file_name.
		try (Cursor c = app.getContentResolver().query(DownloadEntry.CONTENT_URI, DownloadEntry.PROJECTION, "request_id=?", new String[] {"sync-m1"}, null)) {
			assertTrue(c.moveToFirst());
			assertEquals("tt.zip", c.getString(c.getColumnIndexOrThrow("download_file_name")));
			assertEquals("start_download", c.getString(c.getColumnIndexOrThrow("status")));
			assertTrue(new JSONObject(c.getString(c.getColumnIndexOrThrow("extras"))).getBoolean("is_control_message"));
		}
		// the application's start sends its own broadcast from a thread of its own, at any time
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.schand.mystudygear.com.altelin.start.download".equals(i.getAction())));
		// Removes the row again, so the next run starts without it.
		app.getContentResolver().delete(DownloadEntry.CONTENT_URI, "request_id=?", new String[] {"sync-m1"});
	}

	@Test
	public void syncRequestBroadcastStartsTheSyncService() throws Exception {
		((IgnitorApplication) app).sendSyncAllBroadcast();
		// Polls up to 100 times at 20 ms intervals, about two seconds, and idles the main looper
		// each time so the broadcast receiver runs; if no service starts, started stays null and
		// the assertion below fails.
		Intent started = null;
		for (int i = 0; i < 100 && started == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			started = shadowOf(app).getNextStartedService();
		}
		assertEquals("com.altelin.content.syncmanager.SyncService", started.getComponent().getClassName());
		assertEquals("com.schand.mystudygear.com.altelin.data.sync.all", started.getAction());
	}
}
