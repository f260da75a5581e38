package com.altelin.content.syncmanager;

/**
 * One app update in the portal's answer to the update check ("apps"): the apk to download.
 */
public class ApkDownloadEntry {
	public String file_hash;
	public String file_name;
	public long file_size;
	public String file_url;
}
