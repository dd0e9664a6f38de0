package com.tellalio.android.argus.workout_plans_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.workout_plans_v2.overview.CalendarOverviewActivity;
import com.tellalio.android.argus.workout_plans_v2.overview.CalendarWorkoutDetailActivity;
import com.tellalio.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The user's plan schedule (kept by the backend under v2/data/scheduled_workouts, its id in the
 * profile) shows on the plan's calendar: today's scheduled workout is listed and opens its details.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkoutPlanCalendarJobTest {

    private static String postSchedule(BackendServer server, String token, long day) throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL(server.baseUrl() + "v2/data/scheduled_workouts").openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Authorization", "OAuth " + token);
        post.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = post.getOutputStream()) {
            out.write(("{\"remoteid\":\"plan-1\",\"timestamp\":" + System.currentTimeMillis() + ",\"schedule\":{\"" + day
                    + "\":{\"workout_id\":\"w1-1\",\"workout_name\":\"Full Body 1\",\"workout_category\":\"Full Body\","
                    + "\"workout_type\":\"plan\",\"day_number\":1,\"week_number\":1,\"circuits\":[]}}}").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, post.getResponseCode());
        JsonNode answer = new ObjectMapper().readTree(post.getInputStream());
        return answer.path("id").asText();
    }

    @Test
    public void scheduledWorkoutShowsOnTheCalendar() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppEntry.prepareDevice(app);
        AppEntry.signIn("plan" + System.nanoTime() + "@example.com");
        long today = CaloriesManager.countTimeStampInDays(System.currentTimeMillis(), null);
        String scheduleId = postSchedule(BackendServer.startDefault(), SessionController.getDefaultSession().getAccessToken(), today);
        // The plan set-up stores the schedule's id in the profile.
        UserProfile profile = new UserProfile();
        profile.setWorkoutPlanScheduleId(scheduleId);
        TestProfileRepositoryImpl.INSTANCE.updateUser(profile, true, false);

        CheckInsSyncService sync = Robolectric.buildService(CheckInsSyncService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CheckInsSyncService.class),
                sync.onBind(new Intent(app, CheckInsSyncService.class)));
        try {
            Activity calendar = Robolectric.buildActivity(CalendarOverviewActivity.class).setup().get();
            RecyclerView list = calendar.findViewById(R.id.overviewList);
            int[] workoutRow = {-1};
            assertTrue(AppEntry.waitFor(() -> {
                RecyclerView.Adapter<?> rows = list.getAdapter();
                for (int i = 0; rows != null && i < rows.getItemCount(); i++) {
                    if (rows.getItemViewType(i) == 1) {
                        workoutRow[0] = i;
                        return true; // a scheduled workout's row
                    }
                }
                return false;
            }, 15000));
            list.scrollToPosition(workoutRow[0]);
            AppEntry.waitFor(() -> list.findViewHolderForAdapterPosition(workoutRow[0]) != null, 5000);
            list.findViewHolderForAdapterPosition(workoutRow[0]).itemView.performClick();
            Intent details = AppEntry.nextStarted(5000);
            assertEquals(CalendarWorkoutDetailActivity.class.getName(), details.getComponent().getClassName());
        } finally {
            sync.onDestroy(); // as Android ends the service
        }
    }
}
