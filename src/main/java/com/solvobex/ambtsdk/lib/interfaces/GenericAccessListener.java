/*
 * Callbacks for a device name and a short appearance value, plus an error with an operation code.
 */
package com.solvobex.ambtsdk.lib.interfaces;

public interface GenericAccessListener {

    void onDeviceName(String deviceName);

    void onDeviceAppearance(short appearance);

    void onGenericAccessError(int operation);
}
