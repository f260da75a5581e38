/*
 * Plays a protected video by the id taken from the vdo_id extra, in a plain Activity with no usage
 * recording and no access info. The player is limited to a fixed start and end window. Lifecycle
 * callbacks are forwarded to the player.
 */
package com.altelin.ignitor;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Toast;

import com.altelin.android.videocipher.VideoCipherPlayerBasic;

public class VideoCipherBasicActivity extends Activity {

    private static final String TAG = VideoCipherBasicActivity.class.getSimpleName();
    private VideoCipherPlayerBasic player;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        String videoId = getIntent().getStringExtra(getString(R.string.vdo_id));
        ViewGroup viewgroup = (ViewGroup) findViewById(R.id.player_container);

        // Without an id the activity shows a toast and finishes, so no player is created.
        if (videoId == null) {
            Toast.makeText(this, "Resource not available", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Fixed playback window passed to the player: start 0, end 60000.
        long timeStart = 0L;
        long timeEnd = 60000L;

        player = new VideoCipherPlayerBasic(videoId, VideoCipherBasicActivity.this, viewgroup, timeStart, timeEnd);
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
        // player is never created when the activity finishes early in onCreate
        if (player != null) {
            player.onDestroy();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        player.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        player.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
