package com.tellalio.android.argus.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.timeline.TimelineJobTest;
import com.tellalio.android.argus.medicines.MedicinesJobTest;
import com.tellalio.backend.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Map;

/**
 * Profile → My goals opens the goals screen at its blood glucose page, whose bar sets the checks a
 * day and whose Done closes it; the goals set there (the meals page's carbs too) are in the profile the
 * phone keeps, and the glucose goal shows when it opens again.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileGoalsJobTest {

    @Test
    public void myGoalsOpensAtTheGlucoseGoal() throws Exception {
        Store.User user = MedicinesJobTest.planUser("goals", null);
        Application app = RuntimeEnvironment.getApplication();
        CheckInsSyncService sync = TimelineJobTest.bindSync(app);
        try {
            Activity profile = MedicinesJobTest.openProfile(app);
            profile.findViewById(R.id.goalLayout).performClick();
            Activity goals = AppEntry.open(AppEntry.nextStarted(profile, ProfileGoalsActivity.class));
            assertEquals(goals.getString(R.string.action_done), ((TextView) goals.findViewById(R.id.next)).getText().toString());

            ((SeekBar) goals.findViewById(R.id.seekBar)).setProgress(4); // the bar dragged to four checks a day
            assertEquals("4", ((TextView) goals.findViewById(R.id.glucoseValue)).getText().toString());
            goals.findViewById(R.id.back).performClick();
            goals.findViewById(R.id.back).performClick(); // the meals page: 180 g of carbs a day typed
            ((EditText) goals.findViewById(R.id.editTextCarbs)).setText("180");
            goals.findViewById(R.id.next).performClick();
            goals.findViewById(R.id.next).performClick();
            goals.findViewById(R.id.next).performClick();
            assertTrue(goals.isFinishing());
            // The goals are in the profile the phone keeps, which it uploads and reloads its goals from.
            assertTrue(AppEntry.waitFor(() -> {
                shadowOf(Looper.getMainLooper()).idle();
                Map<String, Map<String, Object>> kept = TestProfileRepositoryImpl.INSTANCE.getUser().blockingGet().getGoals();
                return Double.valueOf(4).equals(kept.getOrDefault("glucose-measurements", Map.of()).get("value.sum.daily"))
                        && Double.valueOf(180).equals(kept.getOrDefault("consumedcalories-totalCarbs", Map.of()).get("value.sum.daily"));
            }, 30000));
            // The profile upload, queued a minute after the last change (WorkManager reads the wall clock), carries the carbs goal.
            assertTrue(AppEntry.waitFor(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
                return user.profile.path("goals").path("consumedcalories-totalCarbs").path("value.sum.daily").asDouble() == 180;
            }, 90000));

            // Opened again, the page shows the stored goal; Done closes it.
            profile.findViewById(R.id.goalLayout).performClick();
            Activity again = AppEntry.open(AppEntry.nextStarted(profile, ProfileGoalsActivity.class));
            assertEquals("4", ((TextView) again.findViewById(R.id.glucoseValue)).getText().toString());
            again.findViewById(R.id.next).performClick();
            assertTrue(again.isFinishing());
        } finally {
            AppEntry.closeScreens();
            TimelineJobTest.endSync(sync);
        }
    }

    /** Before any goal is set, My medication opens the goals screen at its medication page. */
    @Test
    public void myMedicationBeforeAnyGoalOpensTheMedicationPage() throws Exception {
        Store.User user = MedicinesJobTest.planUser("meds-first", null);
        user.profile.set("goals", user.profile.objectNode()); // no goal set yet
        TestProfileRepositoryImpl.INSTANCE.refresh();
        assertTrue(AppEntry.waitFor(() -> !TestProfileRepositoryImpl.INSTANCE.getUser().blockingGet().hasCompletedGoalsSetup(), 10000));
        Application app = RuntimeEnvironment.getApplication();
        CheckInsSyncService sync = TimelineJobTest.bindSync(app);
        try {
            Activity profile = MedicinesJobTest.openProfile(app);
            profile.findViewById(R.id.medicationLayout).performClick();
            Activity goals = AppEntry.open(AppEntry.nextStarted(profile, ProfileGoalsActivity.class));
            // Its pages: steps, meals, medication, blood glucose.
            assertEquals(2, ((ViewPager) goals.findViewById(R.id.viewpager)).getCurrentItem());
        } finally {
            AppEntry.closeScreens();
            TimelineJobTest.endSync(sync);
        }
    }
}
