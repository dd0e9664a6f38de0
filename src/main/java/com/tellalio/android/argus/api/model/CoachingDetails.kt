/*
 * Wraps CoachingDetail entries; the data list defaults to empty.
 */
package com.tellalio.android.argus.api.model

data class CoachingDetails(
        val data :List<CoachingDetail> = emptyList()
)
