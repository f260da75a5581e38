package com.altelin.lib;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * Cookie is not Serializable itself, so this wrapper writes and reads the cookie's fields by hand.
 */
public class SerializableCookie implements Serializable {
	
	
	private static final long serialVersionUID = 6374381828722046732L;
	private final transient Cookie cookie;
	private transient BasicClientCookie clientCookie;
	
	public SerializableCookie(Cookie cookie) {
		this.cookie = cookie;
	}
	
	/**
	 * This method is used to get the Cookie object for every serializable objects in the PersistentCookieStore
	 * @return cookie
	 */
	public Cookie getCookie() {
		// After deserialization the final transient cookie field is null, so the cookie rebuilt in
		// readObject is returned instead.
		Cookie bestCookie = this.cookie;
		if (clientCookie != null) {
			bestCookie = clientCookie;
		}
		return bestCookie;
	}
	
	/**
	 * This method makes all the cookies serializable for saving in PersitentCookieStore
	 * @param out
	 * @throws IOException
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		// Fields are written in a fixed order (name, value, comment, domain, expiry, path,
		// version, secure). readObject must read them in exactly this order, or stored cookies are
		// read back misaligned.
		out.writeObject(cookie.getName());
		out.writeObject(cookie.getValue());
		out.writeObject(cookie.getComment());
		out.writeObject(cookie.getDomain());
		out.writeObject(cookie.getExpiryDate());
		out.writeObject(cookie.getPath());
		out.writeInt(cookie.getVersion());
		out.writeBoolean(cookie.isSecure());
	}
	
	/**
	 * This method makes all the cookies Serializable that are read from the PersistentCookieStore
	 * @param in
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		String name = (String)in.readObject();
		String value = (String)in.readObject();
		clientCookie = new BasicClientCookie(name, value);
		clientCookie.setComment((String)in.readObject());
		clientCookie.setDomain((String)in.readObject());
		clientCookie.setExpiryDate((Date)in.readObject());
		clientCookie.setPath((String)in.readObject());
		clientCookie.setVersion(in.readInt());
		clientCookie.setSecure(in.readBoolean());
	}
}
