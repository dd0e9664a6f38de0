/*
 * Glucose units; BGMSyncManager converts MMOL to mg/dL and stores UNKNOWN as 0.
 */
package com.tellalio.android.argus.bloodGlucoseMeter

enum class BGMUnit {
    UNKNOWN,
    MGDL,
    MMOL
}
