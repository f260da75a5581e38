/*
 * Maps the java.net CookieStore interface, which the process-wide CookieManager uses, onto the
 * Apache cookie store that HttpClientFactory hands out. add turns each HttpCookie into a
 * BasicClientCookie. It fills a missing domain from the request host and a missing path with "/".
 * getCookies converts the other way and drops expired entries. get and getURIs are built on
 * getCookies. All state lives in that one shared store, so nothing is held here.
 */
package com.altelin.android.lib.utils;

import android.content.Context;

import com.altelin.lib.HttpClientFactory;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Cookie store of the app's network calls made through the process-wide CookieManager. It keeps
 * its cookies in the HTTP clients' own store (HttpClientFactory's PersistentCookieStore), so the
 * session cookie set at sign-in travels on every call, whichever client makes it, and outlives the
 * process.
 */
public class VolleyCookieStore implements CookieStore {

    private final org.apache.http.client.CookieStore store = HttpClientFactory.getCookieStore();

    public VolleyCookieStore(Context context) {
    }

    @Override
    public void add(URI uri, HttpCookie cookie) {
        BasicClientCookie stored = new BasicClientCookie(cookie.getName(), cookie.getValue());
        stored.setDomain(cookie.getDomain() != null ? cookie.getDomain() : uri.getHost());
        stored.setPath(cookie.getPath() != null ? cookie.getPath() : "/");
        stored.setSecure(cookie.getSecure());
        // A max-age of -1 is a session cookie and sets no expiry. Otherwise the seconds become an
        // absolute date: 3600 gives now plus 3,600,000 ms, and 0 gives now, which later reads
        // treat as expired.
        if (cookie.getMaxAge() >= 0) {
            stored.setExpiryDate(new Date(System.currentTimeMillis() + cookie.getMaxAge() * 1000L));
        }
        store.addCookie(stored);
    }

    @Override
    public List<HttpCookie> get(URI uri) {
        List<HttpCookie> cookies = new ArrayList<HttpCookie>();
        String host = uri.getHost() == null ? "" : uri.getHost().toLowerCase();
        for (HttpCookie cookie : getCookies()) {
            String domain = cookie.getDomain().toLowerCase();
            // A domain d matches the host d itself and any host ending in "." + d. A host that
            // merely ends in the same letters without the dot does not match. A leading dot on d
            // is used as it is.
            if (host.equals(domain) || host.endsWith(domain.startsWith(".") ? domain : "." + domain)) {
                cookies.add(cookie);
            }
        }
        return cookies;
    }

    @Override
    public List<HttpCookie> getCookies() {
        List<HttpCookie> cookies = new ArrayList<HttpCookie>();
        Date now = new Date();
        for (Cookie stored : store.getCookies()) {
            if (stored.isExpired(now)) {
                continue;
            }
            HttpCookie cookie = new HttpCookie(stored.getName(), stored.getValue());
            cookie.setDomain(stored.getDomain());
            cookie.setPath(stored.getPath() != null ? stored.getPath() : "/");
            cookie.setSecure(stored.isSecure());
            // Version 0 keeps the cookies in the plain name=value form.
            cookie.setVersion(0);
            cookies.add(cookie);
        }
        return cookies;
    }

    @Override
    public List<URI> getURIs() {
        List<URI> uris = new ArrayList<URI>();
        for (HttpCookie cookie : getCookies()) {
            uris.add(URI.create("http://" + cookie.getDomain() + cookie.getPath()));
        }
        return uris;
    }

    @Override
    public boolean remove(URI uri, HttpCookie cookie) {
        // Deletion is done by storing an already-expired cookie with the same name and domain,
        // which getCookies skips. The result is true whatever was stored before.
        BasicClientCookie expired = new BasicClientCookie(cookie.getName(), "");
        expired.setDomain(cookie.getDomain() != null ? cookie.getDomain() : uri.getHost());
        expired.setExpiryDate(new Date(0));
        store.addCookie(expired);
        return true;
    }

    @Override
    public boolean removeAll() {
        store.clear();
        return true;
    }
}
