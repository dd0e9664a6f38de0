/*
 * Checks two rules on small hand-built inputs: CaloriesManager.calculateTotalCalories on single
 * foods, and FoodPlanGenerator.createNewSpec on a plan whose three meals each hold a chosen number
 * of recipe ids. Each case changes one input, so the expected numbers trace directly.
 */
package com.tellalio.android.argus.calories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.tellalio.android.argus.api.model.FoodSearchData;
import com.tellalio.android.argus.api.model.ServingSizeData;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.mealplans.model.MealPlan;
import com.tellalio.android.argus.mealplans.model.MealPlanSpec;
import com.tellalio.android.argus.mealplans.service.FoodPlanGenerator;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The food diary's calorie rule and the meal plans' week of meals. */
public class FoodRulesTest {

    /**
     * Builds a food with one nutrition entry under CaloriesManager.CALORIES. A null servingGrams
     * leaves the serving size unset, and a null servings is passed through unchanged; the calorie
     * cases below use both as edge cases.
     */
    private static FoodSearchData food(double kcalPerGram, String servingGrams, Double servings) {
        FoodSearchData food = new FoodSearchData();
        food.setNutrition(Collections.singletonMap(CaloriesManager.CALORIES, kcalPerGram));
        if (servingGrams != null) {
            ServingSizeData serving = new ServingSizeData();
            serving.setServingWeight(servingGrams);
            food.setServingSize(serving);
        }
        food.setNumberOfServings(servings);
        return food;
    }

    @Test
    public void caloriesAreKcalPerGramTimesServingWeightTimesServingsRounded() {
        // Expected values trace as kcal per gram × grams × servings, rounded: 0.52 × 182 × 2 =
        // 189.28 gives 189; with null servings, 0.52 × 182 = 94.64 gives 95; with -5 g taken as 1
        // g, 0.52 × 1 × 2 = 1.04 gives 1.
        assertEquals(189, CaloriesManager.calculateTotalCalories(food(0.52, "182", 2.0)), 0); // 189.28
        assertEquals(95, CaloriesManager.calculateTotalCalories(food(0.52, "182", null)), 0); // one serving
        assertEquals(1, CaloriesManager.calculateTotalCalories(food(0.52, "-5", 2.0)), 0); // a negative weight counts as 1 g
        assertEquals(0, CaloriesManager.calculateTotalCalories(food(0.52, null, 2.0)), 0); // no serving size, no calories
    }

    /**
     * Gives breakfast, lunch and dinner the ids meal constant plus index, from 0 to recipesPerMeal
     * - 1. This keeps ids distinct across meals and within one meal.
     */
    private static MealPlan plan(int recipesPerMeal) {
        MealPlan plan = new MealPlan();
        for (String meal : Arrays.asList(FoodPlanGenerator.BREAKFAST, FoodPlanGenerator.LUNCH, FoodPlanGenerator.DINNER)) {
            List<String> ids = new ArrayList<>();
            for (int i = 0; i < recipesPerMeal; i++) {
                ids.add(meal + i);
            }
            plan.rawReceipesData.put(meal, ids);
        }
        return plan;
    }

    @Test
    public void aWeekPlanRepeatsNoRecipeAndNeedsAWeekOfRecipesPerMeal() {
        // Seven recipes per meal for seven days: the breakfast and dinner sets reach size 7 only
        // if no recipe repeats.
        MealPlan plan = plan(7);
        MealPlanSpec spec = new FoodPlanGenerator().createNewSpec(plan, 7);
        Set<String> breakfasts = new HashSet<>();
        Set<String> dinners = new HashSet<>();
        for (int day = 0; day < 7; day++) {
            breakfasts.add(spec.spec.get(day).breakfast);
            dinners.add(spec.spec.get(day).dinner);
        }
        assertEquals(7, breakfasts.size());
        assertEquals(7, dinners.size());
        assertEquals(7, plan.rawReceipesData.get(FoodPlanGenerator.LUNCH).size()); // the plan's own lists stay whole

        // Six recipes cannot fill seven days without a repeat, so the generator is expected to
        // refuse with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> new FoodPlanGenerator().createNewSpec(plan(6), 7));
    }
}
