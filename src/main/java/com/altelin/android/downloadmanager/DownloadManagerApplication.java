/*
 * Holds the app-wide in-memory download and execution queues. Both are ordered by updated_at
 * ascending, so peek and poll return the entry with the smallest value first. Queue services reach
 * the queues through the application object. Inserts skip any entry the queue already contains by
 * equals. A content observer on the DownloadEntry URI restarts both queue services whenever that
 * data changes.
 */
package com.altelin.android.downloadmanager;

import android.app.Application;
import android.content.Intent;
import android.database.ContentObserver;

import com.altelin.android.lib.pojos.DownloadEntry;

import java.util.Comparator;
import java.util.PriorityQueue;

public class DownloadManagerApplication extends Application{

	/**
	 * Both queues share the same ordering. The capacity of 11 is only an initial size, and the
	 * queues grow as needed.
	 */
	private PriorityQueue<DownloadEntry> downloadQueue = new PriorityQueue<DownloadEntry>(11, new MyIntComparable());
	private PriorityQueue<DownloadEntry> executionQueue = new PriorityQueue<DownloadEntry>(11, new MyIntComparable());

	@Override
	public void onCreate() {
		super.onCreate();

		try {
			MyContentObserver observer = new MyContentObserver();
			// Passing true means changes to URIs beneath CONTENT_URI also notify the observer. If
			// registration throws, the error is printed and the app runs without the observer.
			getContentResolver().registerContentObserver(DownloadEntry.CONTENT_URI, true, observer);
		}
		catch(Exception e) {
			e.printStackTrace();
		}

	}

	public int downloadQueueSize() {
		return downloadQueue.size();
	}

	public int executionQueueSize() {
		return executionQueue.size();
	}

	public void insertDownloadElement(DownloadEntry downloadEntry) {
		// contains scans the whole queue using equals, so a duplicate insert costs linear time and
		// is silently dropped.
		if (!downloadQueue.contains(downloadEntry)) {
			downloadQueue.add(downloadEntry);
		}
	}

	public DownloadEntry downloadQueuePeek() {
		return downloadQueue.peek();
	}

	public DownloadEntry downloadQueuePoll() {
		return downloadQueue.poll();
	}

	public boolean isDownloadQueueEmpty() {
		return downloadQueue.isEmpty();
	}

	public void insertExecutionElement(DownloadEntry downloadEntry) {
		if (!executionQueue.contains(downloadEntry)) {
			executionQueue.add(downloadEntry);
		}
	}

	public DownloadEntry executionQueuePeek() {
		return executionQueue.peek();
	}
	
	public DownloadEntry executionQueuePoll() {
		return executionQueue.poll();
	}

	public boolean isExecutionQueueEmpty() {
		return executionQueue.isEmpty();
	}

	private class MyIntComparable implements Comparator<DownloadEntry>  {

	    @Override
	    public int compare(DownloadEntry left, DownloadEntry right) {
	      // Compares instead of subtracting, so large values cannot overflow. For example,
	      // updated_at 5 against 9 gives -1, so the entry with 5 is polled first.
	      return left.updated_at > right.updated_at ? 1 : (left.updated_at == right.updated_at ? 0 : -1);
	    }

	}

	class MyContentObserver extends ContentObserver {
		public MyContentObserver() {
			super(null);

		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);

			// Any data change sends two intents, first to start the download queue and then to
			// start the execution queue, both scoped to this app's package.
			Intent intent = new Intent();
			intent.setAction("com.schand.mystudygear.com.altelin.start.download.queue");
			intent.setPackage(getPackageName());
			startService(intent);	
			
			intent = new Intent();
			intent.setAction("com.schand.mystudygear.com.altelin.start.execution.queue");
			intent.setPackage(getPackageName());
			startService(intent);
		}

	}

	
}
