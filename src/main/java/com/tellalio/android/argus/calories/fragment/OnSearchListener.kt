/*
 * Callbacks through which a food search screen reports text input, cleared searches, removed
 * items, visibility, meal-type changes and premium refresh requests.
 */
package com.tellalio.android.argus.calories.fragment

import com.tellalio.android.argus.api.model.FoodSearchData

interface OnSearchListener {
    fun onSearchTextDone(text: String)
    fun onSearchTextChange(text: String)
    fun clearSearch(text: String)
    fun onRemovedItem(foodItem: FoodSearchData)
    fun onViewVisibility(isVisible: Boolean)
    fun onMealTypeChanged(type: String)
    fun onRefreshPremiumStatus()
}
