/*
 * Reads a food entry from the form fields in this fragment's view, checks it and passes it on to
 * the next screen. save builds a FoodSearchData from the brand, name, serving size and serving
 * count fields, in that order. Brand is optional. For each required field that is empty, an alert
 * is shown and save stops at the first one. When every check passes, the host activity, cast to
 * AddRecipeItemsActivity, pushes a NutritionCaloriesFragment built from the data. dialogUtils is
 * created in onCreateView, so the view must exist before save is called.
 */
package com.tellalio.android.argus.calories.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView

import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.FoodSearchData
import com.tellalio.android.argus.api.model.ServingSizeData
import com.tellalio.android.argus.calories.activity.AddRecipeItemsActivity
import com.tellalio.android.argus.calories.common.BaseFragment
import com.tellalio.android.argus.utils.DialogUtils

class CaloriesFoodItemsFragment : BaseFragment(), OnSaveListener {
    /**
     * Assigned only in onCreateView; calling save earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var dialogUtils: DialogUtils
    private val mBarcode: String? = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView: View = inflater.inflate(R.layout.fragment_food_items, null)
        dialogUtils = DialogUtils(activity)
        return rootView
    }


    /**
     * Neither argument is used here; the fields are read through view!!, which throws if the view
     * has been destroyed.
     */
    override fun save(save: TextView, progressBar: ProgressBar?) {
        val mFoodData = FoodSearchData()
        // An empty brand leaves the brand of the new FoodSearchData unset rather than setting it
        // to an empty string.
        if (view!!.findViewById<EditText>(R.id.cell_brand_name).getText().length > 0) {
            mFoodData.setBrand(view!!.findViewById<EditText>(R.id.cell_brand_name).getText().toString())
        }
        if (view!!.findViewById<EditText>(R.id.cell_item_name).getText().length == 0) {
            dialogUtils.showAlertDialog(getString(R.string.enter_food_name), parent as Context?)
            return
        } else if (view!!.findViewById<EditText>(R.id.cell_item_name).getText().length
            > 0
        ) {
            mFoodData.setName(view!!.findViewById<EditText>(R.id.cell_item_name).getText().toString())
        }
        if (view!!.findViewById<EditText>(R.id.cell_serving_size).getText().length == 0) {
            dialogUtils.showAlertDialog(getString(R.string.enter_servings_size), parent as Context?)
            return
        } else if (view!!.findViewById<EditText>(R.id.cell_serving_size)
                .getText().length > 0
        ) {
            val mFoodServingSize: String =
                view!!.findViewById<EditText>(R.id.cell_serving_size).getText().toString()
            if (mFoodServingSize.length == 0) {
                dialogUtils.showAlertDialog(getString(R.string.serving_size_format), parent as Context?)
                return
            }
            val servingSizes: MutableList<ServingSizeData> = ArrayList()
            val servingData = ServingSizeData()
            // Formatting with "%s" keeps the text as typed, so "1 cup" is stored whole as the unit
            // of the only ServingSizeData.
            servingData.setUnit(String.format("%s", mFoodServingSize))
            servingSizes.add(servingData)
            mFoodData.setServingSizes(servingSizes)
        }
        // Serving count is only checked for being non-empty. Its text becomes the food's servings
        // per container (totalServings), as a recipe's serving count does.
        if (view!!.findViewById<EditText>(R.id.cell_serving_count)
                .getText().toString() == ""
        ) {
            dialogUtils.showAlertDialog(getString(R.string.servings_per_container), parent as Context?)
            return
        }
        mFoodData.setTotalServings(view!!.findViewById<EditText>(R.id.cell_serving_count).getText().toString().toDoubleOrNull())
        if (mBarcode!!.length > 1) {
            mFoodData.setBarCode(mBarcode)
        }
        // If the host is not an AddRecipeItemsActivity, the cast throws ClassCastException, and a
        // detached fragment makes the !! throw.
        val activity: AddRecipeItemsActivity? = this.activity as AddRecipeItemsActivity?
        activity!!.push(NutritionCaloriesFragment.newInstance(mFoodData), true)
    }

    companion object {
        private const val LOG_TAG: String = "CaloriesFoodItemsFragment"
        fun newInstance(): CaloriesFoodItemsFragment {
            return CaloriesFoodItemsFragment()
        }
    }
}
