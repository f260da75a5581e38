/*
 * Shows the center report screen from its layout and puts the activity's label into its title text
 * view.
 */
package com.altelin.common.reports.dashboard;

import android.os.Bundle;

public class CenterReport extends DashboardHomeActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_center_report);
		setTitleFromActivityLabel (R.id.title_text);	
	
	}
	}
