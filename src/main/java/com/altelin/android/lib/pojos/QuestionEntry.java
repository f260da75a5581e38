/*
 * Maps rows of the questiontable table, served under two provider authorities, to Serializable
 * question objects and back. getQuestionsNormal and getQuestionsOpenFormat run the same query with
 * PROJECTION_ALL against CONTENT_URI and CONTENT_URI_OPENFORMAT respectively, building each object
 * with the twelve-value constructor. getContentValues turns an object back into a map of those
 * same twelve columns. The two sources share the table name and column mapping and differ only in
 * authority.
 */
package com.altelin.android.lib.pojos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

public class QuestionEntry implements Serializable {
 
	private static final long	serialVersionUID	= 4378479475119311257L;
	
	/**
	 * All twelve columns, the set both readers request and getContentValues writes. PROJECTION is
	 * a nine-column subset without last_modified, edit and extras2.
	 */
	public static String		PROJECTION_ALL[]	=
													new String[] { "question_no", "status",
															"uri", "last_modified", "skills", "difficulty", "score", "extras1","extras2","edit","answer","uid" };
	public static String		PROJECTION[]		=
													new String[] { "question_no", "status",
															"uri", "skills", "difficulty","score","extras1","answer","uid" };
	
	private static final String	TABLE_NAME			= "questiontable";
	private static final String	AUTHORITY			= "com.schand.mystudygear.com.altelin.common.app.assessment.contentproviders.questiontablecontentprovider";
	private static final String AUTHORITY_OPENFORMAT= "com.altelin.common.app.assessment.contentproviders.questiontablecontentprovider";
	
	public static final Uri		CONTENT_URI			= Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
	public static final Uri		CONTENT_URI_OPENFORMAT = Uri.parse("content://" + AUTHORITY_OPENFORMAT + "/" + TABLE_NAME);
	
	/**
	 * Status is stored as plain text, so a status compared against these constants must match them
	 * exactly, case included.
	 */
	public static String		STATUS_1			= "Question_saved";
	public static String		STATUS_2			= "Question_deleted";

	public int					question_no;
	public String				status;
	public String				uri;
	public String				skills;
	public int					difficulty;
	public int					score;
	public String               extras1;
	/**
	 * Private and transient: left out of Java serialization and of Gson's toString, and reachable
	 * only through the constructors and getContentValues.
	 */
	private transient long				last_modified;
	public String               answer;
	public String 				uid;
    public String               edit;
    public String               extras2;
    
	
	public QuestionEntry() {
	}
	/**
	 * Row constructor used by both readers; last_modified is taken as stored rather than stamped.
	 */
	public QuestionEntry(String uid,int question_no,String uri,String skills,int difficulty,int score,String status,String edit,long last_modified,String answer,String extras1,String extras2){
	   this.uid=uid;
	   this.question_no=question_no;
		this.uri=uri;
		this.skills=skills;
		this.difficulty=difficulty;
		this.score=score;
		this.status=status;
		this.edit=edit;
		this.last_modified=last_modified;
		this.answer=answer;
		this.extras1=extras1;
		this.extras2=extras2;
		}
	/**
	 * Creates a fresh question stamped with the current epoch second, with edit and extras2 left
	 * null. Its argument order differs from the row constructor: uri comes before status, and uid
	 * comes last.
	 */
	public QuestionEntry(int question_no, String uri,String status,String skills,int difficulty,int score,String extras1,String answer,String uid) {
		this.question_no = question_no;
		this.status = status;
		this.uri = uri;
		this.skills=skills;
		this.difficulty=difficulty;
		this.score=score;
		this.extras1=extras1;
		
		this.last_modified = Calendar.getInstance().getTimeInMillis()/1000;
		this.answer=answer;
		this.uid=uid;

	}
	

	/**
	 * Writes all twelve columns, putting null fields as null values, so an update with this map
	 * sends nulls for anything the object leaves unset.
	 */
	public static ContentValues getContentValues (QuestionEntry question) {
		ContentValues values = new ContentValues();
		values.put("question_no", question.question_no);
		values.put("status", question.status);
		values.put("uri", question.uri);

		values.put("skills", question.skills);
		values.put("difficulty", question.difficulty);
		values.put("score", question.score);
	
		
		values.put("last_modified", question.last_modified);
		values.put("answer",question.answer);
		values.put("uid",question.uid);
		values.put("edit", question.edit);
		values.put("extras1", question.extras1);
		values.put("extras2", question.extras2);
		return values;
	}
	
	/**
	 * @param context
	 * @return all questions from the normal provider, or null if the query failed
	 */
	public static ArrayList<QuestionEntry> getQuestionsNormal (Context context) {

		// null means the resolver returned no cursor; an empty table gives an empty list.
		Cursor cursor = context.getContentResolver().query(CONTENT_URI, PROJECTION_ALL, null, null, null);
		if(cursor==null) 
			return null;
		ArrayList<QuestionEntry> questions_list = new ArrayList<QuestionEntry>();
		if(cursor.moveToFirst()) do {
		
			// Values follow the row constructor's order: uid, question_no, uri, skills,
			// difficulty, score, status, edit, last_modified, answer, extras1, extras2.
			QuestionEntry presentation = new QuestionEntry(cursor.getString(cursor.getColumnIndex("uid")),cursor.getInt(cursor.getColumnIndex("question_no")), cursor.getString(cursor
					.getColumnIndex("uri")), cursor.getString(cursor.getColumnIndex("skills")), cursor.getInt(cursor.getColumnIndex("difficulty")) , cursor.getInt(cursor
					.getColumnIndex("score")), cursor.getString(cursor
							.getColumnIndex("status")), cursor.getString(cursor
									.getColumnIndex("edit")), cursor.getLong(cursor
											.getColumnIndex("last_modified")), 
									cursor.getString(cursor
											.getColumnIndex("answer")),
											
											cursor.getString(cursor
													.getColumnIndex("extras1")),cursor.getString(cursor
															.getColumnIndex("extras2")));
			
			questions_list.add(presentation);
		} while (cursor.moveToNext());
		cursor.close();
		return questions_list;
	}
	
	public static ArrayList<QuestionEntry> getQuestionsOpenFormat (Context context) {

		// Same mapping as getQuestionsNormal, read from the open-format authority instead.
		Cursor cursor = context.getContentResolver().query(CONTENT_URI_OPENFORMAT, PROJECTION_ALL, null, null, null);
		if(cursor==null) 
			return null;
		ArrayList<QuestionEntry> questions_list = new ArrayList<QuestionEntry>();
		if(cursor.moveToFirst()) do {
		
			QuestionEntry presentation = new QuestionEntry(cursor.getString(cursor.getColumnIndex("uid")),cursor.getInt(cursor.getColumnIndex("question_no")), cursor.getString(cursor
					.getColumnIndex("uri")), cursor.getString(cursor.getColumnIndex("skills")), cursor.getInt(cursor.getColumnIndex("difficulty")) , cursor.getInt(cursor
					.getColumnIndex("score")), cursor.getString(cursor
							.getColumnIndex("status")), cursor.getString(cursor
									.getColumnIndex("edit")), cursor.getLong(cursor
											.getColumnIndex("last_modified")), 
									cursor.getString(cursor
											.getColumnIndex("answer")),
											
											cursor.getString(cursor
													.getColumnIndex("extras1")),cursor.getString(cursor
															.getColumnIndex("extras2")));
			
			questions_list.add(presentation);
		} while (cursor.moveToNext());
		cursor.close();
		return questions_list;
	}
	/**
	 * The JSON covers every non-transient instance field, so last_modified is omitted.
	 */
	@Override
	public String toString() {
		Gson gSon = new Gson();
		
		return gSon.toJson(this);
		
	}

}
