/*
 * Reads a JSON array of rules from a file and hands it to the subclass's startEvaluating(), and
 * supplies the condition checks subclasses call. A condition passes when every check whose key it
 * carries passes: minPercentCompletion against averaged productive usage, maxAttempt with minScore
 * against the user's test results in last_modified order, and nested conditions of which any one
 * suffices. Content is found by guid in guidContentItemMap, and a guid missing from it passes
 * those checks. The user id read at construction filters the test-result query.
 */
package com.altelin.ignitor;

import android.content.Context;
import android.database.Cursor;

import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.lib.pojos.ProductiveUsageEntry;
import com.altelin.android.lib.pojos.TestResultEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.ignitor.application.ContentItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseJSONparser {

	final Context mContext;

	String currentBookId;
	HashMap<String, ContentItem> guidContentItemMap;
	String filePath;
	JSONArray rulesJson;
	String userId;

	/**
	 * Keys read from each rule or condition object in the rules JSON.
	 */
	final static String MIN_SCORE_JSON_KEY = "minScore";
	final static String GUID_JSON_KEY = "guid";
	final static String AWARD_NAME_KEY = "awardBadge";
	final static String CONDITIONS_JSON_KEY = "conditions";
	final static String MIN_PERCENT_COMPLETION_JSON_KEY = "minPercentCompletion";
	final static String MAX_ATTEMPT_JSON_KEY = "maxAttempt";
	final static String ACTION_JSON_KEY = "action";

	public BaseJSONparser(String currentBookId, Context mContext, String filePath ,HashMap<String, ContentItem> guidContentItemMap){
		this.currentBookId = currentBookId;
		this.mContext = mContext;	
		this.filePath = filePath;
		this.guidContentItemMap = guidContentItemMap;
		this.userId = ""+DeviceUtils.getUserID(mContext, "RulesJson");
	}

	/**
	 * The buffer is one byte longer than the file; errors are printed, not rethrown, and the bytes
	 * decode with the platform default charset.
	 */
	String getFileContent(File file){
		byte[] data = new byte[1];
		FileInputStream fin = null;
		try {
			fin = new FileInputStream(file);
			long length = file.length();
			data = new byte[(int) file.length() + 1];
			fin.read(data, 0, (int)length);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} 
		catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fin != null) {
				try {
					fin.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		String str = new String(data);
		return str;
	}

	boolean isFileExists(String filePath){
		File file = new File(filePath);
		return file.exists();
	}		

	/**
	 * An empty array passes; otherwise this is an OR over the conditions, each checked against its
	 * own guid.
	 */
	boolean isAnyPrereqsSatisfied(JSONArray conditions) throws JSONException{
		if(conditions.length() == 0)// if no condition, award name is achieved
			return true;
		for(int i = 0 ; i < conditions.length() ; i++){
			JSONObject cond = conditions.getJSONObject(i);
			if(isConditionsSatisfied(cond))
				return true;
		}
		return false;
	}

	/**
	 * A condition without a guid throws inside, is caught, and counts as satisfied.
	 */
	protected boolean isConditionsSatisfied(JSONObject cond) {
		boolean satisfied = true;
		String ruleElementguid;
		try {
			ruleElementguid = ((JSONObject)cond).getString(GUID_JSON_KEY).trim();
			satisfied = isConditionsSatisfied(cond,ruleElementguid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return  satisfied;
	}

	// guid is required to find percentage completion, if any given condition satisfied, award name is achieved
	protected  boolean isConditionsSatisfied(JSONObject cond, String ruleElementguid) throws JSONException{
		if(cond.has(MIN_PERCENT_COMPLETION_JSON_KEY)){// check minPercentCompletion
			try {
				// A non-integer minPercentCompletion throws here and is caught, so the completion
				// check is skipped.
				if(!isMinPcntComp(ruleElementguid,cond.getInt(MIN_PERCENT_COMPLETION_JSON_KEY)))
					return false;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if(cond.has(MAX_ATTEMPT_JSON_KEY)){// check maxAttempt and minScore
			// A condition with maxAttempt must also carry minScore; without it the JSONException
			// reaches the caller.
			int maxAttemp = cond.getInt(MAX_ATTEMPT_JSON_KEY);
			int minScore = cond.getInt(MIN_SCORE_JSON_KEY);
			if(!isMinScoreSecured(ruleElementguid, maxAttemp , minScore))	{
				return false;
			}				
		}
		// Reached only after the earlier checks passed: {minPercentCompletion:50,
		// conditions:[A,B]} passes when usage is at least 50 and A or B passes.
		if(cond.has(CONDITIONS_JSON_KEY)){// check nested prerequisites
			JSONArray subConditions = cond.getJSONArray(CONDITIONS_JSON_KEY);
			boolean satisfied = isAnyPrereqsSatisfied(subConditions);
			return satisfied;
		}
		return true;//if reach here means all prerequisites satisfied 
	}

	abstract void startEvaluating(JSONArray rulesJson);

	protected abstract void prepareData();

	protected abstract void storeActionInMap(String... data);

    /**
     * JSON errors are printed, and startEvaluating() is then not called.
     */
    void parseRulesJson(String filePath) {
		JSONArray rulesJson = null;
		final String rulesJsonStr ;
		try {
			isFileExists(filePath) ;
			File file = new File(filePath);
			rulesJsonStr = getFileContent(file);
			rulesJson = new JSONArray(rulesJsonStr);
			startEvaluating(rulesJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}		
	}

	/**
	 * A threshold of 0, or content unknown to guidContentItemMap, passes without a lookup.
	 */
	boolean isMinPcntComp(String ruleguid, int minProdStatus) {
		if(minProdStatus == 0 || !guidContentItemMap.containsKey(ruleguid))
			return true;
		ContentItem contentForCurrentCondition = guidContentItemMap.get(ruleguid);
		// Integer comparison: usage 49 against a threshold of 50 fails.
		int productuvStatus = getProductiveUsage(contentForCurrentCondition);
		if(productuvStatus < minProdStatus){
			return false;
		}else{
			return true;
		}
	}

	// average productive usage of this content, its children and its counted assets
	int getProductiveUsage(ContentItem content){
		// Needs the catalog to have a current book, since its id is read directly.
		ProductiveUsageEntry prdUsage = ProductiveUsageEntry.getProductiveUsage(mContext, content.getUri(), AltelinCatalog.getinstance().getCurrentBook().getBookId());
		int prod = 0;
		if(prdUsage == null)
			prod = 0;
		else
			prod = (int)prdUsage.status ;
		for (ContentItem item : content.getChildrenArrayList()) {
			prod += getProductiveUsage(item);
		}
		int count = 0 ; 
		for (ContentItem asset : content.getAssetArrayList()) {
			prod += getProductiveUsage(asset);
			String type = asset.getType();
			// Every asset's usage is summed, but only these asset types add to the divisor.
			if(type.equalsIgnoreCase("live-page") || (type.equalsIgnoreCase("header")) || type.equalsIgnoreCase("assessment-insti-tests") 
					|| type.equalsIgnoreCase("assessment-quiz")	|| type.equalsIgnoreCase("assessment-iit")
					|| type.equalsIgnoreCase("assessment-practice-tests") || type.equalsIgnoreCase("assessment-mock")
					) 
				count += 1;
		}
		// Example: own status 80, children returning 60 and 40, a "header" asset at 90 and another
		// asset at 30 give 300 / (1 + 2) = 100; with count 0 the sum is returned undivided.
		count += content.getChildrenArrayList().size();
		if(count > 0)	{
			prod = prod / count ;
		}
		return prod;
	}

	// checks whether the minimum score was reached within the allowed attempts
	boolean isMinScoreSecured(String ruleElementguid, int maxAttempt , int minScore){
		// Unknown content passes before the score is checked.
		if(!guidContentItemMap.containsKey(ruleElementguid)){
			return true;
		}
		
		ContentItem contentItemofCurrentRule = guidContentItemMap.get(ruleElementguid);
		String uri = contentItemofCurrentRule.getUri();
		// A minimum score of 0 passes without querying results.
		if(minScore == 0 )
			return true;
		ArrayList<Integer> percentages = getTestPercentages(uri);// result will be ascending ordered with date & time
		if(percentages == null)
			return false;
		// Only the first maxAttempt results count: with maxAttempt 2, scores 40, 70, 90 and
		// minScore 80, it fails because 90 is the third attempt.
		for (int i = 0; i < maxAttempt && i < percentages.size(); i++) {
			int score = percentages.get(i);
			if(score >= minScore)
				return true;
		}
		return false;
	}

	/* Get the performances of user  */
	private ArrayList<Integer> getTestPercentages(String uri){
		ArrayList<Integer> percentages= new ArrayList<>();
		// Rows for this user, uri and book whose edit is not "Paused", oldest first.
		Cursor cursor = mContext.getContentResolver().query(
				TestResultEntry.CONTENT_URI, new String[] {
						"marks" }, 
						"user_id = ? and uri=? and bookid=? and edit <> ?", new String[] {
						"" + userId, uri, currentBookId, "Paused" }, "last_modified ASC");
		if(cursor!= null && cursor.getCount() > 0)	{
			cursor.moveToFirst();
			do {
				// Marks are parsed as a float and truncated: "79.9" gives 79.
				int score =(int) Float.parseFloat(cursor.getString(0));
				percentages.add(score);
			}
			while (cursor.moveToNext()) ;

		}
		if (cursor != null)
			cursor.close();
		return percentages;
	}
	
	
}
