/*
 * Triggers a server-side sync for a named connected service, and fetches the Dexcom service
 * definition as a Maybe, which may complete without a value.
 */
package com.tellalio.android.argus.api.apis

import com.tellalio.android.argus.api.model.DeviceRemoteServiceDefinition

import io.reactivex.Completable
import io.reactivex.Maybe

import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface RemoteDevicesApi {
    @POST("/v2/connect/{service}")
    fun syncDevice(@Path("service") service: String): Completable

    @GET("/v2/connect/dexcom")
    fun getDexcom(): Maybe<DeviceRemoteServiceDefinition>
}
