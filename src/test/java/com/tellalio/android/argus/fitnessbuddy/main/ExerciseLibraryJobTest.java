package com.tellalio.android.argus.fitnessbuddy.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.fitnessbuddy.exercise_details.ExerciseDetailsActivity;
import com.tellalio.android.argus.fitnessbuddy.exercises.list.ExerciseListAdapter;
import com.tellalio.android.argus.fitnessbuddy.exercises.list.items.BaseExerciseListItem;
import com.tellalio.android.argus.fitnessbuddy.exercises.list.items.ExerciseGroupListItem;
import com.tellalio.android.argus.fitnessbuddy.exercises.list.items.ExerciseListItem;
import com.tellalio.android.argus.main_menu.SelectActivity;
import com.tellalio.android.argus.workouts.WorkoutsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The selector's workout button opens the workouts list. The exercise library, opened to pick a new
 * custom workout's exercises, lists the bundled exercises a free user may open (filled in at the app's
 * start), narrows them to what is typed in its search field and to the tags chosen in its filters, and
 * opens an exercise's details.
 */
@RunWith(RobolectricTestRunner.class)
public class ExerciseLibraryJobTest {

    @After
    public void closeScreens() {
        AppEntry.closeScreens(); // the screens it opened would otherwise keep listening in later tests
    }

    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (BaseExerciseListItem item : ((ExerciseListAdapter) list.getAdapter()).getCurrentList()) {
            if (item instanceof ExerciseListItem) {
                titles.add(((ExerciseListItem) item).getTitle());
            } else if (item instanceof ExerciseGroupListItem) {
                titles.add(((ExerciseGroupListItem) item).getTitle());
            }
        }
        return titles;
    }

    /** Taps the chip showing that text, as the filter panel writes it. */
    private static void tapChip(Activity library, int group, String tag) {
        ViewGroup chips = library.findViewById(group);
        for (int i = 0; i < chips.getChildCount(); i++) {
            if (tag.toUpperCase().contentEquals(((TextView) chips.getChildAt(i)).getText())) {
                chips.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no chip " + tag);
    }

    /** Opens the filter panel, picks the tag of that category and applies it; the list then shows the matching exercises. */
    private static void filter(Activity library, RecyclerView list, String category, String tag, List<String> expected)
            throws InterruptedException {
        library.findViewById(R.id.filterButton).performClick();
        tapChip(library, R.id.mainCategoriesChipGroup, category);
        tapChip(library, R.id.subCategoriesChipGroup, tag);
        library.findViewById(R.id.applyFilter).performClick();
        assertTrue(category + " " + tag, AppEntry.waitFor(() -> expected.equals(titles(list)), 10000));
    }

    @Test
    public void selectorOpensTheWorkoutsList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppEntry.prepareDevice(app);
        AppEntry.signIn("workouts" + System.nanoTime() + "@example.com");
        AppEntry.bindSyncService(app); // the selector asks it for the user's latest activities
        Activity link = AppEntry.openLink("com.cyvoria.glucosebuddyfree://checkins/add");
        Activity selector = AppEntry.open(AppEntry.nextStarted(link, SelectActivity.class));

        // The selector's buttons take taps only as touches on their picture.
        View workout = selector.findViewById(R.id.workout_button);
        long now = SystemClock.uptimeMillis();
        workout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, workout.getWidth() / 2f, workout.getHeight() / 2f, 0));
        workout.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, workout.getWidth() / 2f, workout.getHeight() / 2f, 0));
        Activity workouts = AppEntry.open(AppEntry.nextStarted(selector, WorkoutsActivity.class));
        TextView title = workouts.findViewById(R.id.activity_with_fragment_toolbar_textview);
        assertEquals(app.getString(R.string.new_fab_workout), title.getText().toString());
        assertEquals(View.VISIBLE, workouts.findViewById(R.id.go_premium).getVisibility()); // a free user is offered premium
    }

    /** The workouts list has its four rows (timer, exercise library, workout history, gym); the library row opens the library. */
    @Test
    public void theWorkoutsListHasItsRowsAndItsLibraryRowOpensTheLibrary() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppEntry.prepareDevice(app);
        AppEntry.signIn("workouts" + System.nanoTime() + "@example.com");
        AppEntry.bindSyncService(app);
        Activity selector = AppEntry.open(AppEntry.nextStarted(AppEntry.openLink("com.cyvoria.glucosebuddyfree://checkins/add"), SelectActivity.class));
        View workout = selector.findViewById(R.id.workout_button);
        long now = SystemClock.uptimeMillis();
        workout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, workout.getWidth() / 2f, workout.getHeight() / 2f, 0));
        workout.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, workout.getWidth() / 2f, workout.getHeight() / 2f, 0));
        Activity workouts = AppEntry.open(AppEntry.nextStarted(selector, WorkoutsActivity.class));
        RecyclerView rows = AppEntry.laidOut(workouts.findViewById(R.id.workout_recycler_view));
        assertEquals(4, rows.getAdapter().getItemCount());
        rows.findContainingItemView(AppEntry.rowWithText(rows, "EXERCISE LIBRARY")).performClick();
        AppEntry.open(AppEntry.nextStarted(workouts, FitnessBuddyMainActivity.class));
    }

    @Test
    public void libraryNarrowsToTheSearchAndFiltersAndOpensAnExercise() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppEntry.prepareDevice(app);
        AppEntry.signIn("library" + System.nanoTime() + "@example.com");
        AppEntry.readPremiumStatus(); // a free user

        Activity library = AppEntry.exerciseLibrary();
        RecyclerView list = library.findViewById(R.id.list);
        // A free user's library leaves out the pro exercise (the dumbbell lunge).
        assertTrue(AppEntry.waitFor(() -> titles(list).size() >= 4, 10000));
        assertEquals(List.of("BODYWEIGHT HIGH KNEES", "BODYWEIGHT PUSHUP", "BODYWEIGHT SQUAT", "JUMP ROPE"), titles(list));

        // The user types after the list shows (the search field's first 500 ms debounce window has passed).
        Thread.sleep(600);
        SearchView search = library.findViewById(R.id.filterExercises);
        search.setQuery("Jump", true);
        assertTrue(AppEntry.waitFor(() -> titles(list).equals(List.of("JUMP ROPE")), 10000));
        search.setQuery("", true);
        assertTrue(AppEntry.waitFor(() -> titles(list).size() == 4, 10000));

        // Each chosen tag narrows the list further.
        filter(library, list, "EQUIPMENT", "bodyweight", List.of("BODYWEIGHT HIGH KNEES", "BODYWEIGHT PUSHUP", "BODYWEIGHT SQUAT"));
        filter(library, list, "DIFFICULTY", "beginner", List.of("BODYWEIGHT PUSHUP", "BODYWEIGHT SQUAT"));
        filter(library, list, "BODY PART", "Lower Body", List.of("BODYWEIGHT SQUAT"));

        int last = list.getAdapter().getItemCount() - 1;
        AppEntry.waitFor(() -> list.findViewHolderForAdapterPosition(last) != null, 5000);
        list.findViewHolderForAdapterPosition(last).itemView.performClick();
        Activity detail = AppEntry.open(AppEntry.nextStarted(library, ExerciseDetailsActivity.class));
        TextView name = detail.findViewById(R.id.exercise_name);
        assertTrue(AppEntry.waitFor(() -> "Bodyweight Squat".equals(name.getText().toString()), 20000));
    }
}
