package com.altelin.android.assetmanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;

import com.altelin.android.downloadmanager.DownloadService;
import com.altelin.android.downloadmanager.ExecutionQueue;
import com.altelin.android.downloadmanager.ExecutionService;
import com.altelin.android.lib.pojos.ConfigEntry;
import com.altelin.android.lib.pojos.DownloadEntry;
import com.altelin.ignitor.application.Preferences;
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

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.security.KeyStore;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import server.AppServer;

/** A book's package fetched through AssetManager from the server stand-in at the app's server setting. */
@RunWith(RobolectricTestRunner.class)
public class AssetManagerTest {

	private static final String BOOKS = "/data/data/com.schand.mystudygear/books/";
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private AppServer server;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void start() throws Exception {
		// the shared instance keeps the application of the test that made it
		Field shared = AssetManager.class.getDeclaredField("assetManager");
		shared.setAccessible(true);
		shared.set(null, null);

		server = new AppServer(tmp.newFolder("data"));
		int port = server.start(0, true);
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(server.keystore())) {
			store.load(in, "changeit".toCharArray());
		}
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(store);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(null, tmf.getTrustManagers(), null);
		HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());

		for (String[] row : new String[][] {{"server_ip", "127.0.0.1"}, {"server_port", "" + port},
				{"download_server_port", "" + port}, {"is_https", "true"}, {"is_download_https", "true"}})
			ConfigEntry.updateConfig(app, new ConfigEntry(row[0], row[1], row[0], null));
		JsonObject user = server.addUser(Collections.singletonMap("name", "Asha"));
		Preferences.getInstance(app).setAltelinId(user.get("altelin_id").getAsString());
	}

	@After
	public void stop() {
		server.stop();
	}

	private String status(String requestId) {
		try (Cursor c = app.getContentResolver().query(DownloadEntry.CONTENT_URI, DownloadEntry.PROJECTION, "request_id=?", new String[] {requestId}, null)) {
			return c.moveToFirst() ? c.getString(c.getColumnIndexOrThrow("status")) : null;
		}
	}

	private String await(String requestId, String wanted) throws InterruptedException {
		String status = null;
		for (int i = 0; i < 200 && !wanted.equals(status); i++) {
			Thread.sleep(50);
			status = status(requestId);
		}
		return status;
	}

	@Test
	public void bookPackageIsDownloadedUnpackedAndMarkedDownloaded() throws Exception {
		File zip = tmp.newFile("P8B1.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("book.json"));
			out.write("{\"title\":\"Physics\"}".getBytes());
			out.closeEntry();
		}
		String url = server.addFile(zip).get("file_url").getAsString();
		app.getContentResolver().delete(DownloadEntry.CONTENT_URI, "request_id=?", new String[] {"P8B1"});
		// a waiting row without a user falls back to the device id, which the JVM has not: left by other runs, it stops the queue
		app.getContentResolver().delete(DownloadEntry.CONTENT_URI, "user_id is null and status=?", new String[] {"start_download"});
		new File(BOOKS + "P8B1.zip").delete();
		new File(BOOKS + "P8B1/book.json").delete();

		AssetManager.getInstance().createBookInfoDownloadEntry("P8B1", null, url, 12345L, "2024-01-01");
		assertEquals("start_download", status("P8B1"));
		Intent download = shadowOf(app).getNextStartedService();
		assertEquals(DownloadService.class.getName(), app.getPackageManager().resolveService(download, 0).serviceInfo.name);
		Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);

		assertEquals("execution", await("P8B1", "execution"));
		assertEquals(zip.length(), new File(BOOKS + "P8B1.zip").length());
		Intent queue = shadowOf(app).getNextStartedService();
		Robolectric.buildService(ExecutionQueue.class, queue).create().startCommand(0, 1);
		Robolectric.buildService(ExecutionService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		assertEquals("downloaded", await("P8B1", "downloaded"));
		assertTrue(new File(BOOKS + "P8B1/book.json").exists());
	}
}
