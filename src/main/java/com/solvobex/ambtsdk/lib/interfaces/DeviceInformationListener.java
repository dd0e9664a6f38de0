/*
 * Callbacks delivering a filled DeviceInformation, or an int error code when it cannot be
 * obtained.
 */
package com.solvobex.ambtsdk.lib.interfaces;

import com.solvobex.ambtsdk.lib.model.DeviceInformation;

public interface DeviceInformationListener {

    void onDeviceInformationAvailable(DeviceInformation deviceInformation);

    void onDeviceInformationError(int error);
}
