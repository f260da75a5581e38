/*
 * Dashboard screen that sets the search layout and takes its title from the activity label.
 */
package com.altelin.common.reports.dashboard;

import android.os.Bundle;

public class SearchActivity extends DashboardHomeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        setTitleFromActivityLabel (R.id.title_text);
    }
}
