package com.tellalio.android.argus.mealplans

/** A tag recipes can be filtered by (vegetarian, low carb, …). */
interface MealTag {
    /** The name shown on the tag's chip. */
    fun displayName(): String?

    /** The value matched against a recipe's tags. */
    fun filterValue(): String

    /** An inverted tag keeps the recipes that do not carry it. */
    fun isInverted(): Boolean
}
