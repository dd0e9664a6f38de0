/*
 * Stores the time app settings were last synced in private shared preferences and reports whether
 * more than a day has passed since then. setAppSettingsSynced stamps the current time that
 * shouldSyncAppSettings compares against.
 */
package com.tellalio.android.argus.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SyncHelper {

    private static final String PREFS_NAME = "prefsName";
    private static final String APP_SETTINGS_LAST_SYNCED = "appSettingsLastSynced";
    /**
     * One day in milliseconds, 86,400,000; the span must exceed it, so exactly one day later is
     * not yet due.
     */
    private static final long APP_SETTINGS_TIME_TRESHOLD = 24 * 60 * 60 * 1000;

    private final SharedPreferences prefs;

    public SyncHelper(final SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public boolean shouldSyncAppSettings() {
        final long timeSpanFromLastUpdate = System.currentTimeMillis()
                - prefs.getLong(APP_SETTINGS_LAST_SYNCED, 0);
        return timeSpanFromLastUpdate > APP_SETTINGS_TIME_TRESHOLD;
    }

    public void setAppSettingsSynced() {
        prefs.edit()
                .putLong(APP_SETTINGS_LAST_SYNCED, System.currentTimeMillis())
                .apply();
    }

    public static SyncHelper newInstance(final Context context) {
        return new SyncHelper(context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE));
    }
}
