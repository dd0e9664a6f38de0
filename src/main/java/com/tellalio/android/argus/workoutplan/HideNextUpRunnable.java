/*
 * Hides the next-up label through the activity of the ShowNextUpRunnable that posted it, once its
 * delay ends.
 */
package com.tellalio.android.argus.workoutplan;

class HideNextUpRunnable implements Runnable {

    final ShowNextUpRunnable showNextUp;

    HideNextUpRunnable(ShowNextUpRunnable showNextUp) {
        this.showNextUp = showNextUp;
    }

    @Override
    public void run() {
        showNextUp.activity.hideNextUp();
    }
}
