/*
 * Lets the user type nutrient values for a food, posts the food to "v2/food/", and passes the
 * saved food back to the hosting activity. The host calls save through OnSaveListener. save reads
 * the nutrient list through CaloriesManager.readNutritionData, collects each typed value into
 * mapFood.nutrition and sends mapFood as the POST body. On success EditEntryActivity opens with
 * RESULT_CODE. onActivityResult then merges the returned serving details into the food, sets it as
 * the activity's result and finishes the activity. mapFood is lateinit, so newInstance or
 * setFoodData must supply a food before save runs.
 */
package com.tellalio.android.argus.calories.fragment

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.API
import com.tellalio.android.argus.api.APIException
import com.tellalio.android.argus.api.model.CaloriesNutritionData
import com.tellalio.android.argus.api.model.CaloriesNutritionModel
import com.tellalio.android.argus.api.model.FoodSearchData
import com.tellalio.android.argus.api.model.ServingSizeData
import com.tellalio.android.argus.api.request.APIRequest
import com.tellalio.android.argus.api.request.CaloriesFoodDetailRequest
import com.tellalio.android.argus.calories.activity.EditEntryActivity
import com.tellalio.android.argus.calories.common.BaseFragment
import com.tellalio.android.argus.calories.common.CaloriesManager
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.utils.ContextUtils
import com.tellalio.android.argus.utils.DialogUtils
import com.tellalio.android.argus.utils.Log
import com.fasterxml.jackson.databind.ObjectMapper
import java.io.IOException
import java.util.HashMap

class NutritionCaloriesFragment : BaseFragment(), OnSaveListener {
    /**
     * Set only when a non-null food is supplied. save mutates this same object and sends it as the
     * request body.
     */
    lateinit var mapFood: FoodSearchData
    lateinit var caloriesNutrition: CaloriesNutritionModel
    private lateinit var nutritionData: List<CaloriesNutritionData>
    private var dialogUtils: DialogUtils? = null

    /**
     * Hold the serving details from the latest EditEntryActivity result. They are kept across
     * results and copied into the returned intent even when a result carries no "unit".
     */
    var servingUnit: String? = null
    var servingWeight: String? = null
    var numberOfServings: String? = null

    fun setFoodData(foodData: FoodSearchData?) {
        if (foodData != null) this.mapFood = foodData
    }

    companion object {

        private val LOG_TAG = "NutritionCaloriesFragment"

        const val RESULT_CODE = 1009

        fun newInstance(foodData: FoodSearchData?): NutritionCaloriesFragment {
            val fragment = NutritionCaloriesFragment()

            fragment.setFoodData(foodData)

            return fragment
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_edit_nutrition, null)
        // dialogUtils is created here, so the alerts in save depend on the view having been
        // created.
        dialogUtils = DialogUtils(activity)
        return v
    }

    /**
     * Each nutrient key is matched to an EditText by view tag, and keys with no tagged view are
     * skipped. The calories field is required: if it is empty, an alert is shown and nothing is
     * sent. Each non-empty value is passed with its info entry to
     * CaloriesManager.getCaloriesInfoData. For example, "250" in the calories field gives 250.0 as
     * the first argument, and the result is stored under that key.
     */
    override fun save(save: TextView, progressBar: ProgressBar?) {
        caloriesNutrition = CaloriesManager.readNutritionData(parent)
        nutritionData = caloriesNutrition.nutritions
        val listNutrition: MutableMap<String, Double> = HashMap()
        val info = caloriesNutrition.info
        for (i in nutritionData.indices) {
            if (requireView().findViewWithTag<View?>(nutritionData[i].key) != null) {
                val v = requireView().findViewWithTag<EditText>(nutritionData[i].key)
                if (nutritionData[i].key.equals(CaloriesManager.CALORIES, ignoreCase = true)) {
                    if (v.text.isEmpty()) {
                        dialogUtils!!.showAlertDialog(getString(R.string.add_calories), parent)
                        return
                    }
                }

                // Empty optional fields are left out of the map rather than sent as zero.
                // Non-empty text that does not parse as a double shows an alert and returns.
                if (v.text.isNotEmpty()) {
                    val value = try {
                        java.lang.Double.valueOf(v.text.toString())
                    } catch (e: NumberFormatException) {
                        dialogUtils!!.showAlertDialog(getString(R.string.error), parent)
                        return
                    }
                    val data =
                        CaloriesManager.getCaloriesInfoData(value, info[nutritionData[i].key])

                    listNutrition[nutritionData[i].key] = data
                }
            }
        }

        // Replaces the food's whole nutrition map, so nutrients from an earlier save that are now
        // blank are dropped.
        mapFood.nutrition = listNutrition

        // The save control stays hidden while the request runs, so it cannot be pressed again.
        // Both callbacks restore it when the activity is not finishing.
        progressBar?.visibility = View.VISIBLE
        save.visibility = View.GONE

        caloriesFoodDetailRequest("v2/food/", save, progressBar)
    }

    private fun caloriesFoodDetailRequest(path: String, save: TextView, progressBar: ProgressBar?) {
        val request = CaloriesFoodDetailRequest(
            path,
            "POST",
            mapFood
        )
        API.getInstance()
            .asyncCallRequest(request, object : API.OnAPIAsyncResponse<FoodSearchData> {
                // The alert text is the error_message_text string, then the exception's text, then
                // ").".
                override fun onAPIRequestFailure(request: APIRequest<FoodSearchData>, exception: APIException) {
                    if (ContextUtils.isNotFinishing(activity)) {

                        val builder = AlertDialog.Builder(activity)
                        builder.setTitle(getString(R.string.error))
                            .setMessage(String.format(getString(R.string.error_message_text) + " %s).", exception.toString()))
                            .setPositiveButton(getString(R.string.action_ok)
                            ) { dialog, _ -> dialog.cancel() }
                        val alert = builder.create()
                        alert.show()
                        progressBar?.visibility = View.GONE
                        save.visibility = View.VISIBLE
                    }
                }

                override fun onAPIRequestSuccess(request: APIRequest<FoodSearchData>, response: FoodSearchData?) {
                    if (ContextUtils.isNotFinishing(activity)) {
                        // The new entry is opened by the returned id when the response has a body.
                        // RESULT_CODE lets onActivityResult recognise the reply. The analytics
                        // event is logged only after the entry screen has been launched.
                        val i = Intent(parent, EditEntryActivity::class.java)
                        i.putExtra("type", "food")
                        if (response != null) i.putExtra("id", response.id)
                        startActivityForResult(i, RESULT_CODE)

                        progressBar?.visibility = View.GONE
                        save.visibility = View.VISIBLE

                        CleverTapEventsLogger().logEvent("Calories - Meal Created")
                    }
                }
            })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results with another request code or a non-OK result code are ignored. A result without
        // a "data" extra leaves the activity open.
        if (requestCode == RESULT_CODE && resultCode == Activity.RESULT_OK) {
            val returnIntent = Intent()
            val objectMapper = ObjectMapper()
            try {
                if (data!!.getStringExtra("data") != null) {
                    // "data" holds the food as JSON. Jackson reads it here, and the food is
                    // written back as JSON after the serving details are applied.
                    val foodSearchData = objectMapper.readValue(data.getStringExtra("data"),
                        FoodSearchData::class.java)
                    // Only the presence of "unit" is checked before all three serving extras are
                    // read.
                    if (data.getStringExtra("unit") != null) {
                        servingUnit = data.extras!!.getString("unit")
                        servingWeight = data.extras!!.getString("servingWeight")
                        numberOfServings = data.extras!!.getString("numberOfServings")
                        val servingSize = ServingSizeData()
                        servingSize.unit = servingUnit
                        servingSize.servingWeight = servingWeight
                        foodSearchData.servingSize = servingSize
                        // The number of servings is parsed as a double, so "1.5" gives 1.5.
                        foodSearchData.numberOfServings = numberOfServings!!.toDouble()
                    }
                    returnIntent.putExtra("data",
                        objectMapper.writeValueAsString(foodSearchData))
                    returnIntent.putExtra("unit", servingUnit)
                    returnIntent.putExtra("servingWeight", servingWeight)
                    returnIntent.putExtra("numberOfServings", numberOfServings)
                    val activity = requireActivity()
                    activity.setResult(Activity.RESULT_OK, returnIntent)
                    activity.finish()
                }
            } catch (e: IOException) {
                Log.e(LOG_TAG, "Exception while handling onActivityResult: ", e)
            }
        }
    }
}
