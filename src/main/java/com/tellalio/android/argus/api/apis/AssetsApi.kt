/*
 * Fetches the coaching premium asset list; the path has no leading slash, so Retrofit resolves it
 * under the base URL's path.
 */
package com.tellalio.android.argus.api.apis

import com.tellalio.android.argus.api.model.ApiAssetListModel

import io.reactivex.Single

import retrofit2.http.GET

interface AssetsApi {

    @GET("v2/assets/coachingpremium")
    fun getCoachingPremiumAsset(): Single<ApiAssetListModel>
}
