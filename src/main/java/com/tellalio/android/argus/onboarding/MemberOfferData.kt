/*
 * Immutable value holder for eight strings, including a product id and background URL; equality
 * compares all eight.
 */
package com.tellalio.android.argus.onboarding

data class MemberOfferData(
    val headerTitle: String,
    val productId: String,
    val countdownTitle: String,
    val amountText: String,
    val strikeText: String,
    val bottomSubTitle: String,
    val buttonTitle: String,
    val backgroundUrl: String
)
