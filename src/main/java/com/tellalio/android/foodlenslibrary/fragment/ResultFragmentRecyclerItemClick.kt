/*
 * Handles a tap on a result list row by opening a serving size dialog for that row's food item and
 * sending the chosen serving back to the fragment's view model together with the tapped item. It
 * is a one-argument function object, so it can be passed wherever a (ResultListBaseItem) -> Unit
 * is expected. The dialog is shown only when the fragment has an activity; otherwise the tap is
 * silently ignored.
 */
package com.tellalio.android.foodlenslibrary.fragment

import com.tellalio.android.foodlenslibrary.adapter.ResultListBaseItem
import com.tellalio.android.foodlenslibrary.adapter.ResultListFoodItem
import com.tellalio.android.foodlenslibrary.adapter.ResultListSelectedFoodItem
import com.tellalio.android.foodlenslibrary.model.SegmentResponse
import kotlin.jvm.internal.Lambda

internal class ResultFragmentRecyclerItemClick(
    private val fragment: ResultFragment,
) : Lambda<Unit>(1), Function1<ResultListBaseItem, Unit> {
    override fun invoke(item: ResultListBaseItem) {
        fragment.activity?.supportFragmentManager?.let { fm ->
            val foodItem =
                when (item) {
                    is ResultListSelectedFoodItem -> item.item.underlyingFoodLog
                    is ResultListFoodItem -> item.item.foodItem
                    else -> null
                }!!
            // Selected rows use their underlying food log, and plain food rows use their food
            // item; any other row type makes the !! throw. With no stored serving size, the first
            // listed size is preselected, and this throws if the list is empty.
            val servingSizeDialog =
                ServingSizeDialog
                    .newInstance(
                        foodItem.numberOfServings,
                        foodItem.servingSizes,
                        foodItem.servingSize ?: foodItem.servingSizes.first(),
                    ).apply {
                        this@apply.listener =
                            object : ServingSizeDialog.ServingSizeDialogListener {
                                override fun onSelect(
                                    serving: SegmentResponse.FoodItem.ServingSize,
                                    numberOfServings: Double,
                                ) {
                                    fragment.viewModel.servingSizeEdited(
                                        serving,
                                        numberOfServings,
                                        item,
                                    )
                                }
                            }
                    }
            servingSizeDialog.show(
                fm,
                "SERVING_SIZE_DIALOG_TAG",
            )
        }
    }
}
