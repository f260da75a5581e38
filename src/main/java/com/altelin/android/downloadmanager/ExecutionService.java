package com.altelin.android.downloadmanager;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.os.IBinder;

import com.altelin.android.content.providers.BookDetailsContentProvider;
import com.altelin.android.lib.pojos.DownloadEntry;
import com.altelin.android.lib.utils.Log;
import com.altelin.android.lib.utils.Utils;
import com.altelin.android.lib.utils.ZipUtils;
import com.altelin.index.crawler.IndexCrawler;
import com.altelin.ignitor.application.IgnitorApplication;

import java.io.File;
import java.util.Arrays;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Runs the step that follows a download for each entry of the application's execution queue
 * (filled by ExecutionQueue with the rows in status "execution"): a package is unpacked into its
 * extract folder (an asset's or book's package then indexed), an .apk is installed through the
 * device manager. The row then becomes "downloaded", or "execution failed".
 */
public class ExecutionService extends Service {

	private static final String TAG = "ExecutionService";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final IgnitorApplication application = (IgnitorApplication) getApplication();
		new Thread() {
			@Override
			public void run() {
				DownloadEntry entry;
				while ((entry = application.executionQueuePoll()) != null) {
					execute(entry);
				}
				stopSelf();
			}
		}.start();
		return START_NOT_STICKY;
	}

	private void execute(DownloadEntry entry) {
		File file = new File(entry.destination_dir, entry.download_file_name);
		boolean done = false;
		if (Utils.isPackage(entry.download_file_name)) {
			String target = entry.extract_des_dir != null ? entry.extract_des_dir : entry.destination_dir;
			done = ZipUtils.unzip(file.getAbsolutePath(), target);
			// an asset or book package AssetManager queued is entered in the dynamic content, where its lookups find it
			if (done && "online_asset".equalsIgnoreCase(entry.download_content_type)) {
				new IndexCrawler(this).crawlOnlineAsset(false, true, target, entry.extras);
			} else if (done && "package_asset".equalsIgnoreCase(entry.download_content_type)) {
				new IndexCrawler(this).crawlPackageAsset(false, true, target, entry.extras);
			} else if (done && "com.altelin.android.books.updated".equals(entry.broadcastIntent)) {
				File book = new File(target);
				index(book);
				// the book (its package named after it) now lies in the books folder: its details say so, as the
				// screens' updateBookDetails do for a book found there, so its bookpackage.json is read
				ContentValues path = new ContentValues();
				path.put("book_path", book.getParent() + File.separator);
				getContentResolver().update(BookDetailsContentProvider.CONTENT_URI, path, "book_id=?", new String[] { book.getName() });
			}
		} else if (entry.download_file_name.endsWith(".apk")) {
			done = new com.altelin.app.devicemanager.MDMHelper(this).installOrUpdate(file.getAbsolutePath()).isSuccess();
		}
		Log.e(TAG, "executed " + entry.download_file_name + ": " + done);
		ContentValues values = new ContentValues();
		values.put("status", done ? "downloaded" : "execution failed");
		getContentResolver().update(DownloadEntry.CONTENT_URI, values, "_id=?", new String[] { entry.id + "" });
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.altelin.download.finished"));
	}

	/**
	 * Enters each item of an unpacked book (a folder holding its info.json) in the dynamic content,
	 * folders in name order (the rows' order is the contents' order); an item's parent path ends
	 * with a separator, as the screens join it to the item's src.
	 */
	private void index(File dir) {
		if (new File(dir, IndexCrawler.INFO_JSON_NAME).exists()) {
			new IndexCrawler(this).crawl(false, true, dir.getAbsolutePath() + File.separator, null);
		}
		File[] children = dir.listFiles();
		if (children != null) {
			Arrays.sort(children);
			for (File child : children) {
				if (child.isDirectory()) {
					index(child);
				}
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
