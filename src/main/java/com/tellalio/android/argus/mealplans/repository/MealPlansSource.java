/*
 * Both lookups take an id and emit through an RxJava Observable. Recipes arrive as a map from
 * string keys to MealPlanRecipe.
 */
package com.tellalio.android.argus.mealplans.repository;

import com.tellalio.android.argus.mealplans.model.MealPlan;
import com.tellalio.android.argus.mealplans.model.MealPlanRecipe;

import java.util.Map;

import io.reactivex.Observable;

/** Somewhere meal plans and recipes are kept. */
public interface MealPlansSource {
    Observable<MealPlan> getMealPlans(String mealPlanId);

    Observable<Map<String, MealPlanRecipe>> getRecipes(String recipeId);
}
