/*
 * Drives the inbox screens through Robolectric against the messages, assets, acknowledgements and
 * downloads providers. setUp sets the user and inserts four messages whose ids carry a per-run
 * tag. Message 4 goes to recipient 7 and is expected to stay out of the list. Tests open
 * InboxActivity, wait through list for a resumed fragment's list to get an adapter, and then click
 * rows, tabs and buttons. Much of the effect arrives while the test waits, so tests poll the
 * providers and the started intents in short sleeps, idling the main looper where results must
 * reach the views.
 */
package com.altelin.inbox;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altelin.android.lib.pojos.AcknowledgementEntry;
import com.altelin.android.lib.pojos.AssestEntry;
import com.altelin.android.lib.pojos.DownloadEntry;
import com.altelin.android.lib.pojos.MessageEntry;
import com.altelin.app.alerts.R;
import com.altelin.ignitor.application.Preferences;
import com.altelin.content.syncmanager.SyncService;
import com.altelin.inbox.activities.InboxActivity;
import com.altelin.inbox.fragments.MessagesFragment;
import com.altelin.inbox.views.InboxListView;
import com.altelin.ui.actionbar.ActionBarUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

/** The inbox: the user's messages of each type, read from the messages provider. */
@RunWith(RobolectricTestRunner.class)
public class InboxTest {
	/**
	 * The nanoTime prefix keeps this run's message ids apart from rows left in the shared
	 * databases, and tearDown deletes by this prefix.
	 */
	private final String tag = "inbox-" + System.nanoTime() + "-";
	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// Sets the user whose messages the inbox lists. The rows below address this user as
		// recipient 942, and the download paths use the folder 942.
		Preferences.getInstance(context, true).setAltelinId("ES-00942");
		// created_at is in seconds, and message 2 is 60 s older than message 1, so message 1 lists
		// first.
		long now = System.currentTimeMillis() / 1000;
		// State 0 counts as unread: the content tab below counts 1 for messages 1 and 2.
		message("1", "Content", "0", "Chapter 3 notes", now);
		message("2", "Content", "1", "Chapter 2 video", now - 60);
		message("3", "Alert", "0", "Holiday", now);
		message("4", "Content", "0", "For someone else", now);
	}

	/**
	 * Builds and inserts one message row. Its body repeats the subject and its created_at is
	 * stored as a string. Only message 4 goes to recipient 7 instead of 942.
	 */
	private ContentValues message(String id, String type, String state, String subject, long createdAt) {
		ContentValues values = new ContentValues();
		values.put("message_id", tag + id);
		values.put("recipient_id", id.equals("4") ? 7 : 942);
		values.put("message_type", type);
		values.put("state", state);
		values.put("subject", subject);
		values.put("body", subject);
		values.put("created_at", "" + createdAt);
		context.getContentResolver().insert(MessageEntry.CONTENT_URI, values);
		return values;
	}

	@After
	public void tearDown() {
		// Each table is cleared by a like match on the tag prefix, so only this run's rows go.
		// Download rows carry the message id in request_id.
		context.getContentResolver().delete(MessageEntry.CONTENT_URI, "message_id like ?", new String[] {tag + "%"});
		context.getContentResolver().delete(AssestEntry.CONTENT_URI, "message_id like ?", new String[] {tag + "%"});
		context.getContentResolver().delete(DownloadEntry.CONTENT_URI, "request_id like ?", new String[] {tag + "%"});
	}

	/**
	 * Polls up to 100 rounds of 20 ms each, idling the main looper between rounds, until a resumed
	 * fragment's view has an adapter. It treats each fragment's view as an InboxListView and
	 * throws AssertionError after about 2 s.
	 */
	private static InboxListView list(InboxActivity inbox) {
		for (int i = 0; i < 100; i++) {
			for (Fragment f : inbox.getSupportFragmentManager().getFragments()) {
				if (f.isResumed() && ((InboxListView) f.getView()).getAdapter() != null) {
					return (InboxListView) f.getView();
				}
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			// Idling after the sleep lets results posted by background loads reach the list.
			shadowOf(Looper.getMainLooper()).idle();
		}
		throw new AssertionError("no messages listed");
	}

	@Test
	public void messagesButtonOpensTheInboxListingTheUsersContentMessages() {
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		RelativeLayout actionBar = new RelativeLayout(home);
		// The inbox button is added to a plain layout, so its click can be driven without a real
		// action bar.
		ActionBarUtils.addInboxButton(home, actionBar);
		actionBar.findViewById(R.id.msg_icon_layout).performClick();
		// The intent the button starts is replayed to build the inbox, so the test follows
		// whatever extras the button sets.
		Intent intent = shadowOf(home).getNextStartedActivity();

		InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class, intent).setup().get();
		// The list has a header view, so its adapter is a HeaderViewListAdapter. The wrapped
		// adapter holds only messages, and in the list itself the first message sits at position
		// 1.
		ListAdapter adapter = ((HeaderViewListAdapter) list(inbox).getAdapter()).getWrappedAdapter();

		// the user's content messages, newest first
		assertEquals(2, adapter.getCount());
		// Position 0 of the wrapped adapter is the newest message, and getView builds its row with
		// the list as parent.
		assertEquals("Chapter 3 notes", ((TextView) adapter.getView(0, null, list(inbox)).findViewById(R.id.subject)).getText().toString());
		assertEquals("Chapter 2 video", ((MessageEntry) adapter.getItem(1)).getSubject());
		// The page info counts the listed messages.
		assertEquals("2 messages", ((TextView) inbox.findViewById(R.id.inbox_page_info)).getText().toString());

		// one tab a message type, each with its unread count; a tab click turns the page
		ViewGroup tabs = (ViewGroup) ((ViewGroup) inbox.findViewById(R.id.inbox_tabs)).getChildAt(0);
		assertEquals("CONTENT", ((TextView) tabs.getChildAt(0).findViewById(R.id.title)).getText().toString());
		// The content tab counts only message 1, since message 2 has state 1.
		assertEquals("1", ((TextView) tabs.getChildAt(0).findViewById(R.id.message_count_info)).getText().toString());
		assertEquals("1", ((TextView) tabs.getChildAt(2).findViewById(R.id.message_count_info)).getText().toString());
		assertEquals("NOTIFICATION", ((TextView) tabs.getChildAt(2).findViewById(R.id.title)).getText().toString());
		// The click must turn the pager to the tab's index, 2.
		tabs.getChildAt(2).performClick();
		assertEquals(2, ((ViewPager) inbox.findViewById(R.id.inbox_pager)).getCurrentItem());
	}

	/**
	 * Returns the state column of this run's message, or null if no row matches. The cursor is
	 * closed by try-with-resources.
	 */
	private String state(String id) {
		try (Cursor c = context.getContentResolver().query(MessageEntry.CONTENT_URI, new String[] {"state"}, "message_id=?", new String[] {tag + id}, null)) {
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}

	/**
	 * Counts the acknowledgement rows for this run's message.
	 */
	private int acks(String id) {
		try (Cursor c = context.getContentResolver().query(AcknowledgementEntry.CONTENT_URI, null, "message_id=?", new String[] {tag + id}, null)) {
			return c.getCount();
		}
	}

	@Test
	public void assessmentsOpenTheirOwnPageAReadMessageIsAcknowledgedAndPullingSyncs() throws Exception {
		// The ASSESSMENTS extra opens the assessments page, where this MockTest message is the
		// first row after the header.
		message("5", "MockTest", "0", "Mock test 1", System.currentTimeMillis() / 1000);
		Intent intent = new Intent().putExtra("ASSESSMENTS", true);
		InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class, intent).setup().get();
		InboxListView list = list(inbox);
		assertEquals("Mock test 1", ((MessageEntry) list.getItemAtPosition(1)).getSubject());

		// Position 1 is the first message after the header, and clicking it reads that message.
		list.performItemClick(list.getChildAt(1), 1, 0);
		// Waits up to 250 × 20 ms, 5 s, for the acknowledgement row.
		for (int i = 0; i < 250 && acks("5") == 0; i++) { // the acknowledgement is written after the state
			Thread.sleep(20);
		}
		// Once the acknowledgement exists, the state must already be InboxManager.IS_ACKNOWLEDGED,
		// and exactly one acknowledgement row is expected.
		assertEquals(InboxManager.IS_ACKNOWLEDGED, state("5"));
		assertEquals(1, acks("5"));
		// The acknowledgement row is removed here because tearDown does not clear that table.
		context.getContentResolver().delete(AcknowledgementEntry.CONTENT_URI, "message_id=?", new String[] {tag + "5"});

		((MessagesFragment) inbox.getSupportFragmentManager().getFragments().get(0)).pullToRefresh();
		// The refresh on the first fragment should start SyncService with the package-prefixed
		// sync-all action. Robolectric records the service intent rather than running the service.
		Intent sync = shadowOf(inbox).getNextStartedService();
		assertEquals(SyncService.class.getName(), sync.getComponent().getClassName());
		assertEquals(context.getPackageName() + ".com.altelin.data.sync.all", sync.getAction());
	}

	@Test
	public void aDownloadedAttachmentBecomesViewableAndOpensInItsViewer() throws Exception {
		// Message 6 is dated 60 s ahead, so it is the first row, at list position 1.
		message("6", "Content", "1", "Worksheet", System.currentTimeMillis() / 1000 + 60);
		AssestEntry pdf = new AssestEntry(tag + "6", "sheet.pdf", 4, "http://127.0.0.1/sheet.pdf", null);
		// Attaching a PDF asset to message 6 gives its row a visible download button.
		context.getContentResolver().insert(AssestEntry.CONTENT_URI, pdf.getValues(tag + "6"));
		InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class).setup().get();
		InboxListView list = list(inbox);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.download_btn).getVisibility());
		row.findViewById(R.id.download_btn).performClick();
		// Polls up to 2 s for the click to put the message into IN_DOWNLOAD_QUEUE.
		for (int i = 0; i < 100 && !"IN_DOWNLOAD_QUEUE".equals(state("6")); i++) {
			Thread.sleep(20);
		}

		// the download service fetches the file and marks its row downloaded
		java.io.File file = new java.io.File("/data/data/" + context.getPackageName() + "/content/942/downloads/" + tag + "6/sheet.pdf");
		file.getParentFile().mkdirs();
		java.nio.file.Files.write(file.toPath(), "%PDF".getBytes());
		ContentValues done = new ContentValues();
		done.put("status", "downloaded");
		// Marking the download row downloaded should carry over to the message state, which is
		// polled with the main looper idled so any observers run.
		context.getContentResolver().update(DownloadEntry.CONTENT_URI, done, "request_id=?", new String[] {tag + "6"});
		for (int i = 0; i < 100 && !"downloaded".equals(state("6")); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertEquals("downloaded", state("6"));
		// A further second of idling, 50 × 20 ms, lets the list pick up the new state before the
		// row is built again.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		// The row is rebuilt so it reflects the downloaded state and shows its View button.
		row = list.getAdapter().getView(1, null, list);
		Intent viewer = view(inbox, row);
		assertEquals("com.radaee.altelin.PdfActivity", viewer.getComponent().getClassName());
		// The viewer must open the very file written above.
		assertEquals(file.getPath(), viewer.getData().getPath());
	}

	@Test
	public void aDownloadedAssessmentsViewOpensItsFile() throws Exception {
		// This Assessment message is inserted already downloaded, and its file is placed under
		// assesments/942/downloads, so View works without any download step.
		message("8", "Assessment", "downloaded", "Unit quiz", System.currentTimeMillis() / 1000 + 60);
		context.getContentResolver().insert(AssestEntry.CONTENT_URI,
				new AssestEntry(tag + "8", "quiz.pdf", 4, "http://127.0.0.1/quiz.pdf", null).getValues(tag + "8"));
		java.io.File quiz = new java.io.File("/data/data/" + context.getPackageName() + "/assesments/942/downloads/" + tag + "8/quiz.pdf");
		quiz.getParentFile().mkdirs();
		java.nio.file.Files.write(quiz.toPath(), "%PDF".getBytes());
		InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class, new Intent().putExtra("ASSESSMENTS", true)).setup().get();
		InboxListView list = list(inbox);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Unit quiz", ((MessageEntry) list.getItemAtPosition(1)).getSubject());
		Intent viewer = view(inbox, row);
		assertEquals("com.radaee.altelin.PdfActivity", viewer.getComponent().getClassName());
		assertEquals(quiz.getPath(), viewer.getData().getPath());
	}

	/** Taps the row's View, which must show, and gives the screen that it starts. */
	private static Intent view(InboxActivity inbox, View row) throws InterruptedException {
		// The View button must be visible before it is clicked.
		assertEquals(View.VISIBLE, row.findViewById(R.id.view_btn).getVisibility());
		row.findViewById(R.id.view_btn).performClick();
		Intent viewer = null;
		// Polls up to 100 × 20 ms for a started activity and returns null if none was started in
		// that time.
		for (int i = 0; i < 100 && viewer == null; i++) {
			Thread.sleep(20);
			viewer = shadowOf(inbox).getNextStartedActivity();
		}
		return viewer;
	}

	/**
	 * Lists the file names of this run's download rows for a message, sorted so that insertion
	 * order does not matter.
	 */
	private java.util.List<String> downloadFiles(String id) {
		java.util.List<String> names = new java.util.ArrayList<>();
		try (Cursor c = context.getContentResolver().query(DownloadEntry.CONTENT_URI, new String[] {"download_file_name"}, "request_id=?", new String[] {tag + id}, null)) {
			while (c.moveToNext()) {
				names.add(c.getString(0));
			}
		}
		java.util.Collections.sort(names);
		return names;
	}

	/** A message with two attachments (downloaded once before, if so told): its download button queues them. */
	private void downloadTwoSheets(boolean downloadedBefore) throws Exception {
		message("7", "Content", "1", "Two sheets", System.currentTimeMillis() / 1000 + 60);
		for (String name : new String[] {"a.pdf", "b.pdf"}) {
			context.getContentResolver().insert(AssestEntry.CONTENT_URI,
					new AssestEntry(tag + "7", name, 4, "http://127.0.0.1/" + name, null).getValues(tag + "7"));
			// With downloadedBefore set, each attachment already has a download row marked
			// downloaded, as after an earlier download.
			if (downloadedBefore) {
				ContentValues row = new ContentValues();
				row.put("request_id", tag + "7");
				row.put("user_id", "942");
				row.put("download_file_name", name);
				row.put("status", "downloaded");
				context.getContentResolver().insert(DownloadEntry.CONTENT_URI, row);
			}
		}
		// Message 7 is dated 60 s ahead, so it is the first row.
		InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class).setup().get();
		InboxListView list = list(inbox);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Two sheets", ((MessageEntry) list.getItemAtPosition(1)).getSubject());
		row.findViewById(R.id.download_btn).performClick();
		for (int i = 0; i < 100 && !"IN_DOWNLOAD_QUEUE".equals(state("7")); i++) {
			Thread.sleep(20);
		}
		// Polling for up to 2 s, and then requiring the IN_DOWNLOAD_QUEUE state, shows that the
		// button's click took effect.
		assertEquals("IN_DOWNLOAD_QUEUE", state("7"));
	}

	@Test
	public void aMessageWithTwoAttachmentsQueuesADownloadForEach() throws Exception {
		downloadTwoSheets(false);
		// There is one download row per attachment, named after its file.
		assertEquals(java.util.Arrays.asList("a.pdf", "b.pdf"), downloadFiles("7"));
	}

	@Test
	public void downloadingAgainQueuesEachAttachmentOnceMore() throws Exception {
		downloadTwoSheets(true);
		// There are still two rows, one per file, and not four, so the earlier downloaded rows are
		// reused.
		assertEquals(java.util.Arrays.asList("a.pdf", "b.pdf"), downloadFiles("7"));
		// Both rows must now be in start_download status, so each attachment is fetched again.
		try (Cursor c = context.getContentResolver().query(DownloadEntry.CONTENT_URI, null, "request_id=? and status=?", new String[] {tag + "7", "start_download"}, null)) {
			assertEquals(2, c.getCount());
		}
	}

	@Test
	public void readingAMessageKeepsTheListAndCountsItOnItsTab() throws Exception {
		InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class).setup().get();
		InboxListView list = list(inbox);
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assertEquals("Chapter 3 notes", ((MessageEntry) list.getItemAtPosition(1)).getSubject());

		// Clicking message 1, the newest content message, reads it and writes an acknowledgement.
		list.performItemClick(list.getChildAt(1), 1, 0);
		for (int i = 0; i < 250 && acks("1") == 0; i++) {
			Thread.sleep(20);
		}
		assertEquals(1, acks("1"));
		// A second of idling lets the list and the tabs refresh after the read.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		// the page is not listed twice, and the content tab's unread count goes
		assertEquals(2, adapter.getCount());
		ViewGroup tabs = (ViewGroup) ((ViewGroup) inbox.findViewById(R.id.inbox_tabs)).getChildAt(0);
		// Message 1 was the only unread content message, so the tab's count view is hidden.
		assertEquals(View.GONE, tabs.getChildAt(0).findViewById(R.id.message_count_info).getVisibility());
	}
}
