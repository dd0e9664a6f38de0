package com.tellalio.android.argus.customworkouts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.sensor.MotionMonitorService;
import com.tellalio.backend.Store;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** What the custom workout screen refuses to create. */
@RunWith(RobolectricTestRunner.class)
public class CustomWorkoutRulesTest {
    private MotionMonitorService idle;

    @After
    public void tearDown() {
        AppEntry.closeScreens();
        if (idle != null) {
            idle.onDestroy();
        }
    }

    @Test
    public void aWorkoutNeedsANameAndAnExercise() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppEntry.prepareDevice(app);
        Store.User user = AppEntry.signIn("custom.rules" + System.nanoTime() + "@example.com");
        Intent recorder = new Intent(app, MotionMonitorService.class); // the link screen asks the recorder's state
        idle = Robolectric.buildService(MotionMonitorService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(recorder, recorder.getComponent(), idle.onBind(recorder));
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("com.cyvoria.glucosebuddyfree://workout/custom"));
        link.setClassName(app, app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        AppEntry.open(link);
        Activity list = AppEntry.open(AppEntry.nextStarted(10000));
        assertTrue(AppEntry.waitFor(() -> list.findViewById(R.id.full_screen_progress).getVisibility() == View.GONE, 10000));
        list.findViewById(R.id.itemWorkoutsCreateCustom).performClick();
        CustomWorkoutActivity create = (CustomWorkoutActivity) AppEntry.open(AppEntry.nextStarted(5000));

        create.findViewById(R.id.customWorkoutCreateButton).performClick();
        assertEquals(create.getString(R.string.fb_custom_workout_empty_name), ShadowToast.getTextOfLatestToast());

        ((EditText) create.findViewById(R.id.customWorkoutName)).setText("No Moves");
        create.findViewById(R.id.customWorkoutCreateButton).performClick();
        assertEquals(create.getString(R.string.fb_custom_workout_no_exercises), ShadowToast.getTextOfLatestToast());

        AppEntry.waitFor(() -> false, 500);
        assertFalse(create.isFinishing());
        assertTrue(new com.tellalio.android.argus.customworkouts.repository.CustomWorkoutsRepositoryImpl().getWorkouts().stream()
                .noneMatch(workout -> "No Moves".equals(workout.getWorkoutName())));
        assertEquals(0, user.data.get("custom_workouts") == null ? 0 : user.data.get("custom_workouts").size());
    }
}
