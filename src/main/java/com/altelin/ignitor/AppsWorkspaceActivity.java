/*
 * Shows the launchable apps of a workspace screen. It collects package names from a workspace-apps
 * content provider and from an apps.list file at the Constants.getPowerChipLocation directory,
 * keeps only packages the PackageManager can launch, and hands the list to an
 * AppsWorkspaceFragment. When the list is empty, or on the AAKASH build, it shows a text message
 * instead. The navigation drawer handler is consulted by onPostCreate and onOptionsItemSelected
 * for the drawer toggle.
 */
package com.altelin.ignitor;

import android.app.ActionBar;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;
import com.altelin.ignitor.views.AppsWorkspaceFragment;
import com.altelin.lib.AltelinSecureActivity;
import com.altelin.ui.TextView;
import com.altelin.ignitor.navigation.NavigationDrawer;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

public class AppsWorkspaceActivity extends AltelinSecureActivity{
	
	private static final String AUTHORITY = "com.schand.mystudygear.com.altelin.android.content.providers.workspaceappscontentprovider";
	private static final String TABLE_NAME = "workspace_apps";
	
	public static final Uri CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

	/**
	 * Evaluated once when the class loads. A null location makes APPS_LIST_FILE null, and
	 * loadPackages then skips the file step.
	 */
	private static String chipLocation = Constants.getPowerChipLocation();
	private static final String	APPS_LIST_FILE = (chipLocation == null) ? null : chipLocation+"/apps.list";

	private RelativeLayout actionBarLayout;
	
	private NavigationDrawer navigationDrawerHandler;
	
	private PackageManager mPackageManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.apps_activity_screen);
		
		mPackageManager = getPackageManager();
		// The system action bar is hidden; the back button and default text come from the screen's
		// own layout.
		getActionBar().hide();
		
		ImageButton bback = (ImageButton)findViewById(R.id.apps_back_btn);
		bback.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		TextView tview = (TextView)findViewById(R.id.default_text);
		tview.setVisibility(View.VISIBLE);
		
		// The AAKASH build skips loading entirely and only shows a placeholder message.
		if(Constants.BUILD_NAME == BuildName.AAKASH){
			tview.setText("Stay tuned ... We are launching some apps soon to enhance your learning!!");
		}else{
			Vector<String> packageList = loadPackages();
			if(packageList.size() > 0){
				tview.setVisibility(View.INVISIBLE);
				FragmentManager fm = getFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				// The fragment is added only when at least one package passed the launch check.
				// The default text is then made INVISIBLE, so it is hidden but still keeps its
				// space.
				AppsWorkspaceFragment workSpaceframe = AppsWorkspaceFragment.newInstance(packageList);
				ft.add(R.id.apps_workspace_container, workSpaceframe);
				ft.commit();
			}else{
				tview.setText("There are no apps available at this time");
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void drawActionBar() {
		ActionBar mActionBar = getActionBar();
		mActionBar.setCustomView(R.layout.topic_browser_action_bar_layout);
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setDisplayShowCustomEnabled(true);
		
		// The same drawable backs both the action bar and the custom layout, and its zero-width
		// stroke draws no visible border.
		GradientDrawable border = new GradientDrawable();
		border.setColor(Color.parseColor("#13b4d7")); 
	    border.setShape(GradientDrawable.RECTANGLE);
	    border.setStroke(0, Color.parseColor("#3bade2"));
	    mActionBar.setBackgroundDrawable(border);
	    
	    actionBarLayout = (RelativeLayout) findViewById(R.id.actionBarBaground);
		// Uses setBackground on API 16 and later and the older setBackgroundDrawable below that.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			actionBarLayout.setBackground(border);
		else 
			actionBarLayout.setBackgroundDrawable(border);
		
		TextView mActionBarTitleView = (TextView) findViewById(R.id.actionBarTitle);
		mActionBarTitleView.setText("Applications");
        mActionBarTitleView.setFont_Roboto_Regular(this);	  
		
		super.addInboxButton(actionBarLayout);
	}
	
	private void initSideDrawer() {
		navigationDrawerHandler = new NavigationDrawer(AppsWorkspaceActivity.this,
				Constants.NAVIGATION_MENU_ITEMS);
		navigationDrawerHandler.initialize(R.id.drawer_layout, R.id.left_drawer);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		try{
			// Any exception from syncing the drawer toggle is caught and logged, so activity
			// creation continues.
			navigationDrawerHandler.mDrawerToggle.syncState();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Pass the event to ActionBarDrawerToggle, if it returns
		// true, then it has handled the app icon touch event
		if (navigationDrawerHandler.mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}		
	
	/**
	 * Provider packages with workspace 3 come first, then each line of apps.list in file order.
	 * Nothing removes duplicates, so a package listed in both sources appears twice. Each line is
	 * used as a package name exactly as read, and a line whose lookup throws is skipped.
	 */
	private Vector<String> loadPackages(){
		Vector<String> packages_list = new Vector<String>();

		loadDbPackages(packages_list, 3);  // load packages which are loaded to 3rd page from content provider.
		
		InputStream fis;
		try {
			File f = null;

			if(APPS_LIST_FILE != null)
				f = new File(APPS_LIST_FILE);
			
			if(f!=null && f.exists()){
				fis = new FileInputStream(f);
				DataInputStream dis = new DataInputStream(fis);
				BufferedReader r = new BufferedReader(new InputStreamReader(dis));
				String line = null;
				while((line = r.readLine())!= null){
					try {
						if(mPackageManager
								.getLaunchIntentForPackage(line) != null){
							packages_list.add(line);
						}
					} catch (Exception e) {

						e.printStackTrace();
					}	
				}
				fis.close();
				dis.close();
				r.close();
			}else{
				// A missing file only prints its path to standard output, and the provider results
				// are still returned.
				if(f != null)
					System.out.println(f.getAbsolutePath());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return packages_list;
	
	}
	
	/**
	 * Reads columns by index, with 0 as package_name and 1 as workspace. Rows whose package has no
	 * launch intent, or whose lookup throws, are skipped before the workspace is checked. Example
	 * with workspacevalue 3: rows (a,3), (b,2) and an uninstalled (c,3) add only a.
	 */
	private void loadDbPackages(Vector<String> packages_list, int workspacevalue) {
 
		try{
			ContentResolver mContentResolver = this.getContentResolver();
			Cursor c = mContentResolver.query(CONTENT_URI, new String[] {
					"package_name", "workspace", "launch_activity" }, null,
					null, null);
			
			// A null cursor or an empty result leaves the list unchanged; an empty cursor is
			// closed before returning.
			if(c == null){
				return;
			}
			
			if (!c.moveToFirst()) {
				c.close();
				return;
			}
	
			while (!c.isAfterLast()) {
				String package_name = c.getString(0);
				try {
					if (mPackageManager.getLaunchIntentForPackage(package_name) == null) {
						c.moveToNext();
						continue;
					}			
				} catch (Exception e) {
					e.printStackTrace();
					c.moveToNext();
					continue;
				} 			
	
				int workspace = c.getInt(1);
				if (workspace == workspacevalue){
					packages_list.add(package_name);
				}
				
				c.moveToNext();
			}
			c.close();
		}catch (Exception e) {
			e.printStackTrace();
		}

	}
	
}
