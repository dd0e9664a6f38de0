/*
 * Turns the activity's playAfterDuration call into a Runnable, so whoever runs it starts that
 * playback step.
 */
package com.tellalio.android.argus.workoutplan;

class PlayAfterDurationRunnable3 implements Runnable {

    final WorkoutPlayerActivity activity;

    PlayAfterDurationRunnable3(WorkoutPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.playAfterDuration();
    }
}
