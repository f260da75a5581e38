/*
 * Plays a protected video in a full-screen player, taking its id from the "VDO_ID" extra and the
 * user's access info from the current book's cache, keyed by the GUID extra. It fills in the
 * usage-recording fields of the base activity and passes the content URI and book id to the
 * player. Lifecycle callbacks are forwarded to the player.
 */
package com.altelin.ignitor;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Toast;

import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.datamodels.AccessInfo;
import com.altelin.android.videocipher.VideoCipherPlayer;
import com.altelin.lib.AbstractUsageRecorderActivity;

public class VideoCipherActivity extends AbstractUsageRecorderActivity {
    static final String TAG = VideoCipherActivity.class.getSimpleName();

    private VideoCipherPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        String videoUrl = getIntent().getStringExtra("VDO_ID");

        // Without an id the activity shows a toast and finishes before any player is created,
        // which is why later callbacks check player for null.
        if (videoUrl == null) {
            Toast.makeText(this, "Resource not available", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        ViewGroup viewgroup = (ViewGroup) findViewById(R.id.player_container);
        String guidFromDB = this.getIntent().getStringExtra(this.getString(R.string.guid));

        AccessInfo userAccess;
        // The cached entry is cast to AccessInfo and passed to the player as it stands.
        userAccess = (AccessInfo) AltelinCatalog.getinstance().getCurrentBook().getAccessInfoCacheMap().get(guidFromDB);

        // These fields belong to the usage-recorder base class: class type "animation" with
        // recording turned off.
        mContentUri = getIntent().getStringExtra("CONTENT_URI");
        mClassType = "animation";
        mAllowRecording = false;

        player = new VideoCipherPlayer(videoUrl, VideoCipherActivity.this, viewgroup, userAccess);
        player.setUsageRecording(getIntent().getStringExtra("CONTENT_URI"), getIntent().getStringExtra("BOOK_ID"));
        player.start();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        player.onBackPressed();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (player != null) {
            player.onDestroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            player.onPause();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (player != null) {
            player.onResume();
        }

    }

    /**
     * Type string the base class uses for usage records of this screen.
     */
    @Override
    protected String getFileType() {
        return "videocipher";
    }
}
