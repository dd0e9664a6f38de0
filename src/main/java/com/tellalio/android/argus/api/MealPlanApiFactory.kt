/*
 * Lazily builds and caches a Retrofit MealPlanApi aimed at a static meal-plan JSON location. It
 * parses bodies with Jackson, exposes RxJava 2 types and reuses the OkHttp client from
 * API.getInstance().
 */
package com.tellalio.android.argus.api

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

object MealPlanApiFactory {
    /**
     * Ends with a slash, which Retrofit requires of a base URL that has a path.
     */
    private const val MEAL_PLANS_BASE_URL =
        "https://static.mealplans.example/assets/cm-meal-plans/mealplan_json/"

    private var mealPlanAPiInstance: MealPlanApi? = null

    @JvmStatic
    fun getMealPlanAPi(): MealPlanApi? {
        // Built on the first call and returned unchanged on every later call.
        if (mealPlanAPiInstance == null) {
            mealPlanAPiInstance = Retrofit.Builder()
                .baseUrl(MEAL_PLANS_BASE_URL)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(JacksonConverterFactory.create())
                .client(API.getInstance().client)
                .build()
                .create(MealPlanApi::class.java)
        }
        return mealPlanAPiInstance
    }
}
