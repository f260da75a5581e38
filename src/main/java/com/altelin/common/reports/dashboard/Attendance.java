/*
 * Shows the attendance screen from its layout and copies the activity's label into its title text
 * view.
 */
package com.altelin.common.reports.dashboard;

import android.os.Bundle;

public class Attendance extends DashboardHomeActivity  {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attendance);
	
		setTitleFromActivityLabel (R.id.title_text);
	}
}
