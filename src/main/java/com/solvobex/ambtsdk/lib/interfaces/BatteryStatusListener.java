/*
 * Callbacks delivering a battery level in percent, or an int operation code on failure.
 */
package com.solvobex.ambtsdk.lib.interfaces;

public interface BatteryStatusListener {

    void onBatteryStatusAvailable(int batteryPercent);

    void onBatteryStatusError(int operation);
}
