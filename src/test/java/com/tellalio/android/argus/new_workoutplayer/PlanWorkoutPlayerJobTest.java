package com.tellalio.android.argus.new_workoutplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.check_ins.details.CompletionActivity;
import com.tellalio.android.argus.dataSource.ExercisesDataSourceImpl;
import com.tellalio.android.argus.workout_plans_v2.NewVideoWorkoutActivity;
import com.tellalio.android.argus.workout_plans_v2.overview.model.CircuitExerciseJson;
import com.tellalio.android.argus.workout_plans_v2.overview.model.CircuitJson;
import com.tellalio.android.argus.workout_plans_v2.overview.model.WorkoutDayJson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A plan's workout is prepared on its get-ready screen, the player gets its exercises in order
 * (two rounds, a rest between them) and finishing the last part logs the workout.
 */
@RunWith(RobolectricTestRunner.class)
public class PlanWorkoutPlayerJobTest {

    private static CircuitExerciseJson exercise(String id, String name, Integer reps, Integer duration) {
        CircuitExerciseJson exercise = new CircuitExerciseJson();
        exercise.setExerciseID(id);
        exercise.setName(name);
        exercise.setReps(reps);
        exercise.setDuration(duration);
        return exercise;
    }

    @Test
    public void playsThePartsInOrderAndLogsTheWorkout() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppEntry.prepareDevice(app);
        AppEntry.signIn("player@example.com");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The exercise library the app fills at its start.
        AppEntry.waitFor(() -> new ExercisesDataSourceImpl(app.getAssets()).selectById(5) != null, 10000);

        CircuitJson main = new CircuitJson();
        main.setCircuitName("Main");
        main.setCircuitType("circuit");
        main.setSets(2);
        main.setRest("30");
        main.setExercises(new ArrayList<>(List.of(exercise("1", "Bodyweight Pushup", 10, null), exercise("5", "Jump Rope", null, 20))));
        WorkoutDayJson workout = new WorkoutDayJson();
        workout.setWorkoutName("Upper Body 1");
        workout.setWorkoutType("plan");
        workout.setWorkoutDuration("600");
        workout.setCircuits(new ArrayList<>(List.of(main)));

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        StartWorkoutActivity.Companion.start(host, new ArrayList<>(), workout);
        Activity ready = AppEntry.open(AppEntry.nextStarted(5000));
        ready.findViewById(R.id.customWorkoutStartButton).performClick();
        Intent playerIntent = AppEntry.nextStarted(20000);
        assertEquals(NewVideoWorkoutActivity.class.getName(), playerIntent.getComponent().getClassName());
        VideoWorkout prepared = (VideoWorkout) playerIntent.getSerializableExtra("workout");
        List<String> kinds = new ArrayList<>();
        for (Part part : prepared.parts()) {
            kinds.add(part.getClass().getSimpleName());
        }
        assertEquals(List.of("RepsVideoPart", "DurationVideoPart", "BreakPart", "RepsVideoPart", "DurationVideoPart"), kinds);
        // Each exercise's video was fetched from the videos address (the backend stand-in) before the player opened.
        assertTrue(new File(prepared.parts().get(0).getLocalVideoUrl()).length() > 0);
        assertTrue(new File(prepared.parts().get(1).getLocalVideoUrl()).length() > 0);

        FragmentActivity player = (FragmentActivity) AppEntry.open(playerIntent);
        Fragment playerScreen = player.getSupportFragmentManager().findFragmentById(R.id.container);
        VideoPlayerViewModel model = new ViewModelProvider(playerScreen).get(VideoPlayerViewModel.class);
        for (int i = 0; i < prepared.parts().size(); i++) {
            model.onNext();
        }
        Intent completion = AppEntry.nextStarted(5000);
        assertEquals(CompletionActivity.class.getName(), completion.getComponent().getClassName());
        CheckIn logged = completion.getParcelableExtra("CHECK IN");
        assertNotNull(logged);
        assertEquals("workout", logged.getSubtype());
    }
}
