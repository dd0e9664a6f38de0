/*
 * Contract for a source that returns one device identifier string.
 */
package com.tellalio.android.argus.utils

interface DeviceIdService {
    fun getUUID(): String
}
