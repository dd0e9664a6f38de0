/*
 * Runs one sleep-tracking session on the given looper. Messages start, stop or snooze the session,
 * force the alarm, or report battery changes. Starting stores the parameters, mirrors them to the
 * binder, takes a partial wake lock and restores the native algorithm state. When no sensor is
 * active it also schedules an exact alarm broadcast and registers for accelerometer samples, plus
 * a once-a-second watchdog. Every sample, real or simulated by the watchdog, goes through
 * onSensorChangedInternal. Its result bits drive orientation updates, wake-up and snooze, and it
 * saves state to shared preferences at most once a minute. Stopping cancels the alarm and stops
 * audio; a session over five minutes becomes a finished check-in with a sleep report and chart;
 * then saved state, sensor and wake lock are released.
 */
package com.tellalio.android.sleeptime.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;

import androidx.core.app.NotificationCompat;

import com.tellalio.android.argus.StatsFragmentConverter;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.SnoozeType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.check_ins.CheckinDetailActivity;
import com.tellalio.android.argus.check_ins.details.sections.descriptors.DetailDescriptorResolver;
import com.tellalio.android.argus.check_ins.details.sections.fragments.DetailsGridFragment;
import com.tellalio.android.argus.check_ins.details.sections.fragments.StatDisplayElement;
import com.tellalio.android.argus.check_ins.details.sections.fragments.StatElement;
import com.tellalio.android.argus.check_ins.details.sections.sleeptime.GridElement;
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI;
import com.tellalio.android.argus.check_ins.sync.ICheckInsSyncService;
import com.tellalio.android.argus.utils.Asserts;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ObjectMapperProvider;
import com.tellalio.android.sleeptime.algorithm.AlgorithmInterface;
import com.tellalio.android.sleeptime.algorithm.SleepTimeDataPoint;
import com.tellalio.android.sleeptime.algorithm.SleepTimeDataProcessor;
import com.tellalio.android.sleeptime.algorithm.SleepTimePhases;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Also serves as the accelerometer listener; registration passes this handler, so sensor callbacks
 * arrive on its looper thread, which onSensorChangedInternal asserts.
 */
class SleepTimeHandler extends Handler
        implements SensorEventListener
{
    /**
     * Thresholds are fractions of a full charge; the lower second threshold applies only in the
     * last 300000 ms (five minutes) before the wake-up time.
     */
    private static class BatterySaverSettings {
        static final float FIRST_LOW_BATTERY_THRESHOLD = 0.25f;
        static final float SECOND_LOW_BATTERY_THRESHOLD = 0.15f;
        static final long SECOND_BATTERY_THRESHOLD_ZONE = 300000L; // in milliseconds
    }

    /**
     * Action of the alarm broadcast; scheduling and cancelling both restrict the intent to this
     * app's package.
     */
    public static final String BROADCAST_SLEEP_TIME_ACTION = "com.cyvoria.glucosebuddyfree.sleeptime.WAKEUP";

    /**
     * Codes read by handleMessage; any other value is only logged as an error.
     */
    public static final int MESSAGE_WHAT_START_SLEEP_TIME = 1;
    public static final int MESSAGE_WHAT_STOP_SLEEP_TIME = 2;
    public static final int MESSAGE_WHAT_SNOOZE_SLEEP_TIME = 3;
    public static final int MESSAGE_WHAT_FORCE_SLEEP_TIME = 4;
    public static final int MESSAGE_WHAT_BATTERY_STATUS_CHANGED = 5;

    /**
     * Bundle key of the long array of earlier alarm ring times carried by a start message.
     */
    static final String PARAM_ALARM_TIMES = "AlarmTimes";

    /**
     * Desired accelerometer rate in samples per second; updateSensorRate turns 50 into an interval
     * of 19000 microseconds.
     */
    private static final int DEFAULT_SAMPLE_RATE = 50;

    private static final String WAKE_LOCK_NAME = "SleepTimeService";
    private static final String LOG_TAG = "SleepTimeHandler";

    private final Context mApplicationContext;
    private AlgorithmInterface mSleepTimeInterface = new AlgorithmInterface();
    private SensorManager mSensorManager;
    private Sensor mAccelerometerSensor;
    /**
     * Rate currently registered; setting it to any value other than the desired one forces
     * updateSensorRate to register again.
     */
    private int mAccelerometerCurrentRate = DEFAULT_SAMPLE_RATE;
    private volatile SleepTimeBinder mBinder;
    private PowerManager.WakeLock mWakeLock;
    private MutableSleepTimeParameters mSleepTimeParameters;
    /**
     * Wall-clock time of the last state save; -1 makes the first sample after a start save at
     * once.
     */
    private long mLastStateSaveTime = -1;
    /**
     * Last native result, kept only so a change in its bits gets logged once.
     */
    private int mLastSleepTimeResult = -1;
    private SleepTimeMediaPlayerHandler mMediaPlayerHandler;
    private int mSnoozeCount;
    private volatile ICheckInsSyncService mCheckInsSyncService;
    /**
     * Set by every real sample and cleared by the watchdog each second. Each session gets a fresh
     * instance, so an older watchdog runnable sees a different object and stops.
     */
    private AtomicBoolean mSensorDidUpdate;
    private volatile NotificationCompat.Builder mNotificationBuilder;
    /**
     * Lets the watchdog report a sensor stall at most once per session.
     */
    private AtomicBoolean mWatchDogReportedIssue;
    /**
     * Incremented on each real sample and reset only when the watchdog finds a stall; its value
     * goes into the stall report.
     */
    private int mSensorChangeCountInSecond;
    /**
     * Status and level come from the last battery message; a level of 1.0 keeps the low-battery
     * check from firing before any message arrives.
     */
    private int mBatteryStatus = BatteryManager.BATTERY_STATUS_UNKNOWN;
    private float mBatteryLevel = 1.0f;
    private boolean mIgnoreNextSleepTimeProcessorResponse;

    /**
     * Wall-clock times at which the alarm started playing; startMediaPlayer appends to it, a start
     * message seeds it, and its first entry becomes firstAlarmRingTime in the report.
     */
    private List<Long> mAlarmTimes = new LinkedList<Long>();

    public SleepTimeHandler(Context applicationContext, SleepTimeBinder sleepTimeBinder, Looper looper)
    {
        super(looper);
        // Only the application context is kept, because this handler lives as long as its looper.
        mApplicationContext = applicationContext.getApplicationContext();
        mBinder = sleepTimeBinder;
    }

    /**
     * Read only by getUserProfile, which logs and returns null while this is unset.
     */
    public void setCheckInsSyncService(ICheckInsSyncService mCheckInsSyncService) {
        this.mCheckInsSyncService = mCheckInsSyncService;
    }

    public synchronized void setNotificationBuilder(NotificationCompat.Builder mNotificationBuilder) {
        this.mNotificationBuilder = mNotificationBuilder;
    }

    /**
     * Pause and resume do nothing when no alarm player exists; a failure is logged, not thrown.
     */
    public void pauseAudioPlayer()
    {
        if ( mMediaPlayerHandler != null )
        {
            try
            {
                mMediaPlayerHandler.pause();
            }
            catch (Throwable throwable)
            {
                Log.e(LOG_TAG, "Could not pause player!", throwable);
            }
        }
    }

    public void resumeAudioPlayer()
    {
        if ( mMediaPlayerHandler != null )
        {
            try
            {
                mMediaPlayerHandler.resume();
            }
            catch (Throwable throwable)
            {
                Log.e(LOG_TAG, "Could not pause player!", throwable);
            }
        }
    }

    /**
     * Returns 0 when there is no session or the wake-up time has passed; a level can never be
     * below 0, so 0 turns the check off. Example: wake-up in four minutes gives 240000 < 300000,
     * so 0.15; wake-up in an hour gives 0.25.
     */
    private float lowBatteryThreshold() {
        if(mSleepTimeParameters == null) {
            Log.w(LOG_TAG, "lowBatteryThreshold found no sleep time parameters - battery saver logic is disabled");
            return 0.0f;
        }

        long wakeUpTime = mSleepTimeParameters.getWakeUpTime();
        long duration = wakeUpTime - System.currentTimeMillis();
        if(duration < 0) {
            return 0.0f;
        }

        boolean inSecondBatteryThresholdZone = duration < BatterySaverSettings.SECOND_BATTERY_THRESHOLD_ZONE;
        if(inSecondBatteryThresholdZone) {
            return BatterySaverSettings.SECOND_LOW_BATTERY_THRESHOLD;
        } else {
            return BatterySaverSettings.FIRST_LOW_BATTERY_THRESHOLD;
        }
    }

    /**
     * Low means below the threshold and discharging; a charging or full device is never low.
     * Example: level 0.2, discharging, ten minutes before wake-up gives 0.2 < 0.25, true; three
     * minutes before gives 0.2 < 0.15, false.
     */
    private boolean isBatteryLow() {
        // An unknown or invalid battery level disables the check
        if(mBatteryLevel <= 0.0f) {
            return false;
        }

        boolean lowBatteryLevelDetected = mBatteryLevel < lowBatteryThreshold() && mBatteryStatus == BatteryManager.BATTERY_STATUS_DISCHARGING;
        if(lowBatteryLevelDetected) {
            Log.w(LOG_TAG, String.format("Detected low battery level (%.0f%%)", mBatteryLevel * 100f));
        }
        return lowBatteryLevelDetected;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void handleMessage(Message msg)
    {
        Log.d(LOG_TAG, "handleMessage: " + msg.what);

        // Runs on this handler's looper thread, the same thread that receives sensor callbacks, so
        // session fields are changed from one thread.
        switch(msg.what)
        {
            case MESSAGE_WHAT_START_SLEEP_TIME:
                // obtain sleep time parameters
                Object object = msg.obj;

                // msg.obj carries the session parameters and arg1 carries the snooze count to
                // resume from.
                MutableSleepTimeParameters sleepTimeParameters = (MutableSleepTimeParameters) object;

                // Extract alarm times
                Bundle extras = msg.getData();
                // Stays null when the bundle lacks the key or holds an empty array; startSleepTime
                // then starts with an empty list.
                List<Long> alarmTimes = null;
                if (extras != null) {
                    long[] alarmTimesArray = extras.getLongArray(PARAM_ALARM_TIMES);
                    if (alarmTimesArray != null && alarmTimesArray.length > 0) {
                        alarmTimes = new ArrayList<Long>(alarmTimesArray.length);
                        for (long alarmTime : alarmTimesArray) {
                            alarmTimes.add(alarmTime);
                        }
                    }
                }

                startSleepTime(sleepTimeParameters, alarmTimes, msg.arg1);
                break;

            case MESSAGE_WHAT_STOP_SLEEP_TIME:
                stopSleepTime();
                break;

            case MESSAGE_WHAT_SNOOZE_SLEEP_TIME:
                try
                {
                    // Acts only while an alarm player exists, a session is active and the binder
                    // reports snooze enabled; a RemoteException from the binder skips the snooze.
                    if ( mMediaPlayerHandler != null && mSleepTimeParameters != null && mBinder.isSnoozeEnabled() )
                    {
                        onSnoozeRequested();
                    }
                }
                catch (RemoteException e)
                {
                    // ignored
                }
                break;

            case MESSAGE_WHAT_FORCE_SLEEP_TIME:
                // Starts the alarm at once, whatever the wake-up phase; startMediaPlayer does
                // nothing when no session is active.
                startMediaPlayer();
                break;

            case MESSAGE_WHAT_BATTERY_STATUS_CHANGED:
                Bundle bundle = msg.getData();
                if(bundle != null) {
                    int level = bundle.getInt(BatteryManager.EXTRA_LEVEL, 0);
                    int scale = bundle.getInt(BatteryManager.EXTRA_SCALE, -1);
                    mBatteryStatus = bundle.getInt(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
                    // A missing scale defaults to -1 and a missing level to 0, so the level
                    // becomes zero or negative, which isBatteryLow treats as unknown. Example:
                    // level 42 with scale 100 gives 0.42.
                    mBatteryLevel = ((float)level)/scale;
                    // Battery changes only act during a session.
                    if(mSleepTimeParameters != null) {
                        // A low battery stops sampling and releases the wake lock but keeps the
                        // session, the scheduled alarm and the parameters, so a later stop or
                        // alarm still works. A later non-low message registers the sensor and
                        // takes a wake lock again. Clearing mSensorManager also ends the watchdog
                        // loop, which returns without rescheduling when it finds no sensor
                        // manager.
                        if(isBatteryLow()) {
                            if(mSensorManager != null) {
                                Log.w(LOG_TAG, "Low battery level detected! Stopping sleep time! Battery level: " + level + ", scale: " + scale);
                                mSensorManager.unregisterListener(this);
                                mSensorManager = null;
                                mAccelerometerCurrentRate = 0;
                            }
                            if(mWakeLock != null) {
                                if (mWakeLock.isHeld()) {
                                    mWakeLock.release();
                                }
                                mWakeLock = null;
                            }
                        } else {
                            if(mSensorManager == null) {
                                mSensorManager = (SensorManager) mApplicationContext.getSystemService(Context.SENSOR_SERVICE);
                                mAccelerometerSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                                mAccelerometerCurrentRate = 0; // This will make sure the sensor rate is initialized
                                updateSensorRate(DEFAULT_SAMPLE_RATE);
                            }
                            if(mWakeLock == null) {
                                mWakeLock = ((PowerManager)mApplicationContext.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKE_LOCK_NAME);
                                mWakeLock.acquire();
                            }
                        }
                    }

                }
                break;

            default:
                Log.e(LOG_TAG, "SleepTime handled called with strange message! " + msg);
                break;
        }

    }

    /**
     * Can be called while a session is already running: it replaces the parameters, stops a
     * playing alarm, replaces the wake lock and re-initializes the native algorithm. Alarm
     * scheduling, sensor registration and the watchdog are set up only when no sensor manager
     * exists.
     */
    private void startSleepTime(MutableSleepTimeParameters sleepTimeParameters, List<Long> alarmTimes, int snoozeCount)
    {
        Log.d(LOG_TAG, "startSleepTime()");
        
        mSleepTimeParameters = sleepTimeParameters;
        mSnoozeCount = snoozeCount;
        mAlarmTimes.clear();
        if (alarmTimes != null) {
            mAlarmTimes.addAll(alarmTimes);
        }

        CheckIn initialCheckIn = mSleepTimeParameters.getCheckIn();
        // A check-in resumed with a start time keeps it; only one without a start gets the current
        // time.
        if(initialCheckIn.getStart() == null) {
            initialCheckIn.setStart(System.currentTimeMillis());
        }

        // Save useful stuff
        mBinder.setCheckIn(mSleepTimeParameters.getCheckIn());
        mBinder.setSnoozeTypeAndDuration(mSleepTimeParameters.getSnoozeType(), mSleepTimeParameters.getSnoozeDuration());
        mBinder.setWakeUpTimeAndPhase(mSleepTimeParameters.getWakeUpTime(), mSleepTimeParameters.getWakeUpPhase());
        // Starts as the requested time and is overwritten below when the alarm is scheduled, and
        // later on each snooze.
        mBinder.setEffectiveWakeUpTime(mSleepTimeParameters.getWakeUpTime());
        mBinder.setSnoozeCount(mSnoozeCount);

        // Only a playing alarm is stopped and dropped; a player that exists but is not playing
        // stays assigned.
        if ( mMediaPlayerHandler != null && mMediaPlayerHandler.isPlaying() )
        {
            mMediaPlayerHandler.stop(mApplicationContext);
            mMediaPlayerHandler = null;
        }

        mBinder.setAudioPlayerState(0);

        // Releases the previous lock before taking a new one, so repeated starts hold at most one
        // lock from this handler.
        if(mWakeLock != null) {
            if (mWakeLock.isHeld()) {
                mWakeLock.release();
            }
            mWakeLock = null;
        }
        mWakeLock = ((PowerManager)mApplicationContext.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKE_LOCK_NAME);
        mWakeLock.acquire();

        Log.d(LOG_TAG, "startSleepTime(CheckIn, boolean), mWakeLock");

        // init native
        mSleepTimeInterface.init();
        // Native state is restored only from non-empty arrays; otherwise the algorithm keeps the
        // state set by init.
        byte[] motionDetectorState = mSleepTimeParameters.getMotionDetectionState();
        if(motionDetectorState != null && motionDetectorState.length > 0) {
            mSleepTimeInterface.setMotionDetectorState(motionDetectorState);
        }
        byte[] sleepTimeState = mSleepTimeParameters.getSleepTimeState();
        if(sleepTimeState != null && sleepTimeState.length > 0 ) {
            mSleepTimeInterface.setSleepTimeState(sleepTimeState);
        }
        // Forces a state save on the first sample of this start.
        mLastStateSaveTime = -1;

        // When a sensor manager already exists, the alarm is not rescheduled and no new watchdog
        // starts; only the state above is refreshed.
        if(mSensorManager == null) {
            // Schedule the alarm, at least one second from now
            long currentTime = System.currentTimeMillis();
            long wakeUpTime = mSleepTimeParameters.getWakeUpTime();
            if(currentTime > wakeUpTime) {
                // Example: wake-up 07:00 and start at 07:05 gives an alarm at 07:05:01.
                wakeUpTime = currentTime + 1000L;
            }

            // Save effective wake up time
            mBinder.setEffectiveWakeUpTime(wakeUpTime);

            // Activate schedule alarm
            scheduleAlarmManagerBroadcast(wakeUpTime);

            // Activate accelerometer
            Log.d(LOG_TAG, "startSleepTime(CheckIn, boolean), mSensorManager started for check in with remote id \"" + mSleepTimeParameters.getCheckIn().getRemoteId() + "\"");
            mSensorManager = (SensorManager) mApplicationContext.getSystemService(Context.SENSOR_SERVICE);
            mAccelerometerSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            mAccelerometerCurrentRate = 0; // This will make sure the sensor rate is initialized
            updateSensorRate(DEFAULT_SAMPLE_RATE);

            // Fresh flag objects per session; the watchdog below captures this instance to detect
            // whether it still belongs to the current session.
            mSensorDidUpdate = new AtomicBoolean(false);
            mWatchDogReportedIssue = new AtomicBoolean(false);
            // Watchdog that runs on this handler every second for as long as the session samples.
            postDelayed(new Runnable() {
                private boolean mAsksForSensorReboot;
                private final AtomicBoolean mSessionSensorDidUpdate = mSensorDidUpdate;

                @Override
                public void run() {

                    // Ends the loop when sampling stopped or a newer session replaced the flag;
                    // otherwise it reposts itself at the end.
                    if(mSensorManager == null || mSensorDidUpdate != mSessionSensorDidUpdate) {
                        return;
                    }

                    // getAndSet both reads whether a real sample came in during the last second
                    // and rearms the check for the next one.
                    if(!mSensorDidUpdate.getAndSet(false)) {
                        if(!mWatchDogReportedIssue.getAndSet(true)) {
                            // report the sensor problem once
                            String message = "Accelerometer Service stopped responding!" +
                                    " Device: " + android.os.Build.DEVICE +
                                    " Model: " + android.os.Build.MODEL +
                                    " Manufacturer: " + android.os.Build.MANUFACTURER +
                                    " Brand: " + android.os.Build.BRAND +
                                    " Product: " + android.os.Build.PRODUCT +
                                    " OS Version: " + android.os.Build.VERSION.RELEASE +
                                    " API: " + android.os.Build.VERSION.SDK_INT +
                                    " Sensor did update " + mSensorChangeCountInSecond + " times!";

                            // The exception is created only to attach a stack trace to the log;
                            // nothing throws it.
                            Log.e(LOG_TAG, message, new RuntimeException(message));
                        }
                        mSensorChangeCountInSecond = 0;

                        // we need to simulate algorithm
                        onSensorChangedInternal(System.currentTimeMillis(), 0.0f, 0.0f, 0.0f, false);

                        // Re-register the sensor listener, with only one re-registration pending at a time
                        if(mSensorManager != null) {
                            if( !mAsksForSensorReboot) {
                                mAsksForSensorReboot = true;
                                mSensorManager.unregisterListener(SleepTimeHandler.this);
                                // After 500 ms, registers again unless sampling stopped or another
                                // session replaced the flag in the meantime.
                                postDelayed(new Runnable() {
                                    @Override
                                    public void run () {
                                        mAsksForSensorReboot = false;
                                        if(mSensorManager != null && mSensorDidUpdate == mSessionSensorDidUpdate) {
                                            // Differ from the desired rate so the listener gets registered again
                                            mAccelerometerCurrentRate = DEFAULT_SAMPLE_RATE - 1;
                                            updateSensorRate(DEFAULT_SAMPLE_RATE);
                                        }
                                    }
                                }, 500);
                            }
                        }
                    }

                    // Re-Schedule yourself till the sleep time is not stopped
                    postDelayed(this, 1000);
                }
            }, 1000);
        }

        // Set last, after the wake lock, native state and sensor are in place.
        mBinder.setState(SleepTimeService.State.LAUNCHED);
    }

    /**
     * Safe to call without a session, since post-processing is then skipped. Post-processing reads
     * mSleepTimeParameters, mSnoozeCount, mAlarmTimes and the native data points, so those are
     * cleared only after it runs. mAlarmTimes itself is cleared on the next start.
     */
    private void stopSleepTime()
    {
        Log.d(LOG_TAG, "stopSleepTime()");
        
        // Stop alarm manager broadcast activity
        cancelAlarmManagerBroadcast();

        stopMediaPlayer();

        CheckIn checkIn = mSleepTimeParameters != null ? mSleepTimeParameters.getCheckIn() : null;
        if ( checkIn != null ) {
            postProcessing(checkIn);
        }

        mSleepTimeParameters = null;
        mSnoozeCount = 0;

        mBinder.setCheckIn(null);
        mBinder.setSnoozeTypeAndDuration(null, 0);
        mBinder.setSnoozeCount(0);
        mBinder.setWakeUpTimeAndPhase(0, 0);
        // Removes all state that onSensorChangedInternal saved under the "SleepTimeService" name.
        mApplicationContext.getSharedPreferences("SleepTimeService", Context.MODE_PRIVATE).edit().clear().commit();
        
        if ( mSensorManager != null ) {
            mSensorManager.unregisterListener(this);
            mSensorManager = null;
            Log.d(LOG_TAG, "stopSleepTime(), mSensorManager");
        }

        if(mWakeLock != null) {
            if (mWakeLock.isHeld()) {
                mWakeLock.release();
            }
            mWakeLock = null;
            Log.d(LOG_TAG, "stopSleepTime(), mWeakLock");
        }

        mBinder.setState(SleepTimeService.State.IDLE);
    }

    /**
     * Keeps only sessions longer than five minutes. Example: start 23:00, stop 23:04 gives 240000
     * ms, not above 300000, so nothing is written. A kept check-in gets a higher version, its end
     * time, a report and chart, is written to a file, inserted when a URI comes back, and opened
     * in the detail screen.
     */
    private void postProcessing(CheckIn initialCheckIn) {
        Log.d(LOG_TAG, "postProcessing(checkin)");

        long endTime = System.currentTimeMillis();
        long duration = endTime - initialCheckIn.getStart();
        if(duration > 5 * 60 * 1000) { // five minutes check-in at least
            initialCheckIn.setVersion(initialCheckIn.getVersion() + 1);
            initialCheckIn.setEnd(endTime);
            fillSleepReportAndCharts(initialCheckIn);
            logSleepSessionDetails(initialCheckIn);
            Uri checkinUri = CheckinSyncServiceAPI.writeCheckInToFile(initialCheckIn);
            if ( checkinUri != null )
                CheckinSyncServiceAPI.insertCheckin(mApplicationContext, checkinUri);
            CheckinDetailActivity.start(initialCheckIn);
        } else {
            Log.w(LOG_TAG, "Check-in did not generate due to fact its duration is too short!");
        }
    }

    /**
     * Duration is stored in seconds; eight hours is 28800000 ms, giving 28800.0. Phases and the
     * chart need at least 30 minutes and native data points that survive normalize; otherwise the
     * report has no quality fields.
     */
    private void fillSleepReportAndCharts(CheckIn initialCheckIn) {
        long startTime = initialCheckIn.getStart();
        long endTime = initialCheckIn.getEnd();
        Map<String, Object> sleepReport = new HashMap<String, Object>();
        SleepTimeDataProcessor dataProcessor = new SleepTimeDataProcessor();

        long duration = endTime - startTime;
        initialCheckIn.setDuration(duration / 1000.0d);

        SleepTimeDataPoint[] dataPoints = mSleepTimeInterface.getDataPoints();
        SleepTimePhases timePhases = null;
        List<Map<String, Object>> charts = null;
        if(duration < 30 * 60 * 1000) { // 30 minutes
            Log.w(LOG_TAG, "Check-in duration is too short for the graph!");
        } else {
            if(dataPoints != null && dataPoints.length > 0) {

                dataPoints = dataProcessor.normalize(startTime, endTime, dataPoints);
                if(dataPoints != null && dataPoints.length > 0) {
                    timePhases = dataProcessor.countSleepTimePhases(startTime, endTime, dataPoints);

                    charts = new ArrayList<Map<String, Object>>(1);
                    Map<String, Object> chart = new HashMap<String, Object>();
                    try {
                        // The chart's y range is fixed at 0 to 1, and its x range spans the first
                        // to last normalized timestamps.
                        chart.put("miny", 0d);
                        chart.put("maxy", 1d);
                        chart.put("minx", dataPoints[0].getTimestamp());
                        chart.put("maxx", dataPoints[dataPoints.length - 1].getTimestamp());

                        List<Double> xPoints = new ArrayList<Double>(dataPoints.length);
                        List<Double> yPoints = new ArrayList<Double>(dataPoints.length);
                        for(SleepTimeDataPoint dataPoint : dataPoints) {
                            xPoints.add((double) dataPoint.getTimestamp());
                            yPoints.add(dataPoint.getValue());
                        }
                        chart.put("x", xPoints);
                        chart.put("y", yPoints);
                        charts.add(chart);
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "getCharts - error processing charts", e);
                    }
                } else {
                    Log.w(LOG_TAG, "After normalizing the points native interface returned " + ((dataPoints != null) ? (dataPoints.length + " points") : "null"));
                }
            } else {
                Log.w(LOG_TAG, "SleepTime native interface returned 0 chart points!");
            }
        }
        
        // An exception here leaves whatever keys were put so far; the partial report is still
        // attached below.
        try {
            sleepReport.put("start", startTime);
            sleepReport.put("end", endTime);
            // mSleepTimeParameters is still set here because stopSleepTime clears it only after
            // post-processing.
            sleepReport.put("alarmTime", mSleepTimeParameters.getWakeUpTime());
            if (!mAlarmTimes.isEmpty()) {
                sleepReport.put("firstAlarmRingTime", mAlarmTimes.get(0));
            }
            sleepReport.put("duration", initialCheckIn.getDuration());
            sleepReport.put("snoozeCount", mSnoozeCount);
            if ( timePhases != null ) {
                // Quality is the deep plus light percentages; the check-in's own value becomes the
                // efficiency.
                sleepReport.put("quality", timePhases.getDeepPercentage() + timePhases.getLightPercentage());
                sleepReport.put("efficiency", timePhases.getEfficiency());
                sleepReport.put("deepDuration", timePhases.getDeepDuration());
                sleepReport.put("lightDuration", timePhases.getLightDuration());
                sleepReport.put("awakeDuration", timePhases.getAwakeDuration());
                initialCheckIn.setValue(timePhases.getEfficiency());
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "getSleepReport - error generating report", e);
        }

        if(!sleepReport.isEmpty()) {
            initialCheckIn.setProperty("sleepreport", sleepReport);
        }
        if(charts != null && !charts.isEmpty()) {
            initialCheckIn.setProperty("charts", (Object) charts);
        }
    }

    /**
     * Writes diagnostic logs only; it does nothing without a user profile.
     */
    private void logSleepSessionDetails(ICheckIn checkIn) {
        UserProfile userProfile = getUserProfile();
        if (userProfile == null) {
            return;
        }
        logUserData(userProfile);
        logCheckInData(checkIn, userProfile);
    }

    /**
     * Returns null when the service is unset, the call throws RemoteException, or the profile is
     * null; each case is logged.
     */
    private UserProfile getUserProfile() {
        if (mCheckInsSyncService == null) {
            Log.w(LOG_TAG, "Attempting to log user data, but couldn't retrieve user profile because service is null");
            return null;
        }
        UserProfile profile = null;
        try {
            profile = mCheckInsSyncService.getUserProfile();
        } catch (RemoteException e) {
            Log.e(LOG_TAG, "RemoteException while reading UserProfile from CheckInsSyncService!", e);
        }
        if (profile == null) {
            Log.w(LOG_TAG, "Attempting to log user data, but couldn't retrieve user profile");
            return null;
        }
        return profile;
    }

    private void logUserData(UserProfile userProfile) {
        Log.d(LOG_TAG, "Ringtone: " + userProfile.getRingtone());

        Log.d(LOG_TAG, "RingtoneVolume: " + userProfile.getRingtoneVolume());

        Log.d(LOG_TAG, "WakeUpPhase: " + userProfile.getWakeUpPhase());

        Log.d(LOG_TAG, "VibrateEnabled: " + userProfile.isVibrateEnabled());

        Log.d(LOG_TAG, "SnoozeEnabled: " + userProfile.isSnoozeEnabled());

        Log.d(LOG_TAG, "SnoozeType: " + userProfile.getSnoozeType());

        Log.d(LOG_TAG, "SnoozeDuration: " + userProfile.getSnoozeDuration());
    }

    private void logCheckInData(ICheckIn checkIn, UserProfile userProfile) {
        logHeaderData(checkIn, userProfile);
        logGridData(checkIn);
    }

    private void logHeaderData(ICheckIn checkIn, UserProfile userProfile) {
        // Logs each header stat of the check-in as the "AZAggSleep" descriptor renders it, in the
        // user's units or the default ones.
        ArrayList<StatElement> headerStatsElements = DetailDescriptorResolver.getInstance().get("AZAggSleep").getHeaderStatsElements();
        StatsFragmentConverter converter = new StatsFragmentConverter();
        for (StatDisplayElement element : converter.convertToDisplayElements(userProfile.getUnitsOrDefault(), headerStatsElements, checkIn)) {
            Log.d(LOG_TAG, "Header: " + element.getSecondLine() + " " + element.getFirstLine());
        }
    }

    private void logGridData(ICheckIn checkIn) {
        ArrayList<StatElement> detailGridStatsElements = DetailDescriptorResolver.getInstance().get("AZAggSleep").getDetailGridStatsElements();
        // Logs each grid cell name and value that the same descriptor builds for this single
        // check-in.
        for (GridElement element : DetailsGridFragment.getGridElements(Collections.singletonList(checkIn), detailGridStatsElements)) {
            Log.d(LOG_TAG, "Grid: " + element.getName() + " " + element.getValue());
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }

    /**
     * Example: a device lying flat reports about 9.81 on z, which becomes about 1.0 g.
     */
    @Override
    public void onSensorChanged(SensorEvent sensorEvent)
    {
        // we need to give it to the algorithm, in units of g
        float x = sensorEvent.values[0] / 9.81f;
        float y = sensorEvent.values[1] / 9.81f;
        float z = sensorEvent.values[2] / 9.81f;

        onSensorChangedInternal(System.currentTimeMillis(), x, y, z, true);
    }

    /**
     * Shared by real sensor callbacks and the watchdog's zero samples; only real ones set
     * mSensorDidUpdate, so a stalled sensor keeps being detected each second.
     */
    public void onSensorChangedInternal(long timestamp, float x, float y, float z, boolean real) {

        // Samples that arrive before a start or after a stop are ignored.
        if(mSleepTimeParameters == null) {
            return;
        }

        Asserts.assertTrue("Sensor notification can only be called on mServiceHandler thread!", Thread.currentThread() == getLooper().getThread());

        if(real) {
            mSensorDidUpdate.set(true);
            mSensorChangeCountInSecond++;
        }

        // The returned bits are tested one by one, so a single sample can trigger orientation,
        // wake-up and snooze handling together: 0x01 reports orientation 1, 0x02 orientation 0,
        // 0x04 asks for wake-up, 0x08 asks for snooze.
        int res = mSleepTimeInterface.addSample(x, y, z, timestamp);

        if(res != mLastSleepTimeResult) {
            mLastSleepTimeResult = res;
            Log.d(LOG_TAG, String.format("res: %s", Integer.toBinaryString(res)));
        }
        if(( res & 0x01) == 0x01) {
            Log.d(LOG_TAG, "notifyOrientationChange(true)");
            onDeviceOrientationChanged(1);
        }
        if(( res & 0x02) == 0x02) {
            Log.d(LOG_TAG, "notifyOrientationChange(false)");
            onDeviceOrientationChanged(0);
        }
        if((res & 0x04) == 0x04) {
            // Only wake up within the wake up phase and before any snooze
            long desiredWakeUpTime = mSleepTimeParameters.getWakeUpTime();
            // The phase is in minutes. Example: wake-up 07:00 with a 30-minute phase gives the
            // open window 06:30 to 07:00; a request at 06:45 with no snooze yet starts the alarm,
            // while one at 07:01 is only logged.
            long desiredWakeUpTimePhaseStart = desiredWakeUpTime - mSleepTimeParameters.getWakeUpPhase() * 60L * 1000L;
            long currentTime = System.currentTimeMillis();
            if(desiredWakeUpTimePhaseStart < currentTime && currentTime < desiredWakeUpTime && mSnoozeCount == 0) {
                Log.d(LOG_TAG, "notifyWakeUpRequested()");
                onWakeUpRequested();
            } else {
                final SimpleDateFormat longFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.US);
                Log.d(LOG_TAG, "notifyWakeUpRequested(), but not within desired wake up time. Current time: " + longFormat.format(new Date(currentTime)) + ", WakeUp phase start: " + longFormat.format(new Date(desiredWakeUpTimePhaseStart)) + ", WakeUp phase end: " + longFormat.format(new Date(desiredWakeUpTime)));
            }
        }
        try {
            // The same conditions as the snooze message: an alarm player exists and the binder
            // reports snooze enabled.
            if ((res & 0x08) == 0x08 && mMediaPlayerHandler != null && mSleepTimeParameters != null && mBinder.isSnoozeEnabled()) {
                Log.d(LOG_TAG, "onSnooze()");
                onSnoozeRequested();
            }
        } catch (RemoteException e) {
            // ignored
        }

        // save
        long time = System.currentTimeMillis();

        // Strict comparison; example: last save at 03:00:00.000, a sample at 03:01:00.000 skips,
        // one at 03:01:00.001 saves.
        if( mLastStateSaveTime < time - 1000 * 60) { // at most once a minute
            if(mSleepTimeParameters != null) {
                // Each save bumps the check-in's timestamp, end and version, snapshots both native
                // states into the parameters, and writes them with the snooze count and the alarm
                // times as JSON.
                CheckIn initialCheckIn = mSleepTimeParameters.getCheckIn();
                initialCheckIn.setTimestamp(time);
                initialCheckIn.setEnd(time);
                initialCheckIn.setVersion(initialCheckIn.getVersion() + 1);

                byte[] motionDetectorState = mSleepTimeInterface.getMotionDetectorState();
                byte[] sleepTimeState = mSleepTimeInterface.getSleepTimeState();
                mSleepTimeParameters.setInitialCheckIn(initialCheckIn);
                mSleepTimeParameters.setMotionDetectionState(motionDetectorState);
                mSleepTimeParameters.setSleepTimeState(sleepTimeState);

                SharedPreferences prefs = mApplicationContext.getSharedPreferences("SleepTimeService", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                mSleepTimeParameters.toSharedPreferencesEditor(editor);
                editor.putInt("snooze count", mSnoozeCount);

                if (mAlarmTimes.size() > 0) {
                    try {
                        editor.putString("AlarmTimes",
                                ObjectMapperProvider.getSharedJsonInstance().writeValueAsString(mAlarmTimes));
                    } catch (Throwable throwable) {
                        // A failed alarm-times encoding is logged and the rest of the state is
                        // still committed.
                        Log.e(LOG_TAG, "Could not save alarm times into shared preferences!", throwable);
                    }
                }

                // commit writes synchronously on this looper thread before the save time is
                // updated.
                editor.commit();

                mLastStateSaveTime = time;
            }
        }
    }

    /**
     * RTC_WAKEUP fires at the wall-clock time even while the device sleeps; the existing alarm for
     * this intent is cancelled first, and setExact is used from KitKat on, plain set before.
     */
    private void scheduleAlarmManagerBroadcast(long time)
    {
        Intent intent = new Intent(BROADCAST_SLEEP_TIME_ACTION).setPackage(mApplicationContext.getPackageName());
        PendingIntent sender = PendingIntent.getBroadcast(mApplicationContext, 54325430, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) mApplicationContext.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.RTC_WAKEUP, time, sender);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, time, sender);
        }
    }

    private void cancelAlarmManagerBroadcast()
    {
        Intent intent = new Intent(BROADCAST_SLEEP_TIME_ACTION).setPackage(mApplicationContext.getPackageName());
        // Builds the same intent and request code as scheduleAlarmManagerBroadcast, so both refer
        // to one alarm.
        PendingIntent sender = PendingIntent.getBroadcast(mApplicationContext, 54325430, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) mApplicationContext.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
    }

    private void onDeviceOrientationChanged(int orientation)
    {
        // Receives 1 or 0 from the native result bits and passes it to the binder unchanged.
        mBinder.setDeviceOrientation(orientation);
    }

    private void onWakeUpRequested()
    {
        // The algorithm has chosen the wake-up moment, so the scheduled fallback alarm is
        // cancelled before the alarm plays.
        cancelAlarmManagerBroadcast();

        startMediaPlayer();
    }

    private void onSnoozeRequested()
    {
        // cancel
        cancelAlarmManagerBroadcast();

        // Example: automatic type, 10-minute duration, two snoozes so far gives 10 - 4 = 6
        // minutes. After five snoozes it reaches 0, so no alarm is scheduled and the count stays,
        // but the player is still stopped below. A null type never reschedules.
        if (mSleepTimeParameters != null) {
            SnoozeType snoozeType = mSleepTimeParameters.getSnoozeType();
            if ( snoozeType != null ) {
                int snoozeDurationMinutes = mSleepTimeParameters.getSnoozeDuration();
                
                if ( snoozeType == SnoozeType.AUTOMATIC ) {
                    // the automatic delay shrinks by 2 minutes for every snooze so far
                    snoozeDurationMinutes -= 2 * mSnoozeCount;
                }
                
                if ( snoozeDurationMinutes > 0 ) {
                    // schedule
                    long time = System.currentTimeMillis();
                    time += snoozeDurationMinutes * 1000L * 60L;
                    mBinder.setEffectiveWakeUpTime(time);
                    scheduleAlarmManagerBroadcast(time);
                    ++mSnoozeCount;
                    mBinder.increaseSnoozeCount();
                }
            }
        }

        stopMediaPlayer();
    }

    private void startMediaPlayer()
    {
        // The player is built once per ringing; startSleepTime and stopMediaPlayer drop it between
        // sessions and snoozes.
        if (mSleepTimeParameters != null && mMediaPlayerHandler == null )
        {
            mMediaPlayerHandler = new SleepTimeMediaPlayerHandler(mSleepTimeParameters.getRingtoneName(),
                    mSleepTimeParameters.getPreferredRingtoneVolume(), mSleepTimeParameters.isVibrationEnabled());
        }

        try {
            // A ring time is recorded only when playback actually starts; binder state 1 means
            // playing and 0 stopped.
            if (mMediaPlayerHandler != null && !mMediaPlayerHandler.isPlaying()) {
                mAlarmTimes.add(System.currentTimeMillis());
                mMediaPlayerHandler.play(mApplicationContext);
                mBinder.setAudioPlayerState(1);
            }
        } catch (Throwable throwable) {
            Log.w(LOG_TAG, "Could not perform start action on media player!", throwable);
        }
    }

    private void stopMediaPlayer()
    {
        // The player is dropped and the state set to 0 even when stop throws, so the next start
        // builds a fresh player.
        if (mMediaPlayerHandler != null)
        {
            try
            {
                if ( mMediaPlayerHandler.isPlaying() )
                {
                    mMediaPlayerHandler.stop(mApplicationContext);
                }
            }
            catch (Throwable e)
            {
                Log.w(LOG_TAG, "Could not perform stop action on media player!", e);
            }
            mMediaPlayerHandler = null;
        }
        mBinder.setAudioPlayerState(0);
    }

    // rate is expected to be positive integer
    private void updateSensorRate(int desiredRate) {

        // update interval in microseconds, shortened by one millisecond
        int countedUpdateIntervals = (int) ((1000L * 1000L) / desiredRate) - 1000;

        // Example: 50 gives 1000000 / 50 = 20000, minus 1000 = 19000 microseconds. Registration is
        // skipped when the rate already matches, so callers first set mAccelerometerCurrentRate to
        // a different value to force it.
        if (mSensorManager != null && mAccelerometerCurrentRate != desiredRate) {

            if(Log.isLevelLoggable(Log.LOG_LEVEL_INFO)) {
                Log.i(LOG_TAG, "updateSensorRate(float), desired rate: " + desiredRate + " counted update intervals: " + countedUpdateIntervals + " microseconds");
            }

            mAccelerometerCurrentRate = desiredRate;
            mSensorManager.unregisterListener(this);
            // Unregistering first avoids a second registration; passing this handler delivers
            // events on its looper thread.
            mSensorManager.registerListener(this, mAccelerometerSensor, countedUpdateIntervals, this);
        }
    }
}
