/*
 * Seeds a workout check-in holding two sets of one exercise, then walks the screens a user would
 * take to reach that exercise's history and checks the rows and totals it shows. Each step finds a
 * view and waits through AppEntry.waitFor for an asynchronously filled list or listener to appear.
 * It then clicks that view and opens the activity the click started, through AppEntry.nextStarted.
 * The opened screens outlive the test, so the finally block closes them even when an assertion
 * fails.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI;
import com.tellalio.android.argus.customworkouts.CustomWorkoutJobTest;
import com.tellalio.android.argus.fitnessbuddy.common.bottomSheetMenu.MenuOptionBottomSheetDialogFragment;
import com.tellalio.android.argus.fitnessbuddy.exercise_details.ExerciseDetailsActivity;
import com.tellalio.android.argus.fitnessbuddy.exercise_details.ExerciseDetailsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

/**
 * A logged workout's sets (the workout check-in the logger stores through the app's check-in job)
 * show in the exercise's history, opened from the menu of the exercise's details in the library.
 */
@RunWith(RobolectricTestRunner.class)
public class ExerciseHistoryJobTest {

    @Test
    public void loggedSetsShowInTheExerciseHistory() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppEntry.prepareDevice(app);
        AppEntry.signIn("history@example.com");
        AppEntry.bindSyncService(app);
        try {
            // The exercise entry carries the id and name the library shows, plus a sets list with
            // 12 and 10 reps; those two numbers drive the counts asserted at the end.
            CheckIn workout = new CheckIn("activity", "workout");
            workout.setTimestamp(System.currentTimeMillis());
            workout.setProperty("exercises", List.of(Map.of("exercise_id", "1", "exercise_name", "Bodyweight Pushup",
                    "sets", List.of(Map.of("reps", 12), Map.of("reps", 10)))));
            // Stores the workout by running the check-in insert through AppEntry.runCheckInWork
            // before any screen is opened.
            AppEntry.runCheckInWork(app, () -> CheckinSyncServiceAPI.insertCheckin(app, workout));

            // The exercise library (where a workout's exercises are picked) opens the exercise's details.
            Activity library = AppEntry.exerciseLibrary();
            RecyclerView items = library.findViewById(R.id.list);
            // A one-element array lets the wait lambda below store the row index it found, since a
            // lambda can only capture effectively final locals.
            int[] pushup = {-1};
            // Waits up to 10000 ms until the uppercased row is found (a negative index means not
            // yet) and its view holder is bound.
            assertTrue(AppEntry.waitFor(() -> (pushup[0] = CustomWorkoutJobTest.exerciseRow(items, "BODYWEIGHT PUSHUP")) >= 0
                    && items.findViewHolderForAdapterPosition(pushup[0]) != null, 10000));
            items.findViewHolderForAdapterPosition(pushup[0]).itemView.performClick();
            FragmentActivity details = (FragmentActivity) AppEntry.open(AppEntry.nextStarted(library, ExerciseDetailsActivity.class));
            // The loop keeps the last ExerciseDetailsFragment the activity's fragment manager
            // lists.
            ExerciseDetailsFragment detail = null;
            for (Fragment fragment : details.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof ExerciseDetailsFragment) {
                    detail = (ExerciseDetailsFragment) fragment;
                }
            }
            // Its menu's second option is the exercise's history.
            View menuButton = detail.requireView().findViewById(R.id.cell_medicine_menu);
            // The menu button only does something once a click listener is attached, so the test
            // waits for one before clicking.
            assertTrue(AppEntry.waitFor(menuButton::hasOnClickListeners, 10000));
            menuButton.performClick();
            // The options sheet is searched for among the details fragment's child fragments. It
            // counts as found only once its view exists, because the options list lives inside
            // that view.
            FragmentManager menus = detail.getChildFragmentManager();
            Fragment[] menu = new Fragment[1];
            assertTrue(AppEntry.waitFor(() -> {
                for (Fragment fragment : menus.getFragments()) {
                    if (fragment instanceof MenuOptionBottomSheetDialogFragment && fragment.getView() != null) {
                        menu[0] = fragment;
                    }
                }
                return menu[0] != null;
            }, 5000));
            RecyclerView options = menu[0].requireView().findViewById(R.id.list);
            // Adapter position 1 is the menu's second option, the history entry.
            assertTrue(AppEntry.waitFor(() -> options.findViewHolderForAdapterPosition(1) != null, 5000));
            options.findViewHolderForAdapterPosition(1).itemView.performClick();
            Activity history = AppEntry.open(AppEntry.nextStarted(details, ExerciseHistoryActivity.class));
            RecyclerView rows = history.findViewById(R.id.history_recyclerView);
            // A date row, the set header and the two sets; the volume is the reps done (no weight).
            assertTrue(AppEntry.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 4, 10000));
            assertEquals("Bodyweight Pushup", ((TextView) history.findViewById(R.id.exercise_name)).getText().toString());
            assertEquals("22", ((TextView) history.findViewById(R.id.number_of_workouts)).getText().toString());
        } finally {
            AppEntry.closeScreens();
        }
    }
}
