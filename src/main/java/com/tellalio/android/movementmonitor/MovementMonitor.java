package com.tellalio.android.movementmonitor;

import com.tellalio.android.movementmonitor.callback.CumulativeStepsCallback;
import com.tellalio.android.movementmonitor.callback.DataCallback;
import com.tellalio.android.movementmonitor.callback.EventsCallback;
import com.tellalio.android.movementmonitor.callback.LocationsCallback;
import com.tellalio.android.movementmonitor.callback.StepsCallback;

import java.util.Date;

/**
 * Client API of the movement monitor: its state, its tracker switch and queries of what it stored.
 */
public interface MovementMonitor {

    /**
     * The service's state. It crosses the binder as its ordinal, so both sides share this order.
     * isReady: the tracker can be switched and queried; isTracking: the tracker is (being) on.
     */
    enum MonitorState {
        WAITING_FOR_SERVICE(false, false),
        IN_PROGRESS(false, false),
        ENABLED(true, true),
        DISABLED(true, false),
        ENABLING(true, true),
        DISABLING(true, false),
        PAUSED(true, true),
        LOCATION_PERMISSION_NEEDED(true, false),
        GOOGLE_PERMISSION_NEEDED(false, false),
        FAILED(false, false),
        ERROR(true, true);

        public final boolean isReady;
        public final boolean isTracking;

        MonitorState(boolean isReady, boolean isTracking) {
            this.isReady = isReady;
            this.isTracking = isTracking;
        }
    }

    interface StateListener {
        void onMovementMonitorState(MonitorState state);
    }

    void addListener(StateListener listener);

    void removeListener(StateListener listener);

    MovementMonitorConfig getConfig();

    void setConfig(MovementMonitorConfig config);

    void requestGooglePermissions();

    void retry();

    void enableTracker(boolean enabled);

    void pauseTracking(long millis);

    void queryLocations(Date start, Date end, LocationsCallback resultCallback);

    void querySteps(Date start, Date end, StepsCallback resultCallback);

    void queryEvents(Date start, Date end, EventsCallback resultCallback);

    void queryData(Date start, Date end, DataCallback resultCallback);

    void queryCumulativeSteps(Date start, Date end, CumulativeStepsCallback resultCallback);
}
