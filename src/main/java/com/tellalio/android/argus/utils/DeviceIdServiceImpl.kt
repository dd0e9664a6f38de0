/*
 * Implements DeviceIdService by reading Settings.Secure.ANDROID_ID through the context's content
 * resolver. By default, the context comes from AppContextProvider.
 */
package com.tellalio.android.argus.utils

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings

class DeviceIdServiceImpl(val context: Context = AppContextProvider.getContext()) :
    DeviceIdService {
    @SuppressLint("HardwareIds")
    override fun getUUID(): String {
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }
}
