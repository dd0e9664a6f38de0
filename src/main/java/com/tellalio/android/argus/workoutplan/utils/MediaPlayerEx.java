package com.tellalio.android.argus.workoutplan.utils;

import android.media.MediaPlayer;

import com.tellalio.android.argus.utils.Log;

import java.io.IOException;

/**
 * MediaPlayerEx is an extension of the original Android MediaPlayer Class.
 * Adds some abstraction methods to it and hide the initial states initializations from the caller.
 * When finishing play or error the player is ready for a new usage, the caller does not need to
 * call it's reset() method and configure the Audio stream state again.
 */
public class MediaPlayerEx extends MediaPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private static final String TAG = "MediaPlayerEx";
    private static final float MAX_VOL = 1;
    private static final int SEEK_TO_BEGINNING = 0;

    /**
     * From the Android Real Media Player StateMachine diagram: http://developer.android.com/reference/android/media/MediaPlayer.html
     */
    private enum MediaPlayerState {
        IDLE, INITIALIZED, PREPARED, STARTED, PAUSED, STOPPED, COMPLETED, ERROR
    }

    /**
     * MediaPlayer does not expose its state, so this field mirrors it. Each method updates the
     * field after the call that changes the real player.
     */
    private MediaPlayerState currentState = MediaPlayerState.IDLE;
    private String lastPlayedFilePath;
    /**
     * Holds a playback position in milliseconds, not a duration. resumePlayBack seeks to it.
     */
    private Integer lastPlayedFileDur;

    private MediaPlayer.OnCompletionListener onMediaCompletionListener;

    public MediaPlayerEx() {
        super();
        // The player listens to itself to track state. Outside code should use
        // setOnMediaCompletionListener, because replacing these listeners would stop state
        // tracking.
        this.setOnCompletionListener(this);
        this.setOnErrorListener(this);
        currentState = MediaPlayerState.IDLE;
    }


    public void setOnMediaCompletionListener(MediaPlayer.OnCompletionListener listener) {
        this.onMediaCompletionListener = listener;
    }


    @Override
    public void onCompletion(MediaPlayer mp) {
        currentState = MediaPlayerState.COMPLETED;

        if (onMediaCompletionListener != null)
            onMediaCompletionListener.onCompletion(mp);
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // if any error happen we recover the player to idle state and recover again.
        currentState = MediaPlayerState.ERROR;
        // In ERROR, stopPlayBack skips getCurrentPosition and stop() and only resets to IDLE.
        this.stopPlayBack();
        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
        return true;
    }


    public void playFile(String filePath) throws IOException {
        playFile(filePath, SEEK_TO_BEGINNING);
    }


    public void playFile(String filePath, int pausedMilli) throws IOException {

        // if the file path is not null then, or just have a play command in Idle state or if we have paused some file and we want to play a different one
        if (filePath == null || filePath.length() == 0)
            return;

        // Stops, resets and prepares synchronously. Seeking is valid only after prepare.
        changeTrack(filePath, pausedMilli);


        // A position of 0 means play from the start, so no seek is made.
        if (pausedMilli > 0)
            this.seekTo(pausedMilli);

        this.start();
        currentState = MediaPlayerState.STARTED;
    }

    public void changeTrack(String filePath) throws IOException {
        changeTrack(filePath, SEEK_TO_BEGINNING);
    }

    private void changeTrack(String filePath, int positionToSeekInMilli) throws IOException {
        // change track sate = stop the track
        this.stopPlayBack();

        // A null or empty path leaves the player reset in IDLE.
        if (!(filePath == null|| filePath.length() == 0)) {

            // setting the data source in the audio player and the volume
            this.setDataSource(filePath);
            this.setVolume(MAX_VOL, MAX_VOL);

            // preparing the player
            this.prepare();
            this.lastPlayedFilePath = filePath;
            this.lastPlayedFileDur = positionToSeekInMilli;
            currentState = MediaPlayerState.PREPARED;
        }
    }

    /**
     * resume play if it is possible. based on the player state.
     *
     * @return true if succeed, false otherwise
     */
    public boolean resumePlayBack() {
        boolean ret = true;
        switch (currentState) {
            // Already playing, so nothing is done and false is returned.
            case STARTED:
                ret = false;
                break;
            case PREPARED:
            case PAUSED:
                this.start();
                currentState = MediaPlayerState.STARTED;
                break;
            // Any other state (IDLE, STOPPED, COMPLETED, ERROR) reloads the last file and seeks to
            // the saved position.
            default:
                int resumePosition = lastPlayedFileDur != null ? lastPlayedFileDur : SEEK_TO_BEGINNING;
                stopPlayBack();
                try {
                    playFile(lastPlayedFilePath, resumePosition);
                } catch (IOException e) {
                    Log.e(TAG, "IOException", e);
                    ret = false;
                }
                break;
        }
        return ret;
    }

    /**
     * Pause the current play back if possible.
     */
    public void pausePlayBack() {
        // getCurrentPosition is not valid in the error state, and an idle player has no file, so
        // the saved position is kept in both.
        if (currentState != MediaPlayerState.ERROR && currentState != MediaPlayerState.IDLE)
            lastPlayedFileDur = this.getCurrentPosition();

        switch (currentState) {
            case STARTED:
            case PAUSED:
            case COMPLETED:
                this.pause();
                currentState = MediaPlayerState.PAUSED;
                break;
            default:
                // In any other state the player is reset to IDLE instead of paused.
                this.reset();
                currentState = MediaPlayerState.IDLE;
                break;
        }

    }

    /**
     * Stop the player and set in to IDLE again.
     */
    public void stopPlayBack() {
        if (currentState != MediaPlayerState.ERROR)
            lastPlayedFileDur = this.getCurrentPosition();

        switch (currentState) {
            case STARTED:
            case PREPARED:
            case PAUSED:
            case COMPLETED:
            case STOPPED:
                this.stop();
                currentState = MediaPlayerState.STOPPED;
                break;
            default:
                break;
        }
        // Always resets, so every call ends in IDLE and the player is ready for a new
        // setDataSource.
        this.reset();
        currentState = MediaPlayerState.IDLE;
    }

}
