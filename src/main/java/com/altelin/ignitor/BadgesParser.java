/*
 * Awards badges from a JSON rules file: each rule has a guid and a list of conditions, and every
 * condition that passes the base class checks for that rule's guid yields its awardBadge name.
 * Each awarded badge is inserted into the database as it is found and collected per rule guid.
 * getGuidBadgeMap() triggers the whole parse and returns the map.
 */
package com.altelin.ignitor;

import android.content.Context;

import com.altelin.android.datamanagers.BadgesInfoManager;
import com.altelin.android.datamodels.BadgesInfo;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.ignitor.application.ContentItem;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BadgesParser extends BaseJSONparser{

	private HashMap<String, ArrayList<String>> guidBadgeMap = new HashMap<>();

	public BadgesParser(String filePath, String currentBookId, Context context, HashMap<String, ContentItem> guidContentItemMap)	{
		super(currentBookId, context, filePath ,guidContentItemMap);
	}

	/**
	 * Each call re-reads the file and inserts a row again for every satisfied condition; the map
	 * entries for those rules are replaced.
	 */
	public HashMap<String, ArrayList<String>> getGuidBadgeMap() {
		parseRulesJson(filePath);
		return guidBadgeMap;
	}


	@Override
	protected void prepareData() {}

	@Override
	void startEvaluating(JSONArray rulesJson) {

		for (int ruleNum = 0; ruleNum < rulesJson.length(); ruleNum++) {
			try {
				JSONObject ruleElement = rulesJson.getJSONObject(ruleNum);
				String ruleguid = ruleElement.getString(GUID_JSON_KEY);
				JSONArray conditions = ((JSONObject) rulesJson.get(ruleNum)).getJSONArray(CONDITIONS_JSON_KEY);
				ArrayList<String> badges = new ArrayList<String>();
				for(int j=0; j < conditions.length(); j++){
					// Uses the rule's guid, not any guid in the condition, for the completion and
					// score lookups.
					if( isConditionsSatisfied(conditions.getJSONObject(j), ruleguid)) {
						String badgeName = ((JSONObject) conditions.get(j)).getString(AWARD_NAME_KEY);
						saveNewBadgeInDataBase(ruleguid, badgeName);
						badges.add(badgeName);
					}
				}
				// Only rules with at least one awarded badge appear in the map.
				if (badges.size() > 0) {
					guidBadgeMap.put(ruleguid, badges);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void storeActionInMap(String... data) {

	}

	protected void saveNewBadgeInDataBase(String ruleguid, String badge_name) {
		BadgesInfo bdgInfo = new BadgesInfo();
		// The user id comes from DeviceUtils.getAltelinID, while the base class's test-result
		// query uses DeviceUtils.getUserID; each row is stored with is_notified 0.
		bdgInfo.userId = DeviceUtils.getAltelinID(mContext, "InsertBadge");
		bdgInfo.badge_name = badge_name;
		bdgInfo.guid = ruleguid;
		bdgInfo.bookId = currentBookId;
		bdgInfo.is_notified = 0;

		BadgesInfoManager bdgIfManager = new BadgesInfoManager();
		bdgIfManager.insert(bdgInfo);
	}
	
	
}
