/*
 * Starts a local AppServer on a free port before each test and writes config rows pointing the app
 * at it over HTTPS, registering UserManager's provider if no provider resolves for its authority.
 * The first test sends the logged-in broadcast to Receiver, runs the service intent it starts, and
 * polls the session table until the login row's sync column reads "0", then checks the server got
 * one session of type 1. The second takes both networks offline, sends login then logout to one
 * TimeService, and polls for a type -1 row. Both clear the session table first so older rows
 * cannot satisfy the polls.
 */
package com.altelin.timeusermanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.altelin.android.constants.DeviceConstants.DeviceRequest;
import com.altelin.android.lib.pojos.ConfigEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.user.info.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.altelin.ignitor.StandInServer;

import server.AppServer;

/** A login recorded as a session row by TimeService and uploaded to the server stand-in at the app's server setting. */
@RunWith(RobolectricTestRunner.class)
public class TimeServiceTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private AppServer server;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void start() throws Exception {
		server = new AppServer(tmp.newFolder("data"));
		// The returned port is the one written to server_port below.
		int port = server.start(0, true);
		StandInServer.trust(server);

		ConfigEntry.updateConfig(app, new ConfigEntry("server_ip", "127.0.0.1", "server_ip", null));
		ConfigEntry.updateConfig(app, new ConfigEntry("server_port", "" + port, "server_port", null));
		ConfigEntry.updateConfig(app, new ConfigEntry("is_https", "true", "is_https", null));
		ConfigEntry.updateConfig(app, new ConfigEntry("time_server", "127.0.0.1", "time_server", null));
		// Registration happens only when nothing resolves for that authority, so a provider
		// already declared is not registered twice.
		if (app.getPackageManager().resolveContentProvider("com.schand.mystudygear.com.altelin.user.info.usermanager", 0) == null) {
			Robolectric.setupContentProvider(UserManager.class, "com.schand.mystudygear.com.altelin.user.info.usermanager");
		}
		// Requested after the config rows are written so the reload sees the new server settings.
		DeviceUtils.getValue(app, DeviceRequest.RELOAD_DEVICE_CONFIG);
	}

	@After
	public void stop() {
		// Stopped after every test so the next test's start gets a fresh server.
		server.stop();
	}

	@Test
	public void loginSessionIsUploadedAndMarkedSynced() throws Exception {
		app.getContentResolver().delete(TimeService.CONTENT_URI_SESSION, null, null);
		new Receiver().onReceive(app, new Intent("com.schand.mystudygear.com.altelin.android.user.loggedin"));
		// Receiver does not record the login itself; the service intent it starts is taken from
		// the shadow and run through TimeService's create and start.
		Intent forwarded = shadowOf(app).getNextStartedService();
		Robolectric.buildService(TimeService.class, forwarded).create().startCommand(0, 1);

		String sync = null;
		// Polls up to 200 times at 50 ms, about 10 seconds, stopping early once sync reads "0";
		// sync stays null while no type 1 row exists.
		for (int i = 0; i < 200 && !"0".equals(sync); i++) {
			Thread.sleep(50);
			try (Cursor c = app.getContentResolver().query(TimeService.CONTENT_URI_SESSION, null, "type=?", new String[] {"1"}, null)) {
				sync = c.moveToFirst() ? c.getString(c.getColumnIndexOrThrow("sync")) : null;
			}
		}
		assertEquals("0", sync);
		// The server must have received exactly one session, and its type field must be the login
		// type "1".
		assertEquals(1, server.col("sessions").size());
		assertEquals("1", server.col("sessions").get(0).getAsJsonObject().get("type").getAsString());
	}

	@Test
	public void logoutDuringTheLoginWaitIsStillRecorded() throws Exception {
		app.getContentResolver().delete(TimeService.CONTENT_URI_SESSION, null, null);
		// offline, so the logout's clock check does not wait for a time server
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both Wi-Fi and mobile are set disconnected, so neither network reports a connection.
		for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, false, NetworkInfo.State.DISCONNECTED));
		}
		TimeService service = Robolectric.buildService(TimeService.class).create().get();
		// onStart is called directly on one instance, login with start id 1 and logout with start
		// id 2.
		service.onStart(new Intent("com.schand.mystudygear.com.altelin.android.user.loggedin"), 1);
		// the login row waits five seconds; the user logs out meanwhile
		Thread.sleep(500);
		service.onStart(new Intent("com.schand.mystudygear.com.altelin.android.user.loggedout"), 2);

		boolean logout = false;
		// Up to 400 polls of 50 ms, about 20 seconds, which covers the five-second login wait
		// before the logout row appears.
		for (int i = 0; i < 400 && !logout; i++) {
			Thread.sleep(50);
			try (Cursor c = app.getContentResolver().query(TimeService.CONTENT_URI_SESSION, null, "type=?", new String[] {"-1"}, null)) {
				logout = c.moveToFirst();
			}
		}
		assertEquals(true, logout);
	}
}
