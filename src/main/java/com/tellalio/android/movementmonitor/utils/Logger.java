/*
 * Passes warnings to Android's log behind a compile-time switch; with IS_ENABLED true, every call
 * is logged.
 */
package com.tellalio.android.movementmonitor.utils;

import android.util.Log;

public class Logger {
    private static final boolean IS_ENABLED = true;


    public static void w(String tag, String message) {
        if (IS_ENABLED) {
            Log.w(tag, message);
        }
    }
}
