package com.tellalio.android.sleeptime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.os.BatteryManager;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.check_ins.CheckinDetailActivity;
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider;
import com.tellalio.android.argus.check_ins.details.SleepTimeResolverActivity;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.sleeptime.activity.SleepTimeSoundscapesActivity;
import com.tellalio.android.sleeptime.service.SleepTimeService;
import com.tellalio.android.sleeptime.settings.SoundscapesSettings;
import com.tellalio.backend.BackendServer;
import com.tellalio.backend.Store;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * A night from the sleep screen: Start on the clock starts SleepTimeService and the night screen;
 * the service schedules the alarm and records accelerometer samples; the alarm rings through
 * AlarmReceiver, snooze silences it, and Stop ends the night in a check-in with its sleep chart,
 * which its details screen shows and which reaches the backend stand-in once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.tellalio.android.sleeptime.service", "com.tellalio.android.sleeptime.FragmentClock"}) // their clock reads follow the test's clock (the native algorithm stays as it is)
public class SleepNightJobTest {

    /**
     * A signed-in user (on no backend: the sleep sandbox cannot reach the default stand-in's port) on a phone
     * with that accelerometer, on mains power, past the sleep screen's first-time help, presses start on
     * the sleep screen opened as the add-check-in chooser's sleep button opens it. Answers the start of
     * SleepTimeService that the press sends.
     */
    static Intent startNight(Application app, String user, Sensor accelerometer) {
        sleepScreen(app, user, accelerometer).get().findViewById(com.tellalio.android.argus.R.id.action_alarmclock_start).performClick();
        return nextSleepTimeStart(app);
    }

    /** The sleep screen that {@link #startNight} presses start on. */
    static ActivityController<SleepTimeResolverActivity> sleepScreen(Application app, String user, Sensor accelerometer) {
        SessionController.setDefaultSession(new Session(user, user + "-token"));
        AppEntry.prepareDevice(app);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
        app.getSharedPreferences(SleepTimeResolverActivity.PREF, Context.MODE_PRIVATE)
                .edit().putBoolean(SleepTimeResolverActivity.PREF_FIRSTTIME_ST, true).commit();
        Intent open = new Intent(app, SleepTimeResolverActivity.class).putExtra(
                SleepTimeResolverActivity.EXTRA_ACTIVITY_DEFINITION_KEY,
                (Parcelable) ActivityDefinitionsProvider.getInstance().getActivityForType("sleepreport", null));
        ActivityController<SleepTimeResolverActivity> screen = Robolectric.buildActivity(SleepTimeResolverActivity.class, open).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** The next start of SleepTimeService, past the other services the app starts. */
    static Intent nextSleepTimeStart(Application app) {
        Intent next;
        do {
            next = shadowOf(app).getNextStartedService();
        } while (next != null && (next.getComponent() == null || !SleepTimeService.class.getName().equals(next.getComponent().getClassName())));
        return next;
    }

    @Test
    public void aHoldOnStopThatTheSystemCancelsLeavesTheNightRunning() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent start = startNight(app, "cancelled-hold-user", ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ServiceController<SleepTimeService> service = Robolectric.buildService(SleepTimeService.class, start).create();
        // the night screen binds to the service that start started
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SleepTimeService.class), service.get().onBind(start));
        try {
            Activity night = AppEntry.open(shadowOf(app).getNextStartedActivity());
            View stop = night.findViewById(com.tellalio.android.argus.R.id.a_night_done);
            long now = SystemClock.uptimeMillis();
            stop.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
            shadowOf(Looper.getMainLooper()).idle();
            // the press is taken from the button (a parent takes the gesture, a call comes in) before the two seconds
            stop.dispatchTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_CANCEL, 1, 1, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertFalse(night.isFinishing());
        } finally {
            AppEntry.closeScreens();
            service.destroy();
        }
    }

    @Test
    public void aKeyboardPickOfTheLastSoundscapeRowKeepsTheChooserUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the soundscapes as the app last read them: the first free, the second premium
        new SoundscapesSettings().saveCachedSoundscapes("{\"soundscapes\":[{\"title\":\"Rain\",\"audio\":\"rain.mp3\"},"
                + "{\"title\":\"Waves\",\"audio\":\"waves.mp3\"}]}");
        Intent start = startNight(app, "soundscape-user", ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ServiceController<SleepTimeService> service = Robolectric.buildService(SleepTimeService.class, start).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SleepTimeService.class), service.get().onBind(start));
        try {
            Activity night = AppEntry.open(shadowOf(app).getNextStartedActivity());
            night.findViewById(com.tellalio.android.argus.R.id.musicName).performClick();
            Activity chooser = AppEntry.open(AppEntry.nextStarted(night, SleepTimeSoundscapesActivity.class));
            ListView list = chooser.findViewById(com.tellalio.android.argus.R.id.listview);
            assertTrue(AppEntry.waitFor(() -> list.getCount() == 4, 5000)); // the header, two soundscapes, the footer

            // a keyboard moves to the Waves row, below the header: a free user's pick of it stores nothing
            list.setSelection(2);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertEquals("", new SoundscapesSettings().getSoundscapeFilePath());
            assertFalse(chooser.isFinishing());
        } finally {
            AppEntry.closeScreens();
            service.destroy();
        }
    }

    @Test
    public void aNightStartsRecordsRingsAndEndsInAChartedCheckIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Intent start = startNight(app, "sleep-user", accelerometer);
        assertEquals(SleepTimeService.ACTION_START_SLEEP_TIME, start.getStringExtra(SleepTimeService.ACTION_PARAMETER_ACTION_TYPE));
        assertEquals(NightActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        ServiceController<SleepTimeService> service = Robolectric.buildService(SleepTimeService.class, start).create();
        // The backend stand-in on a port of its own: this class's sandbox (its @Config) cannot share the default one's.
        BackendServer backend = new BackendServer(0).start();
        API.getInstance().setServerUri(Uri.parse(backend.baseUrl()));
        Store.User sleeper = backend.store().createUser("sleeper@example.com", "secret1");
        try {
            service.startCommand(0, 1);
            Looper worker = ReflectionHelpers.getField(service.get(), "mLooper");
            shadowOf(worker).idle();
            ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
            assertNotNull(alarm);

            // an hour on the bed: every ten minutes a few seconds of samples, now still, now turning over
            ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
            for (int block = 0; block < 6; block++) {
                for (int i = 0; i < 25; i++) {
                    float z = 9.81f + (block % 2 == 1 ? (i % 2 == 0 ? 3f : -3f) : 0f);
                    SensorEvent event = SensorEventBuilder.newBuilder(accelerometer, new float[] {0f, 0f, z}).setTimestamp(i).build();
                    shadowOf(worker).post(() -> sensors.sendSensorEventToListeners(event), 0);
                    shadowOf(worker).idle();
                    ShadowSystemClock.advanceBy(Duration.ofMillis(200));
                }
                ShadowSystemClock.advanceBy(Duration.ofMinutes(10).minusSeconds(5));
            }

            // the alarm fires through AlarmReceiver, which makes the service ring
            alarm.operation.send();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(NightActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            Intent force = nextSleepTimeStart(app);
            assertEquals(SleepTimeService.ACTION_FORCE_SLEEP_TIME, force.getStringExtra(SleepTimeService.ACTION_PARAMETER_ACTION_TYPE));
            service.withIntent(force).startCommand(0, 2);
            shadowOf(worker).idle();
            Object binder = ReflectionHelpers.getField(service.get(), "mBinder");
            assertEquals(SleepTimeService.MEDIA_PLAYER_STATE_PLAYING, (int) ReflectionHelpers.callInstanceMethod(binder, "getAudioPlayerState"));

            // Snooze silences it and sets the alarm again, minutes later
            service.withIntent(new Intent(app, SleepTimeService.class).putExtra(SleepTimeService.ACTION_PARAMETER_ACTION_TYPE,
                    SleepTimeService.ACTION_SNOOZE_SLEEP_TIME)).startCommand(0, 3);
            shadowOf(worker).idle();
            assertTrue(SleepTimeService.MEDIA_PLAYER_STATE_PLAYING != (int) ReflectionHelpers.callInstanceMethod(binder, "getAudioPlayerState"));
            assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm().triggerAtTime
                    > ShadowSystem.currentTimeMillis());

            // Stop ends the night: the check-in, with its sleep chart, opens in its details, and reaches the backend once
            SessionController.setDefaultSession(new Session(sleeper.id, backend.store().newToken(sleeper)));
            CheckInsSyncService sync = AppEntry.bindSyncService(app);
            AppEntry.runCheckInWork(app, () -> {
                service.withIntent(new Intent(app, SleepTimeService.class).putExtra(SleepTimeService.ACTION_PARAMETER_ACTION_TYPE,
                        SleepTimeService.ACTION_STOP_SLEEP_TIME)).startCommand(0, 4);
                shadowOf(worker).idle();
            });
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(SleepTimeService.State.IDLE, ReflectionHelpers.callInstanceMethod(binder, "getStateEnum"));
            Intent details = shadowOf(app).getNextStartedActivity();
            assertEquals(CheckinDetailActivity.class.getName(), details.getComponent().getClassName());
            ICheckIn night = (ICheckIn) details.getParcelableArrayListExtra("CHECK_INS").get(0);
            assertEquals("sleepreport", night.getType());
            assertNotNull(night.getProperty("sleepreport"));
            assertNotNull(night.getProperty("charts"));
            // As on a phone, the screen's context is its own, tied to its display (the night's chart sizes itself by it).
            System.setProperty("robolectric.createActivityContexts", "true");
            try {
                AppEntry.open(details); // which syncs the check-in it shows, under its progress dialog
            } finally {
                System.clearProperty("robolectric.createActivityContexts");
            }
            assertTrue(AppEntry.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog
                    && !ShadowDialog.getLatestDialog().isShowing() && sync.getPendingCheckInsCount() == 0, 10000));
            assertEquals(1, sleeper.data.get("checkins").size());
        } finally {
            service.destroy();
            AppEntry.closeScreens();
            API.getInstance().setServerUri(Uri.parse(app.getString(com.tellalio.android.argus.R.string.API_SERVER)));
            backend.stop();
        }
    }
}
