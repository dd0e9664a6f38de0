package com.tellalio.android.argus.streak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.tracking.steps.OnBootCompletedReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

/**
 * After boot the streak reminder check is scheduled daily at 19:00 and the streak check at 23:00. Opening the
 * app, or bringing its main screen back, records the activity: back on a new day the streak is one longer; a
 * user whose latest activity is over 23 hours old is reminded, once a day, and a streak whose latest activity
 * is over 48 hours old starts again.
 */
@RunWith(RobolectricTestRunner.class)
public class StreakAlarmsTest {
    private static final long HOUR = 3600000;

    @After
    public void closeScreens() {
        AppEntry.closeScreens();
    }

    @Test
    public void openingTheAppKeepsTheStreakTheRemindersWatch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppEntry.signIn("streak" + System.nanoTime() + "@example.com");
        new OnBootCompletedReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        MainActivity main = AppEntry.mainScreen();
        Intent reminder = dailyAt(19, AppEntry.alarmFor(StreakReminderAlarmReceiver.class));
        new StreakReminderAlarmReceiver().onReceive(app, reminder);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty()); // opened today

        // The main screen, left with Home yesterday (the recorded opening moved a day back), is brought back today.
        StreakPreferences streak = new StreakPreferences();
        streak.setLastActivity(streak.getLatestActivity() - 24 * HOUR);
        AppEntry.bringBack(main);
        assertEquals(2, streak.getCurrentStreak());
        new StreakReminderAlarmReceiver().onReceive(app, reminder);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty()); // brought back today

        streak.setLastActivity(streak.getLatestActivity() - 24 * HOUR); // not opened since yesterday
        new StreakReminderAlarmReceiver().onReceive(app, reminder);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.streak_notification_msg, 2, 3), shadowOf(shown).getContentText().toString());
        assertTrue(manager.getNotificationChannels().stream().anyMatch(made -> made.getId().equals(shown.getChannelId())));
        manager.cancelAll();
        new StreakReminderAlarmReceiver().onReceive(app, reminder); // not twice a day
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        Intent check = dailyAt(23, AppEntry.alarmFor(StreakAlarmReceiver.class));
        new StreakAlarmReceiver().onReceive(app, check);
        assertEquals(2, streak.getCurrentStreak());
        streak.setLastActivity(streak.getLatestActivity() - 25 * HOUR); // away for 49 hours
        new StreakAlarmReceiver().onReceive(app, check);
        assertEquals(1, streak.getCurrentStreak());
    }

    /** The alarm's intent; the alarm repeats daily at that hour. */
    private static Intent dailyAt(int hour, ShadowAlarmManager.ScheduledAlarm alarm) {
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
        return shadowOf(alarm.operation).getSavedIntent();
    }
}
