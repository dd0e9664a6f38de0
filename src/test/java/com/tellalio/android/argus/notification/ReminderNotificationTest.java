package com.tellalio.android.argus.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/** A daily reminder set as the reminder settings set it fires NotificationPublisher, which shows it. */
@RunWith(RobolectricTestRunner.class)
public class ReminderNotificationTest {
    @Test
    public void dailyReminderAlarmShowsItsNotification() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationScheduler.setReminder(app, NotificationPublisher.class, 20, 30, 1, "Time to log your glucose");

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        new NotificationPublisher().onReceive(app, fired);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getNotification(1);
        assertEquals("Time to log your glucose", shadowOf(shown).getContentText().toString());
    }
}
