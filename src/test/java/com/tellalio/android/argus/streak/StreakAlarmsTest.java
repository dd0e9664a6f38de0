package com.tellalio.android.argus.streak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.tracking.steps.OnBootCompletedReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

/**
 * After boot the streak reminder check is scheduled daily at 19:00 and the streak check at 23:00: a user
 * whose latest activity is over 23 hours old is reminded, once a day, and a streak whose latest activity
 * is over 48 hours old is reset.
 */
@RunWith(RobolectricTestRunner.class)
public class StreakAlarmsTest {
    private static final long HOUR = 3600000;

    @Test
    public void bootSchedulesTheDailyReminderAndStreakChecks() {
        Application app = RuntimeEnvironment.getApplication();
        StreakPreferences streak = new StreakPreferences();
        streak.setCurrentStreak(4);
        streak.setLastActivity(System.currentTimeMillis() - 24 * HOUR);
        new OnBootCompletedReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

        Intent reminder = dailyAt(19, AppEntry.alarmFor(StreakReminderAlarmReceiver.class));
        new StreakReminderAlarmReceiver().onReceive(app, reminder);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(app.getString(R.string.streak_notification_msg, 4, 5),
                shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentText().toString());
        manager.cancelAll();
        new StreakReminderAlarmReceiver().onReceive(app, reminder); // not twice a day
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        Intent check = dailyAt(23, AppEntry.alarmFor(StreakAlarmReceiver.class));
        new StreakAlarmReceiver().onReceive(app, check);
        assertEquals(4, streak.getCurrentStreak());
        streak.setLastActivity(System.currentTimeMillis() - 49 * HOUR);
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
