/*
 * Maps a tapped drawer row to an action. The row position picks a name from
 * Constants.NAVIGATION_MENU_ITEMS, the name picks an explicit activity in another package, and
 * launchActivity starts it with the stored context. Profile shows a toast instead, and a name with
 * no matching branch does nothing.
 */
package com.altelin.inbox.navigator;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.altelin.android.constants.Constants;

public class NavigationDrawerHandler {

	private Context mContext;

	public NavigationDrawerHandler(Context context) {
		this.mContext = context;
	}

	/**
	 * Builds an explicit MAIN intent for the given package and class; NEW_TASK lets the start
	 * succeed from a non-activity context. Any failure, such as the target not being installed, is
	 * printed and swallowed, so the current screen stays as it is.
	 */
	private void launchActivity(String packageName, String className) {
		try {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setComponent(new ComponentName(packageName, className));
			
			mContext.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setItemClicked(final int position) {
		// The position must lie within the menu array. Names are compared ignoring case, so
		// "messages" opens the same target as "Messages".
		String menuItem = Constants.NAVIGATION_MENU_ITEMS[position];
		if (menuItem.equalsIgnoreCase("Messages"))
			launchActivity("com.schand.mystudygear",
					"com.altelin.app.alerts.ContentAlerts");
		else if (menuItem.equalsIgnoreCase("Tasks"))
			launchActivity("com.schand.mystudygear",
					"com.altelin.app.calendar.month.MonthActivity");
		else if (menuItem.equalsIgnoreCase("Discussions"))
			launchActivity("com.schand.mystudygear",
					"com.altelin.forum.AltelinForumActivity");
		else if (menuItem.equalsIgnoreCase("Stats"))
			launchActivity("com.schand.mystudygear", "com.altelin.common.reports.dashboard.DashboardActivity");
		else if (menuItem.equalsIgnoreCase("Notes"))
			launchActivity("com.schand.mystudygear", "com.altelin.ignitor.NotesActivity");
		else if (menuItem.equalsIgnoreCase("Apps"))
			launchActivity("com.schand.mystudygear", "com.altelin.ignitor.AppsWorkspaceActivity");
		else if (menuItem.equalsIgnoreCase("Profile")) {
			Toast.makeText(mContext, "Profile not activated yet", Toast.LENGTH_LONG).show();
		} else if (menuItem.equalsIgnoreCase("Settings"))
			launchActivity("com.schand.mystudygear", "com.altelin.common.app.settings.AltelinSettings");
	}

}
