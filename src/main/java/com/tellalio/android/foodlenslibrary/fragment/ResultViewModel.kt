package com.tellalio.android.foodlenslibrary.fragment

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.tellalio.android.foodlenslibrary.adapter.RecognizedFood
import com.tellalio.android.foodlenslibrary.adapter.ResultListBaseItem
import com.tellalio.android.foodlenslibrary.adapter.ResultListFoodItem
import com.tellalio.android.foodlenslibrary.adapter.ResultListSelectedFoodItem
import com.tellalio.android.foodlenslibrary.adapter.SelectedFood
import com.tellalio.android.foodlenslibrary.api.Resource
import com.tellalio.android.foodlenslibrary.model.FoodSegment
import com.tellalio.android.foodlenslibrary.model.SegmentResponse

/**
 * State of the result screen: the photo's segments, the segment being looked at, and the foods
 * picked for the log.
 */
class ResultViewModel : ViewModel() {
    val segments = MutableLiveData<List<FoodSegment>>(emptyList())
    val selectedSegment = MutableLiveData<FoodSegment?>()
    val selectedFoods = MutableLiveData<List<SelectedFood>>(emptyList())

    /**
     * The rows for the list: the picked foods first, then the foods recognised in the segment.
     */
    fun listItems(segment: FoodSegment?): List<ResultListBaseItem> =
            selectedFoods.value.orEmpty().map { ResultListSelectedFoodItem(it) } +
                    segment?.foodItems.orEmpty().map { ResultListFoodItem(RecognizedFood(it, segment)) }

    /**
     * The edited serving applies to the picked food of the row; a recognised food is picked with it.
     */
    fun servingSizeEdited(serving: SegmentResponse.FoodItem.ServingSize, numberOfServings: Double, item: ResultListBaseItem) {
        when (item) {
            is ResultListSelectedFoodItem -> selectedFoods.value = selectedFoods.value.orEmpty().map {
                if (it === item.item) it.copy(underlyingFoodLog = it.underlyingFoodLog.copy(servingSize = serving, numberOfServings = numberOfServings)) else it
            }
            is ResultListFoodItem -> selectedFoods.value = selectedFoods.value.orEmpty() +
                    SelectedFood(item.item.foodItem.copy(servingSize = serving, numberOfServings = numberOfServings), item.item.segment)
        }
    }

    fun deleteSegment(segment: FoodSegment) {
        segments.value = segments.value.orEmpty().filter { it.id != segment.id }
        selectedFoods.value = selectedFoods.value.orEmpty().filter { it.segment?.id != segment.id }
        if (selectedSegment.value?.id == segment.id) {
            selectedSegment.value = null
        }
    }

    /**
     * Plain stand-in: there is no recognition engine here, so a segment without categories stays
     * unrecognised and the result says so.
     */
    fun recognizeSegment(segment: FoodSegment): LiveData<Resource<Boolean?>> =
            MutableLiveData(if (segment.hasCategories) Resource.success(true) else Resource.error("Food recognition is not available", false))
}
