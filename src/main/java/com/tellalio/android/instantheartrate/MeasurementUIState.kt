/*
 * The two states for whether the measurement UI is hidden or shown.
 */
package com.tellalio.android.instantheartrate

enum class MeasurementUIState {
    HIDE,
    SHOW
}
