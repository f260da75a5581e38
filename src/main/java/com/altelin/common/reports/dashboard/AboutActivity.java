/*
 * Shows the about screen from the activity_about layout and copies the activity's label into its
 * title text view.
 */
package com.altelin.common.reports.dashboard;

import android.os.Bundle;

public class AboutActivity extends DashboardHomeActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		setTitleFromActivityLabel (R.id.title_text);			
	}

}
