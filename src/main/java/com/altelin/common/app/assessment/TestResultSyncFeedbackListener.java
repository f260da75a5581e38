/*
 * Receives test-result sync broadcasts and passes their outcome to IgnitorApplication through
 * setTestSyncStart. Only intents whose extras contain "test_result_sync_start" are handled; all
 * others are ignored.
 */
package com.altelin.common.app.assessment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.altelin.ignitor.application.IgnitorApplication;

import org.json.JSONArray;

public class TestResultSyncFeedbackListener extends BroadcastReceiver {


    @Override
    public void onReceive(Context context , Intent intent){
        if(intent != null){
            Bundle bundle = intent.getExtras();
            if(bundle != null && bundle.containsKey("test_result_sync_start")) {
                Boolean syncStart = bundle.getBoolean("test_result_sync_start", false);
                Boolean syncStatus = bundle.getBoolean("sync_status", false);
                // Only a sync that has finished successfully forwards its "sync_data" JSON array.
                // If parsing throws, the stack trace is printed and nothing is forwarded.
                if(!syncStart && syncStatus){
                    String jsonOutput =  bundle.getString("sync_data");
                    try {

                        ((IgnitorApplication)context.getApplicationContext()).setTestSyncStart(syncStart, new JSONArray(jsonOutput), syncStatus,"Error");
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                } else ((IgnitorApplication)context.getApplicationContext()).setTestSyncStart(syncStart,null,syncStatus,"Error1");
            }
        }
    }

}
