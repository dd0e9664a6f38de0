package com.tellalio.android.argus.fitnessbuddy.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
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
import com.tellalio.android.argus.testing.Screens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The exercise library lists the bundled exercises a free user may open (filled in at the app's
 * start), narrows them to what is typed in its search field, and opens an exercise's details.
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

    @Test
    public void libraryNarrowsToTheSearchAndOpensAnExercise() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppEntry.prepareDevice(app);
        AppEntry.signIn("library@example.com");

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FitnessBuddyMainActivity.Companion.start(host);
        Activity library = AppEntry.open(shadowOf(host).getNextStartedActivity());
        RecyclerView list = library.findViewById(R.id.list);
        AppEntry.waitFor(() -> titles(list).size() >= 4, 10000);
        // A free user's library leaves out the pro exercise (the dumbbell lunge).
        assertEquals(List.of("BODYWEIGHT HIGH KNEES", "BODYWEIGHT PUSHUP", "BODYWEIGHT SQUAT", "JUMP ROPE"), titles(list));

        // The user types after the list shows (the search field's first 500 ms debounce window has passed).
        Thread.sleep(600);
        ((SearchView) library.findViewById(R.id.filterExercises)).setQuery("Jump", true);
        assertTrue(AppEntry.waitFor(() -> titles(list).size() == 1, 10000));
        assertEquals(List.of("JUMP ROPE"), titles(list));

        AppEntry.waitFor(() -> list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1) != null, 5000);
        list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView.performClick();
        Intent details = Screens.next(library, ExerciseDetailsActivity.class);
        Activity detail = AppEntry.open(details);
        TextView name = detail.findViewById(R.id.exercise_name);
        AppEntry.waitFor(() -> "Jump Rope".equals(name.getText().toString()), 20000);
        assertEquals("Jump Rope", name.getText().toString());
    }
}
