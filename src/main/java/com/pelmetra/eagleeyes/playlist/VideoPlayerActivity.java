/*
 * Fills the screen with a single VideoView that has standard playback controls and plays the path
 * given in the intent's VideoPath extra. It closes at once when that extra is absent, and also
 * when playback completes or the player reports an error. Playback pauses whenever the activity
 * pauses.
 */
package com.pelmetra.eagleeyes.playlist;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays a saved clip full screen. The caller passes the clip's absolute path as the "VideoPath"
 * extra; the screen closes when the clip ends or can't be played.
 */
public class VideoPlayerActivity extends Activity {
    private VideoView mVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so the title is dropped before
        // the view is built.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Bundle bundle = getIntent().getExtras();
        String path = (bundle != null) ? bundle.getString("VideoPath") : null;
        if (path == null) {
            finish();
            return;
        }

        FrameLayout root = new FrameLayout(this);
        mVideoView = new VideoView(this);
        // -1 is MATCH_PARENT for both sides, so the video view fills the screen and its content is
        // centred.
        root.addView(mVideoView, new FrameLayout.LayoutParams(-1, -1, android.view.Gravity.CENTER));
        setContentView(root);

        mVideoView.setMediaController(new MediaController(this));
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                finish();
                // Returning true marks the error handled, so VideoView shows no error dialog of
                // its own and the completion listener is not called.
                return true;
            }
        });
        mVideoView.setVideoPath(path);
        mVideoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // mVideoView stays null when onCreate finished early because no path was given.
        if (mVideoView != null) mVideoView.pause();
    }
}
