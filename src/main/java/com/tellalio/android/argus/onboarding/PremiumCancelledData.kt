/*
 * Immutable holder of header, feature and bottom texts plus a map of purchase data keyed by
 * string.
 */
package com.tellalio.android.argus.onboarding

data class PremiumCancelledData(
    val headerTitle: String,
    val headerSubtitle: String,
    val featureTitle: String,
    val purchaseData: HashMap<String, Any>,
    val bottomTitle: String,
    val bottomSubtitle: String
)
