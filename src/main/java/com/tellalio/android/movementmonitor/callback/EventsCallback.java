package com.tellalio.android.movementmonitor.callback;

import com.tellalio.android.movementmonitor.model.MovementEvent;

import java.util.List;

/**
 * Receives the result of a MovementMonitor query on the main thread.
 */
public interface EventsCallback {
    void onResult(List<MovementEvent> events);
}
