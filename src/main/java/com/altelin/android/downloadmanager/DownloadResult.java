package com.altelin.android.downloadmanager;

/**
 * Where a download reports its state: a notification shown, its progress, and its dismissal.
 */
interface DownloadResult {

	void newNotification(String message);

	void updateDownloadedSize(long downloadedSize, long totalSize, String currentFile);

	void startNotification(int progress);

	void dismissNotification();
}
