package com.tellalio.android.argus.mealplans.fragment;

import com.tellalio.android.argus.mealplans.model.MealPlanRecipe;

/**
 * Told when the user marks a recipe as a favourite or takes the mark away.
 */
public interface AddRemoveFavouriteItem {

    void onAddFav(MealPlanRecipe mealPlanRecipe);

    void onRemoveFav(MealPlanRecipe mealPlanRecipe);
}
