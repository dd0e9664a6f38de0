package com.tellalio.android.argus.workout_plans_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.utils.AZB;
import com.tellalio.android.argus.workout_plans_v2.overview.CalendarOverviewFragment;
import com.tellalio.android.argus.workout_plans_v2.overview.CalendarSettingActivity;
import com.tellalio.android.argus.workout_plans_v2.overview.CalendarWorkoutDetailActivity;
import com.tellalio.android.argus.workoutplan.WorkoutPlanActivity;
import com.tellalio.android.argus.workoutplan.globals.WorkoutPlansManager;
import com.tellalio.android.argus.workoutplan.globals.WorkoutPlansPreferences;
import com.tellalio.android.argus.workoutplan.globals.WorkoutPlansUIManager;
import com.tellalio.android.argus.workoutplan.nonpremium.UpgradeWorkoutPlans;
import com.tellalio.android.argus.workoutplans.onboardings.WorkoutPlansOnboarding;
import com.tellalio.backend.BackendServer;
import com.tellalio.backend.Store;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A subscribed user's plan schedule (kept by the backend under v2/data/scheduled_workouts, its id in the
 * profile) shows on the plan's calendar, which the workout plan link opens: today's scheduled workout is
 * listed and opens its details, and the calendar's settings open the plan settings, where a new plan length
 * makes a new schedule of the backend's plan (assets/fb/workout_plans_json). A free user is offered the
 * upgrade there.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkoutPlanCalendarJobTest {

    @After
    public void closeScreens() {
        AppEntry.closeScreens();
    }

    private static String postSchedule(BackendServer server, String token, String schedule) throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL(server.baseUrl() + "v2/data/scheduled_workouts").openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Authorization", "OAuth " + token);
        post.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = post.getOutputStream()) {
            out.write(("{\"remoteid\":\"plan-1\",\"timestamp\":" + System.currentTimeMillis() + ",\"schedule\":" + schedule + "}")
                    .getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, post.getResponseCode());
        JsonNode answer = new ObjectMapper().readTree(post.getInputStream());
        return answer.path("id").asText();
    }

    /**
     * The plan screens as a newly started app has them (their managers keep the first screen and the
     * database set-up across tests), with the storage the user lets them keep their database on.
     */
    public static void freshPlanScreens(Application app) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        WorkoutPlansUIManager.clear();
        ReflectionHelpers.setStaticField(WorkoutPlansUIManager.class, "sDatabaseWasCreated", false);
        ReflectionHelpers.setStaticField(WorkoutPlansPreferences.class, "instance", null);
        ReflectionHelpers.setStaticField(WorkoutPlansManager.class, "instance", null);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * A premium user whose plan set-up stored today's workout (with these circuits) as their schedule opens
     * the workout plan link; the plan screen shows the plan's calendar once today's workout is listed, and
     * that workout's row is tapped.
     */
    public static Activity openTodaysWorkout(String circuits) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppEntry.prepareDevice(app);
        AppEntry.bindSyncService(app);
        freshPlanScreens(app);
        Store.User user = AppEntry.signIn("plan" + System.nanoTime() + "@example.com");
        user.data.put("assets", new ObjectMapper().readTree("[{\"id\":\"a1\",\"type\":\"com.fitnessbuddy.premium\",\"status\":\"active\"}]"));
        AppEntry.readPremiumStatus();
        long today = CaloriesManager.countTimeStampInDays(System.currentTimeMillis(), null);
        String scheduleId = postSchedule(BackendServer.startDefault(), SessionController.getDefaultSession().getAccessToken(),
                "{\"" + today + "\":{\"workout_id\":\"w1-1\",\"workout_name\":\"Full Body 1\",\"workout_category\":\"Full Body\","
                        + "\"workout_type\":\"plan\",\"day_number\":1,\"week_number\":1,\"circuits\":"
                        + circuits + "}}");
        // The plan set-up stores the schedule's id in the profile.
        UserProfile profile = new UserProfile();
        profile.setWorkoutPlanScheduleId(scheduleId);
        TestProfileRepositoryImpl.INSTANCE.updateUser(profile, true, false);

        Activity link = AppEntry.openLink("com.cyvoria.glucosebuddyfree://workout/plan");
        FragmentActivity plan = (FragmentActivity) AppEntry.open(AppEntry.nextStarted(link, WorkoutPlanActivity.class));
        Fragment[] calendar = new Fragment[1];
        int[] workoutRow = {-1};
        assertTrue(AppEntry.waitFor(() -> {
            for (Fragment fragment : plan.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof CalendarOverviewFragment && fragment.getView() != null) {
                    calendar[0] = fragment;
                    RecyclerView.Adapter<?> rows = ((RecyclerView) fragment.requireView().findViewById(R.id.overviewList)).getAdapter();
                    for (int i = 0; rows != null && i < rows.getItemCount(); i++) {
                        if (rows.getItemViewType(i) == 1) {
                            workoutRow[0] = i;
                            return true; // a scheduled workout's row
                        }
                    }
                }
            }
            return false;
        }, 20000));
        RecyclerView list = calendar[0].requireView().findViewById(R.id.overviewList);
        list.scrollToPosition(workoutRow[0]);
        AppEntry.waitFor(() -> list.findViewHolderForAdapterPosition(workoutRow[0]) != null, 5000);
        list.findViewHolderForAdapterPosition(workoutRow[0]).itemView.performClick();
        return plan;
    }

    @Test
    public void aFreeUserIsOfferedTheUpgrade() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppEntry.prepareDevice(app);
        AppEntry.bindSyncService(app);
        freshPlanScreens(app);
        AppEntry.signIn("free.plan" + System.nanoTime() + "@example.com");
        AppEntry.readPremiumStatus();
        Activity link = AppEntry.openLink("com.cyvoria.glucosebuddyfree://workout/plan");
        FragmentActivity plan = (FragmentActivity) AppEntry.open(AppEntry.nextStarted(link, WorkoutPlanActivity.class));
        // The plan screens first set up their exercise database, then show the user's plan screen.
        assertTrue(AppEntry.waitFor(() -> app.getSharedPreferences(app.getString(R.string.PREFS_NAME), Context.MODE_PRIVATE)
                .getBoolean("saveDB", false), 10000));
        Fragment[] upgrade = new Fragment[1];
        assertTrue(AppEntry.waitFor(() -> {
            for (Fragment fragment : plan.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof UpgradeWorkoutPlans && fragment.getView() != null) {
                    upgrade[0] = fragment;
                }
            }
            return upgrade[0] != null;
        }, 10000));
        assertEquals(app.getString(R.string.learn_more_text),
                ((TextView) upgrade[0].requireView().findViewById(R.id.learnPremium)).getText().toString());
        assertTrue(upgrade[0].requireView().findViewById(R.id.planButton).isShown());
    }

    /** The upgrade screen's own start opens the plan screen that shows it. */
    @Test
    public void theUpgradeScreensStartOpensThePlanScreen() throws Exception {
        UpgradeWorkoutPlans.Companion.start(RuntimeEnvironment.getApplication(), Intent.FLAG_ACTIVITY_NEW_TASK);
        assertEquals(WorkoutPlanActivity.class.getName(), AppEntry.nextStarted(5000).getComponent().getClassName());
    }

    @Test
    public void remoteSettingsWithoutPlanSettingsGiveNoUpgradeFeatures() throws Exception {
        AppEntry.prepareDevice(RuntimeEnvironment.getApplication());
        AppEntry.signIn("plain.settings" + System.nanoTime() + "@example.com");
        ObjectNode settings = BackendServer.startDefault().store().appSettings;
        JsonNode planSettings;
        synchronized (settings) {
            planSettings = settings.remove("plan-settings");
        }
        String token = SessionController.getDefaultSession().getAccessToken();
        try {
            AZB.downloadAppSettings(token).blockingAwait();
            assertNull(AZB.getWorkoutPlanPremiumFeatures()); // the upgrade screen keeps its own texts
        } finally {
            synchronized (settings) {
                settings.set("plan-settings", planSettings);
            }
            AZB.downloadAppSettings(token).blockingAwait(); // the app keeps the settings it last loaded
        }
    }

    /** The calendar's settings, whose plan duration row opens the plan lengths (once they take a choice). */
    private static Activity planLengths(Activity plan) throws Exception {
        plan.findViewById(R.id.setting_btn).performClick();
        Activity settings = AppEntry.open(AppEntry.nextStarted(plan, CalendarSettingActivity.class));
        assertEquals(settings.getString(R.string.fb_workout_player_calendar_setting_title),
                ((TextView) settings.findViewById(R.id.toolbar_text_view_title)).getText().toString());
        ExpandableListView options = settings.findViewById(R.id.setting_list_view);
        assertTrue(AppEntry.waitFor(() -> options.getExpandableListAdapter().getGroupCount() > 1, 10000));

        // A new plan length (the plan duration row) makes a new schedule of the backend's plan workouts.
        options.performItemClick(options, options.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 3)), 0);
        Activity onboarding = AppEntry.open(AppEntry.nextStarted(settings, WorkoutPlansOnboarding.class));
        assertTrue(AppEntry.waitFor(() -> onboarding.findViewById(R.id.weekplan8) != null
                && onboarding.findViewById(R.id.weekplan8).hasOnClickListeners(), 10000));
        return onboarding;
    }

    /** Eight weeks chosen and confirmed: the workouts of the new schedule the backend keeps. */
    private static List<JsonNode> eightWeekSchedule(Activity onboarding) throws Exception {
        onboarding.findViewById(R.id.weekplan8).performClick();
        onboarding.findViewById(R.id.continuebtn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppEntry.waitFor(onboarding::isFinishing, 15000));
        assertEquals(Integer.valueOf(8), TestProfileRepositoryImpl.INSTANCE.getUser().blockingGet().getWorkoutPlanWeeks());
        Store.User user = BackendServer.startDefault().store().userForToken(SessionController.getDefaultSession().getAccessToken());
        List<JsonNode> workouts = new ArrayList<>();
        for (JsonNode schedule : user.data.get("scheduled_workouts")) {
            for (JsonNode workout : "plan-1".equals(schedule.path("remoteid").asText()) ? List.<JsonNode>of() : schedule.path("schedule")) {
                assertEquals(2, workout.path("circuits").size()); // the stand-in plan's warm-up and main circuits
                workouts.add(workout);
            }
        }
        return workouts;
    }

    @Test
    public void scheduledWorkoutShowsOnTheCalendarAndTheSettingsOpen() throws Exception {
        Activity plan = openTodaysWorkout("[]");
        AppEntry.nextStarted(plan, CalendarWorkoutDetailActivity.class);
        Activity onboarding = planLengths(plan);
        // The four lengths, each with its line, and the button read in words.
        StringBuilder words = new StringBuilder();
        for (int id : new int[] {R.id.weekPlanText6, R.id.text6, R.id.weekPlanText8, R.id.text8, R.id.weekPlanText10, R.id.text10,
                R.id.weekPlanText12, R.id.text12, R.id.continuebtn}) {
            words.append(((TextView) onboarding.findViewById(id)).getText()).append(" / ");
        }
        assertEquals("6 weeks / About a month and a half / 8 weeks / About two months / 10 weeks / About two and a half months / "
                + "12 weeks / About three months (the default) / Continue / ", words.toString());
        Set<Integer> weeks = new HashSet<>();
        eightWeekSchedule(onboarding).forEach(workout -> weeks.add(workout.path("week_number").asInt()));
        // Eight weeks (days of this week already past move to one week more), not the plan's twelve.
        assertTrue(weeks.toString(), weeks.contains(8) && !weeks.contains(10));
    }

    /**
     * Each workout of a new plan is its own plan day. Made mid-week (Tuesday to Thursday), the plan's Monday has passed and
     * moves to the week after the plan, taking the first week's first workout again, while its Thursday stays in the first week.
     */
    @Test
    public void eachWorkoutOfANewPlanIsItsOwnWeekAndDay() throws Exception {
        List<JsonNode> workouts = eightWeekSchedule(planLengths(openTodaysWorkout("[]")));
        Set<String> days = new HashSet<>();
        workouts.forEach(workout -> days.add(workout.path("week_number") + "/" + workout.path("day_number")));
        assertEquals(days.toString(), workouts.size(), days.size());
    }
}
