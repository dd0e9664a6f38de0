/*
 * Stores paired meters and per-meter sequence numbers in one private SharedPreferences file.
 * Pairings are kept as a string set of "id#rssi" entries: addPairedDevice adds to it, and
 * getPairedDevices and isPaired read it back. Each meter's sequence number is an int stored under
 * its id as the key.
 */
package com.tellalio.android.argus.bloodGlucoseMeter

import android.content.Context
import android.content.SharedPreferences

class BGMDeviceManagerSetting(val context: Context) {
    private val SHARED_PREFERENCES_HELPER = "BGMDeviceManagerSettingPreferencesHelper"
    private val PERIPHERALS_KEY = "BGMDeviceManagerSettingPreferencesHelperPeripherials"

    private fun getPreferences(): SharedPreferences? {
        return context.getSharedPreferences(SHARED_PREFERENCES_HELPER, Context.MODE_PRIVATE)
    }

    private fun getPreferencesEditor(): SharedPreferences.Editor? {
        return context.getSharedPreferences(
            SHARED_PREFERENCES_HELPER,
            Context.MODE_PRIVATE
        ).edit()
    }


    fun getPairedDevices(): MutableList<BGMPeripheral>{
        val peripherals = mutableListOf<BGMPeripheral>()
        val peripheralsIds: Set<String>? =
            getPreferences()?.getStringSet(PERIPHERALS_KEY, setOf<String>())
        // Each entry is split on "#": the first part becomes the id and the second the rssi, so
        // "abc#-60" gives id "abc" and rssi -60. The device field is left null.
        peripheralsIds?.forEach { idrssi ->
            val parts = idrssi.split("#")
            peripherals.add(BGMPeripheral(parts[0], parts[1].toInt(), null))
        }
        return peripherals
    }

    fun addPairedDevice(device: BGMPeripheral) {
        val peripheralsIds = getPreferences()?.getStringSet(
            PERIPHERALS_KEY, setOf<String>()
        )
        // The set returned by getStringSet must not be modified, so its entries are copied into a
        // fresh set first. commit writes synchronously.
        val newPeripheralsIds = mutableSetOf<String>()
        peripheralsIds?.forEach { peripheralId ->
            newPeripheralsIds.add(peripheralId)
        }
        // The same id paired with a different rssi adds a second entry, e.g. "abc#-60" and
        // "abc#-70". isPaired compares ids only.
        newPeripheralsIds.add("${device.id}#${device.rssi}")
        getPreferencesEditor()?.putStringSet(PERIPHERALS_KEY, newPeripheralsIds)?.commit()
    }

    fun isPaired(device: BGMPeripheral): Boolean {
        val peripherals = getPairedDevices()
        return peripherals.firstOrNull({ it.id == device.id }) != null
    }

    fun getSequenceNo(meterId: String): Int {
        // A meter with no stored value yields 0.
        return getPreferences()?.getInt(meterId, 0) ?: 0
    }

    fun setSequenceNo(sequence: Int, meterId: String) {
        getPreferencesEditor()?.putInt(meterId, sequence)?.commit()
    }
}
