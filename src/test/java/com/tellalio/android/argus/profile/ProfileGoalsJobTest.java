package com.tellalio.android.argus.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.timeline.TimelineJobTest;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.medicines.MedicinesJobTest;
import com.tellalio.backend.BackendServer;
import com.tellalio.backend.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Profile → My goals opens the goals screen at its blood glucose page, whose bar sets the checks a
 * day and whose Done closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileGoalsJobTest {

    @Test
    public void myGoalsOpensAtTheGlucoseGoal() throws Exception {
        BackendServer.startDefault();
        Store.User user = AppEntry.signIn("goals" + System.nanoTime() + "@example.com");
        ObjectMapper json = new ObjectMapper();
        // A user in the plan (coaching granted by the test) whose goals are set.
        user.data.put("assets", json.readTree("[{\"id\":\"a1\",\"type\":\"coachingpremium\",\"status\":\"active\"}]"));
        user.profile.put("plan_curriculum_Id", "diabetes_type2-1");
        user.profile.set("goals", json.readTree("{\"steps\":{\"value\":10000}}"));
        Application app = RuntimeEnvironment.getApplication();
        AppEntry.prepareDevice(app);
        TestProfileRepositoryImpl.INSTANCE.refresh(); // as signing in does: the phone keeps the server's profile
        assertTrue(AppEntry.waitFor(() -> TestProfileRepositoryImpl.INSTANCE.getUser().blockingGet().hasCompletedGoalsSetup(), 10000));
        CheckInsSyncService sync = TimelineJobTest.bindSync(app);
        try {
            AppEntry.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            MainActivity main = (MainActivity) AppEntry.open(AppEntry.nextStarted(15000));
            main.switchToPage(2);
            assertTrue(AppEntry.waitFor(() -> MedicinesJobTest.calendar(main) != null && MedicinesJobTest.calendar(main).getView() != null, 15000));
            MedicinesJobTest.calendar(main).requireView().findViewById(R.id.toolbar_profile_icon).performClick();
            Activity profile = AppEntry.open(AppEntry.nextStarted(main, ProfileActivity.class));
            profile.findViewById(R.id.goalLayout).performClick();
            Activity goals = AppEntry.open(AppEntry.nextStarted(profile, ProfileGoalsActivity.class));
            assertEquals(goals.getString(R.string.action_done), ((TextView) goals.findViewById(R.id.next)).getText().toString());

            ((SeekBar) goals.findViewById(R.id.seekBar)).setProgress(4); // the bar dragged to four checks a day
            assertEquals("4", ((TextView) goals.findViewById(R.id.glucoseValue)).getText().toString());
            goals.findViewById(R.id.next).performClick();
            assertTrue(goals.isFinishing());
        } finally {
            AppEntry.closeScreens();
            TimelineJobTest.endSync(sync);
        }
    }
}
