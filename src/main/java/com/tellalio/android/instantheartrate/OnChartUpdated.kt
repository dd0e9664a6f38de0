/*
 * An event that carries the chart values passed to the session manager's chart callback.
 */
package com.tellalio.android.instantheartrate

data class OnChartUpdated(val chartData: DoubleArray) : HeartRateComponent.Event
