package com.altelin.lib;

import android.content.Intent;

import com.altelin.ignitor.application.IgnitorApplication;

/**
 * The signed-in account of the application.
 */
public class AccountManager {
	private static final AccountManager INSTANCE = new AccountManager();

	public static AccountManager get() {
		return INSTANCE;
	}

	/**
	 * Tells the app's receivers (the session log, the download queues) that the user logged out,
	 * clears the login and opens the login options screen.
	 */
	public void logout() {
		IgnitorApplication.getInstance().sendBroadcast(new Intent("com.schand.mystudygear.com.altelin.android.user.loggedout"));
		IgnitorApplication.logoutApplication();
	}
}
