/*
 * Plays a fixed HLS stream on a SurfaceView: onCreate inflates the layout and finds the view, then
 * preparePlayer creates a MediaPlayer, sets its data source and starts asynchronous preparation.
 * Two callbacks finish the setup, and each can fire without the other. The surface callback
 * attaches the display once the surface exists. The prepared listener starts looping playback.
 * onDestroy releases the player.
 */
package com.jalnotor.street3d.activity;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.jalnotor.street3d.R;

public class MediaPlayerActivity extends AppCompatActivity {
    private static final String logTag = "MediaPlayerActivity";
    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    private SurfaceView surfaceView;

    /**
     * Requires surfaceView to be found first, as onCreate does. If setting the data source throws,
     * the exception is printed, no surface callback is added and the player is never prepared.
     */
    private void preparePlayer() {
        String url = "https://gcksc.v.kcdnvip.com/gc/xwh01_1/index.m3u8";
        Log.i(logTag, "当前的url:" + url);
        this.mediaPlayer = new MediaPlayer();
        // Routes audio to the music stream, so the media volume controls it.
        this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            this.mediaPlayer.setDataSource(url);
            this.surfaceHolder = this.surfaceView.getHolder();
            //surfacHolder必须要设置到mediaPlayer了,画面才会显示
            this.surfaceHolder.addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(@NonNull SurfaceHolder surfaceHolder) {
                    // Runs once the surface exists; until then the player has no surface to draw
                    // on.
                    MediaPlayerActivity.this.mediaPlayer.setDisplay(surfaceHolder);
                }

                @Override
                public void surfaceChanged(@NonNull SurfaceHolder surfaceHolder, int format, int width, int height) {
                }

                @Override
                public void surfaceDestroyed(@NonNull SurfaceHolder surfaceHolder) {
                }
            });
            // prepareAsync() returns at once; the listener set next starts playback on the main
            // thread once the stream can play, so onCreate does not wait for the network.
            this.mediaPlayer.prepareAsync();
            this.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    MediaPlayerActivity.this.mediaPlayer.start();
                    // Looping is set after start; it applies when playback reaches the end of the
                    // stream.
                    MediaPlayerActivity.this.mediaPlayer.setLooping(true);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_player);
        this.surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        preparePlayer();
    }

    @Override
    protected void onDestroy() {
        // Releasing stops playback and frees the decoder and the stream's connection.
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
            // Clearing the field means a second onDestroy call finds null and skips release.
            this.mediaPlayer = null;
        }
        super.onDestroy();
    }
}
