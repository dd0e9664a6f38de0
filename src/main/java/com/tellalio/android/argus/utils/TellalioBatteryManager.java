/*
 * Tracks the battery level and charging state from ACTION_BATTERY_CHANGED broadcasts and forwards
 * each update to listeners kept in one static list shared by all instances. register subscribes
 * this receiver through the application context and stores the extras of the sticky intent it
 * returns. Only onReceive runs recalc and notifies listeners. recalc turns the stored raw level
 * and scale into a fraction, a rounded percent and a text form, which the getters report.
 */
package com.tellalio.android.argus.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import java.util.ArrayList;

public class TellalioBatteryManager extends BroadcastReceiver {

    public static final String LOG_TAG = "TellalioBatteryManager";
    public static final int BATT_MIN = 20;

    /**
     * The static list is not synchronized. A listener added twice is notified twice, and
     * removeListener removes only the first occurrence.
     */
    private static final ArrayList<OnBatteryLevelChanged> listeners = new ArrayList<>();

    private int outBattInt;
    private float outBattFloat;
    private String outBattStr;

    int intentLevel;
    int intentScale;
    /**
     * intentScale starts at 0, so if no scale extra has arrived, recalc divides by zero in float
     * and gets NaN for level 0 or Infinity otherwise, which Math.round maps to 0 or
     * Integer.MAX_VALUE.
     */
    int intentState;

    public static void addListener(OnBatteryLevelChanged listener) {
        listeners.add(listener);
    }

    public static void removeListener(OnBatteryLevelChanged listener) {
        listeners.remove(listener);
    }

    public interface OnBatteryLevelChanged {
        void OnChange(float batteryFloat, int batteryInt, String batteryStr, boolean isLow, boolean isCharging);
    }

    public void register(Context context) {
        final IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // registerReceiver returns the current sticky battery intent, or null, which seeds the raw
        // fields without waiting for a broadcast.
        final Intent intent = context.getApplicationContext().registerReceiver(this, filter);
        // recalc is not called here, so getLevelInt and getLevelFloat stay 0 until the first
        // onReceive.
        readDataFromIntent(intent);
    }

    private void readDataFromIntent(Intent intent) {
        if (intent != null) {
            // Each extra is read only if it is present, so a missing extra keeps the previously
            // stored value.
            if (intent.hasExtra(BatteryManager.EXTRA_LEVEL)) {
                intentLevel= intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            }
            if (intent.hasExtra(BatteryManager.EXTRA_SCALE)) {
                intentScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            }
            if (intent.hasExtra(BatteryManager.EXTRA_STATUS)) {
                intentState= intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_NOT_CHARGING);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        readDataFromIntent(intent);
        recalc();
        // The list is iterated directly, so a listener that adds or removes listeners inside
        // OnChange makes the ArrayList iterator throw ConcurrentModificationException.
        for(OnBatteryLevelChanged listener : listeners) {
            listener.OnChange(getLevelFloat(), getLevelInt(), getLevelString(), isLow(), isCharging());
        }
    }

    private void recalc() {
        outBattFloat = (float) intentLevel/(float) intentScale;
        // Example: level 57 over scale 100 gives 0.57f, then 57, then "57%"; level 3 over scale 4
        // gives 0.75f and 75.
        outBattInt = Math.round(outBattFloat *100.0f);
        outBattStr = String.valueOf(outBattInt)+"%";
    }

    public int getLevelInt() {
        return outBattInt;
    }

    public float getLevelFloat() {
        return outBattFloat;
    }

    private String getLevelString() {
        return outBattStr;
    }

    private boolean isLow() {
        // With BATT_MIN at 20, a level of 19 is low and 20 is not.
        return (outBattInt < BATT_MIN);
    }

    private boolean isCharging() {
        // A full battery counts as charging, along with the charging status itself.
        if (intentState == BatteryManager.BATTERY_STATUS_CHARGING || intentState == BatteryManager.BATTERY_STATUS_FULL) {
            return true;
        }
        return false;
    }

}
