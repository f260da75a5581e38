/*
 * Builds an in-memory list of annotation notes and a tag index over them. reload first queries the
 * content provider for course entries, which seed searchTags, searchTagsList and coursesList. It
 * then reads every row of annotations_table, decodes each row's content blob according to its
 * type, and keeps the notes that have non-empty text. Each kept note's list position is filed
 * under its matching course and under up to three path levels of its uri. Callers get a copy of
 * the loaded notes through getBookMarks, while sortListDate and addDummyBookmarks reorder or
 * replace that list in place.
 */
package com.altelin.ignitor.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.altelin.android.content.annotations.data.AnnotationsSQLiteHelper;
import com.altelin.android.lib.pojos.ContentLogicalEntry;
import com.altelin.android.lib.utils.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Notes {
	/**
	 * Maps a course uri or an accumulated path key to an object holding "name" and a "list_index"
	 * array of positions into the loaded notes; reload rebuilds it from scratch.
	 */
	public HashMap<String, JSONObject> searchTags = new HashMap<String, JSONObject>();
	/**
	 * Holds one {name, contenturi} entry per key, in the order keys are first created, after the
	 * "All Subjects" entry that the constructor and reload both put at index 0.
	 */
	public ArrayList<JSONObject> searchTagsList = new ArrayList<JSONObject>();
	private Context context;
	private String _DB_NAME = "/data/data/com.altelin.android.content.manager/annotations.db";
	/**
	 * Course uris from the provider query, without duplicates; reload tests each note's uri
	 * against them in this order.
	 */
	public ArrayList<String> coursesList = new ArrayList<String>();
	private List<Note> data = null;
	
	public void recover() {
		
	}
	
	public Notes(Context context) {
		this.context = context;
		// Starts empty, so getBookMarks returns an empty copy until reload has run.
		this.data = new ArrayList<Note>();
		this._DB_NAME = "/data/data/"+ context.getPackageName()+ "/annotations.db";
		try
		{
			JSONObject tag = new JSONObject();
			tag.put("name", "All Subjects");
			tag.put("contenturi", "All Books");
			this.searchTagsList.add(tag);
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public void reload()
	{
		// The tag index is rebuilt before the annotations database is opened, so if opening fails
		// the tags are new but data still holds the previous notes.
		coursesList.clear();
		searchTags.clear();
		this.searchTagsList.clear();
		try
		{
			JSONObject tag = new JSONObject();
		    tag.put("name","All Subjects");
			tag.put("contenturi", "All Books");
			this.searchTagsList.add(tag);
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
		try
		{
			// Only entries whose uri starts with "/Curriculum/Content/" and whose class is
			// "academic-class" count as courses; a repeated uri is skipped, so its first name
			// wins.
			Cursor cor = context.getContentResolver().query(ContentLogicalEntry.CONTENT_URI, new String[] {"uri", "name"},
					"uri like ? and class=?", new String[] { "/Curriculum/Content/%" , "academic-class"},null);
			if (cor != null)
			{
				if (cor.moveToFirst())
				{
					do {
						String contenturi = cor.getString(0);
						String name = cor.getString(1);
						if (!searchTags.containsKey(contenturi))
						{
							if (!coursesList.contains(contenturi))
								coursesList.add(contenturi);
							JSONObject school = new JSONObject();
							school.put("name", name);
							// Starts empty here; positions of matching notes are appended during
							// the annotation pass below.
							school.put("list_index",new JSONArray());
							searchTags.put(contenturi, school);
							JSONObject tag = new JSONObject();
							tag.put("name", name);
							tag.put("contenturi", contenturi);
							searchTagsList.add(tag);
						}
					} while (cor.moveToNext());
				}
				cor.close();
			}
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}

		SQLiteDatabase db = new AnnotationsSQLiteHelper(context).getReadableDatabase();
		if (db == null)
		{
			Log.e("", "Failed to open database");
			return;
		}
		// Notes are collected into a fresh list and swapped in at the end; after an exception in
		// the loop, the notes read up to that point still replace data.
		List<Note> datal = new ArrayList<Note>();
		Cursor cursor = null;
        try {
			cursor = db.rawQuery("Select * from annotations_table ",
					null);
			if (cursor != null)
				cursor.moveToFirst();
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					// Every path through the loop body has to reach moveToNext, which is why the
					// skip branches below call it before continue.
					while (cursor.isAfterLast() == false) {
						Note bm = new Note();
						String content_uri = cursor.getString(cursor
								.getColumnIndex("content_uri"));
						bm.setContentURI(content_uri);
						int type = cursor.getInt(cursor
								.getColumnIndex("type"));
						// Rows of type 4 are never decoded, kept or tagged.
						if (type == 4) {
							cursor.moveToNext();
							continue;
						}
						bm.setType(type);
						bm.page_no = cursor.getInt(cursor
								.getColumnIndex("page_no"));

						byte[] content = cursor.getBlob(cursor
								.getColumnIndex("content"));

						long updationDate = 0, creationDate = 0;

						int id = cursor.getInt(cursor.getColumnIndex("_id"));

						bm.setId(id);
						
						DataInputStream in = null;
						ByteArrayInputStream bais = null;
						try {
							bais = new ByteArrayInputStream(content);
							in = new DataInputStream(bais);
							// Each blob starts with two longs, creation then update. Type 0 then
							// holds the text as one UTF string, type 5 two floats, a user name and
							// the text, and types 1, 2 and 3 a user name and the text. Other types
							// read nothing from the blob.
							if (bm.getType() == 0) {

								try {
									creationDate = in.readLong();
									updationDate = in.readLong();
									bm.setCreationDate(creationDate);

									bm.setUpdationDate(updationDate);
									String text = in.readUTF();
									bm.setText(text);

								} catch (IOException e) {
									// A short or malformed blob stops here, so the dates may
									// already be set while the text is not.
									e.printStackTrace();
								}
							} else if (bm.getType() == 5) {
								String userName = "";
								float xPos = 0;
								float yPos = 0;
								try {
									creationDate = in.readLong();
									 updationDate =
											 in.readLong();
									bm.setCreationDate(creationDate);
									bm.setUpdationDate(updationDate);
									xPos = in.readFloat(); 
									yPos = in.readFloat();
									userName = in.readUTF();
									String text = in.readUTF();
									bm.setText(text);
								} catch (IOException e) {
									e.printStackTrace();
								}
							} else if (bm.getType() == 1
									|| bm.getType() == 3
									|| bm.getType() == 2) {

								try {
									creationDate = in.readLong();
									 updationDate =
											 in.readLong();
									bm.setCreationDate(creationDate);
									bm.setUpdationDate(updationDate);
									String userName = in.readUTF();
									String text = in.readUTF();
									bm.setText(text);
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							in.close();
							bais.close();

						} catch (Exception e) {

							e.printStackTrace();

						}
						// Only notes with non-empty text are kept and tagged; equalsIgnoreCase("")
						// serves purely as an emptiness test.
						if (bm.getText() != null && !bm.getText().equalsIgnoreCase("")) {
							datal.add(bm);
							
							// A note without a content uri stays in the list but gets no tags, so the notes
							// after it are still read.
							if (bm.getContentURI() == null) {
								cursor.moveToNext();
								continue;
							}
							String contenturi = bm.getContentURI();
							String contenturicomp = "";
							// The first course uri contained in the note's uri wins, and that
							// prefix plus "/" is stripped. For example, course
							// "/Curriculum/Content/A" and note ".../A/B/C/D" leave "B/C/D". If
							// nothing matches, contenturicomp is left as "".
							for (int n=0;n < coursesList.size();n++)
							{
								contenturicomp = coursesList.get(n);
								// On a match, the course's list_index receives datal.size(), taken
								// after the add and so one more than the note's position: the
								// first kept note records 1.
								if (contenturi.contains(contenturicomp))
								{
									contenturi = contenturi.replace(contenturicomp+"/", "");
									((JSONArray)searchTags.get(contenturicomp).getJSONArray("list_index")).put(datal.size());
									break;
								}
								contenturicomp = "";
							}
							// Up to three leading segments of the remainder become keys, each
							// built on the previous one. With the remainder "B/C/D" from the
							// example above, the keys are "/Curriculum/Content/A/B", ".../A/B/C"
							// and ".../A/B/C/D", and each receives the same datal.size(). When no
							// course matched, the prefix starts empty and a leading "/" yields an
							// empty first segment, so the first key is "/".
							String tag[] = contenturi.split("/");
							int initInt = tag.length;
							if (initInt > 3)
								initInt = 3;
							for (int i = 0; i < initInt; i++) {
								contenturicomp+= "/" + tag[i];
								if (!searchTags.containsKey(contenturicomp))
								{
									// A new key's tag is named after its last segment only, so
									// tags under different courses can share a name while their
									// contenturi values differ.
									JSONObject jo = new JSONObject();
									jo.put("name", tag[i]);
									JSONArray ja = new JSONArray();
									ja.put(datal.size());
									jo.put("list_index", ja);
									searchTags.put(contenturicomp, jo);
									
									JSONObject tag1 = new JSONObject();
									tag1.put("name", tag[i]);
									tag1.put("contenturi", contenturicomp);
									searchTagsList.add(tag1);
								} else
								{
									JSONArray ja = (JSONArray)searchTags.get(contenturicomp).getJSONArray("list_index");
									ja.put(datal.size());
								}
							}
						}
						cursor.moveToNext();
					}

				}
			}
		} catch (Exception e) {
			Log.e("", "Failed to get annotations");
		} finally
		{
			// The cursor and database are closed even after an exception, and data is assigned
			// only after that.
			if (cursor != null)
			{
				cursor.close();
			}
			db.close();
		}

		// data is replaced rather than cleared, so copies already returned by getBookMarks keep
		// the old notes.
		data = datal;
	}

	public List<Note> getBookMarks() {
		// The returned list is new, so callers may change it without touching data; the Note
		// objects themselves are shared.
		List<Note> datal = new ArrayList<Note>();
		synchronized (data) {
			datal.addAll(data);
		}
		return datal;
	}

	public void sortListDate(String orderDate) {
		// Sorts data in place. orderDate "inc" in any case gives ascending update dates within a
		// book, and any other value gives descending dates.
		Collections.sort(data, new SortDate(orderDate));
	}

	/**
	 * The type parameter named Note hides the data class of the same name inside this class, which
	 * is why the comparator spells that class out in full.
	 */
	public class SortDate<Note> implements Comparator<com.altelin.ignitor.data.Note> {

		String order = "inc";

		public SortDate(String orderDate) {
			order = orderDate;
		}

		@Override
		public int compare(com.altelin.ignitor.data.Note arg0, com.altelin.ignitor.data.Note arg1) {
			// Books whose names match ignoring case are ordered by update date; otherwise the
			// case-sensitive compareTo of the names decides. For update dates 5 and 9 with "inc",
			// the pair returns -1 and 5 sorts first; with any other order the same pair returns 1
			// and 9 sorts first.
			if (arg0.getBookName().equalsIgnoreCase(arg1.getBookName())) {
				if (order.equalsIgnoreCase("inc")) {

					if (arg0.getUpdationDate() == arg1.getUpdationDate())
					return 0;

					if (arg0.getUpdationDate() > arg1.getUpdationDate())
					return 1;

					return -1;
				} 
					if (arg1.getUpdationDate() == arg0.getUpdationDate())
						return 0;

					if (arg1.getUpdationDate() > arg0.getUpdationDate())
						return 1;

					return -1;
				
			} 
				return arg0.getBookName().compareTo(arg1.getBookName());
			
			
		}
	}

	/**
	 * Replaces the loaded notes with four fixed notes in two books and sorts them ascending, so
	 * both "Book 1" notes come before both "Book 2" notes.
	 */
	public void addDummyBookmarks() {
		data.clear();
		Note bookmark = new Note();
		bookmark.setBookName("Book 1");
		bookmark.setText("Bookmark1ASDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDD");
		bookmark.setSectionName("Chapter1");
		bookmark.setCreationDate(1357842600000L);
		bookmark.setUpdationDate(1357896000000L);
		data.add(bookmark);
		bookmark = new Note();
		bookmark.setBookName("Book 1");
		bookmark.setText("Bookmark2");
		bookmark.setSectionName("Topic2");
		bookmark.setCreationDate(1383071400000L);
		bookmark.setUpdationDate(1383106500000L);
		data.add(bookmark);
		bookmark = new Note();
		bookmark.setBookName("Book 2");
		bookmark.setText("Bookmark3");
		bookmark.setSectionName("Chapter1");
		bookmark.setCreationDate(1383157800000L);
		bookmark.setUpdationDate(1383215400000L);
		data.add(bookmark);
		bookmark = new Note();
		bookmark.setBookName("Book 2");
		bookmark.setText("Bookmark4");
		bookmark.setSectionName("Topic2");
		bookmark.setCreationDate(1383647400000L);
		bookmark.setUpdationDate(1383654600000L);
		data.add(bookmark);

		sortListDate("inc");

	}

}
