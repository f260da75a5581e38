/*
 * Holds only constants: the content provider URI for the classes table and its column names, with
 * PROJECTION giving the column order for queries.
 */
package com.altelin.android.lib.pojos;

import android.net.Uri;

public class ClassEntry {
	private static final String TABLE_NAME = "classes";
	private static final String AUTHORITY = "com.schand.mystudygear.com.altelin.android.content.providers.classescontentprovider";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
	      + "/" + TABLE_NAME);

	public static final String _ID = "_id";
	public static final String USER_ID = "user_id";
	public static final String EDIT = "edit";
	public static final String DATE = "date";
	public static final String PERIOD = "period";
	public static final String SUBJECT_ID = "subject_id";
	public static final String LESSON = "lesson";
	public static final String DESCRIPTION = "description";
	/**
	 * _TYPE is not in PROJECTION, so queries that use PROJECTION do not return that column.
	 */
	public static final String _TYPE = "_type";

	public static String[] PROJECTION = new String[] { ClassEntry._ID, USER_ID,
	      EDIT, DATE, PERIOD, SUBJECT_ID, LESSON, DESCRIPTION };
}
