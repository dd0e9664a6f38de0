/*
 * The Presenter receives the view's lifecycle events and plan ids. The View gets back progress
 * visibility, the loaded MealPlanData and the user's premium flag.
 */
package com.tellalio.android.argus.mealplans.details

import com.tellalio.android.argus.mealplans.model.MealPlanData

/**
 * Meal plan detail MVP contract.
 */
interface MealPlanDetailContract {

    interface Presenter {

        fun onViewCreated(planId: String)

        fun changeMealPlans(planId: String)

        fun onDestroy()
    }

    interface View {

        fun setProgressVisible(visible: Boolean)

        fun showMealPlan(mealPlanData: MealPlanData)

        fun isPremium(isPremium: Boolean)
    }
}
