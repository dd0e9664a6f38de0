/*
 * Wraps a possibly null PremiumStatus inside an object that is never null itself.
 */
package com.tellalio.android.argus.api.model

class NullablePremiumStatus(
    val status: PremiumStatus?
)
