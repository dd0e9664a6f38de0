/*
 * Builds an OkHttp Headers set that identifies the client app and device: a client id, the device
 * UUID, the app version name, device model, hardware and name, and the AppsFlyer id. create()
 * reads these values from the injected DeviceIdService, the package manager, DeviceInformation and
 * the AppsFlyer SDK. It adds each one through API.addHeader into a single builder. Both
 * constructor parameters have defaults, and with JvmOverloads Java callers can also build it with
 * no arguments.
 */
package com.tellalio.android.argus.api

import android.content.Context
import android.content.pm.PackageInfo

import com.appsflyer.AppsFlyerLib
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.DeviceIdService
import com.tellalio.android.argus.utils.DeviceIdServiceImpl
import com.tellalio.android.argus.utils.DeviceInformation
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.TextUtils

import okhttp3.Headers

class HeadersFactoryImpl @JvmOverloads constructor(
    private val deviceIdService: DeviceIdService = DeviceIdServiceImpl(),
    private val context: Context = AppContextProvider.getContext()
) : HeadersFactory {

    /**
     * Each call reads every value afresh, so an id that becomes available later shows up in the
     * headers built after that.
     */
    fun create(): Headers {
        var packageInfo: PackageInfo? = null
        // A failed package lookup is only logged, so header creation still succeeds with
        // packageInfo left null.
        try {
            packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        } catch (t: Throwable) {
            Log.e(LOG_TAG, "Could not extract version from package name!", t)
        }

        val deviceInfo = DeviceInformation.getInstance()

        val headersBuilder = Headers.Builder()

        headersBuilder.apply {
            API.addHeader(this, HTTP_HEADER_X_CLIENT_ID, "YOUR_CLIENT_ID")

            val uuid = deviceIdService.getUUID()

            // The UUID header is left out entirely when the id is empty, unlike the version header
            // below.
            if (!TextUtils.isEmpty(uuid)) {
                API.addHeader(this, HTTP_HEADER_X_DEVICE_UUID, uuid)
            }
            // Always added, with an empty string when the package info or its version name is
            // missing.
            API.addHeader(
                this,
                HTTP_HEADER_X_CLIENT_VERSION,
                if (packageInfo?.versionName != null) packageInfo.versionName else ""
            )
            API.addHeader(this, HTTP_HEADER_X_DEVICE_MODEL, deviceInfo.getDeviceModel())
            API.addHeader(this, HTTP_HEADER_X_DEVICE_HARDWARE, deviceInfo.getDeviceHardware())
            API.addHeader(this, HTTP_HEADER_X_DEVICE_NAME, deviceInfo.getDeviceName())
            // The AppsFlyer header is added only when the SDK reports a non-null id for this
            // context.
            if (AppsFlyerLib.getInstance().getAppsFlyerUID(context) != null) {
                API.addHeader(
                    this,
                    HTTP_HEADER_APPS_FLYER_ID,
                    AppsFlyerLib.getInstance().getAppsFlyerUID(context)
                )
            }

        }


        return headersBuilder.build()
    }

    companion object {
        private const val LOG_TAG = "HeadersFactoryImpl"

        /**
         * Header names as the server receives them; the AppsFlyer name is lowercase and has no X-
         * prefix.
         */
        private const val HTTP_HEADER_X_CLIENT_ID = "X-Client-ID"
        private const val HTTP_HEADER_X_DEVICE_UUID = "X-Device-UUID"
        private const val HTTP_HEADER_X_CLIENT_VERSION = "X-Client-Version"
        private const val HTTP_HEADER_X_DEVICE_MODEL = "X-Device-Model"
        private const val HTTP_HEADER_X_DEVICE_HARDWARE = "X-Device-Hardware"
        private const val HTTP_HEADER_X_DEVICE_NAME = "X-Device-Name"
        private const val HTTP_HEADER_APPS_FLYER_ID = "appsflyerid"


    }
}
