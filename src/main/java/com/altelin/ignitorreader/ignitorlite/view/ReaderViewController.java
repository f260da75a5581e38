package com.altelin.ignitorreader.ignitorlite.view;

import android.app.Activity;

import com.altelin.ignitorreader.ignitorlite.epub.ViewHolder;

/**
 * Holds the reader screen's views, looked up once from the activity's content view.
 */
public class ReaderViewController {

	public final ViewHolder viewHolder;

	public ReaderViewController(Activity activity) {
		viewHolder = new ViewHolder(activity);
	}
}
