/*
 * Starting the service with a file path releases any earlier player, then builds a looping
 * MediaPlayer at the saved volume, prepares it asynchronously and starts it in the prepared
 * callback. A start without a path, or a data source that fails with an IOException, stops the
 * service; onDestroy releases whatever player is left.
 */
package com.tellalio.android.sleeptime.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.sleeptime.settings.SoundscapesSettings;

import java.io.IOException;

/**
 * Plays the chosen soundscape file over and over at the saved soundscape volume while the night
 * screen is open; stopping the service ends the playback.
 */
public class SoundscapeMediaService extends Service {

    private static final String LOG_TAG = "SoundscapeMediaService";
    private static final String EXTRA_FILE_PATH = "file_path";

    private MediaPlayer mediaPlayer;

    public static Intent createIntent(Context context, String filePath) {
        return new Intent(context, SoundscapeMediaService.class).putExtra(EXTRA_FILE_PATH, filePath);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String filePath = intent != null ? intent.getStringExtra(EXTRA_FILE_PATH) : null;
        // Releasing before anything else means a second start replaces the running sound instead
        // of playing two players at once, and a start without a path also silences the old one.
        releasePlayer();
        if (filePath == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        float volume = new SoundscapesSettings().getSoundscapeVolume();
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.setLooping(true);
            // The one saved volume goes to both the left and right channels.
            mediaPlayer.setVolume(volume, volume);
            // Playback begins only in this callback, because prepareAsync returns before the
            // player is ready.
            mediaPlayer.setOnPreparedListener(MediaPlayer::start);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            Log.e(LOG_TAG, "Could not play soundscape " + filePath, e);
            stopSelf();
        }
        // START_NOT_STICKY: if the system kills the process, it does not restart the service on
        // its own with a null intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
