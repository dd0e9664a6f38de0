/*
 * Holds an integer view type for a heart-rate zone info item, with codes 0 to 6 for measurement,
 * zone and formula views.
 */
package com.tellalio.android.argus.heart_rate_details

data class HeartRateZoneInfo(
    val type: Int
) {
    companion object {
        const val START_MEASUREMENT_VIEW_TYPE = 0
        const val WARM_UP_VIEW_TYPE = 1
        const val FAT_BURN_VIEW_TYPE = 2
        const val CARDIO_VIEW_TYPE = 3
        const val EXTREME_VIEW_TYPE = 4
        const val MAX_VIEW_TYPE = 5
        const val THE_KARVONEN_FORMULA_VIEW_TYPE = 6
    }
}
