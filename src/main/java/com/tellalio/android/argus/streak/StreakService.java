package com.tellalio.android.argus.streak;

import android.content.Context;

import java.util.Calendar;

public class StreakService {

    /**
     * Products are computed in int before widening. 23 h is 82,800,000 ms and 48 h is 172,800,000
     * ms. Both fit, but much larger hour counts would overflow.
     */
    private static final long _23_HOURS = (3600000 * 23);
    private static final long _48_HOURS = 2 * (3600000 * 24);

    private static final int JOB_ID = 13;

    private TimeHelper timeHelper = new TimeHelper();;
    private StreakPreferences streakPrefs = new StreakPreferences();

    private Context context;

    private StreakAlarmManager alarmManager = new StreakAlarmManager();

    public StreakService(Context context) {
        this.context = context;
    }

    public int getCurrentStreak() {
        return streakPrefs.getCurrentStreak();
    }

    public void startDailyStreakMonitor() {
        alarmManager.scheduleDailyStreakCheckAlarm();
    }

    public void startDailyReminder() {
        // Nothing is scheduled when reminders are disabled.
        if (streakPrefs.isReminderEnabled()) {
            alarmManager.scheduleDailyReminderCheck();
        }

    }

    public boolean shouldShowReminder() {
        if (!streakPrefs.isReminderEnabled()) {
            return false;
        }

        // Shown when the latest activity is over 23 hours old, at most once a day.
        long now = timeHelper.getCurrentTime();
        return now - streakPrefs.getLatestActivity() > _23_HOURS
                && now - streakPrefs.getLastTimeReminderShown() > _23_HOURS;
    }

    /**
     * Stores the current time from TimeHelper as the last reminder time.
     */
    public void onReminderShown() {
        streakPrefs.setLastTimeReminderShown(timeHelper.getCurrentTime());
    }

    /**
     * A streak whose latest activity is over 48 hours old is broken and starts again at 1.
     */
    public void verifyStreak() {
        if (timeHelper.getCurrentTime() - streakPrefs.getLatestActivity() > _48_HOURS) {
            streakPrefs.setCurrentStreak(1);
        }
    }

    /**
     * Records the activity: back on a new day within 48 hours, the streak is one day longer; later
     * than that, it starts again at 1.
     */
    public void onAppOpened() {
        long now = timeHelper.getCurrentTime();
        long latest = streakPrefs.getLatestActivity();
        if (now - latest > _48_HOURS) {
            streakPrefs.setCurrentStreak(1);
        } else if (dayOf(latest) != dayOf(now)) {
            streakPrefs.setCurrentStreak(streakPrefs.getCurrentStreak() + 1);
        }
        streakPrefs.setLastActivity(now);
    }

    /** The day of the year, which within 48 hours tells days apart. */
    private static int dayOf(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.DAY_OF_YEAR);
    }

}
