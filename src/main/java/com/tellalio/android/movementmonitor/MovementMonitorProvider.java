package com.tellalio.android.movementmonitor;

import android.content.Context;

import com.tellalio.android.movementmonitor.impl.MovementMonitorImpl;

/**
 * Hands out the process's one MovementMonitor, bound to the service on first use.
 */
public class MovementMonitorProvider {

    private static MovementMonitor movementMonitor;

    public static synchronized MovementMonitor getMovementMonitor(Context context) {
        if (movementMonitor == null) {
            movementMonitor = new MovementMonitorImpl(context);
        }
        return movementMonitor;
    }
}
