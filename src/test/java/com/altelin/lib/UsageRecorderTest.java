/*
 * Checks that UsageRecorder writes a detail usage row through DetailUsagesContentProvider only for
 * a stop that follows a start. Before each test, provider registers the provider if none resolves
 * its authority, and removes the rows for book usage-b1.
 */
package com.altelin.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import com.altelin.android.lib.pojos.DetailUsageEntry;
import com.altelin.usagecontentprovider.DetailUsagesContentProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A viewing session recorded as a detail usage row waiting for sync; a stop without a start records nothing. */
@RunWith(RobolectricTestRunner.class)
public class UsageRecorderTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void provider() {
		// Registers the provider only when none is resolvable, so one that is already set up is
		// not set up a second time.
		if (app.getPackageManager().resolveContentProvider(DetailUsageEntry.CONTENT_URI.getAuthority(), 0) == null) {
			Robolectric.setupContentProvider(DetailUsagesContentProvider.class, DetailUsageEntry.CONTENT_URI.getAuthority());
		}
		app.getContentResolver().delete(DetailUsageEntry.CONTENT_URI, "book_id=?", new String[] {"usage-b1"});
	}

	private boolean recorded(String uri) {
		try (Cursor c = app.getContentResolver().query(DetailUsageEntry.CONTENT_URI, null, "book_id=? and uri=?", new String[] {"usage-b1", uri}, null)) {
			// A row counts only when it exists and its sync column is 1, i.e. it is waiting to be
			// synced.
			return c.moveToFirst() && c.getInt(c.getColumnIndexOrThrow("sync")) == 1;
		}
	}

	@Test
	public void sessionRecordedOnlyAfterStart() {
		UsageRecorder recorder = new UsageRecorder(app);
		recorder.stopAndAddUsageEntry("b.pdf", "3", "usage-b1", "pdf", "pdf");
		// The stored uri joins file and page with $$: "b.pdf" and "3" give "b.pdf$$3".
		assertFalse(recorded("b.pdf$$3"));

		recorder.startUsageRecording();
		recorder.stopAndAddUsageEntry("a.pdf", "12", "usage-b1", "pdf", "pdf");
		assertTrue(recorded("a.pdf$$12"));
		// each entry needs its own start
		recorder.stopAndAddUsageEntry("a.pdf", "13", "usage-b1", "pdf", "pdf");
		assertFalse(recorded("a.pdf$$13"));
	}
}
