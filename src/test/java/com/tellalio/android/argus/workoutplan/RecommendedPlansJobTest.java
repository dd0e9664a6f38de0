package com.tellalio.android.argus.workoutplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import androidx.viewpager.widget.ViewPager;

import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;
import com.tellalio.android.argus.workoutplan.common.Utils;
import com.tellalio.android.argus.workoutplan.globals.WorkoutPlansManager;
import com.tellalio.android.argus.workoutplan.globals.WorkoutPlansPreferences;
import com.tellalio.backend.Store;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The recommended plans: the plans deep link opens the recommended programs, which lists the programs the
 * backend offers (programs/v1/programs); a free user choosing one is sent to the premium purchase screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendedPlansJobTest {

    @After
    public void tearDown() {
        AppEntry.closeScreens();
        // The plan preferences and manager keep this test's Context (its subscription and chosen program).
        ReflectionHelpers.setStaticField(WorkoutPlansPreferences.class, "instance", null);
        ReflectionHelpers.setStaticField(WorkoutPlansManager.class, "instance", null);
        WorkoutPlansManager.reloadPlan = false;
    }

    /** The recommended programs screen, opened by the plans deep link, once it lists the backend's programs. */
    private ViewPager openRecommendedPrograms(Application app) throws Exception {
        // The plan preferences and manager keep the Context of the test that first used them.
        ReflectionHelpers.setStaticField(WorkoutPlansPreferences.class, "instance", null);
        ReflectionHelpers.setStaticField(WorkoutPlansManager.class, "instance", null);
        AppEntry.openLink("https://www.fitnessbuddyapp.com/d=3");
        Intent recommended = AppEntry.nextStarted(5000);
        assertNotNull(recommended);
        assertEquals(PlanRecommendationActivity.class.getName(), recommended.getComponent().getClassName());
        Activity screen = AppEntry.open(recommended);

        ViewPager programs = screen.findViewById(R.id.viewpager);
        assertTrue(AppEntry.waitFor(() -> programs.getAdapter() != null && programs.getChildCount() > 0, 15000));
        assertEquals(2, programs.getAdapter().getCount()); // the stand-in's two programs
        return programs;
    }

    @Test
    public void deepLinkListsTheProgramsAndAProgramAsksAFreeUserToUpgrade() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppEntry.prepareDevice(app);
        AppEntry.signIn("plans" + System.nanoTime() + "@example.com");
        ViewPager programs = openRecommendedPrograms(app);

        programs.getChildAt(0).findViewById(R.id.mainImg).performClick();
        Intent next = AppEntry.nextStarted(5000);
        assertNotNull(next);
        assertEquals(PremiumPurchaseActivity.class.getName(), next.getComponent().getClassName());
    }

    /** A subscribed user's choice is set up (days, goal, experience), posted as a schedule, and its workouts downloaded. */
    @Test
    public void aSubscribedUsersProgramIsScheduledAndItsWorkoutsDownloaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppEntry.prepareDevice(app);
        Store.User user = AppEntry.signIn("plans" + System.nanoTime() + "@example.com");
        // Paid, as the plan screens record a premium user.
        app.getSharedPreferences(app.getString(R.string.PREFS_NAME), Context.MODE_PRIVATE).edit().putBoolean("subscribed", true).commit();
        ViewPager programs = openRecommendedPrograms(app);
        Activity screen = (Activity) programs.getContext();

        programs.getChildAt(0).findViewById(R.id.mainImg).performClick();
        assertTrue(AppEntry.waitFor(() -> screen.findViewById(R.id.nextbtn) != null, 5000));
        screen.findViewById(R.id.layoutMon).performClick();
        screen.findViewById(R.id.layoutThu).performClick();
        ((RadioButton) screen.findViewById(R.id.goal1)).performClick();
        ((RadioButton) screen.findViewById(R.id.experience0)).performClick();
        screen.findViewById(R.id.nextbtn).performClick();

        Intent download = AppEntry.nextStarted(10000);
        assertNotNull(download);
        assertEquals(SettingsProgamsDownloadActivity.class.getName(), download.getComponent().getClassName());
        assertEquals("[1,4]", user.data.get("program_schedules").elements().next().path("workout_days").toString());
        Activity downloading = AppEntry.open(download);
        // The screen goes on to the program's media (and closes) once the last of the program's workouts has come.
        assertTrue(AppEntry.waitFor(downloading::isFinishing, 15000));
        assertEquals(View.GONE, downloading.findViewById(R.id.txtError).getVisibility());
        // The media (the spoken cues and music the program's player reads) came and were unpacked.
        assertTrue(shadowOf(downloading).getResultIntent().getBooleanExtra("result", false));
        assertTrue(Utils.isDirFilesExist());
    }
}
