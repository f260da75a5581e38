package com.altelin.android.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;
import java.util.Map;

/**
 * Cookie store of the app's network calls. Cookies are kept in memory and each one is also
 * written to the "VOLLEY_COOKIES" preferences, so a new process starts with the cookies of the
 * last one.
 */
public class VolleyCookieStore implements CookieStore {

    private final CookieStore store = new CookieManager().getCookieStore();
    private final SharedPreferences prefs;

    public VolleyCookieStore(Context context) {
        prefs = context.getSharedPreferences("VOLLEY_COOKIES", Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            String uri = entry.getKey().substring(0, entry.getKey().lastIndexOf('|'));
            for (HttpCookie cookie : HttpCookie.parse(String.valueOf(entry.getValue()))) {
                store.add(URI.create(uri), cookie);
            }
        }
    }

    @Override
    public void add(URI uri, HttpCookie cookie) {
        store.add(uri, cookie);
        prefs.edit().putString(uri + "|" + cookie.getName(), cookie.toString()).apply();
    }

    @Override
    public List<HttpCookie> get(URI uri) {
        return store.get(uri);
    }

    @Override
    public List<HttpCookie> getCookies() {
        return store.getCookies();
    }

    @Override
    public List<URI> getURIs() {
        return store.getURIs();
    }

    @Override
    public boolean remove(URI uri, HttpCookie cookie) {
        prefs.edit().remove(uri + "|" + cookie.getName()).apply();
        return store.remove(uri, cookie);
    }

    @Override
    public boolean removeAll() {
        prefs.edit().clear().apply();
        return store.removeAll();
    }
}
