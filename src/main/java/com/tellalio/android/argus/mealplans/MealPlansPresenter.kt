/*
 * Drives the meal plans screen: on creation it shows progress and subscribes to the current user
 * and to later profile changes. Each profile it receives starts a meal plan fetch whose result
 * hides progress and goes to the view. Every subscription joins one CompositeDisposable, which
 * onDestroy clears after dropping the view.
 */
package com.tellalio.android.argus.mealplans

import android.content.Context
import android.util.Log

import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.mealplans.model.MealPlanData
import com.tellalio.android.argus.mealplans.service.MealPlansServiceImpl

import io.reactivex.disposables.CompositeDisposable

class MealPlansPresenter
/**
 * Creates presenter bound to the given view.
 * @param context
 * @param view
 */
    (context: Context, private var view: MealPlansContract.View?) : MealPlansContract.Presenter {

    // Shared service instance obtained from the context, used for every fetch.
    private val planService: MealPlansServiceImpl = MealPlansServiceImpl.getInstance(context)
    private val compositeSubscription = CompositeDisposable()

    override fun onViewCreated() {

        view!!.setProgressVisible(true)

        // Handles the current user first; the next subscription then delivers each later profile
        // change through the same path.
        compositeSubscription.add(TestProfileRepositoryImpl.user.subscribe {
            this.onProfileReceived(it)
        })
        compositeSubscription.add(TestProfileRepositoryImpl.userProfileChanges().subscribe {
            this.onProfileReceived(it)
        })
    }

    private fun onProfileReceived(userProfile: UserProfile) {
        // The test button text depends only on whether the profile already has a suggested plan.
        view!!.showMealPlanTestButtonText(userProfile.suggestedMealPlan != null)
        // Each profile emission starts a new fetch, so a profile change reloads the list; the
        // disposable is tracked so onDestroy can cancel it.
        compositeSubscription.add(planService.getMealPlans(userProfile)
                .subscribe({ mealPlans ->
                    view!!.setProgressVisible(false)
                    view!!.showMealPlans(mealPlans, userProfile)
                }
                ) { error ->
                    view!!.setProgressVisible(false)
                    // On failure progress is hidden and the error is only logged; the view shows
                    // no message.
                    Log.e("MealPlansPresenter", "Failed to fetch", error)
                })
    }

    override fun onPlanChanged(plan: MealPlanData) {
        view!!.showCurrentMealPlan(plan)
    }

    override fun onTakeTest() {
        view!!.setTestTaken(true)
    }

    override fun onLearnMoreClicked(plan: MealPlanData) {}

    override fun onTestResult() {
        // Does nothing once onDestroy has detached the view.
        if (view == null) {
            return
        }
        compositeSubscription.add(TestProfileRepositoryImpl.user
                .subscribe { profile -> view!!.showTestResult(profile) })
    }

    override fun onDestroy() {
        view = null
        compositeSubscription.clear()
    }
}
