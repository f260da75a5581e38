package com.altelin.android.lib.pojos;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.text.format.Time;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/** An event's row values. */
@RunWith(RobolectricTestRunner.class)
public class EventTest {

	@Test
	public void anEventAsLoadedIsSavedWithTheSameTimes() {
		long start = 1718000000000L;
		long end = start + 90 * 60 * 1000L;
		// as loadEvents fills it from a stored row
		Event event = Event.newInstance();
		Time time = new Time();
		time.set(start);
		event.startDay = Time.getJulianDay(start, time.gmtoff);
		event.startMillis = start;
		time.set(end);
		event.endDay = Time.getJulianDay(end, time.gmtoff);
		event.endMillis = end;

		ContentValues values = event.getContentValues(RuntimeEnvironment.getApplication(), 1);
		assertEquals(start, (long) values.getAsLong(Event.START_TIME));
		assertEquals(end, (long) values.getAsLong(Event.END_TIME));
	}

	@Test
	public void aBackgroundLoadChangesTheListOnlyOnTheMainThread() throws Exception {
		ArrayList<Event> events = new ArrayList<Event>();
		events.add(Event.newInstance());
		Event.loadEventsThread(RuntimeEnvironment.getApplication(), events, 0, 1, 0, null);
		// the load has read its rows (none: there is no events store here) once it hands them on
		for (int i = 0; i < 200 && ShadowLooper.shadowMainLooper().isIdle(); i++) {
			Thread.sleep(10);
		}
		// meanwhile the list, read and drawn on the main thread, was left whole
		assertEquals(1, events.size());
		ShadowLooper.idleMainLooper();
		assertEquals(0, events.size());
	}
}
