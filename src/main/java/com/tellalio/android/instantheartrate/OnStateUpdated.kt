/*
 * Event that carries updated heart-rate scanning metadata and no state.
 */
package com.tellalio.android.instantheartrate

data class OnStateUpdated(val data: HeartRateScanningMetadata) : HeartRateComponent.Event
