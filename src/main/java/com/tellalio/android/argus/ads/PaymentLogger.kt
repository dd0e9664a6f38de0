/*
 * Sends payment and billing log lines through the app's Log wrapper under one tag chosen at
 * construction. Billing results with an OK code are logged at info level, optionally with extra
 * details; any other code is turned into BillingErrorDetails and logged at error level when
 * isMajorError is true, or at info level otherwise.
 */
package com.tellalio.android.argus.ads

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.tellalio.android.argus.api.APIException
import com.tellalio.android.argus.utils.Log

class PaymentLogger(private val tag: String) {

    fun logBillingResult(billingResult: BillingResult, details: String? = null) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            // Null or empty details add nothing; details "sku=a" give "Billing operation went OK,
            // Details= sku=a".
            val detailsText = if (details.isNullOrEmpty()) {
                ""
            } else {
                ", Details= $details"
            }
            Log.i(tag, "Billing operation went OK" + detailsText)
        } else {
            val billingErrorDetails = billingResult.toBillingErrorDetails()
            logBillingErrorDetails(billingErrorDetails)
        }
    }

    fun logBillingErrorDetails(billingErrorDetails: BillingErrorDetails) {
        val detailsMessage = getBillingErrorDetailsMessage(billingErrorDetails)
        // The same flag picks the message prefix in getBillingErrorDetailsMessage, so the log
        // level and the wording always agree.
        if (billingErrorDetails.isMajorError) {
            Log.e(tag, detailsMessage)
        } else {
            Log.i(tag, detailsMessage)
        }
    }

    private fun getBillingErrorDetailsMessage(billingErrorDetails: BillingErrorDetails): String {
        return if (billingErrorDetails.isMajorError) {
            "Billing error happened: ${billingErrorDetails.debugDetails}"
        } else {
            "Billing minor error happened: ${billingErrorDetails.debugDetails}"
        }
    }

    fun log(message: String) {
        Log.d(tag, message)
    }

    /**
     * Unlike the one-argument log, which writes at debug level, this one writes at error level
     * with the exception attached.
     */
    fun log(message: String, exception: APIException) {
        Log.e(tag, message, exception)
    }

    fun log(throwable: Throwable) {
        Log.e(tag, throwable)
    }

    fun infoLog(message: String) {
        Log.i(tag, message)
    }
}
