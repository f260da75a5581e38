/*
 * Runs the ContentAlerts list activity against rows in the message, asset, download and
 * acknowledgement providers. insert writes a message row in state "1". downloaded then marks it
 * downloaded with severity 1, adds one four-byte asset and writes that file at the path the viewer
 * is expected to open. The rows load off the main thread, so open and view poll while idling the
 * main looper until the adapter or a started activity appears. Every row created has an id
 * beginning alert-a, and deleteOwnRows removes them and clears the current book after each test.
 */
package com.altelin.app.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.altelin.android.content.AltelinBook;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.lib.pojos.AcknowledgementEntry;
import com.altelin.android.lib.pojos.AssestEntry;
import com.altelin.android.lib.pojos.DownloadEntry;
import com.altelin.android.lib.pojos.MessageEntry;
import com.altelin.android.lib.utils.DeviceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

/** The alert list: the user's messages newest first, control messages and other users' left out. */
@RunWith(RobolectricTestRunner.class)
public class ContentAlertsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Sender is always 1 and the body repeats the subject; only id, type, recipient, time and
	 * subject vary between rows.
	 */
	private void insert(String id, String type, int recipient, long createdAt, String subject) {
		ContentValues values = new ContentValues();
		values.put(MessageEntry.MESSAGE_ID, id);
		values.put(MessageEntry.TYPE, type);
		values.put(MessageEntry.RECIPIENT_ID, recipient);
		values.put(MessageEntry.SENDER_ID, 1);
		values.put(MessageEntry.SUBJECT, subject);
		values.put(MessageEntry.BODY, subject);
		values.put(MessageEntry.STATE, "1");
		values.put(MessageEntry.CREATED_AT, createdAt);
		app.getContentResolver().insert(MessageEntry.CONTENT_URI, values);
	}

	@Test
	public void listsTheUsersAlertsNewestFirst() throws Exception {
		// Messages go to the id DeviceUtils reports for the current user; user + 7 stands for
		// another recipient.
		int user = DeviceUtils.getUserID(app, "test");
		// Clears earlier rows for both recipients, so the count below sees only this test's rows.
		app.getContentResolver().delete(MessageEntry.CONTENT_URI, "recipient_id=? or recipient_id=?", new String[] {"" + user, "" + (user + 7)});
		insert("alert-a1", "content", user, 1000, " Chapter 1 notes ");
		insert("alert-a2", "assessment", user, 2000, "Unit test");
		// Of the four rows, the control message and the other recipient's row must not be listed,
		// leaving two.
		insert("alert-a3", "Control Message", user, 3000, "hidden");
		insert("alert-a4", "content", user + 7, 4000, "someone else's");

		ContentAlerts activity = Robolectric.buildActivity(ContentAlerts.class).setup().get();
		// Polls up to 100 times at 20 ms, idling the main looper each time so the adapter set by
		// the background load is delivered.
		for (int i = 0; i < 100 && activity.getListAdapter() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		ListAdapter adapter = activity.getListAdapter();
		// Newest first: the row created at 2000 comes before the one at 1000, and the subject is
		// shown with its surrounding spaces trimmed.
		assertEquals(2, adapter.getCount());
		View first = adapter.getView(0, null, activity.getListView());
		assertEquals("Unit test", ((TextView) first.findViewById(R.id.field_I)).getText().toString());
		View second = adapter.getView(1, null, activity.getListView());
		assertEquals("Chapter 1 notes", ((TextView) second.findViewById(R.id.field_I)).getText().toString());
	}

	/** A downloaded message of a type, severity 1, with its one attachment on disk; gives the file. */
	private File downloaded(String id, String type, String name) throws Exception {
		int user = DeviceUtils.getUserID(app, "test");
		insert(id, type, user, 5000, "Experiment video");
		ContentValues downloaded = new ContentValues();
		downloaded.put(MessageEntry.STATE, "downloaded");
		downloaded.put(MessageEntry.SEVERITY, 1);
		app.getContentResolver().update(MessageEntry.CONTENT_URI, downloaded, "message_id=?", new String[] {id});
		app.getContentResolver().insert(AssestEntry.CONTENT_URI, new AssestEntry(id, name, 4, "http://127.0.0.1/" + name, null).getValues(id));
		// Assessment files live under a different folder from other types, then under the user id,
		// downloads and the message id.
		File file = new File("/data/data/" + app.getPackageName() + ("assessment".equals(type) ? "/assesments/" : "/content/") + user + "/downloads/" + id + "/" + name);
		file.getParentFile().mkdirs();
		// Four bytes, matching the size recorded on the asset row.
		Files.write(file.toPath(), new byte[4]);
		return file;
	}

	/** Opens the list and waits for its rows. */
	private ContentAlerts open() throws Exception {
		ContentAlerts activity = Robolectric.buildActivity(ContentAlerts.class).setup().get();
		for (int i = 0; i < 100 && activity.getListAdapter() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return activity;
	}

	/** Opens the list, taps View on its first row and gives the screen that it starts, if any. */
	private Intent view() throws Exception {
		ContentAlerts activity = open();
		View row = activity.getListAdapter().getView(0, null, activity.getListView());
		// The row must show its View button before it is clicked.
		assertEquals(View.VISIBLE, row.findViewById(R.id.entry_view).getVisibility());
		row.findViewById(R.id.entry_view).performClick();
		Intent viewer = null;
		// The viewer is started after work off the main thread, so starts are polled the same way;
		// null is returned if none appears.
		for (int i = 0; i < 100 && viewer == null; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
			viewer = shadowOf(app).getNextStartedActivity();
		}
		return viewer;
	}

	@Test
	public void aDownloadedAttachmentsViewOpensItInItsViewer() throws Exception {
		File clip = downloaded("alert-a5", "content", "clip.mp4");
		// opened from the reader's quick test button, with the reader's book
		AltelinCatalog.getinstance().setCurrentBook(new AltelinBook(app, "alert-b1", "Physics"));

		// The video attachment is handed to the media player class, with its full path as the
		// launch extra.
		Intent viewer = view();
		assertEquals("com.altelin.ignitor.media.MediaPlayer", viewer.getComponent().getClassName());
		assertEquals(clip.getPath(), viewer.getStringExtra("LAUNCH_FILE_PATH"));
	}

	@Test
	public void aDownloadedCentreReportsViewAsksForTheReportPassword() throws Exception {
		// A centre report starts no viewer; the test waits instead for a dialog that asks for the
		// report password.
		downloaded("alert-a6", "centerreport", "report.pdf");
		view();
		Dialog ask = null;
		for (int i = 0; i < 100 && ask == null; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
			ask = ShadowDialog.getLatestDialog();
		}
		assertTrue(ask.isShowing());
		assertNotNull(ask.findViewById(R.id.password_field));
	}

	@Test
	public void aClosedListStopsWatchingDownloads() {
		// Observers on the download URI are counted before, so the check holds whatever other
		// tests left registered.
		int before = shadowOf(app.getContentResolver()).getContentObservers(DownloadEntry.CONTENT_URI).size();
		Robolectric.buildActivity(ContentAlerts.class).setup().destroy();
		assertEquals(before, shadowOf(app.getContentResolver()).getContentObservers(DownloadEntry.CONTENT_URI).size());
	}

	@Test
	public void aDownloadedAssessmentsViewOpensItsFile() throws Exception {
		File quiz = downloaded("alert-a7", "assessment", "quiz.pdf");
		AltelinCatalog.getinstance().setCurrentBook(new AltelinBook(app, "alert-b1", "Physics"));

		Intent viewer = view();
		// An assessment's file path is passed to the PDF reader activity as the intent's data.
		assertEquals("com.radaee.altelin.SimplePdfReaderActivity", viewer.getComponent().getClassName());
		assertEquals(quiz.getPath(), viewer.getData().toString());
	}

	@Test
	public void downloadingAnUnreadMessageAcknowledgesIt() throws Exception {
		// insert always writes state "1", so the row is then set to "0" to make it unread.
		insert("alert-a8", "content", DeviceUtils.getUserID(app, "test"), 5000, "Chapter 2 notes");
		ContentValues unread = new ContentValues();
		unread.put(MessageEntry.STATE, "0");
		app.getContentResolver().update(MessageEntry.CONTENT_URI, unread, "message_id=?", new String[] {"alert-a8"});
		app.getContentResolver().insert(AssestEntry.CONTENT_URI, new AssestEntry("alert-a8", "notes.pdf", 4, "http://127.0.0.1/notes.pdf", null).getValues("alert-a8"));

		ContentAlerts activity = open();
		// Tapping Download on the unread row must record exactly one acknowledgement for it.
		activity.getListAdapter().getView(0, null, activity.getListView()).findViewById(R.id.entry_download).performClick();
		int acknowledged = 0;
		for (int i = 0; i < 100 && acknowledged == 0; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
			// Each poll opens a fresh cursor and closes it, so counts never come from a stale
			// result.
			Cursor ack = app.getContentResolver().query(AcknowledgementEntry.CONTENT_URI, AcknowledgementEntry.PROJECTION, "message_id=?", new String[] {"alert-a8"}, null);
			acknowledged = ack.getCount();
			ack.close();
		}
		assertEquals(1, acknowledged);
	}

	@Test
	public void hideLeavesTheListsCursorsOpenForItsReturn() throws Exception {
		ContentAlerts activity = open();
		// Hides the list, then runs posted work before the cursors are inspected.
		activity.findViewById(R.id.hide_messages).performClick();
		ShadowLooper.idleMainLooper();
		// each cursor the activity manages is requeried when the user comes back to it
		for (Cursor managed : shadowOf(activity).getManagedCursors())
			assertFalse(managed.isClosed());
	}

	@After
	public void deleteOwnRows() {
		// The current book is a singleton setting, so it is cleared to keep it from reaching other
		// tests.
		AltelinCatalog.getinstance().setCurrentBook(null);
		// The "alert-a%" pattern matches every id these tests create, in all four tables.
		app.getContentResolver().delete(MessageEntry.CONTENT_URI, "message_id like ?", new String[] {"alert-a%"});
		app.getContentResolver().delete(AssestEntry.CONTENT_URI, "message_id like ?", new String[] {"alert-a%"});
		app.getContentResolver().delete(DownloadEntry.CONTENT_URI, "request_id like ?", new String[] {"alert-a%"});
		app.getContentResolver().delete(AcknowledgementEntry.CONTENT_URI, "message_id like ?", new String[] {"alert-a%"});
	}
}
