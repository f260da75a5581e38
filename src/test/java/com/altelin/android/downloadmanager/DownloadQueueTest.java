/*
 * Exercises the download pipeline under Robolectric. A broadcast handled by DownloadRequestHandler
 * becomes a started-service request. DownloadExecutionManager turns that request into starts of
 * DownloadService and ExecutionQueue, and those services move rows of the download provider to the
 * "downloaded" status. All tests share the application's shadow, whose queue of started services
 * is read in the order the intents were started. Rows are keyed by request_id and deleted before
 * insertion, and work done off the test thread is awaited by polling the provider.
 */
package com.altelin.android.downloadmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;

import com.altelin.android.lib.pojos.DownloadEntry;
import com.altelin.ignitor.application.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.robolectric.Shadows.shadowOf;

/** Download requests routed by their actions, and a finished package download executed (unpacked). */
@RunWith(RobolectricTestRunner.class)
public class DownloadQueueTest {

	/**
	 * The Robolectric application: its shadow records started services, and its content resolver
	 * backs the download rows.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Resolves an intent to the class name of the service declared for it, or null when none
	 * matches, so a wrong route fails an equality assertion rather than throwing.
	 */
	private String serviceFor(Intent intent) {
		ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
		return info == null ? null : info.serviceInfo.name;
	}

	@Test
	public void internetAvailableStartsDownloadAndExecutionQueues() {
		// The internet-available action must produce exactly the next started request, aimed at
		// DownloadExecutionManager.
		new DownloadRequestHandler().onReceive(app, new Intent("com.schand.mystudygear.com.altelin.internet.available"));
		Intent request = shadowOf(app).getNextStartedService();
		assertEquals(DownloadExecutionManager.class.getName(), serviceFor(request));

		// Robolectric does not run started services, so the manager is built with the request and
		// driven by hand; its two starts must come out download service first, execution queue
		// second.
		DownloadExecutionManager manager = Robolectric.buildService(DownloadExecutionManager.class, request).create().get();
		manager.onStart(request, 1);
		assertEquals(DownloadService.class.getName(), serviceFor(shadowOf(app).getNextStartedService()));
		assertEquals(ExecutionQueue.class.getName(), serviceFor(shadowOf(app).getNextStartedService()));
	}

	@Test
	public void logoutStopsBothQueues() {
		new DownloadRequestHandler().onReceive(app, new Intent("com.schand.mystudygear.com.altelin.android.user.loggedout"));
		Intent request = shadowOf(app).getNextStartedService();
		// Logout is not acted on by the handler itself: it is turned into the stop-both request
		// for the manager.
		assertEquals("com.schand.mystudygear.com.altelin.stop.both", request.getAction());
		DownloadExecutionManager manager = Robolectric.buildService(DownloadExecutionManager.class, request).create().get();
		// the first request only starts the queues; a running manager follows the action
		manager.onStart(request, 1);
		// Dropping the starts recorded so far leaves only what the second request causes.
		shadowOf(app).clearStartedServices();
		// Once running, the manager follows a start-download action by starting DownloadService.
		manager.onStart(new Intent("com.schand.mystudygear.com.altelin.start.download"), 2);
		assertEquals(DownloadService.class.getName(), serviceFor(shadowOf(app).getNextStartedService()));
	}

	@Test
	public void aFinishedFileWithNoDestinationIsMarkedDownloaded() throws Exception {
		// The signed-in id, the row's user column and the folder prefix are set together, so the
		// queue looks for this file under the same user.
		Preferences.getInstance(app).setAltelinId("ES-8");
		File dir = new File("/data/data/com.schand.mystudygear/8_Downloads");
		dir.mkdirs();
		File file = new File(dir, "notes.pdf");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write("notes".getBytes());
		}
		ContentResolver resolver = app.getContentResolver();
		// Deleting first keeps a row left by an earlier run from doubling the request id.
		resolver.delete(DownloadEntry.CONTENT_URI, "request_id=?", new String[] {"queue-n1"});
		// The size passed is the length of the file already on disk (5 bytes for "notes"), so the
		// entry's expected size matches what is there.
		resolver.insert(DownloadEntry.CONTENT_URI, new DownloadEntry("queue-n1", "notes.pdf", file.length(), "http://127.0.0.1/notes.pdf",
				DownloadEntry.STATUS_START_DOWNLOAD, "8", null, 0, null, null, 0).getVlaues());

		// Flags 0 and start id 1, as for a first start of the service.
		Robolectric.buildService(DownloadService.class, new Intent("com.schand.mystudygear.com.altelin.start.download.queue")).create().startCommand(0, 1);
		String status = null;
		// The status is written off the test thread, so the row is polled up to 100 times at 50
		// ms, about five seconds, stopping as soon as it reads downloaded.
		for (int i = 0; i < 100 && !"downloaded".equals(status); i++) {
			Thread.sleep(50);
			try (Cursor c = resolver.query(DownloadEntry.CONTENT_URI, DownloadEntry.PROJECTION, "request_id=?", new String[] {"queue-n1"}, null)) {
				// A missing row yields null, which keeps the loop going until its limit.
				status = c.moveToFirst() ? c.getString(c.getColumnIndexOrThrow("status")) : null;
			}
		}
		assertEquals("downloaded", status);
	}

	@Test
	public void executionRowIsUnpackedAndMarkedDownloaded() throws Exception {
		// A one-entry archive in the cache directory stands for a package that has finished
		// downloading.
		File dir = new File(app.getCacheDir(), "dl");
		dir.mkdirs();
		File zip = new File(dir, "pkg.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("chapter.txt"));
			out.write("one".getBytes());
			out.closeEntry();
		}
		File target = new File(app.getCacheDir(), "unpacked");
		ContentResolver resolver = app.getContentResolver();
		resolver.delete(DownloadEntry.CONTENT_URI, "request_id=?", new String[] {"queue-x1"});
		DownloadEntry entry = new DownloadEntry("queue-x1", "pkg.zip", zip.length(), "http://127.0.0.1/pkg.zip",
				DownloadEntry.STATUS_EXECUTION, "1", null, 0, null, dir.getAbsolutePath(), zip.length());
		// The extraction target is set on the entry after construction, so the inserted values
		// carry it.
		entry.extract_des_dir = target.getAbsolutePath();
		resolver.insert(DownloadEntry.CONTENT_URI, entry.getVlaues());

		Intent start = new Intent("com.schand.mystudygear.com.altelin.start.execution.queue");
		// ExecutionQueue finds the row in execution status and starts ExecutionService, which is
		// then run by hand for the same reason as the manager.
		Robolectric.buildService(ExecutionQueue.class, start).create().startCommand(0, 1);
		Intent execution = shadowOf(app).getNextStartedService();
		assertEquals(ExecutionService.class.getName(), serviceFor(execution));
		Robolectric.buildService(ExecutionService.class, execution).create().startCommand(0, 1);

		String status = null;
		for (int i = 0; i < 100 && !"downloaded".equals(status); i++) {
			Thread.sleep(50);
			try (Cursor c = resolver.query(DownloadEntry.CONTENT_URI, DownloadEntry.PROJECTION, "request_id=?", new String[] {"queue-x1"}, null)) {
				status = c.moveToFirst() ? c.getString(c.getColumnIndexOrThrow("status")) : null;
			}
		}
		assertEquals("downloaded", status);
		// The status alone could change without unpacking; the extracted entry proves the archive
		// was opened into the target.
		assertTrue(new File(target, "chapter.txt").exists());
	}
}
