package com.tellalio.android.argus.tracking.steps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.app_widgets.StepCounterAndActivityTrackerAppWidgetProvider;
import com.tellalio.android.argus.app_widgets.StepCounterAndActivityTrackerAppWidgetUpdateService;
import com.tellalio.android.argus.calories.FoodDiaryJobTest;
import com.tellalio.android.argus.calories.activity.NutritionActivity;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.settings.SettingsActivity;
import com.tellalio.android.argus.settings.StepSettingsHelper;
import com.tellalio.android.argus.settings.stepcounting.StepCountingSettingsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Step counting switched on in the step settings (Settings' step counting row, from the More tab):
 * the settings start the step-counter service, which counts from the step sensor and keeps the day's
 * total; the step notification and the home-screen widget show it.
 */
@RunWith(RobolectricTestRunner.class)
public class StepCountingJobTest {
    private ServiceController<StepCounterService> counter;
    private ServiceController<StepCounterAndActivityTrackerAppWidgetUpdateService> widgetUpdater;
    private ShadowSensorManager sensors;
    private Sensor stepCounter;

    @After
    public void tearDown() {
        AppEntry.closeScreens();
        if (counter != null) {
            counter.destroy();
        }
        if (widgetUpdater != null) {
            widgetUpdater.destroy();
        }
        // The check-in job keeps its files of the first app that ran it; the next test's app has its own.
        ReflectionHelpers.setStaticField(CheckinSyncServiceAPI.class, "sPendingSyncObjectsFile", null);
        ReflectionHelpers.setStaticField(CheckinSyncServiceAPI.class, "sFragmentsDirectory", null);
    }

    /** The next service of that type the app started, past the others. */
    private static Intent started(Application app, Class<?> type) {
        for (Intent next = shadowOf(app).getNextStartedService(); next != null; next = shadowOf(app).getNextStartedService()) {
            if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " started");
    }

    private static SwitchCompat option(FragmentActivity screen, int fragment) {
        Fragment option = screen.getSupportFragmentManager().findFragmentById(fragment);
        return option == null || option.getView() == null ? null : option.getView().findViewById(R.id.switch_compat);
    }

    @Test
    public void theStepSettingsSwitchCountingOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppEntry.signIn("steps@example.com");
        addStepCounter(app);
        // The user has the step widget on the home screen; placing it runs the provider's update.
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        int widget = shadowOf(widgets).createWidget(StepCounterAndActivityTrackerAppWidgetProvider.class,
                R.layout.app_widget_step_counter_and_activity_tracker);
        widgetUpdater = Robolectric.buildService(StepCounterAndActivityTrackerAppWidgetUpdateService.class,
                started(app, StepCounterAndActivityTrackerAppWidgetUpdateService.class)).create().startCommand(0, 1);
        switchCountingOn(app, AppEntry.mainScreen());
        walk42Steps(app);
        // The widget shows them too (it follows the counter's next save as well).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView widgetSteps = shadowOf(widgets).getViewFor(widget).findViewById(R.id.text_view_steps_count);
        assertEquals("42", widgetSteps.getText().toString());
    }

    /** Google Fit picked as the step source in the step settings: the counter counts the phone's steps through Fit's sensors. */
    @Test
    public void googleFitChosenAsTheStepSourceCountsTheSteps() throws Exception {
        Application app = AppEntry.grantFitPermissions(RuntimeEnvironment.getApplication());
        AppEntry.signIn("fitsteps@example.com");
        addStepCounter(app);
        FragmentActivity settings = switchCountingOn(app, AppEntry.mainScreen());
        Fragment source = settings.getSupportFragmentManager().findFragmentById(R.id.fragment_settings_pedometer_option);
        ((Spinner) source.getView().findViewById(R.id.spinner_option)).setSelection(1, true); // Google Fit
        AppEntry.answerFitChooser(settings, "fit@example.com");
        // Connected, the counter leaves the pedometer: the steps reach it only through Fit's sensors client.
        assertEquals("Google Fit connected!", ShadowToast.getTextOfLatestToast());
        walk42Steps(app);
    }

    /** The food diary's Google Fit row, under the day's steps, makes Google Fit the step source: the counter counts through Fit's sensors. */
    @Test
    public void theFoodDiarysGoogleFitRowMakesGoogleFitCountTheSteps() throws Exception {
        Application app = AppEntry.grantFitPermissions(RuntimeEnvironment.getApplication());
        AppEntry.signIn("fitdiary" + System.nanoTime() + "@example.com");
        addStepCounter(app);
        MainActivity main = AppEntry.mainScreen();
        switchCountingOn(app, main);
        // The pedometer opens the day: its calories tile and its steps check-in (the diary's steps row) are stored.
        AppEntry.runCheckInWork(app, () -> {
            try {
                openTheDay();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        AppEntry.runCheckInWork(app, () -> { });
        FoodDiaryJobTest.setCalorieGoalThroughTheWizard(main);
        NutritionActivity diary = FoodDiaryJobTest.openDiary();
        ExpandableListView list = diary.findViewById(R.id.dairy_list_view);
        int exercise = 4; // the group after the four meals
        assertTrue(AppEntry.waitFor(() -> { // the diary reads the day's check-ins 2 s after it shows
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return list.getExpandableListAdapter().getChildrenCount(exercise) == 1;
        }, 10000));
        View googleFit = list.getExpandableListAdapter().getChildView(exercise, 0, true, null, list).findViewById(R.id.googleFitView);
        assertEquals(View.VISIBLE, googleFit.getVisibility());
        assertTrue("the row says what tapping it does", AppEntry.rowWithText(googleFit, app.getText(R.string.activity_settings_google_fit_step_counting)) != null);
        googleFit.performClick();
        AppEntry.answerFitChooser(diary, "fit@example.com");
        assertEquals("Google Fit connected!", ShadowToast.getTextOfLatestToast());
        walk42Steps(app);
    }

    /** The phone's step counter (ShadowSensorManager), with the permissions the step counting asks for. */
    private void addStepCounter(Application app) {
        shadowOf(app).grantPermissions("android.permission.ACTIVITY_RECOGNITION", "android.permission.ACCESS_FINE_LOCATION",
                StepCounterService.BROADCAST_STEPS_COUNT_PERMISSION);
        sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        stepCounter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        sensors.addSensor(stepCounter);
    }

    /** More → Settings → step counting: the step notification, then counting, switched on; the counter service they start. */
    private FragmentActivity switchCountingOn(Application app, MainActivity main) throws Exception {
        AppEntry.moreRow(main, app.getText(R.string.activity_title_settings), SettingsActivity.class);
        // The step counting row's screen is opened as that row opens it.
        FragmentActivity settings = (FragmentActivity) AppEntry.open(new Intent(app, StepCountingSettingsActivity.class));
        assertTrue(AppEntry.waitFor(() -> option(settings, R.id.fragment_settings_step_counting) != null
                && option(settings, R.id.fragment_settings_notification_option) != null, 5000));
        // The user turns the step notification on, then counting.
        option(settings, R.id.fragment_settings_notification_option).performClick();
        SwitchCompat counting = option(settings, R.id.fragment_settings_step_counting);
        assertEquals(false, counting.isChecked());
        counting.performClick();
        assertTrue(StepSettingsHelper.isStepCountingEnabled());
        assertTrue(StepSettingsHelper.isStepCountingNotificationEnabled());

        counter = Robolectric.buildService(StepCounterService.class, started(app, StepCounterService.class)).create().startCommand(0, 1);
        assertTrue("the counter listens to the step sensor", !sensors.getListeners().isEmpty());
        return settings;
    }

    /** The step sensor's first reading, 1000: it opens the day. */
    private void openTheDay() throws Exception {
        // The sensor counts since boot: the first reading is the offset, the next ones add steps.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(stepCounter)
                .setValues(new float[]{1000f}).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // That reading opened the day, whose steps check-in the counter syncs on its own thread; the sync's
        // result (it resets the counter's pending update) runs on the main looper before the next reading.
        ExecutorService daySync = ReflectionHelpers.getStaticField(StepsCheckInSyncer.Default.class, "SEQUENCED_EXECUTOR");
        daySync.submit(() -> { }).get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The step sensor goes from 1000 to 1042: the day's 42 steps are kept and the step notification shows them. */
    private void walk42Steps(Application app) throws Exception {
        openTheDay();
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(stepCounter)
                .setValues(new float[]{1042f}).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(42, app.getSharedPreferences(StepCounterService.SHARED_PREF_NAME, Context.MODE_PRIVATE)
                .getInt(StepCounterService.STEPS_TODAY_COUNT_KEY, -1));
        // The step notification shows the day's steps (it follows the counter's next save, at most once a second).
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        String shown = app.getString(R.string.notification_step_counter_steps_format, 42);
        assertTrue(AppEntry.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            Notification notification = shadowOf(notifications).getNotification(shadowOf(counter.get()).getLastForegroundNotificationId());
            return shown.equals(((TextView) notification.contentView.apply(app, null).findViewById(R.id.text_view_steps_count)).getText().toString());
        }, 15000));
    }

    /** The first reading of a day opens it: a 0-step check-in and the day's resting-calories tile. */
    @Test
    public void aNewDayStartsWithItsStepsCheckInAndCaloriesTile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppEntry.prepareDevice(app);
        AppEntry.signIn("steps" + System.nanoTime() + "@example.com");
        CheckInsSyncService sync = AppEntry.bindSyncService(app);
        shadowOf(app).grantPermissions("android.permission.ACTIVITY_RECOGNITION");
        StepSettingsHelper.setStepCountingEnabled(true);
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        Sensor stepCounter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        sensors.addSensor(stepCounter);
        new OnBootCompletedReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        ServiceController<StepCounterService> service =
                Robolectric.buildService(StepCounterService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        try {
            boolean[] dayOpened = new boolean[1];
            AppEntry.runCheckInWork(app, () -> { // runs the first of the two jobs
                sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(stepCounter)
                        .setValues(new float[]{500f}).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
                try { // the day's check-in is queued from the counter's own thread
                    dayOpened[0] = AppEntry.waitFor(() -> shadowOf(app).getAllStartedServices().stream()
                            .filter(work -> work.hasExtra(CheckinSyncServiceAPI.INTENT_EXTRA_ACTION_TYPE_KEY)).count() == 2, 10000);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            });
            assertTrue("the 0-step check-in is queued", dayOpened[0]);
            AppEntry.runCheckInWork(app, () -> { }); // and the other
            assertEquals(1, sync.queryCheckInsByType("calories", null).getCount());
        } finally {
            service.destroy();
            sync.clearSyncData();
            AppEntry.closeScreens();
        }
    }
}
