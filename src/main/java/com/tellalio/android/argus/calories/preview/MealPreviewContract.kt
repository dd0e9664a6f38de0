/*
 * Pairs the meal preview presenter, which takes user actions and the end of the screen's life,
 * with the view it drives to render the meal type, foods, calorie total, progress state and photo.
 */
package com.tellalio.android.argus.calories.preview

import android.net.Uri

import com.tellalio.android.argus.api.model.FoodSearchData

interface MealPreviewContract {
    interface Presenter {
        fun onPreviewRequested(socialCheckin: String, timestamp: Long)
        fun onDeleteMeal()
        fun onEditDetailsRequested()
        fun onFoodEdited(dataItem: FoodSearchData)
        fun onDestroy()
    }

    interface View {
        fun setMealType(meal: String)
        fun showFoodItems(foodItems: List<FoodSearchData>)
        fun showTotalCaloriesCount(calories: Int)
        fun hideProgress()
        fun showFoodPhoto(photoUri: Uri)

        companion object {
            // Every method does nothing. Holding this instead of a real view lets calls be made
            // without null checks and have no effect.
            @JvmField val NULL = object : View {
                override fun setMealType(meal: String) {
                }

                override fun showFoodItems(foodItems: List<FoodSearchData>) {
                }

                override fun showTotalCaloriesCount(calories: Int) {
                }

                override fun hideProgress() {
                }

                override fun showFoodPhoto(photoUri: Uri) {
                }
            }
        }
    }
}
