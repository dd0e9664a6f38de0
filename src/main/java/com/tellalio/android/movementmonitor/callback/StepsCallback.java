package com.tellalio.android.movementmonitor.callback;

import com.tellalio.android.movementmonitor.model.MovementSteps;

import java.util.List;

/**
 * Receives the result of a MovementMonitor query on the main thread.
 */
public interface StepsCallback {
    void onResult(List<MovementSteps> steps);
}
