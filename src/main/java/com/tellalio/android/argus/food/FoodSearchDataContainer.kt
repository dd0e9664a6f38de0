/*
 * Declares a single callback that receives one FoodSearchData item to add.
 */
package com.tellalio.android.argus.food

import com.tellalio.android.argus.api.model.FoodSearchData

interface FoodSearchDataContainer {
    fun onAddFoodItem(it: FoodSearchData)
}
