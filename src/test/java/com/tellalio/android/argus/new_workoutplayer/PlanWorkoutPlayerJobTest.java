package com.tellalio.android.argus.new_workoutplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.check_ins.details.CompletionActivity;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.dataSource.ExercisesDataSourceImpl;
import com.tellalio.android.argus.workout_plans_v2.NewVideoWorkoutActivity;
import com.tellalio.android.argus.workout_plans_v2.WorkoutPlanCalendarJobTest;
import com.tellalio.android.argus.workout_plans_v2.overview.CalendarWorkoutDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Today's workout of a subscribed user's plan, opened from the plan's calendar, is prepared on its
 * get-ready screen, the player gets its exercises in order (two rounds, a rest between them) and
 * finishing the last part logs the workout.
 */
@RunWith(RobolectricTestRunner.class)
public class PlanWorkoutPlayerJobTest {

    @After
    public void closeScreens() {
        AppEntry.closeScreens();
    }

    /** Today's workout, started from its details and prepared on its get-ready screen: the player screen it opens. */
    private static Intent todaysWorkoutPlayer(Application app) throws Exception {
        // Today's workout on the plan's calendar: two rounds of a push-up set and a timed jump rope, a rest between them.
        Activity plan = WorkoutPlanCalendarJobTest.openTodaysWorkout("[{\"name\":\"Main\",\"type\":\"circuit\",\"sets\":2,"
                + "\"rest\":\"30\",\"exercises\":[{\"exercise_id\":\"1\",\"exercise_name\":\"Bodyweight Pushup\",\"reps\":10},"
                + "{\"exercise_id\":\"5\",\"exercise_name\":\"Jump Rope\",\"duration\":20}]}]");
        // The exercise library the app fills at its start.
        AppEntry.waitFor(() -> new ExercisesDataSourceImpl(app.getAssets()).selectById(5) != null, 10000);
        Activity details = AppEntry.open(AppEntry.nextStarted(plan, CalendarWorkoutDetailActivity.class));
        details.findViewById(R.id.workoutDetailsStartWorkout).performClick();
        Activity ready = AppEntry.open(AppEntry.nextStarted(details, StartWorkoutActivity.class));
        assertEquals(app.getString(R.string.workout_get_ready_title),
                ((TextView) ready.findViewById(R.id.activity_with_fragment_toolbar_textview)).getText().toString());
        ready.findViewById(R.id.customWorkoutStartButton).performClick();
        Intent playerIntent = AppEntry.nextStarted(20000);
        assertEquals(NewVideoWorkoutActivity.class.getName(), playerIntent.getComponent().getClassName());
        return playerIntent;
    }

    /** Each part of the workout played to its end on that player: the completion screen it opens. */
    private static Intent playToTheEnd(FragmentActivity player, int parts) throws Exception {
        Fragment playerScreen = player.getSupportFragmentManager().findFragmentById(R.id.container);
        VideoPlayerViewModel model = new ViewModelProvider(playerScreen).get(VideoPlayerViewModel.class);
        for (int i = 0; i < parts; i++) {
            model.onNext();
        }
        Intent completion = AppEntry.nextStarted(5000);
        assertEquals(CompletionActivity.class.getName(), completion.getComponent().getClassName());
        return completion;
    }

    @Test
    public void playsThePartsInOrderAndLogsTheWorkout() throws Exception {
        Intent playerIntent = todaysWorkoutPlayer(RuntimeEnvironment.getApplication());
        VideoWorkout prepared = (VideoWorkout) playerIntent.getSerializableExtra("workout");
        List<String> kinds = new ArrayList<>();
        for (Part part : prepared.parts()) {
            kinds.add(part.getClass().getSimpleName());
        }
        assertEquals(List.of("RepsVideoPart", "DurationVideoPart", "BreakPart", "RepsVideoPart", "DurationVideoPart"), kinds);
        // Each exercise's video was fetched by its own name ("Bodyweight Pushup_ASN") from the videos address (the
        // backend stand-in, which has none under other names) before the player opened.
        assertTrue(new File(prepared.parts().get(0).getLocalVideoUrl()).length() > 0);
        assertTrue(new File(prepared.parts().get(1).getLocalVideoUrl()).length() > 0);

        Intent completion = playToTheEnd((FragmentActivity) AppEntry.open(playerIntent), prepared.parts().size());
        CheckIn logged = completion.getParcelableExtra("CHECK IN");
        assertNotNull(logged);
        assertEquals("workout", logged.getSubtype());
    }

    /**
     * Android ends the app while the completion screen is open and makes the player behind it again from what it kept;
     * saving the completion logs the workout.
     */
    @Test
    public void theWorkoutIsLoggedThoughThePlayerIsMadeAgainBehindItsCompletion() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent playerIntent = todaysWorkoutPlayer(app);
        ActivityController<NewVideoWorkoutActivity> player = Robolectric.buildActivity(NewVideoWorkoutActivity.class, playerIntent).setup();
        Intent completion = playToTheEnd(player.get(), ((VideoWorkout) playerIntent.getSerializableExtra("workout")).parts().size());
        CheckIn logged = completion.getParcelableExtra("CHECK IN");
        Bundle kept = new Bundle();
        player.pause().stop().saveInstanceState(kept).destroy();
        ActivityController<NewVideoWorkoutActivity> again = Robolectric.buildActivity(NewVideoWorkoutActivity.class, playerIntent).setup(kept);
        CheckInsSyncService sync = AppEntry.bindSyncService(app);
        // Saved: the completion screen's result reaches the player (Android's delivery, called as it calls it).
        AppEntry.runCheckInWork(app, () -> ReflectionHelpers.callInstanceMethod(again.get(), "onActivityResult",
                ReflectionHelpers.ClassParameter.from(int.class, CompletionActivity.REQUEST_CODE),
                ReflectionHelpers.ClassParameter.from(int.class, Activity.RESULT_OK), ReflectionHelpers.ClassParameter.from(Intent.class, new Intent())));
        again.pause().stop().destroy();
        assertEquals(1, sync.queryCheckInsByType(logged.getType(), logged.getSubtype()).getCount());
    }
}
