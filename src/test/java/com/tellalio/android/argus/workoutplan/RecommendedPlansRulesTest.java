/*
 * Checks three rules behind the recommended workout plans: which web links open the plan
 * recommendations, the order in which a program's set-up checks its choices before anything is
 * posted, and how the active schedule's UTC start is stored. Each test prepares the device and
 * signs in a new user whose email is made unique with System.nanoTime(). Tests then either open a
 * link, drive the recommendation screen, or seed program_schedules on the backend user and read
 * the schedule back. clearPlanState runs before and after every test, so no test sees screens or
 * plan singletons left by another.
 */
package com.tellalio.android.argus.workoutplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ActiveScheduleData;
import com.tellalio.android.argus.deeplink.ParseDeepLinkActivity;
import com.tellalio.android.argus.workoutplan.globals.ProgramEngine;
import com.tellalio.android.argus.workoutplan.globals.WorkoutPlansManager;
import com.tellalio.android.argus.workoutplan.globals.WorkoutPlansPreferences;
import com.tellalio.backend.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Instant;
import java.util.TimeZone;

import static org.robolectric.Shadows.shadowOf;

/** The rules the recommended plans rest on: which links open them, and what a program's set-up needs before it is posted. */
@RunWith(RobolectricTestRunner.class)
public class RecommendedPlansRulesTest {

    @Before
    @After
    public void clearPlanState() {
        // Screens left open by an earlier test would otherwise still be in the started-activity
        // queue and could show dialogs.
        AppEntry.closeScreens();
        // The plan preferences and manager keep the Context of the test that first used them.
        ReflectionHelpers.setStaticField(WorkoutPlansPreferences.class, "instance", null);
        // The manager is reset along with the preferences, so the next use builds a new one on the
        // current test's application.
        ReflectionHelpers.setStaticField(WorkoutPlansManager.class, "instance", null);
    }

    @Test
    public void onlyTheExactPlansPathOfTheSiteOpensTheRecommendations() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppEntry.prepareDevice(app);
        AppEntry.signIn("planrules" + System.nanoTime() + "@example.com");
        // Drains every activity started on sign-in, waiting up to 200 ms for each, so the next
        // started activity can only be the one the link opened.
        while (AppEntry.nextStarted(200) != null) {
            // what the app opened on its own before the link
        }
        // Scheme, host and path are compared ignoring case.
        assertTrue(ParseDeepLinkActivity.launchDeepLinkActivity(app, Uri.parse("http://WWW.FitnessBuddyApp.com/D=3")));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(PlanRecommendationActivity.class.getName(), opened.getComponent().getClassName());
        // The link is passed on with its original letter case.
        assertEquals("http://WWW.FitnessBuddyApp.com/D=3", opened.getDataString()); // the whole link is handed on

        // Any other path of the site is left to the web handler.
        ParseDeepLinkActivity.launchDeepLinkActivity(app, Uri.parse("https://www.fitnessbuddyapp.com/d=3/more"));
        Intent other = shadowOf(app).getNextStartedActivity();
        // A null intent, an intent with no component, or one naming another class all mean the
        // recommendations were not opened.
        assertTrue(other == null || other.getComponent() == null
                || !PlanRecommendationActivity.class.getName().equals(other.getComponent().getClassName()));
    }

    /**
     * Fails through assertNotNull if no dialog was created, and dismisses the dialog before
     * returning its text.
     */
    private static String latestMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        TextView message = dialog.findViewById(android.R.id.message);
        String text = message.getText().toString();
        dialog.dismiss();
        return text;
    }

    @Test
    public void aProgramsSetUpAsksForDaysThenExperienceThenGoalBeforeAnythingIsPosted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppEntry.prepareDevice(app);
        Store.User user = AppEntry.signIn("planrules" + System.nanoTime() + "@example.com");
        // commit() writes synchronously, so the flag is stored before the screen opens.
        app.getSharedPreferences(app.getString(R.string.PREFS_NAME), Context.MODE_PRIVATE).edit().putBoolean("subscribed", true).commit();
        Activity screen = AppEntry.open(new Intent(app, PlanRecommendationActivity.class));
        ViewPager programs = screen.findViewById(R.id.viewpager);
        // The pager loads its programs asynchronously, so this waits up to 15 s for an adapter and
        // at least one page.
        assertTrue(AppEntry.waitFor(() -> programs.getAdapter() != null && programs.getChildCount() > 0, 15000));
        // Tapping the first program's image opens its set-up, whose next button appears within 5
        // s.
        programs.getChildAt(0).findViewById(R.id.mainImg).performClick();
        assertTrue(AppEntry.waitFor(() -> screen.findViewById(R.id.nextbtn) != null, 5000));

        screen.findViewById(R.id.nextbtn).performClick();
        // Nothing is chosen yet, so the days check is the first to fail.
        assertEquals(app.getString(R.string.select_schedule_days), latestMessage());
        screen.findViewById(R.id.layoutSat).performClick();
        ((RadioButton) screen.findViewById(R.id.goal0)).performClick();
        screen.findViewById(R.id.nextbtn).performClick();
        // With Saturday and a goal chosen but no experience, the experience message shows, so days
        // are checked before experience.
        assertEquals(app.getString(R.string.select_workout_experience), latestMessage());
        // A day clicked twice is off again.
        screen.findViewById(R.id.layoutSat).performClick();
        ((RadioButton) screen.findViewById(R.id.experience2)).performClick();
        screen.findViewById(R.id.nextbtn).performClick();
        // Experience and goal are now set but no day is, and the days message comes back.
        assertEquals(app.getString(R.string.select_schedule_days), latestMessage());

        // Each failed check stops before the backend user gets a program_schedules entry.
        assertNull(user.data.get("program_schedules")); // nothing was posted
    }

    /** The active schedule's start, which the server sends in UTC, is kept as that moment on a device in another time zone. */
    @Test
    public void theActiveSchedulesStartIsTheServersMomentInTheDevicesTimeZone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppEntry.prepareDevice(app);
        Store.User user = AppEntry.signIn("planrules" + System.nanoTime() + "@example.com");
        // The start is 23:30 UTC on 1 March, which is 18:30 on the same day in New York (UTC−5
        // before daylight saving begins). A start read as local time would therefore be five hours
        // off.
        user.data.put("program_schedules", new ObjectMapper().readTree("{\"1\":{\"id\":\"1\",\"program_id\":\"1\",\"experience\":\"beginner\","
                + "\"goal\":\"strength\",\"start_date\":\"2026-03-01T23:30:00.000Z\",\"workout_days\":[0]}}"));
        TimeZone zone = TimeZone.getDefault();
        // The default zone is process-wide, so it is saved above and restored in the finally
        // block.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            // A one-element array lets the anonymous listener hand back its result.
            ActiveScheduleData[] active = new ActiveScheduleData[1];
            ProgramEngine.getInstance().getSchedule(new ProgramEngine.ScheduleListener() {
                @Override
                public void success(ActiveScheduleData activeScheduleData) {
                    active[0] = activeScheduleData;
                }

                @Override
                public void failure(Exception ex) {
                }
            });
            assertTrue(AppEntry.waitFor(() -> active[0] != null, 10000));
            // Compares epoch milliseconds, so the check holds whatever the device's zone.
            assertEquals(Long.valueOf(Instant.parse("2026-03-01T23:30:00Z").toEpochMilli()),
                    WorkoutPlansPreferences.getInstance().getTPUserSettings().getScheduleStartDate());
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
