/*
 * Drives the custom workout flow from start to end under Robolectric through AppEntry. A workout
 * link resolves to ParseDeepLinkActivity, which starts the custom workouts list. From there the
 * create screen adds an exercise picked through the library and its details screen, edits the
 * exercise's sets and saves. The test then waits until the signed-in user's server data holds the
 * workout and the local repository holds its backend id. It opens the workout's preview from the
 * same list, deletes it through the bottom-sheet menu and a confirmation dialog, and waits for the
 * server count to drop to zero.
 */
package com.tellalio.android.argus.customworkouts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.customworkouts.repository.CustomWorkoutsRepositoryImpl;
import com.tellalio.android.argus.deeplink.ParseDeepLinkActivity;
import com.tellalio.android.argus.fitnessbuddy.common.bottomSheetMenu.MenuOptionBottomSheetDialogFragment;
import com.tellalio.android.argus.fitnessbuddy.exercise_details.ExerciseDetailsActivity;
import com.tellalio.android.argus.fitnessbuddy.exercises.list.ExerciseListAdapter;
import com.tellalio.android.argus.fitnessbuddy.exercises.list.items.ExerciseListItem;
import com.tellalio.android.argus.fitnessbuddy.main.FitnessBuddyMainActivity;
import com.tellalio.android.argus.workouts.workout_details.model.WorkoutDetailsDataModel;
import com.tellalio.backend.Store;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom workouts: the workouts link opens the list of custom workouts; a workout made there from an
 * exercise of the library is uploaded by the app's worker, and deleting it from its preview removes it
 * on the server too.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomWorkoutJobTest {
    @After
    public void tearDown() {
        // Runs after each test, failing ones included, so screens one test left open do not carry
        // into the next.
        AppEntry.closeScreens();
    }

    /**
     * A user whose data never had the custom_workouts key counts as 0 instead of failing on the
     * null lookup.
     */
    private static int serverWorkouts(Store.User user) {
        return user.data.get("custom_workouts") == null ? 0 : user.data.get("custom_workouts").size();
    }

    /**
     * Returns the first stored workout whose name matches exactly, or null when none does, so
     * callers check for null before reading its backend id; a new repository instance is built on
     * each call.
     */
    private static WorkoutDetailsDataModel stored(String name) {
        for (WorkoutDetailsDataModel workout : new CustomWorkoutsRepositoryImpl().getWorkouts()) {
            if (name.equals(workout.getWorkoutName())) {
                return workout;
            }
        }
        return null;
    }

    /**
     * The view holder exists only once the RecyclerView has laid that position out, so this waits
     * up to 10 seconds for it and fails the test if it never appears.
     */
    private static View row(RecyclerView list, int position) throws InterruptedException {
        assertTrue(AppEntry.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null, 10000));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The position of the library's exercise with that title in the list, or -1. */
    public static int exerciseRow(RecyclerView list, String title) {
        // Gives -1 while the adapter is still unset or nothing matches, so callers can poll for a
        // result of 0 or more; only ExerciseListItem entries are compared, so other item types are
        // skipped, and title must not be null because equals is called on it.
        ExerciseListAdapter adapter = (ExerciseListAdapter) list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCurrentList().size(); i++) {
            if (adapter.getCurrentList().get(i) instanceof ExerciseListItem
                    && title.equals(((ExerciseListItem) adapter.getCurrentList().get(i)).getTitle())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void aWorkoutMadeFromTheLibraryIsUploadedAndItsDeletionReachesTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The address is made unique with nanoTime, so each run gets its own server user and
        // workouts from earlier runs cannot change the counts checked below.
        AppEntry.prepareDevice(app);
        Store.User user = AppEntry.signIn("custom.workout" + System.nanoTime() + "@example.com");
        String link = "com.cyvoria.glucosebuddyfree://workout/custom";
        // Checks that the manifest routes the link to ParseDeepLinkActivity, so a routing failure
        // shows up here rather than as a timeout further on.
        assertEquals(ParseDeepLinkActivity.class.getName(),
                app.getPackageManager().resolveActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), 0).activityInfo.name);
        AppEntry.openLink(link);
        Intent listIntent = AppEntry.nextStarted(10000);
        assertEquals(CustomWorkoutsListActivity.class.getName(), listIntent.getComponent().getClassName());
        Activity list = AppEntry.open(listIntent);
        // The free limit counts the workouts the server's answer listed.
        assertTrue(AppEntry.waitFor(() -> list.findViewById(R.id.full_screen_progress).getVisibility() == View.GONE, 10000));

        // The new user is under the free limit, so this click opens the create screen instead of
        // the premium popup that CustomWorkoutRulesTest expects at the limit.
        list.findViewById(R.id.itemWorkoutsCreateCustom).performClick();
        CustomWorkoutActivity create = (CustomWorkoutActivity) AppEntry.open(AppEntry.nextStarted(5000));
        RecyclerView exercises = create.findViewById(R.id.customWorkoutExercisesRecyclerView);
        // The adapter is set asynchronously, and row 0 is the add-exercise row, so the adapter is
        // waited for before that row is used.
        assertTrue(AppEntry.waitFor(() -> exercises.getAdapter() != null, 10000));
        ((EditText) create.findViewById(R.id.customWorkoutName)).setText("Morning Circuit");

        // Add exercise: the library opens to pick from; the picked exercise's details add it.
        row(exercises, 0).findViewById(R.id.workoutLoggerAddExercise).performClick();
        Intent pick = AppEntry.nextStarted(5000);
        assertEquals(FitnessBuddyMainActivity.class.getName(), pick.getComponent().getClassName());
        Activity library = AppEntry.open(pick);
        RecyclerView items = library.findViewById(R.id.list);
        // The library loads its items asynchronously and lists the exercise in upper case, while
        // the added exercise's name is checked in title case below.
        assertTrue(AppEntry.waitFor(() -> exerciseRow(items, "BODYWEIGHT PUSHUP") >= 0, 10000));
        row(items, exerciseRow(items, "BODYWEIGHT PUSHUP")).performClick();
        Intent detailsIntent = AppEntry.nextStarted(5000);
        assertEquals(ExerciseDetailsActivity.class.getName(), detailsIntent.getComponent().getClassName());
        Activity details = AppEntry.open(detailsIntent);
        TextView name = details.findViewById(R.id.exercise_name);
        // A filled name is taken as the sign that the details screen has loaded its exercise
        // before the add button is pressed.
        assertTrue(AppEntry.waitFor(() -> name.getText().length() > 0, 20000));
        // The observer is registered only now, so it records just the add's insertion, written as
        // position+count.
        List<String> inserted = new ArrayList<>();
        exercises.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted.add(positionStart + "+" + itemCount);
            }
        });
        details.findViewById(R.id.exerciseDetailsAddButton).performClick();
        // One exercise with its one starting set gives the rows exercise, set, footer and add row,
        // 4 in all, so the insertion expected below is 0+3.
        assertTrue(AppEntry.waitFor(() -> create.getAdapterExercises().size() == 1, 5000));
        assertEquals("Bodyweight Pushup", create.getAdapterExercises().get(0).getName());
        // The list is told the exercise's rows went in where they went: at the top, above the add row.
        assertEquals(List.of("0+" + (exercises.getAdapter().getItemCount() - 1)), inserted);
        // Two sets more (rows: the exercise, its sets, its footer, the add row), then its first and its last set deleted:
        // one set is left.
        for (int footer : new int[] {2, 3}) {
            // The footer moves as sets are added: it is row 2 with one set and row 3 after the
            // first new set. The rows are looked up afresh after each click because each click
            // shifts them.
            AppEntry.laidOut(exercises).findViewHolderForAdapterPosition(footer).itemView.findViewById(R.id.loggedExerciseNewSet).performClick();
        }
        // Each delete takes two clicks, the icon and then the row's confirm. Set 1 goes first; the
        // last set has then moved from row 3 to row 2, so three sets become one and the rows drop
        // from 6 to 4.
        for (int set : new int[] {1, 2}) {
            View row = AppEntry.laidOut(exercises).findViewHolderForAdapterPosition(set).itemView;
            row.findViewById(R.id.loggedExerciseDeleteIcon).performClick();
            row.findViewById(R.id.loggedExerciseRowConfirmDelete).performClick();
        }
        assertEquals(1, create.getAdapterExercises().get(0).getLoggedSeries().size());
        assertEquals(4, exercises.getAdapter().getItemCount());

        // The upload runs on the app's worker, so the server count is polled instead of checked at
        // once.
        create.findViewById(R.id.customWorkoutCreateButton).performClick();
        assertTrue(AppEntry.waitFor(() -> serverWorkouts(user) == 1, 10000));
        assertEquals("Morning Circuit", user.data.get("custom_workouts").get(0).path("workout_name").asText());

        // The server id the upload answered is written back to the stored workout, which the delete uses.
        assertTrue(AppEntry.waitFor(() -> stored("Morning Circuit") != null && stored("Morning Circuit").getBackendId() > 0, 10000));
        // The list opened at the start is still alive and must show the saved workout as its
        // single row.
        RecyclerView workouts = list.findViewById(R.id.workoutsList);
        assertTrue(AppEntry.waitFor(() -> workouts.getAdapter() != null && workouts.getAdapter().getItemCount() == 1, 5000));
        row(workouts, 0).performClick();
        // A stored workout opens in CustomWorkoutActivity as a preview, and its name field fills
        // in asynchronously.
        CustomWorkoutActivity preview = (CustomWorkoutActivity) AppEntry.open(AppEntry.nextStarted(5000));
        assertTrue(AppEntry.waitFor(() -> "Morning Circuit".equals(((EditText) preview.findViewById(R.id.customWorkoutName)).getText().toString()), 10000));
        preview.findViewById(R.id.customWorkoutMenu).performClick();
        // A one-element array lets the lambda hand out the fragment it finds; a fragment is taken
        // only once its view exists, because the options list is read from that view.
        MenuOptionBottomSheetDialogFragment[] menu = new MenuOptionBottomSheetDialogFragment[1];
        assertTrue(AppEntry.waitFor(() -> {
            for (Fragment fragment : ((FragmentActivity) preview).getSupportFragmentManager().getFragments()) {
                if (fragment instanceof MenuOptionBottomSheetDialogFragment && fragment.getView() != null) {
                    menu[0] = (MenuOptionBottomSheetDialogFragment) fragment;
                }
            }
            return menu[0] != null;
        }, 5000));
        RecyclerView options = menu[0].requireView().findViewById(R.id.list);
        row(options, 1).performClick(); // Delete
        assertTrue(AppEntry.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The confirmation can be either an AndroidX or a platform AlertDialog, and both are
        // confirmed with their positive button.
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // The delete reaches the server asynchronously; once the server holds zero workouts, the
        // test passes.
        assertTrue(AppEntry.waitFor(() -> serverWorkouts(user) == 0, 10000));
    }
}
