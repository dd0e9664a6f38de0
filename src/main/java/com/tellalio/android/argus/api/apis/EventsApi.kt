/*
 * Posts analytics events to v2/events, either as a batch request whose reply body is ignored or
 * one event at a time whose reply is kept as raw JSON.
 */
package com.tellalio.android.argus.api.apis

import com.tellalio.android.argus.api.model.AnalyticsEvent
import com.tellalio.android.argus.api.model.EventsPostRequest
import com.google.gson.JsonObject

import io.reactivex.Completable
import io.reactivex.Single

import retrofit2.http.Body
import retrofit2.http.POST

interface EventsApi {

    @POST("v2/events")
    fun postEvents(@Body events: EventsPostRequest): Completable

    @POST("v2/events")
    fun postSingleEvent(@Body event: AnalyticsEvent): Single<JsonObject>
}
