package com.tellalio.android.instantheartrate.animations;

import android.os.Handler;

/**
 * A view showing a progress between its minimum and maximum that a ProgressAnimator can step,
 * posting its steps on the meter's animation handler.
 */
public interface ProgressMeter {

    void increaseProgress(int plusProgress);

    void animateIncreasingly(int desiredProgress);

    int getProgress();

    void setProgress(int progress);

    void animate(int desiredProgress, boolean reset);

    int getProgressMax();

    int getProgressMin();

    Handler getAnimationHandler();

    void setAnimationHandler(Handler handler);
}
