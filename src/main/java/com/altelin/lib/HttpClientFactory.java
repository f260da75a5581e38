package com.altelin.lib;

import com.altelin.android.lib.utils.Log;
import com.altelin.ignitor.application.IgnitorApplication;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

/**
 * This class represents the Factory for creating the HTTP Client It also
 * contains the static method for fetching the cookies from the CookieStore
 * 
 */
public class HttpClientFactory {

	
	/**
	 * Static, so every client built by this factory shares one cookie store. It is created when
	 * the class loads, from IgnitorApplication.INSTANCE.
	 */
	private static PersistentCookieStore ignitorCookieStore = new PersistentCookieStore(IgnitorApplication.INSTANCE);
	
	/**
	 * This method is used for logging, all the Cookies that are stored to the
	 * Mobile Device
	 */
	public static void logCookies() {
		if (ignitorCookieStore != null && ignitorCookieStore.getCookies().size() != 0) {
			for (Cookie cookie : ignitorCookieStore.getCookies()) {
				Log.e("Cookie", cookie.toString());
			}
		} else {
			Log.e("Cookie", "No cookies !");
		}
	}
	
	/**
	 * Returns an empty list instead of null when there is no store, so callers can iterate without
	 * checking.
	 */
	public static List<Cookie> getCookies() {
		if (ignitorCookieStore == null){
			return new ArrayList<Cookie>();
		}
		return ignitorCookieStore.getCookies();
	}

	/** The one cookie store of the app's calls (VolleyCookieStore hands the CookieManager's cookies to it). */
	public static PersistentCookieStore getCookieStore() {
		return ignitorCookieStore;
	}

	/**
	 * This method makes use of DefaultHttpClient to get the HttpClient. The
	 * HttpClient is also initialed and made ThreadSafeConnectionManager.
	 * 
	 * The CookieStore of the HttpClient is setup, so that we can read and write
	 * the Cookies to the Mobile Device.
	 * 
	 * @return an instance of the HttpClient.
	 */
	public static DefaultHttpClient createDefaultHttpClientWithCookieStore() {

		// This first client is only used to borrow its default params and scheme registry.
		DefaultHttpClient client = new DefaultHttpClient();
		ClientConnectionManager connectionManager = client.getConnectionManager();
		HttpParams params = client.getParams();
		// The rebuilt client uses ThreadSafeClientConnManager, so one instance can serve requests
		// from several threads.
		client = new DefaultHttpClient(new ThreadSafeClientConnManager(params,
				connectionManager.getSchemeRegistry()), params);
		client.setCookieStore(ignitorCookieStore);
		return client;
	}

}
