package com.tellalio.android.argus.main_menu.drawer;

import android.content.Context;
import android.content.SharedPreferences;

import com.tellalio.android.argus.utils.Log;

import java.util.Date;

/**
 * Stores when the notification drawer was last closed, in shared preferences. It is one shared
 * instance, and its storage is only available between open and close.
 */
public class NotificationDatabase {
    private static final String LOG_TAG = "NotificationDatabase";

    private static final String NOTIFICATION_SHARED_PREFERENCES = "NOTIFICATION_SHARED_PREFERENCES";
    private static final String NOTIFICATION_DRAWER_CLOSE_TIMESTAMP = "NOTIFICATION_DRAWER_CLOSE_TIMESTAMP";
    /**
     * Epoch zero is used when nothing is stored, so any notification with a positive timestamp
     * counts as new.
     */
    private static final long DEFAULT_DATE_TIMESTAMP = new Date(0).getTime();

    private static NotificationDatabase notificationDatabase;
    private SharedPreferences sharedPreferences;

    /**
     * Created lazily with no synchronization.
     */
    public static NotificationDatabase getInstance() {
        if (notificationDatabase == null) {
            notificationDatabase = new NotificationDatabase();
        }
        return notificationDatabase;
    }

    public void open(Context context) {
        sharedPreferences = context.getSharedPreferences(NOTIFICATION_SHARED_PREFERENCES, Context.MODE_PRIVATE);
    }

    public void close() {
        sharedPreferences = null;
    }

    /**
     * Before open or after close, the new time is discarded and only a warning is logged.
     */
    public void updateTimestamp(long timestamp) {
        if (sharedPreferences != null) {
            Log.d(LOG_TAG, "Putting new timestamp into NotificationDatabase: " + timestamp);
            // apply writes to disk asynchronously, but a following getTimestamp already sees the
            // new value.
            sharedPreferences.edit().putLong(NOTIFICATION_DRAWER_CLOSE_TIMESTAMP, timestamp).apply();
        } else {
            Log.w(LOG_TAG, "SharedPreferences is null! Unable to save new timestamp! : " + timestamp);
        }
    }

    public long getTimestamp() {
        if (sharedPreferences != null) {
            long timestamp = sharedPreferences.getLong(NOTIFICATION_DRAWER_CLOSE_TIMESTAMP, DEFAULT_DATE_TIMESTAMP);
            Log.d(LOG_TAG, "Reading new timestamp from NotificationDatabase: " + timestamp);
            return timestamp;
        } else {
            // Same value as when the key is missing, so every notification reads as unseen.
            long timestamp = DEFAULT_DATE_TIMESTAMP;
            Log.w(LOG_TAG, "SharedPreferences is null! Unable to read timestamp! Returning: " + timestamp);
            return timestamp;
        }
    }
}
