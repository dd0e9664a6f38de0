/*
 * Plays the alarm while raising the music stream from silence and, if enabled, pulsing the
 * vibrator in a pattern that grows denser over time. play saves the current music volume and mutes
 * the stream. It then posts the volume and vibration runnables to a Handler on the creating thread
 * and starts a new MediaPlayer. stop releases the player, writes back the saved volume and removes
 * both runnables. A play call while the player is paused or finished does not return early, so it
 * saves the current, already raised volume as the original.
 */
package com.tellalio.android.sleeptime.service;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Vibrator;

import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.sleeptime.settings.SleepTimeSettingsActivity;
import com.tellalio.android.sleeptime.media.SleepTimeAlarmReferences;

/**
 * Plays the ringtone and manages the alarm volume and vibration.
 */
public class SleepTimeMediaPlayerHandler {

    private static final String LOG_TAG = "SleepTimeMediaPlayerHandler";

    private Vibrator mVibrator;

    private Handler mVolumeManagerHandler;

    private String mRingtone;

    private boolean mVibratorEnabled;

    /**
     * Written in play and restored in stop. It starts at 0, so a stop with no earlier play sets
     * the music stream to 0.
     */
    private int mOriginalStreamVolume = 0;

    private MediaPlayer mMediaPlayer;

    private AudioManager mAudioManager;

    /**
     * Percentage of the stream maximum that the volume ramp climbs to.
     */
    private int mPreferedAlarmVolume = 100;

    /**
     * Vibration length and gap in ms. mVibrateRunnable grows the length and shrinks the gap, and
     * play resets both to these starting values.
     */
    private float mVibratorDuration = 200.0f;

    private float mVibratorDelay = 10000.0f;

    public SleepTimeMediaPlayerHandler(String ringtone, int preferedAlarmVolume, boolean vibrator) {

        // new Handler() binds to the calling thread's Looper, so the object must be created on a
        // thread with a Looper, and both runnables run on that thread.
        mVolumeManagerHandler = new Handler();
        mRingtone = ringtone;
        mVibratorEnabled = vibrator;
        mPreferedAlarmVolume = preferedAlarmVolume;
    }

    public void play(Context context){
        Log.i(LOG_TAG, "Play");

        // Play only if music isn't already playing
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            return;
        }

        // Runs before the player is created, so the stream is already muted when sound starts.
        manageVolume(false, context);

        // A paused or finished player is released and replaced instead of being resumed.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }

        mMediaPlayer = new MediaPlayer();

        SleepTimeSettingsActivity.play(SleepTimeAlarmReferences.RESOURCES_MAP.get(mRingtone), mMediaPlayer,
                                    context, true);

        mVibratorDuration = 200.0f;
        mVibratorDelay = 10000.0f;
    }

    public void stop(Context context) {
        Log.i(LOG_TAG, "stop");

        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
        }

        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        // Restores the volume and removes the runnables even when no player existed.
        manageVolume(true, context);
    }

    public void pause(){
        Log.i(LOG_TAG, "StreakAlarmManager pause");

        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    public void resume(){
        Log.i(LOG_TAG, "StreakAlarmManager resume");

        if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
        }
    }

    public boolean isPlaying(){
        Log.i(LOG_TAG, "StreakAlarmManager isPlaying");

        if (mMediaPlayer != null) {
            return mMediaPlayer.isPlaying();
        }

        return false;
    }

    /**
     * The audio and vibrator services are fetched on first use from whichever context is passed
     * in.
     */
    private void manageVolume(boolean reset, Context context){
        if(mAudioManager == null)
            mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if(mVibrator == null)
            mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        if(!reset) {
            mOriginalStreamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);

            mVolumeManagerHandler.post(mIncreaseVolumeRunnable);

            if(mVibratorEnabled) {
                mVolumeManagerHandler.post(mVibrateRunnable);
            }
        }else{
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mOriginalStreamVolume, 0);

            mVolumeManagerHandler.removeCallbacks(mIncreaseVolumeRunnable);
            mVolumeManagerHandler.removeCallbacks(mVibrateRunnable);
        }
    }

    private Runnable mIncreaseVolumeRunnable = new Runnable() {
        @Override
        public void run() {
            // The target is a percentage of the stream maximum; for example, max 15 at 60 gives 9.
            // The volume rises one step every 4 s, only while below the target, so with target 9
            // the run at 9 does not raise and stops rescheduling.
            int maxVolume = (int) (mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * (mPreferedAlarmVolume / 100.0f));
            int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

            if(currentVolume < maxVolume) {
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE, 0);
                // Reposts only after a raise, so once the volume reaches or passes the target the
                // ramp ends for good. Lowering the volume later does not restart it.
                mVolumeManagerHandler.postDelayed(mIncreaseVolumeRunnable, 4000L);
            }
        }
    };

    private Runnable mVibrateRunnable = new Runnable() {
        @Override
        public void run() {
            // Starting from 200 ms, the vibration length grows 200, 220, 242, and so on, until it
            // first exceeds 500, at about 518 after ten runs. After that it stays fixed.
            mVibrator.vibrate((int) mVibratorDuration);

            // The post uses the gap from before this run's update, so the gaps run 10000, 8000,
            // 6400, 5120, 4096, 3276, 2621, 2097, then about 1677 from then on. The loop continues
            // until stop removes it.
            mVolumeManagerHandler.postDelayed(mVibrateRunnable, (int) mVibratorDelay);

            // the delay between vibrations decreases by 20% at each step
            // down to about 2 seconds
            if (mVibratorDelay >= 2000) {
                mVibratorDelay *= 0.8f;
            }

            // the duration of a single vibration increases by 10% at each step
            // up to about 500 ms
            if (mVibratorDuration <= 500) {
                mVibratorDuration *= 1.1f;
            }

            Log.d(LOG_TAG, String.format("duration: %s", mVibratorDuration));
            Log.d(LOG_TAG, String.format("delay:    %s", mVibratorDelay));
        }
    };
}
