/*
 * Turns a rules JSON file into a map from element guid to action for the current user and book.
 * prepareData starts ReadTestResultsDb, which reads the user's test percentages per uri off the
 * main thread and stores them in uriTestResMap when it finishes. getGuidActionMap runs
 * parseRulesJson on the inherited filePath and returns guidActionMap as it stands afterwards;
 * startEvaluating fills that map, giving each element whose conditions hold its own action and
 * every other element hide.
 */
package com.altelin.ignitor;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.altelin.android.lib.pojos.TestResultEntry;
import com.altelin.ignitor.application.ContentItem;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

// class for parsing the rules that decide, based on certain conditions, which action applies to each element
public class RulesParser extends BaseJSONparser {

	/**
	 * Stays null until ReadTestResultsDb finishes and onPostExecute stores its result on the main
	 * thread.
	 */
	private HashMap<String, ArrayList<Integer>> uriTestResMap;
	/**
	 * Repeated calls to getGuidActionMap reuse this map, so entries from an earlier parse stay
	 * unless overwritten.
	 */
	private HashMap<String, String> guidActionMap = new HashMap<String, String>();

	public RulesParser(String userId, String currentBookId, Context mContext,
			HashMap<String, ContentItem> editorGuidMap) {
		super(currentBookId, mContext, userId, editorGuidMap);
	}

	HashMap<String, String> getGuidActionMap() {
		parseRulesJson(filePath);
		return guidActionMap;
	}

	@Override
	protected void prepareData() {
		new ReadTestResultsDb().execute(userId, currentBookId);
	}

	void startEvaluating(JSONArray elementJsonArray) {
		// A JSONException on one element is logged and only that element is skipped. A guid seen
		// twice keeps whichever action came last; for example g1 with action show becomes g1 to
		// show when its conditions pass and g1 to hide when they fail.
		for (int i = 0; i < elementJsonArray.length(); i++) {
			try {
				String guid;
				if (isConditionsSatisfied(elementJsonArray.getJSONObject(i))) {
					String action = elementJsonArray.getJSONObject(i).getString(
							"action");
					guid = elementJsonArray.getJSONObject(i).getString("guid");
					storeActionInMap(guid, action);

				} else {
					guid = elementJsonArray.getJSONObject(i).getString("guid");
					storeActionInMap(guid, "hide");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	protected void storeActionInMap(String... params) {
		// Expects the guid first and the action second; only those two arguments are used.
		guidActionMap.put(params[0], params[1]);
	}

	/*
	 * Async class to read the Test Results DB and fill in the data necessary to
	 * compare
	 */
	class ReadTestResultsDb extends
			AsyncTask<String, Void, HashMap<String, ArrayList<Integer>>> {

		@Override
		protected HashMap<String, ArrayList<Integer>> doInBackground(
				String... params) {
			String userId = params[0];
			String bookId = params[1];
			String[] projection = new String[] { "uri",
					"percentage" };
			// Filters rows by user and book; the ascending last_modified order puts each uri's
			// percentages oldest first.
			String selection = "user_id LIKE ? and bookid LIKE ?" ;
			String[] selectionArgs = new String[] { userId, bookId };
			String sortOrder = "last_modified ASC";
			Cursor cursor = mContext.getContentResolver().query(
					TestResultEntry.CONTENT_URI, projection, selection,
					selectionArgs, sortOrder);
			// the map that has all test results, used for determining the rules
			HashMap<String, ArrayList<Integer>> uriTestResMap = new HashMap<String, ArrayList<Integer>>();
			try {
			// A null or empty cursor returns an empty map; moveToFirst is needed before the
			// do-while reads the first row.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					String uri = cursor.getString(0);
					String percentage = cursor.getString(1);
					// Percentages are read as text, parsed as float and truncated toward zero, so
					// 87.9 becomes 87 and a padded 45 stays 45 after trim.
					Integer percentageInt = (int)Float.parseFloat(percentage.trim());
					if (uriTestResMap.containsKey(uri)) {
						uriTestResMap.get(uri).add(percentageInt);
					} else {
						ArrayList<Integer> percentageList = new ArrayList<Integer>();
						percentageList.add(percentageInt);
						uriTestResMap.put(uri, percentageList);
					}
				} while (cursor.moveToNext());
			}
			} finally {
				// The cursor is closed in finally so it is released even if reading a row throws.
				if (cursor != null) {
					cursor.close();
				}
			}
			return uriTestResMap;
		}
		@Override
		protected void onPostExecute(HashMap<String, ArrayList<Integer>> result) {
			super.onPostExecute(result);
			uriTestResMap = result;
		}
	}
}
