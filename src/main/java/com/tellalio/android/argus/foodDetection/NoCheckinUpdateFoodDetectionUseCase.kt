/*
 * Handles a FoodLens result without updating a calories check-in. It parses the returned Intent
 * through foodLensService and passes every detected food log to the given container, one
 * onAddFoodItem call per item.
 */
package com.tellalio.android.argus.foodDetection

import android.content.Context
import android.content.Intent
import com.tellalio.android.argus.food.FoodSearchDataContainer
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.framework.DisposableView

class NoCheckinUpdateFoodDetectionUseCase(val foodContainer: FoodSearchDataContainer): CaloriesCheckinUpdateFoodDetectionUseCase() {

    override fun handleDetectionResult(
            disposableView: DisposableView,
            context: Context,
            requestCode: Int,
            resultCode: Int,
            data: Intent?
    ) {
        Log.d(LOG_TAG, "handleDetectionResult from $disposableView")
        val detectionResult = foodLensService
                .parseDetectionResult(requestCode, resultCode, data)
        Log.d(LOG_TAG, "parseDetectionResult result $detectionResult")

        // Requests that are not accepted FoodLens results parse to null and are ignored here.
        if (detectionResult == null) {
            return
        }

        detectionResult.foodLogs.forEach { foodContainer.onAddFoodItem(it) }

    }
    companion object {
        private const val LOG_TAG = "NoCheckinUpdateFoodDetectionUseCase"
    }
}
