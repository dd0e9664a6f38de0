/*
 * Runs a started Android service that turns a cumulative step counter reading into per-day and
 * per-12-minute step totals kept in private shared preferences, then broadcasts totals, calorie
 * and distance estimates and syncs check-ins. A StepCounterInterface implementation pushes
 * readings through a listener into currentStepsCount. A handler task runs every 5 seconds and
 * turns the change since the last stored reading into deltas, closes finished spans and days, and
 * reports. A repeating wake-up alarm asks the counter for a fresh reading. A bound check-in sync
 * service receives check-ins and pings and supplies the user profile. Each preference edit is
 * applied while holding SHARED_PREFERENCES_EDITOR_LOCK, which the update task also holds for its
 * whole pass.
 */
package com.tellalio.android.argus.tracking.steps;

import android.app.AlarmManager;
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
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.StepCounterInterface;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncServiceBinder;
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI;
import com.tellalio.android.argus.check_ins.sync.ICheckInsSyncService;
import com.tellalio.android.argus.googlefit.SensorsGoogleFitStepCounter;
import com.tellalio.android.argus.preferences.SharedPreferencesHelper;
import com.tellalio.android.argus.settings.StepSettingsHelper;
import com.tellalio.android.argus.tracking.steps.interfaces.EmptyStepCounter;
import com.tellalio.android.argus.tracking.steps.interfaces.StepCounterAndroid;
import com.tellalio.android.argus.tracking.steps.interfaces.StepCounterSmotion;
import com.tellalio.android.argus.utils.CheckInCaloriesStatisticsCalculator;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ObjectMapperProvider;
import com.tellalio.android.argus.utils.StepsStatisticsCalculator;
import com.tellalio.android.argus.utils.TextUtils;
import com.tellalio.android.argus.utils.datetime.DateUtils;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class StepCounterService extends Service {

    /**
     * Length of one step span in ms (720,000 ms is 12 minutes). The wall clock divided by it gives
     * the span bucket index, and it is also the repeat period of the wake-up alarm.
     */
    public static final long STEPS_NODE_INTERVAL = 720000L;
    public static final float DEFAULT_STEPS_GOAL = 10000f;
    public static final String EXTRA_IS_LAUNCHED_AFTER_BOOT = "AbstractStepCounterService:IS_LAUNCHED_AFTER_BOOT";
    /**
     * Cap on a day's stored count: addDeltaToDaysStepCount clamps the day total to this value, and
     * a span's count is recorded only while it is below it.
     */
    private static final int STEPS_COUNT_LIMIT_PER_DAY = 300000;
    private static final int STEP_COUNTER_SERVICE_ID = 231255;
    /**
     * Delay in ms between runs of updateTask; the task reposts itself with this delay at the end
     * of every run.
     */
    protected static final long updateIntervalInMilliseconds = 5000;
    public static final String SHARED_PREF_NAME = "StepCounterService";
    /**
     * Holds today's spans as a string set of JSON-encoded StepSpanData; getStepsData rebuilds the
     * in-memory map from it.
     */
    private static final String STEPS_TODAY_STEPS_PROFILE_KEY = "STEPS_TODAY_STEPS_PROFILE_KEY";
    public static final String STEPS_TODAY_COUNT_KEY = "STEPS_TODAY_COUNT_KEY";
    public static final String STEP_NOTIFICATION_VISIBLE = "notificationVisible";
    private static final String LOG_TAG = "StepCounterService";
    /**
     * Span keys describe the current 12-minute span: its accumulated count, its start time in ms,
     * and its bucket index (wall-clock ms divided by STEPS_NODE_INTERVAL).
     */
    private static final String STEPS_MINUTE_COUNT_KEY = "STEPS_MINUTE_COUNT_KEY";
    private static final String STEPS_MINUTE_START_TIMESTAMP_KEY = "STEPS_MINUTE_START_TIMESTAMP_KEY";
    private static final String STEPS_MINUTE_STAMP_KEY = "STEPS_MINUTE_STAMP_KEY";
    /**
     * Last raw counter readings from which deltas are computed, one for the span total and one for
     * the day total. Every update pass and onBootCompleted rewrite both with the same reading.
     */
    private static final String STEPS_MINUTE_LAST_MEASUREMENT_OFFSET_KEY = "STEPS_MINUTE_LAST_MEASUREMENT_OFFSET_KEY";
    /**
     * Day index from DateUtils for the day the stored totals belong to. Zero means no day has been
     * started yet, which handleMinuteChange treats as "do nothing".
     */
    private static final String STEPS_TODAY_STAMP_KEY = "STEPS_TODAY_STAMP_KEY";
    private static final String STEPS_TODAY_START_TIMESTAMP_KEY = "STEPS_TODAY_START_TIMESTAMP_KEY";
    private static final String STEPS_TODAY_LAST_MEASUREMENT_OFFSET_KEY = "STEPS_TODAY_LAST_MEASUREMENT_OFFSET_KEY";
    private static final String START_WITH_STEPS_NOTIFICATION = "START_WITH_STEPS_NOTIFICATION";
    /**
     * Action of the wake-up alarm; its receiver is registered as not exported on newer platforms.
     */
    private static final String BROADCAST_STEPS_COUNT_ALARM_ACTION = "com.cyvoria.glucosebuddyfree:StepCounterAlarmBroadcastAction";
    private static final String STEP_COUNTING_ENABLED = "stepCountingEnabled";
    public final static String BROADCAST_STEPS_COUNT_ACTION = "com.cyvoria.glucosebuddyfree.intents.STEPS_COUNT_CHANGED";
    /**
     * Receivers of the steps broadcast must hold this permission.
     */
    public final static String BROADCAST_STEPS_COUNT_PERMISSION = "com.cyvoria.glucosebuddyfree.intents.STEPS_COUNT_CHANGED";
    public final static String EXTRA_KEY_STEPS_COUNT = "com.cyvoria.glucosebuddyfree.intents:steps_count";
    public final static String EXTRA_KEY_DAY = "com.cyvoria.glucosebuddyfree.intents:day";
    public final static String EXTRA_KEY_TIMESTAMP = "com.cyvoria.glucosebuddyfree.intents:timestamp";
    public final static String EXTRA_KEY_CALORIES = "com.cyvoria.glucosebuddyfree.intents:calories";
    public static final String EXTRA_KEY_WALK_CALORIES = "com.cyvoria.glucosebuddyfree.intents:walk_calories";
    public static final String EXTRA_KEY_DISTANCE = "com.cyvoria.glucosebuddyfree.intents:distance";
    public static final String EXTRA_KEY_ACTIVE_DURATION = "com.cyvoria.glucosebuddyfree.intents:active_duration";
    public static final String EXTRA_CLEAR_STEP_COUNTER_DATA = "AbstractStepCounterService:CLEAR_STEP_COUNTER_DATA";

    /**
     * Set in onCreate and cleared in onDestroy, so it is non-null only while a service instance
     * exists.
     */
    public static StepCounterService instance;

    /**
     * Whether the sensor and alarm should run. Each start command seeds it from settings, and the
     * toggle broadcast changes it.
     */
    private AtomicBoolean stepCountingEnabled = new AtomicBoolean(true);

    /**
     * Latest cumulative reading from the active counter, written by its listener. It is never
     * added to totals directly; only differences from the stored last reading are.
     */
    private volatile long currentStepsCount;

    /**
     * Gate for updateTask. Each counter callback sets it. The alarm and each sync result clear it,
     * so a pass only runs after a fresh reading has arrived.
     */
    private volatile boolean atLeastOneUpdateHappened;

    /**
     * Guards preference edits and the whole body of an update pass, so a reset or sync result
     * cannot interleave with a pass.
     */
    private final Object SHARED_PREFERENCES_EDITOR_LOCK = new Object();

    /**
     * Day index on which the limit dialog was last shown; keeps the dialog to once per day for
     * this instance.
     */
    private Long stepCounterIssueLimitTimestampInDays;
    private ICheckInsSyncService checkInsSyncService;
    private ServiceConnection checkInSyncServiceConnection;
    /**
     * Wall-clock ms of the last successful steps ping. It starts at 0, so the first broadcast pass
     * pings.
     */
    private long lastPingTimestamp;
    /**
     * In-memory copy of today's spans keyed by end timestamp. getStepsData loads it lazily from
     * preferences; sync results, day change and reset replace or clear it.
     */
    private SortedMap<Long, StepSpanData> stepSpanDataSortedMap;
    /**
     * Wall-clock ms of the last broadcast pass, checked by shouldSaveStepsData.
     */
    private long lastUpdateTimestamp;
    /**
     * Wall-clock ms of the last check-in sync; onMinuteMeasurementsChanged waits 30 s after it
     * before syncing again.
     */
    private long lastCheckInSyncTimestamp;

    /**
     * Forwards every reading from whichever counter is active into setCurrentStepCount; the
     * previous count is ignored.
     */
    private StepCounterInterface.OnStepCounterInterfaceChangedListener onStepCounterInterfaceChangedListener = (counterInterface, previousCount, newCount) -> setCurrentStepCount(newCount);
    private StepCounterInterface stepCounterInterface;

    private final Handler handler = new Handler();

    private ArgusNotificationManager notificationManager;

    /**
     * Taken from the start intent by initArguments. Only when it is true does startForeground()
     * post a notification.
     */
    private boolean startedWithNotification = false;

    /**
     * System.nanoTime() at the moment the alarm fired, or -1. updateTask logs the time until the
     * next processed reading and then resets it.
     */
    private volatile long alarmNanoTimeStart = -1;

    /**
     * Turns each alarm delivery into onServiceUpdate, which runs on the handler passed at
     * registration.
     */
    private BroadcastReceiver alarmBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BROADCAST_STEPS_COUNT_ALARM_ACTION.equals(intent.getAction())) {
                onServiceUpdate();
            }
        }
    };

    /**
     * Reacts to three settings actions: toggling counting, switching the counting method, and
     * showing or hiding the notification. Actions not listed fall through with no effect.
     */
    private BroadcastReceiver stepOptionsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            switch (action) {
                case "com.tellalio.android.argus.service_step_counting_toggled":
                    toggleStepCounting(intent);
                    break;
                case "com.tellalio.android.argus.service_step_counting_method_changed":
                    // The old counter is stopped and nulled before the new one is built and
                    // started with the same listener, so two counters never feed the listener at
                    // once.
                    stopCurrentCounter();
                    final boolean isGoogleFitEnabled = intent.getBooleanExtra("googleFit", false);
                    setupStepCounterInterface(isGoogleFitEnabled);
                    if (stepCounterInterface != null) {
                        stepCounterInterface.start(onStepCounterInterfaceChangedListener);
                    }
                    break;
                case "com.tellalio.android.argus.service_step_notification_visibility_changed":
                    boolean visible = intent.getBooleanExtra(STEP_NOTIFICATION_VISIBLE, true);
                    changeNotificationVisibility(visible);
                    break;
            }
        }
    };

    /**
     * Showing reposts the foreground notification only if the service was started with one; hiding
     * removes it, since stopForeground(true) drops the notification.
     */
    private void changeNotificationVisibility(boolean visible) {
        if (visible) {
            startForeground();
        } else {
            stopForeground(true);
        }
    }

    private void stopCurrentCounter() {
        if (stepCounterInterface != null) {
            stepCounterInterface.stop();
            stepCounterInterface = null;
        }
    }

    /**
     * The extra falls back to the stored setting when it is absent. The notification is refreshed
     * only if settings allow it, then the sensor and alarm are started or stopped to match the new
     * state.
     */
    private void toggleStepCounting(Intent intent) {
        stepCountingEnabled.set(intent.getBooleanExtra(STEP_COUNTING_ENABLED, StepSettingsHelper.isStepCountingEnabled()));

        String name = stepCounterInterface.getName();

        if (StepSettingsHelper.isStepCountingNotificationEnabled()) {
            notificationManager.showStepsNotification(stepCountingEnabled.get(), name);
        }

        if (stepCountingEnabled.get()) {
            startIfPossible();
        } else {
            stopIfPossible();
        }
    }

    /**
     * Requires the manufacturer check below plus one of two model names.
     */
    private boolean runsOnAxon() {
        return runsOnZte() && (Build.MODEL.equals("A1") || Build.MODEL.equals("A1P"));
    }

    /**
     * True only when Build.MANUFACTURER and Build.BRAND both equal the constant, ignoring case. If
     * exactly one of them matches, the mismatch is logged and false is returned.
     */
    private boolean runsOnZte() {
        final boolean checkManufacturer = TextUtils.stringCompareIgnoreCase("ZTE", Build.MANUFACTURER) == 0;
        final boolean checkBrand = TextUtils.stringCompareIgnoreCase("ZTE", Build.BRAND) == 0;

        if (checkBrand != checkManufacturer) {
            Log.e(LOG_TAG, String.format("Inconsistent state of Build values detected when trying to verify whether the service is running on a ZTE device. Manufacturer: \"%s\", brand: \"%s\"", Build.MANUFACTURER, Build.BRAND));
            return false;
        }

        return checkManufacturer & checkBrand;
    }

    /**
     * Converts wall-clock ms into the day index used as the stored day stamp, by way of DateUtils.
     */
    protected static long countTimeStampInDays(long timeInMillis, TimeZone timeZone) {
        return DateUtils.countTimestampInDaysFromTimestampInMilliseconds(timeInMillis, timeZone);
    }

    /**
     * Synchronized with getCurrentStepCount. The value is a raw cumulative reading, which
     * handleDaysDelta and handleMinutesDelta turn into step deltas.
     */
    protected synchronized void setCurrentStepCount(long currentStepsCount) {
        Log.v(LOG_TAG, "setCurrentStepCount " + currentStepsCount);
        // The flag becomes true on every callback, including one repeating the same count.
        atLeastOneUpdateHappened = true;
        this.currentStepsCount = currentStepsCount;
    }

    protected synchronized long getCurrentStepCount() {
        return currentStepsCount;
    }

    /**
     * Returns null, so the service cannot be bound and only runs as a started service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    protected boolean hasAtLeastOneUpdateHappened() {
        return atLeastOneUpdateHappened;
    }

    /**
     * Starts the polling loop, the counter and the repeating alarm. It returns true when a counter
     * exists and either counting is disabled or every start step succeeded.
     */
    private boolean startIfPossible() {
        if (stepCounterInterface != null) {
            // Every earlier handler post is removed first, so only one updateTask chain runs.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(updateTask, updateIntervalInMilliseconds);

            // With counting off, the service stays alive and the update loop still runs, but no
            // sensor or alarm starts. Returning true makes onStartCommand keep the service.
            if (!stepCountingEnabled.get()) {
                return true;
            }

            try {
                stepCounterInterface.start(onStepCounterInterfaceChangedListener);

                IntentFilter intentFilter = new IntentFilter(BROADCAST_STEPS_COUNT_ALARM_ACTION);
                registerAppReceiver(alarmBroadcastReceiver, intentFilter, handler);
                AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                PendingIntent pendingIntent = getAlarmIntent();
                // Cancelling first drops any earlier schedule for the same PendingIntent. A new
                // repeating RTC_WAKEUP alarm then first fires one interval from now.
                alarmManager.cancel(pendingIntent);
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + STEPS_NODE_INTERVAL, STEPS_NODE_INTERVAL, pendingIntent);

                return true;
            } catch (Throwable e) {
                Log.e(LOG_TAG, "Failed to start");
            }
        }

        return false;
    }

    /**
     * From API 33 on, a runtime receiver needs an export flag. RECEIVER_NOT_EXPORTED limits it to
     * broadcasts from this app and the system. Both branches deliver onReceive on the given
     * handler, or on the main thread when it is null.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter, Handler scheduler) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, null, scheduler, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter, null, scheduler);
        }
    }

    /**
     * Request code 0 and the same action every time give an equal PendingIntent, so stopIfPossible
     * cancels the alarm set in startIfPossible.
     */
    private PendingIntent getAlarmIntent() {
        return PendingIntent.getBroadcast(this, 0, new Intent(BROADCAST_STEPS_COUNT_ALARM_ACTION), PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Asks the counter for a last reading, stops it, removes every handler post, cancels the alarm
     * and unregisters its receiver. Returns true only when a counter exists. Unregistering throws
     * when the receiver was never registered, for example when counting was disabled at start, and
     * that is only logged.
     */
    private boolean stopIfPossible() {
        if (stepCounterInterface != null) {
            stepCounterInterface.forceTrigger();
            handler.postDelayed(updateTask, updateIntervalInMilliseconds);

            stepCounterInterface.stop();

            handler.removeCallbacksAndMessages(null);
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(getAlarmIntent());

            try {
                unregisterReceiver(alarmBroadcastReceiver);
            } catch (Exception e) {
                Log.e("Not registered", e);
            }

            return true;
        }

        return false;
    }

    /**
     * Publishes the instance, builds the counter and, when one exists, binds the check-in sync
     * service and listens for the three settings actions.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        // Builds the counter from the stored preference; each branch of setupStepCounterInterface
        // creates a new object.
        setupStepCounterInterface(SharedPreferencesHelper.getUseGoogleFit());

        if (stepCounterInterface != null) {
            checkInSyncServiceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    // A binder from the same process is used directly; any other binder is wrapped
                    // by the AIDL stub as a proxy.
                    if (service instanceof CheckInsSyncServiceBinder) {
                        checkInsSyncService = (CheckInsSyncServiceBinder) service;
                    } else {
                        checkInsSyncService = ICheckInsSyncService.Stub.asInterface(service);
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    checkInsSyncService = null;

                    if (checkInSyncServiceConnection != null) {
                        bindService(new Intent(StepCounterService.this, CheckInsSyncService.class),
                                checkInSyncServiceConnection,
                                BIND_AUTO_CREATE | BIND_IMPORTANT | BIND_ABOVE_CLIENT);
                    }
                }
            };

            bindService(new Intent(this, CheckInsSyncService.class),
                    checkInSyncServiceConnection,
                    BIND_AUTO_CREATE | BIND_IMPORTANT | BIND_ABOVE_CLIENT);

            // One receiver serves three actions, each registered with its own filter and delivered
            // on the main thread.
            registerAppReceiver(stepOptionsReceiver,
                    new IntentFilter("com.tellalio.android.argus.service_step_counting_toggled"), null);
            registerAppReceiver(stepOptionsReceiver,
                    new IntentFilter("com.tellalio.android.argus.service_step_counting_method_changed"), null);
            registerAppReceiver(stepOptionsReceiver,
                    new IntentFilter("com.tellalio.android.argus.service_step_notification_visibility_changed"), null);
        }
    }

    /**
     * Stops any current counter, then creates the sensor-based counter when the flag is set, or
     * the default one. The last known count is passed to the counters that take one.
     */
    private void setupStepCounterInterface(boolean isGoogleFitEnabled) {
        if (stepCounterInterface != null) {
            stepCounterInterface.stop();
        }

        stepCounterInterface = isGoogleFitEnabled ? new SensorsGoogleFitStepCounter(this, getCurrentStepCount()) : getDefaultStepCounter();
    }

    /**
     * Tried in a fixed order: the Smotion counter, then the platform sensor counter.
     * EmptyStepCounter is returned when neither is supported, so the result is never null.
     */
    private StepCounterInterface getDefaultStepCounter() {
        if (StepCounterSmotion.isSupported(this)) {
            return new StepCounterSmotion(this);
        } else if (StepCounterAndroid.isSupported(this)) {
            return new StepCounterAndroid(this, getCurrentStepCount());
        }

        return new EmptyStepCounter();
    }

    /**
     * A null intent, as delivered on a sticky restart, or a missing extra leaves
     * startedWithNotification false.
     */
    private void initArguments(Intent intent) {
        if (intent != null && intent.hasExtra(START_WITH_STEPS_NOTIFICATION)) {
            this.startedWithNotification = intent.getBooleanExtra(START_WITH_STEPS_NOTIFICATION, false);
        } else {
            this.startedWithNotification = false;
        }
    }

    /**
     * Reads the start arguments, applies a reset or post-boot request, then starts counting. On
     * success the service goes foreground and is sticky; otherwise it stops itself for this start
     * id.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        initArguments(intent);

        // Rebuilt on each start command; the toggle handler and updateNotification use this
        // instance.
        notificationManager = new ArgusNotificationManager(getApplicationContext(), STEP_COUNTER_SERVICE_ID);
        stepCountingEnabled.set(StepSettingsHelper.isStepCountingEnabled());

        Log.i(LOG_TAG, "On start command");

        if (intent != null) {
            boolean shouldClearStepsCount = intent.getBooleanExtra(EXTRA_CLEAR_STEP_COUNTER_DATA, false);
            if (shouldClearStepsCount) {
                Log.i(LOG_TAG, "Clear steps count executed!");

                // Clears the cached spans and all day and span keys under the lock. The
                // last-reading offsets are kept, so the next delta continues from the current
                // counter value, and the next handleDayChange starts a fresh day because the day
                // stamp is gone.
                synchronized (SHARED_PREFERENCES_EDITOR_LOCK) {
                    if (stepSpanDataSortedMap != null) {
                        stepSpanDataSortedMap.clear();
                    }
                    SharedPreferences sharedPrefs = getSharedPreferences();
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    editor.remove(STEPS_TODAY_COUNT_KEY);
                    editor.remove(STEPS_TODAY_STAMP_KEY);
                    editor.remove(STEPS_TODAY_START_TIMESTAMP_KEY);
                    editor.remove(STEPS_TODAY_STEPS_PROFILE_KEY);
                    editor.remove(STEPS_MINUTE_LAST_MEASUREMENT_OFFSET_KEY);
                    editor.remove(STEPS_MINUTE_COUNT_KEY);
                    editor.remove(STEPS_MINUTE_STAMP_KEY);
                    editor.remove(STEPS_MINUTE_START_TIMESTAMP_KEY);
                    editor.apply();
                }
            }

            // Post-boot starts rewrite both offsets with the current reading, so steps from before
            // the restart are not counted again.
            boolean isLaunchedAfterBoot = intent.getBooleanExtra(EXTRA_IS_LAUNCHED_AFTER_BOOT, false);
            if (isLaunchedAfterBoot) {
                onBootCompleted();
            }
        }

        // Foreground is entered only after a successful start, and only shows a notification when
        // the start intent requested one.
        if (startIfPossible()) {
            startForeground();
            return START_STICKY;
        } else {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
    }

    private SharedPreferences getSharedPreferences() {
        return getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Posts the foreground notification only when the start intent asked for it; otherwise this
     * does nothing.
     */
    private void startForeground() {
        if (startedWithNotification) {
            startForeground(STEP_COUNTER_SERVICE_ID, notificationManager.buildForegroundNotification(stepCountingEnabled.get(), getMethodName()));
        }
    }

    private String getMethodName() {
        return stepCounterInterface != null ? stepCounterInterface.getName() : "None";
    }

    /**
     * Alarm entry point. It records the wake time and clears the update gate, so the next
     * updateTask pass waits for the reading that forceTrigger requests.
     */
    private void onServiceUpdate() {
        alarmNanoTimeStart = System.nanoTime();
        atLeastOneUpdateHappened = false;

        if (stepCounterInterface != null) {
            stepCounterInterface.forceTrigger();
        }
    }

    /**
     * Unbinds and clears the connection before stopping, so onServiceDisconnected does not rebind.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        instance = null;

        if (checkInSyncServiceConnection != null) {
            unbindService(checkInSyncServiceConnection);
            checkInSyncServiceConnection = null;
        }

        unregisterReceiver(stepOptionsReceiver);

        // When a counter was running, the service is started again through startStepCounter, which
        // starts it only when counting is supported and the notification setting is on.
        if (stopIfPossible()) {
            restartService();
        }
    }

    private void restartService() {
        startStepCounter(this, false);
    }

    /**
     * Handles a sync result as a pair of today's count and span map; a null result is ignored. A
     * missing count is treated as 0.
     */
    private AsyncStepsUpdater.ActionListener createPostExecuteListener() {
        return (values) -> {
            if (values == null) {
                return;
            }

            int todayStepsCount = values.first != null ? values.first : 0;
            SortedMap<Long, StepSpanData> stepsData = values.second;
            synchronized (SHARED_PREFERENCES_EDITOR_LOCK) {
                SharedPreferences sharedPrefs = getSharedPreferences();
                // The -1 default makes a missing stored count always differ, so the synced count
                // gets written.
                int currentTodayStepsCount = sharedPrefs.getInt(STEPS_TODAY_COUNT_KEY, -1);
                // Only on a mismatch are the count and spans replaced. Equal counts leave the
                // stored spans as they were.
                if (currentTodayStepsCount != todayStepsCount) {
                    Log.i(LOG_TAG, "Fix today step count: " + todayStepsCount);
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    editor.putInt(STEPS_TODAY_COUNT_KEY, todayStepsCount);
                    swapStepsData(editor, stepsData);
                    editor.apply();
                }
            }

            // Clears the gate so updateTask skips until the counter reports again.
            atLeastOneUpdateHappened = false;
        };
    }

    /**
     * Lazily builds the span map on first use, ordered by TimestampComparator, by parsing every
     * stored JSON string. Later calls return the cached map without reading preferences.
     */
    private SortedMap<Long, StepSpanData> getStepsData(SharedPreferences sharedPrefs) {
        if (stepSpanDataSortedMap == null) {
            stepSpanDataSortedMap = new TreeMap<>(new TimestampComparator());
            ObjectMapper objectMapper = ObjectMapperProvider.getSharedJsonInstance();
            Set<String> encodedStepsData = sharedPrefs.getStringSet(STEPS_TODAY_STEPS_PROFILE_KEY, null);
            if (encodedStepsData != null && encodedStepsData.size() > 0) {
                for (String encodedSpanData : encodedStepsData) {
                    try {
                        StepSpanData spanData = objectMapper.readValue(encodedSpanData, StepSpanData.class);
                        // Keyed by end timestamp, so entries sharing an end timestamp leave a
                        // single map entry.
                        stepSpanDataSortedMap.put(spanData.getTimestampOfEnd(), spanData);
                    } catch (Throwable e) {
                        // An entry that fails to parse is logged and skipped; the others still
                        // load.
                        Log.e(LOG_TAG, "Could not parse steps profile!", e);
                    }
                }
            }
        }

        return stepSpanDataSortedMap;
    }

    /**
     * Merges a span into the cached map. An entry with the same end timestamp is replaced by one
     * with the larger count and the earlier start. Example: stored 40 steps from 1,000 to 5,000
     * plus new 55 steps from 2,000 to 5,000 gives 55 steps from 1,000 to 5,000.
     */
    private void addStepsData(SharedPreferences sharedPrefs, StepSpanData stepSpanData) {
        if (stepSpanData != null) {
            SortedMap<Long, StepSpanData> sortedStepsData = getStepsData(sharedPrefs);
            StepSpanData currentSpanData = sortedStepsData.get(stepSpanData.getTimestampOfEnd());
            if (currentSpanData != null) {
                stepSpanData = new StepSpanData(
                        Math.max(stepSpanData.getStepsCountInSpan(), currentSpanData.getStepsCountInSpan()),
                        Math.min(stepSpanData.getTimestampOfStart(), currentSpanData.getTimestampOfStart()),
                        stepSpanData.getTimestampOfEnd()
                );
            }

            sortedStepsData.put(stepSpanData.getTimestampOfEnd(), stepSpanData);

            try {
                String encodedSpanData = ObjectMapperProvider.getSharedJsonInstance().writeValueAsString(stepSpanData);
                // The stored set is copied before adding, because a set returned by getStringSet
                // must not be modified. The new string is added next to the entries already
                // stored.
                Set<String> stepsDataProfiles = sharedPrefs.getStringSet(STEPS_TODAY_STEPS_PROFILE_KEY, null);
                Set<String> stepDataProfilesSet = stepsDataProfiles != null ? new HashSet<>(stepsDataProfiles) : new HashSet<>(256);
                stepDataProfilesSet.add(encodedSpanData);
                synchronized (SHARED_PREFERENCES_EDITOR_LOCK) {
                    sharedPrefs.edit()
                            .putStringSet(STEPS_TODAY_STEPS_PROFILE_KEY, stepDataProfilesSet)
                            .apply();
                }
            } catch (Throwable e) {
                Log.e(LOG_TAG, "Could not encode steps profile!", e);
            }
        }
    }

    /**
     * Makes the given map the cached one and writes its encoded entries into the caller's editor;
     * the caller applies it. A null or empty map removes the key instead. Entries that fail to
     * encode are logged and left out.
     */
    private void swapStepsData(SharedPreferences.Editor editor, SortedMap<Long, StepSpanData> sortedStepsData) {
        stepSpanDataSortedMap = sortedStepsData;
        if (stepSpanDataSortedMap != null && stepSpanDataSortedMap.size() > 0) {
            HashSet<String> encodedSpanDataSet = new HashSet<>(sortedStepsData.size());
            for (StepSpanData stepSpanData : stepSpanDataSortedMap.values()) {
                try {
                    encodedSpanDataSet.add(ObjectMapperProvider.getSharedJsonInstance().writeValueAsString(stepSpanData));
                } catch (Throwable e) {
                    Log.e(LOG_TAG, "Could not encode steps profile!", e);
                }
            }
            editor.putStringSet(STEPS_TODAY_STEPS_PROFILE_KEY, encodedSpanDataSet);
        } else {
            editor.remove(STEPS_TODAY_STEPS_PROFILE_KEY);
        }
    }

    /**
     * Clears the cached map in place and removes the stored set through the caller's editor.
     */
    private void clearStepsData(SharedPreferences.Editor editor) {
        if (stepSpanDataSortedMap != null) {
            stepSpanDataSortedMap.clear();
        }

        editor.remove(STEPS_TODAY_STEPS_PROFILE_KEY);
    }

    /**
     * Closes the 12-minute span when the clock reaches a new bucket; otherwise it reports the
     * running day total. Nothing happens until a day has been started.
     */
    private boolean handleMinuteChange() {
        try {
            SharedPreferences sharedPrefs = getSharedPreferences();
            long timeStampInDays = sharedPrefs.getLong(STEPS_TODAY_STAMP_KEY, 0);
            // handleMinuteChange runs before handleDayChange in each pass, so on a first run this
            // returns and minute handling starts with the next pass.
            if (timeStampInDays == 0) {
                return false;
            }

            // Bucket index of now. Example: 7,200,000 ms divided by 720,000 is bucket 10, so a
            // stored bucket of 9 closes the span.
            long steps_minute_stamp = GregorianCalendar.getInstance(Locale.getDefault()).getTimeInMillis() / STEPS_NODE_INTERVAL;
            long stored_stamp = sharedPrefs.getLong(STEPS_MINUTE_STAMP_KEY, 0);

            // A clock set back moves the stored bucket down to now, so the span continues instead
            // of staying shut until the clock catches up.
            if (steps_minute_stamp < stored_stamp) {
                synchronized (SHARED_PREFERENCES_EDITOR_LOCK) {
                    sharedPrefs.edit().putLong(STEPS_MINUTE_STAMP_KEY, steps_minute_stamp).apply();
                }
                stored_stamp = steps_minute_stamp;
            }

            if (steps_minute_stamp > stored_stamp) {
                final int stepsCountInMinute = sharedPrefs.getInt(STEPS_MINUTE_COUNT_KEY, 0);
                long stepsCountInMinuteStartTimestamp = sharedPrefs.getLong(STEPS_MINUTE_START_TIMESTAMP_KEY, 0);

                long endTimestamp = System.currentTimeMillis();
                StepSpanData stepSpanData = null;
                // Only spans with a positive count below the daily cap are stored. Empty or
                // out-of-range spans still close but add no span entry.
                if (stepsCountInMinute > 0 && stepsCountInMinute < STEPS_COUNT_LIMIT_PER_DAY) {
                    stepSpanData = new StepSpanData(stepsCountInMinute, stepsCountInMinuteStartTimestamp, endTimestamp);
                    addStepsData(sharedPrefs, stepSpanData);
                }

                final int stepsCountInDay = sharedPrefs.getInt(STEPS_TODAY_COUNT_KEY, 0);

                // The completed-span sync is skipped while the span start or stored bucket is
                // still zero, as after initialization or a day change.
                if (stepsCountInMinuteStartTimestamp != 0 && stored_stamp != 0) {
                    onMinuteMeasurementsCompleted(stepsCountInDay, timeStampInDays, stepSpanData);
                }

                // The next span starts now with a zero count and the new bucket index.
                stepsCountInMinuteStartTimestamp = System.currentTimeMillis();

                synchronized (SHARED_PREFERENCES_EDITOR_LOCK) {
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    editor.putInt(STEPS_MINUTE_COUNT_KEY, 0);
                    editor.putLong(STEPS_MINUTE_START_TIMESTAMP_KEY, stepsCountInMinuteStartTimestamp);
                    editor.putLong(STEPS_MINUTE_STAMP_KEY, steps_minute_stamp);
                    editor.apply();
                }

                return true;
            }

            // Same bucket: the running totals are offered for a throttled sync.
            final int stepsCountInDay = sharedPrefs.getInt(STEPS_TODAY_COUNT_KEY, 0);
            long stepsCountInMinuteStartTimestamp = sharedPrefs.getLong(STEPS_MINUTE_START_TIMESTAMP_KEY, 0);
            onMinuteMeasurementsChanged(stepsCountInDay, timeStampInDays, stored_stamp, stepsCountInMinuteStartTimestamp);

        } catch (Throwable e) {
            Log.e(LOG_TAG, "Could not handle date change!", e);
            return false;
        }

        return false;
    }

    /**
     * Detects a new day by comparing today's day index with the stored one. On a change it reports
     * the finished day, resets day and span state, and starts the new day.
     */
    private boolean handleDayChange() {
        try {
            Calendar calendar = GregorianCalendar.getInstance(Locale.getDefault());
            long timeInMillis = calendar.getTimeInMillis();
            TimeZone timeZone = calendar.getTimeZone();

            long timeStampInDays = countTimeStampInDays(timeInMillis, timeZone);

            SharedPreferences sharedPrefs = getSharedPreferences();
            long stored_stamp = sharedPrefs.getLong(STEPS_TODAY_STAMP_KEY, 0);

            // A clock moved back to an earlier day rewrites the stored index, so the current
            // totals are treated as today's and not reset.
            if (timeStampInDays < stored_stamp) {
                synchronized (SHARED_PREFERENCES_EDITOR_LOCK) {
                    sharedPrefs.edit().putLong(STEPS_TODAY_STAMP_KEY, timeStampInDays).apply();
                }
                stored_stamp = timeStampInDays;
            }

            if (timeStampInDays > stored_stamp) {
                final int stepsCountInDay = sharedPrefs.getInt(STEPS_TODAY_COUNT_KEY, 0);
                long stepsCountInDayStartTimestamp = sharedPrefs.getLong(STEPS_TODAY_START_TIMESTAMP_KEY, 0);
                SortedMap<Long, StepSpanData> sortedStepsProfileValues = getStepsData(sharedPrefs);

                long endTimeStamp = System.currentTimeMillis();

                // The finished-day sync is skipped on the first run, when no day index or start
                // time has been stored yet.
                if (stepsCountInDayStartTimestamp != 0 && stored_stamp != 0) {
                    onDayMeasurementsCompleted(stepsCountInDay, stored_stamp, stepsCountInDayStartTimestamp, endTimeStamp, sortedStepsProfileValues);
                }

                stepsCountInDayStartTimestamp = System.currentTimeMillis();
                synchronized (SHARED_PREFERENCES_EDITOR_LOCK) {
                    Log.i(LOG_TAG, "Day changed!");
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    editor.putInt(STEPS_TODAY_COUNT_KEY, 0);
                    editor.putLong(STEPS_TODAY_START_TIMESTAMP_KEY, stepsCountInDayStartTimestamp);
                    editor.putLong(STEPS_TODAY_STAMP_KEY, timeStampInDays);
                    clearStepsData(editor);
                    editor.putInt(STEPS_MINUTE_COUNT_KEY, 0);
                    editor.putLong(STEPS_MINUTE_START_TIMESTAMP_KEY, stepsCountInDayStartTimestamp);
                    // A zero bucket makes the next handleMinuteChange see a new bucket but skip
                    // the completed-span sync, since its stored bucket is 0.
                    editor.putLong(STEPS_MINUTE_STAMP_KEY, 0);
                    editor.apply();
                }

                // Runs after the reset is applied: sends a zero-step check-in for the new day and
                // inserts the calories check-in.
                onDayMeasurementsStarted(0, timeStampInDays, stepsCountInDayStartTimestamp);

                return true;
            }

        } catch (Throwable e) {
            Log.e(LOG_TAG, "Could not handle date change!", e);
            return false;
        }

        return false;
    }

    /**
     * A failure from the remote profile lookup is logged and does not undo the started day.
     */
    protected void onDayMeasurementsStarted(int stepCount, long timestampInDays, long timestamp) {
        syncCheckIn(0, timestampInDays, timestamp, timestamp, null, true);
        try {
            addCaloriesTile();
        } catch (RemoteException e) {
            Log.e(LOG_TAG, "Error while adding calories tile to timeline!", e);
        }
    }

    protected void onDayMeasurementsCompleted(int stepCount, long timestampInDays, long timestampOfStart, long timestampOfEnd, SortedMap<Long, StepSpanData> sortedStepsProfileValues) {
        syncCheckIn(stepCount, timestampInDays, timestampOfStart, timestampOfEnd, sortedStepsProfileValues, false);
    }

    /**
     * Records the sync time first, so the 30 s throttle counts from the request. The values go to
     * StepsCheckInSyncer.Default together with a listener that applies the returned count and
     * spans.
     */
    private void syncCheckIn(int stepCount, long timestampInDays, long timestampOfStart, long timestampOfEnd, SortedMap<Long, StepSpanData> sortedStepsProfileValues, boolean isSyncNewCheckInNeeded) {
        this.lastCheckInSyncTimestamp = System.currentTimeMillis();
        new StepsCheckInSyncer.Default(this, checkInsSyncService).sync(
                timestampInDays,
                timestampOfStart,
                timestampOfEnd,
                stepCount,
                sortedStepsProfileValues,
                isSyncNewCheckInNeeded,
                createPostExecuteListener()
        );
    }

    /**
     * Of its arguments, only stepCount and timestampInDays are used; the span runs from the stored
     * day start, or from now when none is stored, for one interval. Syncs only once more than
     * 30,000 ms have passed since the last sync; the initial 0 lets the first call sync.
     */
    protected void onMinuteMeasurementsChanged(int stepCount, long timestampInDays, long timestampOfStart, long timestampOfEnd) {
        long timeFromLastSync = lastCheckInSyncTimestamp + 30000L;

        if (timeFromLastSync < System.currentTimeMillis()) {
            SharedPreferences sharedPrefs = getSharedPreferences();
            long currentTimeStampInMilis = sharedPrefs.getLong(STEPS_TODAY_START_TIMESTAMP_KEY, 0);
            if (currentTimeStampInMilis == 0) {
                currentTimeStampInMilis = System.currentTimeMillis();
            }

            SortedMap<Long, StepSpanData> sortedStepsProfileValues = getStepsData(sharedPrefs);
            syncCheckIn(stepCount, timestampInDays, currentTimeStampInMilis, currentTimeStampInMilis + STEPS_NODE_INTERVAL, sortedStepsProfileValues, true);
        }
    }

    /**
     * Syncs the day total from the stored day start to the closed span's end, or to one interval
     * after the start when no span was recorded.
     */
    protected void onMinuteMeasurementsCompleted(int stepCount, long timestampInDays, StepSpanData stepSpanData) {
        SharedPreferences sharedPrefs = getSharedPreferences();
        long currentTimeStampInMilis = sharedPrefs.getLong(STEPS_TODAY_START_TIMESTAMP_KEY, 0);
        if (currentTimeStampInMilis == 0) {
            currentTimeStampInMilis = System.currentTimeMillis();
        }

        SortedMap<Long, StepSpanData> sortedStepsProfileValues = getStepsData(sharedPrefs);
        syncCheckIn(stepCount, timestampInDays, currentTimeStampInMilis, stepSpanData != null ? stepSpanData.getTimestampOfEnd() : currentTimeStampInMilis + STEPS_NODE_INTERVAL, sortedStepsProfileValues, true);
    }

    /**
     * Builds a "calories" check-in dated one day before its own timestamp. Its basal calories are
     * the resting-rate calories over a full 86,400,000 ms day for the user profile.
     */
    private void addCaloriesTile() throws RemoteException {
        CheckIn checkInForSleep = new CheckIn("calories");
        UserProfile userProfile = checkInsSyncService.getUserProfile();
        float met = StepsStatisticsCalculator.computeMetFromStepsFrequency(0, userProfile);
        Float BMRCaloriesPerDay = CheckInCaloriesStatisticsCalculator.computeCaloriesFromSpan(userProfile, met, 0, 86400000L);
        checkInForSleep.setTimestamp(DateUtils.addDays(new Date(checkInForSleep.getTimeStamp()), -1).getTime());
        checkInForSleep.setBasalCalories(BMRCaloriesPerDay);
        CheckinSyncServiceAPI.insertCheckin(this, checkInForSleep);
    }

    /**
     * Sets both last-reading offsets to the current reading, so the first delta after a restart
     * starts from it. Does nothing when there is no counter.
     */
    public void onBootCompleted() {
        if (stepCounterInterface == null){
            return;
        }
        Log.i(LOG_TAG, "onBootCompleted!");

        SharedPreferences sharedPrefs = getSharedPreferences();
        synchronized (SHARED_PREFERENCES_EDITOR_LOCK) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            long currentStepCount = currentStepsCount;
            editor.putLong(STEPS_TODAY_LAST_MEASUREMENT_OFFSET_KEY, currentStepCount);
            editor.putLong(STEPS_MINUTE_LAST_MEASUREMENT_OFFSET_KEY, currentStepCount);
            editor.apply();
        }
    }

    /**
     * Polling loop. It runs only after a fresh reading, applies deltas before any rollover so
     * steps read before a boundary count toward the closing span and day, then broadcasts totals
     * and calories.
     */
    private Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            try {
                // Skipped while the flag is false; it is cleared by the alarm and by a sync result.
                if (hasAtLeastOneUpdateHappened()) {
                    synchronized (SHARED_PREFERENCES_EDITOR_LOCK) {
                        long currentStepsCount = getCurrentStepCount();
                        handleDaysDelta(currentStepsCount);
                        handleMinutesDelta(currentStepsCount);
                        handleMinuteChange();
                        handleDayChange();

                        long timeStamp = System.currentTimeMillis();

                        // With a 5,000 ms poll and a 1,000 ms threshold, this passes on almost
                        // every run; it only blocks reruns within one second, such as after a
                        // clock jump.
                        if (shouldSaveStepsData(timeStamp)) {
                            lastUpdateTimestamp = timeStamp;

                            SharedPreferences sharedPrefs = getSharedPreferences();
                            int stepsCountToday = sharedPrefs.getInt(StepCounterService.STEPS_TODAY_COUNT_KEY, 0);
                            long stepsCountTodayStamp = sharedPrefs.getLong(StepCounterService.STEPS_TODAY_STAMP_KEY, 0);
                            long stepsCountTodayStartTimestamp = sharedPrefs.getLong(StepCounterService.STEPS_TODAY_START_TIMESTAMP_KEY, 0);
                            ICheckInsSyncService checkInsSyncService = StepCounterService.this.checkInsSyncService;
                            UserProfile userProfile = getUserProfile(checkInsSyncService);
                            SortedMap<Long, StepSpanData> sortedStepsProfileValues = getStepsData(sharedPrefs);
                            float averageWalkCaloriesInDay = 0;
                            // MET at zero step frequency is the resting baseline.
                            // BMRCaloriesPerDay is the calories at that rate over 86,400,000 ms.
                            float met = StepsStatisticsCalculator.computeMetFromStepsFrequency(0, userProfile);
                            Float BMRCaloriesPerDay = CheckInCaloriesStatisticsCalculator.computeCaloriesFromSpan(userProfile, met, 0, 86400000L);
                            int stepsCountInDay = 0;

                            // Steps not covered by a span are credited from the day start, or from
                            // the last span's end when spans exist, up to now.
                            long timeStampDelta = stepsCountTodayStartTimestamp;

                            if (sortedStepsProfileValues != null && !sortedStepsProfileValues.isEmpty()) {
                                for (Map.Entry<Long, StepSpanData> stepSpanDataEntry : sortedStepsProfileValues.entrySet()) {
                                    int stepsCount = stepSpanDataEntry.getValue().getStepsCountInSpan();
                                    stepsCountInDay += stepsCount;

                                    //When stepsCount is 0 or negative it doesn't affect average Frequency of Steps.
                                    //also it could give NaN which errors in metabolicEquivalent too.
                                    if (stepsCount < 1) {
                                        continue;
                                    }

                                    float stepsFrequency = StepsStatisticsCalculator.computeStepsFrequency(stepsCount, stepSpanDataEntry.getValue().getTimestampOfStart(), stepSpanDataEntry.getValue().getTimestampOfEnd());
                                    Float caloriesPerSpan = CheckInCaloriesStatisticsCalculator.computeCaloriesFromSpan(userProfile, met, stepSpanDataEntry.getValue().getTimestampOfStart(), stepSpanDataEntry.getValue().getTimestampOfEnd());
                                    if (caloriesPerSpan != null) {
                                        averageWalkCaloriesInDay = incrementWalkingCalories(stepSpanDataEntry.getValue().getTimestampOfEnd(), averageWalkCaloriesInDay, userProfile, stepSpanDataEntry.getValue().getTimestampOfStart(), stepsFrequency, caloriesPerSpan);
                                    }
                                }
                                Long lastKey = sortedStepsProfileValues.lastKey();
                                StepSpanData stepSpanData = sortedStepsProfileValues.get(lastKey);
                                timeStampDelta = stepSpanData.getTimestampOfEnd();
                            }

                            // Counted steps that no span covers are treated as one more span.
                            // Example: spans totalling 800 with a day count of 1,000 give 200
                            // steps from the last span end to now.
                            if (stepsCountInDay < stepsCountToday) {
                                stepsCountInDay = stepsCountToday - stepsCountInDay;

                                if (stepsCountInDay > 0) {
                                    float stepsFrequency = StepsStatisticsCalculator.computeStepsFrequency(stepsCountInDay, timeStampDelta, timeStamp);
                                    Float caloriesPerSpan = CheckInCaloriesStatisticsCalculator.computeCaloriesFromSpan(userProfile, met, timeStampDelta, timeStamp);
                                    if (caloriesPerSpan != null) {
                                        averageWalkCaloriesInDay = incrementWalkingCalories(timeStamp, averageWalkCaloriesInDay, userProfile, timeStampDelta, stepsFrequency, caloriesPerSpan);
                                    }
                                }
                            }

                            sendStepsBroadcast(timeStamp, stepsCountToday, stepsCountTodayStamp, stepsCountTodayStartTimestamp, averageWalkCaloriesInDay, BMRCaloriesPerDay, userProfile);
                            updateNotification();
                        }
                    }

                    // Logs, once per alarm, how long it took from the alarm firing to a processed
                    // reading.
                    if (alarmNanoTimeStart >= 0) {
                        final long nanoTime = System.nanoTime() - alarmNanoTimeStart;
                        Log.i(LOG_TAG, "Step counter update happened after " + nanoTime + " ns after wake up via alarm manager!");
                        alarmNanoTimeStart = -1;
                    }
                }
            } catch (Throwable e) {
                Log.e(LOG_TAG, "Could not update step counter data!", e);
            } finally {
                // Reposted in every case, including skipped passes and failures, so the loop keeps
                // running until stopIfPossible or startIfPossible removes the handler posts.
                handler.postDelayed(this, updateIntervalInMilliseconds);
            }
        }
    };

    /**
     * Shown only when counting is enabled and the settings allow the notification.
     */
    private void updateNotification() {
        boolean showStepCountingNotification = StepSettingsHelper.isStepCountingNotificationEnabled();

        if (stepCountingEnabled.get() && showStepCountingNotification) {
            notificationManager.showActiveStepsNotification(getMethodName());
        }
    }

    /**
     * True once at least 1,000 ms separate now from the last pass; the absolute value also lets a
     * clock moved back pass.
     */
    private boolean shouldSaveStepsData(long timeStamp) {
        return Math.abs(timeStamp - lastUpdateTimestamp) >= 1000L;
    }

    /**
     * Adds the calories a span burns above the resting rate. MET comes from the span's step
     * frequency, and the resting calories for the same span are subtracted, clamped at 0. Example:
     * 12.0 walking minus 3.0 resting adds 9.0; walking below resting adds nothing.
     */
    private float incrementWalkingCalories(long timeStamp, float averageWalkCaloriesInDay, UserProfile userProfile, long timeStampDelta, float stepsFrequency, Float caloriesPerSpan) {
        float currentMet = StepsStatisticsCalculator.computeMetFromStepsFrequency(stepsFrequency, userProfile);
        float finalSpanCalories = 0;

        Float caloriesPerTimestampDelta = CheckInCaloriesStatisticsCalculator.computeCaloriesFromSpan(userProfile, currentMet, timeStampDelta, timeStamp);
        if (caloriesPerTimestampDelta != null) {
            finalSpanCalories += Math.max((caloriesPerTimestampDelta -= caloriesPerSpan), 0);
        }
        averageWalkCaloriesInDay += finalSpanCalories;

        return averageWalkCaloriesInDay;
    }

    /**
     * Adds the change since the last span reading to the span count. A reading below the stored
     * one, as after a counter reset, gives a negative delta clamped to 0, and the offset moves to
     * the new reading.
     */
    private void handleMinutesDelta(long currentStepsCount) {
        int deltaFromLastMinutesMeasurement = countMinutesStepsDeltaFromLastMeasurement(currentStepsCount);
        deltaFromLastMinutesMeasurement = Math.max(deltaFromLastMinutesMeasurement, 0);
        updateMinutesStepsLastMeasurement(currentStepsCount);

        addDeltaToMinutesStepCount(deltaFromLastMinutesMeasurement);
    }

    /**
     * Same as handleMinutesDelta for the day total. Example: offset 1,000 and reading 1,040 add
     * 40; a reading of 5 gives -995, adds 0 and stores 5 as the new offset.
     */
    private void handleDaysDelta(long currentStepsCount) {
        int deltaFromLastDaysMeasurement = countDaysStepsDeltaFromLastMeasurement(currentStepsCount);
        deltaFromLastDaysMeasurement = Math.max(deltaFromLastDaysMeasurement, 0);
        updateDaysStepsLastMeasurement(currentStepsCount);

        addDeltaToDaysStepCount(deltaFromLastDaysMeasurement);
    }

    /**
     * Sends today's count, day index, time, active duration and distance; calorie extras are added
     * only when the resting estimate exists. A ping goes out at most every 5 minutes.
     */
    private void sendStepsBroadcast(long timestamp, int stepsCountToday, long stepsCountTodayStamp, long stepsCountTodayStartTimestamp, float walkCaloriesInDay, Float BMRCaloriesPerDay, UserProfile userProfile) {
        Intent intent = new Intent(BROADCAST_STEPS_COUNT_ACTION);

        Bundle extras = new Bundle();
        extras.putInt(EXTRA_KEY_STEPS_COUNT, stepsCountToday);
        extras.putLong(EXTRA_KEY_DAY, stepsCountTodayStamp);
        extras.putLong(EXTRA_KEY_TIMESTAMP, timestamp);

        // Seconds since the day started. Example: 3,600,000 ms after the start gives 3600.0.
        double activeDurationInSeconds = calculateStepsBroadcastActiveDuration(timestamp, stepsCountTodayStartTimestamp);
        extras.putDouble(EXTRA_KEY_ACTIVE_DURATION, activeDurationInSeconds);

        if (BMRCaloriesPerDay != null) {
            // The total is resting calories for the whole day plus the walking surplus.
            extras.putFloat(EXTRA_KEY_CALORIES, BMRCaloriesPerDay + walkCaloriesInDay);
            extras.putFloat(EXTRA_KEY_WALK_CALORIES, walkCaloriesInDay);
        }

        if (shouldSendStepsPing(timestamp)) {
            try {
                sendStepsPing(timestamp, stepsCountToday, stepsCountTodayStamp);
            } catch (RemoteException e) {
                Log.w(LOG_TAG, "Problem while sending steps ping!", e);
            }
        }

        float distance = StepsStatisticsCalculator.computeDistance(userProfile, stepsCountToday, activeDurationInSeconds);
        extras.putFloat(EXTRA_KEY_DISTANCE, distance);

        intent.putExtras(extras);
        sendBroadcast(intent, BROADCAST_STEPS_COUNT_PERMISSION);
    }

    /**
     * Pings once 300,000 ms (5 minutes) separate now from the last ping; the absolute value also
     * lets a clock moved back pass.
     */
    private boolean shouldSendStepsPing(long currentTimestamp) {
        final long delay = Math.abs(currentTimestamp - lastPingTimestamp);
        return delay >= 300000L;
    }

    private double calculateStepsBroadcastActiveDuration(long timestamp, long stepsCountTodayStartTimestamp) {
        return (timestamp - stepsCountTodayStartTimestamp) / 1000.0;
    }

    /**
     * Returns null when the sync service is not bound or the remote call fails; calculations
     * downstream receive that null.
     */
    private UserProfile getUserProfile(ICheckInsSyncService checkInsSyncService) {
        UserProfile userProfile = null;
        try {
            userProfile = checkInsSyncService != null ? checkInsSyncService.getUserProfile() : null;
        } catch (RemoteException e) {
           Log.w(LOG_TAG, "Could not get user profile!", e);
        }
        return userProfile;
    }

    /**
     * Returns without pinging or updating the ping time when the service is unbound or has no
     * session, so the next eligible pass tries again.
     */
    private void sendStepsPing(long timestamp, int stepsCountToday, long stepsCountTodayStamp) throws RemoteException {

        ICheckInsSyncService checkInsSyncService = this.checkInsSyncService;
        if (checkInsSyncService == null) {                                                      // return without throwing anything if the service is not bound
            return;
        }
        if (checkInsSyncService.getSession() == null) {                                         // return without throwing anything if the user is not logged in
            return;
        }

        Calendar timestampCalendar = GregorianCalendar.getInstance(Locale.getDefault());
        timestampCalendar.setTimeInMillis(timestamp);
        TimeZone timestampTimeZone = timestampCalendar.getTimeZone();
        // UTC offset in hours. Example: an offset of 19,800,000 ms gives 5.5.
        double timezoneDelta = timestampTimeZone.getOffset(timestamp) / (60.0 * 60 * 1000);

        this.checkInsSyncService.sendStepsPing(stepsCountToday, stepsCountTodayStamp, timestamp, timezoneDelta);
        // Updated only after the remote call returns; a thrown RemoteException leaves it, so the
        // ping is retried.
        this.lastPingTimestamp = timestamp;
    }

    /**
     * The stored offset defaults to the current reading, so the very first pass yields a delta of
     * 0. The long difference is narrowed to int.
     */
    private int countDaysStepsDeltaFromLastMeasurement(long currentStepsCount) {
        final long lastStepsMeasurement = getSharedPreferences().getLong(STEPS_TODAY_LAST_MEASUREMENT_OFFSET_KEY, currentStepsCount);
        return (int) (currentStepsCount - lastStepsMeasurement);
    }

    private void updateDaysStepsLastMeasurement(long steps) {
        SharedPreferences sharedPrefs = getSharedPreferences();
        synchronized (SHARED_PREFERENCES_EDITOR_LOCK) {
            sharedPrefs.edit().putLong(STEPS_TODAY_LAST_MEASUREMENT_OFFSET_KEY, steps).apply();
        }
    }

    /**
     * Adds the delta to today's stored count, keeps it at least 0 and caps it at the daily limit.
     * Reaching the limit shows a dialog at most once per day index, then stores the capped value.
     */
    private int addDeltaToDaysStepCount(int delta) {
        SharedPreferences sharedPrefs = getSharedPreferences();
        int stepsCountToday = sharedPrefs.getInt(StepCounterService.STEPS_TODAY_COUNT_KEY, 0);
        stepsCountToday += delta;
        stepsCountToday = Math.max(stepsCountToday, 0);

        if (stepsCountToday >= STEPS_COUNT_LIMIT_PER_DAY) {
            long timestampInDays = countTimeStampInDays(System.currentTimeMillis(), null);
            if (stepCounterIssueLimitTimestampInDays == null ||
                    stepCounterIssueLimitTimestampInDays != timestampInDays) {

                stepCounterIssueLimitTimestampInDays = timestampInDays;

                final String message = getString(R.string.dialog_step_counter_known_issue_steps_limit_reached_message);

                StepCounterIssueDialogActivity.start(this, message);
            }

            stepsCountToday = STEPS_COUNT_LIMIT_PER_DAY;
        }

        synchronized (SHARED_PREFERENCES_EDITOR_LOCK) {
            sharedPrefs.edit().putInt(STEPS_TODAY_COUNT_KEY, stepsCountToday).apply();
        }

        return stepsCountToday;
    }

    /**
     * Same as the day version, against the span's last-reading offset.
     */
    private int countMinutesStepsDeltaFromLastMeasurement(long currentStepsCount) {
        final long lastStepsMeasurement = getSharedPreferences().getLong(STEPS_MINUTE_LAST_MEASUREMENT_OFFSET_KEY, currentStepsCount);
        return (int) (currentStepsCount - lastStepsMeasurement);
    }

    private void updateMinutesStepsLastMeasurement(long steps) {
        SharedPreferences sharedPrefs = getSharedPreferences();
        synchronized (SHARED_PREFERENCES_EDITOR_LOCK) {
            sharedPrefs.edit().putLong(STEPS_MINUTE_LAST_MEASUREMENT_OFFSET_KEY, steps).apply();
        }
    }

    /**
     * Adds the delta to the span's stored count, kept at least 0 and without a cap;
     * handleMinuteChange filters the span by the daily limit.
     */
    private int addDeltaToMinutesStepCount(int delta) {
        SharedPreferences sharedPrefs = getSharedPreferences();
        int stepsCountInMinute = sharedPrefs.getInt(STEPS_MINUTE_COUNT_KEY, 0);
        stepsCountInMinute += delta;
        stepsCountInMinute = Math.max(stepsCountInMinute, 0);

        synchronized (SHARED_PREFERENCES_EDITOR_LOCK) {
            sharedPrefs.edit().putInt(STEPS_MINUTE_COUNT_KEY, stepsCountInMinute).apply();
        }

        return stepsCountInMinute;
    }

    /**
     * Launches the service only when counting is supported and the notification setting is on, and
     * it always launches with the notification flag. The result reports support alone, so true can
     * come back without a launch; any exception yields false.
     */
    public static boolean startStepCounter(Context context, boolean isLaunchedAfterBoot) {
        boolean result = false;
        try {
            context = context.getApplicationContext();

            boolean isStepCountingNotificationEnabled = StepSettingsHelper.isStepCountingNotificationEnabled();

            result = isStepCounterSupported(context);
            if (result && isStepCountingNotificationEnabled) {
                Intent intent = new Intent(context, StepCounterService.class);
                intent.putExtra(EXTRA_IS_LAUNCHED_AFTER_BOOT, isLaunchedAfterBoot);
                startServiceWithStepsNotification(context, intent);
            }
        } catch (Throwable e) {
            Log.e(LOG_TAG, "Exception while starting Step Counter Service", e);
        }
        return result;
    }

    /**
     * Checks the three counter types in order and stops at the first that reports support; an
     * exception leaves false.
     */
    public static boolean isStepCounterSupported(Context context) {
        boolean result = false;
        try {
            context = context.getApplicationContext();
            result = SensorsGoogleFitStepCounter.isSupported(context);

            if (!result) {
                result = StepCounterSmotion.isSupported(context);
            }

            if (!result) {
                result = StepCounterAndroid.isSupported(context);
            }
        } catch (Throwable e) {
            Log.e(LOG_TAG, "Exception while starting Step Counter Service", e);
        }
        return result;
    }

    /**
     * Starts the service with the clear flag, so onStartCommand wipes the day and span data before
     * counting on.
     */
    public static void handleResettingStepCounter(Context context) {
        try {
            context = context.getApplicationContext();

            Intent intent = new Intent(context, StepCounterService.class);
            intent.putExtra(EXTRA_CLEAR_STEP_COUNTER_DATA, true);
            startServiceWithStepsNotification(context, intent);
        } catch (Throwable e) {
            Log.e(LOG_TAG, "Exception while resetting Step Counter Service", e);
        }
    }

    /**
     * The notification flag makes onStartCommand post the foreground notification. From Android O
     * on, a service started with startForegroundService must call startForeground soon after
     * starting, which that flag allows.
     */
    private static void startServiceWithStepsNotification(Context context, Intent intent) {
        intent.putExtra(START_WITH_STEPS_NOTIFICATION, true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
