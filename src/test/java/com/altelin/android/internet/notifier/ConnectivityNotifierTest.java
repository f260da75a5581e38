/*
 * Checks how ConnectivityNotifier reacts to connectivity broadcasts, and how MqttInitiate forwards
 * its broadcast. With no active network, the notifier broadcasts both the internet-unavailable and
 * server-down actions and starts no service. Once the saved network info is restored, it starts
 * PingService. The shadow connectivity manager's active network info is the only input switched
 * between the two halves.
 */
package com.altelin.android.internet.notifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.altelin.lightmqtt.MqttInitiate;
import com.altelin.lightmqtt.MqttService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Going offline is told at once; with a connection the reachability check starts; the push channel starts on its broadcast. */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityNotifierTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void offlineIsBroadcastOnlineStartsPing() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the second half can put back the default connected network.
		android.net.NetworkInfo connected = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		new ConnectivityNotifier().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		List<String> actions = new ArrayList<>();
		for (Intent i : shadowOf(app).getBroadcastIntents())
			actions.add(i.getAction());
		assertTrue(actions.contains("com.altelin.internet.unavailable"));
		assertTrue(actions.contains("com.altelin.server.down"));
		// Null means the offline case started no service at all.
		assertEquals(null, shadowOf(app).getNextStartedService());

		shadowOf(cm).setActiveNetworkInfo(connected);
		new ConnectivityNotifier().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertEquals(PingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void mqttBroadcastForwardedToMqttService() {
		// MqttInitiate starts MqttService and carries the broadcast's action unchanged into the
		// started intent.
		new MqttInitiate().onReceive(app, new Intent("com.schand.mystudygear.com.altelin.server.up"));
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(MqttService.class.getName(), started.getComponent().getClassName());
		assertEquals("com.schand.mystudygear.com.altelin.server.up", started.getAction());
	}
}
