package com.tellalio.android.argus.ads

import com.android.billingclient.api.BillingResult

/**
 * Exception that represents that Google Play Billing API failed.
 */
class BillingResultException : RuntimeException {

    /**
     * Constructs an exception with a response code that was provided by the Play Billing API
     */
    constructor(responseCode: Int, details: String?) : super("Error response code of $responseCode and with response code name of ${getResponseCodeName(responseCode)}$details")

    /**
     * Constructs an exception with a response code that was provided by the Play Billing API in the
     * given billing result object.
     */
    constructor(billingResult: BillingResult) : this(billingResult.responseCode,
            billingResult.debugMessage)
}
