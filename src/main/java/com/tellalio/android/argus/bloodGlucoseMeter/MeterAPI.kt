/*
 * Callbacks for meter discovery, connection and pairing, with nullable device and error.
 */
package com.tellalio.android.argus.bloodGlucoseMeter

interface MeterAPI {
    fun onDiscovery(device: BGMPeripheral)

    fun onConnected(device:BGMPeripheral?, error: Error?)

    fun onPaired(device:BGMPeripheral?, error: Error?)
}
