package com.tellalio.android.movementmonitor.callback;

import com.tellalio.android.movementmonitor.model.MovementData;

/**
 * Receives the result of a MovementMonitor query on the main thread.
 */
public interface DataCallback {
    void onResult(MovementData data);
}
