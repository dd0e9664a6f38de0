package com.tellalio.android.heartrate2020.research

import com.tellalio.android.argus.api.ApiProvider
import retrofit2.Retrofit

/** The Retrofit the research screens upload with: the app's own API client. */
object ServiceGenerator {
    val retrofit: Retrofit get() = ApiProvider.retrofit
}
