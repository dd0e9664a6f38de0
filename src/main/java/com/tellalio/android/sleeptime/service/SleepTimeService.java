/*
 * Runs a sleep-tracking session as a foreground Android service. onStartCommand reads an action
 * type from the Intent extra, or treats a null Intent as a system restart when a check-in is still
 * saved, and turns it into binder state changes plus messages to SleepTimeHandler, which does the
 * work on a background HandlerThread. Start parameters come from SharedPreferences first and the
 * Intent second. They are written back to the same preferences so a restart can resume them along
 * with the snooze count and alarm times. onCreate builds the looper and handler that every command
 * sends to, binds CheckInsSyncService and forwards battery broadcasts; onDestroy undoes these and
 * quits the looper through the handler's own queue.
 */
package com.tellalio.android.sleeptime.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import androidx.core.app.NotificationCompat;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.ICheckInsSyncService;
import com.tellalio.android.argus.check_ins.timeline.formatters.DurationFormatter;
import com.tellalio.android.argus.tracking.steps.ArgusNotificationManager;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ObjectMapperProvider;
import com.tellalio.android.sleeptime.NightActivity;

public class SleepTimeService extends Service {
    public static final int DEVICE_ORIENTATION_UP = 0;

    public static final int DEVICE_ORIENTATION_DOWN = 1;

    /**
     * The android.content.Intent's String extra for the type of Intent action.
     */
    public static final String ACTION_PARAMETER_ACTION_TYPE = "ActionType";

    /**
     * The android.content.Intent's Parcelable extra for a
     * {@link SleepTimeParameters}
     */
    public static final String ACTION_PARAMETER_SLEEP_TIME_PARAMETERS = "SleepTimeParameters";

    /**
     * The action used to start the {@link SleepTimeService}.
     */
    public static final String ACTION_START_SLEEP_TIME = "com.cyvoria.glucosebuddyfree.sensor.SLEEP_TIME_START";

    /**
     * The alternative action used to start the {@link SleepTimeService}
     * without checking how old the saved {@link SleepTimeParameters} are.
     */
    public static final String ACTION_FORCE_SLEEP_TIME = "com.cyvoria.glucosebuddyfree.sensor.SLEEP_TIME_FORCE";

    /**
     * The action used to stop the {@link SleepTimeService}.
     */
    public static final String ACTION_STOP_SLEEP_TIME = "com.cyvoria.glucosebuddyfree.sensor.SLEEP_TIME_STOP";

    /**
     * Action that asks the handler to snooze, launching the session first when the binder is still
     * idle.
     */
    public static final String ACTION_SNOOZE_SLEEP_TIME = "com.cyvoria.glucosebuddyfree.sensor.SLEEP_TIME_SNOOZE";

    /**
     * The notification id of the service.
     */
    private static final int SLEEP_TIME_SERVICE_ID = 20790;

    /**
     * Channel id for the foreground notification; buildForegroundNotification makes sure a channel
     * with this id exists before building.
     */
    private static final String NOTIFICATION_CHANNEL = "argus_sleep_service";

    /**
     * The interface to interact with this {@link SleepTimeService Android
     * Service}.
     */
    private volatile SleepTimeBinder mBinder = new SleepTimeBinder();

    /**
     * The Looper bound to the service's thread, used to create handlers.
     */
    private volatile Looper mLooper;

    /**
     * Handles the service's work on its own thread.
     */
    private volatile SleepTimeHandler mHandler;

    /**
     * The notification builder for this service. May be changed for
     * notification start & stop.
     */
    private NotificationCompat.Builder mNotificationBuilder;

    /**
     * The startId last saved by onStartCommand.
     */
    private Integer mCurrentStartId;

    /**
     * Latest connection to {@link CheckInsSyncService}.
     */
    private volatile ServiceConnection mCheckInsSyncServiceConnection;

    /**
     * Receives ACTION_BATTERY_CHANGED broadcasts while registered, from onCreate until onDestroy,
     * and hands each one to the worker thread.
     */
    private BroadcastReceiver mBatteryLevelBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleBatteryStatusIntent(intent);
        }
    };

    private static final DurationFormatter sDurationFormatter = new DurationFormatter();

    /**
     * Latest instance of {@link ICheckInsSyncService}.
     */
    private volatile ICheckInsSyncService mCheckInsSyncService;

    private static final String LOG_TAG = "SleepTimeService";

    public static final int MEDIA_PLAYER_STATE_IDLE = 0;

    public static final int MEDIA_PLAYER_STATE_PLAYING = 1;

    /**
     * Five minutes in milliseconds (1000 × 60 × 5 = 300,000); getRestartParameters drops saved
     * parameters whose check-in is older than this when a recent-stop check is asked for.
     */
    public static final long MINIMUM_SLEEP_DURATION = 1000L * 60 * 5;

    /**
     * Thirty minutes in milliseconds (1000 × 60 × 30 = 1,800,000).
     */
    public static final long MINIMUM_SLEEP_DURATION_FOR_GRAPH = 1000L * 60 * 30;

    /**
     * Name of the private preferences file that holds the saved parameters, snooze count and alarm
     * times; a successful stop clears the whole file.
     */
    static final String SHARED_PREFERENCES_SLEEP_TIME_SERVICE = "SleepTimeService";

    /**
     * Key for the alarm times, which performStartAction reads as a JSON array of longs.
     */
    static final String SHARED_PREFERENCES_PARAMETER_ALARM_TIMES = "AlarmTimes";

    static final int AUTOMATIC_SNOOZE_TYPE_DECREASE_DURATION = 2;

    /**
     * Stages of a session as held by the binder; setState reports whether a move was accepted, and
     * onStartCommand and performStartAction act only when it was.
     */
    public enum State {
        /**
         * The service is idle and not working.
         */
        IDLE,

        /**
         * The service is preparing to start its work.
         */
        LAUNCHING,

        /**
         * The service is running.
         */
        LAUNCHED,

        /**
         * The service is stopping.
         */
        STOPPING
    }

    /**
     * Key for the snooze count, written by saveParameters and read back only on a restart with a
     * null Intent.
     */
    static final String SHARED_PREFERENCES_PARAMETER_SNOOZE_COUNT = "snooze count";

    /**
     * Copies the battery Intent's extras into a message, so the status change is handled on the
     * worker thread rather than the caller's thread; onCreate also calls this directly with the
     * Intent returned by registerReceiver.
     */
    private void handleBatteryStatusIntent(Intent intent) {

        Bundle batteryStatus = intent.getExtras();

        Message message = mHandler
                .obtainMessage(SleepTimeHandler.MESSAGE_WHAT_BATTERY_STATUS_CHANGED);

        message.setData(batteryStatus);
        mHandler.sendMessage(message);
    }

    /**
     * Every client gets the same binder instance, through which the session state is read and
     * changed.
     */
    @Override
    public ISleepTimeService.Stub onBind(Intent aIntent) {
        Log.d(LOG_TAG, "onBind()");
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(LOG_TAG, "onUnbind()");
        return super.onUnbind(intent);
    }

    /**
     * Loads saved parameters and, when stopPerformedRecently is true, drops them if there is no
     * check-in or the check-in is more than MINIMUM_SLEEP_DURATION old. For example, a check-in
     * stamped six minutes ago is dropped because its time plus five minutes is still before now.
     * Parameters that survive and carry a check-in get its restarts_count property bumped: an
     * absent count becomes 1, and 2 becomes 3.
     */
    private MutableSleepTimeParameters getRestartParameters(
            SharedPreferences sharedPreferences,
            boolean stopPerformedRecently) {
        MutableSleepTimeParameters parameters = MutableSleepTimeParameters
                .fromSharedPreferences(sharedPreferences);
        CheckIn checkIn = parameters != null ? parameters.getCheckIn() : null;

        if (stopPerformedRecently) {
            if (checkIn == null) {
                parameters = null;
            } else {
                long timeStamp = checkIn.getTimeStamp();
                long currentTimeMillis = System.currentTimeMillis();
                if (timeStamp + MINIMUM_SLEEP_DURATION < currentTimeMillis) {
                    parameters = null;
                }
            }
        }

        if (parameters != null && checkIn != null) {
            checkIn.setProperty("restarts_count",
                    checkIn.containsProperty("restarts_count") ? checkIn
                            .getPropertyAsInteger("restarts_count") + 1 : 1);

        }

        return parameters;
    }

    /**
     * Returns START_STICKY on every path, so after the process is killed the system can redeliver
     * a null Intent, which the restart branch below handles.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Log.i(LOG_TAG, "onStartCommand; intent: " + intent + "; flags: "
                + flags + "; startId: " + startId);
        boolean success = false;
        String actionType;

        try {
            SharedPreferences sharedPreferences = getSharedPreferences(
                    SHARED_PREFERENCES_SLEEP_TIME_SERVICE, MODE_PRIVATE);
            // A null intent means a restart; only continue if a check-in was saved.
            boolean startup = (intent == null);
            // True while a check-in is stored under the checkIn key; a stop clears the
            // preferences, so a later null Intent skips the branch and success stays false.
            boolean stopped = sharedPreferences.getString("checkIn", null) != null;

            if (intent != null || stopped) {
                /**
                 * Get the ACTION_PARAMETER_ACTION_TYPE from the Intent. There must be an
                 * action type for the Service.
                 */
                if (startup) {
                    actionType = ACTION_START_SLEEP_TIME;
                } else {
                    // An Intent without the ActionType extra leaves actionType null, so success
                    // stays false and the service winds down below.
                    actionType = intent
                            .getStringExtra(ACTION_PARAMETER_ACTION_TYPE);
                }

                if (actionType != null) {
                    Log.d(LOG_TAG, "onStartCommand() with action: "
                            + actionType);
                    // An action string that matches no case leaves success false.
                    switch (actionType) {
                        case ACTION_START_SLEEP_TIME:
                            // Only this case passes true, so only a plain start checks how recent
                            // the saved check-in is; success is the launch result.
                            success = performStartAction(intent, sharedPreferences, true);
                            break;

                        // Start SleepTimeService without the stopped state
                        // check.
                        case ACTION_FORCE_SLEEP_TIME:
                            // Launching only from IDLE avoids restarting a running session; the
                            // force message is queued either way, and success is set whatever the
                            // launch returned.
                            if (mBinder.getStateEnum() == State.IDLE) {
                                performStartAction(intent, sharedPreferences,
                                        false);
                            }

                            mHandler.sendEmptyMessage(SleepTimeHandler.MESSAGE_WHAT_FORCE_SLEEP_TIME);
                            success = true;
                            break;

                        case ACTION_SNOOZE_SLEEP_TIME:
                            // Launch was not complete: launch Service.
                            if (mBinder.getStateEnum() == State.IDLE) {
                                performStartAction(intent, sharedPreferences,
                                        false);
                            }

                            // Sent through the same handler after any START message from
                            // performStartAction, so the handler sees the launch first.
                            mHandler.sendEmptyMessage(SleepTimeHandler.MESSAGE_WHAT_SNOOZE_SLEEP_TIME);
                            success = true;
                            break;

                        case ACTION_STOP_SLEEP_TIME:
                            // If the binder refuses STOPPING, the preferences and the handler are
                            // left untouched, but the service still leaves the foreground and,
                            // with success false, winds down below.
                            success = mBinder.setState(State.STOPPING);

                            /*
                             * If the service could be switched to stopping:
                             */
                            if (success) {
                                // Clearing the file removes the saved check-in, so a later
                                // null-Intent restart does not resume this session.
                                sharedPreferences.edit().clear().apply();

                                mHandler.sendEmptyMessage(SleepTimeHandler.MESSAGE_WHAT_STOP_SLEEP_TIME);
                                // Clears the notification builder that performStartAction gave the
                                // handler, after the stop message has been queued.
                                mHandler.setNotificationBuilder(null);
                            }

                            // Remove Service from the foreground.
                            stopForeground(true);
                            break;
                    }

                }
            }
        } catch (Throwable t) {
            // Any failure ends this command: the last kept start id is passed to stopSelf and
            // forgotten, and success stays false, so the code below also leaves the foreground.
            Log.e(LOG_TAG, "Error while performing onStartCommand!", t);
            if (mCurrentStartId != null) {
                stopSelf(mCurrentStartId);
            }
            mCurrentStartId = null;
        }

        // On failure the kept id goes to stopSelf. On success the previous id goes to stopSelf and
        // the new one is kept, so mCurrentStartId holds the id of the latest successful command,
        // or null after a failure.
        if (!success) {
            // Called onStartCommand with null or invalid intent: stopSelf.
            if (mCurrentStartId != null) {
                stopSelf(mCurrentStartId);
                mCurrentStartId = null;
            }

            try {
                // This path also runs when the service never entered the foreground, as on an
                // ignored null Intent; any error is only logged.
                stopForeground(true);
            } catch (Throwable t) {
                Log.w(LOG_TAG, "Could not stop self!", t);
            }
        } else {
            // Service started successfully: stop the previous start id.
            if (mCurrentStartId != null) {
                stopSelf(mCurrentStartId);
            }

            mCurrentStartId = startId;
        }

        return START_STICKY;
    }

    /**
     * Picks parameters, moves the binder to LAUNCHING, enters the foreground and queues
     * MESSAGE_WHAT_START_SLEEP_TIME. When no parameters are found it resets the binder to IDLE and
     * returns false. Saved parameters take precedence over those in the Intent.
     */
    private boolean performStartAction(Intent intent,
                                       SharedPreferences sharedPreferences, boolean checkRecentStop) {
        boolean success;
        SleepTimeParameters parameters = getRestartParameters(
                sharedPreferences, checkRecentStop);

        int snoozeCount = 0;
        long[] alarmTimes = null;

        // Snooze count and alarm times are restored only on a system restart (null Intent) that
        // found saved parameters; any other start begins with zero snoozes and no alarm times.
        if (parameters != null && intent == null) {
            snoozeCount = sharedPreferences.getInt(
                    SHARED_PREFERENCES_PARAMETER_SNOOZE_COUNT, 0);

            String alarmTimesString = sharedPreferences.getString(
                    SHARED_PREFERENCES_PARAMETER_ALARM_TIMES, null);

            if (alarmTimesString != null) {
                // A malformed alarm-times string is logged and ignored, so the restart goes on
                // with alarmTimes null.
                try {
                    alarmTimes = ObjectMapperProvider.getSharedJsonInstance()
                            .readValue(alarmTimesString, long[].class);
                } catch (Throwable t) {
                    Log.e(LOG_TAG, "Could not deserialize alarm times!", t);
                }
            }
        }
        Log.d(LOG_TAG, "Restart parameters: " + parameters);

        if (parameters == null && intent != null) {
            /**
             * Fall back to the {@link SleepTimeParameters} passed in the Intent.
             */
            parameters = intent
                    .getParcelableExtra(ACTION_PARAMETER_SLEEP_TIME_PARAMETERS);
        }

        if (parameters != null) {
            // If the binder refuses LAUNCHING, nothing is shown, saved or sent, and false is
            // returned.
            success = mBinder.setState(State.LAUNCHING);

            if (success) {
                // Create the foreground notification.
                mNotificationBuilder = ArgusNotificationManager
                        .createNotificationBuilder(this, NOTIFICATION_CHANNEL);
                // The service is already in the foreground before the handler is given any work.
                startForeground(SLEEP_TIME_SERVICE_ID,
                        buildForegroundNotification(mNotificationBuilder));
                mHandler.setNotificationBuilder(mNotificationBuilder);

                // Saving before the message is sent means a restart from this point on finds the
                // parameters and snooze count again.
                saveParameters(sharedPreferences, parameters, snoozeCount);

                // Ask the handler to start with the restored snooze count and alarm times.
                Message message = mHandler.obtainMessage();
                message.what = SleepTimeHandler.MESSAGE_WHAT_START_SLEEP_TIME;
                message.arg1 = snoozeCount;
                // Without alarm times the message carries no data bundle, only arg1 and obj.
                if (alarmTimes != null) {
                    Bundle bundle = new Bundle();
                    bundle.putLongArray("AlarmTimes", alarmTimes);
                    message.setData(bundle);
                }

                // Parameters from the Intent are wrapped, so the handler always receives a
                // MutableSleepTimeParameters.
                if (!(parameters instanceof MutableSleepTimeParameters)) {
                    parameters = new MutableSleepTimeParameters(parameters);
                }

                /**
                 * Attach MutableSleepTimeParameters to trigger event from
                 * service {@link SleepTimeHandler}.
                 */
                message.obj = parameters;
                mHandler.sendMessage(message);
            }
        } else {
            success = false;
            mBinder.setState(State.IDLE);
        }

        return success;
    }

    /**
     * Writes the parameters and the snooze count through one editor; commit writes synchronously
     * on the calling thread, unlike the apply used to clear the file on stop.
     */
    private void saveParameters(SharedPreferences sharedPreferences, SleepTimeParameters parameters, int snoozeCount) {

        SharedPreferences.Editor editor = sharedPreferences.edit();
        parameters.toSharedPreferencesEditor(editor);
        editor.putInt(SHARED_PREFERENCES_PARAMETER_SNOOZE_COUNT, snoozeCount);
        editor.commit();
    }

    /**
     * Sets up what every command relies on: onStartCommand sends to mHandler unconditionally, so
     * the handler must exist before any command arrives.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        HandlerThread workerThread = new HandlerThread("MotionSensorServiceThread",
                Process.THREAD_PRIORITY_BACKGROUND);
        workerThread.start();

        Log.d(LOG_TAG, "onCreate()");
        // getLooper waits until the started thread has prepared its looper, which is why start is
        // called first.
        mLooper = workerThread.getLooper();
        mHandler = new SleepTimeHandler(this, mBinder, mLooper);

        // Binds once per instance; the same connection object is reused when rebinding.
        if (mCheckInsSyncServiceConnection == null) {
            mCheckInsSyncServiceConnection = new ServiceConnection() {

                @Override
                public void onServiceConnected(ComponentName name,
                                               IBinder service) {
                    ICheckInsSyncService checkInsSyncService = ICheckInsSyncService.Stub.
                            asInterface(service);
                    // The new service is passed to the handler so that work on the worker thread
                    // can use it.
                    mCheckInsSyncService = checkInsSyncService;
                    mHandler.setCheckInsSyncService(mCheckInsSyncService);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    // On disconnect the handler loses the service, and unless onDestroy has nulled
                    // the connection, the same connection is bound again with the same flags.
                    mCheckInsSyncService = null;
                    mHandler.setCheckInsSyncService(mCheckInsSyncService);

                    if (mCheckInsSyncServiceConnection != null) {
                        Intent intent = new Intent(SleepTimeService.this,
                                CheckInsSyncService.class);
                        bindService(intent, this,
                                BIND_AUTO_CREATE | BIND_ABOVE_CLIENT
                                        | BIND_IMPORTANT
                        );
                    }
                }
            };

            bindService(new Intent(this, CheckInsSyncService.class),
                    mCheckInsSyncServiceConnection,
                    BIND_AUTO_CREATE | BIND_ABOVE_CLIENT | BIND_IMPORTANT
            );
        }

        // For this sticky broadcast, registerReceiver returns the current battery Intent, which is
        // forwarded at once so the handler has a status before the first change arrives.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatusIntent = registerReceiver(mBatteryLevelBroadcastReceiver,
                intentFilter);

        handleBatteryStatusIntent(batteryStatusIntent);
    }

    @Override
    public void onDestroy() {

        Log.d(LOG_TAG, "onDestroy()");
        stopForeground(true);

        // Nulling the connection makes the rebind guard in onServiceDisconnected fail if that
        // callback still arrives after teardown.
        if (mCheckInsSyncServiceConnection != null) {
            unbindService(mCheckInsSyncServiceConnection);
            mCheckInsSyncServiceConnection = null;
            mCheckInsSyncService = null;
        }

        unregisterReceiver(mBatteryLevelBroadcastReceiver);

        /**
         * Give the handler a last Runnable item to do just before the Looper
         * exits, and quit the Looper on the Handler's Thread.
         */
        mHandler.post(() -> {
            // Runs on the worker thread after the messages already queued; quit then ends the
            // loop, so the HandlerThread does not outlive the service.
            mHandler.setCheckInsSyncService(null);
            mLooper.quit();
        });
    }

    /**
     * Construct the Android foreground Notification through a
     * {@link NotificationCompat.Builder NotificationBuilder}.
     *
     * @param builder the NotificationBuilder to use
     * @return an instance of the foreground Notification construct
     */
    private static Notification buildForegroundNotification(
            NotificationCompat.Builder builder) {
        Context context = AppContextProvider.getContext();
        builder.setOngoing(true)
                .setSmallIcon(R.drawable.status_icon)
                .setTicker(null);

        // Open the night screen when the notification is tapped.
        Intent intent = new Intent(context, NightActivity.class);
        // SINGLE_TOP with CLEAR_TOP brings an existing NightActivity forward instead of stacking a
        // new one; NEW_TASK is required because the context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        builder.setContentIntent(PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_IMMUTABLE
                )
        );

        CharSequence contentText = context
                .getText(R.string.activity_sleep_time_notification_content_text);
        builder.setContentTitle(
                context.getString(R.string.activity_sleep_time_notification_title)).setContentText(
                contentText);
        String notificationChannelName = "Argus Sleep Service";
        final String notificationChannelId = NOTIFICATION_CHANNEL;
        // Ensures the channel exists before the build, since the builder was created for the
        // NOTIFICATION_CHANNEL id.
        ArgusNotificationManager.createNotificationChannelIfApplicable(context, notificationChannelName, notificationChannelId);
        final Notification notification = builder.build();

        // The priority field is set on the built Notification, and only from Jelly Bean on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification.priority = NotificationCompat.PRIORITY_LOW;
        }

        // Adds ongoing, non-clearable, foreground-service and alert-once flags on top of what the
        // builder set.
        notification.flags |= (Notification.FLAG_ONGOING_EVENT
                | Notification.FLAG_FOREGROUND_SERVICE
                | Notification.FLAG_NO_CLEAR
                | Notification.FLAG_ONLY_ALERT_ONCE);
        return notification;
    }
}
