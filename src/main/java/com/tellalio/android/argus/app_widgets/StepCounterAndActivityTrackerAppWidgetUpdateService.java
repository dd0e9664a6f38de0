/*
 * Keeps the home-screen widgets of one widget provider redrawn every 500 ms while the display is
 * on. Each widget shows either a live activity-tracker page (title, duration, distance,
 * pause/resume and finish buttons) or a step-count page with a progress ring. onStartCommand
 * registers two broadcast receivers that cache the latest step metrics and the latest tracker
 * state and check-in in fields, binds the check-ins sync service when the widget permissions are
 * granted, and posts the first update message. The handler then calls updateAppWidgetsLayouts,
 * which reads those cached fields. Once the display turns off, the handler unbinds the sync
 * service and stops the service with the last recorded start id. Both receivers are registered on
 * the same handler that runs the update loop, so the cached fields are only read and written on
 * that handler's thread.
 */
package com.tellalio.android.argus.app_widgets;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.PowerManager;
import android.view.Display;
import android.view.WindowManager;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncServiceBinder;
import com.tellalio.android.argus.check_ins.sync.ICheckInsSyncService;
import com.tellalio.android.argus.check_ins.timeline.formatters.DistanceFormatter;
import com.tellalio.android.argus.check_ins.timeline.formatters.DurationFormatter;
import com.tellalio.android.argus.check_ins.timeline.formatters.DynamicDistanceFormatter;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.ParseDeepLinkActivity;
import com.tellalio.android.argus.permissions.Permissions;
import com.tellalio.android.argus.permissions.PermissionsHandler;
import com.tellalio.android.argus.sensor.MotionMonitorService;
import com.tellalio.android.argus.tracking.steps.StepCounterService;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ObjectMapperProvider;
import com.tellalio.android.argus.utils.TextUtils;
import com.fasterxml.jackson.databind.ObjectMapper;

public class StepCounterAndActivityTrackerAppWidgetUpdateService extends Service {

    /**
     * Messages
     */

    private static final int MESSAGE_WHAT_UPDATE_WIDGET = 0;

    /**
     * Update time interval for app widget
     */

    private static final int WIDGET_UPDATE_TIME_INTERVAL = 500;
    private static final String LOG_TAG = "StepCounterAndActivityTrackerAppWidgetUpdateService";
    /**
     * Shared by every update; the duration page text always goes through this one instance.
     */
    private static final DurationFormatter DURATION_FORMATTER = new DurationFormatter(false);
    /**
     * Distance is only formatted after setUnitsType has been called with the user's units, so the
     * metric units given here never reach the widget text.
     */
    private static final DistanceFormatter DISTANCE_FORMATTER = new DynamicDistanceFormatter(UnitsType.METRIC, true);

    /**
     * Start id of the most recent onStartCommand. It is null before the first start and after the
     * screen-off branch has stopped the service, and the next start uses that null to tell a fresh
     * run from a repeated start.
     */
    private Integer serviceRunId;
    /**
     * Guards registerReceiver and unregisterReceiver so each receiver is registered at most once
     * and unregistered only while registered.
     */
    private boolean receiversRegistered;

    /**
     * Non-null from the time a bind is requested until it is unbound; the disconnect callback
     * rebinds only while this is still set.
     */
    private ServiceConnection checkInsSyncServiceConnection;
    /**
     * Set only once onServiceConnected delivers the binder, so it can be null while the connection
     * field is already set.
     */
    private ICheckInsSyncService checkInsSyncService;

    /**
     * Last profile delivered by the repository callback; it keeps that value between updates and
     * decides whether distance is shown.
     */
    private UserProfile userProfile;
    /**
     * Last check-in decoded from a tracker broadcast; together with the state below it selects the
     * tracker page.
     */
    private CheckIn lastReceivedActivityTrackerCheckIn;
    private MotionMonitorService.State lastReceivedActivityTrackerState;
    /**
     * Null until the first step broadcast arrives, in which case the step page shows 0.
     */
    private StepCounterMetrics lastReceivedStepCounterMetrics;
    /**
     * The drawing objects below are created lazily by progressBitmap and reused on every later
     * call.
     */
    private RectF goalBitmapRect;
    private RectF goalProgressRect;
    private Bitmap goalBitmap;
    private Paint goalProgressPaint;
    private Paint goalRingPaint;
    private Canvas canvas;

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Clearing the pending update and sending a fresh one below happens on every start, so
        // repeated starts never leave more than one 500 ms chain running.
        super.onStartCommand(intent, flags, startId);

        // A repeated start while a run is still active: the current start has already been
        // delivered, so stopSelf with the older id does not stop the service, and the receivers
        // registered by that run stay in place.
        if (serviceRunId != null) {
            stopSelf(serviceRunId);
        } else {
            if (!receiversRegistered) {
                // Senders must hold the permission of the same name as the action, and onReceive
                // runs on the handler's thread rather than the default main-looper dispatch.
                registerReceiver(
                    stepCounterBroadcastReceiver,
                    new IntentFilter("com.cyvoria.glucosebuddyfree.intents.STEPS_COUNT_CHANGED"),
                    "com.cyvoria.glucosebuddyfree.intents.STEPS_COUNT_CHANGED",
                    handler
                );
                registerReceiver(
                    activityTrackerBroadcastReceiver,
                    new IntentFilter("com.cyvoria.glucosebuddyfree.intents.ACTIVITY_TRACKER_STATE_CHANGED"),
                    "com.cyvoria.glucosebuddyfree.intents.ACTIVITY_TRACKER_STATE_CHANGED",
                    handler
                );
                receiversRegistered = true;
            }
        }
        // Stored so the screen-off branch of the handler can stop the service with the id of this
        // start.
        serviceRunId = Integer.valueOf(startId);

        handler.removeMessages(MESSAGE_WHAT_UPDATE_WIDGET);
        handler.sendEmptyMessage(MESSAGE_WHAT_UPDATE_WIDGET);

        // Binds once per run and only with permissions. After the screen-off branch clears the
        // connection, the next start builds a new one.
        if (hasPermissions() && checkInsSyncServiceConnection == null) {
            checkInsSyncServiceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(final ComponentName name, final IBinder service) {
                    // Converts the raw binder into the interface; from here on, updates may try to
                    // refresh the user profile.
                    checkInsSyncService = CheckInsSyncServiceBinder.asInterface(service);
                }

                @Override
                public void onServiceDisconnected(final ComponentName name) {
                    checkInsSyncService = null;

                    // Null here means onDestroy or the screen-off branch already unbound on
                    // purpose, so no rebind happens then; otherwise the same connection is bound
                    // again.
                    if (checkInsSyncServiceConnection != null) {
                        bindService(
                                new Intent(StepCounterAndActivityTrackerAppWidgetUpdateService.this, CheckInsSyncService.class),
                                checkInsSyncServiceConnection,
                                BIND_IMPORTANT |
                                        BIND_ABOVE_CLIENT |
                                        BIND_AUTO_CREATE
                        );
                    }
                }
            };

            // BIND_AUTO_CREATE starts the sync service if it is not running, and the other two
            // flags raise its priority relative to this client.
            bindService(
                new Intent(StepCounterAndActivityTrackerAppWidgetUpdateService.this, CheckInsSyncService.class),
                checkInsSyncServiceConnection,
                BIND_IMPORTANT |
                    BIND_ABOVE_CLIENT |
                    BIND_AUTO_CREATE
            );
        }

        // START_STICKY asks the system to recreate the service after it is killed, and a recreated
        // instance starts again from a null serviceRunId.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(final Intent intent) {
        // Start-only service; it cannot be bound.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops the update chain first so no handler callback redraws widgets or calls stopSelf
        // during teardown.
        handler.removeMessages(MESSAGE_WHAT_UPDATE_WIDGET);

        // Unregistering a receiver that is not registered throws IllegalArgumentException, so the
        // flag is checked and reset.
        if (receiversRegistered) {
            unregisterReceiver(activityTrackerBroadcastReceiver);
            unregisterReceiver(stepCounterBroadcastReceiver);
            receiversRegistered = false;
        }

        // An unbind failure is only logged. The fields are still cleared so later updates stop
        // using the service and the disconnect callback does not rebind.
        if (checkInsSyncServiceConnection != null) {
            try {
                unbindService(checkInsSyncServiceConnection);
            } catch (final Throwable t) {
                Log.w(LOG_TAG, "Should not happen!", t);
            }
            checkInsSyncServiceConnection = null;
            checkInsSyncService = null;
        }
    }

    /**
     * Rebuilds every placed widget of this provider from the cached broadcast data. View-flipper
     * child 1 is the tracker page and child 0 is the step page, and each widget gets the page for
     * the current state.
     */
    private void updateAppWidgetsLayouts() {
        final boolean stepCounterSupported = StepCounterService.isStepCounterSupported(this);
        final ComponentName appWidgetComponentName = new ComponentName(
            StepCounterAndActivityTrackerAppWidgetUpdateService.this,
            StepCounterAndActivityTrackerAppWidgetProvider.class
        );
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        // No placed widgets gives an empty array, and the loop then pushes nothing.
        final int[] appWidgetIds = appWidgetManager.getAppWidgetIds(appWidgetComponentName);

        for (final int appWidgetId : appWidgetIds) {
            // A new RemoteViews for each widget id, so actions set for one widget never carry over
            // to the next.
            final RemoteViews remoteViews = new RemoteViews(
                getPackageName(), R.layout.app_widget_step_counter_and_activity_tracker
            );

            // The tracker page is shown only when the state is known, is neither IDLE nor
            // STOPPING, and a check-in has been cached. A null state, including one that failed to
            // parse, falls through to the step page.
            if (lastReceivedActivityTrackerState != null &&
                    lastReceivedActivityTrackerState != MotionMonitorService.State.IDLE &&
                    lastReceivedActivityTrackerState != MotionMonitorService.State.STOPPING &&
                    lastReceivedActivityTrackerCheckIn != null) {
                ActivityDefinition activityDefinition = ActivityDefinitionsProvider.getInstance()
                        .getActivityForType(
                                lastReceivedActivityTrackerCheckIn.getType(),
                                lastReceivedActivityTrackerCheckIn.getSubtype()
                        );
                // Unknown type and subtype pair: the running definition is used instead. It may
                // still be null, so every later use of activityDefinition checks for null.
                if (activityDefinition == null) {
                    activityDefinition = ActivityDefinitionsProvider.getInstance()
                            .getActivityForType(
                                    "activity",
                                    "running"
                            );
                }
                // Any failure in looking up or calling the method is caught and logged, and the
                // page is still filled in, just without the tint. The tint is the definition's
                // icon color, or black when there is no definition.
                try {
                    // Tints the tracker container background; the method is looked up reflectively
                    RemoteViews.class.getMethod(
                        "setDrawableParameters",
                        new Class[] { int.class, boolean.class, int.class, int.class, PorterDuff.Mode.class, int.class }
                    ).invoke(
                        remoteViews,
                        R.id.container_activity_tracker,
                        Boolean.valueOf(true),
                        Integer.valueOf(-1),
                        activityDefinition != null ? Integer.valueOf(activityDefinition.getIconColor()) : Integer.valueOf(Color.BLACK),
                        PorterDuff.Mode.MULTIPLY,
                        Integer.valueOf(-1)
                    );
                } catch (final Throwable t) {
                    Log.e(LOG_TAG, "Could not setup remoteView drawable background color!", t);
                }

                // The duration prefers active duration and falls back to total duration. For
                // example, active null and duration 125 give 125, and both null give 0.
                Double durationValue = null;

                if (lastReceivedActivityTrackerCheckIn.getActiveDuration() != null) {
                    durationValue = Double.valueOf(lastReceivedActivityTrackerCheckIn.getActiveDuration().doubleValue());
                } else if (lastReceivedActivityTrackerCheckIn.getDuration() != null &&
                    lastReceivedActivityTrackerCheckIn.getDuration() != null) {
                    durationValue = Double.valueOf(lastReceivedActivityTrackerCheckIn.getDuration().doubleValue());
                }
                if (durationValue == null) {
                    durationValue = Double.valueOf(0);
                }

                Double distanceValue = null;

                // Distance is read as a float and widened to double, and a missing distance
                // becomes 0.
                if (lastReceivedActivityTrackerCheckIn.getDistance() != null) {
                    distanceValue = Double.valueOf(lastReceivedActivityTrackerCheckIn.getDistance().floatValue());
                }
                if (distanceValue == null) {
                    distanceValue = Double.valueOf(0);
                }

                remoteViews.setTextViewText(R.id.text_view_activity_duration, DURATION_FORMATTER.format(durationValue, null));
                // The profile is only requested while the sync service is connected. The callback
                // stores whatever user it is handed into userProfile, so the read below sees the
                // latest stored value, which may come from an earlier update.
                if (checkInsSyncService != null) {
                    try {
                        TestProfileRepositoryImpl.INSTANCE.getUser()
                                .subscribe((user, throwable) -> userProfile = user);

                    } catch (final Throwable t) {
                        Log.w(LOG_TAG, "Could not get user profile from sync service!", t);
                    }
                }
                // Local copy, so the null check and setUnitsType/format use the same profile even
                // if the callback replaces the field meanwhile.
                final UserProfile profile = userProfile;
                // Without a profile the units are unknown, so the distance text is cleared instead
                // of being formatted.
                if (profile != null) {
                    DISTANCE_FORMATTER.setUnitsType(profile.getUnitsOrDefault());
                    remoteViews.setTextViewText(R.id.text_view_activity_distance, DISTANCE_FORMATTER.format(distanceValue, null));
                } else {
                    remoteViews.setTextViewText(R.id.text_view_activity_distance, null);
                }

                final Intent finishIntent = new Intent(
                        this,
                        ParseDeepLinkActivity.class
                );
                finishIntent.setData(DeepLinkUtils.URI_RECORDER_STOP);
                // Request codes 1, 2 and 0 keep the finish, pause/resume and add PendingIntents
                // separate. FLAG_UPDATE_CURRENT refreshes an existing one in place.
                final PendingIntent finishPendingIntent = PendingIntent.getActivity(
                    this,
                    1,
                    finishIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT
                );
                remoteViews.setOnClickPendingIntent(
                    R.id.image_button_finish,
                    finishPendingIntent
                );

                final int pauseResumeIconResId;
                final int titleColor;
                final String title;
                final Intent pauseResumeIntent = new Intent(
                        this,
                        ParseDeepLinkActivity.class
                );
                // LAUNCHED, LAUNCHING and RESUMING count as running and get a pause button and the
                // normal title color. Every other state that reaches this branch gets a resume
                // button, the error title color and the paused-format title.
                if (lastReceivedActivityTrackerState == MotionMonitorService.State.LAUNCHED ||
                        lastReceivedActivityTrackerState == MotionMonitorService.State.LAUNCHING ||
                        lastReceivedActivityTrackerState == MotionMonitorService.State.RESUMING) {
                    pauseResumeIconResId = R.drawable.icon_pause_small;
                    titleColor = ContextCompat.getColor(this, R.color.app_widget_title);
                    title = activityDefinition != null ? TextUtils.capitalise(activityDefinition.getTitle()) : null;
                    pauseResumeIntent.setData(DeepLinkUtils.URI_RECORDER_PAUSE);
                } else {
                    pauseResumeIconResId = R.drawable.icon_resume_small;
                    titleColor = ContextCompat.getColor(this, R.color.app_widget_title_error);
                    // The capitalised activity title is inserted into the paused format string;
                    // with no definition the title is null and the view shows nothing.
                    title = activityDefinition != null ? getString(
                        R.string.app_widget_activity_tracker_title_paused_format,
                        TextUtils.capitalise(activityDefinition.getTitle())
                    ) : null;
                    pauseResumeIntent.setData(DeepLinkUtils.URI_RECORDER_RESUME);
                }
                // The deep link behind this button flips between pause and resume as the state
                // changes, and each update sets whichever one matches the current state.
                final PendingIntent pauseResumePendingIntent = PendingIntent.getActivity(
                    this,
                    2,
                    pauseResumeIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT
                );
                remoteViews.setTextColor(R.id.text_view_activity_tracker_title, titleColor);
                remoteViews.setTextViewText(R.id.text_view_activity_tracker_title, title);
                remoteViews.setImageViewResource(R.id.image_button_pause_resume_activity_tracker, pauseResumeIconResId);
                remoteViews.setOnClickPendingIntent(
                    R.id.image_button_pause_resume_activity_tracker,
                    pauseResumePendingIntent
                );
                // Shows the tracker page; setDisplayedChild is called by name on the flipper
                // inside the widget process.
                remoteViews.setInt(R.id.view_flipper_root, "setDisplayedChild", 1);
            } else {
                // 0 steps until the first step broadcast arrives.
                final int stepsCount = lastReceivedStepCounterMetrics != null ? lastReceivedStepCounterMetrics.getSteps() : 0;
                final Intent addActivityIntent = new Intent(
                        this,
                        ParseDeepLinkActivity.class
                );

                // Builds the add-check-in deep link with authority checkins and path add, which
                // ParseDeepLinkActivity receives as the intent data.
                final Uri.Builder deepLinkBuilder = new Uri.Builder();
                deepLinkBuilder.scheme("com.cyvoria.glucosebuddyfree");
                deepLinkBuilder.authority("checkins");
                deepLinkBuilder.appendPath("add");
                addActivityIntent.setData(deepLinkBuilder.build());

                final PendingIntent addActivityPendingIntent = PendingIntent.getActivity(
                    this,
                    0, addActivityIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT
                );
                remoteViews.setOnClickPendingIntent(R.id.image_button_add_activity, addActivityPendingIntent);

                // Read once so the steps text and title below describe the same permission state.
                final boolean hasPermissions = hasPermissions();

                // No permission shows the permission title. Permission without step-counter
                // support shows "-". Otherwise the count is shown.
                remoteViews.setTextViewText(
                    R.id.text_view_steps_count,
                    hasPermissions
                            ? stepCounterSupported
                                ? String.valueOf(stepsCount)
                                : "-"
                            : getString(R.string.app_widget_no_permissions_title)
                );
                // The ring fills at 10000 steps. For example, 2500 steps gives 0.25, which is a
                // 90° arc, and 15000 steps is clamped to 1.0, a full ring.
                remoteViews.setImageViewBitmap(
                    R.id.image_view_goal_completion,
                    progressBitmap(Math.min(
                            1.0f,
                            Math.max((float) stepsCount / 10000.0f, 0.0f)
                    ))
                );
                // Same three cases as the count text: a permission message, the not-supported
                // text, or the normal step title.
                remoteViews.setTextViewText(
                    R.id.text_view_step_counter_title,
                    getText(
                        hasPermissions
                                ? stepCounterSupported
                                    ? R.string.app_widget_step_counter_title
                                    : R.string.dialog_step_counter_not_supported
                                : R.string.app_widget_no_permissions_message
                    )
                );

                // Shows the step page.
                remoteViews.setInt(R.id.view_flipper_root, "setDisplayedChild", 0);
            }

            // Checked again for each widget. Without permission, tapping the count or the title
            // sends the permission broadcast built by getPendingSelfIntent.
            if (!hasPermissions()) {
                remoteViews.setOnClickPendingIntent(
                        R.id.text_view_steps_count,
                        getPendingSelfIntent(this, "permission_widget")
                );
                remoteViews.setOnClickPendingIntent(
                        R.id.text_view_step_counter_title,
                        getPendingSelfIntent(this, "permission_widget")
                );
            }

            // Replaces the widget's whole view state with these RemoteViews.
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
    }

    /**
     * Explicit broadcast to WidgetPermissionBroadcastReceiver carrying the given action. Request
     * code 7 and flags 0 mean an existing matching PendingIntent is reused unchanged.
     */
    protected PendingIntent getPendingSelfIntent(Context context, String action) {
        Intent intent = new Intent(context, WidgetPermissionBroadcastReceiver.class);
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, 7, intent, 0);
    }

    private boolean hasPermissions() {
        // Permission state for the WIDGET preset; it gates the sync-service binding, the step page
        // texts and the permission tap targets.
        return PermissionsHandler.hasPermissionsAlready(Permissions.Preset.WIDGET, this);
    }

    /**
     * Draws a full background ring plus a progress arc into one shared bitmap and returns it. The
     * same instance is overwritten on every call, and only the last drawing stays in it.
     */
    private Bitmap progressBitmap(final float progress) {
        // Clamped again so callers passing values outside 0..1 still get a valid sweep.
        final float clampedProgress = Math.min(1.0f, Math.max(progress, 0.0f));

        // Geometry is read from dimension resources once and describes a square bitmap.
        if (goalBitmapRect == null) {
            final int bitmapWidthAndHeight = getResources().getDimensionPixelSize(R.dimen.app_widget_step_counter_goal_view_size);

            goalBitmapRect = new RectF(
                    0.0f,
                    0.0f,
                    (float) bitmapWidthAndHeight,
                    (float) bitmapWidthAndHeight
            );

            final int progressStrokeWidth = getResources().getDimensionPixelOffset(R.dimen.app_widget_step_counter_goal_progress_stroke);
            // The arc's bounds are inset by half the progress stroke so the stroke stays inside
            // the bitmap. For example, a 100 px size with an 8 px stroke gives bounds 4..96.
            final float progressRectOffset = (float) progressStrokeWidth / 2.0f;
            goalProgressRect = new RectF(
                    progressRectOffset,
                    progressRectOffset,
                    (float) bitmapWidthAndHeight - progressRectOffset,
                    (float) bitmapWidthAndHeight - progressRectOffset
            );
        }

        // Recreated when missing or recycled, and the canvas is rebuilt with it so drawing targets
        // the new bitmap.
        if (goalBitmap == null || goalBitmap.isRecycled()) {
            goalBitmap = Bitmap.createBitmap(
                    (int) goalBitmapRect.width(),
                    (int) goalBitmapRect.height(),
                    Bitmap.Config.ARGB_8888
            );
            canvas = new Canvas(goalBitmap);
        }

        if (goalRingPaint == null) {
            goalRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            goalRingPaint.setStyle(Paint.Style.STROKE);
            goalRingPaint.setColor(ContextCompat.getColor(this, R.color.app_widget_step_counter_goal_ring));
            goalRingPaint.setStrokeWidth(getResources().getDimensionPixelOffset(R.dimen.app_widget_step_counter_goal_ring_stroke));
        }

        if (goalProgressPaint == null) {
            goalProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            goalProgressPaint.setStyle(Paint.Style.STROKE);
            goalProgressPaint.setColor(ContextCompat.getColor(this, R.color.app_widget_step_counter_goal_progress));
            goalProgressPaint.setStrokeWidth(getResources().getDimensionPixelOffset(R.dimen.app_widget_step_counter_goal_progress_stroke));
        }

        // The bitmap is reused, so it is cleared to transparent before redrawing; otherwise an
        // earlier, longer arc would remain visible.
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        // The ring radius is the center minus half the ring stroke, truncated to int. For example,
        // a 100 px bitmap with a 6 px stroke gives 50 - 3 = 47.
        canvas.drawCircle(
                goalBitmapRect.centerX(),
                goalBitmapRect.centerY(),
                (int) (goalBitmapRect.centerX() - (goalRingPaint.getStrokeWidth() / 2.0)),
                goalRingPaint
        );
        // Starts at -90°, the top of the circle, and sweeps clockwise by progress × 360°.
        canvas.drawArc(goalProgressRect, -90.0f, clampedProgress * 360.0f, false, goalProgressPaint);

        return goalBitmap;
    }

    /**
     * Drives the update loop. Each handled message redraws and then re-posts itself 500 ms later
     * while the display is on; otherwise it tears the run down.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(final Message msg) {
            if (msg.what == MESSAGE_WHAT_UPDATE_WIDGET) {
                boolean screenIsOn;

                try {
                    final WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                    // Only STATE_OFF counts as off, so any other display state keeps the updates
                    // running. If this lookup throws, the deprecated PowerManager.isScreenOn check
                    // decides instead.
                    screenIsOn = windowManager.getDefaultDisplay().getState() != Display.STATE_OFF;
                } catch (final Throwable t) {
                    Log.e(LOG_TAG, "Could not get display data! Falling back to deprecated PowerManager way!", t);

                    final PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                    screenIsOn = powerManager.isScreenOn();
                }

                if (screenIsOn) {
                    updateAppWidgetsLayouts();
                    // The chain continues only from this line, so exactly one delayed message is
                    // pending while the screen stays on.
                    handler.sendEmptyMessageDelayed(MESSAGE_WHAT_UPDATE_WIDGET, WIDGET_UPDATE_TIME_INTERVAL);
                } else {
                    // Screen off: the sync service is unbound and the connection cleared, so the
                    // next start binds again. The receivers stay registered until onDestroy.
                    if (checkInsSyncServiceConnection != null) {
                        try {
                            unbindService(checkInsSyncServiceConnection);
                        } catch (final Throwable t) {
                            Log.w(LOG_TAG, "Should not happen!", t);
                        }
                        checkInsSyncServiceConnection = null;
                        checkInsSyncService = null;
                    }
                    // Stops with the id of the latest start, then clears it so the next
                    // onStartCommand is treated as a fresh run.
                    stopSelf(serviceRunId.intValue());
                    serviceRunId = null;
                }

                return true;
            }

            return false;
        }
    });

    /**
     * Caches the latest step metrics; missing extras default to 0. The widget reads only the steps
     * count from the cached metrics.
     */
    private final BroadcastReceiver stepCounterBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            try {
                if (intent != null && "com.cyvoria.glucosebuddyfree.intents.STEPS_COUNT_CHANGED".equals(intent.getAction())) {
                    final long timestamp = intent.getLongExtra("com.cyvoria.glucosebuddyfree.intents:timestamp", 0);
                    final long timestampInDays = intent.getLongExtra("com.cyvoria.glucosebuddyfree.intents:day", 0);
                    final int steps = intent.getIntExtra("com.cyvoria.glucosebuddyfree.intents:steps_count", 0);
                    final float calories = intent.getFloatExtra("com.cyvoria.glucosebuddyfree.intents:calories", 0);
                    final float distance = intent.getFloatExtra("com.cyvoria.glucosebuddyfree.intents:distance", 0);
                    final double activeDuration = intent.getDoubleExtra("com.cyvoria.glucosebuddyfree.intents:active_duration", 0);

                    // A new object replaces the old one as a whole, so an update never sees fields
                    // from two different broadcasts.
                    lastReceivedStepCounterMetrics = new StepCounterMetrics(
                            timestamp,
                            timestampInDays,
                            distance,
                            calories,
                            steps,
                            activeDuration
                    );
                }
            } catch (final Throwable t) {
                Log.e(LOG_TAG, "Error while receiving argus steps change broadcast!", t);
            }
        }
    };

    /**
     * Updates state and check-in independently. A missing extra leaves that cached value as it
     * was, while a state string that does not parse clears the state to null, which selects the
     * step page.
     */
    private final BroadcastReceiver activityTrackerBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            try {
                if (intent != null && "com.cyvoria.glucosebuddyfree.intents.ACTIVITY_TRACKER_STATE_CHANGED".equals(intent.getAction())) {
                    final String stateString = intent.getStringExtra("com.cyvoria.glucosebuddyfree.intents:ACTIVITY_TRACKER_STATE");

                    if (stateString != null) {
                        MotionMonitorService.State state = null;

                        try {
                            // valueOf needs an exact constant name and throws for anything else;
                            // that failure is logged and leaves state null.
                            state = MotionMonitorService.State.valueOf(stateString);
                        } catch (final Throwable t) {
                            Log.w(LOG_TAG, "Could not parse argus tracker state string!", t);
                        }

                        lastReceivedActivityTrackerState = state;
                    }

                    final byte[] checkInBytes = intent.getByteArrayExtra("com.cyvoria.glucosebuddyfree.intents:ACTIVITY_TRACKER_CHECK_IN");

                    if (checkInBytes != null) {
                        // The check-in bytes are decoded with the shared mapper from
                        // ObjectMapperProvider. If decoding fails, the previously cached check-in
                        // is kept.
                        final ObjectMapper objectMapper = ObjectMapperProvider.getSharedSmileInstance();

                        try {
                            lastReceivedActivityTrackerCheckIn = objectMapper.<CheckIn>readValue(checkInBytes, CheckIn.class);
                        } catch (final Throwable t) {
                            Log.e(LOG_TAG, "Could not deserialize checkIn!", t);
                        }
                    }
                }
            } catch (final Throwable t) {
                Log.e(LOG_TAG, "Error while receiving argus tracker state broadcast!", t);
            }
        }
    };

    /**
     * Immutable snapshot of one step broadcast that can also travel in a Parcel. distance and
     * calories are boxed, but they are always set from primitives, so they are never null.
     */
    private static final class StepCounterMetrics implements Parcelable {

        /**
         * Parcelable requires this static CREATOR to rebuild instances from a Parcel.
         */
        public static final Creator<StepCounterMetrics> CREATOR = new Creator<StepCounterMetrics>() {
            @Override
            public StepCounterMetrics createFromParcel(final Parcel parcel) {
                return new StepCounterMetrics(parcel);
            }

            @Override
            public StepCounterMetrics[] newArray(final int size) {
                return new StepCounterMetrics[size];
            }
        };

        private final long timestamp;
        private final long timestampInDays;
        private final Float distance;
        private final Float calories;
        private final int steps;
        private final double activeDuration;

        StepCounterMetrics(
                final long timestamp,
                final long timestampInDays,
                final float distance,
                final float calories,
                final int steps,
                final double activeDuration
        ) {
            this.timestamp = timestamp;
            this.timestampInDays = timestampInDays;
            this.distance = distance;
            this.calories = calories;
            this.steps = steps;
            this.activeDuration = activeDuration;
        }

        /**
         * Reads in exactly the order writeToParcel writes; changing either order breaks
         * round-tripping.
         */
        protected StepCounterMetrics(final Parcel parcel) {
            this.timestamp = parcel.readLong();
            this.timestampInDays = parcel.readLong();
            this.distance = parcel.readFloat();
            this.calories = parcel.readFloat();
            this.steps = parcel.readInt();
            this.activeDuration = parcel.readDouble();
        }

        public long getTimestamp() {
            return timestamp;
        }

        public long getTimestampInDays() {
            return timestampInDays;
        }

        public float getDistance() {
            return distance.floatValue();
        }

        public float getCalories() {
            return calories.floatValue();
        }

        public int getSteps() {
            return steps;
        }

        public double getActiveDuration() {
            return activeDuration;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            // Field order here must match the Parcel constructor.
            dest.writeLong(timestamp);
            dest.writeLong(timestampInDays);
            dest.writeFloat(distance.floatValue());
            dest.writeFloat(calories.floatValue());
            dest.writeInt(steps);
            dest.writeDouble(activeDuration);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Compares all six fields. Float.compare and Double.compare treat NaN as equal to itself
         * and tell -0.0 apart from 0.0.
         */
        @Override
        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof StepCounterMetrics)) {
                return false;
            }

            final StepCounterMetrics that = (StepCounterMetrics) o;

            if (Double.compare(that.activeDuration, activeDuration) != 0) {
                return false;
            }
            if (Float.compare(that.calories.floatValue(), calories.floatValue()) != 0) {
                return false;
            }
            if (Float.compare(that.distance.floatValue(), distance.floatValue()) != 0) {
                return false;
            }
            if (steps != that.steps) {
                return false;
            }
            if (timestamp != that.timestamp) {
                return false;
            }
            return timestampInDays == that.timestampInDays;

        }

        @Override
        public int hashCode() {
            int result;
            long temp;
            result = (int) (timestamp ^ (timestamp >>> 32));
            result = 31 * result + (int) (timestampInDays ^ (timestampInDays >>> 32));
            // -0.0 and +0.0 both hash to 0. Because equals keeps them apart, equal objects still
            // always get the same hash.
            result = 31 * result + (distance.floatValue() != +0.0f ? Float.floatToIntBits(distance.floatValue()) : 0);
            result = 31 * result + (calories.floatValue() != +0.0f ? Float.floatToIntBits(calories.floatValue()) : 0);
            result = 31 * result + steps;
            temp = Double.doubleToLongBits(activeDuration);
            result = 31 * result + (int) (temp ^ (temp >>> 32));
            return result;
        }

        @Override
        public String toString() {
            // Lists all six fields for logging; the label text does not match the class name.
            return "ArgusDailyMetrics{" +
                " timestamp=" + timestamp +
                ", timestampInDays=" + timestampInDays +
                ", distance=" + distance +
                ", calories=" + calories +
                ", steps=" + steps +
                ", activeDuration=" + activeDuration +
                " }";
        }
    }
}
