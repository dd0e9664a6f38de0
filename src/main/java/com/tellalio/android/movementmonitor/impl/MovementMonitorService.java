/*
 * Foreground service that turns activity-recognition results into walking and idle events and into
 * location tracking. Each start command re-asserts the foreground notification. If the intent
 * carries an ActivityRecognitionResult, the service compares ON_FOOT confidence with the
 * configured threshold. Only a change of walking state stores a MovementEvent, starts or stops
 * FusedLocationManager and swaps the notification. Received locations are written through the DAO
 * held by MovementMonitorBinder, which also supplies the config and is returned to bound clients.
 */
package com.tellalio.android.movementmonitor.impl;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.RequiresApi;

import com.tellalio.android.movementmonitor.MovementMonitorConfig;
import com.tellalio.android.movementmonitor.R;
import com.tellalio.android.movementmonitor.manager.FusedLocationManager;
import com.tellalio.android.movementmonitor.model.MovementEvent;
import com.tellalio.android.movementmonitor.model.MovementLocation;
import com.tellalio.android.movementmonitor.utils.Logger;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

public class MovementMonitorService extends Service {

    private static final String TAG = "MovementMonitorService";

    private static final String METADATA_ICON_IDLE = "com.tellalio.android.movementmonitor.NOTIFICATION_ICON_IDLE";
    private static final String METADATA_ICON_WALKING = "com.tellalio.android.movementmonitor.NOTIFICATION_ICON_WALKING";
    private static final int NOTIFICATION_ID = 10000;

    private static final String NOTIFICATION_CHANNEL_ID = "movement_tracking";

    /**
     * Set to the application context in onCreate and not cleared in onDestroy.
     */
    public static Context context;

    /**
     * Defaults kept unless manifest meta-data supplies non-zero resource ids; see loadMetadata.
     */
    private int notificationIconIdle = R.drawable.lifecoin_system_icon_idle;
    private int notificationIconWalking = R.drawable.lifecoin_system_icon_active;

    private MovementMonitorBinder binder;
    /**
     * Null until the first recognition result, so that first result always records an event.
     */
    private Boolean isWalking;
    private FusedLocationManager locationManager;

    /**
     * True from onCreate until onDestroy.
     */
    private static boolean isRunning = false;

    public static boolean isRunning() {
        return isRunning;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        context = getApplicationContext();
        isRunning = true;
        loadMetadata();
        // The binder must exist before onStartCommand runs, since moveToForeground and
        // checkWalking read binder.config.
        binder = new MovementMonitorBinder(this);
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        // Stops location updates; the manager object is kept, so a later walking result reuses it.
        trackLocation(false);
        super.onDestroy();
    }

    void updateConfig(MovementMonitorConfig config) {
        if (locationManager != null) {
            locationManager.updateConfig(config);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start, so each startForegroundService call is followed by startForeground,
        // even for intents without a recognition result.
        moveToForeground();

        checkWalking(intent);

        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    void stopForeground() {
        // Removes the notification, then stops the service; onDestroy then stops location
        // tracking.
        stopForeground(true);
        stopSelf();
    }

    private void loadMetadata() {
        try {
            ApplicationInfo app = getPackageManager().getApplicationInfo(getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
            // getInt returns 0 for an absent key, so 0 means not set and the default icon stays.
            int idleIcon = app.metaData.getInt(METADATA_ICON_IDLE);
            int walkingIcon = app.metaData.getInt(METADATA_ICON_WALKING);

            if (idleIcon != 0) notificationIconIdle = idleIcon;
            if (walkingIcon != 0) notificationIconWalking = walkingIcon;
        } catch (PackageManager.NameNotFoundException e) {
            //Ignore
        }
    }

    private void trackLocation(boolean enabled) {
        if (enabled) {
            if (locationManager == null) {
                // Created once and reused; later enable calls only restart tracking on the
                // existing manager.
                locationManager = new FusedLocationManager(this, binder.config, new FusedLocationManager.LocationListener() {
                    @Override
                    public void onLocationReceived(Location location) {
                        if (location != null) {
                            storeLocation(location);
                        }
                    }
                });

                moveToForeground();
            }
            // A false result is logged as lost location permission, and the service stops itself.
            if (!locationManager.trackLocation()) {
                Logger.w(TAG, "Location permission removed!");

                stopForeground();
            }
        } else if (locationManager != null) {
            locationManager.stopAllTracking();
        }
    }

    private synchronized void storeLocation(Location location) {

        MovementLocation loc = new MovementLocation();
        loc.setLatitude(location.getLatitude());
        loc.setLongitude(location.getLongitude());
        loc.setAccuracy(location.getAccuracy());
        loc.setTimestamp(location.getTime());

        binder.locationDao.insert(loc);
    }

    private void checkWalking(Intent intent) {
        if (!ActivityRecognitionResult.hasResult(intent)) return;

        // Walking means ON_FOOT confidence strictly above activityMinConfidence; with a threshold
        // of 50, a confidence of 50 counts as idle and 51 as walking.
        boolean walking = ActivityRecognitionResult.extractResult(intent).getActivityConfidence(DetectedActivity.ON_FOOT) > binder.config.activityMinConfidence;
        // Repeated results with the same walking value do nothing, so stored events mark only
        // transitions.
        if (isWalking == null || isWalking != walking) {
            isWalking = walking;
            storeEvent(walking);
            trackLocation(walking);
            setTrackingNotification(walking);
        }
    }

    private synchronized void storeEvent(boolean walking) {
        MovementEvent event = new MovementEvent(walking);
        binder.eventDao.insert(event);
    }

    private void moveToForeground() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }
        // Shows the notification for the current state, idle until a walking result arrives.
        setTrackingNotification(isWalking != null && isWalking);
    }

    private void setTrackingNotification(boolean walking) {
        Notification notification = createNotificationBuilder()
                .setContentTitle(getNotificationText(walking))
                .setSmallIcon(getNotificationIcon(walking))
                .build();

        // Calling startForeground again with the same id replaces the shown notification, which is
        // how the walking and idle switch updates it.
        startForeground(NOTIFICATION_ID, notification);
    }

    private String getNotificationText(boolean walking) {
        final MovementMonitorConfig config = binder.config;
        // A text from the config wins; a null text falls back to the bundled string resource.
        final String text = walking ? config.notificationTextTracking : config.notificationTextIdle;
        if (text == null) {
            return getString(walking ? R.string.notification_title_walking : R.string.notification_title_idle);
        }
        return text;
    }

    private int getNotificationIcon(boolean walking) {
        return walking ? notificationIconWalking : notificationIconIdle;
    }

    private Notification.Builder createNotificationBuilder() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new Notification.Builder(this, NOTIFICATION_CHANNEL_ID);
        } else {
            return new Notification.Builder(this);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createNotificationChannel() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        final String name = binder.config.notificationChannelName == null ? getString(R.string.notification_channel_name) : binder.config.notificationChannelName;
        // Low importance with lights and vibration off keeps the persistent notification silent.
        NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW);
        channel.enableLights(false);
        channel.enableVibration(false);
        manager.createNotificationChannel(channel);
    }

    public static Intent getIntent(Context context) {
        return new Intent(context, MovementMonitorService.class);
    }

    /**
     * Start service no matter if it has been already started. If the service is already started, it would be brought to foreground.
     *
     * @param context context to use for calling {@link Context#startForegroundService(Intent) startForegroundService} or {@link Context#startService(Intent) startService}
     */
    public static void start(Context context) {
        Intent intent = getIntent(context);
        // From Android O, startForegroundService obliges the service to call startForeground soon
        // after, which onStartCommand does through moveToForeground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
