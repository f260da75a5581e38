/*
 * Sets up the shared action bar and the left navigation drawer for a host activity. drawActionBar
 * applies a custom title view and a flat colored background. handleNavigationBar fills the drawer
 * list from Constants.NAVIGATION_MENU_ITEMS, sends row clicks to a NavigationDrawerHandler, and
 * returns the toggle that links the drawer to the action bar icon. All state lives in static
 * fields, so the activity set up most recently owns the drawer, list, handler and titles.
 */
package com.altelin.inbox.navigator;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.legacy.app.ActionBarDrawerToggle;

import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;
import com.altelin.app.alerts.R;
import com.altelin.ui.TextView;

public class NavigatorUtil {

	/**
	 * Shared by handleNavigationBar, initSideDrawer and the click listener, and replaced on each
	 * handleNavigationBar call.
	 */
	private static DrawerLayout mDrawerLayout;
	private static ListView mDrawerList;
	private static ActionBarDrawerToggle mDrawerToggle;
	private static CharSequence mDrawerTitle;
	private static CharSequence mTitle;
	private static NavigationDrawerHandler navigationDrawerHandler;
	private static String[] menuItems;

	public static void drawActionBar(Activity activity, boolean showAssessments) {
		ActionBar actionBar = activity.getActionBar();
		actionBar.setCustomView(R.layout.inbox_actionbar_layout);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);

		GradientDrawable actionBarGradientBackground = new GradientDrawable();
		actionBarGradientBackground.setColor(Color.parseColor("#13b4d7"));
		actionBarGradientBackground.setShape(GradientDrawable.RECTANGLE);
		actionBarGradientBackground.setStroke(0, Color.parseColor("#3bade2"));
		actionBar.setBackgroundDrawable(actionBarGradientBackground);

		// These ids come from the custom view set above, so setCustomView must run before these
		// lookups.
		RelativeLayout actionBarLayout = (RelativeLayout) activity
				.findViewById(R.id.actionBarBaground);
		// setBackground exists from API 16; older releases use the deprecated
		// setBackgroundDrawable with the same drawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			actionBarLayout.setBackground(actionBarGradientBackground);
		} else {
			actionBarLayout.setBackgroundDrawable(actionBarGradientBackground);
		}

		TextView actionBarTitle = (TextView) activity
				.findViewById(R.id.actionBarTitle);

		if (showAssessments)
			actionBarTitle.setText("My Assessments");
		else
			actionBarTitle.setText("My Messages");

		// Only the GT build overrides the title color; other builds keep the layout's color.
		if (Constants.BUILD_NAME == BuildName.GT){
			actionBarTitle.setTextColor(Color.parseColor("#b6b6b6"));
		}
		actionBarTitle.setFont_Roboto_Regular(activity);
	}

	public static ActionBarDrawerToggle handleNavigationBar(final Activity activity) {
		// Both titles start as the activity title, so opening and closing the drawer set the same
		// text.
		mTitle = mDrawerTitle = activity.getTitle();

		mDrawerLayout = (DrawerLayout) activity
				.findViewById(R.id.drawer_layout);

		// If any step throws, the error is printed and the method returns whatever toggle the
		// static field already held, which is null on the first call.
		try {
			mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
					GravityCompat.START);
			initSideDrawer(activity);
			// enable ActionBar app icon to behave as action to toggle nav
			// drawer
			activity.getActionBar().setDisplayHomeAsUpEnabled(true);
			activity.getActionBar().setHomeButtonEnabled(true);

			// ActionBarDrawerToggle ties together the proper interactions
			// between the sliding drawer and the action bar app icon
			mDrawerToggle = new ActionBarDrawerToggle(
					activity,												 /* host Activity */
					mDrawerLayout, 						/* DrawerLayout object */
					R.drawable.ic_drawer, 		/* nav drawer image to replace 'Up' caret */
					R.string.drawer_open, 			/* "open drawer" description for accessibility */
					R.string.drawer_close 		/* "close drawer" description for accessibility */
			) {
				@Override
				public void onDrawerClosed(View view) {
					activity.getActionBar().setTitle(mTitle);
					activity.invalidateOptionsMenu();
					// creates call to onPrepareOptionsMenu()
				}

				@Override
				public void onDrawerOpened(View drawerView) {
					activity.getActionBar().setTitle(mDrawerTitle);
					activity.invalidateOptionsMenu();
					// creates call to onPrepareOptionsMenu()
				}
			};

			mDrawerLayout.setDrawerListener(mDrawerToggle);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return mDrawerToggle;
	}

	/**
	 * Adds one row per menu name, in array order and with no headers, so a list position equals
	 * the index NavigationDrawerHandler reads. Each icon is the drawable named by the lower-cased
	 * item: "Stats" looks up drawable "stats", and a missing drawable gives id 0, which the
	 * adapter shows as no icon.
	 */
	private static void initSideDrawer(final Activity activity) {
		navigationDrawerHandler = new NavigationDrawerHandler(activity);
		final NsMenuAdapter mAdapter = new NsMenuAdapter(activity);
		menuItems = Constants.NAVIGATION_MENU_ITEMS;
		for (String item : menuItems) {
			int drawableId = activity.getResources().getIdentifier(
					item.toLowerCase(), "drawable", activity.getPackageName());
			mAdapter.addItem(new NsMenuItemModel(item, drawableId));
		}
		mDrawerList = (ListView) activity.findViewById(R.id.left_drawer);
		if (mDrawerList != null)
			mDrawerList.setAdapter(mAdapter);
		
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
	}

	private static class DrawerItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Launches first, then checks the row and closes the drawer, even when the launch
			// failed or the name had no action.
			navigationDrawerHandler.setItemClicked(position);

			// update selected item, then close the drawer
			mDrawerList.setItemChecked(position, true);
			mDrawerLayout.closeDrawer(mDrawerList);
		}
	}
}
