package com.tellalio.android.argus.fitnessbuddy.exercises;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI;
import com.tellalio.android.argus.fitnessbuddy.common.bottomSheetMenu.MenuOptionListItem;
import com.tellalio.android.argus.fitnessbuddy.exercise_details.ExerciseDetailsActivity;
import com.tellalio.android.argus.fitnessbuddy.exercise_details.ExerciseDetailsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

/**
 * A logged workout's sets (the workout check-in the logger stores through the app's check-in job)
 * show in the exercise's history, opened from the exercise's details menu.
 */
@RunWith(RobolectricTestRunner.class)
public class ExerciseHistoryJobTest {

    @Test
    public void loggedSetsShowInTheExerciseHistory() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppEntry.prepareDevice(app);
        AppEntry.signIn("history@example.com");
        CheckInsSyncService sync = Robolectric.buildService(CheckInsSyncService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CheckInsSyncService.class),
                sync.onBind(new Intent(app, CheckInsSyncService.class)));
        try {
            CheckIn workout = new CheckIn("activity", "workout");
            workout.setTimestamp(System.currentTimeMillis());
            workout.setProperty("exercises", List.of(Map.of("exercise_id", "1", "exercise_name", "Bodyweight Pushup",
                    "sets", List.of(Map.of("reps", 12), Map.of("reps", 10)))));
            AppEntry.runCheckInWork(app, () -> CheckinSyncServiceAPI.insertCheckin(app, workout));

            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            ExerciseDetailsActivity.Companion.start(host, 1L, false, false);
            FragmentActivity details = (FragmentActivity) AppEntry.open(AppEntry.nextStarted(5000));
            ExerciseDetailsFragment detail = null;
            for (Fragment fragment : details.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof ExerciseDetailsFragment) {
                    detail = (ExerciseDetailsFragment) fragment;
                }
            }
            detail.onExerciseMenuOptionClicked(new MenuOptionListItem("History", R.drawable.delete, 2));
            Intent historyIntent = AppEntry.nextStarted(5000);
            assertEquals(ExerciseHistoryActivity.class.getName(), historyIntent.getComponent().getClassName());
            Activity history = AppEntry.open(historyIntent);
            RecyclerView rows = history.findViewById(R.id.history_recyclerView);
            // A date row, the set header and the two sets; the volume is the reps done (no weight).
            assertTrue(AppEntry.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 4, 10000));
            assertEquals("Bodyweight Pushup", ((TextView) history.findViewById(R.id.exercise_name)).getText().toString());
            assertEquals("22", ((TextView) history.findViewById(R.id.number_of_workouts)).getText().toString());
        } finally {
            sync.onDestroy(); // as Android ends the service
        }
    }
}
