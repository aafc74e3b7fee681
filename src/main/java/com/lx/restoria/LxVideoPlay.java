/*
 * Plays a bundled raw video on a SurfaceView and closes the activity when playback ends or fails.
 * onStart creates and starts the player and onStop releases it. The surface callbacks attach or
 * detach the player's display as the surface comes and goes. bMute is read each time onStart runs.
 */
package com.lx.restoria;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Plays the intro video (raw kakaointro) full screen on the layout's surface, muted when bMute is
 * set, and closes when the video ends or cannot be played.
 */
public class LxVideoPlay extends Activity implements SurfaceHolder.Callback, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private static final String TAG = "LxVideoPlay";

    /** Set by the caller before the activity starts. */
    public static boolean bMute = false;

    private MediaPlayer m_mediaPlayer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cocos2dx_video);
        SurfaceView surface = (SurfaceView) findViewById(R.id.surface);
        surface.getHolder().addCallback(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // MediaPlayer.create prepares the player and returns null on failure, so the activity
        // finishes instead of showing an empty surface.
        m_mediaPlayer = MediaPlayer.create(this, R.raw.kakaointro);
        if (m_mediaPlayer == null) {
            Log.e(TAG, "the intro video cannot be played");
            finish();
            return;
        }
        // Both channels get the same volume: 0 when bMute is set, full otherwise.
        float volume = bMute ? 0f : 1f;
        m_mediaPlayer.setVolume(volume, volume);
        m_mediaPlayer.setOnCompletionListener(this);
        m_mediaPlayer.setOnErrorListener(this);
        m_mediaPlayer.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (m_mediaPlayer != null) {
            // Nulling the field after release keeps the surface callbacks off a released player.
            // onStart builds a new player when the activity returns.
            m_mediaPlayer.release();
            m_mediaPlayer = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (m_mediaPlayer != null) {
            m_mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (m_mediaPlayer != null) {
            m_mediaPlayer.setDisplay(null);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        finish();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        Log.e(TAG, "intro video error " + what + " " + extra);
        finish();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }
}
