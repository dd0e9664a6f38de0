package com.tellalio.android.movementmonitor;

import com.tellalio.android.movementmonitor.IMovementMonitorCallback;
import com.tellalio.android.movementmonitor.MovementMonitorConfig;
import com.tellalio.android.movementmonitor.callback.ICumulativeStepsCallback;
import com.tellalio.android.movementmonitor.callback.IDataCallback;
import com.tellalio.android.movementmonitor.callback.IEventsCallback;
import com.tellalio.android.movementmonitor.callback.ILocationsCallback;
import com.tellalio.android.movementmonitor.callback.IStepsCallback;

interface IMovementMonitorService {
    void register(IMovementMonitorCallback callback);
    void unregister(IMovementMonitorCallback callback);
    void retry();
    void enableTracker(boolean enabled);
    MovementMonitorConfig getConfig();
    void setConfig(in MovementMonitorConfig config);
    void pauseTracking(long millis);
    void queryLocations(long startTime, long endTime, ILocationsCallback callback);
    void querySteps(long startTime, long endTime, IStepsCallback callback);
    void queryEvents(long startTime, long endTime, IEventsCallback callback);
    void queryData(long startTime, long endTime, IDataCallback callback);
    void queryCumulativeSteps(long startTime, long endTime, ICumulativeStepsCallback callback);
}
