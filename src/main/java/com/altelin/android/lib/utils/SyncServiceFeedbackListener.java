package com.altelin.android.lib.utils;

import org.json.JSONArray;

/**
 * Told by IgnitorApplication.setTestSyncStart while test results sync and once they are synced.
 */
public interface SyncServiceFeedbackListener {

    void testResultSyncing();

    void testResultSynced(JSONArray testData, boolean refresh, String callId);
}
