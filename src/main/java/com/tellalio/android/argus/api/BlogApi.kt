package com.tellalio.android.argus.api

import com.tellalio.android.argus.api.model.BlogResponse

import io.reactivex.Single

import retrofit2.http.GET
import retrofit2.http.Query

interface BlogApi {
    /**
     * Blog pages with the given tag, at most limit of them, newest first.
     */
    @GET("v2/page")
    fun getArticles(@Query("tag") tag: String, @Query("limit") limit: Int): Single<BlogResponse>
}
