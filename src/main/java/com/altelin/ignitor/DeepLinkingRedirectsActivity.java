/*
 * Parses the incoming link's query and, when the second pair's value is videocipher in any case,
 * opens the video activity with the first pair's value as VDO_ID; it finishes itself on every
 * path.
 */
package com.altelin.ignitor;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.altelin.lib.AltelinSecureActivity;

public class DeepLinkingRedirectsActivity extends AltelinSecureActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String activityType = intent.getAction();
        Uri uri = intent.getData();
        String link = intent.getDataString();
        String[] linkParts = link == null ? new String[0] : link.split("[?]");
        // Links need a '?' and two '&'-separated pairs that each split on '='; an empty value such
        // as "id=" splits to one part and is rejected before indexing.
        if (linkParts.length < 2 || linkParts[1].split("&").length < 2
                || linkParts[1].split("&")[0].split("=").length < 2
                || linkParts[1].split("&")[1].split("=").length < 2) {
            finish();
            return;
        }

        // For a query id=abc&to=videocipher, videoId holds "id=abc" and deepLink holds
        // "videocipher".
        String videoId = link.split("[?]")[1].split("&")[0];
        String deepLink = link.split("[?]")[1].split("&")[1].split("=")[1];

        // Only this target is handled; finish() is called for every target.
        if (deepLink.equalsIgnoreCase("videocipher")) {
            Intent video = new Intent();
            video.setComponent(new ComponentName(this, VideoCipherBasicActivity.class));
            video.putExtra("VDO_ID", videoId.split("=")[1]);
            startActivity(video);
        }
        finish();


    }
}
