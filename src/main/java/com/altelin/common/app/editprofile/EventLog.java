/*
 * Lists user-type event log entries newest first, capped at a device-configured count, in
 * alternating row colours, with the created_at time shown as a short date and time. One managed
 * cursor feeds a SimpleCursorAdapter whose view binder formats the timestamp column and whose
 * getView styles each row.
 */
package com.altelin.common.app.editprofile;

import android.app.ListActivity;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.altelin.android.lib.pojos.EventLogEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.common.app.settings.R;

import java.text.DateFormat;
import java.util.Date;

public class EventLog extends ListActivity {

	protected static final String	TAG	= "Event Log";

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_log);

		// The limit is appended to the sort order string, e.g. "created_at desc LIMIT 50" when the
		// configured count is 50.
		final Cursor cursor = getContentResolver().query(
				EventLogEntry.CONTENT_URI, EventLogEntry.PROJECTION, "type=?",
				new String[] { EventLogEntry.EventLogType.USER.toString() }, "created_at desc"
						+ " LIMIT " + DeviceUtils.getEventsLimit(this));

		// Without a cursor no adapter is set and the list stays empty.
		if (cursor == null) return;

		cursor.moveToFirst();
		startManagingCursor(cursor);

		String[] from = new String[] { "tag",
				"body", "created_at" };
		int[] to = new int[] { R.id.field_I, R.id.field_II, R.id.field_III };

		// Rendering of date
		final java.text.DateFormat df = DateFormat.getDateTimeInstance(
				DateFormat.SHORT, DateFormat.SHORT);

		SimpleCursorAdapter notifications = new SimpleCursorAdapter(this,
				R.layout.event_entry, cursor, from, to) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);

				TextView tv = (TextView) row.findViewById(R.id.field_II);

				// Even positions get the darker blue-grey and odd ones the lighter, so
				// neighbouring rows always differ.
				if (position % 2 == 0)
					row.setBackgroundColor(Color.rgb(208, 216, 232));
				else
					row.setBackgroundColor(Color.rgb(233, 237, 244));

				tv.setTextColor(Color.rgb(0, 0, 0));

				ImageView event_icon = (ImageView) row.findViewById(R.id.event_icon);
				event_icon.setBackgroundResource(R.drawable.personal_grey_72x72);
				return row;
			}

			@Override
			protected void onContentChanged() {
				super.onContentChanged();
				// On a content change the cursor is re-run and the list redrawn.
				cursor.requery();
				((BaseAdapter) EventLog.this.getListAdapter()).notifyDataSetChanged();
			}
		};

		notifications.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
				// Index 6 must be the position of created_at in EventLogEntry.PROJECTION;
				// returning false for any other column lets the adapter bind it as text.
				switch (columnIndex) {

				case 6: // created_at, stored in seconds
					TextView tv = (TextView) view;
					long secs = cursor.getLong(6);
					Date date = new Date();
					// Seconds times 1000 gives the milliseconds Date expects, e.g. 90 s becomes
					// 90,000 ms.
					date.setTime(secs * 1000);
					tv.setText(df.format(date));
					return true;
				default:
					return false;
				}
			}
		});

		setListAdapter(notifications);
	}
}
