/*
 * Backs a list of mock tests, showing either the practice list or the institute list depending on
 * `mode`, with the newest entry first. For each row, `getView` looks up the stored result of the
 * latest non-paused attempt, works out the score and answer counts, and switches the row's buttons
 * between a not-attempted state and an attempted state. Taps on the name or on the take/review
 * buttons clear the item's new-content flag in the content provider and then go through
 * `launchFile`. `launchFile` resolves a full path, announces the launch by broadcast and starts
 * the assessment activity.
 */
package com.altelin.ignitor.fragments.assessment;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.content.providers.ContentDynamicContentProvider;
import com.altelin.android.lib.pojos.ContentPhysicalEntry;
import com.altelin.android.lib.pojos.TestResultEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.common.app.assessment.AssessmentApplicationActivity;
import com.altelin.ignitor.R;
import com.altelin.ignitor.application.ContentItem;
import com.altelin.ignitor.application.IgnitorApplication;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MockTestListViewAdapter extends ArrayAdapter<ContentItem>{
	
	public Context mContext;
	/**
	 * Selects the backing list: 0 uses `mockPracticeTestData` and 1 uses `mockInstituteTestData`;
	 * any other value makes the adapter empty.
	 */
	public int mode = 0;
	
	/**
	 * Both lists are public and assigned by callers, and the adapter reads them on every
	 * `getCount` and `getView`, so a caller must notify the adapter after replacing a list or
	 * changing `mode`.
	 */
	public ArrayList<ContentItem> mockPracticeTestData;
	
	public ArrayList<ContentItem> mockInstituteTestData;
	
	public MockTestListViewAdapter(Context con, int resId) {
		super(con, resId);
		mContext = con;
	}
	

	/**
	 * Overrides the `ArrayAdapter` count so the superclass's own item storage is never consulted;
	 * a null list for the current mode yields 0 rows.
	 */
	@Override
	public int getCount() {
		if(mode == 0 && mockPracticeTestData != null){
			return mockPracticeTestData.size();
		}
		
		if(mode == 1 && mockInstituteTestData != null) {
			return  mockInstituteTestData.size();
		}
		return 0;
	}
	
	// Items are shown in reverse order of the list
	public ContentItem getContentItemAtIndex(int index) {
		// Maps a row position onto the list from the end, for example with 5 items position 0
		// reads element 4 and position 4 reads element 0. A null list returns null, which
		// `getView` would then dereference.
		if(mode == 0 && mockPracticeTestData != null){
			return mockPracticeTestData.get(getCount() - index - 1);
		}
		
		if(mode == 1 && mockInstituteTestData != null) {
			return  mockInstituteTestData.get(getCount() - index - 1);
		}
		return null;
	}
	

	/**
	 * The name, take-test, review and score views are all found inside the recycled cell, so every
	 * per-item value (text, tags, listeners, visibility) must be reset here on each call.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
			View cellView = convertView;
			// One-time styling is applied only when a cell is inflated, because recycled cells
			// already carry it.
			if(cellView == null) {
				LayoutInflater inflator = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				cellView = inflator.inflate(R.layout.mock_list_view_cell, null);
				TextView nametxt = (TextView)cellView.findViewById(R.id.mock_list_cell_name);
				setAssetTextProperties(nametxt);
				drawAssetIcon((com.altelin.ui.TextView)cellView.findViewById(R.id.mock_list_cell_name));
				
				setTestScoresUI(cellView);
				
			}
			final ContentItem ci = getContentItemAtIndex(position);
			TextView nametxt = (TextView)cellView.findViewById(R.id.mock_list_cell_name);
			nametxt.setText(ci.getName());
			// The item is stored as a tag so the listener reads the item bound at click time
			// rather than the one captured when the listener was made.
			cellView.findViewById(R.id.mock_list_cell_name).setTag(ci);
			cellView.findViewById(R.id.mock_list_cell_name).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ContentItem currentItem = (ContentItem)v.getTag();
					// Clearing the flag in memory and then updating the provider row matched on
					// user, book and uri keeps the new badge from reappearing once the data is
					// reloaded.
					if(currentItem.isNewContent()){
						currentItem.setNewContent(false);
						ContentValues cv = getContentValues(currentItem);
						int userId = DeviceUtils.getUserID(mContext, "NEW_CONTENT");
						mContext.getContentResolver().update(ContentDynamicContentProvider.CONTENT_URI, cv,
								"user_id = ? and book_id = ? and uri =? ",
								  new String[] {"" + userId, currentItem.getBookId(), currentItem.getUri()});
					}
					((IgnitorApplication)mContext.getApplicationContext()).currentContextItem = currentItem;
					launchFile(currentItem.getFilePath(), currentItem.getUri(), currentItem.getType(), currentItem,false);
				}
			});
			
			// `drawTestScores` runs after this and installs its own take-test listener in both of
			// its branches, so the listener that handles taps on this button is the one set there;
			// the tag set here is still read by its not-attempted listener.
			cellView.findViewById(R.id.take_test_btn).setTag(ci);
			cellView.findViewById(R.id.take_test_btn).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ContentItem currentItem = (ContentItem)v.getTag();
					if(currentItem.isNewContent()){
						currentItem.setNewContent(false);
						ContentValues cv = getContentValues(currentItem);
						int userId = DeviceUtils.getUserID(mContext, "NEW_CONTENT");
						mContext.getContentResolver().update(ContentDynamicContentProvider.CONTENT_URI, cv,
								"user_id = ? and book_id = ? and uri =? ",
								  new String[] {"" + userId, currentItem.getBookId(), currentItem.getUri()});
					}
					((IgnitorApplication)mContext.getApplicationContext()).currentContextItem = currentItem;
					launchFile(currentItem.getFilePath(), currentItem.getUri(), currentItem.getType(), currentItem,false);
				}
			});
			
			// `INVISIBLE` rather than `GONE` keeps the badge's space, so row layout does not shift
			// between new and seen items.
			if(ci.isNewContent()){
				cellView.findViewById(R.id.mock_list_cell_new_alert).setVisibility(View.VISIBLE);
			}else{
				cellView.findViewById(R.id.mock_list_cell_new_alert).setVisibility(View.INVISIBLE);
			}
			// Result loading must run before drawing, because `drawTestScores` branches on the
			// attempted and show-scores flags that this call sets.
			updateTestResults(ci);
			drawTestScores(ci, cellView);
			return cellView;
		}
	
	private void drawAssetIcon(com.altelin.ui.TextView nametxt) {	
		nametxt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.toc_assessment_practice_tests, 0, 0, 0);
		nametxt.setCompoundDrawablePadding(10);
	}


	/**
	 * Only the new-content flag is written, so the provider update touches no other column.
	 */
	private ContentValues getContentValues(ContentItem ci) {
		ContentValues cv = new ContentValues();
		cv.put("is_new_content", ci.isNewContent());
		return cv;
	}

	/**
	 * Applies the base colours once per inflated cell; `drawTestScores` later overrides the review
	 * button's colours according to the attempt state.
	 */
	private void setTestScoresUI(View cellView) {
		LinearLayout testLayout = (LinearLayout)cellView.findViewById(R.id.mock_list_cell_score_header);
		// The score header's first child is expected to be the layout that holds every button
		// looked up below.
		LinearLayout buttonLayout = (LinearLayout)testLayout.getChildAt(0);
		buttonLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
		
		Button testStatusBtn = (Button)buttonLayout.findViewById(R.id.test_status);
		
		Button reviewBtn = (Button)buttonLayout.findViewById(R.id.review_btn);
		
		Button takeTestBtn = (Button)buttonLayout.findViewById(R.id.take_test_btn);
		
		Button scoreBtn = (Button)buttonLayout.findViewById(R.id.score_btn);
		
		Button correctBtn = (Button)buttonLayout.findViewById(R.id.correct_btn);
		
		Button wrongBtn = (Button)buttonLayout.findViewById(R.id.wrong_btn);
		
		Button naBtn = (Button)buttonLayout.findViewById(R.id.na_btn);
		
		LinearLayout scoreLayout = (LinearLayout)buttonLayout.findViewById(R.id.score_layout);
		
		
		testStatusBtn.setBackgroundColor(Color.TRANSPARENT);
		
		takeTestBtn.setBackgroundColor(Color.parseColor("#13b4d7"));
		takeTestBtn.setTextColor(Color.parseColor("#FFFFFF"));
		
		scoreLayout.setBackgroundColor(Color.parseColor("#13b4d7"));
		
		reviewBtn.setBackgroundColor(Color.parseColor("#13b4d7"));
		reviewBtn.setTextColor(Color.parseColor("#FFFFFF"));
		
		scoreBtn.setBackgroundColor(Color.parseColor("#f2f2f2"));
		
		correctBtn.setBackgroundColor(Color.parseColor("#FFFFFF"));
		wrongBtn.setBackgroundColor(Color.parseColor("#FFFFFF"));
		naBtn.setBackgroundColor(Color.parseColor("#FFFFFF"));
	}

	/**
	 * Only types that start with "assessment", apart from "assessment-quiz", read stored results.
	 * The query matches the item's uri against a fixed bookid argument and excludes rows whose
	 * edit column is "Paused". The flags are only ever set here, never cleared.
	 */
	private void updateTestResults(ContentItem contentItem) {
		if(!contentItem.getType().equalsIgnoreCase("assessment-quiz")){
			if(contentItem.getType().startsWith("assessment")){
				Cursor cursor = mContext.getContentResolver().query(TestResultEntry.CONTENT_URI, TestResultEntry.PROJECTION_ALL,
						"uri=? and bookid=? and edit <> ?", 
						new String[]{
							contentItem.getUri(),
							"00000000-0000-0000-0000-000000000000",
							"Paused"
						},
						null);
				if(cursor != null) {
					// `moveToLast` takes the final row of the result set as the attempt to
					// display; an empty result leaves the item marked not attempted.
					if(cursor.moveToLast()) {
						contentItem.setTestAttempted();
						contentItem.setFirstAttemptModifiedTime(cursor.getLong(cursor.getColumnIndex("last_modified")));
						setTestScoresInfo(contentItem, cursor);
					}
					cursor.close();
				}
			}
		}
	}

	/**
	 * Reads the timing rules from the row's extras1 JSON, where each missing key defaults to 0.
	 * When both delays are 0, or the JSON is absent or fails to parse, the item's existing
	 * show-scores flag is left as it is.
	 */
	private void setTestScoresInfo(ContentItem ci, Cursor cursor) {
		// Check if test results need to be shown or not
		String extras = cursor.getString(cursor.getColumnIndex("extras1"));
		if(extras != null && !extras.isEmpty()){
			try {
				JSONObject extrasJSON = new JSONObject(extras);
				int showScoresAfter = 0, showAnswersAfter = 0;
				if(extrasJSON.has("showScoresAfter")){
					showScoresAfter = extrasJSON.getInt("showScoresAfter");
				}
				if(extrasJSON.has("showAnswersAfter")){
					showAnswersAfter = extrasJSON.getInt("showAnswersAfter");
				}
				if(showScoresAfter > 0 || showAnswersAfter > 0){
					// Compares against the current time in seconds. For example, an attempted time
					// of 1000, a showScoresAfter of 600 and a current time of 1500 give 1600 <=
					// 1500, which is false, so the scores stay hidden. Only showScoresAfter
					// affects the result; showAnswersAfter only opens this check.
					ci.setShowTestScores(ci.getTestAttemptedTime() + showScoresAfter <= System.currentTimeMillis() / 1000);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		if(ci.showTestScores()){
			float score = cursor.getFloat(cursor.getColumnIndex("percentage"));
			ci.setProductiveUsage(score);
			// Reads column 3 by position, so the order of `TestResultEntry.PROJECTION_ALL` must
			// keep the question map there. Entries are separated by ";" and each entry's text
			// before the first "." is the question key.
			String questionsMapStr = cursor.getString(3);
			String[] questionIds = questionsMapStr.split(";");
			
			String questionAttemptDataStr = cursor.getString(cursor.getColumnIndex("questions_attempt_data"));
			int rightCount = 0, wrongCount = 0, naCount = 0;
			
			JSONObject qaDataJSON = new JSONObject();
			try {
				if(questionAttemptDataStr != null && !questionAttemptDataStr.equalsIgnoreCase(""))
					qaDataJSON = new JSONObject(questionAttemptDataStr);
				
				// Each key is looked up in the attempt-data JSON: 1 counts as right, 0 as wrong
				// and 2 as not answered, while other values and absent keys are skipped. For
				// example, "q1.a;q2.b" with {"q1":1,"q2":2} gives right 1, wrong 0, not answered
				// 1.
				for(int count = 0; count < questionIds.length; count++){
					String[] mapData = questionIds[count].split("\\.");
					if(qaDataJSON.has(mapData[0])){
						int result = qaDataJSON.getInt(mapData[0]);
						if(result == 1){
							rightCount++;
						}else if(result == 0){
							wrongCount++;
						}else if(result == 2){
							naCount++;
						}
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ci.setRightAnswersCount(rightCount);
			ci.setWrongAnswersCount(wrongCount);
			ci.setNaAnswersCount(naCount);
		}
	}

	private void drawTestScores(final ContentItem ci, View cellView) {
		LayoutInflater inflator = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout testLayout = (LinearLayout)cellView.findViewById(R.id.mock_list_cell_score_header);
		LinearLayout buttonLayout = (LinearLayout)testLayout.getChildAt(0);
		final Button testStatusBtn = (Button)buttonLayout.findViewById(R.id.test_status);
		final Button reviewBtn = (Button)buttonLayout.findViewById(R.id.review_btn);
		final Button takeTestBtn = (Button)buttonLayout.findViewById(R.id.take_test_btn);
		final Button scoreBtn = (Button)buttonLayout.findViewById(R.id.score_btn);
		final Button correctBtn = (Button)buttonLayout.findViewById(R.id.correct_btn);
		final Button wrongBtn = (Button)buttonLayout.findViewById(R.id.wrong_btn);
		final Button naBtn = (Button)buttonLayout.findViewById(R.id.na_btn);
		final LinearLayout scoreLayout = (LinearLayout)buttonLayout.findViewById(R.id.score_layout);
		
		// An attempted test hides the status label and offers a retake; the review button and
		// score strip appear only when the scores may be shown.
		if(ci.isTestAttempted()){
			testStatusBtn.setVisibility(View.GONE);
			takeTestBtn.setText("Re-Take Test");
			takeTestBtn.setEnabled(true);
			takeTestBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					launchFile(ci.getFilePath(), ci.getUri(), ci.getType(), ci,false);				
				}
			});
			
			if(!ci.showTestScores()){
				scoreLayout.setVisibility(View.GONE);
				reviewBtn.setVisibility(View.GONE);
			}else{
				scoreLayout.setVisibility(View.VISIBLE);
				reviewBtn.setVisibility(View.VISIBLE);
				
				reviewBtn.setText("Review Test");
				reviewBtn.setEnabled(true);
				reviewBtn.setBackgroundColor(Color.parseColor("#13b4d7"));
				reviewBtn.setTextColor(Color.parseColor("#FFFFFF"));
				reviewBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Passing true makes `launchFile` add the explanation extras, which it
						// does only for attempted items.
						launchFile(ci.getFilePath(), ci.getUri(), ci.getType(), ci,true);
					}
				});
				
				// The score and count buttons are disabled so they act as labels.
				scoreBtn.setText("Percentage - " + ci.getProductiveUsage() + "%");
				scoreBtn.setEnabled(false);
				
				correctBtn.setText(ci.getRightAnswersCount() + "");
				correctBtn.setEnabled(false);
				
				wrongBtn.setText(ci.getWrongAnswersCount() + "");
				wrongBtn.setEnabled(false);
				
				naBtn.setText(ci.getNaAnswersCount() + "");
				naBtn.setEnabled(false);
			}
		}else{
			scoreLayout.setVisibility(View.GONE);
			testStatusBtn.setVisibility(View.VISIBLE);
			testStatusBtn.setText("Not Attempted");
			testStatusBtn.setEnabled(false);
			
			reviewBtn.setText("Review");
			reviewBtn.setEnabled(false);
			reviewBtn.setBackgroundColor(Color.parseColor("#f2f2f2"));
			reviewBtn.setVisibility(View.GONE);
			takeTestBtn.setText("   Take Test   ");
			takeTestBtn.setEnabled(true);
			takeTestBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Reads the item from the tag set in `getView`, clears its flag in the
					// provider the same way the name tap does, and also clears the flag on the
					// captured item before launching.
					ContentItem currentItem = (ContentItem)v.getTag();
					if(currentItem.isNewContent()){
						currentItem.setNewContent(false);
						ContentValues cv = getContentValues(currentItem);
						int userId = DeviceUtils.getUserID(mContext, "NEW_CONTENT");
						mContext.getContentResolver().update(ContentDynamicContentProvider.CONTENT_URI, cv,
								"user_id = ? and book_id = ? and uri =? ",
								  new String[] {"" + userId, currentItem.getBookId(), currentItem.getUri()});
					}
					ci.setNewContent(false);
					launchFile(ci.getFilePath(), ci.getUri(), ci.getType(), ci,false);
				}
			});
		}
	}
	
	/**
	 * `id` is sent as both CONTENT_ID and the broadcast's LAUNCH_FILE_URI. `lauchAnalysisFile`
	 * requests the review mode.
	 */
	public void launchFile(String filePath,String id, String contentType, ContentItem ci,boolean lauchAnalysisFile) {
		
		// A stored path makes the catalog use the item's parent path; without one, the path comes
		// from the physical content entry's src and is cached on the item. If the lookup also
		// fails, the path stays null and the toast below ends the call.
		if(filePath != null && !filePath.isEmpty()){
			AltelinCatalog.getinstance().setContentItemPath(ci.getParentPath());
		}else{
			
			AltelinCatalog.getinstance().setContentItemPath(null);
			ContentPhysicalEntry cp = ContentPhysicalEntry.getContentPhysical(mContext, ci.getUri(), null, true);
			if(cp != null ){
				String path = cp.src;
				filePath= path;
				ci.setFilePath(filePath);
			}
		}
		if(filePath == null){
			Toast.makeText(mContext, "No application available", Toast.LENGTH_LONG).show();
			return;
		}
		// Relative paths are prefixed with the catalog's content path, for example "tests/a.html"
		// becomes the content path followed by "tests/a.html". Paths under "/data/data" and
		// weblink items are used unchanged.
		if(!filePath.startsWith("/data/data") && !ci.getType().equals("weblink"))
		{
			filePath = AltelinCatalog.getinstance().getContentPath() + filePath;
		}
		
		AltelinCatalog.getinstance().setPackage(ci.isPackage());
		Intent intent = new Intent(mContext, AssessmentApplicationActivity.class);
		
		intent.putExtra("CONTENT_ID",id);
		intent.putExtra("BOOK_ID",AltelinCatalog.getinstance().getCurrentBook().getBookId());
		intent.putExtra("from_toc", true);
		intent.putExtra("HAS_PASSWORD", false);
		intent.putExtra("content_type", ci.getType());
		// FIRST_ATTEMPT is sent only as false, so the activity sees no such extra for items that
		// have never been attempted.
		if(ci.isTestAttempted()){
			intent.putExtra("FIRST_ATTEMPT", false);
		}
		if(lauchAnalysisFile && ci != null && ci.isTestAttempted()){
			intent.putExtra("LAUNCH_EXPLANATIONS", true);
			intent.putExtra("LAST_MODIFIED", ci.getTestAttemptedTime());
		}
		intent.setData(Uri.parse(filePath));
		
		Intent intentTobroadCast = new Intent();
		intentTobroadCast.putExtra("LAUNCH_FILE_URI", id);
		intentTobroadCast.putExtra("LAUNCH_FILE_NAME", filePath);
		intentTobroadCast.setAction("com.schand.mystudygear.com.altelin.intent.action.USAGE_TRACKER");
		// `FLAG_INCLUDE_STOPPED_PACKAGES` lets receivers in applications that are in the stopped
		// state also get the usage broadcast.
		intentTobroadCast.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		
		// `FLAG_ACTIVITY_NEW_TASK` is required by Android when an activity is started from a
		// non-Activity context, and `mContext` may be one.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	
		// The usage broadcast goes out before the start attempt, so it is sent even when no
		// activity can be started.
		mContext.sendBroadcast(intentTobroadCast);	
		if(ci != null){
			((IgnitorApplication)mContext.getApplicationContext()).currentContextItem = ci;
		}
		
		// A failed start shows the same toast as a missing path instead of propagating the
		// exception.
		try{
			mContext.startActivity(intent);
		}catch(Exception e){
			e.printStackTrace();
			Toast.makeText(mContext, "No application available", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Keeps the name on one line, with a marquee ellipsis and a scrolling movement method for
	 * titles that are too long.
	 */
	private void setAssetTextProperties(TextView childTextView) {
		childTextView.setTextSize(14);
		childTextView.setGravity(Gravity.CENTER_VERTICAL);
		childTextView.setBackgroundColor(Color.WHITE);
		childTextView.setTextColor(Color.parseColor("#4d4d4d"));
		childTextView.setSingleLine();
		childTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		childTextView.setSingleLine();
		childTextView.setVerticalScrollBarEnabled(true);
		childTextView.setMovementMethod(new ScrollingMovementMethod());
	}


}
