/*
 * Static store for two step-counting switches, counting enabled and its notification enabled, both
 * false until set. Each call opens the same named preferences file from the app context in
 * MODE_MULTI_PROCESS, which makes the platform check for changes from another process even when
 * the file is already loaded. Writes use commit, which saves to disk before returning.
 */
package com.tellalio.android.argus.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.tellalio.android.argus.utils.AppContextProvider;

public class StepSettingsHelper {

    private static final String STEP_COUNTING_ENABLED = "stepCountingEnabled";
    private static final String STEP_COUNTING_NOTIFICATION_ENABLED = "stepCountingNotificaitonEnabled";
    private static final String SHARED_PREFERENCES_HELPER = "sharedPreferencesHelper";
    private static final String GOOGLE_FIT_FROM_SETTINGS = "GoogleFitFromSettings";

    public static void setStepCountingEnabled(boolean enabled) {
        getPreferencesEditor().putBoolean(STEP_COUNTING_ENABLED, enabled).commit();
    }

    public static boolean isStepCountingEnabled() {
        return getPreferences().getBoolean(STEP_COUNTING_ENABLED, false);
    }

    public static void setStepCountingNotificationEnabled(boolean enabled) {
        getPreferencesEditor().putBoolean(STEP_COUNTING_NOTIFICATION_ENABLED, enabled).commit();
    }

    public static boolean isStepCountingNotificationEnabled() {
        return getPreferences().getBoolean(STEP_COUNTING_NOTIFICATION_ENABLED, false);
    }

    private static SharedPreferences getPreferences() {
        return AppContextProvider.getContext().getSharedPreferences(SHARED_PREFERENCES_HELPER, Context.MODE_MULTI_PROCESS);
    }

    private static SharedPreferences.Editor getPreferencesEditor() {
        // Same file and mode as getPreferences, so a value written through this editor is read
        // back there.
        return AppContextProvider.getContext().getSharedPreferences(SHARED_PREFERENCES_HELPER, Context.MODE_MULTI_PROCESS).edit();
    }
}
