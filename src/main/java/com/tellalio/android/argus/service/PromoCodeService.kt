/*
 * Contract for storing a promo code locally and for validating a code against the server for a
 * given latitude and longitude.
 */
package com.tellalio.android.argus.service

import android.content.Context

import io.reactivex.Single

interface PromoCodeService {

    fun getCachedPromoCode(context: Context): String?
    fun cachePromoCode(promoCode: String, context: Context)
    fun validatePromoCode(promoCode: String, la: Double, lon: Double, override: Boolean): Single<PromoCodeServiceResponse>
}
