package com.tellalio.android.sleeptime.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.widget.RadioButton;

import androidx.appcompat.widget.SwitchCompat;

import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.check_ins.details.ResolverScreensJobTest;
import com.tellalio.android.argus.check_ins.details.SleepTimeResolverActivity;
import com.tellalio.android.argus.main_menu.SelectActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The sleep screen's gear (the add selector's sleep button opens that screen) opens the alarm
 * settings, which read the user's profile after their views are up and then drop their loading
 * dialog and show the options.
 */
@RunWith(RobolectricTestRunner.class)
public class SleepSettingsJobTest {

    @After
    public void tearDown() {
        AppEntry.closeScreens();
    }

    @Test
    public void theSleepScreensGearOpensTheAlarmSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppEntry.signIn("sleepsettings@example.com");
        AppEntry.prepareDevice(app);
        AppEntry.bindSyncService(app); // the selector asks it for the user's latest activities
        // Past the sleep screen's first-time help.
        app.getSharedPreferences(SleepTimeResolverActivity.PREF, Context.MODE_PRIVATE)
                .edit().putBoolean(SleepTimeResolverActivity.PREF_FIRSTTIME_ST, true).commit();

        SelectActivity select = ResolverScreensJobTest.addSelector();
        ResolverScreensJobTest.tap(select, select.findViewById(R.id.sleep_button));
        Activity settings = openSettings(AppEntry.open(AppEntry.nextStarted(select, SleepTimeResolverActivity.class)));

        assertEquals(app.getString(R.string.sleep_snooze_automatic),
                ((RadioButton) settings.findViewById(R.id.radio_button_snooze_type_auto)).getText().toString());
        assertTrue(settings.findViewById(R.id.fragment_settings_general).isShown());
        assertTrue(snoozeSwitch(settings).isChecked()); // a new user's snooze is on, as the alarm reads it
    }

    @Test
    public void theAlarmSettingsComeBackWhenThePhoneTurns() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppEntry.signIn("sleepsettingsturn@example.com");
        AppEntry.prepareDevice(app);
        AppEntry.bindSyncService(app);
        app.getSharedPreferences(SleepTimeResolverActivity.PREF, Context.MODE_PRIVATE)
                .edit().putBoolean(SleepTimeResolverActivity.PREF_FIRSTTIME_ST, true).commit();
        SelectActivity select = ResolverScreensJobTest.addSelector();
        ResolverScreensJobTest.tap(select, select.findViewById(R.id.sleep_button));
        Activity settings = openSettings(AppEntry.open(AppEntry.nextStarted(select, SleepTimeResolverActivity.class)));

        // The volume bar gets its place back before the profile is read again.
        settings.recreate();

        assertTrue(AppEntry.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000));
    }

    /** The alarm settings that the sleep screen's gear opens, once they show the profile's values. */
    public static Activity openSettings(Activity sleep) throws InterruptedException, ClassNotFoundException {
        assertTrue(AppEntry.waitFor(() -> sleep.findViewById(R.id.image_button_settings) != null, 5000));
        sleep.findViewById(R.id.image_button_settings).performClick();
        Activity settings = AppEntry.open(AppEntry.nextStarted(sleep, SleepTimeSettingsActivity.class));
        assertTrue(AppEntry.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000));
        return settings;
    }

    /** The settings' Snooze switch. */
    public static SwitchCompat snoozeSwitch(Activity settings) {
        return settings.findViewById(R.id.fragment_settings_snooze).findViewById(R.id.switch_compat);
    }
}
