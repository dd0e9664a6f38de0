package com.tellalio.android.instantheartrate

import com.tellalio.android.heartrate2020.SessionEventEnum

enum class ScanningState() {
  UNKNOWN, START, END, FINGER_DETECTED, UPDATE, CANCELED;

  companion object {

    fun fromSessionEventEnum(sessionEventEnumValue: Int): ScanningState {
      // Raw values not listed here map to UNKNOWN.
      return when (sessionEventEnumValue) {
        SessionEventEnum.end.getRawValue() -> END
        // The raw start value means FINGER_DETECTED; startRequested is what maps to START.
        SessionEventEnum.start.getRawValue() -> FINGER_DETECTED
        SessionEventEnum.canceled.getRawValue() -> CANCELED
        SessionEventEnum.startRequested.getRawValue() -> START
        SessionEventEnum.update.getRawValue() -> UPDATE
        else -> UNKNOWN
      }
    }
  }
}
