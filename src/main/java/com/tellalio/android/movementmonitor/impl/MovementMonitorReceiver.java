/*
 * Restarts the movement monitor service in the foreground after the device finishes booting or the
 * app package is replaced, so tracking resumes without the app being opened.
 */
package com.tellalio.android.movementmonitor.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tellalio.android.movementmonitor.log.Log;

public class MovementMonitorReceiver extends BroadcastReceiver {

    private static final String TAG = "MovementMonitorReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (!isCorrectBroadcast(action)) {
            return;
        }

        Log.d(TAG, "Received replace event");
        MovementMonitorService.start(context);
    }

    private boolean isCorrectBroadcast(String action) {
        // Any other action, including a null one, is ignored.
        if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(action) ||
                Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            return true;
        } else {
            return false;
        }
    }
}
