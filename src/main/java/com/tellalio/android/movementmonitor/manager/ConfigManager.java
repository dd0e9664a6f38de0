/*
 * Stores the monitor's enabled flag and its MovementMonitorConfig in a private SharedPreferences
 * file. getConfig builds the config from stored values once and keeps it in a static cache shared
 * by every instance. For keys never written, it uses the defaults a new MovementMonitorConfig
 * holds. setConfig replaces that cache and writes every config field back. Both methods lock the
 * instance and then the class, so instances built from different contexts still share one cache.
 */
package com.tellalio.android.movementmonitor.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.tellalio.android.movementmonitor.MovementMonitorConfig;
import com.tellalio.android.movementmonitor.utils.ContextHelper;

public class ConfigManager {

    private static final String PREFERENCES_NAME = "config";

    private static final String KEY_ENABLED = "enabled";

    private static final String KEY_ACTIVITY_INTERVAL = "activity_interval";
    private static final String KEY_ACTIVITY_MIN_CONFIDENCE = "activity_min_confidence";

    private static final String KEY_LOCATION_SMALLEST_DISPLACEMENT = "location_smallest_displacement";
    private static final String KEY_LOCATION_INTERVAL = "location_interval";
    private static final String KEY_LOCATION_FASTEST_INTERVAL = "location_fastest_interval";

    private static final String KEY_NOTIFICATION_CHANNEL_NAME = "notification_channel_name";
    private static final String KEY_NOTIFICATION_TEXT_IDLE = "notification_text_idle";
    private static final String KEY_NOTIFICATION_TEXT_TRACKING = "notification_text_tracking";

    /**
     * Once this is filled, getConfig returns it without reading preferences again; only setConfig
     * replaces it.
     */
    private static MovementMonitorConfig config = null;

    private final SharedPreferences preferences;


    public ConfigManager(Context context) {
        // Using the application context keeps the preferences independent of whichever component
        // created the manager.
        final Context appContext = ContextHelper.getAppContext(context);
        preferences = appContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public synchronized boolean isEnabled() {
        // Returns false when nothing has been stored yet.
        return preferences.getBoolean(KEY_ENABLED, false);
    }

    public synchronized void setEnabled(boolean enabled) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // an isEnabled call right after this already sees the new value.
        preferences.edit().putBoolean(KEY_ENABLED, enabled).apply();
    }

    public synchronized MovementMonitorConfig getConfig() {
        // Class-level lock, because the cache is static and per-instance synchronization alone
        // would not stop two instances from filling it at the same time.
        synchronized (ConfigManager.class) {
            if (config != null)
                return config;

            config = new MovementMonitorConfig();
            // Each read falls back to the value the fresh config already holds, so an unset key
            // keeps the class default.
            config.activityInterval = preferences.getLong(KEY_ACTIVITY_INTERVAL, config.activityInterval);
            config.activityMinConfidence = preferences.getInt(KEY_ACTIVITY_MIN_CONFIDENCE, config.activityMinConfidence);
            config.locationSmallestDisplacement = preferences.getFloat(KEY_LOCATION_SMALLEST_DISPLACEMENT, config.locationSmallestDisplacement);
            config.locationInterval = preferences.getLong(KEY_LOCATION_INTERVAL, config.locationInterval);
            config.locationFastestInterval = preferences.getLong(KEY_LOCATION_FASTEST_INTERVAL, config.locationFastestInterval);

            config.notificationChannelName = preferences.getString(KEY_NOTIFICATION_CHANNEL_NAME, config.notificationChannelName);
            config.notificationTextIdle = preferences.getString(KEY_NOTIFICATION_TEXT_IDLE, config.notificationTextIdle);
            config.notificationTextTracking = preferences.getString(KEY_NOTIFICATION_TEXT_TRACKING, config.notificationTextTracking);

            return config;
        }
    }

    public synchronized void setConfig(MovementMonitorConfig newConfig) {
        synchronized (ConfigManager.class) {
            // Stores the caller's object itself as the cache, so later changes to that object show
            // up in getConfig without being written to preferences.
            this.config = newConfig;

            // The enabled flag is not part of this write; it has its own key and setter.
            preferences.edit()
                    .putLong(KEY_ACTIVITY_INTERVAL, newConfig.activityInterval)
                    .putInt(KEY_ACTIVITY_MIN_CONFIDENCE, newConfig.activityMinConfidence)
                    .putFloat(KEY_LOCATION_SMALLEST_DISPLACEMENT, newConfig.locationSmallestDisplacement)
                    .putLong(KEY_LOCATION_INTERVAL, newConfig.locationInterval)
                    .putLong(KEY_LOCATION_FASTEST_INTERVAL, newConfig.locationFastestInterval)
                    .putString(KEY_NOTIFICATION_CHANNEL_NAME, newConfig.notificationChannelName)
                    .putString(KEY_NOTIFICATION_TEXT_IDLE, newConfig.notificationTextIdle)
                    .putString(KEY_NOTIFICATION_TEXT_TRACKING, newConfig.notificationTextTracking)
                    .apply();
        }
    }

}
