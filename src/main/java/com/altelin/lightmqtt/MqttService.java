package com.altelin.lightmqtt;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.Log;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * The device's push channel: on each start (MqttInitiate forwards the broadcast) it connects, when
 * not connected, to the MQTT broker on the app's server host and listens on the device id's topic;
 * a message there asks for a sync, so the sync service is started with the sync-all action.
 */
public class MqttService extends Service {

	private static final String TAG = "MqttService";
	private static final int BROKER_PORT = 1883;
	private static MqttClient sClient;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new Thread() {
			@Override
			public void run() {
				connect();
			}
		}.start();
		return START_STICKY;
	}

	private synchronized void connect() {
		if (sClient != null && sClient.isConnected()) {
			return;
		}
		if (sClient != null) {
			closeClient();
		}
		String deviceId = DeviceUtils.getDeviceId(this);
		try {
			sClient = new MqttClient("tcp://" + DeviceUtils.getServerIp(this) + ":" + BROKER_PORT, deviceId, new MemoryPersistence());
			sClient.setCallback(new MqttCallback() {
				@Override
				public void connectionLost(Throwable cause) {
					Log.e(TAG, "connection lost " + cause);
				}

				@Override
				public void messageArrived(String topic, MqttMessage message) {
					Intent sync = new Intent();
					sync.setClassName(MqttService.this, "com.altelin.content.syncmanager.SyncService");
					sync.setAction("com.schand.mystudygear.com.altelin.data.sync.all");
					startService(sync);
				}

				@Override
				public void deliveryComplete(IMqttDeliveryToken token) {
				}
			});
			MqttConnectOptions options = new MqttConnectOptions();
			options.setCleanSession(false);
			sClient.connect(options);
			sClient.subscribe(deviceId, 1);
		} catch (Exception e) {
			Log.e(TAG, "not connected: " + e.getMessage());
			if (sClient != null) {
				closeClient();
			}
		}
	}

	private static void closeClient() {
		try {
			sClient.close();
			sClient = null;
		} catch (Exception e) {
			Log.e(TAG, "not closed: " + e.getMessage());
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
