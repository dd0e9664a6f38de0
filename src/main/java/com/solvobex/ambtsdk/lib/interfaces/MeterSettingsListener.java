/*
 * Callbacks for a complete MeterSettings read, a single setting as a code and byte value, a
 * finished update, or a failure.
 */
package com.solvobex.ambtsdk.lib.interfaces;

import com.solvobex.ambtsdk.lib.model.MeterSettings;

public interface MeterSettingsListener {

    void onSettingsReadComplete(MeterSettings settings);

    void onSettingsRead(int code, byte value);

    void onSettingsError(int operation);

    void onSettingsUpdateComplete();
}
