package com.tellalio.android.argus.workoutplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.WorkoutExercises;
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;
import com.tellalio.android.argus.workout_plans_v2.WorkoutPlanCalendarJobTest;
import com.tellalio.android.argus.workoutplan.common.Utils;
import com.tellalio.android.argus.workoutplan.data.programs.DataProgramWorkout;
import com.tellalio.android.argus.workoutplan.globals.WorkoutPlanCache;
import com.tellalio.android.argus.workoutplan.globals.WorkoutPlansManager;
import com.tellalio.android.argus.workoutplan.globals.WorkoutPlansPreferences;
import com.tellalio.backend.BackendServer;
import com.tellalio.backend.Store;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Calendar;

/**
 * The recommended plans: the plans deep link opens the recommended programs, which lists the programs the
 * backend offers (programs/v1/programs) with their pictures; a free user choosing one is sent to the premium purchase screen, a
 * subscribed user's choice is scheduled and downloaded, and its first workout plays from the workout plan.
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
        // Each program's card and banner pictures came from the stand-in into the plans' cache.
        for (String picture : new String[] {"Get_Started-Card.png", "Get_Started-Banner.png", "Build_Strength-Card.png", "Build_Strength-Banner.png"}) {
            assertTrue(picture, AppEntry.waitFor(() -> WorkoutPlanCache.loadFromCache(picture).length() > 0, 10000));
        }

        programs.getChildAt(0).findViewById(R.id.mainImg).performClick();
        Intent next = AppEntry.nextStarted(5000);
        assertNotNull(next);
        assertEquals(PremiumPurchaseActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * A subscribed user's choice is set up (days, goal, experience), posted as a schedule, its workouts and
     * media downloaded; then the plan screen offers the program's first workout today, whose details open.
     */
    private Activity firstWorkoutsDetails() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppEntry.prepareDevice(app);
        AppEntry.bindSyncService(app);
        WorkoutPlanCalendarJobTest.freshPlanScreens(app);
        Store.User user = AppEntry.signIn("plans" + System.nanoTime() + "@example.com");
        // Paid: the backend's premium status, and the subscription as the plan screens record it.
        user.data.put("assets", new ObjectMapper().readTree("[{\"id\":\"a1\",\"type\":\"com.fitnessbuddy.premium\",\"status\":\"active\"}]"));
        AppEntry.readPremiumStatus();
        app.getSharedPreferences(app.getString(R.string.PREFS_NAME), Context.MODE_PRIVATE).edit().putBoolean("subscribed", true).commit();
        ViewPager programs = openRecommendedPrograms(app);
        Activity screen = (Activity) programs.getContext();

        programs.getChildAt(0).findViewById(R.id.mainImg).performClick();
        assertTrue(AppEntry.waitFor(() -> screen.findViewById(R.id.nextbtn) != null, 5000));
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1; // 0 = Sunday, as schedules count
        int[] days = {R.id.layoutSun, R.id.layoutMon, R.id.layoutTue, R.id.layoutWed, R.id.layoutThu, R.id.layoutFri, R.id.layoutSat};
        screen.findViewById(days[today]).performClick();
        ((RadioButton) screen.findViewById(R.id.goal1)).performClick();
        ((RadioButton) screen.findViewById(R.id.experience0)).performClick();
        screen.findViewById(R.id.nextbtn).performClick();

        Intent download = AppEntry.nextStarted(10000);
        assertNotNull(download);
        assertEquals(SettingsProgamsDownloadActivity.class.getName(), download.getComponent().getClassName());
        assertEquals("[" + today + "]", user.data.get("program_schedules").elements().next().path("workout_days").toString());
        Activity downloading = AppEntry.open(download);
        // The screen goes on to the program's media (and closes) once the last of the program's workouts has come.
        assertTrue(AppEntry.waitFor(downloading::isFinishing, 15000));
        assertEquals(View.GONE, downloading.findViewById(R.id.txtError).getVisibility());
        // The media (the spoken cues and music the program's player reads) came and were unpacked.
        assertTrue(shadowOf(downloading).getResultIntent().getBooleanExtra("result", false));
        assertTrue(Utils.isDirFilesExist());

        // The workout plan shows the program, whose first workout is due today; its details start it.
        FragmentActivity plan = (FragmentActivity) AppEntry.open(AppEntry.nextStarted(
                AppEntry.openLink("com.cyvoria.glucosebuddyfree://workout/plan"), WorkoutPlanActivity.class));
        View[] play = new View[1];
        assertTrue(AppEntry.waitFor(() -> {
            for (Fragment fragment : plan.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof PlanSubscriptionFragment && fragment.getView() != null) {
                    play[0] = ((ListView) fragment.requireView().findViewById(R.id.list)).findViewById(R.id.btnPlay);
                }
            }
            return play[0] != null && play[0].isShown() && play[0].isEnabled();
        }, 20000));
        // Its header shows the program's background, the stand-in's 16-pixel placeholder.
        ImageView header = plan.findViewById(R.id.ivWorkout);
        assertTrue(AppEntry.waitFor(() -> header.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) header.getDrawable()).getBitmap() != null, 10000));
        assertEquals(16, ((BitmapDrawable) header.getDrawable()).getBitmap().getWidth());
        play[0].performClick();
        return AppEntry.open(AppEntry.nextStarted(plan, WorkoutPlanFragmentActivity.class));
    }

    /** The program's first workout plays from its details. */
    @Test
    public void aSubscribedUsersProgramIsScheduledDownloadedAndItsFirstWorkoutPlays() throws Exception {
        Activity details = firstWorkoutsDetails();
        details.findViewById(R.id.btnDoWorkout).performClick();
        // Its exercise videos come from the stand-in before the player opens.
        Intent playing = AppEntry.nextStarted(details, WorkoutPlayerActivity.class);
        WorkoutExercises first = ((DataProgramWorkout) playing.getParcelableExtra("workout_jsonobject")).exerciseList.get(0);
        assertTrue(new File(WorkoutPlanCache.getProgramVideoPath(), first.getExerciseVideoValue("exercise_video_loop") + ".mp4").length() > 0);
        // The device's media player plays the stand-in's clips, a second each.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Activity player = AppEntry.open(playing);
        assertEquals(first.getExerciseName(), ((TextView) player.findViewById(R.id.lblExerciseName2)).getText().toString());
        assertEquals(player.getString(R.string.first_exercise, first.getExerciseName()),
                ((TextView) player.findViewById(R.id.lblNextUp)).getText().toString());
        // Its clip plays (joined with the spoken cues into one movie) while the get-ready countdown runs.
        ShadowVideoView clip = shadowOf((VideoView) player.findViewById(R.id.videoView));
        assertEquals(ShadowVideoView.START, clip.getCurrentVideoState());
        assertTrue(new File(clip.getVideoURIString()).length() > 0);
        TextView countdown = player.findViewById(R.id.restLabel);
        assertTrue(AppEntry.waitFor(() -> "00:08".contentEquals(countdown.getText()), 10000));
    }

    /** The network drops while the exercise videos come: the download ends, telling the user, and starts again on the next tap. */
    @Test
    public void aVideoDownloadCutOffEndsUntilTheNextTap() throws Exception {
        Activity details = firstWorkoutsDetails();
        BackendServer.startDefault().stop();
        try {
            details.findViewById(R.id.btnDoWorkout).performClick();
            assertTrue(AppEntry.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                    && details.getString(R.string.connection_required).contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()), 10000));
        } finally {
            BackendServer.startDefault();
        }
        details.findViewById(R.id.btnDoWorkout).performClick();
        AppEntry.nextStarted(details, WorkoutPlayerActivity.class);
    }
}
