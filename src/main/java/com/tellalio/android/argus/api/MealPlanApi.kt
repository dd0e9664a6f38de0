package com.tellalio.android.argus.api

import com.tellalio.android.argus.mealplans.MealTagJson
import com.tellalio.android.argus.mealplans.model.MealPlan
import com.tellalio.android.argus.mealplans.model.MealPlanRecipe
import com.tellalio.android.argus.mealplans.model.MealPlanTest

import io.reactivex.Observable
import io.reactivex.Single

import retrofit2.http.GET
import retrofit2.http.Url

/**
 * The meal plan JSON files. Each call takes the file's full URL (from the remote app settings, or
 * the built-in one), so the base URL of [MealPlanApiFactory] is only a fallback.
 */
interface MealPlanApi {

    @GET
    fun getMealPlans(@Url url: String): Observable<List<MealPlan>>

    @GET
    fun getMealPlanRecipes(@Url url: String): Observable<List<MealPlanRecipe>>

    @GET
    fun getTestData(@Url url: String): Single<MealPlanTest>

    @GET
    fun getTags(@Url url: String): Single<MetaData>

    /**
     * The recipes' metadata file: the tags recipes can be filtered by.
     */
    class MetaData {
        @JvmField
        var tags: List<MealTagJson> = emptyList()
    }
}
