/*
 * Moves a ProgressMeter toward a target value one step per tick, using the Handler that the meter
 * supplies both to schedule the ticks and to receive the start and end messages. Callers set the
 * target with setDesiredProgress and then call start, which posts this Runnable. Each run changes
 * the meter by progressStep and reposts itself after animationStepDelay until the meter equals the
 * target.
 */
package com.tellalio.android.instantheartrate.animations;

import android.os.Handler;

import com.tellalio.android.argus.utils.Log;

import java.util.Objects;

public class ProgressAnimator implements Runnable {

    private static final String LOG_TAG = "ProgressAnimator";

    /**
     * Message codes sent to the meter's handler when start is called and when run finds the target
     * reached.
     */
    public static final int ANIMATION_STARTED = 256;
    public static final int ANIMATION_ENDED = 257;

    private int animationStepDelay = 100; // milliseconds

    private int desiredProgress;

    private ProgressMeter progressMeter;

    private Handler handler;

    private boolean running = false;

    private int progressStep = 1;

    public ProgressAnimator(ProgressMeter progressMeter) {
        super();

        Objects.requireNonNull(progressMeter,
                "You can't initialize a new ProgressAnimator withouth a ProgressMeter!");

        this.progressMeter = progressMeter;

    }

    /**
     * Set the progress you wish the ProgressMeter to animate to
     *
     * @param desiredProgress - the desired progress
     */
    public void setDesiredProgress(int desiredProgress) {
        // Clamps the target into the meter's range: with min 0 and max 100, a request of 150 is
        // stored as 100 and -5 is stored as 0.
        if (desiredProgress < progressMeter.getProgressMin()) {
            this.desiredProgress = progressMeter.getProgressMin();
        } else if (desiredProgress > progressMeter.getProgressMax()) {
            this.desiredProgress = progressMeter.getProgressMax();
        } else {
            this.desiredProgress = desiredProgress;
        }
    }

    // just a setter for the animationStepDelay
    public void setAnimationStepDelay(int animationStepDelay) {
        this.animationStepDelay = animationStepDelay;
    }

    public void abort() {
        // Removes queued runs so no further step or end message is sent. The handler is null until
        // the first start.
        if (handler != null) {
            try {
                handler.removeCallbacks(this);
            } catch (Exception e) {
                Log.e(LOG_TAG, "error aborting animation", e);
            }
        }
    }

    public boolean isRunning() {
        return running;
    }

    public void start() {
        // Cancels any run still queued on the previous handler so that two loops do not step the
        // meter at once.
        if (handler != null) {
            handler.removeCallbacks(this);
        }
        handler = progressMeter.getAnimationHandler();

        handler.sendEmptyMessage(ProgressAnimator.ANIMATION_STARTED);
        handler.post(this);
    }


    @Override
    public void run() {
        // Reaching the target ends the loop with no repost. For example, progress 40, target 43
        // and a delay of 100 give 41, 42 and 43 over three runs, then this branch on the fourth,
        // about 300 ms after start.
        if (progressMeter.getProgress() == desiredProgress) {
            handler.removeCallbacks(this);
            running = false;
            handler.sendEmptyMessage(ProgressAnimator.ANIMATION_ENDED);
            return;
        }

        running = true;

        if (progressMeter.getProgress() < desiredProgress) {
            progressMeter.setProgress(progressMeter.getProgress() + progressStep);
        } else {
            progressMeter.setProgress(progressMeter.getProgress() - progressStep);
        }

        handler.postDelayed(this, animationStepDelay);
    }
}
