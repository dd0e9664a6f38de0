package com.tellalio.android.argus.tracking.steps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;

import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI;
import com.tellalio.android.argus.settings.StepSettingsHelper;
import com.tellalio.android.argus.utils.AppContextProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.time.Duration;

/**
 * Step counting as the app starts it after a reboot: the boot receiver starts the step-counter
 * service, which counts from the step sensor, keeps the day's total and shows it in its
 * notification.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the app's own Application joins the build with the start issue
public class StepCountingJobTest {

    @Test
    public void countsTheDaysStepsFromTheSensorAndRestartsAfterBoot() {
        Application app = RuntimeEnvironment.getApplication();
        AppContextProvider.setContext(app);
        shadowOf(app).grantPermissions("android.permission.ACTIVITY_RECOGNITION");
        StepSettingsHelper.setStepCountingEnabled(true);
        StepSettingsHelper.setStepCountingNotificationEnabled(true);
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager sensors = shadowOf(sensorManager);
        Sensor stepCounter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        sensors.addSensor(stepCounter);

        // After a reboot the receiver starts the service, marked as launched after boot.
        new OnBootCompletedReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(StepCounterService.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra(StepCounterService.EXTRA_IS_LAUNCHED_AFTER_BOOT, false));

        ServiceController<StepCounterService> service =
                Robolectric.buildService(StepCounterService.class, started).create().startCommand(0, 1);
        assertTrue("the counter listens to the step sensor", !sensors.getListeners().isEmpty());

        // The sensor counts since boot: the first reading is the offset, the next ones add steps.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(stepCounter)
                .setValues(new float[]{1000f}).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(stepCounter)
                .setValues(new float[]{1042f}).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        int today = app.getSharedPreferences(StepCounterService.SHARED_PREF_NAME, Context.MODE_PRIVATE)
                .getInt(StepCounterService.STEPS_TODAY_COUNT_KEY, -1);
        assertEquals(42, today);

        // The step notification is up while the service counts.
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(notifications).size() > 0 || shadowOf(service.get()).getLastForegroundNotification() != null);

        service.destroy();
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
