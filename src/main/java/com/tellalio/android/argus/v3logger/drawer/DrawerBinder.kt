/*
 * Fills the two text views of a drawer row from a logged entry: one method picks the title and one
 * the value, each by checking which CategoryModel subtype the item is. Fixed titles come from
 * string resources, while exercise, medicine and food titles come from the entry's own data.
 * Values are formatted per type with their units, and food carbs go through CaloriesManager using
 * a shared whole-number formatter. A CategoryListModel is not a row: naming one throws and its
 * value text is left unchanged.
 */
package com.tellalio.android.argus.v3logger.drawer

import android.widget.TextView

import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.UnitsType
import com.tellalio.android.argus.calories.common.CaloriesManager
import com.tellalio.android.argus.check_ins.StringProvider
import com.tellalio.android.argus.check_ins.timeline.formatters.DurationFormatter
import com.tellalio.android.argus.localization.LocaleService
import com.tellalio.android.argus.localization.LocaleServiceImpl
import com.tellalio.android.argus.v3logger.A1CModel
import com.tellalio.android.argus.v3logger.BloodGlucoseModel
import com.tellalio.android.argus.v3logger.BloodPressureModel
import com.tellalio.android.argus.v3logger.CaloriesModel
import com.tellalio.android.argus.v3logger.CategoryListModel
import com.tellalio.android.argus.v3logger.CategoryModel
import com.tellalio.android.argus.v3logger.ExerciseModel
import com.tellalio.android.argus.v3logger.KetonesModel
import com.tellalio.android.argus.v3logger.MedicineModel
import com.tellalio.android.argus.v3logger.WeightModel

import java.text.NumberFormat

object DrawerBinder {

    private val localeService: LocaleService = LocaleServiceImpl()

    val durationFormatter = DurationFormatter()
    /**
     * Formats with no grouping separators and no decimals, so 1234.6 reads "1235", not "1,234.6";
     * it is built on first use with the default locale.
     */
    val nf: NumberFormat by lazy {
        val instance = NumberFormat.getInstance()
        instance.isGroupingUsed = false
        instance.maximumFractionDigits = 0
        instance
    }

    fun bindItemName(item: CategoryModel, textView: TextView) {
        when (item) {
            is BloodGlucoseModel -> {
                textView.setText(R.string.gb_drawer_blood_glucose)
            }
            is A1CModel -> {
                textView.setText(R.string.gb_drawer_a1c)
            }
            is WeightModel -> {
                textView.setText(R.string.gb_drawer_weight)
            }
            is KetonesModel -> {
                textView.setText(R.string.gb_drawer_ketones)
            }
            is CaloriesModel -> {
                setupFoodTitle(item, textView)
            }
            is ExerciseModel -> {
                // Lowercases the title in the app locale, then uppercases only its first
                // character, so "RUNNING FAST" becomes "Running fast"; a missing activity or title
                // gives empty text.
                val str = item.activity?.title?.lowercase(localeService.locale).orEmpty()
                textView.text = "${str.take(1).uppercase(localeService.locale)}${str.drop(1)}"
            }
            is MedicineModel -> {
                textView.text = item.medicine.name
            }
            is BloodPressureModel -> {
                textView.setText(R.string.gb_drawer_blood_pressure)
            }
            is CategoryListModel -> {
                throw java.lang.IllegalStateException()
            }
        }
    }

    /**
     * Quick-add entries read as the carbs label; a food entry shows its name instead and wins when
     * both are set, because it is written last. With neither set, the view keeps its previous
     * text.
     */
    private fun setupFoodTitle(model: CaloriesModel, textView: TextView) {
        if (model.quickAdd != null) {
            textView.text = StringProvider.getString(R.string.carbs)
        }
        if (model.food != null) {
            val name = model.food?.name ?: "Unknown food"
            textView.text = name
        }
    }

    fun bindItemValue(item: CategoryModel, textView: TextView) {
        when (item) {
            is BloodGlucoseModel -> {
                // Only mg/dL readings are rounded to a whole number, so 104.6 shows as "105
                // mg/dL", and here glucose must be non-null or !! throws. Other units print the
                // stored Double as it is.
                if (item.glucoseUnit == "mg/dL") {
                    textView.text = "${Math.round(item.glucose!!)} ${item.glucoseUnit}"
                } else {
                    textView.text = "${item.glucose} ${item.glucoseUnit}"
                }
            }
            is A1CModel -> {
                textView.text = "${item.a1c}%"
            }
            is WeightModel -> {
                // Imperial units show lbs, while metric or an unset unit shows kg; the number is
                // not rounded.
                textView.text = "${item.weightInUserUnits} ${if (item.weightUnit == UnitsType.IMPERIAL) "lbs" else "kg"}"
            }
            is KetonesModel -> {
                textView.text = "${item.ketones} mmol/L"
            }
            is CaloriesModel -> {
                setupFoodValue(item, textView)
            }
            is ExerciseModel -> {
                // Minutes are turned into seconds for the formatter. If its output has a colon,
                // the first two parts become hours and minutes, so "1:30" gives "1h 30min";
                // otherwise the output is read as minutes, with a trailing space.
                val time = durationFormatter.format(item.durationInMinutes?.times(60)).toString()
                val components = when (time.contains(":")) {
                    true -> {
                        val timeComponents = time.split(":")
                        timeComponents[0] + "h " + timeComponents[1] + "min"
                    }
                    false -> {
                        "$time min "
                    }
                }
                textView.text = components
            }
            is MedicineModel -> {
                // A missing dose reads "Unknown " and the builder's space follows it, so two
                // spaces come before the units.
                textView.text = StringBuilder().append(item.dose
                        ?: "Unknown ").append(' ').append(item.medicine.units).toString()
            }
            is BloodPressureModel -> {
                textView.text = "${item.systolic}/${item.diastolic} mmHg"
            }
            is CategoryListModel -> {
            }
        }
    }

    /**
     * Quick-add carbs are truncated toward zero, so 12.9 shows "12g". A food entry overwrites that
     * with CaloriesManager's total-carbs label for that single food, formatted with nf.
     */
    private fun setupFoodValue(item: CaloriesModel, textView: TextView) {
        if (item.quickAdd != null) {
            textView.text = StringBuilder().append(item.quickAdd?.carbs?.toInt()).append('g').toString()
        }
        if (item.food != null) {
            CaloriesManager.setLabel(
                    CaloriesManager.getNutritionSummation(listOf(item.food!!)), nf, textView, CaloriesManager.TOTAL_CARBS)
        }
    }

}
