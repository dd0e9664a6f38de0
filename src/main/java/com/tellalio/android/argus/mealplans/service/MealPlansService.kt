/*
 * Reactive contract for loading meal plans, the test and recipes, and for storing a user's
 * selected or suggested plan and favourite recipes. Reads come back as Observable or Single
 * values. Writes complete with a Completable and carry no result.
 */
package com.tellalio.android.argus.mealplans.service

import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.mealplans.MealType
import com.tellalio.android.argus.mealplans.model.MealPlanData
import com.tellalio.android.argus.mealplans.model.MealPlanRecipe
import com.tellalio.android.argus.mealplans.model.MealPlanTest

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

interface MealPlansService{
    fun getMealPlans(profile: UserProfile): Observable<List<MealPlanData>>
    fun setSelectedMealPlan(planId: String, profile: UserProfile): Completable
    fun updateUserFavouriteRecipes(recipes: List<String>, profile: UserProfile): Completable
    fun userFavouriteRecipes(profile: UserProfile): Single<Set<MealPlanRecipe>>
    /**
     * Takes no profile, unlike the other calls, and groups recipe sets by meal type.
     */
    fun recipes(): Single<Map<MealType, Set<MealPlanRecipe>>>
    fun getMealPlanById(mealPlanId:String, profile: UserProfile): Single<MealPlanData>
    fun getMealPlanTest(): Single<MealPlanTest>
    fun setSuggestedPlan(planId: String, profile: UserProfile): Completable
}
