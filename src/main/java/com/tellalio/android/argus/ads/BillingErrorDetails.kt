package com.tellalio.android.argus.ads

import com.tellalio.android.argus.R
import com.tellalio.android.argus.check_ins.StringProvider.Companion.getString

/**
 * Simple holder data class that carries an error and also can provide a message the user can see.
 *
 * See [createUserMessage]
 */
data class BillingErrorDetails(
    val reason: BillingErrorReason,
    val debugDetails: String? = null
) {

    /**
     * Boolean that defines if the given reason is a major or minor error.
     */
    val isMajorError = reason == BillingErrorReason.ERROR
            || reason == BillingErrorReason.DEVELOPER_ERROR
            || reason == BillingErrorReason.TELLALIO_API_ERROR
            || reason == BillingErrorReason.FEATURE_NOT_SUPPORTED
            || reason == BillingErrorReason.ITEM_UNAVAILABLE
            || reason == BillingErrorReason.SERVICE_DISCONNECTED
            || reason == BillingErrorReason.SERVICE_TIMEOUT
            || reason == BillingErrorReason.SERVICE_UNAVAILABLE
            || reason == BillingErrorReason.UNKNOWN


    /**
     * Returns a human readable message based on the given reason.
     */
    fun createUserMessage() = when (reason) {
        // The when is exhaustive, so a new BillingErrorReason must be mapped to a string here
        // before this compiles.
        BillingErrorReason.BILLING_UNAVAILABLE -> getString(R.string.billing_unavailable)
        BillingErrorReason.DEVELOPER_ERROR -> getString(R.string.billing_developer_error)
        BillingErrorReason.ERROR -> getString(R.string.billing_general_error)
        BillingErrorReason.FEATURE_NOT_SUPPORTED -> getString(R.string.billing_feature_not_supported)
        BillingErrorReason.ITEM_ALREADY_OWNED -> getString(R.string.billing_item_already_owned)
        BillingErrorReason.ITEM_NOT_OWNED -> getString(R.string.billing_item_not_owned)
        BillingErrorReason.ITEM_UNAVAILABLE -> getString(R.string.billing_item_unavailable)
        BillingErrorReason.SERVICE_DISCONNECTED -> getString(R.string.billing_service_disconnected)
        BillingErrorReason.SERVICE_TIMEOUT -> getString(R.string.billing_service_timeout)
        BillingErrorReason.SERVICE_UNAVAILABLE -> getString(R.string.billing_service_currently_unavailable)
        BillingErrorReason.USER_CANCELLED -> getString(R.string.billing_user_cancelled)
        BillingErrorReason.UNKNOWN -> getString(R.string.billing_unknown_error)
        // TELLALIO_API_ERROR reuses the app's generic errorMessage rather than a billing-specific
        // string.
        BillingErrorReason.TELLALIO_API_ERROR -> getString(R.string.errorMessage)
        BillingErrorReason.USER_NOT_LOGGED_IN -> getString(R.string.billing_user_not_logged_in)
        BillingErrorReason.IDENTIFIER_WAS_NULL -> getString(R.string.billing_identifier_null)
    }

    override fun toString(): String {
        // Null or empty debugDetails are dropped. For example, ERROR with no details gives
        // "reason= ERROR " with a trailing space, and with "x" it gives "reason= ERROR details=
        // x".
        val details =
            if (debugDetails.isNullOrEmpty()) "" else "details= ${debugDetails}"
        return "reason= $reason $details"
    }
}
