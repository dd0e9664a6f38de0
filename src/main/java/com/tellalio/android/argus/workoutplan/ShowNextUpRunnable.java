/*
 * Shows the activity's next-up label, filled from the next exercise's text and drawn fully opaque
 * in white, then posts a HideNextUpRunnable that hides it three seconds later.
 */
package com.tellalio.android.argus.workoutplan;

import android.os.Handler;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.tellalio.android.argus.R;

class ShowNextUpRunnable implements Runnable {

    final WorkoutPlayerActivity activity;

    ShowNextUpRunnable(WorkoutPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {

        activity.lblNextUp.setAlpha(1);
        activity.lblNextUp.setVisibility(View.VISIBLE);
        // Drops the line break before an opening parenthesis so the label text stays on one line,
        // e.g. "Squat\n(x10)" becomes "Squat(x10)".
        activity.lblNextUp.setText(String.format(activity.getString(R.string.next_up),
                activity.lblNextExerciseValue.getText().toString().replace("\n(","(")));
        activity.lblNextUp.setTextColor(ContextCompat.getColor(activity, R.color.white));

        // hide the label again after three seconds
        new Handler().postDelayed(new HideNextUpRunnable(this), 3000);
    }
}
