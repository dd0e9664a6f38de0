/*
 * Callbacks that ads code calls to buy a product and log events.
 */
package com.tellalio.android.argus.ads

import android.os.Bundle

interface AdsListener {
    fun purchaseProduct(productId: String)

    fun logEvent(name: String, params: Bundle?)

    fun logPremiumEvent()

    companion object {
        // No-op listener, exposed as a static field for Java, which AdsContainer.loadAd passes
        // when the policy forbids ads.
        @JvmField
        val NULL : AdsListener = object : AdsListener {
            override fun purchaseProduct(productId: String) = Unit

            override fun logEvent(name: String, params: Bundle?) = Unit

            override fun logPremiumEvent() = Unit

        }
    }
}
