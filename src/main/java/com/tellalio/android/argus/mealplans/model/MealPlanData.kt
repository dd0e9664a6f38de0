/*
 * Read-only contract for a meal plan that can be passed between Android components as a
 * Parcelable, holding its macros, day plans and recommendations.
 */
package com.tellalio.android.argus.mealplans.model

import android.os.Parcelable

interface MealPlanData : Parcelable{
    val id:String
    val name:String
    val title:String
    val description:String
    val imageUrl:String
    val detailPictureUrl:String
    val macroPercentage:MacroPercentage
    val dayPlan:List<DayPlan>
    val recommendations:List<Recommendation>
    val isRecommended:Boolean
}
