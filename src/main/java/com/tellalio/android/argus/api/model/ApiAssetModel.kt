/*
 * An immutable record of one asset, holding ids, times, event name and status.
 */
package com.tellalio.android.argus.api.model

data class ApiAssetModel(
    val id: String,
    val type: String,
    val clientId: String,
    val productId: String,
    val startDate: Long,
    val endDate: Long,
    val created: Long,
    val eventName: String,
    val userId: String,
    val status: AssetStatus
) {
    companion object {
        /**
         * containsCoachingPremium compares asset type against this exactly.
         */
        const val COACHING_PREMIUM = "coachingpremium"
    }
}
