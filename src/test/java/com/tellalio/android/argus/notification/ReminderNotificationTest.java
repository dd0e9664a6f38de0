/*
 * Drives the daily reminder through the app's screens. It signs in a coached user whose plan is
 * set, opens the Plans tab, goes from the calendar's profile button to the reminder settings, and
 * picks 12:15 on a 12-hour phone whose clock reads 20:xx. Because noon has already passed, the
 * repeating daily alarm must first fire tomorrow at 12:15. The test then delivers the alarm's
 * intent to NotificationPublisher by hand and reads the notification it posts. A second test calls
 * NotificationScheduler directly to check that a repeat of 0 still repeats daily.
 */
package com.tellalio.android.argus.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TimePicker;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.plans.LessonBookJobTest;
import com.tellalio.android.argus.profile.ProfileActivity;
import com.tellalio.android.argus.profile.ReminderSettingsActivity;
import com.tellalio.backend.BackendServer;
import com.tellalio.backend.Store;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * The daily reminder, set from the profile's reminder settings (the plan calendar's profile button): picked
 * for 12:15 PM in the evening on a 12-hour phone, it is confirmed for 12:15 PM, fires at 12:15 the next day,
 * and NotificationPublisher shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderNotificationTest {
    /**
     * Captured when each test instance is created, before the test replaces the default zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void closeScreens() {
        // Closes the screens this test opened.
        AppEntry.closeScreens();
        // Restores the zone so the shifted "Evening" zone does not leak into later tests.
        TimeZone.setDefault(zone);
    }

    @Test
    public void aReminderPickedInTheEveningFiresAtItsHourNextDay() throws Exception {
        BackendServer.startDefault();
        // The nanoTime suffix makes each run sign in as a new user.
        Store.User user = AppEntry.signIn("reminder" + System.nanoTime() + "@example.com");
        // A user in the plan (coaching granted by the test), whose calendar leads to the profile.
        user.data.put("assets", new ObjectMapper().readTree("[{\"id\":\"a1\",\"type\":\"coachingpremium\",\"status\":\"active\"}]"));
        user.profile.put("plan_curriculum_Id", "diabetes_type2-1");
        Application app = RuntimeEnvironment.getApplication();
        // Prepares the device the same way the other job tests do, before the profile is
        // refreshed.
        AppEntry.prepareDevice(app);
        TestProfileRepositoryImpl.INSTANCE.refresh(); // as signing in does: the phone keeps the server's profile
        // Waits up to 10 s for the locally kept profile to carry the curriculum id, because the
        // plan tab's content depends on it.
        assertTrue(AppEntry.waitFor(() -> TestProfileRepositoryImpl.INSTANCE.getUser().blockingGet().getGlucosePlanCurriculumId() != null, 10000));
        AppEntry.bindSyncService(app);
        // Starts the app's launcher activity, which in turn starts the main screen that
        // nextStarted waits up to 15 s for.
        AppEntry.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        MainActivity main = (MainActivity) AppEntry.open(AppEntry.nextStarted(15000));
        // Page 2 is the tab whose composite fragment LessonBookJobTest.calendar looks through.
        main.switchToPage(2);
        // The calendar fragment and its view appear asynchronously, so the test polls for up to 15
        // s before clicking in it.
        assertTrue(AppEntry.waitFor(() -> LessonBookJobTest.calendar(main) != null && LessonBookJobTest.calendar(main).getView() != null, 15000));
        LessonBookJobTest.calendar(main).requireView().findViewById(R.id.toolbar_profile_icon).performClick();
        Activity profile = AppEntry.open(AppEntry.nextStarted(main, ProfileActivity.class));
        profile.findViewById(R.id.reminderLayout).performClick();
        Activity reminders = AppEntry.open(AppEntry.nextStarted(profile, ReminderSettingsActivity.class));

        // A 12-hour phone, 20:xx on its clock.
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "12");
        // Millis since the epoch are counted from UTC midnight, so this is the current UTC hour, 0
        // to 23.
        long utcHour = System.currentTimeMillis() / 3600000 % 24;
        // Picks a whole-hour offset in -12..+11 so that the local hour becomes 20. For example,
        // UTC hour 5 gives (20-5+36)%24-12 = -9, and 5-9 = -4, which is 20 on the previous day.
        // UTC hour 22 gives -2, and 22-2 = 20. The minutes are left unchanged.
        TimeZone.setDefault(new SimpleTimeZone((int) ((20 - utcHour + 36) % 24 - 12) * 3600000, "Evening"));
        TimePicker picker = reminders.findViewById(R.id.timePicker);
        // setHour takes a 24-hour value, so 12 means noon, which has already passed on a 20:xx
        // clock.
        picker.setHour(12);
        picker.setMinute(15);
        reminders.findViewById(R.id.donebtn).performClick();
        // The 12-hour setting shows up in the confirmation as "12:15 PM".
        assertEquals("Reminder set to 12:15 PM", ShadowToast.getTextOfLatestToast());

        // Finds the alarm scheduled for NotificationPublisher; it must repeat every day.
        ShadowAlarmManager.ScheduledAlarm alarm = AppEntry.alarmFor(NotificationPublisher.class);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // With the local time at 20:xx, adding one day cannot cross into a second date before the
        // alarm's trigger time is compared.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        // HOUR_OF_DAY is 24-hour, so 12 here confirms noon rather than midnight.
        assertEquals(tomorrow.get(Calendar.DATE) + " 12:15", at.get(Calendar.DATE) + " " + at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE));
        // Delivers the alarm's saved intent straight to a new publisher, as the system would when
        // the alarm fires.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        new NotificationPublisher().onReceive(app, fired);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The publisher posts under id 1, and the content text is the day-1 message.
        Notification shown = shadowOf(manager).getNotification(1);
        assertEquals(app.getString(R.string.day_1_notification_msg), shadowOf(shown).getContentText().toString());
    }

    /** The plan's reminder, set with repeat 0 when a plan starts (DiabetesEducationNonPremiumFragment), comes once a day. */
    @Test
    public void aReminderWithRepeatZeroRepeatsDaily() {
        Application app = RuntimeEnvironment.getApplication();
        // Hour 9, minute 30 and a repeat of 0. Even with a repeat of 0, the alarm must repeat once
        // per day.
        NotificationScheduler.setReminder(app, NotificationPublisher.class, 9, 30, 0, app.getString(R.string.day_1_notification_msg));
        assertEquals(AlarmManager.INTERVAL_DAY, AppEntry.alarmFor(NotificationPublisher.class).getIntervalMs());
    }
}
