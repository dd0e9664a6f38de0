/*
 * Static wrappers over android.util.Log that use the given method name as the tag; d calls are
 * serialized on one shared lock.
 */
package com.solvobex.ambtsdk.lib;

import android.util.Log;

class AGBTLog {

    private static final String BTLOG = "SolvoBexBLE";

    private static final Object waitLock = new Object();

    public static void i(String methodName, String message) {
        Log.i(methodName, message);
    }

    public static void d(String methodName, String message) {
        synchronized(waitLock) {
            Log.d(methodName, message);
        }
    }
}
