/*
 * Plays a video whose location arrives as the launching intent's data. Each onStart calls
 * startPlayer, which resolves the final URI on a background AsyncTask through getFinalUri. Back on
 * the main thread, that URI is handed to the VideoView together with a MediaController. For
 * encrypted content, getFinalUri starts a local EncryptedMediaStreamingServer and returns its HTTP
 * address. The server field is shared by that task and the lifecycle callbacks, and onPause stores
 * the playback position so the next onStart can resume from it.
 */
package com.altelin.ignitor.media;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import c3.e1.w0.EncContentInfo;
import c3.e1.w0.NCIS;

import com.altelin.android.constants.Constants;
import com.altelin.android.lib.utils.FileUtils;
import com.altelin.ignitor.R;
import com.altelin.lib.AbstractUsageRecorderActivity;
import com.altelin.mediaserver.EncryptedMediaStreamingServer;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.UUID;

public class MediaPlayer extends AbstractUsageRecorderActivity {

    /**
     * Random token made on each server start; it is given to the server and sent back as the
     * secure query parameter of the stream URL.
     */
    private String mSecure;
    private VideoView mVideoView;
    /**
     * Playback position in milliseconds, saved in onPause and applied with seekTo on the next
     * start.
     */
    private int currentPosition = 0;
    private EncryptedMediaStreamingServer server = null;
    /**
     * Set by onStop and cleared by onStart, so a URI lookup that finishes after the screen stopped
     * discards its result.
     */
    private boolean mStopped = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoview);
        mVideoView = (VideoView) findViewById(R.id.surface_view);
    }

    private void startPlayer() {
        Intent intent = getIntent();
        // mContentUri, mAllowRecording, mClassType and mFilePath are inherited from the base
        // class; without a CONTENT_ID extra, recording is turned off.
        mContentUri = intent.getStringExtra("CONTENT_ID");
        if(null == mContentUri) {
            mAllowRecording = false;
        }
        mClassType = intent.getStringExtra("content_type");
        if (intent != null) {
            final Uri uri = intent.getData();
            // getFinalUri may open a file and start a server, so it runs off the main thread, and
            // only onPostExecute touches the VideoView.
            new AsyncTask<Void, Void, Uri>() {

                @Override
                protected Uri doInBackground(Void... params) {
                    return getFinalUri(uri);
                }

                @Override
                protected void onPostExecute(Uri result) {
                    super.onPostExecute(result);
                    // If onStop ran while the lookup was still in flight, onStop may have seen
                    // server as null, so the server this lookup started is shut down here instead.
                    if (mStopped) {
                        if (server != null) {
                            server.stop();
                            server = null;
                        }
                        return;
                    }
                    mVideoView.setVideoURI(result);
                    mVideoView.seekTo(currentPosition);
                    MediaController mediaController = new MediaController(MediaPlayer.this);
                    mVideoView.setMediaController(mediaController);
                    mVideoView.requestFocus();
                    mVideoView.start();
                    // Kept for getFileType, which returns the extension of this path.
                    mFilePath = result.getPath();
                }
            }.execute();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Saved before pausing so onStart can seek back to it; any exception from the view is
            // printed and ignored.
            currentPosition = mVideoView.getCurrentPosition();
            mVideoView.pause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mStopped = false;
        startPlayer();
        // A video that had played to its end restarts from 0 instead of seeking to its last frame.
        if (currentPosition == mVideoView.getDuration()) {
            currentPosition = 0;
        }
        mVideoView.seekTo(currentPosition);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mStopped = true;
        mVideoView.stopPlayback();
        // Releases the streaming server; the next onStart's lookup starts a new one if the content
        // needs it.
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(server != null && server.isRunning()) {
            server.stop();
            server = null;
        }
    }

    private Uri getFinalUri(Uri uri) {
        // When this build constant is false, the intent's URI is played as given.
        if (Constants.CHIP_TYPE_OPEN_ENCRYPTED) {
            try {
                // NCIS resolves the file into an EncContentInfo holding a playable path and an
                // optional key; a null key means that path is played directly.
                EncContentInfo encInfo = NCIS.handleNCISFilePath(new File(uri.getPath()), this);
                String encUri = encInfo.getOfsFilePath();
                if(encInfo.getEncKey()!=null) {
                    // Only one server is kept, so a previous one is stopped before it is replaced.
                    if (server != null) {
                        server.stop();
                    }
                    mSecure = UUID.randomUUID().toString();
                    server = new EncryptedMediaStreamingServer(encUri, encInfo.getEncKey());
                    server.setSecure(mSecure);
                    server.start();
                    return Uri.parse("http://" + server.getHost() + ":" + server.getServerPort() + "?secure=" + mSecure);
                } else {
                    return Uri.parse(encUri);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // If the file is not found, playback falls back to the intent's own URI.
                return uri;
            }
        } else {
            return uri;
        }
    }

    @Override
    protected String getFileType() {
        return FileUtils.getExtension(mFilePath);
    }
}
