/*
 * Sends a one-time "camera-system-info" event carrying the JSON from CameraSystemInfoInterogator,
 * gated by a stored preference flag and by AZB.getValue. reportCameraSystemInfo checks the flag
 * and then the AZB value, collects data from the camera service, marks the info as reported and
 * tracks the event. Any exception is logged and tracked as "camera-system-info-error".
 */
package com.tellalio.android.argus.heartrate2020

import android.content.Context
import android.hardware.camera2.CameraManager

import com.tellalio.android.argus.events.TellalioEventTracker
import com.tellalio.android.argus.events.EventTracker
import com.tellalio.android.argus.utils.AZB
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.PreferencesHelper
import com.google.gson.JsonObject

/**
 * The constructor is private: instances come from withDefaultContext or withContextOf, and both
 * use the default TellalioEventTracker.
 */
class CameraSystemInfoReporter private constructor(
    private val context: Context,
    private val eventTracker: EventTracker = TellalioEventTracker()
) {
    companion object {
        private const val LOG_TAG = "CameraSystemInfoReporter"

        @JvmStatic
        fun withDefaultContext(): CameraSystemInfoReporter {
            return withContextOf(AppContextProvider.getContext())
        }

        @JvmStatic
        fun withContextOf(context: Context): CameraSystemInfoReporter {
            return CameraSystemInfoReporter(context = context)
        }
    }

    private val logTag = LOG_TAG

    /**
     * Lazy, so the "heartrate2_preferences" store is opened on the first flag access rather than
     * at construction.
     */
    private val preferencesHelper: PreferencesHelper by lazy {
        PreferencesHelper.of(
            context,
            "heartrate2_preferences"
        )
    }

    val IS_CAMERA_SYSTEM_INFO_REPORTED =
        PreferencesHelper.BooleanPreferenceKeyWithDefault(
            "isCameraSystemInfoReported",
            false
        )

    /**
     * Casts the preference result to Boolean; a non-Boolean result throws ClassCastException.
     */
    fun isCameraSystemInfoReported(): Boolean =
        preferencesHelper.getPreference(IS_CAMERA_SYSTEM_INFO_REPORTED) as Boolean

    fun setCameraSystemInfoReported(value: Boolean) {
        preferencesHelper.setPreference(IS_CAMERA_SYSTEM_INFO_REPORTED, value)
    }

    fun reportCameraSystemInfo() {
        if (isCameraSystemInfoReported()) {
            return
        }

        // Runs only when AZB.getValue for "camera-system-info" returns true, with false passed as
        // the fallback argument.
        if (!AZB.getValue("camera-system-info", false)) {
            return
        }

        try {
            val cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
            val allCamerasInfo = CameraSystemInfoInterogator.allCamerasInfo(cameraManager)
            // The flag is set before tracking, so if reportToEvents throws, the catch block still
            // runs but later calls return early without retrying.
            setCameraSystemInfoReported(true)
            reportToEvents(allCamerasInfo)
        } catch (e: Exception) {
            Log.e("Error reporting event", e)
            // Tracking the error is wrapped in its own try, so a failing tracker is only logged.
            try {
                val eventData = JsonObject()
                eventData.addProperty("error", e.toString())
                eventTracker.track("camera-system-info-error", eventData)
            } catch (e: Exception) {
                Log.e("Error reporting event", e)
            }
        }
    }

    private fun reportToEvents(allCamerasInfo: CameraSystemInfo) {
        eventTracker.track(
            "camera-system-info",
            CameraSystemInfoInterogator.serializeToJsonObject(allCamerasInfo)
        )
    }
}
