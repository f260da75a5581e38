package com.altelin.lib;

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
	 * Clears the login and opens the login options screen.
	 */
	public void logout() {
		IgnitorApplication.logoutApplication();
	}
}
