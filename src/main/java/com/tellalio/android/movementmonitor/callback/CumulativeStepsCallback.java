package com.tellalio.android.movementmonitor.callback;

/**
 * Receives the result of a MovementMonitor query on the main thread.
 */
public interface CumulativeStepsCallback {
    void onResult(long steps);
}
