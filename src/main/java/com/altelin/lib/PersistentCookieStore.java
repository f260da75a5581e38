/*
 * Mirrors an in-memory cookie map into a private SharedPreferences file, keyed by cookie name plus
 * domain. The constructor decodes every stored entry and then drops the expired ones. addCookie,
 * clearExpired and clear change the map and the preferences together, while getCookies reads only
 * the map.
 */
package com.altelin.lib;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

/**
 * A cookie store for the HTTP clients that keeps its cookies in the application's preferences,
 * so that a session survives a restart. Each cookie is kept as a SerializableCookie, written out
 * as hex text.
 */
public class PersistentCookieStore implements CookieStore {
	private static final String COOKIE_PREFS = "CookiePrefsFile";

	/**
	 * A ConcurrentHashMap lets the unsynchronized getCookies copy the values while the
	 * synchronized methods change the map.
	 */
	private final Map<String, Cookie> cookies = new ConcurrentHashMap<String, Cookie>();
	private final SharedPreferences cookiePrefs;

	public PersistentCookieStore(Context context) {
		cookiePrefs = context.getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE);
		// An entry that fails to decode is skipped in the map but stays in the preferences.
		for (Map.Entry<String, ?> entry : cookiePrefs.getAll().entrySet()) {
			Cookie cookie = decode((String) entry.getValue());
			if (cookie != null) {
				cookies.put(entry.getKey(), cookie);
			}
		}
		clearExpired(new Date());
	}

	@Override
	public synchronized void addCookie(Cookie cookie) {
		// The key joins the name and the domain with no separator, for example "sid" plus
		// "host.test" gives "sidhost.test". Cookies with the same name on different domains are
		// therefore stored apart.
		String name = cookie.getName() + cookie.getDomain();
		// Adding an already-expired cookie works as a delete of any stored cookie with the same
		// key.
		if (cookie.isExpired(new Date())) {
			cookies.remove(name);
			cookiePrefs.edit().remove(name).commit();
		} else {
			cookies.put(name, cookie);
			cookiePrefs.edit().putString(name, encode(cookie)).commit();
		}
	}

	@Override
	public List<Cookie> getCookies() {
		return new ArrayList<Cookie>(cookies.values());
	}

	@Override
	public synchronized boolean clearExpired(Date date) {
		boolean cleared = false;
		SharedPreferences.Editor editor = cookiePrefs.edit();
		// Removing entries while iterating is allowed on a ConcurrentHashMap, so no copy of the
		// entries is needed.
		for (Map.Entry<String, Cookie> entry : cookies.entrySet()) {
			if (entry.getValue().isExpired(date)) {
				cookies.remove(entry.getKey());
				editor.remove(entry.getKey());
				cleared = true;
			}
		}
		// The preferences are committed only when something was removed. The return value says
		// whether anything was.
		if (cleared) {
			editor.commit();
		}
		return cleared;
	}

	@Override
	public synchronized void clear() {
		cookies.clear();
		cookiePrefs.edit().clear().commit();
	}

	private static String encode(Cookie cookie) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(new SerializableCookie(cookie));
			out.close();
			StringBuilder hex = new StringBuilder();
			for (byte b : bytes.toByteArray()) {
				// Masking with 0xff makes negative bytes positive, so each byte becomes two
				// lowercase hex digits, for example -1 becomes "ff".
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static Cookie decode(String hex) {
		try {
			// Two hex characters per byte: a text of length 2n gives n bytes. Any parse or
			// deserialization error makes decode return null.
			byte[] bytes = new byte[hex.length() / 2];
			for (int i = 0; i < bytes.length; i++) {
				bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			}
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
			return ((SerializableCookie) in.readObject()).getCookie();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
