package com.tellalio.android.argus.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.format.DateFormat;

import java.util.Calendar;

public class NotificationScheduler {

    public static final String TAG = "NotificationScheduler";
    public static final int DAILY_REMINDER_REQUEST_CODE = 100;

    static Calendar calSet, calNow;


    /**
     *
     * Enables the receiver component and sets the alarm
     * for the given time of day, for both the 12 hour
     * and 24 hour format of time picker.
     *
     * @param context       context of the current activity
     * @param c             class that receives the alarm
     * @param hour          specifies the hour value set in time picker
     * @param minute        specifies the minute value set in time picker
     * @param repeat        repeat interval in days, also used as request code and ID extra
     * @param notification  title passed to the receiver
     *
     */
    public static void setReminder(Context context, Class<?> c, int hour, int minute, int repeat, String notification) {
        ComponentName receiver = new ComponentName(context, c);
        PackageManager pm = context.getPackageManager();

        // The receiver must be enabled before the alarm goes off, or the broadcast is not
        // delivered to it. DONT_KILL_APP keeps the running process alive.
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        setAlarm(context, hour, minute, repeat, c, notification);
    }

    /**
     *
     * This function sets the pending intent and alarm manager to
     * deliver the broadcast at the scheduled time. i.e.,
     * the time when alarm goes off.
     *
     * @param context       context of the activity
     * @param hour          value set is time picker
     * @param minute        value set in time picker
     * @param repeat        repeat interval in days, also used as request code and ID extra
     * @param c             class that will receive an alarm
     * @param notification  title passed to the receiver
     *
     */
    public static void setAlarm(Context context, int hour, int minute, int repeat, Class<?> c, String notification) {

        calNow = Calendar.getInstance();
        calSet = (Calendar) calNow.clone();

        // Calendar.HOUR takes 0–11, so hours 12–23 are reduced by 12 and set as PM.
        if (!DateFormat.is24HourFormat(context)) {
            int hourUpdated=hour;
            if(hour>=12)
                hourUpdated=hour-12;
            calSet.set(Calendar.AM_PM, hour >= 12 ? Calendar.PM : Calendar.AM);
            calSet.set(Calendar.HOUR, hourUpdated);
        } else {
            calSet.set(Calendar.HOUR_OF_DAY, hour);
        }

        calSet.set(Calendar.MINUTE, minute);
        calSet.set(Calendar.SECOND, 0);
        calSet.set(Calendar.MILLISECOND, 0);
        // A time at or before now is pushed forward by repeat days, or by one day when repeat is
        // 0. With repeat 3, setting 08:00 at 10:00 schedules 08:00 three days later.
        if(calSet.compareTo(calNow)<=0){
            if(repeat==0) {
                calSet.add(Calendar.DATE, 1);
            } else {
                calSet.add(Calendar.DATE, repeat);
            }
        }

        Intent alarmManagerIntent = new Intent(context, c);
        alarmManagerIntent.putExtra("Title", notification);
        alarmManagerIntent.putExtra("ID", repeat);

        // Using repeat as the request code keeps alarms with different repeat values from
        // replacing each other.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, repeat, alarmManagerIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);

        // Repeat 0 and 1 repeat daily. Values other than 0 and 1 fire once at the exact time.
        if(repeat==1 || repeat==0)
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calSet.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
        else
            alarmManager.setExact(AlarmManager.RTC_WAKEUP,calSet.getTimeInMillis(),pendingIntent);
    }


    /**
     *
     * This function cancels the alarm for the pending intent
     * with request code 0 and cancels that pending intent.
     *
     * @param context   context of the activity
     * @param c         class that received the alarm.
     *
     */

    public static void cancelReminder(Context context, Class<?> c) {

        Intent alarmManagerIntent = new Intent(context, c);
        // Request code 0 matches only alarms set with repeat 0. Intent matching ignores extras, so
        // the title and ID do not matter here.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmManagerIntent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();

    }
}
