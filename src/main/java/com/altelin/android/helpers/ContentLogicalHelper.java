/*
 * Holds one row of content metadata copied column by column from a Cursor, and renders it as JSON
 * through Gson in toString.
 */
package com.altelin.android.helpers;

import android.database.Cursor;

import com.altelin.android.constants.FileType;
import com.google.gson.Gson;

public class ContentLogicalHelper {
	public String guid;
	public String targetGuid;
	public String src;
	public String bookId;
	public String parentGuid;
	public boolean isStreamable;
	public FileType fileType;
	public String uri;
	public String classType;
 
	public ContentLogicalHelper(){
		
	}
	/**
	 * Needs all nine named columns; getColumnIndexOrThrow throws IllegalArgumentException when any
	 * is missing. The cursor must already be on a row.
	 */
	public ContentLogicalHelper(Cursor cursor){
		guid = cursor.getString(cursor.getColumnIndexOrThrow("guid"));
		targetGuid = cursor.getString(cursor.getColumnIndexOrThrow("target_guid"));
		src = cursor.getString(cursor.getColumnIndexOrThrow("src"));
		bookId = cursor.getString(cursor.getColumnIndexOrThrow("book_id"));
		parentGuid = cursor.getString(cursor.getColumnIndexOrThrow("parent_guid"));
		// The flag is stored as text, so only the exact string "true" gives true. A null value in
		// this column throws NullPointerException.
		isStreamable = (cursor.getString(cursor.getColumnIndexOrThrow("is_streamable")).equals("true"));
		fileType = FileType.getEnum(cursor.getString(cursor.getColumnIndexOrThrow("file_type")));
		uri = cursor.getString(cursor.getColumnIndexOrThrow("uri"));
		classType = cursor.getString(cursor.getColumnIndexOrThrow("class"));
	}
	
	/**
	 * Gson serialises every field, including nulls skipped by default, so the output reflects
	 * whatever the constructor filled.
	 */
	public String toString(){
        Gson gson = new Gson();
        return gson.toJson(this, ContentLogicalHelper.class);			
	}
}
