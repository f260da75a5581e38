/*
 * Drives the diagnostic activity through Robolectric. After setup and an idle of the main looper,
 * the pager should hold four pages and the info text view should show the device summary. A click
 * on export should then write a file, and the name of that file should appear at the end of the
 * last-export label.
 */
package com.altelin.ignitordiagnosticinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The diagnostic screen shows the device info tab, and its export writes that info to a file. */
@RunWith(RobolectricTestRunner.class)
public class DiagInfoActivityTest {

	@Test
	public void infoTabShownAndExported() throws Exception {
		// a device always holds the sticky battery broadcast; the getter reads it
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
		DiagInfoActivity activity = Robolectric.buildActivity(DiagInfoActivity.class).setup().get();
		// Idling the main looper runs the work the activity posted during setup, so the info text
		// is filled before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());
		TextView info = (TextView) activity.findViewById(R.id.infoTextView);
		assertTrue(info.getText().toString().contains("IGNITOR INFO"));

		activity.findViewById(R.id.export).performClick();
		// The exported path is taken from the activity itself, so the test does not fix where the
		// file is written, only that it exists.
		File exported = new File(activity.getExportedFilePath());
		assertTrue(exported.exists());
		TextView path = (TextView) activity.findViewById(R.id.lastExportedFilePath);
		// Only the end of the label is compared, so any text the label shows before the file name
		// is allowed.
		assertTrue(path.getText().toString().endsWith(exported.getName()));
	}
}
