/*
 * Shows a pie chart of reading time per epub book. readEpubUsages sums usage durations per book_id
 * into bookUsages, records each book in bookIDs in order of first appearance, then calculateAngles
 * turns the totals into slice angles in that same order. onCreate must finish that read before
 * handing all three collections to EpubPieChartView.
 */
package com.altelin.ignitor;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.altelin.android.lib.pojos.DetailUsageEntry;
import com.altelin.ignitor.views.EpubPieChartView;
import com.altelin.lib.AltelinSecureActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class EpubStatsActivity extends AltelinSecureActivity{

	Cursor cursor;
	String[] detailUsageDetailsTableProjection = new String[] {"user_id", "uri", "duration", "book_id"};

	HashMap<String, Integer> bookUsages;
	ArrayList<String> bookIDs = new ArrayList<String>();
	ArrayList<Float> angles_array = new ArrayList<Float>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// remove title
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// remove notification bar
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.epub_stats_screen);
		
		readEpubUsages();
		
        LinearLayout ll = (LinearLayout)findViewById(R.id.epub_stats_view);
        ll.addView(new EpubPieChartView(this, angles_array, bookIDs, bookUsages));
	}

	// Goes back when the home button is tapped
	public void onClickHome(View v) {
		onBackPressed();
	}

	
	private void readEpubUsages(){
		
		bookUsages = new HashMap<String, Integer>();
		ContentResolver cr = getContentResolver();
		// Columns come back in projection order: user_id, uri, duration, book_id.
		cursor = cr.query(DetailUsageEntry.CONTENT_URI, detailUsageDetailsTableProjection, "file_type=?", new String[]{"epub"}, null);

		if (cursor != null) {
			cursor.moveToFirst();

			int rows = cursor.getCount();

			for (int i = 0; i < rows; ++i) {
				int id = cursor.getInt(0);
				String uri = cursor.getString(1);
				int dur = cursor.getInt(2);
				String bookId = cursor.getString(3);

				// Rows (A, 30), (B, 10), (A, 20) give A=50 and B=10, with bookIDs [A, B].
				if (bookUsages.containsKey(bookId)) {
					int tmpDur = bookUsages.get(bookId) + dur;
					bookUsages.remove(bookId);
					bookUsages.put(bookId, tmpDur);
				} else {
					bookUsages.put(bookId, dur);
					bookIDs.add(bookId);
				}
				cursor.moveToNext();
			}
			cursor.close();
			
			int count = 0;
			// The array is sized by the number of distinct books, so the example gives
			// [50, 10].
			int[] durations = new int[bookIDs.size()];
			for(String bookId:bookIDs){
				durations[count] = bookUsages.get(bookId);
				count++;
			}
			calculateAngles(durations);
		}
	}
	
	private void calculateAngles(int[] durations) {
		int total_duration = 0;
		for (int i = 0; i < durations.length; i++)
			total_duration += durations[i];
		// The float cast keeps the share fractional; for [50, 10] the total is 60, giving 300 and
		// 60 degrees.
		for (int i = 0; i < durations.length; i++)
			angles_array.add(((float) durations[i] / total_duration) * 360);
	}
}
