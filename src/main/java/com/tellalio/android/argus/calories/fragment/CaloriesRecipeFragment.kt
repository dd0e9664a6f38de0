/*
 * Lets the user build or edit a recipe from ingredient items, shows the ingredients in a list with
 * totals for calories, carbs, fat and protein, and sends the recipe to the server. Ingredients are
 * added through AddFoodActivity and edited through QuickAddActivity or EditEntryActivity. Each of
 * these returns through onActivityResult, which changes dataRecipeItems and calls refreshData to
 * rebuild the adapter and the totals. IngredientAdapter points mFoodSearchData at the list it is
 * given, so after the first refreshData that field and dataRecipeItems are the same list. save
 * checks the inputs, works out nutrition per serving, then POSTs a new recipe or PUTs an existing
 * one and hands the server's copy back to the parent.
 */
package com.tellalio.android.argus.calories.fragment

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView

import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.API
import com.tellalio.android.argus.api.APIException
import com.tellalio.android.argus.api.model.CaloriesFoodSearchModel
import com.tellalio.android.argus.api.model.CaloriesNutritionModel
import com.tellalio.android.argus.api.model.DataWrapper
import com.tellalio.android.argus.api.model.FoodSearchData
import com.tellalio.android.argus.api.model.ServingSizeData
import com.tellalio.android.argus.api.request.APIRequest
import com.tellalio.android.argus.api.request.CaloriesRecipeRequest
import com.tellalio.android.argus.api.request.CaloriesRecipeSaveRequest
import com.tellalio.android.argus.calories.activity.AddFoodActivity
import com.tellalio.android.argus.calories.activity.EditEntryActivity
import com.tellalio.android.argus.calories.activity.QuickAddActivity
import com.tellalio.android.argus.calories.common.BaseFragment
import com.tellalio.android.argus.calories.common.CalorieFoodItemWrapper
import com.tellalio.android.argus.calories.common.CaloriesManager
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.main_menu.ArgusIconMap
import com.tellalio.android.argus.utils.ContextUtils
import com.tellalio.android.argus.utils.DialogUtils
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.ObjectMapper

import java.io.IOException

/**
 * save reads the name and serving fields through requireView and uses dialogUtils, which is set in
 * onViewCreated. It must therefore only be called once the view has been created.
 */
class CaloriesRecipeFragment : BaseFragment(), OnSaveListener {

    /**
     * Assigned only inside save, from CaloriesManager.readNutritionData. It supplies the
     * per-nutrient info that turns summed amounts into stored values.
     */
    private lateinit var mNutritionData: CaloriesNutritionModel

    private lateinit var dialogUtils: DialogUtils

    /**
     * Rebuilt on every refreshData call. It is null only before the first refreshData, so every
     * click handler that dereferences it runs after the view is set up.
     */
    private var mAdapter: CaloriesRecipeFragment.IngredientAdapter? = null

    /**
     * @return the name
     */
    var name = ""

    /**
     * Kept as text. When it is non-empty, onViewCreated copies it into the serving count field, so
     * a caller must set it before the view exists.
     */
    var servings = ""

    /**
     * Chooses the PUT request with recipeId in save instead of the POST that creates a new recipe.
     */
    var isEditMode = false
    var recipeId: String? = null

    /**
     * The recipe's ingredients. Add results are appended here, edit results replace the row at
     * mSelectedRow, and save sends this list as the recipe's foods.
     */
    var dataRecipeItems = ArrayList<FoodSearchData>()

    /**
     * Starts as its own empty list. Once IngredientAdapter is built from dataRecipeItems it refers
     * to that same list, so removing from it also removes the ingredient from the recipe.
     */
    private var mFoodSearchData: MutableList<FoodSearchData> = ArrayList()
    /**
     * Replaced with a fresh object at the start of each save. Fields set before a validation
     * failure are therefore discarded on the next attempt.
     */
    private var mRecipeSave = FoodSearchData()
    /**
     * Row index of the ingredient opened for editing. onActivityResult uses it to know which
     * element of dataRecipeItems the edited item replaces.
     */
    private var mSelectedRow: Int = 0

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_recipes, null)

    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must be created before save can run, because every validation alert in save goes through
        // it.
        dialogUtils = DialogUtils(activity)

        // Opens the food picker in ingredient mode. The chosen items come back in onActivityResult
        // under RESULT_CODE and are appended to dataRecipeItems.
        requireView().findViewById<Button>(R.id.add_ingradient).setOnClickListener {

            val intent = Intent(activity, AddFoodActivity::class.java)
            intent.putExtra("Ingredients", true)
            startActivityForResult(intent, RESULT_CODE)
        }

        // Runs before refreshData, so the footer is added only when ingredients already exist at
        // view creation, for example when the view is recreated after the list was aliased.
        if (mFoodSearchData.size > 0) {
            val view1 = layoutInflater.inflate(R.layout.calories_footer_layout, null, false)
            requireView().findViewById<ListView>(R.id.listview).addFooterView(view1)
        }

        // Creates the adapter first, so the mAdapter checks below pass and both list listeners get
        // registered.
        refreshData()

        if (name.isNotEmpty()) {
            requireView().findViewById<EditText>(R.id.cell_recipe_name).setText(name)
        }
        if (servings.isNotEmpty()) {
            requireView().findViewById<EditText>(R.id.cell_serving_count).setText(servings)
        }

        if (mAdapter != null) {
            requireView().findViewById<ListView>(R.id.listview).setOnItemLongClickListener { _, _, which, _ ->
                if (which < mFoodSearchData.size) {
                    val builder = AlertDialog.Builder(activity)
                        .setMessage(R.string.delete_message)
                        .setNegativeButton(R.string.action_no) { dialog, _ -> dialog.cancel() }
                        .setPositiveButton(R.string.action_yes) { _, _ ->
                            mFoodSearchData.remove(mFoodSearchData[which])
                            refreshData()
                        }
                    builder.show()
                }
                return@setOnItemLongClickListener true
            }
        }
        if (mAdapter != null) {
            requireView().findViewById<ListView>(R.id.listview).setOnItemClickListener { _, _, which, _ ->

                if (which < mFoodSearchData.size) {
                    handleChildClick(which)
                }
            }
        }
    }

    /**
     * Routes an ingredient to the screen that can edit it, based on its type. Both screens report
     * back under RESULT_CODE_EDITMODE, and mSelectedRow marks the row to replace.
     */
    private fun handleChildClick(childPosition: Int) {
        mSelectedRow = childPosition
        val map = mAdapter!!.getItem(childPosition) as FoodSearchData
        // A null type counts as food here, so only an item whose type is "quick" in any case goes
        // to QuickAddActivity.
        if ((map.type ?: "food").equals("quick", true)) {
            val intent = Intent(activity, QuickAddActivity::class.java)
            val mapper = ObjectMapper()
            try {
                // The item travels as JSON. If serialization fails, the error is logged and the
                // activity still starts without a "data" extra.
                intent.putExtra("data", mapper.writeValueAsString(map))
            } catch (e: JsonProcessingException) {
                Log.e(LOG_TAG, "JsonProcessingException while listview click", e)
            }
            startActivityForResult(intent, RESULT_CODE_EDITMODE)
        } else {
            val intent = Intent(activity, EditEntryActivity::class.java)
            // Falls back to parentId when the item has no id of its own.
            intent.putExtra("id", map.id ?: map.parentId)
            // Normalizes the type on the list item itself: null or "foods" becomes "food". The
            // change stays on the stored ingredient, not just on the intent.
            if (map.type == null) {
                map.type = "food"
            }
            if (map.type.equals("foods", true)) {
                map.type = "food"
            }
            intent.putExtra("type", map.type ?: "food")
            intent.putExtra(STATE_EXTRA_KEY, CaloriesManager.SAVE)
            val mapper = ObjectMapper()
            try {
                intent.putExtra("data", mapper.writeValueAsString(map))
            } catch (e: JsonProcessingException) {
                Log.e(LOG_TAG, "JsonProcessingException while listview click ", e)
            }
            startActivityForResult(intent, RESULT_CODE_EDITMODE)
        }
    }

    /**
     * Sums nutrition over every ingredient in dataRecipeItems and writes the results into the
     * calorie, carb, fat and protein labels. An empty list yields whatever the summation gives for
     * no items.
     */
    private fun reloadNutritionDic() {

        CaloriesManager.formatCaloriesLabel(
            CaloriesManager.getNutritionSummation(dataRecipeItems),
            requireView().findViewById(R.id.lblTotalCalories), requireView().findViewById(R.id.lblTotalCarbs),
            requireView().findViewById(R.id.lblTotalFat), requireView().findViewById(R.id.lblTotalProtien)
        )

    }

    private fun refreshData() {

        // The cast never yields null, because dataRecipeItems is an ArrayList. The adapter's init
        // therefore always aliases mFoodSearchData to it.
        mAdapter = IngredientAdapter(dataRecipeItems as MutableList<FoodSearchData>?)
        requireView().findViewById<ListView>(R.id.listview).adapter = mAdapter
        reloadNutritionDic()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.i(LOG_TAG, "onActivityResult >> $resultCode requestCode > $requestCode")
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == RESULT_CODE) {
                // The picker returns a serializable DataWrapper. A missing result intent throws
                // here, while a wrapper with a null list adds nothing but still refreshes.
                val list = data!!.getSerializableExtra("data") as DataWrapper
                if (list.list != null)
                    dataRecipeItems.addAll(list.list)

                refreshData()
            }
            if (requestCode == RESULT_CODE_EDITMODE) {
                val mapper = ObjectMapper()
                try {
                    // Edit screens return the edited item as JSON under "data". When a "unit"
                    // extra is also present, updateFoodItemFromIntent applies the returned serving
                    // choice to the parsed item.
                    if (data!!.getStringExtra("data") != null) {
                        val json = data.getStringExtra("data")
                        val map = mapper.readValue(json, FoodSearchData::class.java)
                        if (data.getStringExtra("unit") != null) {
                            FoodSearchData.updateFoodItemFromIntent(map, data)
                        }
                        if (mAdapter != null) {
                            // Replaces the row chosen in handleChildClick. The order in
                            // dataRecipeItems is kept, so the edited ingredient stays in place.
                            dataRecipeItems[mSelectedRow] = map
                            refreshData()
                        }
                    }
                } catch (e: IOException) {
                    // Jackson parse failures are IOExceptions. They are logged and leave the list
                    // unchanged.
                    Log.e(LOG_TAG, "Exception while handling onActivityResult", e)
                }
            }
        }
    }

    override fun save(view: TextView, progressBar: ProgressBar?) {
        mRecipeSave = FoodSearchData()
        mRecipeSave.type = "recipe"
        val servingSizes = ArrayList<ServingSizeData>()
        val caloriesUnit = ServingSizeData()

        // A new recipe always carries exactly one serving size, whose unit is
        // CaloriesManager.CALORIES_UNIT.
        caloriesUnit.unit = CaloriesManager.CALORIES_UNIT

        servingSizes.add(caloriesUnit)

        mRecipeSave.servingSizes = servingSizes

        if (requireView().findViewById<EditText>(R.id.cell_recipe_name).text.isEmpty()) {
            dialogUtils.showAlertDialog(getString(R.string.set_recipe_name), parent)
            return
        }
        if (requireView().findViewById<EditText>(R.id.cell_recipe_name).text.isNotEmpty())
            mRecipeSave.name = requireView().findViewById<EditText>(R.id.cell_recipe_name).text.toString()

        // Text that does not parse as a number falls back to 1.0 for this test. Only an empty
        // field or a value equal to zero shows the alert here.
        if (requireView().findViewById<EditText>(R.id.cell_serving_count).text.isEmpty() ||
            (requireView().findViewById<EditText>(R.id.cell_serving_count).text.toString().toDoubleOrNull() ?: 1.0) == 0.0
        ) {
            dialogUtils.showAlertDialog(getString(R.string.enter_number_of_servings), parent)
            return
        }
        if (requireView().findViewById<EditText>(R.id.cell_serving_count).text.isNotEmpty())
            mRecipeSave.totalServings = requireView().findViewById<EditText>(R.id.cell_serving_count).text.toString()
                .toDouble()

        // A recipe needs at least one ingredient. All three checks stop before anything is sent.
        if (dataRecipeItems.size < 1) {
            dialogUtils.showAlertDialog(getString(R.string.add_ingradients), parent)
            return
        }

        mRecipeSave.foods = dataRecipeItems

        // Stores nutrition per serving. Nutrients whose total is zero or that have no entry in the
        // loaded info are left out. For example, if getCaloriesInfoData returns 800 for a nutrient
        // and totalServings is 4, the map stores 200.
        val finalCaloriesInfoDic = CaloriesManager.getNutritionSummation(dataRecipeItems)
        mNutritionData = CaloriesManager.readNutritionData(parent)
        val infoDic = mNutritionData.info
        val hashMap = HashMap<String, Double>()
        for (key in finalCaloriesInfoDic.keys) {
            val calorieAmount = finalCaloriesInfoDic[key]
            val calorieInfo = infoDic[key]
            if (calorieAmount!! > 0 && calorieInfo != null) {
                val infoData = CaloriesManager.getCaloriesInfoData(calorieAmount, calorieInfo)
                hashMap[key] = infoData / mRecipeSave.totalServings!!
            }

        }
        mRecipeSave.nutrition = hashMap

        // Logged on both the create and edit paths, before the request is sent and regardless of
        // its outcome.
        CleverTapEventsLogger().logEvent("Calories - Recipe Created")

        if (isEditMode) {
            // Updates the recipe identified by recipeId. The PUT response wraps results in a list,
            // and the first element is treated as the saved recipe.
            API.getInstance().asyncCallRequest(
                CaloriesRecipeRequest("", "PUT", mRecipeSave, this.recipeId),
                object : API.OnAPIAsyncResponse<CaloriesFoodSearchModel> {
                    override fun onAPIRequestSuccess(
                        request: APIRequest<CaloriesFoodSearchModel>,
                        response: CaloriesFoodSearchModel?
                    ) {
                        try {
                            val context: Activity? = activity
                            val mapper = ObjectMapper()
                            // Replies only while the current activity is not finishing and a
                            // response exists. Otherwise the result is dropped and the screen
                            // stays open.
                            if (ContextUtils.isNotFinishing(context) && response != null) {

                                val intent = Intent()

                                // Sends "data" and "unit", the same keys onActivityResult here
                                // checks for an edited item, along with serving weight and
                                // servings. A missing serving weight falls back to
                                // CaloriesManager.SERVING_WEIGHT.
                                intent.putExtra("data", mapper.writeValueAsString(response.data[0]))
                                intent.putExtra("unit", (response.data[0] as FoodSearchData).servingSizes[0].unit)
                                if ((response.data[0] as FoodSearchData).servingSizes[0].servingWeight != null)
                                    intent.putExtra(
                                        "servingWeight",
                                        (response.data[0] as FoodSearchData).servingSizes[0].servingWeight.toString()
                                    )
                                else
                                    intent.putExtra("servingWeight", CaloriesManager.SERVING_WEIGHT.toString())
                                intent.putExtra(
                                    "numberOfServings",
                                    (response.data[0] as FoodSearchData).totalServings.toString()
                                )
                                parent.setResult(Activity.RESULT_OK, intent)
                                parent.finish()
                            }
                        } catch (e: Exception) {
                            Log.e(LOG_TAG, "Error while executing CaloriesRecipeRequest success response. ", e)
                        }

                    }

                    override fun onAPIRequestFailure(
                        request: APIRequest<CaloriesFoodSearchModel>,
                        exception: APIException
                    ) {
                        // Request failures are only logged. The user sees no alert and stays on
                        // the screen.
                        Log.e(LOG_TAG, "Error while CaloriesRecipeRequest failure. ", exception)
                    }
                }
            )
        } else {
            // Creates a new recipe. Unlike PUT, the POST response is the recipe itself rather than
            // a wrapped list.
            API.getInstance().asyncCallRequest(
                CaloriesRecipeSaveRequest("", "POST", mRecipeSave),
                object : API.OnAPIAsyncResponse<FoodSearchData> {
                    override fun onAPIRequestSuccess(request: APIRequest<FoodSearchData>, response: FoodSearchData?) {
                        try {
                            val context: Activity? = activity
                            val mapper = ObjectMapper()
                            if (ContextUtils.isNotFinishing(context) && response != null) {
                                val intent = Intent()

                                intent.putExtra("data", mapper.writeValueAsString(response))
                                intent.putExtra("unit", response.servingSizes[0].unit)
                                if (response.servingSizes[0].servingWeight != null)
                                    intent.putExtra("servingWeight", response.servingSizes[0].servingWeight.toString())
                                else
                                    intent.putExtra("servingWeight", CaloriesManager.SERVING_WEIGHT.toString())
                                intent.putExtra("numberOfServings", response.totalServings.toString())
                                parent.setResult(Activity.RESULT_OK, intent)
                                activity!!.finish()
                            }
                        } catch (e: Exception) {
                            Log.e(LOG_TAG, "Error while executing CaloriesRecipeRequest POST success response. ", e)
                        }
                    }

                    override fun onAPIRequestFailure(request: APIRequest<FoodSearchData>, exception: APIException) {
                        Log.e(LOG_TAG, "Error while CaloriesRecipeRequest failure. ", exception)
                    }
                }
            )
        }


    }

    /**
     * Renders the fragment's mFoodSearchData rather than a copy. Building an instance re-points
     * that field to the given list, which ties row positions to dataRecipeItems.
     */
    inner class IngredientAdapter(foodSearchDataList: MutableList<FoodSearchData>?) : BaseAdapter() {

        init {
            if (foodSearchDataList != null) {
                mFoodSearchData = foodSearchDataList
            }
        }

        override fun getCount(): Int {
            return mFoodSearchData.size
        }

        override fun getItem(arg0: Int): Any? {
            return mFoodSearchData[arg0]
        }

        override fun getItemId(arg0: Int): Long {
            // Row ids are simply positions, so they change when an ingredient above is deleted.
            return arg0.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): android.view.View {
            val row: android.view.View?
            val wrapper: CalorieFoodItemWrapper?
            if (convertView == null) {

                row = android.view.LayoutInflater.from(activity).inflate(R.layout.cell_child_recent_list, null)
                wrapper = CalorieFoodItemWrapper(row, activity, false)
                row!!.tag = wrapper
            } else {
                row = convertView
                wrapper = row.tag as CalorieFoodItemWrapper

            }

            (row.findViewById<android.view.View>(com.cyvoria.glucosebuddyfree.R.id.next) as CenteredCustomFontView).visibility =
                android.view.View.GONE
            (row.findViewById<android.view.View>(com.cyvoria.glucosebuddyfree.R.id.next) as CenteredCustomFontView).text =
                ArgusIconMap.getInstance().get("next")
            wrapper.populateFrom(mFoodSearchData[position])

            row.setBackgroundResource(R.drawable.ic_cell_gradient_middle)

            return row

        }
    }

    companion object {

        /**
         * Request code for edit screens opened from handleChildClick. onActivityResult tells edits
         * from additions by this value.
         */
        private val RESULT_CODE_EDITMODE = 10012
        private val STATE_EXTRA_KEY = "state"
        private val LOG_TAG = "CaloriesRecipeFragment"

        /**
         * Request code for the ingredient picker. It is public and mutable, and onActivityResult
         * compares against its current value.
         */
        var RESULT_CODE = 1002

        fun newInstance(): CaloriesRecipeFragment {
            return CaloriesRecipeFragment()
        }
    }
}
