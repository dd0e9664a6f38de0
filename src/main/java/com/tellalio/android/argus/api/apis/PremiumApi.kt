/*
 * Reads premium status through a property getter, returning the premium asset body unparsed.
 */
package com.tellalio.android.argus.api.apis

import io.reactivex.Single

import okhttp3.ResponseBody

import retrofit2.http.GET

interface PremiumApi {
    @get:GET("v2/assets/com.fitnessbuddy.premium")
    val premiumStatus: Single<ResponseBody>
}
