/*
 * Checks that moving the profile's birthday twenty years later raises the age-based maximum heart
 * rate by exactly twenty.
 */
package com.tellalio.android.argus.settings;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.tellalio.android.argus.api.model.UserProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/** How the settings recalculate the heart rates from the profile. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingsHeartRateRulesTest {

    private static Date june15(int year) {
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // clear() zeroes the time fields, so both dates fall at UTC midnight and differ only by
        // year, whatever the device's zone.
        day.clear();
        day.set(year, Calendar.JUNE, 15);
        return day.getTime();
    }

    @Test
    public void aNewBirthdayChangesTheAgeBasedMaximum() {
        SettingsActivityViewModel settings = new SettingsActivityViewModel(RuntimeEnvironment.getApplication());
        UserProfile user = new UserProfile();
        user.setBirthday(june15(1980));
        // Age-based mode is switched on first, so the maximum follows the birthday; the 1980 value
        // becomes the baseline.
        settings.onBasedOnAgeChanged(user, true);
        double before = settings.getMaxHrLiveData().getValue();

        settings.onBirthdayDateChanged(user, june15(2000));
        // Born 2000 instead of 1980 means twenty years younger, so a maximum falling one per year
        // of age rises by 20.
        assertEquals(before + 20, settings.getMaxHrLiveData().getValue(), 1e-9);
    }
}
