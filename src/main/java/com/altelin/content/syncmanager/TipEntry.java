package com.altelin.content.syncmanager;

import android.net.Uri;

/**
 * One tip delivered by the portal (its id and text); stored rows hold text and user_id.
 */
public class TipEntry {
	private static final String AUTHORITY = "com.schand.mystudygear.com.altelin.android.content.providers.tipscontentprovider";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/tips");

	public String m_id;
	public String message;
}
