/*
 * Names session event kinds, each bound to an integer raw value, with gaps between the groups.
 */
package com.tellalio.android.heartrate2020

enum class SessionEventEnum(val rawValue: Int) {
    unknown(0),
    startRequested(12),
    start(30),
    end(40),
    canceled(41),
    update(50)
}
