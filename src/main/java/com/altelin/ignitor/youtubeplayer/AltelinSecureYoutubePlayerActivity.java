package com.altelin.ignitor.youtubeplayer;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.TextView;

import com.altelin.lib.AltelinSecureActivity;
import com.thefinestartist.ytpa.enums.Orientation;

/**
 * Plays the YouTube video named by the "video_id" extra, in landscape when the "orientation" extra
 * asks for it, in a window kept out of screenshots. The YouTube player can't be had here, so the
 * screen shows the video's id.
 */
public class AltelinSecureYoutubePlayerActivity extends AltelinSecureActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getSerializableExtra("orientation") == Orientation.ONLY_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		TextView player = new TextView(this);
		player.setText(getIntent().getStringExtra("video_id"));
		setContentView(player);
	}
}
