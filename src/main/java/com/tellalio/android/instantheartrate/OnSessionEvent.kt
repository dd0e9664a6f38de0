/*
 * Event that pairs a scanning state with optional metadata, which defaults to null.
 */
package com.tellalio.android.instantheartrate

data class OnSessionEvent(
    val state: ScanningState, val scanningMetadata: HeartRateScanningMetadata? = null
) : HeartRateComponent.Event
