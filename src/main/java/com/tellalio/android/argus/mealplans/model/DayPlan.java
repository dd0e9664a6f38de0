/*
 * A day's breakfast, lunch and dinner recipes that can be passed in a Parcel.
 */
package com.tellalio.android.argus.mealplans.model;

import android.os.Parcelable;

public interface DayPlan extends Parcelable {

    MealPlanRecipe getBreafast();
    MealPlanRecipe getLunch();
    MealPlanRecipe getDinner();
}
