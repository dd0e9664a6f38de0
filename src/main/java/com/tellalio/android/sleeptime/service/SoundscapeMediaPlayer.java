/*
 * Wraps one MediaPlayer to stream a track from a URL. startAndPlayTrack resets the player,
 * prepares it asynchronously and starts it once prepared, while stop sets a flag that cancels a
 * start still waiting on preparation.
 */
package com.tellalio.android.sleeptime.service;

import android.media.MediaPlayer;

import java.io.IOException;

public class SoundscapeMediaPlayer {

    private final MediaPlayer mediaPlayer;
    /**
     * Checked by the prepared listener, so a stop issued during prepareAsync keeps the track from
     * starting.
     */
    private boolean askedToStop = false;

    public SoundscapeMediaPlayer() {
        mediaPlayer = new MediaPlayer();
    }

    public void stop() {
        askedToStop = true;
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }

    }

    public void startAndPlayTrack(String audioURL, Runnable errorCallback) {
        askedToStop = false;
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        // reset returns the player to its idle state, which setDataSource requires; only
        // IOException reaches errorCallback, and other exceptions propagate to the caller.
        mediaPlayer.reset();

        try {
            mediaPlayer.setDataSource(audioURL);
            // Start the media player after the player has been prepared.
            mediaPlayer.setOnPreparedListener(mediaPlayer -> {
                if (askedToStop) {
                    return;
                }
                this.mediaPlayer.start();
            });
            mediaPlayer.prepareAsync();

        } catch (IOException e) {
            e.printStackTrace();
            errorCallback.run();
        }
    }

    public void setVolume(float volume) {
        mediaPlayer.setVolume(volume, volume);
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    /**
     * After release the wrapped player cannot be used again, so this instance is finished.
     */
    public void release() {
        mediaPlayer.release();
    }
}
