package com.tellalio.android.argus.ads

import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.tellalio.android.argus.utils.Asserts

/**
 * Converts Google billing result to our [BillingErrorDetails] instance.
 */
fun BillingResult.toBillingErrorDetails(): BillingErrorDetails {
    val response = responseCode
    // Only failed results may be converted. An OK code has no case below and would fall through to
    // UNKNOWN.
    Asserts.assertTrue(
        "We cannot convert billing result with OK response to an error",
        response != BillingResponseCode.OK
    )
    // The library's debugMessage is passed through unchanged as the error details.
    return createBillingErrorDetails(response, debugMessage)
}

private fun createBillingErrorDetails(response: Int, details: String): BillingErrorDetails {
    // Any code not listed here, OK included, maps to UNKNOWN. The library's USER_CANCELED maps to
    // USER_CANCELLED.
    val reason = when (response) {
        BillingResponseCode.SERVICE_TIMEOUT -> BillingErrorReason.SERVICE_TIMEOUT
        BillingResponseCode.FEATURE_NOT_SUPPORTED -> BillingErrorReason.FEATURE_NOT_SUPPORTED
        BillingResponseCode.SERVICE_DISCONNECTED -> BillingErrorReason.SERVICE_DISCONNECTED
        BillingResponseCode.USER_CANCELED -> BillingErrorReason.USER_CANCELLED
        BillingResponseCode.SERVICE_UNAVAILABLE -> BillingErrorReason.SERVICE_UNAVAILABLE
        BillingResponseCode.BILLING_UNAVAILABLE -> BillingErrorReason.BILLING_UNAVAILABLE
        BillingResponseCode.ITEM_UNAVAILABLE -> BillingErrorReason.ITEM_UNAVAILABLE
        BillingResponseCode.DEVELOPER_ERROR -> BillingErrorReason.DEVELOPER_ERROR
        BillingResponseCode.ERROR -> BillingErrorReason.ERROR
        BillingResponseCode.ITEM_ALREADY_OWNED -> BillingErrorReason.ITEM_ALREADY_OWNED
        BillingResponseCode.ITEM_NOT_OWNED -> BillingErrorReason.ITEM_NOT_OWNED
        else -> BillingErrorReason.UNKNOWN
    }

    return BillingErrorDetails(
        billingErrorReason = reason,
        errorDetails = details
    )
}
