/*
 * Runs one motion-recording session as a foreground Android service: the accelerometer is sampled
 * at a fixed rate, GPS readings come from either the Google fused location client or the platform
 * GPS provider, and both are fed into a MotionProcessorInterface whose steps, details and
 * locations flow into a CheckIn through CheckInUpdater. Intents reach onStartCommand, which asks
 * the binder's state machine to accept each action and then posts a message to ServiceHandler,
 * whose HandlerThread does all sensor, location and processor work. MotionMonitorBinder is the IPC
 * side: it holds the state, the live CheckIn and the feature flags, and sends state, accuracy,
 * location and step-detail callbacks to registered listeners and a permission-guarded broadcast.
 * Start parameters are saved to SharedPreferences, so a sticky restart within five minutes of the
 * check-in's timestamp resumes the session with a raised restarts_count, while a stop clears them.
 */
package com.tellalio.android.argus.sensor;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.os.RemoteException;

import androidx.core.app.NotificationCompat;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.CheckInSocialDataBundle;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.LocationClientType;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider;
import com.tellalio.android.argus.check_ins.fragmented_properties.CheckInFragmentedPropertiesService;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.ICheckInsSyncService;
import com.tellalio.android.argus.check_ins.timeline.formatters.DistanceFormatter;
import com.tellalio.android.argus.check_ins.timeline.formatters.DurationFormatter;
import com.tellalio.android.argus.check_ins.timeline.formatters.DynamicDistanceFormatter;
import com.tellalio.android.argus.check_ins.timeline.formatters.ShortSpeedFormatter;
import com.tellalio.android.argus.check_ins.timeline.formatters.SpeedFormatter;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.ParseDeepLinkActivity;
import com.tellalio.android.argus.settings.SettingsHelper;
import com.tellalio.android.argus.tracking.steps.ArgusNotificationManager;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.Asserts;
import com.tellalio.android.argus.utils.CheckInCaloriesStatisticsCalculator;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.matlab.MotionProcessorInterface;
import com.tellalio.matlab.MotionProcessorLocation;
import com.tellalio.matlab.MotionProcessorStepCounterDetail;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Motion monitor service.
 * Uses accelerometer data to estimate steps and location data to estimate distance and speed.
 * Location data is provided either by Google Location Service or by the native GPS provider.
 */
public class MotionMonitorService extends Service {

    /**
     * Enumeration containing service states.
     *
     */
    public enum State {

        /**
         * Service is not working.
         */
        IDLE,
        /**
         * Service is waiting for Motion Processor response.
         */
        LAUNCHING,
        /**
         * Motion Processor has responded - recording already started.
         */
        LAUNCHED,
        /**
         * Service is waiting for Motion Processor to pause.
         */
        PAUSING,
        /**
         * Service is paused.
         */
        PAUSED,
        /**
         * Service is waiting for Motion Processor response.
         */
        RESUMING,
        /**
         * Service is waiting for Motion Processor to stop.
         */
        STOPPING

    }

    /**
     * The activity tracker state has changed broadcast's action.
     * <p>The following extra can be set:</p>
     * <ul>
     *     <li>{@link #BROADCAST_EXTRA_ACTIVITY_TRACKER_STATE_KEY} with MotionMonitorService.State.toString() value</li>
     * </ul>
     */
    public static final String BROADCAST_ACTIVITY_TRACKER_STATE_CHANGED_ACTION = "com.cyvoria.glucosebuddyfree.intents.ACTIVITY_TRACKER_STATE_CHANGED";
    /**
     * MotionMonitorService's extra to keep State of motion monitor service.
     * Its value is the name of the state as returned by State.toString(). <br/>
     * Detailed description of each state can be obtained from
     * {@link com.tellalio.android.argus.sensor.MotionMonitorService.State} enum.
     */
    public static final String BROADCAST_EXTRA_ACTIVITY_TRACKER_STATE_KEY = "com.cyvoria.glucosebuddyfree.intents:ACTIVITY_TRACKER_STATE";
    /**
     * MotionMonitorService's extra key for the CheckIn of motion monitor service.
     */
    public static final String BROADCAST_EXTRA_ACTIVITY_TRACKER_CHECK_IN_KEY = "com.cyvoria.glucosebuddyfree.intents:ACTIVITY_TRACKER_CHECK_IN";

    /**
     * MotionMonitorService's permission required for subscribers to BROADCAST_ACTIVITY_TRACKER_STATE_CHANGED_ACTION.
     * @see Context#sendBroadcast(android.content.Intent, String)
     */
    public static final String BROADCAST_ACTIVITY_TRACKER_STATE_CHANGED_PERMISSION = "com.cyvoria.glucosebuddyfree.intents.ACTIVITY_TRACKER_STATE_CHANGED";

    private static final String LOG_TAG = "MotionMonitorService";

    /**
     * Intent action to start Motion Processor.
     */
    public static final String ACTION_START_ARGUS_MOTION_PROCESSOR = "com.cyvoria.glucosebuddyfree.sensor.ARGUS_MOTION_PROCESSOR_START";

    /**
     * Intent action to pause Motion Processor.
     */
    public static final String ACTION_PAUSE_ARGUS_MOTION_PROCESSOR = "com.cyvoria.glucosebuddyfree.sensor.ARGUS_MOTION_PROCESSOR_PAUSE";

    /**
     * Intent action to resume Motion Processor.
     */
    public static final String ACTION_RESUME_ARGUS_MOTION_PROCESSOR = "com.cyvoria.glucosebuddyfree.sensor.ARGUS_MOTION_PROCESSOR_RESUME";

    /**
     * Intent action to stop Motion Processor.
     */
    public static final String ACTION_STOP_ARGUS_MOTION_PROCESSOR = "com.cyvoria.glucosebuddyfree.sensor.ARGUS_MOTION_PROCESSOR_STOP";

    /**
     * Intent parameter containing Action Type to execute by service.
     */
    public static final String ACTION_PARAMETER_ACTION_TYPE = "ActionType";

    /**
     * Intent parameter containing Motion Monitor Parameters.
     */
    public static final String ACTION_PARAMETER_MOTION_MONITOR_PARAMETERS = "MotionMonitorParameters";

    /**
     * Shared Preferences of SHARED_PREFERENCES_MOTION_MONITOR_SERVICE.
     */
    public static final String SHARED_PREFERENCES_MOTION_MONITOR_SERVICE = "MotionMonitorService";

    /**
     * Shared Preferences parameter to hold Check In file Uri.
     */
    public static final String SHARED_PREFERENCES_PARAMETER_CHECK_IN_FILE_URI = "CheckInFileUri";
    /**
     * Shared Preferences parameter to hold Argus Motion Processor parameters'
     * mGPSEnabled.
     */
    public static final String SHARED_PREFERENCES_PARAMETER_GPS_ENABLED = "gpsEnabled";
    /**
     * Shared Preferences parameter to hold Argus Motion Processor parameters'
     * mHeartRateMonitorEnabled
     */
    public static final String SHARED_PREFERENCES_PARAMETER_HEART_RATE_MONITOR_ENABLED = "heartRateMonitorEnabled";
    /**
     * Shared Preferences parameter to hold Argus Motion Processor parameters'
     * mStepCounterEnabled.
     */
    public static final String SHARED_PREFERENCES_PARAMETER_STEP_COUNTER_ENABLED = "stepCounterEnabled";

    /**
     * Shared Preferences parameter to hold Argus motion log movement parameter.
     */
    public static final String SHARED_PREFERENCES_PARAMETER_LOG_MOVEMENT = "log_movement";

    /**
     * Message identifier for start motion processing message.
     */
    private static final int MESSAGE_WHAT_START_ARGUS_MOTION_PROCESSOR = 1;
    /**
     * Message identifier for stop motion processing message.
     */
    private static final int MESSAGE_WHAT_STOP_ARGUS_MOTION_PROCESSOR = 2;
    /**
     * Message identifier for pause motion processing message.
     */
    private static final int MESSAGE_WHAT_PAUSE_ARGUS_MOTION_PROCESSOR = 3;
    /**
     * Message identifier for resume motion processing message.
     */
    private static final int MESSAGE_WHAT_RESUME_ARGUS_MOTION_PROCESSOR = 4;


    /**
     * Default desired accuracy.
     */
    private static final float DEFAULT_GPS_DESIRED_ACCURACY = 2.5f;
    /**
     * Default update interval in milliseconds - every 1 second.
     */
    private static final long DEFAULT_GPS_UPDATE_INTERVAL = 1000;


    private static final boolean DEBUG_LOG_ENABLED = false;

    /**
     * Accelerometer rate in Hz. updateSensorRate always registers at this rate, whatever the
     * processor asks for, so it also fixes the sampling period at 1000000 / 50 - 1000 = 19000
     * microseconds.
     */
    private static final int DEFAULT_SAMPLE_RATE = 50;

    /**
     * Created in onCreate before the handler and passed to it, so the service's start/stop paths
     * and the handler thread share one state machine, CheckIn reference and listener list.
     */
    private MotionMonitorBinder mBinder;
    /**
     * The handler and its looper belong to the background HandlerThread made in onCreate, and
     * onDestroy uses both to queue a final stop and then quit the thread.
     */
    private volatile ServiceHandler mServiceHandler;
    private volatile Looper mServiceLooper;
    /**
     * Written on the main thread, in onCreate, in onDestroy and in the connection callbacks. It is
     * volatile so other threads see the latest reference. onDestroy nulls it, and the disconnect
     * callback checks that to know whether to rebind.
     */
    private volatile ServiceConnection mCheckInsSyncServiceConnection;
    /**
     * Null until CheckInsSyncService connects, and again after a disconnect or onDestroy. The
     * handler keeps its own copy, given through setCheckInsSyncService.
     */
    private volatile ICheckInsSyncService mCheckInsSyncService;

    /**
     * Id of {@link NotificationManager}'s notification to attach to foreground service.
     */
    private static final int MOTION_MONITOR_SERVICE_ID = 950;

    /**
     * The builder in onStartCommand and the channel created in buildForegroundNotification must
     * both use this id, or the notification would be posted to a channel that was never created.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "motion_monitor_service";

    private static final CharSequence CHANNEL_NAME = "Motion Monitor Service";

    /**
     * Shared by every notification build. The speed and distance formatters carry a mutable units
     * setting, which buildForegroundNotification sets just before each format call, so the last
     * caller's units are what a formatter holds.
     */
    private static final DurationFormatter sDurationFormatter;
    private static final SpeedFormatter sSpeedFormatter;
    private static final DistanceFormatter sDistanceFormatter;
    static
    {
        sDurationFormatter = new DurationFormatter();
        sSpeedFormatter = new ShortSpeedFormatter();
        sDistanceFormatter = new DynamicDistanceFormatter();
    }

    /**
     * Builds notification for foreground service.
     * @param builder initialized builder to build notification with
     * @param profile use to determine unit system for display
     * @param stepCount total step count
     * @param speed very last reported speed
     * @param distance very last reported total distance
     * @param activeDuration active duration of check in, if active, otherwise 0
     * @param isStrideAvailable indicates if step count should be included in notification
     * @param showSpeedOnNotification indicates if speed value should be included in notification
     * @return build notification
     */
    private static final Notification buildForegroundNotification(
            NotificationCompat.Builder builder,
            UserProfile profile,
            int stepCount,
            float speed,
            float distance,
            double activeDuration,
            boolean isStrideAvailable,
            boolean showSpeedOnNotification)
    {
        // Reads the context statically because this method is called from onStartCommand and from
        // the handler thread, neither of which passes one in.
        Context context = AppContextProvider.getContext();

        builder.setOngoing(true);
        builder.setSmallIcon(R.drawable.ic_argus);
        builder.setTicker(null);

        // Build intent that will be launched clicking on notification
        Intent recorderIntent = new Intent(context, ParseDeepLinkActivity.class);
        // A tap opens ParseDeepLinkActivity with the recorder deep-link URI. With request code 0
        // and the same intent, each rebuild of the notification yields the same PendingIntent.
        recorderIntent.setData(DeepLinkUtils.URI_RECORDER);
        PendingIntent recorderPendingIntent = PendingIntent.getActivity(
                context, 0, recorderIntent, PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(recorderPendingIntent);

        // The duration always shows, in seconds as given, and is 0 on the first notification
        // posted by onStartCommand.
        String durationSubTitle = "Duration: " + sDurationFormatter.format(activeDuration, null);

        // profile is null on that first notification and when the sync service is not bound, so
        // default units apply then.
        UnitsType unitsType = (profile == null) ? UnitsType.DEFAULT : profile.getUnitsOrDefault();
        // The step count wins over speed. When neither flag is set the subtitle stays null and
        // only the title and duration show. Example: isStrideAvailable true with stepCount 1200
        // gives "Steps count: 1200", with distance added below.
        String activitySubTitle = null;
        if (isStrideAvailable)
        {
            activitySubTitle = "Steps count: " + stepCount;
        }
        else if (showSpeedOnNotification)
        {
            sSpeedFormatter.setUnitsType(unitsType);
            activitySubTitle = "Speed: " + sSpeedFormatter.format(speed, null);
        }

        // The same condition guarantees that one of the branches above has set activitySubTitle,
        // so the distance is always appended to text and never to null.
        if (isStrideAvailable || showSpeedOnNotification)
        {
            sDistanceFormatter.setUnitsType(unitsType);
            activitySubTitle += " Distance: " + sDistanceFormatter.format(distance, null);
        }

        Context applicationContext = AppContextProvider.getContext();
        builder.setContentTitle(applicationContext.getString(R.string.motion_monitor_service_notification_text));
        // The duration goes in the content text, and the activity line, when there is one, goes in
        // the sub text.
        builder.setContentText(durationSubTitle);

        if (activitySubTitle != null)
        {
            builder.setSubText(activitySubTitle);
        }

        // Makes sure the channel named by NOTIFICATION_CHANNEL_ID exists before a notification
        // tied to it is built and posted.
        ArgusNotificationManager.createNotificationChannelIfApplicable(context, CHANNEL_NAME, NOTIFICATION_CHANNEL_ID);

        Notification ongoingNotification = builder.build();
        // Set on the built Notification, so these values replace whatever the builder produced.
        // FLAG_ONLY_ALERT_ONCE keeps the frequent updates from updateNotification from alerting
        // again, and FLAG_NO_CLEAR keeps a clear-all from removing it.
        ongoingNotification.priority = Notification.PRIORITY_LOW;
        ongoingNotification.flags |= (Notification.FLAG_ONGOING_EVENT | Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_NO_CLEAR | Notification.FLAG_FOREGROUND_SERVICE);

        return ongoingNotification;
    }


    @Override
    public void onCreate()
    {
        // Logs the process id so restarts of the process can be told apart in the log.
        Log.d(LOG_TAG, "onCreate(): pid=" + Process.myPid());
        super.onCreate();
        // All sensor callbacks, location callbacks, processor calls and session start/stop run on
        // this one background thread, which is why ServiceHandler needs little locking among its
        // own fields.
        HandlerThread thread = new HandlerThread("MotionSensorServiceThread", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        mServiceLooper = thread.getLooper();
        // The binder must exist before the handler, because ServiceHandler keeps it as a final
        // field.
        mBinder = new MotionMonitorBinder();
        mServiceHandler = new ServiceHandler(MotionMonitorService.this, mBinder, mServiceLooper);

        // The connection to CheckInsSyncService, which the handler uses to fetch the user profile
        // for notification units and calorie setup.
        mCheckInsSyncServiceConnection = new ServiceConnection()
        {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service)
            {
                mCheckInsSyncService = ICheckInsSyncService.Stub.asInterface(service);
                // Passes the new service to the handler, which also triggers a profile fetch to
                // set up the calories calculator for a running check-in.
                mServiceHandler.setCheckInsSyncService(mCheckInsSyncService);
            }

            @Override
            public void onServiceDisconnected(ComponentName name)
            {
                mCheckInsSyncService = null;
                // A null is forwarded too, so the handler's getUserProfile returns null instead of
                // calling a dead binder.
                mServiceHandler.setCheckInsSyncService(mCheckInsSyncService);
                // onDestroy nulls the connection field before unbinding, so a disconnect seen
                // after destruction does not rebind.
                if(mCheckInsSyncServiceConnection != null)
                {
                    //Re-bind
                    Intent serviceIntent = new Intent(MotionMonitorService.this, CheckInsSyncService.class);
                    // Rebinds with the same flags and the same connection object, so a restarted
                    // sync service is picked up by onServiceConnected again.
                    MotionMonitorService.this.bindService(serviceIntent, this, Context.BIND_AUTO_CREATE | Context.BIND_ABOVE_CLIENT | Context.BIND_IMPORTANT);
                }
            }
        };
        Intent serviceIntent = new Intent(this, CheckInsSyncService.class);
        // BIND_AUTO_CREATE starts CheckInsSyncService if it is not running. The connection
        // callbacks arrive later on the main thread, so the sync service is null during the first
        // moments of a session.
        bindService(serviceIntent, mCheckInsSyncServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_ABOVE_CLIENT | Context.BIND_IMPORTANT);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        Log.d(LOG_TAG, "onBind()");
        // Every client gets the same binder, and so the same state and listener list.
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        Log.d(LOG_TAG, "onUnbind()");
        // The default returns false, so onRebind is not called for clients that bind again.
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy()
    {
        Log.d(LOG_TAG, "onDestroy()");
        // Removes the foreground notification at once, before the handler has processed the stop.
        stopForeground(true);
        // The stop is queued so it runs on the handler thread, where it finalizes the check-in and
        // releases the sensors, the location client and the wake lock.
        mServiceHandler.sendEmptyMessage(MESSAGE_WHAT_STOP_ARGUS_MOTION_PROCESSOR);
        // Posted after the stop message, so the looper quits only once stopArgusMotion has run.
        // Quitting first would drop the queued stop.
        mServiceHandler.post(() -> mServiceLooper.quit());
        if(mCheckInsSyncServiceConnection != null)
        {
            // Unbinding and nulling the field together stop onServiceDisconnected from rebinding
            // and stop later code from using the old service.
            unbindService(mCheckInsSyncServiceConnection);
            mCheckInsSyncServiceConnection = null;
            mCheckInsSyncService = null;
        }
    }

    /**
     * Gives the saved parameters back only when they hold an initial check-in whose timestamp is
     * no more than five minutes old, after raising its restarts_count. Otherwise it returns null,
     * and onStartCommand falls back to the intent's parameters.
     */
    private MotionMonitorParameters getRestartParameters(SharedPreferences sharedPreferences)
    {
        // May be null when nothing usable is stored. The next line guards for that.
        MotionMonitorParameters result = MotionMonitorParameters.fromSharedPreferences(sharedPreferences);
        ICheckIn initialCheckIn = (result != null) ? result.getInitialCheckIn() : null;
        if(initialCheckIn != null)
        {
            long timestamp = initialCheckIn.getTimeStamp();
            long currentTime = System.currentTimeMillis();
            // 5*60*1000 = 300000 ms. Example: a timestamp of 1000000 at a current time of 1250000
            // gives 1300000 >= 1250000, so the session restarts. At 1400000 it is too old and null
            // is returned.
            if(timestamp + 5*60*1000 >= currentTime)
            {
                //Indicate restart
                CheckIn updatedCheckIn;
                boolean checkInUpdated;
                // A stored CheckIn is updated in place, so the existing parameters can be reused.
                // Any other ICheckIn is copied into a new CheckIn, and new parameters must then
                // wrap that copy.
                if(initialCheckIn instanceof CheckIn)
                {
                    checkInUpdated = false;
                    updatedCheckIn = ((CheckIn)initialCheckIn);
                }
                else
                {
                    checkInUpdated = true;
                    updatedCheckIn = new CheckIn(
                            initialCheckIn.getPrimaryValues(),
                            initialCheckIn.getSecondaryValues());
                }
                int restartCount;
                // Counts restarts inside the check-in itself: with no property the count becomes
                // 1, and a stored 2 becomes 3.
                if(updatedCheckIn.containsProperty("restarts_count"))
                {
                    restartCount = updatedCheckIn.getPropertyAsInteger("restarts_count");
                    restartCount++;
                }
                else
                {
                    restartCount = 1;
                }
                updatedCheckIn.setProperty("restarts_count", restartCount);

                // The new parameters keep the saved GPS, step counter, heart rate and log-movement
                // flags and swap only the check-in.
                result = checkInUpdated ?
                        new MotionMonitorParameters(
                            result.isGPSEnabled(),
                            result.isStepCounterEnabled(),
                            result.isHeartRateEnabled(),
                            updatedCheckIn,
                            result.isLogMovement()) :
                        result;
            }
            else
            {
                //Time elapsed is too long for restart
                result = null;
            }
        }
        else
        {
            //Nothing to restart without an initial check in
            result = null;
        }
        return result;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {

        Log.d(LOG_TAG, "onStartCommand(Intent, int, int)");
        super.onStartCommand(intent, flags, startId);

        SharedPreferences sharedPreferences;
        try
        {
            // Uses the same preferences file that toSharedPreferences writes and that
            // ServiceHandler's CheckInUpdater is given.
            sharedPreferences = getSharedPreferences(
                    SHARED_PREFERENCES_MOTION_MONITOR_SERVICE, MODE_PRIVATE);
            // The preferences count as cleared when no check-in file URI is stored. A stop empties
            // the whole file, so that case lands here too.
            boolean sharedPreferencesIsCleared =
                    sharedPreferences.getString(SHARED_PREFERENCES_PARAMETER_CHECK_IN_FILE_URI, null) == null;

            // A null intent comes from the system restarting this sticky service after its process
            // was killed. The restart only goes ahead when saved preferences remain. Otherwise the
            // call does nothing.
            if(intent != null || !sharedPreferencesIsCleared)
            {
                String actionType;
                if(intent == null)
                {
                    // A restart is treated as a start, so it goes through getRestartParameters and
                    // picks up the saved session.
                    actionType = ACTION_START_ARGUS_MOTION_PROCESSOR;
                }
                else
                {
                    actionType =
                            intent.getStringExtra(ACTION_PARAMETER_ACTION_TYPE);
                }
                if(actionType != null)
                {
                    Log.d(LOG_TAG, "onStartCommand() with action: " + actionType);
                    switch(actionType)
                    {
                        case ACTION_PAUSE_ARGUS_MOTION_PROCESSOR:
                        {
                            // PAUSING is accepted only from LAUNCHING, LAUNCHED or RESUMING.
                            // Otherwise setState logs the refusal and no message is sent.
                            if(mBinder.setState(State.PAUSING))
                            {
                                mServiceHandler.sendEmptyMessage(MESSAGE_WHAT_PAUSE_ARGUS_MOTION_PROCESSOR);
                            }
                            break;
                        }
                        case ACTION_RESUME_ARGUS_MOTION_PROCESSOR:
                        {
                            // RESUMING is accepted only from PAUSED or PAUSING.
                            if(mBinder.setState(State.RESUMING))
                            {
                                mServiceHandler.sendEmptyMessage(MESSAGE_WHAT_RESUME_ARGUS_MOTION_PROCESSOR);
                            }
                            break;
                        }
                        case ACTION_STOP_ARGUS_MOTION_PROCESSOR:
                        {
                            // The foreground notification is removed before the state check, so it
                            // goes even when the stop is refused.
                            stopForeground(true);
                            // STOPPING is refused only from IDLE and STOPPING. Clearing the
                            // preferences on acceptance is what keeps a later sticky restart from
                            // resuming this session.
                            if(mBinder.setState(State.STOPPING))
                            {
                                //Clear shared preferences so a stopped recording is not restarted.
                                sharedPreferences.edit().clear().apply();
                                mServiceHandler.sendEmptyMessage(MESSAGE_WHAT_STOP_ARGUS_MOTION_PROCESSOR);
                            }
                            // The service stops itself whether or not the transition was accepted.
                            // onDestroy then queues one more stop message, which moves IDLE to
                            // IDLE.
                            stopSelf();
                            break;
                        }
                        case ACTION_START_ARGUS_MOTION_PROCESSOR:
                        {
                            // Saved parameters win over the intent's: while a recent, unstopped
                            // session is stored, its check-in is resumed even if the intent
                            // carries new parameters.
                            MotionMonitorParameters parameters = getRestartParameters(sharedPreferences);
                            Log.d(LOG_TAG, "Restart parameters: " + parameters);
                            // Only when no restart applies are the intent's parameters used. A
                            // null intent or an intent without them leaves parameters null.
                            if (parameters == null) {
                                parameters = (intent != null) ? intent.getParcelableExtra(ACTION_PARAMETER_MOTION_MONITOR_PARAMETERS) : null;
                            }

                            if (parameters != null) {
                                // LAUNCHING is accepted only from IDLE or STOPPING, so a second
                                // start during a running session is refused and logged, and
                                // nothing else happens.
                                if (mBinder.setState(State.LAUNCHING)) {
                                    NotificationCompat.Builder notificationBuilder =
                                            ArgusNotificationManager.createNotificationBuilder(this, NOTIFICATION_CHANNEL_ID);

                                    // This will attach notification to background service
                                    //noinspection ConstantConditions
                                    startForeground(MOTION_MONITOR_SERVICE_ID, buildForegroundNotification(notificationBuilder, null, 0, 0, 0, 0, false, false));

                                    // The handler reuses this builder for every later update under
                                    // the same id, which replaces the foreground notification
                                    // instead of adding new ones.
                                    mServiceHandler.setNotificationBuilder(notificationBuilder);

                                    //Save parameters in event of full application destroy.
                                    parameters.toSharedPreferences(sharedPreferences);
                                    // The parameters travel as msg.obj, and handleMessage casts
                                    // them back.
                                    Message message = mServiceHandler.obtainMessage();
                                    message.what = MESSAGE_WHAT_START_ARGUS_MOTION_PROCESSOR;
                                    message.obj = parameters;

                                    mServiceHandler.sendMessage(message);
                                }
                            } else {
                                //Nothing to do - just ensure state is set accordingly
                                mBinder.setState(State.IDLE);
                            }
                            break;
                        }
                        default:
                        {
                            // An unknown action is only logged. The state and the preferences are
                            // left as they were.
                            Log.e(LOG_TAG, "Unknown action type \"" + actionType + "\"!");
                            break;
                        }
                    }
                }
                else
                {
                    Log.w(LOG_TAG, "onStartCommand() without action!");
                }
            }
        }
        catch(Throwable e)
        {
            // Every failure in handling a command is logged and swallowed, so one bad intent
            // cannot take down a recording in progress.
            Log.w(LOG_TAG, "Error while executing startCommand!", e);
        }
        // START_STICKY makes the system recreate the service after its process is killed and call
        // this with a null intent, which is the restart path above.
        return START_STICKY;
    }

    /**
     * Starts service with given action.
     * @param context cannot be null
     * @param actionType action type of the service.
     */
    public static void startWithAction(Context context, String actionType)
    {
        // Sends only an action. For a start this means the intent has no parameters, so only saved
        // restart parameters can begin a session.
        Bundle bundle = new Bundle();
        bundle.putString(MotionMonitorService.ACTION_PARAMETER_ACTION_TYPE, actionType);
        Intent serviceIntent = new Intent(context, MotionMonitorService.class);
        serviceIntent.putExtras(bundle);
        context.startService(serviceIntent);
    }



    /**
     * Starts service with given parameters and action. This is same as calling:
     * <pre>
     *     MotionMonitorParameters parameters = ...; //...
     *     String actionType = ...; //...
     *     Bundle bundle = new Bundle();
     *     bundle.putParcelable(
     *         MotionMonitorService.ACTION_PARAMETER_MOTION_MONITOR_PARAMETERS,
     *         parameters);
     *     bundle.putString(
     *         MotionMonitorService.ACTION_PARAMETER_ACTION_TYPE,
     *         actionType);
     *     Intent serviceIntent = new Intent(context, MotionMonitorService.class);
     *     serviceIntent.putExtras(bundle);
     *     context.startService(serviceIntent);
     * </pre>
     * @param context cannot be null
     * @param parameters Parameters to start the service, cannot be null
     * @param actionType Optional parameter, can be null
     */
    public static void start(Context context, MotionMonitorParameters parameters, String actionType)
    {
        // With a null actionType, onStartCommand logs a warning and does nothing, so a null action
        // does not start recording even when parameters are given.
        Bundle bundle = new Bundle();
        bundle.putParcelable(MotionMonitorService.ACTION_PARAMETER_MOTION_MONITOR_PARAMETERS, parameters);
        bundle.putString(MotionMonitorService.ACTION_PARAMETER_ACTION_TYPE, actionType);
        Intent serviceIntent = new Intent(context, MotionMonitorService.class);
        serviceIntent.putExtras(bundle);
        context.startService(serviceIntent);
    }

    /**
     * Stops service with {@link #ACTION_STOP_ARGUS_MOTION_PROCESSOR} action type.
     * This is same as calling:
     * <pre>
     *     Context context = ...; //...
     *     Bundle bundle = new Bundle();
     *     bundle.putString(MotionMonitorService.ACTION_PARAMETER_ACTION_TYPE, MotionMonitorService.ACTION_STOP_ARGUS_MOTION_PROCESSOR);
     *     Intent serviceIntent = new Intent(context, MotionMonitorService.class);
     *     serviceIntent.putExtras(bundle);
     *     context.startService(serviceIntent);
     * </pre>
     * @param context cannot be null
     */
    public static void stop(Context context)
    {
        // Goes through onStartCommand like any other action, so the preferences are cleared and
        // the handler stops the session on its own thread.
        Bundle bundle = new Bundle();
        bundle.putString(MotionMonitorService.ACTION_PARAMETER_ACTION_TYPE, MotionMonitorService.ACTION_STOP_ARGUS_MOTION_PROCESSOR);
        Intent serviceIntent = new Intent(context, MotionMonitorService.class);
        serviceIntent.putExtras(bundle);
        context.startService(serviceIntent);
    }



    /**
     * The IMotionMonitorService implementation handed to every client. It is an inner class, so it
     * can broadcast through the service. Its fields are written from the handler thread and read
     * from binder threads, and the listener and flag methods synchronize on the binder.
     */
    private final class MotionMonitorBinder extends com.tellalio.android.argus.sensor.IMotionMonitorService.Stub
    {
        /**
         * Indicates that location Accuracy cannot be calculated, because there
         * are not results yet.
         */
        public static final int LOCATION_ACCURACY_NO_RESULTS = 0;

        /**
         * Indicates that recording GPS is disabled.
         */
        public static final int LOCATION_ACCURACY_PROVIDER_DISABLED = -1;

        /**
         * Guarded by the binder's monitor. The dispatch loops walk a snapshot, so a dead listener
         * can be removed in the middle of a loop.
         */
        private Collection<IOnMotionMonitorServiceDataChangedListener> mOnMotionMonitorServiceDataChangedListeners;

        /**
         * Starts at IDLE and changes only through setState, so every change passes the transition
         * table.
         */
        private State mState;

        private boolean mGPSEnabled;
        private boolean mStepCounterEnabled;
        private boolean mHeartRateEnabled;
        /**
         * Holds the meters from the last location reading, or one of the two sentinels: 0 for no
         * result yet and -1 for GPS disabled.
         */
        private float mLocationAccuracy;

        /**
         * The check-in CheckInUpdater is filling during a session. It is null before the first
         * start and after stopArgusMotion.
         */
        private CheckIn mCheckIn;

        /**
         * Service binder constructor - initializes state and listeners
         * collection.
         */
        private MotionMonitorBinder()
        {
            super();
            mState = State.IDLE;
            mOnMotionMonitorServiceDataChangedListeners = new LinkedList<>();
        }

        @Override
        public final synchronized void registerOnMotionMonitorServiceDataChangedListener(final IOnMotionMonitorServiceDataChangedListener onMotionMonitorServiceDataChangedListener) throws RemoteException
        {
            // The LinkedList accepts duplicates, so a listener registered twice gets each callback
            // twice, and one unregister removes only one entry.
            mOnMotionMonitorServiceDataChangedListeners.add(onMotionMonitorServiceDataChangedListener);
        }

        @Override
        public final synchronized void unregisterOnMotionMonitorServiceDataChangedListener(final IOnMotionMonitorServiceDataChangedListener onMotionMonitorServiceDataChangedListener) throws RemoteException
        {
            mOnMotionMonitorServiceDataChangedListeners.remove(onMotionMonitorServiceDataChangedListener);
        }

        @Override
        public synchronized void clearOnMotionMonitorServiceDataChangedListeners() throws RemoteException
        {
            mOnMotionMonitorServiceDataChangedListeners.clear();
        }


        @Override
        public boolean isHeartRateEnabled() throws RemoteException
        {
            return mHeartRateEnabled;
        }

        /**
         * Copies the listeners under the lock. Each dispatch loop then iterates this copy, so
         * unregistering a dead listener during the loop does not disturb the iteration.
         */
        private synchronized Collection<IOnMotionMonitorServiceDataChangedListener> getLocalListenersDispatchCollection()
        {
            return new LinkedList<>(mOnMotionMonitorServiceDataChangedListeners);
        }

        @Override
        public void updateCheckInSocialData(final CheckInSocialDataBundle checkInSocialDataBundle) throws RemoteException {
            // Posted to the handler thread, so the version bump and the bundle's write happen in
            // order with the check-in updates made there. Example: version 3 becomes 4 before the
            // social data is added.
            mServiceHandler.post(() -> {
                CheckIn checkIn = mCheckIn;
                // Without a running check-in the bundle is dropped.
                if(checkIn != null)
                {
                    int updatedVersion = checkIn.getVersion() + 1;
                    checkIn.setVersion(updatedVersion);
                    checkInSocialDataBundle.addCheckInSocialData(mCheckIn);
                }
            });
        }

        /**
         * Hands out a version of the live check-in with the fragmented properties taken out,
         * presumably to keep the IPC result smaller.
         */
        @Override
        public final CheckIn getCheckInWithoutFragments() throws RemoteException
        {
            return CheckInFragmentedPropertiesService.Companion.getCheckInWithoutFragmentedProperties(mCheckIn);
        }

        /**
         * Runs on the calling binder thread, raises the version number and stores the list under
         * "exercises".
         */
        @Override
        public void addExercisesData(List exercises)
        {
            CheckIn checkIn = mCheckIn;
            if(checkIn != null)
            {
                checkIn.setVersion(checkIn.getVersion() + 1);
                mCheckIn.setProperty("exercises", exercises);
            }
        }

        /**
         * Writes the three heart-rate properties on the calling binder thread. Unlike
         * addExercisesData it leaves the version number unchanged.
         */
        @Override
        public void setHeartRateData(int currentHeartRate, int averageHeartRate, int maxHeartRate) throws RemoteException
        {
            CheckIn checkIn = mCheckIn;
            if(checkIn != null)
            {
                checkIn.setProperty("currentHeartrate", currentHeartRate);
                checkIn.setProperty("maxHeartRate", maxHeartRate);
                checkIn.setProperty("averageHeartRate", averageHeartRate);
            }
        }

        /**
         * Called from the handler thread: with the updater's check-in at start, and with null at
         * stop.
         */
        void setCheckIn(CheckIn checkIn)
        {
            mCheckIn = checkIn;
        }

        @Override
        public CheckIn getCheckIn() throws RemoteException
        {
            return mCheckIn;
        }

        @Override
        public synchronized float getLocationAccuracy() throws RemoteException
        {
            return mLocationAccuracy;
        }

        /**
         * Sets location accuracy and notifies listeners.
         * @param value provided value
         */
        synchronized void setLocationAccuracy(float value)
        {
            if(mLocationAccuracy != value)
            {
                mLocationAccuracy = value;
                dispatchCallOnLocationAccuracyChangedListeners(mLocationAccuracy);
            }
        }

        /**
         * Set together at start and reset to all false at stop, so clients never see a mix of two
         * sessions' flags.
         */
        synchronized void setFeaturesEnabled(boolean gpsEnabled, boolean stepCounterEnabled, boolean heartRateEnabled)
        {
            mGPSEnabled = gpsEnabled;
            mStepCounterEnabled = stepCounterEnabled;
            mHeartRateEnabled = heartRateEnabled;
        }

        @Override
        public synchronized boolean isGPSEnabled() throws RemoteException
        {
            return mGPSEnabled;
        }

        @Override
        public synchronized boolean isStepCounterEnabled() throws RemoteException
        {
            return mStepCounterEnabled;
        }

        @Override
        public int getState() throws RemoteException
        {
            final State state = mState;
            // Clients receive the ordinal, so reordering the State constants changes the numbers
            // they decode. A null state is reported as IDLE.
            return (state != null) ? state.ordinal() : State.IDLE.ordinal();
        }


        /**
         * Calls {@link IOnMotionMonitorServiceDataChangedListener#onNewMotionProcessorStepCounterDetails(double, com.tellalio.matlab.MotionProcessorStepCounterDetail[])}
         * method if {@link DeadObjectException} occurs listener is removed from {@link #mOnMotionMonitorServiceDataChangedListeners}.
         * @param totalSteps total steps
         * @param stepCounterDetails step counter detail data
         */
        void dispatchCallOnNewStepCounterDetailsListeners(double totalSteps, MotionProcessorStepCounterDetail[] stepCounterDetails)
        {
            // Iterates the snapshot taken under the lock.
            for(IOnMotionMonitorServiceDataChangedListener listener : getLocalListenersDispatchCollection())
            {
                try
                {
                    try
                    {
                        listener.onNewMotionProcessorStepCounterDetails(totalSteps, stepCounterDetails);
                    }
                    catch(DeadObjectException e)
                    {
                        // DeadObjectException is a RemoteException, so it is caught first and the
                        // dead listener is dropped. unregister also declares RemoteException,
                        // which the outer catch takes along with any other remote failure, which
                        // is just logged.
                        unregisterOnMotionMonitorServiceDataChangedListener(listener);
                    }
                }
                catch(RemoteException e)
                {
                    Log.e(LOG_TAG, "Could not inform listener!", e);
                }
            }
        }

        /**
         * Calls {@link IOnMotionMonitorServiceDataChangedListener#onLocationAccuracyChanged(float)}
         * method. If {@link DeadObjectException} occurs listener is removed from
         * {@link #mOnMotionMonitorServiceDataChangedListeners}.
         * @param accuracy accuracy of GPS
         */
        void dispatchCallOnLocationAccuracyChangedListeners(float accuracy)
        {
            for(IOnMotionMonitorServiceDataChangedListener listener : getLocalListenersDispatchCollection())
            {
                try
                {
                    try
                    {
                        // Same pattern as the step-detail dispatch: dead listeners are dropped,
                        // and other remote errors are logged.
                        listener.onLocationAccuracyChanged(accuracy);
                    }
                    catch(DeadObjectException e)
                    {
                        unregisterOnMotionMonitorServiceDataChangedListener(listener);
                    }
                }
                catch(RemoteException e)
                {
                    Log.e(LOG_TAG, "Could not inform listener!", e);
                }
            }
        }

        /**
         * Calls {@link IOnMotionMonitorServiceDataChangedListener#onNewMotionProcessorLocations(com.tellalio.matlab.MotionProcessorLocation[])}
         * method. If {@link DeadObjectException} occurs listener is removed from
         * {@link #mOnMotionMonitorServiceDataChangedListeners}.
         * @param newLocations new locations
         */
        void dispatchCallOnNewLocationsListeners(MotionProcessorLocation[] newLocations)
        {
            for(IOnMotionMonitorServiceDataChangedListener listener : getLocalListenersDispatchCollection())
            {
                try
                {
                    try
                    {
                        // Each listener receives the same array of new locations, only those not
                        // sent before.
                        listener.onNewMotionProcessorLocations(newLocations);
                    }
                    catch(DeadObjectException e)
                    {
                        unregisterOnMotionMonitorServiceDataChangedListener(listener);
                    }
                }
                catch(RemoteException e)
                {
                    Log.e(LOG_TAG, "Could not inform listener!", e);
                }
            }
        }

        /**
         * Changes service state to newState if the transition from the current state is allowed
         * and notifies listeners via {@link #dispatchCallOnStateChangedListeners(State)}.
         * Otherwise the state is kept and an error is logged.
         *
         * @param newState new state of Activity Tracker
         * @return true if the state was changed.
         */
        boolean setState(State newState)
        {
            boolean result;
            final State oldState = mState;

            // Transition table: IDLE goes to IDLE or LAUNCHING; LAUNCHING and RESUMING go to
            // LAUNCHED, PAUSING or STOPPING; LAUNCHED goes to PAUSING or STOPPING; PAUSING goes to
            // PAUSED, RESUMING or STOPPING; PAUSED goes to RESUMING or STOPPING; STOPPING goes to
            // IDLE, LAUNCHING or LAUNCHED.
            switch (oldState) {
                // IDLE to IDLE is allowed, so a start with no parameters and the extra stop queued
                // by onDestroy can announce IDLE again.
                case IDLE:
                    switch (newState) {
                        case IDLE:
                        case LAUNCHING:
                            result = true;
                            break;
                        default:
                            result = false;
                            break;
                    }
                    break;
                // PAUSING and STOPPING are allowed here because the user can act before the
                // handler has finished startArgusMotion and set LAUNCHED.
                case LAUNCHING:
                    switch (newState) {
                        case LAUNCHED:
                        case PAUSING:
                        case STOPPING:
                            result = true;
                            break;
                        default:
                            result = false;
                            break;
                    }
                    break;
                case PAUSED:
                    switch (newState) {
                        case STOPPING:
                        case RESUMING:
                            result = true;
                            break;
                        default:
                            result = false;
                            break;
                    }
                    break;
                // RESUMING is allowed before PAUSED is reached. Example: pause, then resume before
                // the handler runs, gives PAUSING, then RESUMING. The handler's setState(PAUSED)
                // is then refused, and the queued resume ends in LAUNCHED.
                case PAUSING:
                    switch (newState) {
                        case STOPPING:
                        case PAUSED:
                        case RESUMING:
                            result = true;
                            break;
                        default:
                            result = false;
                            break;
                    }
                    break;
                case RESUMING:
                    switch (newState) {
                        case LAUNCHED:
                        case PAUSING:
                        case STOPPING:
                            result = true;
                            break;
                        default:
                            result = false;
                            break;
                    }
                    break;
                // LAUNCHED is allowed here for a stop that arrives during LAUNCHING. The start
                // message still runs and sets LAUNCHED from STOPPING, and then the queued stop
                // message sets IDLE.
                case STOPPING:
                    switch (newState) {
                        case IDLE:
                        case LAUNCHING:
                        case LAUNCHED:
                            result = true;
                            break;
                        default:
                            result = false;
                            break;
                    }
                    break;

                // A running session can only be paused or stopped. A repeat LAUNCHING or RESUMING
                // is refused.
                case LAUNCHED:
                    switch(newState)
                    {
                        case PAUSING:
                        case STOPPING:
                            result = true;
                            break;
                        default:
                            result = false;
                            break;
                    }
                    break;
                default:
                    result = false;
                    break;
            }

            // Only accepted transitions change mState and notify. A refused one logs both states
            // and leaves everything else untouched.
            if (result) {
                mState = newState;
                dispatchCallOnStateChangedListeners(newState);
            } else {
                Log.e(LOG_TAG, "Cannot move from state " + oldState + " to state " + newState);
            }
            return result;
        }

        /**
         * Calls {@link IOnMotionMonitorServiceDataChangedListener#onMotionProcessorStateChanged(int)}
         * method. If {@link DeadObjectException} occurs listener is removed from
         * {@link #mOnMotionMonitorServiceDataChangedListeners}.
         *
         * This dispatches the new state changed to any listener as well as does a system-wide
         * broadcast of a MotionMonitorService state change.
         * @see #broadcastStateChanged(com.tellalio.android.argus.sensor.MotionMonitorService.State)
         *
         * @param state new activity tracker state
         */
        void dispatchCallOnStateChangedListeners(State state)
        {
            for(IOnMotionMonitorServiceDataChangedListener listener : getLocalListenersDispatchCollection())
            {
                try
                {
                    try
                    {
                        // Listeners get the ordinal, the same encoding getState returns.
                        listener.onMotionProcessorStateChanged(state != null ? state.ordinal() : State.IDLE.ordinal());
                    }
                    catch(DeadObjectException e)
                    {
                        unregisterOnMotionMonitorServiceDataChangedListener(listener);
                    }
                }
                catch(RemoteException e)
                {
                    Log.e(LOG_TAG, "Could not inform listener!", e);
                }
            }

            // The broadcast goes out after the listeners, even when some of them failed.
            broadcastStateChanged(state);
        }

        /**
         * Calls {@link IOnMotionMonitorServiceDataChangedListener#onGoogleServiceConnectionFailed(int, android.app.PendingIntent)}
         * method. If {@link android.os.DeadObjectException} occurs listener is removed from
         * {@link #mOnMotionMonitorServiceDataChangedListeners}.
         * @param connectionResult connection result provided by
         * {@link GoogleApiClient.OnConnectionFailedListener#onConnectionFailed(ConnectionResult)}.
         * @see com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener
         */
        void dispatchCallGoogleServiceOnConnectionFailedListeners(ConnectionResult connectionResult)
        {
            for(IOnMotionMonitorServiceDataChangedListener listener : getLocalListenersDispatchCollection())
            {
                try
                {
                    try
                    {
                        // For the ConnectionResult built in startArgusMotion with a null
                        // resolution, listeners get a null PendingIntent.
                        listener.onGoogleServiceConnectionFailed(connectionResult.getErrorCode(), connectionResult.getResolution());
                    }
                    catch(DeadObjectException e)
                    {
                        unregisterOnMotionMonitorServiceDataChangedListener(listener);
                    }
                }
                catch(RemoteException e)
                {
                    Log.e(LOG_TAG, "Could not inform listener!", e);
                }
            }
        }

        /**
         * Re-broadcasts the current state system-wide.
         */
        void rebroadcastStateChanged()
        {
            // Sends only the broadcast, with the current state. Bound listeners are not called
            // again.
            broadcastStateChanged(mState);
        }

        /**
         * Notifies system-wide of state change for any interested listeners.
         * <p>This broadcast is also is secured with a permission so that only specific applications
         * can receive the notifications.
         * @param state new activity state
         * @see #BROADCAST_ACTIVITY_TRACKER_STATE_CHANGED_ACTION
         * @see #BROADCAST_EXTRA_ACTIVITY_TRACKER_STATE_KEY
         * @see android.content.Context#sendBroadcast(android.content.Intent ,String)
         */
        void broadcastStateChanged(final State state)
        {
            Intent intent = new Intent(BROADCAST_ACTIVITY_TRACKER_STATE_CHANGED_ACTION);
            // With a null state the broadcast goes out without the state extra.
            if(state != null)
            {
                intent.putExtra(BROADCAST_EXTRA_ACTIVITY_TRACKER_STATE_KEY, state.toString());
            }

            // Only receivers that hold this permission get the intent.
            MotionMonitorService.this.sendBroadcast(intent, BROADCAST_ACTIVITY_TRACKER_STATE_CHANGED_PERMISSION);
        }
    }

    /**
     * Does the session's work on the HandlerThread. It is a static nested class and gets the
     * context and binder explicitly. It serves as the message handler, the accelerometer listener
     * (registered with itself as the delivery handler) and the Google client callback target, so
     * these all run on this thread.
     */
    static class ServiceHandler extends Handler implements
            GoogleApiClient.ConnectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener,
            SensorEventListener
    {
        /**
         * Created lazily by startLocationClient for the Google client type and nulled by
         * stopLocationClient.
         */
        private GoogleApiClient mGoogleApiClient;

        /**
         * Non-null only while the platform GPS provider is in use for the current session.
         */
        private LocationManager mLocationManager;

        /**
         * mTotalSteps and mCumulativeElevationGain are refreshed from the processor on each output
         * and passed on to the updater and the notification. The epoch fields follow them whenever
         * they change.
         */
        private double mStepsEpoch;
        private double mTotalSteps;
        private float mCumulativeElevationGain;
        private float mElevationGainEpoch;

        /**
         * The application context, so the handler does not hold on to the service instance.
         */
        private final Context mApplicationContext;

        private final MotionMonitorBinder mBinder;

        /**
         * Written on the main thread through setCheckInsSyncService and read on this thread in
         * getUserProfile.
         */
        private volatile ICheckInsSyncService mCheckInsSyncService;

        /**
         * Null until the first successful start hands it over. updateNotification skips updates
         * while it is null.
         */
        private volatile NotificationCompat.Builder mNotificationBuilder;

        /**
         * Built with the same preferences file that onStartCommand saves the parameters to.
         */
        private CheckInUpdater mCheckInUpdater;

        /**
         * Fused updates are requested with this handler's looper in updateLocationRequest, so
         * processNewLocation runs on the handler thread.
         */
        private final com.google.android.gms.location.LocationListener mGoogleApiLocationListener =
                this::processNewLocation;

        private final LocationListener mLocationManagerLocationListener =
                new LocationListener()
                {
                    @Override
                    public void onLocationChanged(Location location)
                    {
                        processNewLocation(location);
                    }

                    @Override
                    public void onProviderDisabled(String provider)
                    {
                        Log.d(LOG_TAG, "mLocationManager, On provider disabled: " + provider);
                        // Only the GPS provider matters. Disabling it reports -1 to clients, and
                        // other providers are only logged.
                        if(LocationManager.GPS_PROVIDER.equals(provider))
                        {
                            mBinder.setLocationAccuracy(MotionMonitorBinder.LOCATION_ACCURACY_PROVIDER_DISABLED);
                        }
                    }

                    @Override
                    public void onProviderEnabled(String provider)
                    {
                        Log.d(LOG_TAG, "mLocationManager, On provider enabled: " + provider);
                        // Re-enabling GPS resets the accuracy to 0, meaning no reading yet, until
                        // the next location arrives.
                        if(LocationManager.GPS_PROVIDER.equals(provider))
                        {
                            mBinder.setLocationAccuracy(MotionMonitorBinder.LOCATION_ACCURACY_NO_RESULTS);
                        }
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras)
                    {
                        Log.d(LOG_TAG, "mLocationManager, On provider \"" + provider + "\" status changed: " + status + "\nextras:\n" + extras);
                    }
                };

        /**
         * True once either location listener is registered. It keeps updateLocationRequest from
         * registering twice, and stopLocationClient clears it.
         */
        private boolean mLocationListenerConnected = false;

        /**
         * Held for the whole session so the CPU keeps sampling with the screen off, and released
         * in stopArgusMotion or when the next start replaces it.
         */
        private PowerManager.WakeLock mWakeLock;

        /**
         * Index of the last processor item already forwarded, where -1 means none. Example: with 5
         * items and index 2, items 3 and 4 are new.
         */
        private int mLocationLastCheckedIndex = -1;
        private int mDetailsLastCheckedIndex = -1;

        /**
         * Set by resetData so the first processor output after a start only moves the indexes
         * forward and forwards nothing.
         */
        private boolean mIgnoreNextMotionProcessorResponse;

        /**
         * Accuracy of GPS readings in meters.
         */
        private float mGPSAccuracy = DEFAULT_GPS_DESIRED_ACCURACY;

        /**
         * Sensor manager interface.
         */
        SensorManager mSensorManager;

        /**
         * Accelerometer sensor destination.
         */
        private Sensor mAccelerometerSensor;

        /**
         * Motion Processor Interface.
         */
        private final MotionProcessorInterface mMotionProcessorInterface;

        /**
         * Simple sensor notifications counter. This is used to check correctness of sampling..
         */
        private int mSensorChangeCountInSecond;

        /**
         * Current rate for the accelerometer.
         */
        int mAccelerometerCurrentRate;

        /**
         * Set when the accelerometer has delivered data; checked and reset by the watchdog every second.
         */
        AtomicBoolean mSensorDidUpdate;

        /**
         * Set once the watchdog has reported that the accelerometer stopped responding.
         */
        AtomicBoolean mWatchDogReportedIssue;


        /**
         * Refreshed at every start from the Play services check. startLocationClient connects the
         * Google client only when this is true.
         */
        private boolean mGoogleServiceAvailable;

        /**
         * Runs on the main thread in onCreate, so nothing here may touch the sensors or the
         * location services.
         */
        private ServiceHandler(final Context context, final MotionMonitorBinder binder, final Looper looper)
        {
            super(looper);
            mApplicationContext = context.getApplicationContext();
            mMotionProcessorInterface = MotionProcessorInterface.getInstance(true);
            // This default is replaced with 0 at each session start to force registration in
            // updateSensorRate.
            mAccelerometerCurrentRate = DEFAULT_SAMPLE_RATE;

            mBinder = binder;
            mCheckInUpdater = new CheckInUpdater(mApplicationContext, mApplicationContext.getSharedPreferences(SHARED_PREFERENCES_MOTION_MONITOR_SERVICE, MODE_PRIVATE));
        }

        /**
         * Called on connect and also with null on disconnect. Either way it asks for the profile
         * and rebuilds the calories calculator for the check-in held by the updater.
         */
        public void setCheckInsSyncService(ICheckInsSyncService checkInsSyncService)
        {
            mCheckInsSyncService = checkInsSyncService;
            //Make sure to set CaloriesStatisticsCalculator if checkInUpdater is not null.
            if(mCheckInUpdater != null)
            {
                try
                {
                    // The callback gets a profile and a throwable. The throwable is not inspected,
                    // so the calculator is set up with whatever profile arrives.
                    TestProfileRepositoryImpl.INSTANCE.getUser()
                            .subscribe((userProfile, throwable) -> setupCaloriesCalculator(userProfile));
                }
                catch(Throwable e)
                {
                    Log.w(LOG_TAG, "Could not get user profile from sync service!", e);
                }
            }
        }

        /**
         * Without a current check-in this changes nothing. Otherwise it writes the activity's MET
         * into the check-in and installs a calculator for the profile.
         */
        private void setupCaloriesCalculator(UserProfile userProfile)
        {
            CheckIn checkIn = mCheckInUpdater.getCheckIn();
            ActivityDefinition activityDefinition = null;
            if(checkIn != null)
            {
                activityDefinition = ActivityDefinitionsProvider.getInstance().getActivityForType(checkIn.getType(), checkIn.getSubtype());
                checkIn.setProperty("met", activityDefinition.getMet());
            }
            CheckInCaloriesStatisticsCalculator caloriesStatisticsCalculator = null;
            // The calculator is replaced only when an activity definition was found, so a previous
            // one stays otherwise.
            if(activityDefinition != null)
            {
                caloriesStatisticsCalculator = new CheckInCaloriesStatisticsCalculator(userProfile, activityDefinition);
            }
            if(caloriesStatisticsCalculator != null)
            {
                mCheckInUpdater.setCaloriesStatisticsCalculator(caloriesStatisticsCalculator);
            }
        }

        /**
         * Called from the main thread in onStartCommand. Reads on the handler thread go through
         * the volatile field.
         */
        synchronized void setNotificationBuilder(NotificationCompat.Builder builder)
        {
            mNotificationBuilder = builder;
        }

        @Override
        public void handleMessage(Message msg)
        {
            switch(msg.what)
            {
                case MESSAGE_WHAT_START_ARGUS_MOTION_PROCESSOR:
                {
                    // The parameters object placed by onStartCommand, which is never null on this
                    // path.
                    MotionMonitorParameters parametersO = (MotionMonitorParameters) msg.obj;
                    ICheckIn initialCheckIn = parametersO.getInitialCheckIn();
                    CheckIn initialReducedSizeCheckIn;

                    // Turns any ICheckIn into a CheckIn: it is used as is when it already is one,
                    // copied from its primary and secondary values otherwise, and a null passes
                    // through as null.
                    if(initialCheckIn instanceof CheckIn)
                    {
                        initialReducedSizeCheckIn = (CheckIn)initialCheckIn;
                    }
                    else if(initialCheckIn != null)
                    {
                        initialReducedSizeCheckIn =  new CheckIn(
                                initialCheckIn.getPrimaryValues(),
                                initialCheckIn.getSecondaryValues());
                    }
                    else
                    {
                        initialReducedSizeCheckIn = null;
                    }
                    startArgusMotion(
                            initialReducedSizeCheckIn,
                            parametersO.isGPSEnabled(),
                            parametersO.isStepCounterEnabled(),
                            parametersO.isHeartRateEnabled(),
                            parametersO.isLogMovement());
                    break;
                }
                case MESSAGE_WHAT_STOP_ARGUS_MOTION_PROCESSOR:
                {
                    stopArgusMotion();
                    break;
                }
                case MESSAGE_WHAT_PAUSE_ARGUS_MOTION_PROCESSOR:
                {
                    // The updater is paused before the state changes. If a resume came in
                    // meanwhile, the state is RESUMING, the PAUSED transition is refused, and the
                    // queued resume message resumes the updater.
                    mCheckInUpdater.pause();
                    setState(State.PAUSED);
                    break;
                }
                case MESSAGE_WHAT_RESUME_ARGUS_MOTION_PROCESSOR:
                {
                    // Sets LAUNCHED from RESUMING. If a stop got in first, the transition from
                    // STOPPING is still allowed and the queued stop then sets IDLE.
                    mCheckInUpdater.resume();
                    setState(State.LAUNCHED);
                    break;
                }
            }
        }



        /**
         * Starts Motion recording.
         * @param initialCheckIn initial checkIn to build duplicate from - can be null
         * @param gpsEnabled flag indicating if GPS is to be turned on yes or no.
         * @param stepCounterEnabled indicates if step counting is required
         */
        private void startArgusMotion(final CheckIn initialCheckIn, final boolean gpsEnabled, final boolean stepCounterEnabled, final boolean heartRateEnabled, final boolean logMovement)
        {
            // Checked at every start and saved in mGoogleServiceAvailable for startLocationClient.
            final int googlePlayServicesAvailability = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mApplicationContext);
            mGoogleServiceAvailable = (googlePlayServicesAvailability == ConnectionResult.SUCCESS);

            try
            {
                // Everything below runs in the profile callback, so the state stays LAUNCHING
                // until the profile arrives and the session becomes LAUNCHED only at the end.
                TestProfileRepositoryImpl.INSTANCE.getUser().subscribe((userProfile1, throwable) -> {
                    SettingsHelper.Companion companion = SettingsHelper.Companion;
                    LocationClientType locationClientType;
                    if (userProfile1 != null) {
                        // The user's chosen location client, or the settings default when there is
                        // no profile.
                        locationClientType = companion.getLocationClientType(userProfile1, SettingsHelper.Companion.getDEFAULT_LOCATION_CLIENT_TYPE());
                    } else {
                        locationClientType = companion.getDEFAULT_LOCATION_CLIENT_TYPE();
                    }
                    ActivityDefinition activityDefinition = null;
                    // The activity's MET is written into the check-in so the calorie figures can
                    // use it. Without an initial check-in no definition or calculator exists.
                    if (initialCheckIn != null) {
                        activityDefinition = ActivityDefinitionsProvider.getInstance().getActivityForType(initialCheckIn.getType(), initialCheckIn.getSubtype());
                        Log.d(LOG_TAG, "Activity definition met: " + activityDefinition.getMet());
                        initialCheckIn.setProperty("met", activityDefinition.getMet());
                    }
                    if (gpsEnabled) {
                        // Only the Google client type can leave here. The platform GPS type
                        // continues even without Play services.
                        if (!mGoogleServiceAvailable && locationClientType == LocationClientType.GOOGLE) {
                            Log.d(LOG_TAG, "startArgusMotion(CheckIn, boolean), Requested GPS, but Google location service not available with code " + googlePlayServicesAvailability);
                            ConnectionResult connectionResult = new ConnectionResult(googlePlayServicesAvailability, null);
                            mBinder.dispatchCallGoogleServiceOnConnectionFailedListeners(connectionResult);
                            // Stops through the regular stop action, which removes the foreground
                            // notification and moves LAUNCHING to STOPPING and then IDLE.
                            MotionMonitorService.stop(mApplicationContext);
                            // The return skips setState(LAUNCHED), so the stop intent finds
                            // LAUNCHING and moves it to STOPPING.
                            return;
                        }
                    }

                    // Null when there is no initial check-in, which replaces any calculator left
                    // from an earlier session.
                    CheckInCaloriesStatisticsCalculator caloriesStatisticsCalculator = null;
                    if (activityDefinition != null) {
                        caloriesStatisticsCalculator = new CheckInCaloriesStatisticsCalculator(userProfile1, activityDefinition);
                    }

                    mCheckInUpdater.setLogMovement(logMovement);
                    mCheckInUpdater.setCaloriesStatisticsCalculator(caloriesStatisticsCalculator);
                    mCheckInUpdater.setCheckIn(initialCheckIn, getUserProfile(), gpsEnabled, stepCounterEnabled);

                    // The binder publishes the check-in the updater holds after setCheckIn, so
                    // clients read the same object the updater writes into.
                    mBinder.setCheckIn(mCheckInUpdater.getCheckIn());
                    mBinder.setFeaturesEnabled(gpsEnabled, stepCounterEnabled, heartRateEnabled);

                    // Releases any lock left by an earlier start before taking a new one, so only
                    // one lock is held.
                    setupWakeLock();
                    Log.d(LOG_TAG, "startArgusMotion(CheckIn, boolean), mWakeLock");

                    // A null sensor manager marks that no session is active. A start that finds
                    // one already set skips the sensor setup and the watchdog, keeping the running
                    // ones.
                    if (mSensorManager == null) {
                        // The processor and the counters are reset before the accelerometer is
                        // registered, so the first samples land in a clean processor.
                        resetData();
                        Log.d(LOG_TAG, "startArgusMotion(CheckIn, boolean), mSensorManager started for check in with remote id \"" + ((initialCheckIn != null) ? initialCheckIn.getRemoteId() : "null") + "\"");
                        mSensorManager = (SensorManager) mApplicationContext.getSystemService(Context.SENSOR_SERVICE);
                        mAccelerometerSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                        // The 0 differs from DEFAULT_SAMPLE_RATE, which makes updateSensorRate
                        // actually register the listener.
                        mAccelerometerCurrentRate = 0;
                        updateSensorRate(DEFAULT_SAMPLE_RATE);
                        // New flag objects for each session. The watchdog captures this one, and a
                        // later start replaces it, which ends this watchdog on its next run.
                        mSensorDidUpdate = new AtomicBoolean(false);
                        mWatchDogReportedIssue = new AtomicBoolean(false);

                        //Watchdog: every second feeds an empty sample and re-registers the accelerometer
                        //listener if the sensor stopped delivering data
                        MotionMonitorService.ServiceHandler.this.postDelayed(new Runnable() {

                            // True during the 500 ms between unregistering and re-registering, so
                            // a second silent second does not start another re-registration.
                            private boolean mInSensorManagerReboot;
                            // Keeps the identity of this session's flag, which the checks below
                            // compare against.
                            private final AtomicBoolean mSessionSensorDidUpdate = mSensorDidUpdate;

                            @Override
                            public void run() {
                                onSecondElapsed();
                            }

                            private void onSecondElapsed() {

                                if (mSensorManager != null && mSensorDidUpdate == mSessionSensorDidUpdate) {
                                    // getAndSet(false) reports whether any real sample arrived in
                                    // the past second and clears the flag for the next one.
                                    if (!mSensorDidUpdate.getAndSet(false)) {
                                        // The issue is logged once per session, however many
                                        // silent seconds follow.
                                        if (!mWatchDogReportedIssue.getAndSet(true)) {
                                            String errorMessage = "Accelerometer Service stopped responding! Device: " + Build.DEVICE + " Model: " + Build.MODEL + " Manufacturer: " + Build.MANUFACTURER + " Brand: " + Build.BRAND + " Product: " + Build.PRODUCT + " OS Version: " + Build.VERSION.RELEASE + " API: " + Build.VERSION.SDK_INT;
                                            Log.e(LOG_TAG, errorMessage, new RuntimeException(errorMessage));
                                        }
                                        // Feeds a zero sample stamped with System.nanoTime() and
                                        // sensorDidUpdate false, so the processor still gets input
                                        // during each silent second while the flag stays clear.
                                        onSensorChangedInternal(System.nanoTime(), 0, 0, 0, false);
                                        //Re-register the accelerometer listener after a short delay.
                                        if (!mInSensorManagerReboot && mSensorManager != null) {
                                            // Unregisters now and registers again 500 ms later by
                                            // resetting the rate field. This is skipped if the
                                            // session ended or was replaced in between.
                                            mInSensorManagerReboot = true;
                                            mSensorManager.unregisterListener(MotionMonitorService.ServiceHandler.this);
                                            MotionMonitorService.ServiceHandler.this.postDelayed(() -> {
                                                mInSensorManagerReboot = false;
                                                if (mSensorManager != null && mSensorDidUpdate == mSessionSensorDidUpdate) {
                                                    mAccelerometerCurrentRate = 0;
                                                    updateSensorRate(DEFAULT_SAMPLE_RATE);
                                                }
                                            }, 500);
                                        }
                                    }

                                    // The loop reschedules itself only while mSensorManager is
                                    // set and its start's flag is current. stopArgusMotion nulls
                                    // it and a new start replaces the flag, either of which ends
                                    // the watchdog on its next run.
                                    MotionMonitorService.ServiceHandler.this.postDelayed(this, 1000);
                                }
                            }
                        }, 1000);
                    }

                    // Location is used only when both GPS and movement logging are enabled.
                    // Otherwise the accuracy stays where it was.
                    if (gpsEnabled && logMovement) {
                        startLocationClient(locationClientType);
                    }

                    // Refused if a pause came in meanwhile: from PAUSING the queued pause message
                    // then sets PAUSED. Allowed from STOPPING, and the queued stop then sets IDLE.
                    setState(State.LAUNCHED);
                });
            }
            catch(Throwable e)
            {
                // A failure to subscribe leaves the state at LAUNCHING with nothing registered.
                Log.w(LOG_TAG, "Could not get user profile from sync service!");

            }
        }


        /**
         * Runs under the processor lock, the same lock the sample and post-processing paths take.
         */
        private void resetData()
        {
            synchronized(mMotionProcessorInterface)
            {
                mTotalSteps = 0;
                mStepsEpoch = 0;
                mCumulativeElevationGain = 0;
                mElevationGainEpoch = 0;

                mMotionProcessorInterface.reset();
                //Indicate to ignore all past details, as their processing does not meet current CheckIn duration.
                mLocationLastCheckedIndex = mMotionProcessorInterface.getLocationDataCount() - 1;
                mDetailsLastCheckedIndex = mMotionProcessorInterface.getStepCounterDetailDataCount() - 1;
                mIgnoreNextMotionProcessorResponse = true;
            }
        }

        private void setupWakeLock()
        {
            if(mWakeLock != null)
            {
                if(mWakeLock.isHeld())
                {
                    mWakeLock.release();
                }
                mWakeLock = null;
            }
            PowerManager powerManager = (PowerManager) mApplicationContext.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running with the screen off. It is acquired
            // without a timeout and held until released here or in stopArgusMotion.
            mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MotionSensorService");
            mWakeLock.acquire();
        }

        /**
         * Delegates to the binder, so the handler's transitions go through the same table as those
         * from onStartCommand.
         */
        public boolean setState(State state)
        {
            return mBinder.setState(state);
        }

        /**
         * Stops Motion recording and disables notification.
         */
        private void stopArgusMotion()
        {
            // The check-in is finalized before the binder drops its reference, while the updater
            // still has the session data.
            mCheckInUpdater.finalizeCheckInIfNeeded();

            mBinder.setCheckIn(null);
            mBinder.setFeaturesEnabled(false, false, false);

            // Location updates stop before the accelerometer, and the accuracy goes back to 0.
            stopLocationClient();

            if(mSensorManager != null)
            {
                mSensorManager.unregisterListener(this);
                // Nulling the sensor manager also ends the watchdog at its next tick, and lets the
                // next start set up the sensors again.
                mSensorManager = null;
                Log.d(LOG_TAG, "stopArgusMotion(), mSensorManager");
            }

            if(mWakeLock != null)
            {
                if(mWakeLock.isHeld())
                {
                    mWakeLock.release();
                }
                mWakeLock = null;
                Log.d(LOG_TAG, "stopArgusMotion(), mWeakLock");
            }

            // Accepted from STOPPING, and from IDLE for the second stop queued by onDestroy after
            // stopSelf.
            setState(State.IDLE);

        }

        /**
         * Connects to location service.
         *
         * @param locationClientType defines which client to use
         * @see #stopLocationClient()
         */
        private void startLocationClient(LocationClientType locationClientType)
        {
            // Needs a live sensor session. In startArgusMotion this runs after the sensor block,
            // so the manager is set.
            if(mSensorManager != null)
            {
                // Cleared so the accuracy the processor asks for is stored again when the request
                // is made.
                mGPSAccuracy = 0;
                if(LocationClientType.GOOGLE == locationClientType)
                {
                    mBinder.setLocationAccuracy(MotionMonitorBinder.LOCATION_ACCURACY_NO_RESULTS);
                    // The Google client is built once per session. Its location request waits for
                    // onConnected, which calls updateLocationRequest.
                    if(mGoogleApiClient == null)
                    {
                        Log.d(LOG_TAG, "startLocationClient(), mGoogleApiClient");
                        mGoogleApiClient = new GoogleApiClient.Builder(mApplicationContext).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
                    }

                    // No connect is tried when Play services are unavailable. Clients then keep
                    // seeing accuracy 0 with no readings.
                    if(mGoogleServiceAvailable && !mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting())
                    {
                        mGoogleApiClient.connect();
                    }
                }
                else
                {
                    // The platform manager is looked up only when none is held, so a repeated call
                    // during a session does not register twice.
                    if(mLocationManager == null)
                    {
                        mLocationManager = (LocationManager) mApplicationContext.getSystemService(Context.LOCATION_SERVICE);
                        LocationProvider locationProvider = mLocationManager.getProvider(LocationManager.GPS_PROVIDER);

                        // Without a GPS provider the manager is dropped and clients see -1, so no
                        // location updates are requested.
                        if(locationProvider == null)
                        {
                            Log.d(LOG_TAG, "startLocationClient(), no native gps provider!");
                            mLocationManager = null;
                            mBinder.setLocationAccuracy(MotionMonitorBinder.LOCATION_ACCURACY_PROVIDER_DISABLED);
                        }
                        else
                        {
                            float accuracy;
                            // An existing but switched-off provider still gets a request. The
                            // listener's onProviderEnabled then changes -1 to 0 when the user
                            // turns it on.
                            if(mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                            {
                                accuracy = MotionMonitorBinder.LOCATION_ACCURACY_NO_RESULTS;
                            }
                            else
                            {
                                accuracy = MotionMonitorBinder.LOCATION_ACCURACY_PROVIDER_DISABLED;
                            }
                            mBinder.setLocationAccuracy(accuracy);

                            Log.d(LOG_TAG, "startLocationClient(), mLocationManager");
                            mGPSAccuracy = 0;
                            // Registers immediately at 1 s intervals, as there is no connection to
                            // wait for.
                            updateLocationRequest(DEFAULT_GPS_DESIRED_ACCURACY);
                        }
                    }
                }
            }
        }

        /**
         * Disconnects from Location Service. If client is not connected, this call has no
         * effect.
         *
         * @see #startLocationClient(LocationClientType)
         */
        private void stopLocationClient()
        {
            if(mGoogleApiClient != null)
            {
                Log.d(LOG_TAG, "stopLocationClient(), mGoogleApiClient");
                // Updates are removed before the disconnect, because the removal call needs this
                // client.
                if(mLocationListenerConnected)
                {
                    mLocationListenerConnected = false;
                    LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, mGoogleApiLocationListener);
                }
                if(mGoogleApiClient.isConnected() || mGoogleApiClient.isConnecting())
                {
                    mGoogleApiClient.disconnect();
                }
                mGoogleApiClient = null;
            }

            if(mLocationManager != null)
            {
                Log.d(LOG_TAG, "stopLocationClient(), mLocationManager");
                if(mLocationListenerConnected)
                {
                    mLocationListenerConnected = false;
                    mLocationManager.removeUpdates(mLocationManagerLocationListener);
                }
                mLocationManager = null;
            }

            // The accuracy is reported as 0 after stopping, whichever client was used.
            mBinder.setLocationAccuracy(MotionMonitorBinder.LOCATION_ACCURACY_NO_RESULTS);
        }

        /**
         * Processing all sensor data with {@link MotionProcessorInterface}.
         */
        private void handleMotionProcessorPostProcessing()
        {
            // Both values are read under the processor lock, and the notification is built after
            // it is released.
            float speed, cumulativeSpeed;
            synchronized(mMotionProcessorInterface)
            {
                // The first output after resetData only moves the indexes to the current counts
                // and returns, so items from before the reset are never forwarded.
                if(mIgnoreNextMotionProcessorResponse)
                {
                    mLocationLastCheckedIndex = mMotionProcessorInterface.getLocationDataCount() - 1;
                    mDetailsLastCheckedIndex = mMotionProcessorInterface.getStepCounterDetailDataCount() - 1;
                    mIgnoreNextMotionProcessorResponse = false;
                    return;
                }
                else
                {
                    // Refreshes mTotalSteps from the processor inside the condition. The epoch
                    // follows it when the value changes.
                    if(Math.abs((mTotalSteps = mMotionProcessorInterface.getTotalSteps()) - mStepsEpoch) > 0)
                    {
                        mStepsEpoch = mTotalSteps;
                    }
                    if(Math.abs((mCumulativeElevationGain = mMotionProcessorInterface.getCumulativeElevationGain()) - mElevationGainEpoch) > 0)
                    {
                        mElevationGainEpoch = mCumulativeElevationGain;
                    }
                }
                MotionProcessorStepCounterDetail[] newStepCounterDetailDataContiguous = null;
                MotionProcessorLocation[] newLocationData = null;


                // The counts are read once, so items appended later wait for the next output.
                int stepCounterDetailCount = mMotionProcessorInterface.getStepCounterDetailDataCount();
                int locationDataCount = mMotionProcessorInterface.getLocationDataCount();
                int arrayLength;

                // Example: 10 details with last index 6 give arrayLength 3, items 7 to 9 are
                // copied, and the index becomes 9. A length of 0 or less leaves the array null.
                if((arrayLength = stepCounterDetailCount - 1 - mDetailsLastCheckedIndex) > 0)
                {
                    int readIndex = mDetailsLastCheckedIndex + 1;
                    int writeIndex = 0;
                    newStepCounterDetailDataContiguous = new MotionProcessorStepCounterDetail[arrayLength];
                    while(readIndex < stepCounterDetailCount)
                    {
                        newStepCounterDetailDataContiguous[writeIndex++] = mMotionProcessorInterface.getStepCounterDetailAtIndex(readIndex++);
                    }
                    mDetailsLastCheckedIndex = stepCounterDetailCount - 1;
                }

                // Locations are sliced the same way, with their own index.
                if((arrayLength = locationDataCount - 1 - mLocationLastCheckedIndex) > 0)
                {
                    int readIndex = mLocationLastCheckedIndex + 1;
                    int writeIndex = 0;
                    newLocationData = new MotionProcessorLocation[arrayLength];

                    while(readIndex < locationDataCount)
                    {
                        newLocationData[writeIndex++] = mMotionProcessorInterface.getLocationAtIndex(readIndex++);
                    }
                    mLocationLastCheckedIndex = locationDataCount - 1;
                }


                // The broadcast and the updater get data only when there is something new, with
                // the totals taken from this output.
                if(newStepCounterDetailDataContiguous != null || newLocationData != null)
                {
                    try
                    {
                        mBinder.rebroadcastStateChanged();
                    }
                    catch(Throwable e)
                    {
                        Log.e(LOG_TAG, "Could not re-broadcast state changed!", e);
                    }

                    if(mCheckInUpdater != null)
                    {
                        mCheckInUpdater.onNewMotionProcessorData(mTotalSteps, mCumulativeElevationGain, newStepCounterDetailDataContiguous, newLocationData);
                    }
                }

                if(newStepCounterDetailDataContiguous != null)
                {
                    // Listeners get only the new slice, after the updater has stored it.
                    mBinder.dispatchCallOnNewStepCounterDetailsListeners(mTotalSteps, newStepCounterDetailDataContiguous);
                }
                if(newLocationData != null)
                {
                    mBinder.dispatchCallOnNewLocationsListeners(newLocationData);
                }

                // Re-reads the count to take the most recent detail for the notification's speed
                // and distance. A null detail gives zero for both.
                stepCounterDetailCount = mMotionProcessorInterface.getStepCounterDetailDataCount();

                //Copying reference to local variable to get valid data
                final MotionProcessorStepCounterDetail lastMotionProcessorStepCounterDetail = mMotionProcessorInterface.getStepCounterDetailAtIndex(stepCounterDetailCount - 1);

                speed = ((lastMotionProcessorStepCounterDetail != null)
                        ? lastMotionProcessorStepCounterDetail.getSpeed()
                        : 0);

                // cumulativeSpeed holds the detail's cumulative distance and is passed on as the
                // notification's distance.
                cumulativeSpeed = ((lastMotionProcessorStepCounterDetail != null)
                        ? lastMotionProcessorStepCounterDetail.getCumulativeDistance()
                        : 0);
            }
            //Called outside of the synchronized block.
            updateNotification(speed, cumulativeSpeed);
        }

        /**
         * Updates notification if set {@link #mNotificationBuilder} is not
         * <code>null</code>.
         * @param speed current speed
         * @param cumulativeDistance current cumulative distance
         */
        private void updateNotification(float speed, float cumulativeDistance)
        {

            final NotificationCompat.Builder notificationBuilder = mNotificationBuilder;
            if(notificationBuilder != null)
            {
                try
                {
                    CheckIn checkIn = mCheckInUpdater.getCheckIn();
                    double activeDuration;
                    if(checkIn != null)
                    {
                        // Uses the active duration, falls back to the total duration, and uses 0
                        // when both are absent or there is no check-in.
                        Double duration = checkIn.getActiveDuration();
                        if(duration == null)
                        {
                            duration = checkIn.getDuration();
                        }
                        activeDuration = (duration != null) ? duration.doubleValue() : 0;
                    }
                    else
                    {
                        activeDuration = 0;
                    }

                    NotificationManager notificationManager = (NotificationManager) mApplicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
                    // The same id as startForeground, so each update replaces the foreground
                    // notification. Steps show when the updater includes step data, and speed when
                    // GPS is enabled.
                    notificationManager.notify(
                            MOTION_MONITOR_SERVICE_ID,
                            buildForegroundNotification(
                                    notificationBuilder,
                                    getUserProfile(),
                                    (int) mTotalSteps,
                                    speed,
                                    cumulativeDistance,
                                    activeDuration,
                                    mCheckInUpdater.isIncludingStepCounterData(),
                                    mBinder.isGPSEnabled()));
                }
                catch(Throwable e)
                {
                    // Any failure, including a remote one when getting the profile, skips this
                    // update and leaves the last notification in place.
                    Log.e(LOG_TAG, "Could not build notification!", e);
                }
            }
        }

        @Override
        public void onSensorChanged(final SensorEvent event)
        {
            // Dividing the m/s² readings by 9.81 gives units of g. Example: 9.81 on z at rest
            // becomes 1.0.
            float normalizedX = (event.values[0] / 9.81f);
            float normalizedY = (event.values[1] / 9.81f);
            float normalizedZ = (event.values[2] / 9.81f);
            // Marks this as a real sample, which sets the watchdog's flag.
            onSensorChangedInternal(event.timestamp, normalizedX, normalizedY, normalizedZ, true);
        }

        @Override
        public void onAccuracyChanged(final Sensor sensor, int accuracy)
        {
            //Do nothing
        }

        public void onSensorChangedInternal(final long timeStamp, final float normalizedX, final float normalizedY, final float normalizedZ, final boolean sensorDidUpdate)
        {
            int desiredSensorRate;
            // Real samples come here through the handler given to registerListener, and synthetic
            // ones from the watchdog, which also runs on this thread.
            Asserts.assertTrue("Sensor notification can only be called on mServiceHandler thread!", Thread.currentThread() == getLooper().getThread());

            if(sensorDidUpdate)
            {
                mSensorDidUpdate.set(true);
            }

            final float desiredAccuracy;

            // The processor is told whether the fused client is connected, so it knows whether
            // Google location readings may be coming in.
            final boolean googleClientAvaiable = (mGoogleApiClient != null && mGoogleApiClient.isConnected());
            synchronized(mMotionProcessorInterface)
            {
                mMotionProcessorInterface.setGPSManualTrackingEnabled(googleClientAvaiable);
                // Nanoseconds divided by 1000 give microseconds, for example 2500000000 ns becomes
                // 2500000.0. A positive return marks that a batch of output is ready.
                desiredSensorRate = mMotionProcessorInterface.addAccelerometerDataInput(timeStamp / 1000d, normalizedX, normalizedY, normalizedZ);
                desiredAccuracy = mMotionProcessorInterface.getGPSDesiredAccuracy();
            }


            if(desiredSensorRate > 0)
            {
                // Logs only when the sample count between outputs is at least two below the rate.
                // Example: a rate of 50 with 47 counted logs (50 - 47 = 3 > 1), and 49 counted
                // does not.
                if(Log.isLevelLoggable(Log.LOG_LEVEL_INFO) && mAccelerometerCurrentRate - mSensorChangeCountInSecond > 1)
                {
                    //Only log if we have missed at least 2 consecutive samples
                    Log.i(LOG_TAG, "Current update rate of " + mSensorChangeCountInSecond + " is below norm of " + mAccelerometerCurrentRate + " - 1");
                }

                mSensorChangeCountInSecond = 0;
                updateSensorRate(desiredSensorRate);
                // Called on every output but registers location updates only once, while no
                // listener is connected.
                updateLocationRequest(desiredAccuracy);
                handleMotionProcessorPostProcessing();
            }
            else
            {
                // Counts the samples between outputs for the check above.
                mSensorChangeCountInSecond++;
            }
        }


        /**
         * Registers the accelerometer listener at {@link #DEFAULT_SAMPLE_RATE} if it is not already
         * running at that rate. The requested rate is not used; the sample rate is fixed.
         *
         * @param desiredSensorRate rate requested by {@link com.tellalio.matlab.MotionProcessorInterface} in Hz.
         */
        final void updateSensorRate(final int desiredSensorRate)
        {
            // 1000000 / 50 = 20000, minus 1000, gives a sampling period of 19000 microseconds for
            // registerListener.
            int newIntervalInNanoSeconds = (int) (1000000l / DEFAULT_SAMPLE_RATE) - 1000;

            // Registers only when the stored rate differs from the fixed rate, so once registered,
            // later calls from the sample path do nothing. Callers set the rate to 0 to force
            // registration.
            if(mSensorManager != null && mAccelerometerCurrentRate != DEFAULT_SAMPLE_RATE)
            {
                if(Log.isLevelLoggable(Log.LOG_LEVEL_INFO))
                {
                    Log.i(LOG_TAG, "updateSensorRate(float), desired rate: " + DEFAULT_SAMPLE_RATE + " counted update intervals: " + newIntervalInNanoSeconds + " microseconds");
                }
                mAccelerometerCurrentRate = DEFAULT_SAMPLE_RATE;
                // Unregistering first keeps the listener from being registered twice. Passing this
                // handler delivers the samples on the handler thread.
                mSensorManager.unregisterListener(this);
                mSensorManager.registerListener(this, mAccelerometerSensor, newIntervalInNanoSeconds, this);
            }
        }



        /**
         * Updates location request to received accuracy
         *
         * @param desiredAccuracy desired accuracy
         */
        private void updateLocationRequest(float desiredAccuracy)
        {
            if(!mLocationListenerConnected)
            {
                // The fused client is preferred when it is connected. The stored accuracy is not
                // passed into the request, which asks for high accuracy every second with no
                // minimum displacement.
                if(mGoogleApiClient != null && mGoogleApiClient.isConnected())
                {
                    Log.d(LOG_TAG, "mGoogleApiClient: requestLocationUpdates(...)");
                    mGPSAccuracy = desiredAccuracy;
                    LocationRequest mLocationRequest = LocationRequest.create();
                    mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    mLocationRequest.setInterval(DEFAULT_GPS_UPDATE_INTERVAL);
                    // Set the fastest update interval to 1 second
                    mLocationRequest.setFastestInterval(DEFAULT_GPS_UPDATE_INTERVAL);
                    mLocationRequest.setSmallestDisplacement(0);
                    LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, mGoogleApiLocationListener, getLooper());
                    mLocationListenerConnected = true;
                }
            }

            // Otherwise the platform GPS manager is used, if this session has one. The desired
            // accuracy is stored, and the local variable is reused as the minimum distance of 0.
            if(!mLocationListenerConnected && mLocationManager != null)
            {
                Log.d(LOG_TAG, "mLocationManager: requestLocationUpdates(...)");
                mGPSAccuracy = desiredAccuracy;
                //0 -> no minimum distance between updates.
                desiredAccuracy = 0;
                // The updates are delivered on the looper of the thread calling this method.
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, DEFAULT_GPS_UPDATE_INTERVAL, desiredAccuracy, mLocationManagerLocationListener, Looper.myLooper());
                mLocationListenerConnected = true;
            }
        }

        private UserProfile getUserProfile()
        {
            UserProfile userProfile = null;
            try
            {
                if(mCheckInsSyncService != null)
                {
                    // A remote call that returns null when the sync service is not bound. Failures
                    // are logged and also give null.
                    userProfile = mCheckInsSyncService.getUserProfile();
                }
            }
            catch(Throwable e)
            {
                Log.w(LOG_TAG, "Could not get user profile!", e);
            }
            return userProfile;
        }

        private void processNewLocation(Location location)
        {
            // Both location listeners deliver on the handler thread, and the assert checks that.
            Asserts.assertTrue("Location notification can only be called on mServiceHandler thread!", Thread.currentThread() == getLooper().getThread());
            float altitude;
            if(location.hasAltitude())
            {
                altitude = (float) location.getAltitude();
            }
            else
            {
                altitude = 0f;
            }
            float accuracy;
            if(location.hasAccuracy())
            {
                // The reported accuracy is scaled by 1.5: 8 m becomes 12 m. Readings without an
                // accuracy pass 0.
                accuracy = location.getAccuracy() * 1.5f;
            }
            else
            {
                accuracy = 0;
            }
            mMotionProcessorInterface.addLocation(location.getTime(), location.getLongitude(), location.getLatitude(), location.getAccuracy(), altitude, accuracy, location.getSpeed());
            // Clients get the unscaled accuracy. A reading without one reports 0, the same as the
            // no-results sentinel.
            mBinder.setLocationAccuracy(location.getAccuracy());
        }

        /**
         * Method called on GooglePlayService connection.
         * Updates location request, so it is according to desired parameters.
         *
         * @see com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks#onConnected(android.os.Bundle)
         * @see #onConnectionFailed(ConnectionResult)
         */
        @Override
        public void onConnected(Bundle bundle)
        {
            Log.d(LOG_TAG, "Google Location Service: onConnected(Bundle)");
            // The stored accuracy is moved into the request, and the field is cleared before
            // updateLocationRequest stores it again.
            float accuracy = mGPSAccuracy;
            mGPSAccuracy = 0;
            updateLocationRequest(accuracy);
        }

        @Override
        public void onConnectionSuspended(int cause)
	    {
            // The connection to Play services has been lost.
            // - cause indicating why the connection is lost.
        }

        /**
         * Method called on GooglePlayServices connection failure.
         *
         * @see com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener#onConnectionFailed(com.google.android.gms.common.ConnectionResult)
         */

        @Override
        public void onConnectionFailed(ConnectionResult connectionResult)
	    {
            Log.d(LOG_TAG, "Google Location Service: onConnectionFailed(ConnectionResult)");
            // Listeners are told about the failure. The session keeps running without Google
            // locations.
            mBinder.dispatchCallGoogleServiceOnConnectionFailedListeners(connectionResult);
        }
    }

}
