/*
 * Builds and maintains plan specs: maps from day index to breakfast, lunch and dinner recipe ids,
 * drawn at random and without repeats within a category from the plan's raw id lists.
 * createNewSpec draws a fresh spec. isSpecUpToDate and fixOutdatedSpec age an existing spec by the
 * days passed since its creation. fillMealPlanWithRecipes turns a spec into day plans by looking
 * each id up in a recipe map.
 */
package com.tellalio.android.argus.mealplans.service;

import com.tellalio.android.argus.mealplans.model.DayPlanImpl;
import com.tellalio.android.argus.mealplans.model.MealPlan;
import com.tellalio.android.argus.mealplans.model.MealPlanRecipe;
import com.tellalio.android.argus.mealplans.model.MealPlanSpec;
import com.tellalio.android.argus.utils.datetime.DateUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Encapsulates knowledge about plan structure
 */
public class FoodPlanGenerator {

    public static final String BREAKFAST = "breakfast";
    public static final String LUNCH = "lunch";
    public static final String DINNER = "dinner";

    public MealPlan fillMealPlanWithRecipes(MealPlan plan, Map<String, MealPlanRecipe> recipeMap,
                                            int daysInPlan, MealPlanSpec planSpec) {
        // Only an empty plan is filled, so a plan that already has days keeps them and the caller
        // must clear them when the spec changes. An id missing from recipeMap yields a null recipe
        // for that meal.
        if (plan.getDayPlan().isEmpty()) {
            for (int day = 0; day < daysInPlan; day++) {
                MealPlanSpec.MealId mealIds = planSpec.spec.get(day);
                MealPlanRecipe breakfast = recipeMap.get(mealIds.breakfast);
                MealPlanRecipe lunch = recipeMap.get(mealIds.lunch);
                MealPlanRecipe dinner = recipeMap.get(mealIds.dinner);

                DayPlanImpl dayPlan = new DayPlanImpl(breakfast, lunch, dinner);
                plan.getDayPlan().add(dayPlan);
            }
        }

        return plan;
    }

    private ArrayList<String> readIds(MealPlan plan, String category) {
        // Copies the category's ids so popRandom can remove entries without changing the plan's
        // own data.
        return new ArrayList<>(plan.rawReceipesData.get(category));
    }

    public MealPlanSpec createNewSpec(MealPlan mealPlan, int daysInPlan) {
        MealPlanSpec spec = MealPlanSpec.create();
        Random random = new Random();

        ArrayList<String> breakfasts = readIds(mealPlan, BREAKFAST);
        ArrayList<String> dinners = readIds(mealPlan, DINNER);
        ArrayList<String> luches = readIds(mealPlan, LUNCH);

        for (int i = 0; i < daysInPlan; i++) {
            MealPlanSpec.MealId day = createRandomDay(random, breakfasts, dinners, luches);
            spec.spec.put(i, day);
        }

        return spec;
    }

    private MealPlanSpec.MealId createRandomDay(Random random, List<String> breakfasts,
      List<String> dinners, List<String> luches) {
        MealPlanSpec.MealId day = new MealPlanSpec.MealId();
        day.breakfast = popRandom(random, breakfasts);
        day.lunch = popRandom(random, luches);
        day.dinner = popRandom(random, dinners);
        return day;
    }

    /**
     * Drawing removes the id, so no recipe repeats within a category of one spec. Each category
     * therefore needs at least as many ids as days drawn, since nextInt throws
     * IllegalArgumentException on an empty list.
     */
    private String popRandom(Random random, List<String> list) {
        int index = random.nextInt(list.size());
        String meal = list.get(index);
        list.remove(meal);
        return meal;
    }

    public boolean isSpecUpToDate(MealPlanSpec spec) {
        long currentTimeMillis = System.currentTimeMillis();
        long createdTimeMillis = spec.createdTimestamp;
        int deltaDays = DateUtils.countDaysDifference(currentTimeMillis, createdTimeMillis);

        // Only a difference of 0, as counted by DateUtils.countDaysDifference, counts as current.
        return deltaDays == 0;
    }

    public MealPlanSpec fixOutdatedSpec(MealPlanSpec spec, int daysInPlan, MealPlan plan) {
        int deltaDays = DateUtils.countDaysDifference(System.currentTimeMillis(), spec.createdTimestamp);
        // Past daysInPlan days, a fresh spec is drawn. Otherwise the remaining days shift to the
        // front. With 7 days and deltaDays 2, old days 2 to 6 become days 0 to 4, their ids leave
        // the pools so they are not drawn again, and days 5 and 6 are drawn fresh. With deltaDays
        // equal to daysInPlan nothing is copied and every day is drawn.
        if (deltaDays > daysInPlan) {
            return createNewSpec(plan, daysInPlan);
        } else {
            MealPlanSpec newSpec = MealPlanSpec.create();
            Random random = new Random();

            List<String> breakfasts = readIds(plan, BREAKFAST);
            List<String> dinners = readIds(plan, DINNER);
            List<String> luches = readIds(plan, LUNCH);

            int indexInNewSpec = 0;
            for (int i = deltaDays; i < daysInPlan; i++) {
                MealPlanSpec.MealId mealMealId = spec.spec.get(i);
                newSpec.spec.put(indexInNewSpec, mealMealId);
                breakfasts.remove(mealMealId.breakfast);
                luches.remove(mealMealId.lunch);
                dinners.remove(mealMealId.dinner);
                indexInNewSpec = indexInNewSpec + 1;
            }

            for (int i = indexInNewSpec; i < daysInPlan; i++) {
                MealPlanSpec.MealId day = createRandomDay(random, breakfasts, dinners, luches);
                newSpec.spec.put(i, day);
            }

            return newSpec;
        }
    }
}
