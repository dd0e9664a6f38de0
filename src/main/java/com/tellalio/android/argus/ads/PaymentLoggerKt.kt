/*
 * Turns Play Billing response codes into the names of their BillingClient.BillingResponseCode
 * constants, for use in log text. The JvmName annotation fixes the Java class name of these
 * top-level functions, so Java callers reach them as PaymentLoggerKt.getResponseCodeName.
 */
@file:JvmName("PaymentLoggerKt")

package com.tellalio.android.argus.ads

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult

// Helper for logging
fun BillingResult.getResponseCodeName() = getResponseCodeName(responseCode)

/**
 * Returns String?, and any code not listed gives null, which prints as "null" if put into a string
 * template.
 */
fun getResponseCodeName(responseCode: Int) =
    when (responseCode) {
        BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> "FEATURE_NOT_SUPPORTED"
        BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> "SERVICE_DISCONNECTED"
        BillingClient.BillingResponseCode.OK -> "OK"
        BillingClient.BillingResponseCode.USER_CANCELED -> "USER_CANCELED"
        BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> "SERVICE_UNAVAILABLE"
        BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> "BILLING_UNAVAILABLE"
        BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> "ITEM_UNAVAILABLE"
        BillingClient.BillingResponseCode.DEVELOPER_ERROR -> "DEVELOPER_ERROR"
        BillingClient.BillingResponseCode.ERROR -> "ERROR"
        BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> "ITEM_ALREADY_OWNED"
        BillingClient.BillingResponseCode.ITEM_NOT_OWNED -> "ITEM_NOT_OWNED"
        BillingClient.BillingResponseCode.SERVICE_TIMEOUT -> "SERVICE_TIMEOUT"
        else -> null
    }
