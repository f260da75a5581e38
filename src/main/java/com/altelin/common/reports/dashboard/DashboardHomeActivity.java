/*
 * Base for the dashboard screens, giving them shared click handlers that open the dashboard,
 * search or about screens, along with a title helper and a toast helper. onClickFeature is left
 * empty for subclasses to override.
 */
package com.altelin.common.reports.dashboard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.altelin.lib.AltelinSecureFragmentActivity;

public abstract class DashboardHomeActivity extends AltelinSecureFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Public with a single View parameter, the form that a layout's android:onClick attribute
	 * calls; it does nothing unless a subclass overrides it.
	 */
	public void onClickFeature(View view) {
		// Override in sub activity classes
	}

	public void onClickHome(View view) {
		goHome(this);
	}

	public void onClickSearch(View view) {
		Intent intent = new Intent(getApplicationContext(), SearchActivity.class);
		startActivity(intent);
	}

	public void onClickAbout(View view) {
		Intent intent = new Intent(getApplicationContext(), AboutActivity.class);
		startActivity(intent);
	}
	
	public void goHome(Context context) {
		final Intent intent = new Intent(context, DashboardActivity.class);
		// CLEAR_TOP removes the activities above an existing DashboardActivity in the task instead
		// of stacking another copy on top of them.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	/**
	 * Uses the activity title, which defaults to its manifest label; a layout without that view is
	 * left unchanged.
	 */
	public void setTitleFromActivityLabel (int textViewId) {
		TextView tv = (TextView) findViewById (textViewId);

		if (tv != null) {
			tv.setText (getTitle ());
		}
	}

	public void toast (String message) {
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
	}
}
