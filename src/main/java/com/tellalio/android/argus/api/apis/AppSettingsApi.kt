/*
 * Fetches settings for an app's package name and version code, returned unparsed as a raw
 * ResponseBody.
 */
package com.tellalio.android.argus.api.apis

import io.reactivex.Single

import okhttp3.ResponseBody

import retrofit2.http.GET
import retrofit2.http.Path

interface AppSettingsApi {
    @GET("/appsupport/{packageName}/{versionCode}/settings")
    fun getAppSettings(@Path("packageName") packageName: String, @Path("versionCode") versionCode: String): Single<ResponseBody>
}
