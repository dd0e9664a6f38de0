package com.tellalio.android.argus.foodDetection

import android.content.Intent
import com.tellalio.android.argus.utils.datetime.MealTimeHelper
import com.tellalio.android.argus.utils.framework.DisposableActivity
import com.tellalio.android.argus.utils.framework.DisposableFragment

/**
 * Service such as FoodLens or similar that detects food
 */
interface FoodDetectionService<Result : FoodDetectionResult> {

    /**
     * Launch Detection and wait for result
     *
     * @param activity - activity that will handle the result
     */
    fun launchDetectionForResult(activity: DisposableActivity,
            meal: String = MealTimeHelper.getMealLabelByTimeOfDay())

    /**
     * Launch Detection and wait for result
     *
     * @param fragment - fragment that will handle the result
     */
    fun launchDetectionForResult(fragment: DisposableFragment,
            meal: String = MealTimeHelper.getMealLabelByTimeOfDay())

    /**
     *  Convert service's result to [FoodDetectionResult] object
     */
    fun parseDetectionResult(requestCode: Int, resultCode: Int, data: Intent?): FoodLensDetectionResult?
}
