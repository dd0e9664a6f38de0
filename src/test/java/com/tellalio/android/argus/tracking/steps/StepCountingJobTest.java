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
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.app_widgets.StepCounterAndActivityTrackerAppWidgetProvider;
import com.tellalio.android.argus.app_widgets.StepCounterAndActivityTrackerAppWidgetUpdateService;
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

import java.time.Duration;

/**
 * Step counting switched on in the step settings (Settings' step counting row, from the More tab):
 * the settings start the step-counter service, which counts from the step sensor, keeps the day's
 * total and shows it in its notification, and the step widget on the home screen shows it too.
 */
@RunWith(RobolectricTestRunner.class)
public class StepCountingJobTest {
    private ServiceController<StepCounterService> counter;
    private ServiceController<StepCounterAndActivityTrackerAppWidgetUpdateService> widgetUpdater;

    @After
    public void tearDown() {
        AppEntry.closeScreens();
        if (counter != null) {
            counter.destroy();
        }
        if (widgetUpdater != null) {
            widgetUpdater.destroy();
        }
    }

    /** The next service of that type the app started, past the others. */
    private static Intent started(Application app, Class<?> type) {
        for (Intent next = shadowOf(app).getNextStartedService(); next != null; next = shadowOf(app).getNextStartedService()) {
            if (type.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " started");
    }

    private static SwitchCompat stepCountingSwitch(FragmentActivity screen) {
        Fragment option = screen.getSupportFragmentManager().findFragmentById(R.id.fragment_settings_step_counting);
        return option == null || option.getView() == null ? null : option.getView().findViewById(R.id.switch_compat);
    }

    private static String shown(android.widget.RemoteViews views, Application app) {
        return ((TextView) views.apply(app, new FrameLayout(app)).findViewById(R.id.text_view_steps_count)).getText().toString();
    }

    @Test
    public void theStepSettingsSwitchCountingOnAndTheNotificationAndWidgetFollow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppEntry.signIn("steps@example.com");
        shadowOf(app).grantPermissions("android.permission.ACTIVITY_RECOGNITION",
                StepCounterService.BROADCAST_STEPS_COUNT_PERMISSION);
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager sensors = shadowOf(sensorManager);
        Sensor stepCounter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        sensors.addSensor(stepCounter);
        // The step widget on the home screen: its provider starts the service that draws it.
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        int widget = shadowOf(widgets).createWidget(StepCounterAndActivityTrackerAppWidgetProvider.class,
                R.layout.app_widget_step_counter_and_activity_tracker);
        widgetUpdater = Robolectric.buildService(StepCounterAndActivityTrackerAppWidgetUpdateService.class,
                started(app, StepCounterAndActivityTrackerAppWidgetUpdateService.class)).create().startCommand(0, 1);

        MainActivity main = AppEntry.mainScreen();
        AppEntry.moreRow(main, app.getText(R.string.activity_title_settings), SettingsActivity.class);
        // Settings' own layout comes with its part (issue 24); until it lands, its step counting row's
        // screen is opened as that row opens it.
        FragmentActivity settings = (FragmentActivity) AppEntry.open(new Intent(app, StepCountingSettingsActivity.class));
        assertTrue(AppEntry.waitFor(() -> stepCountingSwitch(settings) != null, 5000));
        SwitchCompat counting = stepCountingSwitch(settings);
        assertEquals(false, counting.isChecked());
        counting.performClick();
        assertTrue(StepSettingsHelper.isStepCountingEnabled());

        counter = Robolectric.buildService(StepCounterService.class, started(app, StepCounterService.class)).create().startCommand(0, 1);
        assertTrue("the counter listens to the step sensor", !sensors.getListeners().isEmpty());
        // The sensor counts since boot: the first reading is the offset, the next ones add steps.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(stepCounter)
                .setValues(new float[]{1000f}).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(stepCounter)
                .setValues(new float[]{1042f}).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(42, app.getSharedPreferences(StepCounterService.SHARED_PREF_NAME, Context.MODE_PRIVATE)
                .getInt(StepCounterService.STEPS_TODAY_COUNT_KEY, -1));

        // The step notification and the widget show the day's steps.
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        String steps = app.getString(R.string.notification_step_counter_steps_format, 42);
        assertTrue(steps, AppEntry.waitFor(() -> {
            for (Notification shownNow : shadowOf(notifications).getAllNotifications()) {
                if (shownNow.contentView != null && shownNow.contentView.getLayoutId() == R.layout.notification_step_counter
                        && steps.equals(shown(shownNow.contentView, app))) {
                    return true;
                }
            }
            return false;
        }, 10000));
        assertTrue(AppEntry.waitFor(() -> "42".equals(((TextView) shadowOf(widgets).getViewFor(widget)
                .findViewById(R.id.text_view_steps_count)).getText().toString()), 10000));
    }
}
