/*
 * Plays a short chime from the raw "beep" resource, using one MediaPlayer that the constructor
 * builds and play() reuses. The isPrepared flag gates play(). onDestroy clears that flag, then
 * stops and releases the player. If the player reports an error, its error listener tears the
 * player down and rebuilds it from the same Context, so later play() calls can work again if
 * rebuilding succeeds. Only play() is synchronized. onDestroy and the listener callbacks run
 * without that lock.
 */
package com.tellalio.android.argus.media;

import android.content.Context;
import android.content.res.Resources;
import android.media.MediaPlayer;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.utils.Asserts;
import com.tellalio.android.argus.utils.ErrorHandlingKt;
import com.tellalio.android.argus.utils.Log;

import java.io.File;

/**
 * A helper class to play notification chimes, etc...
 */
public class BeepPlayer {

	private static final String LOG_TAG = "BeepPlayer";
	/**
	 * True only after a player has been created or has reported itself prepared. onDestroy resets
	 * it to false.
	 */
	private boolean isPrepared;
	/**
	 * Null before creation, when MediaPlayer.create returns null, and after onDestroy.
	 */
	private MediaPlayer mMediaPlayer;

	public BeepPlayer(Context context) {
		// initializeMediaPlayer dereferences the context straight away, so a null context is
		// rejected here first.
		Asserts.assertNotNull("context", context);
		initializeMediaPlayer(context);
	}

	/**
	 * Does nothing until the player is prepared. If a beep is still sounding, it is
	 * rewound so each call is heard from the start.
	 */
	public synchronized void play() {
		if (!isPrepared) {
			Log.w(LOG_TAG, "Ignored attempt to play a sound while MediaPlayer was not prepared");
			return;
		}

		try {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
				mMediaPlayer.seekTo(0);
			}
			mMediaPlayer.start();
		} catch (Exception e) {
			Log.e(LOG_TAG, "Critical error while trying to play a sound.", e);
		}
	}

	/**
	 * isPrepared is set once the player has been created, as create() prepares it. Any failure here is only logged,
	 * so play() keeps ignoring calls.
	 */
	private void initializeMediaPlayer(Context context) {
		Log.d(LOG_TAG, "Initializing a MediaPlayer instance for " + context.getClass().getSimpleName());
		try {
            final String path = "android.resource://" + context.getPackageName() + "/raw/beep";
            File file = new File(path);
            // getIdentifier returns 0 when the package has no raw resource named "beep". In that
            // case no player is built, isPrepared stays false, and nothing is logged.
            if (context.getResources().getIdentifier("beep", "raw", context.getPackageName()) != 0) {
                // MediaPlayer.create returns null when it cannot create or prepare the player,
                // which leads to the else branch.
                mMediaPlayer = MediaPlayer.create(context, R.raw.beep);
                if (mMediaPlayer != null) {
                    mMediaPlayer.setOnPreparedListener(createOnPreparedListener());
                    mMediaPlayer.setOnErrorListener(createOnErrorListener(context));
                    isPrepared = true;
                } else {
                    onMediaPlayerCreationFailed();
                }
            }
		} catch (Resources.NotFoundException e) {
			ErrorHandlingKt.getLogOnError().invoke(e);
			onMediaPlayerCreationFailed();
		}
	}

	private void onMediaPlayerCreationFailed() {
		Log.e(LOG_TAG, "Creating a MediaPlayer failed - check system logs for a reason");
	}

	/**
	 * Stop and release sit in separate try blocks, so a failed stop still lets release run. Null
	 * checks make a second call harmless, and play() returns early afterwards.
	 */
	public void onDestroy() {
		Log.d(LOG_TAG, "Shutting the media player down");
		isPrepared = false;
		try {
			if (mMediaPlayer != null) {
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.stop();
				}
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "Error attempting to stop the MediaPlayer", e);
		}
		try {
			if (mMediaPlayer != null) {
				mMediaPlayer.release();
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "Error attempting to release the MediaPlayer", e);
		}
		mMediaPlayer = null;
	}

	private MediaPlayer.OnPreparedListener createOnPreparedListener() {
		return new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				isPrepared = true;
				Log.d(LOG_TAG, "MediaPlayer preparation completed");
			}
		};
	}

	private MediaPlayer.OnErrorListener createOnErrorListener(final Context context) {
		return new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
				String format = "Controlled error occurred in MediaPlayer - attempting to restart it. " +
						"Metadata: what [%d], extra [%d]";
				Log.e(LOG_TAG, String.format(format, what, extra));

				// The order matters: the old player is released before a new one replaces it.
				// Returning true marks the error as handled, so MediaPlayer does not also call a
				// completion listener.
				onDestroy();
				initializeMediaPlayer(context);

				// Never let things escalate
				return true;
			}
		};
	}
}
