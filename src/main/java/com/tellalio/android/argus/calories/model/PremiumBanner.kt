/*
 * Immutable holder of a premium banner's display strings, each of which may be null.
 */
package com.tellalio.android.argus.calories.model

class PremiumBanner(
        val backgroundColor: String?,
        val bannerText: String?,
        val buttonText: String?
)
