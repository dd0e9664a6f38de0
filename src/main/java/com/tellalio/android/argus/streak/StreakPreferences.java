/*
 * Stores streak state in the private "streak" preferences file: time of the latest activity,
 * current streak count, whether the reminder is on and when it was last shown. Each call fetches
 * the preferences from the app context. Writes use apply, so the in-memory value changes at once
 * and the disk write happens in the background.
 */
package com.tellalio.android.argus.streak;

import android.content.Context;
import android.content.SharedPreferences;

import com.tellalio.android.argus.utils.AppContextProvider;

public class StreakPreferences {

    private static final String STREAK_PREFS = "streak";

    private static final String LAST_ACTIVITY = "lastActivity";
    private static final String CURRENT_STREAK = "currentStreak";
    private static final String REMINDER_ENABLED = "reminderEnabled";
    private static final String LAST_REMINDER_SHOWN = "lastReminderShown";


    public void setLastActivity(long time) {
        getPrefs().edit().putLong(LAST_ACTIVITY, time).apply();
    }

    public long getLatestActivity() {
        // A value of 0 means no activity was recorded; StreakService then sees it as over 48 hours
        // old, resets the streak to 1 and may show a reminder.
        return getPrefs().getLong(LAST_ACTIVITY, 0);
    }

    private SharedPreferences getPrefs() {
        return AppContextProvider.getContext().getSharedPreferences(STREAK_PREFS, Context.MODE_PRIVATE);
    }

    public void setCurrentStreak(int streak) {
        getPrefs().edit().putInt(CURRENT_STREAK, streak).apply();
    }

    public int getCurrentStreak() {
        // Defaults to 1, so a fresh install reports a one-day streak before anything is written.
        return getPrefs().getInt(CURRENT_STREAK, 1);
    }

    public boolean isReminderEnabled() {
        // Defaults to true, so reminders stay on until set off.
        return getPrefs().getBoolean(REMINDER_ENABLED, true);
    }

    public void setReminderEnabled(boolean enabled) {
        getPrefs().edit().putBoolean(REMINDER_ENABLED, enabled).apply();
    }

    public void setLastTimeReminderShown(long time) {
        getPrefs().edit().putLong(LAST_REMINDER_SHOWN, time).apply();
    }

    public long getLastTimeReminderShown() {
        return getPrefs().getLong(LAST_REMINDER_SHOWN, 0);
    }
}
