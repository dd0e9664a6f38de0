package com.tellalio.android.argus.utils;

import android.view.Window;
import android.view.WindowManager;

/**
 * Lets a screen show over the lock screen (e.g. while a workout is recorded) and takes that back.
 */
public final class WindowUtils {

    private static final int KEYGUARD_FLAGS = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
            | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;

    private WindowUtils() {
    }

    public static void addKeyguardFlags(Window window) {
        window.addFlags(KEYGUARD_FLAGS);
    }

    public static void clearKeyguardFlags(Window window) {
        window.clearFlags(KEYGUARD_FLAGS);
    }
}
