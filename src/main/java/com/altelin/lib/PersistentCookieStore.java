package com.altelin.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

/**
 * Cookie store of the HTTP clients HttpClientFactory builds. Every cookie is also written, as a
 * SerializableCookie, to the "CookiePrefsFile" preferences, so the cookies outlive the process.
 */
public class PersistentCookieStore implements CookieStore {

	private static final String COOKIE_PREFS = "CookiePrefsFile";
	private static final String COOKIE_NAME_PREFIX = "cookie_";

	private final Map<String, Cookie> cookies = new ConcurrentHashMap<String, Cookie>();
	private final SharedPreferences cookiePrefs;

	/** Loads the cookies kept by an earlier run; an unreadable one is left out. */
	public PersistentCookieStore(Context context) {
		cookiePrefs = context.getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE);
		for (Map.Entry<String, ?> entry : cookiePrefs.getAll().entrySet()) {
			if (entry.getKey().startsWith(COOKIE_NAME_PREFIX)) {
				Cookie cookie = decodeCookie(String.valueOf(entry.getValue()));
				if (cookie != null) {
					cookies.put(entry.getKey().substring(COOKIE_NAME_PREFIX.length()), cookie);
				}
			}
		}
		clearExpired(new Date());
	}

	/** An expired cookie is removed instead of being kept. */
	@Override
	public void addCookie(Cookie cookie) {
		String name = cookie.getName() + cookie.getDomain();
		if (!cookie.isExpired(new Date())) {
			cookies.put(name, cookie);
			cookiePrefs.edit().putString(COOKIE_NAME_PREFIX + name, encodeCookie(new SerializableCookie(cookie))).apply();
		} else {
			cookies.remove(name);
			cookiePrefs.edit().remove(COOKIE_NAME_PREFIX + name).apply();
		}
	}

	@Override
	public List<Cookie> getCookies() {
		return new ArrayList<Cookie>(cookies.values());
	}

	@Override
	public boolean clearExpired(Date date) {
		boolean clearedAny = false;
		SharedPreferences.Editor editor = cookiePrefs.edit();
		for (Iterator<Map.Entry<String, Cookie>> it = cookies.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, Cookie> entry = it.next();
			if (entry.getValue().isExpired(date)) {
				it.remove();
				editor.remove(COOKIE_NAME_PREFIX + entry.getKey());
				clearedAny = true;
			}
		}
		editor.apply();
		return clearedAny;
	}

	@Override
	public void clear() {
		cookies.clear();
		cookiePrefs.edit().clear().apply();
	}

	private String encodeCookie(SerializableCookie cookie) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(cookie);
			out.close();
			return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
		} catch (Exception e) {
			return null;
		}
	}

	private Cookie decodeCookie(String encoded) {
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(encoded, Base64.NO_WRAP)));
			return ((SerializableCookie) in.readObject()).getCookie();
		} catch (Exception e) {
			return null;
		}
	}
}
