/*
 * Shows a list of settings actions and runs the one whose label is tapped. onCreate takes labels
 * from the insertion-ordered STRING_TO_ENUM_MAP and prunes them by build flags and marker files.
 * It then hands the rest to SettingsListAdapter. A tap calls execute, which maps the label back to
 * a SETTINGS_LIST constant and, per constant, starts an activity, sends a broadcast, edits
 * preferences or config, or writes a theme property file. Broadcasts and shell commands go out on
 * short-lived background threads.
 */
package com.altelin.common.app.settings;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;
import com.altelin.android.lib.pojos.ConfigEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.Log;
import com.altelin.common.app.editprofile.EditProfileActivity;
import com.altelin.common.app.editprofile.EventLog;
import com.altelin.lib.AltelinSecureActivity;
import com.altelin.ignitor.navigation.NavigationDrawer;
import com.altelin.ui.tools.AttributeParser;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class AltelinSettings extends AltelinSecureActivity {
	private AlertDialog levelDialog;
	ListView lv;
	private NavigationDrawer navigationDrawer;
	/**
	 * Labels shown in the list, in display order, because a LinkedHashMap iterates in insertion
	 * order. The same map resolves a tapped label back to its action in execute.
	 */
	private LinkedHashMap<String, SETTINGS_LIST> STRING_TO_ENUM_MAP = new LinkedHashMap<String, SETTINGS_LIST>() {
		private static final long serialVersionUID = 1543560745556926740L;
		{
			put("WiFi", SETTINGS_LIST.WIFI);
			put("Reset Wifi networks", SETTINGS_LIST.RESTORE_WIFI_DEFAULTS);
			put("Themes", SETTINGS_LIST.THEMES);
			put("Battery Info", SETTINGS_LIST.BATTERY_INFO);
			put("Sound", SETTINGS_LIST.SOUND);
			put("Display", SETTINGS_LIST.DISPLAY);
			put("Reload Powerchip", SETTINGS_LIST.RELOAD_POWERCHIP);
			put("Event Log", SETTINGS_LIST.EVENT_LOG);
			put("Upgrade", SETTINGS_LIST.UPGRADE);
			put("About", SETTINGS_LIST.ABOUT);
			put("Clear Defaults", SETTINGS_LIST.CLEAR_DEFAULTS);
			put("Launcher", SETTINGS_LIST.LAUNCHER);
			put("Sync All", SETTINGS_LIST.SYNC_ALL);
			put("Local Server", SETTINGS_LIST.LOCAL_SERVER);
			put("Recover Home Works", SETTINGS_LIST.RECOVER_HOME_WORKS);
			put("Request all messages", SETTINGS_LIST.RESET_INBOX_LAST_SYNC_TIME);
			put("Diagnostic Info", SETTINGS_LIST.DIAGNOSTIC_INFO);
			put("Clear Assessment State", SETTINGS_LIST.CLEAR_ASSESSMENT_STATE);
			put("Upgrade from chip", SETTINGS_LIST.UPGRADE_CHIP);




		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		

		setContentView(R.layout.activity_settings);
		
		// keySet() is a live view, so each remove below also deletes that label's mapping from
		// STRING_TO_ENUM_MAP, and execute can no longer resolve a hidden label.
		Set<String> set = STRING_TO_ENUM_MAP.keySet();
		ImageButton backBtn = (ImageButton)findViewById(R.id.settings_back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	
		
		// Worked case: with is_ace false, no marker files and no UC10 file, the list shows, in map
		// order, Event Log, About, Sync All and Request all messages.
		set.remove("Launcher");
		set.remove("Themes");
		set.remove("Profile");
		set.remove("WiFi");
		set.remove("Reset Wifi networks");
		set.remove("Battery Info");
		set.remove("Sound");
		set.remove("Display");
		set.remove("Reload Powerchip");
		
		// The row stays only when the stored is_ace value equals "true" ignoring case; any other
		// value, including a missing one, hides it.
		if (!"true".equalsIgnoreCase(DeviceUtils.getValue(this, "is_ace"))) {
			set.remove("Recover Home Works");
		}

		set.remove("Upgrade");
			set.remove("Clear Defaults");
		// Local Server, Clear Assessment State and Upgrade from chip appear only while their
		// marker file exists on external storage.
		if (!new File("/mnt/sdcard/hack.cfg").exists()) {
			set.remove("Local Server");
		}
		if (!new File("/mnt/sdcard/test.cfg").exists()) {
			set.remove("Clear Assessment State");
		}
		if (!new File(com.altelin.android.constants.Constants.getPowerChipLocation(),"UC10").exists()) {
			set.remove("Upgrade from chip");
		}


		if(BuildName.OXFORD_FAZAR == Constants.BUILD_NAME) {
			set.remove("Diagnostic Info");
		}
		// Runs on every build, so Diagnostic Info is always hidden, whatever the check above
		// decided.
		set.remove("Diagnostic Info");

		// The array keeps the map's iteration order, and the adapter shows rows in that order.
		String[] settingNames = set.toArray(new String[set.size()]);



		lv = (ListView) findViewById(R.id.listview);

		List<Map<String, String>> data = new ArrayList<Map<String, String>>();

		for (int i = 0; i < settingNames.length; i++) {
			Map<String, String> datum = new HashMap<String, String>();
			datum.put("Settings", settingNames[i]);
			data.add(datum);
		}
		lv.setAdapter(new SettingsListAdapter(settingNames));
	}

	/**
	 * Sets up the navigation drawer with the menu items from Constants, bound to the drawer_layout
	 * container and its left_drawer pane.
	 */
	private void initialize() {
		getActionBar();

		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(Color.parseColor("#13b4d7"));
		drawable.setShape(GradientDrawable.RECTANGLE);
		drawable.setStroke(0, Color.parseColor("#3bade2"));

		navigationDrawer = new NavigationDrawer(this,
				Constants.NAVIGATION_MENU_ITEMS);
		navigationDrawer.initialize(R.id.drawer_layout, R.id.left_drawer);

	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}



	/**
	 * The view must be the row's TextView, since the action is chosen by its exact text. A label
	 * with no mapping just clears the selection that the click listener set.
	 */
	private void execute(View view) {
		String name = ((TextView) view).getText().toString();
		String[] settingsList;

		SETTINGS_LIST intValue = STRING_TO_ENUM_MAP.get(name);

		if(intValue == null)
			view.setSelected(false);
		else
		switch (intValue) {


			case PROFILE:
					Intent intent = new Intent(this, EditProfileActivity.class);
					try {
						startActivity(intent);
					} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case WIFI:
				launchActivity("org.kman.WifiManager", "org.kman.WifiManager.WifiControlActivity");
				break;
			case RESTORE_WIFI_DEFAULTS:
				restoreWifiSettings();
				break;
			case THEMES:
				File themeDir = new File("/mnt/sdcard/themes/");
				// A missing directory or a failed listing both show the no-themes toast and open
				// no dialog.
				if (!themeDir.exists() || themeDir.list() == null) {
					Toast.makeText(this, "Oops! No themes available",
							Toast.LENGTH_LONG).show();
					break;

				} else {
					settingsList = themeDir.list();
					List<String> settingsArrayList = new ArrayList<String>(
							Arrays.asList(settingsList));
					// "default" is always offered first, ahead of the directory entries. A theme
					// directory holding "dark" and "blue" gives the choices default, dark, blue.
					settingsArrayList.add(0, "default");
					String current = AttributeParser.THEME;
					// indexOf gives -1 when the current theme is not among the choices, and then
					// the dialog opens with nothing checked.
					int lastSelectedItem = settingsArrayList.indexOf(current);
					final CharSequence[] items = settingsArrayList
							.toArray(new String[0]);
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("Select your Theme");
					builder.setSingleChoiceItems(items, lastSelectedItem,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int item) {

									// Choosing an item overwrites the theme file with THEME set to
									// that item's text. The toast reports whether saveProperty
									// succeeded.
									if (saveProperty(
											"/data/data/com.schand.mystudygear/theme",
											"THEME", items[item].toString()))
										Toast.makeText(
												AltelinSettings.this,
												"Theme applied successfully. Reboot device to apply changes",
												Toast.LENGTH_LONG).show();
									else
										Toast.makeText(AltelinSettings.this,
												"Failed to apply theme",
												Toast.LENGTH_LONG).show();

									// The dialog is kept in the levelDialog field so this listener
									// can dismiss it after one choice.
									levelDialog.dismiss();
								}
							});

					// The break below sits inside the else, so a shown dialog does not fall
					// through into BATTERY_INFO.
					levelDialog = builder.create();
					levelDialog.show();
					break;
				}

			case BATTERY_INFO:
				startBWXSettingsApp();
				break;
			case SOUND:
				startBWXSettingsApp();
				break;
			case DISPLAY:
				startBWXSettingsApp();
				break;
			case KEYBOARD:
				InputMethodManager imm = (InputMethodManager) getApplicationContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null)
					imm.showInputMethodPicker();
				else
					Toast.makeText(this, "Keyboard not available at this moment", Toast.LENGTH_LONG).show();
				break;

			case RELOAD_POWERCHIP:
				// An open encrypted chip is handled by opening the login options activity.
				// Otherwise a remount broadcast is sent.
				if (Constants.CHIP_TYPE_OPEN_ENCRYPTED) {
					Intent chipIntent = new Intent();
					chipIntent
							.setComponent(new ComponentName("com.schand.mystudygear", "com.altelin.ignitor.LoginOptionsActivity"));
					startActivity(chipIntent);
				} else {
					Intent i = new Intent();
					i.setAction("com.schand.mystudygear.com.altelin.sdcard.remount.event");
					// FLAG_INCLUDE_STOPPED_PACKAGES lets receivers in apps that are in the stopped
					// state get the broadcast too.
					i.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
					sendBroadcast(i);
				}
				break;
			case EVENT_LOG:
				Intent eventsIntent = new Intent(this, EventLog.class);
				try {
					startActivity(eventsIntent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case UPGRADE_CHIP :
				Toast.makeText(this, "Upgrade from chip", Toast.LENGTH_LONG).show();
				break;
			case ABOUT:
				Intent abtintent = new Intent(getApplicationContext(),
						AboutAppActivity.class);
				try {
					startActivity(abtintent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case CLEAR_DEFAULTS:

				launchActivity("com.example.cleardefaults", "com.example.cleardefaults.MainActivity");
				break;
			case LAUNCHER:
				launchActivity("com.android.launcher","com.android.launcher2.Launcher");
				break;
			case LOCAL_SERVER:
				try {
					Intent localServerIntent = new Intent(this, LocalServer.class);
					startActivity(localServerIntent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case CLEAR_ASSESSMENT_STATE:
				try {
					// Both preference files are emptied, and each edit is
					// committed synchronously.
					SharedPreferences.Editor editor = getSharedPreferences("CRASH_STATE", Context.MODE_PRIVATE).edit();
					editor.clear();
					editor.commit();
					editor = getSharedPreferences("assessment_recentstate", Context.MODE_PRIVATE).edit();
					editor.clear();
					editor.commit();
				} catch(Exception e)  {
					e.printStackTrace();
				}
				break;
			case SYNC_ALL:
				sendSyncAllBroadcast();
				Toast.makeText(this, "Syncing...", Toast.LENGTH_LONG).show();
				break;
			case RECOVER_HOME_WORKS:
				Intent pwdIntent = new Intent(this, PasswordDialog.class);
				startActivity(pwdIntent);
				break;
			case RESET_INBOX_LAST_SYNC_TIME:
				int userId = DeviceUtils.getUserID(this, "Altelin Settings");
				// Builds the key from the user id plus "_messages", so user 42 gets key
				// "42_messages". writeLastSyncTime stores "0" there before the sync broadcast asks
				// for messages again.
				writeLastSyncTime(userId + "_messages");
				Toast.makeText(this, "Syncing old messages, please wait", Toast.LENGTH_LONG).show();
				syncMessages();
				break;
			case DIAGNOSTIC_INFO:
				launchActivity("com.schand.mystudygear", "com.altelin.ignitordiagnosticinfo.DiagInfoActivity");
				break;
			default:
				return;
		}
	}

	private void writeLastSyncTime(String messages_timestamp) {
		// Saves the given key with value "0", with both remaining fields null.
		ConfigEntry.updateConfig(this, new ConfigEntry(messages_timestamp, "0", null, null));
	}
	
	private void syncMessages() {
		// The broadcast is sent from a new thread, so execute returns at once.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Intent i = new Intent();
				i.setAction("com.schand.mystudygear.com.altelin.data.sync.important");
			    // FLAG_RECEIVER_FOREGROUND runs receivers at foreground priority. The
			    // stopped-packages flag reaches receivers in stopped apps.
			    i.setFlags(Intent.FLAG_RECEIVER_FOREGROUND|Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			    i.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			    sendBroadcast(i);
			}
		}).start();
	}

	/**
	 * Replaces the whole file at propertyPath with a single key=value entry, under a "Current
	 * Theme" comment header. Returns true on success and false on any IOException, including a
	 * missing parent directory.
	 */
	private boolean saveProperty(String propertyPath, String propertyKey,
			String propertyValue) {
		try {
			Properties myprop = new Properties();
			myprop.setProperty(propertyKey, propertyValue);
			java.io.File myfile = new java.io.File(propertyPath);
			if (!myfile.exists())
				myfile.createNewFile();
			FileOutputStream writer = new java.io.FileOutputStream(myfile);
			try {
				// The stream is closed in finally, so it is released even when store throws.
				myprop.store(writer, "Current Theme");
			} finally {
				writer.close();
			}
			return true;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Deletes depth-first, so every directory is emptied before its own delete call. A path that
	 * is not a directory is left untouched.
	 */
	public static void deleteDirectory(File path) {

		if (path.isDirectory()) {
			for (String s : path.list()) {
				File f = new File(path, s);
				if (f.isDirectory()) {
					deleteDirectory(f);
					// A sub-directory's contents are removed by the recursive call first, so its
					// delete can succeed.
					f.delete();
				} else
					f.delete();
			}
			path.delete();
		}

	}

	/**
	 * BATTERY_INFO, SOUND and DISPLAY all open this one external app.
	 */
	private void startBWXSettingsApp() {
		try {
			// getLaunchIntentForPackage returns null when the package is not installed. The
			// exception from starting a null intent is caught and shown as a toast.
			startActivity(getPackageManager().getLaunchIntentForPackage(
					"com.bwx.bequick"));
		} catch (Exception e) {
			Toast.makeText(this, "Application is not available",
					Toast.LENGTH_SHORT).show();
		}
	}

	private void sendSyncAllBroadcast() {
		// Sends the sync-all broadcast from a new thread. The caller shows its toast without
		// waiting.
		new Thread() {
			public void run() {
				Intent syncAll = new Intent();
				syncAll.setAction("com.schand.mystudygear.com.altelin.data.sync.all");
				syncAll.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
				AltelinSettings.this.sendBroadcast(syncAll);
			}
		}.start();
	}

	/**
	 * Feeds the filtered labels to the ListView and slides each row in according to scroll
	 * direction.
	 */
	private class SettingsListAdapter extends BaseAdapter {
		private String[] settings;
		Animation anim_up = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.slide_up);
		Animation anim_down = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.slide_down);
		private int lastposition;

		public SettingsListAdapter(String[] settingNames) {
			settings = settingNames;
		}

		/**
		 * A fresh row is inflated on every call, and its TextView gets the click listener that
		 * runs execute.
		 */
		public View getView(int position, View view, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			View result = inflater.inflate(R.layout.list_item, parent, false);
			TextView tv = (TextView) result.findViewById(R.id.setting_name);
			tv.setText(settings[position]);
			// setSelected(true) runs before execute, which clears it again when the label has no
			// mapping.
			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					v.setSelected(true);
					execute(v);
				}
			});

			// The direction comes from the previous position. Going from 3 to 4 slides up, from 4
			// to 2 slides down. lastposition starts at 0, so the first row slides up.
			if (position >= lastposition) {

				result.startAnimation(anim_up);
			} else {

				result.startAnimation(anim_down);
			}
			lastposition = position;

			return result;
		}

		public int getCount() {
			return settings.length;
		}

		@Override
		public Object getItem(int position) {
			return settings[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

	}

	/**
	 * execute dispatches on these actions. A constant can be reached from the list only through a
	 * label in STRING_TO_ENUM_MAP.
	 */
	enum SETTINGS_LIST {
		PROFILE, WIFI, RESTORE_WIFI_DEFAULTS, THEMES, BATTERY_INFO, SOUND, DISPLAY, KEYBOARD, RELOAD_POWERCHIP, EVENT_LOG, UPGRADE, ABOUT, SYNC_ALL, LOCAL_SERVER, LAUNCHER, CLEAR_DEFAULTS, RECOVER_HOME_WORKS, RESET_INBOX_LAST_SYNC_TIME, DIAGNOSTIC_INFO,CLEAR_ASSESSMENT_STATE,UPGRADE_CHIP
	};
	
	/**
	 * On a new thread, starts a process named "sub", writes each command to its input as one line
	 * and ends with "exit". It does not wait for the process to finish. sCopyCommand must be
	 * non-empty, because its first entry is logged.
	 */
	private void runAsRoot(final String[] sCopyCommand) {
		new Thread() {
			public void run() {
				Process p;
				try {
					p = Runtime.getRuntime().exec("sub");
					DataOutputStream os = new DataOutputStream(
							p.getOutputStream());
					for (String tmpCmd : sCopyCommand) {
						os.writeBytes(tmpCmd + "\n");
					}

					os.writeBytes("exit\n");
					os.flush();
					os.close();
					Log.d("Device Utils", "completed installing.."
							+ sCopyCommand[0]);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Copies the stored supplicant config over the live one, then sets its owner to system.wifi
	 * and its mode to 660.
	 */
	private void restoreWifiSettings() {
		final String[] sCopyCommand = {
				"busybox cp /data/wpa_supplicant.conf /data/misc/wifi/wpa_supplicant.conf",
				"chown system.wifi /data/misc/wifi/wpa_supplicant.conf",
				"chmod 660 /data/misc/wifi/wpa_supplicant.conf" };
		WifiManager manager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi is turned off before the file is replaced and on again afterwards.
		manager.setWifiEnabled(false);
		runAsRoot(sCopyCommand);
		try {
			// runAsRoot returns without waiting, so this one-second pause on the calling thread is
			// the only gap between starting the commands and re-enabling Wi-Fi.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		manager.setWifiEnabled(true);
	}

	/**
	 * Starts the named component in a new task, clearing any activities above it. Any failure,
	 * such as a missing component, is only printed.
	 */
	private void launchActivity(String packageName, String ActivityName){
		try {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setFlags(
				Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setComponent(new ComponentName(packageName, ActivityName));
		startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * This method takes proposed component instances. Will attempt to start each of 
	 * the component activities
	 * @param activities - components that needs to be opened
	 * @return true - if any of the component activity started successfully otherwise returns false
	 */
	public boolean startActivitiesSafely(Intent... activities) {
		for (Intent activity : activities) {
			try {
				startActivity(activity);
				// Stops at the first intent that starts, so later intents are fallbacks. No
				// arguments, or all failing, gives false.
				return true;
			} catch (Exception e) {
			}
		}
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.settings_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if(itemId == R.id.menu_home) {
			goToHome();
		}
		// Returns false in every case, even after handling the home item.
		return false;
	}

	private void goToHome() {
		// Opens the course screen activity through launchActivity, so a missing component is only
		// logged.
		launchActivity("com.schand.mystudygear", "com.altelin.ignitor.CourceScreenActivity");
		
	}
}
