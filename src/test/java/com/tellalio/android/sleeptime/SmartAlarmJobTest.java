/*
 * Tests the sleep service's smart alarm under Robolectric by starting a night, reading the exact
 * alarm the service scheduled, and moving the test clock to chosen offsets from that alarm's
 * trigger time. The helper toss feeds accelerometer events to the service's worker looper while
 * the clock moves with them. Each test reads the service's looper and binder through reflection
 * and destroys the service in a finally block. The second test first switches snooze off in the
 * settings screen, then fires the alarm's PendingIntent and checks that a shake does not stop the
 * ringing.
 */
package com.tellalio.android.sleeptime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;

import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.check_ins.details.SleepTimeResolverActivity;
import com.tellalio.android.sleeptime.alarm.AlarmReceiver;
import com.tellalio.android.sleeptime.service.SleepTimeService;
import com.tellalio.android.sleeptime.settings.SleepSettingsJobTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * The smart alarm: a night started on the sleep screen sets an exact alarm for the wake-up time,
 * addressed to AlarmReceiver; restless (light) sleep inside the wake-up window rings the alarm
 * early, the same movement before the window does not.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.tellalio.android.sleeptime.service", "com.tellalio.android.sleeptime.FragmentClock"}) // their clock reads follow the test's clock (the native algorithm stays as it is)
public class SmartAlarmJobTest {

    /** Tossing about (750 samples: two and a half minutes), five samples a second, on the service's thread. */
    private static void toss(Looper worker, ShadowSensorManager sensors, Sensor accelerometer, int samples, float swing) {
        // Each sample is posted, delivered and followed by a 200 ms clock step, in that order, so
        // every event reaches the listener with the clock at a distinct time; with 750 samples the
        // clock ends 150 s later.
        for (int i = 0; i < samples; i++) {
            // The z value alternates around gravity by plus and minus swing, for example 13.81 and
            // 5.81 for a swing of 4, so the peak-to-peak jolt is twice the swing; the timestamp is
            // just the sample index.
            SensorEvent event = SensorEventBuilder.newBuilder(accelerometer,
                    new float[] {0f, 0f, 9.81f + (i % 2 == 0 ? swing : -swing)}).setTimestamp(i).build();
            shadowOf(worker).post(() -> sensors.sendSensorEventToListeners(event), 0);
            // Idling straight after the post delivers this event before the clock moves, so no
            // event is handled at a later time than its own step.
            shadowOf(worker).idle();
            ShadowSystemClock.advanceBy(Duration.ofMillis(200));
        }
    }

    @Test
    public void lightSleepInsideTheWindowRingsEarly() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The service is only created here; the night starts with the start command below.
        ServiceController<SleepTimeService> service = Robolectric.buildService(SleepTimeService.class,
                SleepNightJobTest.startNight(app, "smartalarm-user", accelerometer)).create();
        try {
            service.startCommand(0, 1);
            // The worker looper is read from the service's private field, because the listener and
            // the alarm scheduling run on that thread and not on the main looper.
            Looper worker = ReflectionHelpers.getField(service.get(), "mLooper");
            // Runs the work queued by the start command, which includes scheduling the alarm that
            // is read next.
            shadowOf(worker).idle();
            ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
            ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
            // Resolves the receiver that the alarm's saved broadcast intent reaches and checks
            // that it is AlarmReceiver, the first match in the package.
            assertEquals(AlarmReceiver.class.getName(), app.getPackageManager()
                    .queryBroadcastReceivers(shadowOf(alarm.operation).getSavedIntent(), 0).get(0).activityInfo.name);
            // Every later clock position is derived from this trigger time.
            long wakeUp = alarm.triggerAtTime;
            Object binder = ReflectionHelpers.getField(service.get(), "mBinder");
            ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));

            // restless an hour before the wake-up time (the window is the last 30 minutes): no ring
            ShadowSystemClock.advanceBy(Duration.ofMillis(wakeUp - 60 * 60_000L - ShadowSystem.currentTimeMillis()));
            // Two and a half minutes of movement ending 57.5 minutes before wake-up, which is
            // still outside the 30-minute window.
            toss(worker, sensors, accelerometer, 750, 4f);
            // The audio player is still idle, so movement before the window did not start the
            // alarm.
            assertEquals(SleepTimeService.MEDIA_PLAYER_STATE_IDLE, (int) ReflectionHelpers.callInstanceMethod(binder, "getAudioPlayerState"));

            // restless 20 minutes before it: the alarm rings now and the pending one is withdrawn
            ShadowSystemClock.advanceBy(Duration.ofMillis(wakeUp - 20 * 60_000L - ShadowSystem.currentTimeMillis()));
            // This movement runs from 20 to 17.5 minutes before wake-up, which is inside the
            // window.
            toss(worker, sensors, accelerometer, 750, 4f);
            assertEquals(SleepTimeService.MEDIA_PLAYER_STATE_PLAYING, (int) ReflectionHelpers.callInstanceMethod(binder, "getAudioPlayerState"));
            // No alarm is left scheduled, which shows that the early ring withdrew the pending
            // one.
            assertNull(alarms.peekNextScheduledAlarm());
        } finally {
            // Destroys the service even when an assertion above has failed.
            service.destroy();
        }
    }

    @Test
    public void snoozeSwitchedOffInTheSettingsAShakeLeavesTheAlarmRinging() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        ActivityController<SleepTimeResolverActivity> sleep = SleepNightJobTest.sleepScreen(app, "nosnooze-user", accelerometer);
        Activity settings = SleepSettingsJobTest.openSettings(sleep.pause().get());
        // A new user's snooze starts on, so this click turns it off before the night starts.
        SleepSettingsJobTest.snoozeSwitch(settings).performClick();
        settings.onBackPressed();
        sleep.resume(); // which reads the profile again
        shadowOf(Looper.getMainLooper()).idle();
        // The night starts only after the screen has read the changed profile again.
        sleep.get().findViewById(R.id.action_alarmclock_start).performClick();
        ServiceController<SleepTimeService> service = Robolectric.buildService(SleepTimeService.class,
                SleepNightJobTest.nextSleepTimeStart(app)).create();
        try {
            service.startCommand(0, 1);
            Looper worker = ReflectionHelpers.getField(service.get(), "mLooper");
            shadowOf(worker).idle();
            // the alarm rings through AlarmReceiver
            shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm().operation.send();
            // Idling the main looper delivers the broadcast sent through the alarm's PendingIntent
            // to its receiver.
            shadowOf(Looper.getMainLooper()).idle();
            // The same start intent reaches the running service as a second command with start id
            // 2, and idling its worker lets that command run.
            service.withIntent(SleepNightJobTest.nextSleepTimeStart(app)).startCommand(0, 2);
            shadowOf(worker).idle();

            // a shake (three jolts of about a g) snoozes only an alarm with snooze on
            toss(worker, shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)), accelerometer, 3, 9f);
            // Three samples with a swing of 9 make z alternate between 18.81 and 0.81, yet the
            // player stays playing because snooze is off.
            assertEquals(SleepTimeService.MEDIA_PLAYER_STATE_PLAYING, (int) ReflectionHelpers.callInstanceMethod(
                    ReflectionHelpers.getField(service.get(), "mBinder"), "getAudioPlayerState"));
        } finally {
            service.destroy();
            // Closes the screens this test opened, so they do not carry over into other tests.
            AppEntry.closeScreens();
        }
    }
}
