/*
 * Holds an in-memory list of meal plans behind the MealPlansSource interface, and getMealPlans
 * replays that list, which starts out empty.
 */
package com.tellalio.android.argus.mealplans.repository;

import com.tellalio.android.argus.mealplans.model.MealPlan;
import com.tellalio.android.argus.mealplans.model.MealPlanRecipe;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MealPlansMemoryCache implements MealPlansSource {

    private String version;
    private List<MealPlan> mealPlans = new ArrayList<>();
    private Map<String, MealPlan> recipes = new HashMap<>();

    @Override
    public Observable<MealPlan> getMealPlans(String mealPlanId) {
        // fromIterable emits the list's elements one by one and then completes; with the initial
        // empty list it completes at once.
        return Observable.fromIterable(mealPlans);
    }

    @Override
    public Observable<Map<String, MealPlanRecipe>> getRecipes(String recipeId) {
        return null;
    }
}
