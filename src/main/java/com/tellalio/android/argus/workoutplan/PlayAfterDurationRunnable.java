/*
 * Turns the activity's playAfterDuration call into a Runnable, so whoever runs it starts that
 * playback step.
 */
package com.tellalio.android.argus.workoutplan;

class PlayAfterDurationRunnable implements Runnable {

    final WorkoutPlayerActivity activity;

    PlayAfterDurationRunnable(WorkoutPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.playAfterDuration();
    }
}
