/*
 * Hands out one Retrofit service proxy per API interface, each built from the single Retrofit
 * instance held in retrofit. A proxy is created on first access and the same object is returned on
 * every later read. Kotlin's default lazy delegate synchronizes that first creation, so concurrent
 * first reads still see one instance. Because every proxy comes from the same Retrofit, they all
 * share its base URL, converters, call adapters and HTTP client.
 */
package com.tellalio.android.argus.api

import com.tellalio.android.argus.api.apis.AppSettingsApi
import com.tellalio.android.argus.api.apis.AssetsApi
import com.tellalio.android.argus.api.apis.AuthenticationApi
import com.tellalio.android.argus.api.apis.ClientQuestionnaireApi
import com.tellalio.android.argus.api.apis.CoachingChatApi
import com.tellalio.android.argus.api.apis.EventsApi
import com.tellalio.android.argus.api.apis.FoodLensApi
import com.tellalio.android.argus.api.apis.PremiumApi
import com.tellalio.android.argus.api.apis.RemoteDevicesApi
import com.tellalio.android.argus.education.api.EduLibApi

import retrofit2.Retrofit

object ApiProvider {

    /**
     * Captured once when ApiProvider initializes, so every service below is bound to this one
     * instance.
     */
    val retrofit: Retrofit = RetrofitProvider.RETROFIT

    /**
     * Creation is deferred until first read, so services that are never used never build a proxy.
     */
    val CLIENT_QUESTIONNAIRE_API: ClientQuestionnaireApi by lazy {
        retrofit.create(ClientQuestionnaireApi::class.java)
    }

    val ASSETS_API: AssetsApi by lazy {
        retrofit.create(AssetsApi::class.java)
    }

    val AUTH_API: AuthenticationApi by lazy {
        retrofit.create(AuthenticationApi::class.java)
    }

    val COACHING_CHAT_API: CoachingChatApi by lazy {
        retrofit.create(CoachingChatApi::class.java)
    }

    val REMOTE_DEVICES_API: RemoteDevicesApi by lazy {
        retrofit.create(RemoteDevicesApi::class.java)
    }

    val BLOG_API: BlogApi by lazy {
        retrofit.create(BlogApi::class.java)
    }

    val EVENTS_API: EventsApi by lazy {
        retrofit.create(EventsApi::class.java)
    }

    val APP_SETTINGS_API: AppSettingsApi by lazy {
        retrofit.create(AppSettingsApi::class.java)
    }

    val PREMIUM_API: PremiumApi by lazy {
        retrofit.create(PremiumApi::class.java)
    }

    val FOOD_LENS_API: FoodLensApi by lazy {
        retrofit.create(FoodLensApi::class.java)
    }

    val EDUCATION_LIBRARY_API: EduLibApi by lazy {
        retrofit.create(EduLibApi::class.java)
    }
}
