package com.tellalio.android.argus.mealplans;

/** The groups recipes are shown in: the user's favourites, then by the meal of the day. */
public enum MealType {
    FAVOURITES, BREAKFAST, LUNCH, DINNER
}
