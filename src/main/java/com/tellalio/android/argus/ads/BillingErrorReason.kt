package com.tellalio.android.argus.ads

/**
 * Billing failure causes. Most mirror Play Billing response codes; TELLALIO_API_ERROR,
 * USER_NOT_LOGGED_IN and IDENTIFIER_WAS_NULL come from the app side. isMajorError and
 * createUserMessage in BillingErrorDetails depend on this set.
 */
enum class BillingErrorReason {

    /**
     * Billing API version is not supported for the type requested.
     */
    BILLING_UNAVAILABLE,

    /**
     * Invalid arguments provided to the API.
     */
    DEVELOPER_ERROR,

    /**
     * Fatal error during the API action.
     */
    ERROR,

    /**
     * Requested feature is not supported by the Play Store on the current device.
     */
    FEATURE_NOT_SUPPORTED,

    /**
     * Failure to purchase since the item is already owned.
     */
    ITEM_ALREADY_OWNED,

    /**
     * Failure to consume since the item is not owned.
     */
    ITEM_NOT_OWNED,

    /**
     * Requested product is not available for purchase.
     */
    ITEM_UNAVAILABLE,

    /**
     * Play Store service is not connected now.
     */
    SERVICE_DISCONNECTED,

    /**
     * The request has reached the maximum timeout before Google Play responds.
     */
    SERVICE_TIMEOUT,

    /**
     * Network connection is down.
     */
    SERVICE_UNAVAILABLE,

    /**
     * Transaction was canceled by the user.
     */
    USER_CANCELLED,

    /**
     * Unknown error.
     */
    UNKNOWN,

    /**
     * Tellalio api failed to process the success billing data.
     */
    TELLALIO_API_ERROR,

    /**
     * User has no information about them.
     */
    USER_NOT_LOGGED_IN,

    /**
     * Error caused if the identifier could not be found from created purchase data from the
     * billing provider.
     */
    IDENTIFIER_WAS_NULL
}
