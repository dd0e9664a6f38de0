/*
 * Loads the native "sleep-algorithm" library, skipping the load once the shared static flag is
 * set.
 */
package com.tellalio.android.sleeptime.jni;

public class Interface {

    public static boolean isLoaded;

    public static synchronized void load() {
        if (!isLoaded) {
            System.loadLibrary("sleep-algorithm");
            Interface.isLoaded = true;
        }
    }
}
