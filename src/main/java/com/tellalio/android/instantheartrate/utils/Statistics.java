/*
 * Keeps usage counters in static fields and stores them through AppParams preferences, so
 * AppParams.initInstance must run first. startSession() loads the stored total.
 * markSuccesfullUsage() counts only after markMeasureStart() has been called. endSession() writes
 * the total back and raises the stored session counter by one. A boolean preference records
 * whether the rate dialog was shown.
 */
package com.tellalio.android.instantheartrate.utils;

import android.content.SharedPreferences;

import com.tellalio.android.instantheartrate.view.AppParams;

public class Statistics {
    public static int successfullUsagesThisSession;
    public static int successfullUsages;
    private static boolean measurmentRunning = false;

    public static void startSession() {
        // Keeps the current in-memory value when nothing is stored yet.
        successfullUsages = AppParams.getPreferences().getInt(
                "successfullUsages", successfullUsages);
    }

    public static int getSessionCount() {
        return AppParams.getPreferences().getInt("sessionCounter", 0);
    }

    public static void endSession() {
        SharedPreferences.Editor prefs = AppParams.getPreferences().edit();
        prefs.putInt("sessionCounter", getSessionCount() + 1);
        prefs.putInt("successfullUsages", successfullUsages);
        prefs.apply();
    }

    public static void markSuccesfullUsage() {
        if (measurmentRunning) {
            // Once markMeasureStart() has run, the flag is never cleared here, so every later call
            // counts.
            successfullUsages++;
            successfullUsagesThisSession++;
        }
    }

    public static void markRateDialogShowed() {
        SharedPreferences.Editor prefs = AppParams.getPreferences().edit();
        prefs.putBoolean("rateDialogShowed", true);
        prefs.apply();
    }

    public static boolean wasRateDialogShowed() {
        return AppParams.getPreferences().getBoolean("rateDialogShowed", false);
    }

    public static void markMeasureStart() {
        measurmentRunning = true;
    }
}
