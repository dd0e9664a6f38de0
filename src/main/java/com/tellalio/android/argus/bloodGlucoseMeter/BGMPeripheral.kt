/*
 * Describes a meter by id, signal strength and optional Bluetooth device, defaulting to MGDL.
 */
package com.tellalio.android.argus.bloodGlucoseMeter

import android.bluetooth.BluetoothDevice

class BGMPeripheral(val id: String, val rssi: Int, var device: BluetoothDevice?) {
    var isPairing: Boolean = false
    var unit: BGMUnit = BGMUnit.MGDL
}
