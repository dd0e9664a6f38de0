/*
 * Lazily builds two Retrofit clients, each starting from API.getInstance().createBuilder() with an
 * added BodyErrorInterceptor, RxJava2 call adaptation and Gson conversion. One targets the URL
 * from the API_SERVER string resource, the other a fixed test host.
 */
package com.tellalio.android.argus.api

import com.tellalio.android.argus.api.interceptors.BodyErrorInterceptor
import com.tellalio.android.argus.core.R
import com.tellalio.android.argus.utils.getString

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitProvider {
    private const val LOG_TAG = "RetrofitProvider"

    private fun addBodyErrorInterceptor(client: OkHttpClient.Builder) {
        client.interceptors().add(BodyErrorInterceptor())
    }

    /**
     * Created on first access and reused after; lazy's default synchronization lets only one
     * thread build it.
     */
    val RETROFIT: Retrofit by lazy {
        val clientBuilder = API.getInstance().createBuilder()
        addBodyErrorInterceptor(clientBuilder)

        Retrofit.Builder()
                .baseUrl(getString(R.string.API_SERVER))
                .client(clientBuilder.build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
    }

    val TEST_2_RETROFIT: Retrofit by lazy {
        val clientBuilderTest2 = API.getInstance().createBuilder()
        addBodyErrorInterceptor(clientBuilderTest2)

        Retrofit.Builder().baseUrl("https://test.api.example")
                .client(clientBuilderTest2.build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
    }
}
