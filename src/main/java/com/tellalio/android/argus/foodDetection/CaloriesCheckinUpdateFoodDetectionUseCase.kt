package com.tellalio.android.argus.foodDetection

import android.content.Context
import android.content.Intent
import com.tellalio.android.argus.api.model.FoodSearchData
import com.tellalio.android.argus.calories.common.CaloriesManager
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI
import com.tellalio.android.argus.check_ins.sync.CheckinsSyncServiceConnectionHelper
import com.tellalio.android.argus.check_ins.sync.helpers.CheckinServiceHelper
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.datetime.MealTimeHelper
import com.tellalio.android.argus.utils.framework.DisposableActivity
import com.tellalio.android.argus.utils.framework.DisposableFragment
import com.tellalio.android.argus.utils.framework.DisposableView
import com.tellalio.android.argus.utils.logOnError

/**
 * Helper for updating calories checkin with found food
 *
 * Typical use:
 * - call [launchDetectionForResult] (or [foodLensService].[launchDetectionForResult]) to launch food detection service
 * - call [handleDetectionResult] to retrieve food detection result and update the calories checkin with it
 *
 */
open class CaloriesCheckinUpdateFoodDetectionUseCase {

    companion object {
        private const val LOG_TAG = "CaloriesCheckinUpdateFoodDetectionUseCase"
    }

    /**
     * Protected so that subclasses overriding handleDetectionResult can use the same service.
     */
    protected val foodLensService: FoodDetectionService<FoodLensDetectionResult> = FoodLensService()

    /**
     * Launch FoodLens detection
     */
    fun launchDetectionForResult(activity: DisposableActivity) {
        Log.d(LOG_TAG, "launchDetectionForResult from $activity")
        foodLensService.launchDetectionForResult(activity)
    }

    /**
     * Launch FoodLens detection
     */
    fun launchDetectionForResult(activity: DisposableActivity,
            meal: String = MealTimeHelper.getMealLabelByTimeOfDay()) {
        // Reached only when meal is passed explicitly. A call with just the activity resolves to
        // the overload above, because Kotlin prefers the candidate that needs no default. That
        // overload leaves the meal to the service's default.
        Log.d(LOG_TAG, "launchDetectionForResult from $activity")
        foodLensService.launchDetectionForResult(activity, meal)
    }

    /**
     * Launch FoodLens detection
     */
    fun launchDetectionForResult(fragment: DisposableFragment) {
        Log.d(LOG_TAG, "launchDetectionForResult from $fragment")
        foodLensService.launchDetectionForResult(fragment)
    }

    /**
     * Launch FoodLens detection
     */
    fun launchDetectionForResult(fragment: DisposableFragment,
            meal: String = MealTimeHelper.getMealLabelByTimeOfDay()) {
        // As with the activity overloads, this is used only when meal is given.
        Log.d(LOG_TAG, "launchDetectionForResult from $fragment")
        foodLensService.launchDetectionForResult(fragment, meal)
    }

    /**
     * Handle FoodLens detection response
     * and update checkin's food items information.
     *
     * Just forwards call to [foodLensService].[parseDetectionResult] and
     * updates current calories checkin with the results.
     *
     */
    fun handleDetectionResult(fragment: DisposableFragment,
        requestCode: Int, resultCode: Int, data: Intent?) {

        // fragment.context is null once the fragment is detached. The application context lets the
        // checkin update still be sent.
        val context = fragment.context ?: AppContextProvider.getContext()
        handleDetectionResult(
                fragment as DisposableView,
                context,
                requestCode, resultCode, data
        )
    }

    /**
     * Handle FoodLens detection response
     * and update checkin's food items information.
     *
     * Just forwards call to [foodLensService].[parseDetectionResult] and
     * updates current calories checkin with the results.
     *
     */
    fun handleDetectionResult(activity: DisposableActivity,
        requestCode: Int, resultCode: Int, data: Intent?) {
        // A DisposableActivity must also be a DisposableView and a Context, or these casts throw.
        handleDetectionResult(
                activity as DisposableView,
                activity as Context,
                requestCode, resultCode, data
        )
    }

    /**
     * Handle FoodLens detection response
     * and update checkin's food items information.
     *
     * Just forwards call to [foodLensService].[parseDetectionResult] and
     * updates current calories checkin with the results.
     *
     */
    protected open fun handleDetectionResult(disposableView: DisposableView, context: Context,
            requestCode: Int, resultCode: Int, data: Intent?) {

        Log.d(LOG_TAG, "handleDetectionResult from $disposableView")

        val result = foodLensService.parseDetectionResult(requestCode, resultCode, data)
        Log.d(LOG_TAG, "parseDetectionResult result $result")

        // Nothing was parsed, so the sync service is never bound.
        if (result == null) {
            return
        }

        val connectionHelper = CheckinsSyncServiceConnectionHelper(context)
        // The checkin work runs only after the sync service connects. syncService is assumed
        // non-null here.
        connectionHelper.setOnServiceReadyListener { syncService, _ ->
            val calorieCheckinDisposable =
                    CheckinServiceHelper.getCaloriesCheckin(
                            syncService!!,
                            System.currentTimeMillis()
                    ).subscribe(
                            { calorieCheckin ->
                                val food = mutableMapOf<String, MutableList<FoodSearchData>>()
                                // grouping food by mealType
                                result.foodLogs.forEach { foodSearchData ->
                                    val foods = food.getOrPut(foodSearchData.meal) { mutableListOf() }
                                    foods.add(foodSearchData)
                                }
                                // Example: logs with meals Lunch, Lunch, Dinner give {Lunch=[a,
                                // b], Dinner=[c]}, with order kept within each meal.
                                CaloriesManager.updateCheckin(calorieCheckin, food)
                                // The checkin is saved only after it has been updated in memory.
                                CheckinSyncServiceAPI.createOrUpdateCheckin(context, calorieCheckin)
                            }
                    ) {
                        // Errors are only logged, and the checkin is left unchanged.
                        error -> logOnError(error)
                    }
            // Disposing when the view detaches stops a late result from updating the checkin.
            disposableView.registerDetachAction {
                calorieCheckinDisposable.dispose()
            }
        }
        // The listener is set before binding so the ready callback has a target.
        connectionHelper.bindService()
    }

}
