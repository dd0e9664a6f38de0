package com.tellalio.android.movementmonitor.callback;

import com.tellalio.android.movementmonitor.model.MovementLocation;

import java.util.List;

/**
 * Receives the result of a MovementMonitor query on the main thread.
 */
public interface LocationsCallback {
    void onResult(List<MovementLocation> locations);
}
