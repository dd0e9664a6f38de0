/*
 * Schedules two daily repeating wake-up alarms that broadcast to the streak receivers: a streak
 * check at 23:00 for StreakAlarmReceiver and a reminder check at 19:00 for
 * StreakReminderAlarmReceiver. Both go through scheduleCustomStreak, which cancels any alarm with
 * the same PendingIntent before setting the new one. Calling a schedule method again therefore
 * replaces the alarm rather than adding one. The two PendingIntents share request code 0 but
 * target different receiver classes, so they stay distinct.
 */
package com.tellalio.android.argus.streak;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.tellalio.android.argus.utils.AppContextProvider;

import java.util.Calendar;

public class StreakAlarmManager {

    public void scheduleDailyStreakCheckAlarm() {
        Context context = AppContextProvider.getContext();
        scheduleCustomStreak(23, 0, context, getDailyStreakIntent(context));
    }

    public void scheduleDailyReminderCheck() {
        Context context = AppContextProvider.getContext();
        scheduleCustomStreak(19, 0, context, getReminderIntent(context));
    }

    private void scheduleCustomStreak(int hour, int minute, Context context, PendingIntent intent) {
        Calendar calendar = Calendar.getInstance();

        calendar.setTimeInMillis(System.currentTimeMillis());
        // Only hour and minute change, in the default time zone; the date stays today and seconds
        // and milliseconds keep their current values. Called at 21:30 for 19:00, the first trigger
        // time is already past, and AlarmManager fires such an alarm right away before repeating.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);

        AlarmManager alarm = ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        alarm.cancel(intent); // avoid multiple alarms.
        // RTC_WAKEUP counts wall-clock time and wakes the device; INTERVAL_DAY spaces repeats 24
        // hours apart.
        alarm.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, intent);
    }

    private PendingIntent getDailyStreakIntent(Context context) {
        Intent intent = new Intent(context, StreakAlarmReceiver.class);
        // Android 12 and later require either FLAG_IMMUTABLE or FLAG_MUTABLE on a PendingIntent;
        // immutable means whoever fires it cannot change the intent.
        return  PendingIntent.getBroadcast(
                context,
                0,
                intent,
                PendingIntent.FLAG_IMMUTABLE
        );
    }

    private PendingIntent getReminderIntent(Context context) {
        Intent intent = new Intent(context, StreakReminderAlarmReceiver.class);
        return  PendingIntent.getBroadcast(
                context,
                0,
                intent,
                PendingIntent.FLAG_IMMUTABLE
        );
    }
}
