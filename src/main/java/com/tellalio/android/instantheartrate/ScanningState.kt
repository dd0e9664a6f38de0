/*
 * Turns raw session event integers into the scanning states used by this package.
 */
package com.tellalio.android.instantheartrate

import com.tellalio.android.heartrate2020.SessionEventEnum

enum class ScanningState() {
  UNKNOWN, START, END, FINGER_DETECTED, UPDATE, CANCELED;

  companion object {

    /**
     * The raw start value maps to FINGER_DETECTED, while startRequested maps to START. Any integer
     * that matches none of these yields UNKNOWN rather than failing.
     */
    fun fromSessionEventEnum(sessionEventEnumValue: Int): ScanningState {
      return when (sessionEventEnumValue) {
        SessionEventEnum.end.rawValue -> END
        SessionEventEnum.start.rawValue -> FINGER_DETECTED
        SessionEventEnum.canceled.rawValue -> CANCELED
        SessionEventEnum.startRequested.rawValue -> START
        SessionEventEnum.update.rawValue -> UPDATE
        else -> UNKNOWN
      }
    }
  }
}
