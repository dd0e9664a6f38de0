/*
 * Defines the MVP pair for the meal plans screen: the presenter takes lifecycle, test-result,
 * plan-change, learn-more and take-test events, and the view shows progress, plans with the user
 * profile, the current plan and test state.
 */
package com.tellalio.android.argus.mealplans

import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.mealplans.model.MealPlanData

/**
 * Meal plans MVP contract.
 */
interface MealPlansContract {

    interface Presenter {

        fun onViewCreated()

        fun onTestResult()

        fun onPlanChanged(plan: MealPlanData)

        fun onLearnMoreClicked(plan: MealPlanData)

        fun onTakeTest()

        fun onDestroy()
    }

    interface View {

        fun setProgressVisible(visible: Boolean)

        fun setTestTaken(taken: Boolean)

        fun showMealPlans(plans: List<MealPlanData>, userProfile: UserProfile)

        fun showCurrentMealPlan(plan: MealPlanData)

        fun showTestResult(profile: UserProfile)

        fun showMealPlanTestButtonText(hasSuggestedPlan: Boolean)
    }

}
