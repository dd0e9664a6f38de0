/*
 * Starts and stops activity recognition updates that are delivered to MovementMonitorService
 * through a single PendingIntent, and reports each resulting state to a listener. Whether tracking
 * is on is not kept in a field. It is read from the system: isPendingIntentActive looks the
 * PendingIntent up without creating it, so the constructor, startTracking and stopTracking all
 * agree with whatever an earlier instance or process left registered. Every state change goes
 * through setState, which writes the shared static state and then calls the listener.
 */
package com.tellalio.android.movementmonitor.manager;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.tellalio.android.movementmonitor.impl.MovementMonitorService;
import com.tellalio.android.movementmonitor.log.Log;
import com.tellalio.android.movementmonitor.utils.ContextHelper;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

public class TrackingManager {

    /**
     * Shared by every instance and written only by setState. It is null until the first
     * TrackingManager is constructed.
     */
    public static TrackingState state;
    private static final String TAG = "Tracking Manager";

    private final Context appContext;
    private final ActivityRecognitionClient activityRecognitionClient;
    private final StateListener listener;

    public enum TrackingState {
        TRACKING,
        NOT_TRACKING,
        PAUSED,
        MISSING_PERMISSION,
        ERROR
    }

    public interface StateListener {

        void onTrackingManagerState(TrackingState state);
    }

    public TrackingManager(Context appContext, StateListener listener) {
        this.appContext = ContextHelper.getAppContext(appContext);
        this.listener = listener;
        activityRecognitionClient = ActivityRecognition.getClient(this.appContext);
        // The initial state mirrors the system: a PendingIntent left by an earlier start gives
        // TRACKING without any new request being made.
        setState(isPendingIntentActive() ? TrackingState.TRACKING : TrackingState.NOT_TRACKING);
    }

    public void startTracking(long durationIntervalMs) {
        Log.v(TAG, "start tracking, current state: " + state);
        // When updates are already registered, nothing is requested and no state is reported. A
        // second call with a different interval therefore keeps the old interval.
        if (!isPendingIntentActive()) {
            activityRecognitionClient.requestActivityUpdates(durationIntervalMs, getPendingIntent())
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            setState(task.isSuccessful() ? TrackingState.TRACKING : TrackingState.ERROR);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Log.v(TAG, "Failed to request activity updates in startTracking!");
                            setState(TrackingState.ERROR);
                        }
                    });
        }
    }

    public void stopTracking() {
        Log.v(TAG, "start tracking, currentState: " + state);
        // The PendingIntent is cancelled right after removeActivityUpdates, without waiting for
        // its result. This makes isPendingIntentActive report false at once, so a following
        // startTracking registers anew even while the removal is still pending.
        if (isPendingIntentActive()) {
            PendingIntent pendingIntent = getPendingIntent();
            activityRecognitionClient.removeActivityUpdates(pendingIntent)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            setState(task.isSuccessful() ? TrackingState.NOT_TRACKING : TrackingState.ERROR);
                        }
                    });
            pendingIntent.cancel();
        } else {
            // Nothing is registered, so NOT_TRACKING is reported directly without calling the
            // client.
            setState(TrackingState.NOT_TRACKING);
        }
    }

    private static Intent getServiceIntent() {
        return MovementMonitorService.getIntent(MovementMonitorService.context);
    }

    private PendingIntent getPendingIntent() {
        // From Android 12 every PendingIntent must declare its mutability, and FLAG_MUTABLE lets
        // the recognition service add its result to the intent. Below that version, flag 0 returns
        // an existing matching PendingIntent unchanged or creates a new one.
        return createPendingIntent(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
    }

    public static boolean isPendingIntentActive() {
        // FLAG_NO_CREATE returns null instead of creating a PendingIntent when none exists that
        // matches request code 0 and an equal service intent.
        return createPendingIntent(PendingIntent.FLAG_NO_CREATE) != null;
    }

    private static PendingIntent createPendingIntent(int flag) {
        Context context = MovementMonitorService.context;
        // Lookup and creation must use the same request code and an equal intent. Otherwise
        // isPendingIntentActive would not find the PendingIntent that startTracking registered.
        int requestCode = 0;
        return PendingIntent.getService(context, requestCode, getServiceIntent(), flag);
    }

    /**
     * Synchronized so that one call's write of the static field and its listener call are not
     * interleaved with another call's.
     */
    private synchronized void setState(TrackingState state) {
        TrackingManager.state = state;
        listener.onTrackingManagerState(state);
    }
}
