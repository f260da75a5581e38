/*
 * Runs SyncService against a local AppServer started before each test and stopped after it, with
 * the app's server_ip and server_port config pointed at it. One test queues an acknowledgement
 * row, fires the acknowledgement broadcast, runs the service it starts, and waits for the row's
 * sync column to read "0" and for the server to hold the acknowledgement. The other seeds a test
 * result on the server, runs the homework sync, and waits for the result to arrive locally with
 * its book id. Both tests poll because the results arrive asynchronously.
 */
package com.altelin.content.syncmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.altelin.android.constants.DeviceConstants.DeviceRequest;
import com.altelin.android.lib.pojos.AcknowledgementEntry;
import com.altelin.android.lib.pojos.ConfigEntry;
import com.altelin.android.lib.pojos.TestResultEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.ignitor.application.Preferences;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import com.altelin.ignitor.StandInServer;

import server.AppServer;

/** A sync run against the server stand-in at the app's server setting. */
@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {

	/**
	 * Holds the server's data folder, which is removed after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private AppServer server;
	private JsonObject user;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void start() throws Exception {
		server = new AppServer(tmp.newFolder("data"));
		// Port 0 asks for any free port; the port actually bound is returned and written into the
		// config below.
		int port = server.start(0, true);
		StandInServer.trust(server);
		// the config rows sit in the app's fixed database, which other runs on this machine write too
		do {
			ConfigEntry.updateConfig(app, new ConfigEntry("server_ip", "127.0.0.1", "server_ip", null));
			ConfigEntry.updateConfig(app, new ConfigEntry("server_port", "" + port, "server_port", null));
			// Makes DeviceUtils reread the config. The loop writes and reloads again until the
			// port reads back, since another writer can replace the rows in between.
			DeviceUtils.getValue(app, DeviceRequest.RELOAD_DEVICE_CONFIG);
			Thread.sleep(100);
		} while (DeviceUtils.getServerPort(app) != port);
		// The returned user carries altelin_id, used for the preference below, and id, used for
		// seeded server records.
		user = server.addUser(Collections.singletonMap("name", "Asha"));
		// Makes the sync run act as this server user.
		Preferences.getInstance(app).setAltelinId(user.get("altelin_id").getAsString());
	}

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * Reads the sync column of the acknowledgement with this message id, or null when no such row
	 * exists.
	 */
	private String sync(String messageId) {
		try (Cursor c = app.getContentResolver().query(AcknowledgementEntry.CONTENT_URI, new String[] {"sync"}, "message_id=?", new String[] {messageId}, null)) {
			return c.moveToFirst() ? c.getString(c.getColumnIndexOrThrow("sync")) : null;
		}
	}

	@Test
	public void downloadAcknowledgementIsSentAndMarkedSynced() throws Exception {
		// Deletes before inserting, so a row from an interrupted run cannot already read "0".
		app.getContentResolver().delete(AcknowledgementEntry.CONTENT_URI, "message_id=?", new String[] {"sync-ack1"});
		app.getContentResolver().insert(AcknowledgementEntry.CONTENT_URI, new AcknowledgementEntry("sync-ack1", 2, "1", "").getValues());

		// as DownloadService asks for it when a download is done
		app.sendBroadcast(new Intent("com.schand.mystudygear.com.altelin.data.send.acknowledgement"));
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric only records the service start; the next line builds the service with that
		// same intent and runs startCommand itself.
		Intent request = shadowOf(app).getNextStartedService();
		assertEquals(SyncService.class.getName(), request.getComponent().getClassName());
		Robolectric.buildService(SyncService.class, request).create().startCommand(0, 1);

		// Waits up to 200 × 50 ms, about ten seconds, for the service to mark the row synced.
		for (int i = 0; i < 200 && !"0".equals(sync("sync-ack1")); i++)
			Thread.sleep(50);
		assertEquals("0", sync("sync-ack1"));
		// Scans the server's acknowledgements collection; the or-assignment keeps sent true once
		// any entry matches.
		boolean sent = false;
		for (JsonElement ack : server.col("acknowledgements"))
			sent |= "sync-ack1".equals(ack.getAsJsonObject().get("message_id").getAsString());
		assertTrue(sent);
		app.getContentResolver().delete(AcknowledgementEntry.CONTENT_URI, "message_id=?", new String[] {"sync-ack1"});
	}

	@Test
	public void recoveredTestResultsKeepTheirBook() throws Exception {
		// Removes any local copy first, so only the sync can make the row below appear.
		app.getContentResolver().delete(TestResultEntry.CONTENT_URI, "uid=?", new String[] {"sync-t1"});
		JsonObject result = new JsonObject();
		result.addProperty("user_id", user.get("id").getAsString());
		result.addProperty("uid", "sync-t1");
		result.addProperty("uri", "sync-b1/Motion/test1");
		result.addProperty("percentage", 80);
		result.addProperty("submission_time", 1000);
		result.addProperty("bookid", "sync-b1");
		// The result is stored on the server for this user, with its bookid set, so the sync has
		// it to bring back.
		server.put("test_results", result);

		// The homeworks action is the sync request under test; the service is built and started
		// directly.
		Robolectric.buildService(SyncService.class, new Intent("com.schand.mystudygear.com.altelin.get.homeworks")).create()
				.startCommand(0, 1);
		String book = null;
		// Polls up to ten seconds for the local row and reads only its bookid column.
		for (int i = 0; i < 200 && book == null; i++) {
			Thread.sleep(50);
			try (Cursor c = app.getContentResolver().query(TestResultEntry.CONTENT_URI, new String[] {"bookid"}, "uid=?", new String[] {"sync-t1"}, null)) {
				book = c.moveToFirst() ? c.getString(0) : null;
			}
		}
		assertEquals("sync-b1", book);
		app.getContentResolver().delete(TestResultEntry.CONTENT_URI, "uid=?", new String[] {"sync-t1"});
	}
}
