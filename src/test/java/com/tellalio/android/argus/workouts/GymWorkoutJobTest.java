package com.tellalio.android.argus.workouts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.JobIntentService;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.check_ins.CheckInsCursor;
import com.tellalio.android.argus.check_ins.details.CompletionActivity;
import com.tellalio.android.argus.check_ins.gps.AbstractMotionProcessorFragment;
import com.tellalio.android.argus.check_ins.gps.ExercisesActivity;
import com.tellalio.android.argus.check_ins.gps.workout.WorkoutFragment;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI;
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedSeries;
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedWorkout;
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.dao.LoggedWorkoutDAO;
import com.tellalio.android.argus.sensor.MotionMonitorService;
import com.tellalio.android.argus.sensor.MotionRecordingJobTest;
import com.tellalio.android.argus.workouts.gym_workouts.GymWorkoutActivity;
import com.tellalio.android.argus.workouts.workout_details.WorkoutDetailsActivity;
import com.tellalio.backend.Store;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.stream.StreamSupport;

/**
 * A gym workout: the gym link lists the workouts, a workout's details start it in the workout logger
 * (each exercise's sets numbered from 1, beside the sets last logged for that exercise),
 * the sets logged there (weight, reps) are saved, when the workout is finished, as a workout check-in
 * that reaches the stand-in, and, Google Fit being connected, as a Fit session.
 */
@RunWith(RobolectricTestRunner.class)
public class GymWorkoutJobTest {
    private ServiceController<MotionMonitorService> motion;

    @After
    public void tearDown() {
        AppEntry.closeScreens();
        if (motion != null) {
            motion.destroy();
        }
    }

    /** Android hands the recorder the commands the screens send it, and runs the check-in job's work. */
    private void deliverStartedServices(Application app) throws InterruptedException {
        for (Intent started = shadowOf(app).getNextStartedService(); started != null; started = shadowOf(app).getNextStartedService()) {
            if (started.getComponent() != null && MotionMonitorService.class.getName().equals(started.getComponent().getClassName())) {
                motion.get().onStartCommand(started, 0, 1);
            } else if (started.hasExtra(CheckinSyncServiceAPI.INTENT_EXTRA_ACTION_TYPE_KEY)) {
                CheckinSyncServiceAPI api = Robolectric.buildService(CheckinSyncServiceAPI.class).create().get();
                Intent work = started;
                Thread worker = new Thread(() -> ReflectionHelpers.callInstanceMethod(api, "onHandleWork",
                        ReflectionHelpers.ClassParameter.from(Intent.class, work)));
                worker.start();
                assertTrue(AppEntry.waitFor(() -> !worker.isAlive(), 10000));
            }
        }
    }

    /** Runs the started services' work until the condition holds (10 s at most). */
    private boolean runUntil(Application app, java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            deliverStartedServices(app);
            if (AppEntry.waitFor(condition, 100)) {
                return true;
            }
        }
        return false;
    }

    /** The recorder's state as the logger screen last heard it. */
    private static MotionMonitorService.State recorderState() {
        return ReflectionHelpers.getStaticField(AbstractMotionProcessorFragment.class, "lastKnownState");
    }

    private static View row(RecyclerView list, int position) throws InterruptedException {
        assertTrue(AppEntry.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null, 10000));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A column's texts in an exercise's three set rows (after its header), blanks dropped. */
    private static String column(RecyclerView list, int header, int id) {
        StringBuilder texts = new StringBuilder();
        for (int position = header + 1; position <= header + 3; position++) {
            texts.append(((TextView) AppEntry.laidOut(list).findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText()).append(' ');
        }
        return texts.toString().trim();
    }

    /** A logged series of that many reps, as the logger keeps it. */
    private static LoggedSeries reps(int reps) {
        LoggedSeries series = new LoggedSeries();
        series.setReps(reps);
        series.setLog(true);
        return series;
    }

    private static JsonNode workoutCheckIn(Store.User user) {
        JsonNode all = (JsonNode) user.data.get("checkins");
        for (java.util.Iterator<JsonNode> it = all == null ? java.util.Collections.emptyIterator() : all.elements(); it.hasNext(); ) {
            JsonNode checkIn = it.next();
            if ("workout".equals(checkIn.path("subtype").asText()) && checkIn.has("exercises") && !checkIn.path("live").asBoolean()) {
                return checkIn;
            }
        }
        return null;
    }

    /** A slow network: the stand-in, which keeps a user's check-ins under the user's lock, answers their uploads once the latch opens. */
    private static CountDownLatch answersHeld(Store.User user) {
        CountDownLatch held = new CountDownLatch(1);
        new Thread(() -> {
            synchronized (user) {
                try {
                    held.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }).start();
        return held;
    }

    /** The phone holds the workout finished (the recorder's last copy is in its database). */
    private static boolean finishedOnThePhone(CheckInsSyncService sync) {
        CheckInsCursor local = sync.queryCheckInsByType("activity", "workout");
        return local.getCount() == 1 && Boolean.FALSE.equals(((ICheckIn) local.getObjectAtPosition(0)).getLive());
    }

    /** Each exercise of a workout gets as many sets as its own last log holds, not as the others' logs hold. */
    @Test
    public void eachExerciseIsGivenTheSetsOfItsOwnLastLog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppEntry.prepareDevice(app);
        AppEntry.signIn("gym" + System.nanoTime() + "@example.com");
        // An earlier workout logged four sets of Bodyweight Squat (exercise 2); Bodyweight Pushup was never done.
        LoggedWorkout earlier = new LoggedWorkout();
        earlier.addSets(new HashMap<>(Map.of("2", List.of(reps(15), reps(13), reps(12), reps(10)))));
        new LoggedWorkoutDAO.Default().updateOrInsert(earlier);
        Activity gym = AppEntry.open(AppEntry.nextStarted(AppEntry.openLink("com.cyvoria.glucosebuddyfree://workout/gym"), GymWorkoutActivity.class));
        row(gym.findViewById(R.id.recylerView), 2).performClick(); // Push and Squat
        Activity details = AppEntry.open(AppEntry.nextStarted(gym, WorkoutDetailsActivity.class));
        details.findViewById(R.id.workoutDetailsStartWorkout).performClick();
        FragmentActivity logger = (FragmentActivity) AppEntry.open(AppEntry.nextStarted(details, ExercisesActivity.class));
        RecyclerView[] sets = new RecyclerView[1];
        assertTrue(AppEntry.waitFor(() -> {
            for (Fragment fragment : logger.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof WorkoutFragment && fragment.getView() != null) {
                    sets[0] = fragment.requireView().findViewById(R.id.workoutRecyclerView);
                }
            }
            return sets[0] != null && sets[0].getAdapter() != null && sets[0].getAdapter().getItemCount() > 10;
        }, 10000));
        // Push keeps its three sets, Squat takes a fourth: a header, the sets and a footer apiece, then the add row.
        assertEquals(12, sets[0].getAdapter().getItemCount());
    }

    @Test
    public void setsLoggedOnAGymWorkoutAreSavedAsAWorkoutCheckIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppEntry.prepareDevice(app);
        Store.User user = AppEntry.signIn("gym" + System.nanoTime() + "@example.com");
        AppEntry.connectGoogleFit(AppEntry.mainScreen(), "fit@example.com");
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
        CheckInsSyncService sync = AppEntry.bindSyncService(app);
        motion = Robolectric.buildService(MotionMonitorService.class).create();
        Intent recorder = new Intent(app, MotionMonitorService.class); // as the screens bind it; the sync service stays the default
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(recorder, recorder.getComponent(), motion.get().onBind(recorder));
        // An earlier workout logged Bodyweight Squat (exercise 2) with 15 and 13 reps; Bodyweight Pushup was never done.
        LoggedWorkout earlier = new LoggedWorkout();
        earlier.addSets(new HashMap<>(Map.of("2", List.of(reps(15), reps(13)))));
        new LoggedWorkoutDAO.Default().updateOrInsert(earlier);

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("com.cyvoria.glucosebuddyfree://workout/gym"));
        link.setClassName(app, app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        AppEntry.open(link);
        Intent gymIntent = AppEntry.nextStarted(10000);
        assertEquals(GymWorkoutActivity.class.getName(), gymIntent.getComponent().getClassName());
        Activity gym = AppEntry.open(gymIntent);
        RecyclerView workouts = gym.findViewById(R.id.recylerView);
        // The free list: the custom workouts row, "Strength", Push and Squat, "Core", Quick Core Blast.
        row(workouts, 2).performClick();
        Intent detailsIntent = AppEntry.nextStarted(5000);
        assertEquals(WorkoutDetailsActivity.class.getName(), detailsIntent.getComponent().getClassName());
        Activity details = AppEntry.open(detailsIntent);
        details.findViewById(R.id.workoutDetailsStartWorkout).performClick();
        CountDownLatch slowNetwork = answersHeld(user); // the live check-in's upload is answered after the workout is finished

        // The check-in job runs by JobIntentService's compat (startService) path (Robolectric's job
        // scheduler keeps no work); JobIntentService keeps the path it picked on its first use.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(JobIntentService.class, "sClassWorkEnqueuer")).clear();
        try {
            Intent loggerIntent = AppEntry.nextStarted(5000);
            assertEquals(ExercisesActivity.class.getName(), loggerIntent.getComponent().getClassName());
            FragmentActivity logger = (FragmentActivity) AppEntry.open(loggerIntent);
            deliverStartedServices(app);
            WorkoutFragment[] page = new WorkoutFragment[1];
            for (Fragment fragment : logger.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof WorkoutFragment) {
                    page[0] = (WorkoutFragment) fragment;
                }
            }
            assertNotNull(page[0]);
            RecyclerView sets = page[0].requireView().findViewById(R.id.workoutRecyclerView);
            // Two exercises of three sets each: a header, the sets and a footer apiece, then the add row.
            assertTrue(AppEntry.waitFor(() -> sets.getAdapter() != null && sets.getAdapter().getItemCount() == 11, 10000));
            // Each exercise numbers its own sets; only Squat's show previous sets, its own.
            assertEquals("1 2 3", column(sets, 0, R.id.loggedExerciseSet));
            assertEquals("1 2 3", column(sets, 5, R.id.loggedExerciseSet));
            assertEquals("", column(sets, 0, R.id.loggedExercisePrev));
            assertEquals("15 13", column(sets, 5, R.id.loggedExercisePrev));
            View firstSet = row(sets, 1);
            ((EditText) firstSet.findViewById(R.id.loggedExerciseWeight)).setText("20");
            ((EditText) firstSet.findViewById(R.id.loggedExerciseReps)).setText("10");
            firstSet.findViewById(R.id.loggedExerciseLog).performClick();
            sets.scrollToPosition(6); // down to Squat's first set: the rows scrolled away are reused for the rows shown
            View squatSet = row(sets, 6);
            ((EditText) squatSet.findViewById(R.id.loggedExerciseReps)).setText("12");
            squatSet.findViewById(R.id.loggedExerciseLog).performClick();

            // Finish: pause once the recorder runs, end, and save the completion screen. While the sensor is quiet the
            // recorder's thread drops its listener each second (the clock) and takes it back half a second later.
            Looper recorderThread = ReflectionHelpers.getField(motion.get(), "mServiceLooper");
            assertTrue(AppEntry.waitFor(() -> {
                shadowOf(recorderThread).idleFor(Duration.ofMillis(100));
                return recorderState() == MotionMonitorService.State.LAUNCHED && !sensors.getListeners().isEmpty();
            }, 5000));
            MotionRecordingJobTest.walk(sensors.getListeners().get(0), accelerometer, 10); // moving between sets, the recorder measures the workout (a still phone: 0 s)
            page[0].requireView().findViewById(R.id.fragment_map_gps_pause_button).performClick();
            View end = page[0].requireView().findViewById(R.id.action_end);
            assertTrue(runUntil(app, () -> end.getVisibility() == View.VISIBLE));
            end.performClick();
            Intent completionIntent = AppEntry.nextStarted(5000);
            assertEquals(CompletionActivity.class.getName(), completionIntent.getComponent().getClassName());
            Activity completion = AppEntry.open(completionIntent);
            completion.findViewById(R.id.toolbar_accept_button).performClick();
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk); // Robolectric's result delivery reads it
            shadowOf(logger).receiveResult(completionIntent, shadowOf(completion).getResultCode(), shadowOf(completion).getResultIntent());
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
            assertTrue(runUntil(app, () -> finishedOnThePhone(sync)));
            slowNetwork.countDown(); // the phone drops the live copy's late answer and sends the finished one without a server id
            assertTrue(runUntil(app, () -> workoutCheckIn(user) != null));
            // The logged set of the first exercise; the weight is kept in kg (the profile's default units are lb).
            JsonNode exercise = workoutCheckIn(user).path("exercises").get(0);
            assertEquals("1", exercise.path("exercise_id").asText());
            assertEquals(1, exercise.path("sets").size());
            assertEquals(10, exercise.path("sets").get(0).path("reps").asInt());
            assertEquals(20 * 0.45359237, exercise.path("sets").get(0).path("weight").asDouble(), 0.001);
            // Google Fit holds the workout as one session with both exercises' logged reps (the app inserts it once per exercise).
            assertEquals(List.of("Workout weightlifting"), AppEntry.fitRows("SELECT name, activity FROM session WHERE account = ?", "fit@example.com"));
            assertEquals(List.of("com.google.activity.exercise {\"exercise\":\"pushup\",\"repetitions\":10}",
                    "com.google.activity.exercise {\"exercise\":\"squat\",\"repetitions\":12}",
                    "com.google.activity.segment {\"activity\":\"weightlifting\"}", "com.google.activity.segment {\"activity\":\"weightlifting\"}"),
                    AppEntry.fitRows("SELECT type, fields FROM point WHERE session IN (SELECT identifier FROM session WHERE account = ?)"
                    + " ORDER BY type, fields", "fit@example.com"));
            // The live check-in and the finished one are one check-in on the stand-in.
            String remoteId = workoutCheckIn(user).path("remoteid").asText();
            assertEquals(1, StreamSupport.stream(((JsonNode) user.data.get("checkins")).spliterator(), false)
                    .filter(c -> remoteId.equals(c.path("remoteid").asText())).count());
        } finally {
            slowNetwork.countDown();
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
            ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(JobIntentService.class, "sClassWorkEnqueuer")).clear();
        }
    }
}
