/*
 * Drives AssetManager end to end under Robolectric against an AppServer, with the app's device
 * config pointed at that server's port. Downloads pass through the real download, execution-queue
 * and execution services. The test starts each service by hand from the intent the app queued for
 * it, then polls the download table until the row reaches the wanted status. Other tests stop a
 * waiting download, delete book packages and child assets, open assets of a chip book, and check
 * the events posted for failed or overlapping URL requests. The AssetManager singleton is reset
 * before and after each test, and rows and files left by earlier runs are removed first.
 */
package com.altelin.android.assetmanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.view.View;

import com.altelin.android.constants.Constants;
import com.altelin.android.constants.FileType;
import com.altelin.android.content.AltelinBook;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.content.AltelinCourse;

import com.altelin.android.downloadmanager.DownloadService;
import com.altelin.android.downloadmanager.ExecutionQueue;
import com.altelin.android.downloadmanager.ExecutionService;
import com.altelin.android.helpers.ContentLogicalHelper;
import com.altelin.android.constants.DeviceConstants.DeviceRequest;
import com.altelin.android.lib.pojos.ConfigEntry;
import com.altelin.android.lib.pojos.DownloadEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.ignitor.SafeBrowserActivity;
import com.altelin.ignitor.StoreFragmentActivity;
import com.altelin.ignitor.application.Preferences;
import com.altelin.lib.VdoStreamEvent;
import com.altelin.livepage.utils.VirtualContent;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import java.io.FileOutputStream;

import java.lang.reflect.Field;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import de.greenrobot.event.EventBus;

import com.altelin.ignitor.StandInServer;

import server.AppServer;

/** A book's package fetched through AssetManager from the server stand-in at the app's server setting. */
@RunWith(RobolectricTestRunner.class)
public class AssetManagerTest {

	/**
	 * Fixed app data folders outside the TemporaryFolder, so the tests clear them by hand.
	 */
	private static final String BOOKS = "/data/data/com.schand.mystudygear/books/";
	/**
	 * The content folder of the child-asset test; fetched asset zips sit in its downloads
	 * subfolder.
	 */
	private static final String CONTENT = "/data/data/com.schand.mystudygear/content/1/";
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private AppServer server;
	private final Application app = RuntimeEnvironment.getApplication();

	/** The shared instance keeps the application of the test that made it: each test starts and leaves without one. */
	private static void forgetSharedInstance() throws Exception {
		// Reached by reflection on the private static field. If the field is renamed, this throws
		// NoSuchFieldException and every test fails in set-up.
		Field shared = AssetManager.class.getDeclaredField("assetManager");
		shared.setAccessible(true);
		shared.set(null, null);
	}

	@Before
	public void start() throws Exception {
		forgetSharedInstance();

		// Each test gives its server a new, empty data folder.
		server = new AppServer(tmp.newFolder("data"));
		// The port that start returns is the one written into the config rows below.
		int port = server.start(0, true);
		StandInServer.trust(server);

		// the config rows sit in the app's fixed database, which other runs on this machine write too
		do {
			// All five rows are rewritten on every pass, because another run may overwrite them
			// between the write and the reload.
			for (String[] row : new String[][] {{"server_ip", "127.0.0.1"}, {"server_port", "" + port},
					{"download_server_port", "" + port}, {"is_https", "true"}, {"is_download_https", "true"}})
				ConfigEntry.updateConfig(app, new ConfigEntry(row[0], row[1], row[0], null));
			// Makes DeviceUtils read the rows again, so the port check in the loop condition sees
			// what was just written.
			DeviceUtils.getValue(app, DeviceRequest.RELOAD_DEVICE_CONFIG);
			Thread.sleep(100);
		} while (DeviceUtils.getServerPort(app) != port || DeviceUtils.getDownloadServerPort(app) != port);
		JsonObject user = server.addUser(Collections.singletonMap("name", "Asha"));
		// The app's stored id becomes the id the server gave this user.
		Preferences.getInstance(app).setAltelinId(user.get("altelin_id").getAsString());
	}

	@After
	public void stop() throws Exception {
		server.stop();
		// Reset again, so that no shared instance outlives this test's application.
		forgetSharedInstance();
	}

	/**
	 * Returns the status of the download row for requestId, or null when there is none; several
	 * tests use null as proof that a row was removed.
	 */
	private String status(String requestId) {
		try (Cursor c = app.getContentResolver().query(DownloadEntry.CONTENT_URI, DownloadEntry.PROJECTION, "request_id=?", new String[] {requestId}, null)) {
			return c.moveToFirst() ? c.getString(c.getColumnIndexOrThrow("status")) : null;
		}
	}

	private String await(String requestId, String wanted) throws InterruptedException {
		String status = null;
		// Polls every 50 ms, at most 200 times (about ten seconds), and returns the last status
		// seen. A timeout therefore fails the assertion and shows the real status instead of
		// hanging.
		for (int i = 0; i < 200 && !wanted.equals(status); i++) {
			Thread.sleep(50);
			status = status(requestId);
		}
		return status;
	}

	/** The next service started with this action (the app's worker threads start them in their own time). */
	private Intent started(String action) throws InterruptedException {
		// Services are taken off the queue one at a time, and those with other actions are
		// dropped. The loop sleeps only when the queue is empty, so the wait totals at most about
		// ten seconds.
		for (int i = 0; i < 200; i++) {
			Intent next = shadowOf(app).getNextStartedService();
			if (next != null && action.equals(next.getAction()))
				return next;
			if (next == null)
				Thread.sleep(50);
		}
		return null;
	}

	@Test
	public void bookPackageIsDownloadedUnpackedAndMarkedDownloaded() throws Exception {
		// A zip named after the request id, with one book.json entry so the unpack can be checked
		// afterwards.
		File zip = tmp.newFile("ASSETBOOK1.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("book.json"));
			out.write("{\"title\":\"Physics\"}".getBytes());
			out.closeEntry();
		}
		// The server answers with the URL it serves the zip from.
		String url = server.addFile(zip).get("file_url").getAsString();
		// Removes this id's row from earlier runs, because the download table outlives each test.
		app.getContentResolver().delete(DownloadEntry.CONTENT_URI, "request_id=?", new String[] {"ASSETBOOK1"});
		// a waiting row without a user falls back to the device id, which the JVM has not: left by other runs, it stops the queue
		app.getContentResolver().delete(DownloadEntry.CONTENT_URI, "user_id is null and status=?", new String[] {"start_download"});
		new File(BOOKS + "ASSETBOOK1.zip").delete();
		// Child first, then folder, because File.delete removes only empty folders.
		new File(BOOKS + "ASSETBOOK1/book.json").delete();
		new File(BOOKS + "ASSETBOOK1").delete();

		AssetManager.getInstance().createBookInfoDownloadEntry("ASSETBOOK1", null, url, 12345L, "2024-01-01");
		// Creating the entry writes the row in the start_download state.
		assertEquals("start_download", status("ASSETBOOK1"));
		Intent download = started("com.schand.mystudygear.com.altelin.start.download.service");
		// Resolving the intent proves that the manifest routes this action to DownloadService.
		assertEquals(DownloadService.class.getName(), app.getPackageManager().resolveService(download, 0).serviceInfo.name);
		// Only the service's start command runs here; the polling covers the fetch, which finishes
		// later.
		Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);

		assertEquals("execution", await("ASSETBOOK1", "execution"));
		// By the time the status reads execution, the zip in the books folder must have the served
		// file's full length.
		assertEquals(zip.length(), new File(BOOKS + "ASSETBOOK1.zip").length());
		// The execution queue is started first and the execution service second, each from the
		// intent the app queued for it.
		Robolectric.buildService(ExecutionQueue.class, started("com.schand.mystudygear.com.altelin.start.execution.queue")).create().startCommand(0, 1);
		Robolectric.buildService(ExecutionService.class, started("com.schand.mystudygear.com.altelin.start.execution.service")).create().startCommand(0, 1);
		assertEquals("downloaded", await("ASSETBOOK1", "downloaded"));
		// The book is counted as downloaded only once book.json has been unpacked into a folder
		// named after the id.
		assertTrue(new File(BOOKS + "ASSETBOOK1/book.json").exists());
	}

	/** What AssetManager posts on the event bus. */
	public static class Events {
		/**
		 * Events are queued so that tests can wait for them with a timed poll. EventBus delivers
		 * to the onEvent method whose parameter type matches.
		 */
		final LinkedBlockingQueue<Object> got = new LinkedBlockingQueue<>();

		public void onEvent(AssetDownloadEvent e) {
			got.add(e);
		}

		public void onEvent(VdoStreamEvent e) {
			got.add(e);
		}
	}

	@Test
	public void waitingDownloadIsStoppedAndItsRowRemoved() throws Exception {
		app.getContentResolver().delete(DownloadEntry.CONTENT_URI, "request_id=?", new String[] {"ASSETBOOK2"});
		// The row is stopped while it is still waiting, before any download service runs.
		AssetManager.getInstance().createBookInfoDownloadEntry("ASSETBOOK2", null, "/files/none/ASSETBOOK2.zip", 1L, "2024-01-01");
		// Pausing a waiting download queues the stop action for DownloadService.
		AssetManager.getInstance().pauseDownload("ASSETBOOK2");
		Intent stop = started("com.schand.mystudygear.com.altelin.stop.download.service");
		assertEquals(DownloadService.class.getName(), app.getPackageManager().resolveService(stop, 0).serviceInfo.name);
		Robolectric.buildService(DownloadService.class, stop).create().startCommand(0, 1);
		// Stopping removes the row entirely rather than leaving it paused.
		assertNull(status("ASSETBOOK2"));
	}

	@Test
	public void bookPackageFilesAndRowAreDeletedOnlyInsideTheBooksFolder() throws Exception {
		// The folder has a child, so deleting it must work recursively.
		File book = new File(BOOKS + "ASSETBOOK3");
		new File(book, "x").mkdirs();
		File outside = tmp.newFolder("ASSETBOOK3out");
		app.getContentResolver().delete(DownloadEntry.CONTENT_URI, "request_id=?", new String[] {"ASSETBOOK3"});
		AssetManager.getInstance().createBookInfoDownloadEntry("ASSETBOOK3", null, "/files/none/ASSETBOOK3.zip", 1L, "2024-01-01");

		// A relative path that climbs out of the books folder to a temporary folder; that folder
		// must still exist at the end.
		AssetManager.getInstance().deleteBookPackage("../../../.." + outside.getPath());
		AssetManager.getInstance().deleteBookPackage("ASSETBOOK3");
		// The deletion finishes after the call returns, so the test polls for up to about five
		// seconds.
		for (int i = 0; i < 100 && book.exists(); i++)
			Thread.sleep(50);
		assertFalse(book.exists());
		assertNull(status("ASSETBOOK3"));
		assertTrue(outside.exists());
	}

	@Test
	public void assetInsideTheBookOnThePowerchipIsFoundAndOpened() {
		// A book folder on the chip; the course below maps the book id to this path.
		File chip = new File(Constants.getPowerChipLocation(), "ASSETBOOK4");
		chip.mkdirs();
		AltelinCourse course = new AltelinCourse("All Books", new ArrayList<>(Collections.singletonList("ASSETBOOK4")),
				new HashMap<>(Collections.singletonMap("ASSETBOOK4", chip.getPath())), Collections.singletonList("ASSETBOOK4"), new HashMap<>());
		AltelinBook book = new AltelinBook(app, "ASSETBOOK4", "Physics");
		book.setAccessInfoCacheMap(new HashMap<>());
		course.addBooksInBookMap(0, book);
		AltelinCatalog.getinstance().addCourse(course);
		// Made current so that getMetaData finds ASSETBOOK4 in the current course.
		AltelinCatalog.getinstance().setCurrentCourse(course);
		ContentLogicalHelper logical = new ContentLogicalHelper();
		logical.bookId = "ASSETBOOK4";
		logical.src = "/ch1/notes.pdf";
		logical.uri = "/Curriculum/ASSETBOOK4/ch1/notes";
		logical.classType = "content";
		logical.fileType = FileType.PDF;

		AssetMetadata metadata = AssetManager.getInstance().getMetaData(logical);
		// The parent path is the chip folder taken from the course's path map.
		assertEquals(chip.getPath(), metadata.getParentPath());
		assertTrue(AssetManager.getInstance().launchAssetFile(metadata, app));
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// the last launch: the application's start sends a broadcast of its own from its own thread
		Intent launch = sent.stream().filter(i -> "com.schand.mystudygear.com.altelin.intent.action.LAUNCH_FILE".equals(i.getAction())).reduce((a, b) -> b).get();
		assertEquals("com.altelin.ignitor.FileLauncher", app.getPackageManager().queryBroadcastReceivers(launch, 0).get(0).activityInfo.name);
		// The physical path is the parent path joined with src: the chip folder plus
		// /ch1/notes.pdf.
		assertEquals(chip.getPath() + "/ch1/notes.pdf", launch.getStringExtra("PHYSICAL_PATH"));
		assertEquals("/Curriculum/ASSETBOOK4/ch1/notes", launch.getStringExtra("CONTENT_ID"));
		assertTrue(launch.getBooleanExtra("IS_PACKAGE", false));

		// a weblink opens in the app's browser; no metadata or an unknown book opens nothing
		logical.classType = "weblink";
		assertTrue(AssetManager.getInstance().launchAssetFile(AssetManager.getInstance().getMetaData(logical), app));
		Intent browser = shadowOf(app).getNextStartedActivity();
		assertEquals(SafeBrowserActivity.class.getName(), browser.getComponent().getClassName());
		assertEquals("/ch1/notes.pdf", browser.getDataString());
		assertFalse(AssetManager.getInstance().launchAssetFile(null, app));
		logical.bookId = "ASSETBOOK5";
		// ASSETBOOK5 is in no course, so the launch returns false even though the path is given.
		assertFalse(AssetManager.getInstance().launchAssetFile(new AssetMetadata("g", "/a.pdf", chip.getPath(), true, "/u", "ASSETBOOK5", FileType.PDF), app));
	}

	@Test
	public void childAssetIsDownloadedIndexedOpenedAndDeleted() throws Exception {
		// An asset zip holding an info.json index that names the file, plus the file itself under
		// the target guid's folder.
		File zip = tmp.newFile("t-a1.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("info.json"));
			out.write("[{\"src\":\"/t-a1/notes.pdf\"}]".getBytes());
			out.putNextEntry(new ZipEntry("t-a1/notes.pdf"));
			out.write("%PDF-1.4".getBytes());
			out.closeEntry();
		}
		// The server's answer for guid g-a1: one pdf asset for target t-a1, with the zip's
		// download URL.
		JsonObject info = new JsonObject();
		info.addProperty("guid", "g-a1");
		info.add("assets", JsonParser.parseString("[{\"type\":\"pdf\",\"targetGuid\":\"t-a1\",\"downloadUrl\":\""
				+ server.addFile(zip).get("file_url").getAsString() + "\"}]"));
		server.put("assets", info);
		// Clears this asset's files and row from an earlier run before the fetch.
		AssetManager.getInstance().deleteAssetFile(CONTENT + "t-a1", "t-a1", "ASSETBOOK6", false);
		new File(CONTENT + "downloads/t-a1/t-a1.zip").delete();

		// Asks the server for g-a1's info, which leads to the download start intent picked up
		// next.
		AssetManager.getInstance().fetchDownloadUrl(new AssetManager.AssetInfo("t-a1", "ASSETBOOK6", "/Curriculum/ASSETBOOK6/a1", "g-a1", false));
		Robolectric.buildService(DownloadService.class, started("com.schand.mystudygear.com.altelin.start.download.service")).create().startCommand(0, 1);
		assertEquals("execution", await("t-a1", "execution"));
		Robolectric.buildService(ExecutionQueue.class, started("com.schand.mystudygear.com.altelin.start.execution.queue")).create().startCommand(0, 1);
		Robolectric.buildService(ExecutionService.class, started("com.schand.mystudygear.com.altelin.start.execution.service")).create().startCommand(0, 1);
		assertEquals("downloaded", await("t-a1", "downloaded"));

		ContentLogicalHelper logical = new ContentLogicalHelper();
		logical.bookId = "ASSETBOOK6";
		logical.targetGuid = "t-a1";
		logical.classType = "content";
		logical.fileType = FileType.PDF;
		// Looked up by target guid rather than by src; the file path it returns must exist after
		// the unpack.
		AssetMetadata metadata = AssetManager.getInstance().getMetaData(logical);
		assertTrue(new File(metadata.getFilePath()).exists());

		AssetManager.getInstance().deleteAssetFile(CONTENT + "t-a1", "t-a1", "ASSETBOOK6", true);
		// After the deletion the asset has neither metadata nor a download row.
		assertNull(AssetManager.getInstance().getMetaData(logical));
		assertNull(status("t-a1"));
	}

	@Test
	public void assetInfoTheServerHasNotEndsInEvents() throws Exception {
		Events events = new Events();
		EventBus.getDefault().register(events);
		try {
			// through a live page item: a stream request is answered with no video id
			VirtualContent video = new VirtualContent("/Curriculum/B9/v1", null, null, null, null, null, null, null, 0, null, 0,
					"g-v1", "t-v1", "true", null, "B9", false);
			video.fetchDownloadUrl();
			// A timed poll returns null after ten seconds, so a missing event makes the test fail
			// instead of hang.
			VdoStreamEvent stream = (VdoStreamEvent) events.got.poll(10, TimeUnit.SECONDS);
			assertEquals("g-v1", stream.guid);
			assertNull(stream.vdoId);

			// a download request fails
			AssetManager.getInstance().fetchDownloadUrl(new AssetManager.AssetInfo("t-a1", "B9", "/Curriculum/B9/a1", "g-a1", false));
			AssetDownloadEvent failed = (AssetDownloadEvent) events.got.poll(10, TimeUnit.SECONDS);
			assertEquals(AssetDownloadEvent.Status.DOWNLOAD_FAILED, failed.status);
			assertEquals("t-a1", failed.targetId);

			// without a connection the server is not asked
			shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
			AssetManager.getInstance().fetchDownloadUrl(new AssetManager.AssetInfo("t-a2", "B9", "/Curriculum/B9/a2", "g-a2", false));
			assertEquals(AssetDownloadEvent.Status.NO_NETWORK, ((AssetDownloadEvent) events.got.poll(10, TimeUnit.SECONDS)).status);
		} finally {
			EventBus.getDefault().unregister(events);
		}
	}

	@Test
	public void twoRequestsInQuickSuccessionEachEndInTheirOwnEvent() throws Exception {
		Events events = new Events();
		EventBus.getDefault().register(events);
		try {
			AssetManager.getInstance().fetchDownloadUrl(new AssetManager.AssetInfo("t-q1", "B9", "/Curriculum/B9/q1", "g-q1", false));
			AssetManager.getInstance().fetchDownloadUrl(new AssetManager.AssetInfo("t-q2", "B9", "/Curriculum/B9/q2", "g-q2", false));
			List<String> ids = new ArrayList<>();
			for (int i = 0; i < 2; i++)
				ids.add(((AssetDownloadEvent) events.got.poll(10, TimeUnit.SECONDS)).targetId);
			// The two events may arrive in either order, so the ids are sorted before they are
			// compared.
			Collections.sort(ids);
			assertEquals(java.util.Arrays.asList("t-q1", "t-q2"), ids);
		} finally {
			EventBus.getDefault().unregister(events);
		}
	}

	@Test
	public void aRequestThatFailsWhileWritingItsRowsLeavesLaterRequestsFetched() throws Exception {
		JsonObject info = new JsonObject();
		info.addProperty("guid", "g-r1");
		info.add("assets", JsonParser.parseString("[{\"type\":\"pdf\",\"targetGuid\":\"t-r1\",\"downloadUrl\":\"/files/none/t-r1.zip\"}]"));
		server.put("assets", info);
		Events events = new Events();
		EventBus.getDefault().register(events);
		try {
			// a request without a book: its row's lookup fails in the provider
			AssetManager.getInstance().fetchDownloadUrl(new AssetManager.AssetInfo("t-r1", null, "/Curriculum/r1", "g-r1", false));
			AssetManager.getInstance().fetchDownloadUrl(new AssetManager.AssetInfo("t-r2", "B9", "/Curriculum/B9/r2", "g-r2", false));
			// The first event must belong to t-r2. So the failing t-r1 posts nothing before it and
			// does not hold up the next request.
			AssetDownloadEvent later = (AssetDownloadEvent) events.got.poll(10, TimeUnit.SECONDS);
			assertEquals("t-r2", later.targetId);
		} finally {
			EventBus.getDefault().unregister(events);
		}
	}

	@Test
	public void liveItemOffersStoreAndBuyPrompts() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		VirtualContent chapter = new VirtualContent();
		// Opens the store on the product page for the given guid.
		chapter.startStoreActivity(activity, "g-b1");
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(StoreFragmentActivity.class.getName(), store.getComponent().getClassName());
		assertEquals("/product_by_guid/g-b1", store.getStringExtra("STORE_URL_EXTENSION"));

		// With these arguments the buy dialog shows, but without a negative button.
		chapter.showBuyOption(activity, android.R.string.dialog_alert_title, android.R.string.ok, android.R.string.cancel, null, null);
		AlertDialog buy = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(buy.isShowing());
		assertEquals(View.GONE, buy.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
	}
}
