package com.altelin.android.lib.pojos;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.text.format.Time;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
}
