/*
 * Shows a check-in's carbohydrate, protein and fat grams as a pie chart and three gram labels. The
 * caller assigns checkin and then calls refresh, which reads the check-in's "nutrition" map,
 * builds one slice per nutrient with a positive value and writes each label. reset instead zeroes
 * the labels and draws a single white placeholder slice. Both methods find their views through
 * requireView, so they work only while the fragment has a view. onViewCreated fills the three icon
 * views with glyphs each time the view is created.
 */
package com.tellalio.android.argus.calories.fragment

import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.TextAppearanceSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.calories.PieChartData
import com.tellalio.android.argus.calories.PieChartView
import com.tellalio.android.argus.calories.common.CaloriesManager
import com.tellalio.android.argus.main_menu.ArgusIconMap
import com.tellalio.android.argus.utils.TextUtils
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.XMLTypefaceTextView
import java.util.ArrayList
import java.util.Locale

class ConsumedCaloriesPieChartFragment : Fragment() {

    /**
     * Layout resource to inflate; zero or any negative value falls back to
     * R.layout.fragment_piechart_view. Only the one-argument newInstance sets it.
     */
    var mLayoutId = 0

    companion object {
        private val LOG_TAG = "ConsumedCaloriesPieChartFragment"

        @JvmStatic
        fun newInstance(layoutId: Int): ConsumedCaloriesPieChartFragment {
            val fragment = ConsumedCaloriesPieChartFragment()
            fragment.mLayoutId = layoutId
            return fragment
        }

        fun newInstance(): ConsumedCaloriesPieChartFragment {
            return ConsumedCaloriesPieChartFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout is inflated with a null parent, so layout params on the chosen layout's root
        // are not applied from a container.
        return inflater.inflate(if (mLayoutId > 0) mLayoutId else R.layout.fragment_piechart_view, null)
    }

    /**
     * Source of the nutrition data for refresh; while it is null, refresh leaves the screen
     * unchanged.
     */
    var checkin: CheckIn? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each icon view gets a glyph from ArgusIconMap by key ("grains", "oils" or "protein") and
        // white text.
        requireView().findViewById<CenteredCustomFontView>(R.id.carbImage).text =
            ArgusIconMap.getInstance()["grains"]
        requireView().findViewById<CenteredCustomFontView>(R.id.carbImage).setTextColor(ContextCompat.getColor(requireActivity(), R.color.white))
        requireView().findViewById<CenteredCustomFontView>(R.id.fatImage).text =
            ArgusIconMap.getInstance()["oils"]
        requireView().findViewById<CenteredCustomFontView>(R.id.fatImage).setTextColor(ContextCompat.getColor(requireActivity(), R.color.white))
        requireView().findViewById<CenteredCustomFontView>(R.id.proteinImage).text =
            ArgusIconMap.getInstance()["protein"]
        requireView().findViewById<CenteredCustomFontView>(R.id.proteinImage).setTextColor(ContextCompat.getColor(requireActivity(), R.color.white))
    }

    /**
     * Builds "<number>g", giving the number and the unit separate text sizes from the
     * calories_pie_chart dimens. The number is rounded to no decimals in the default locale, so
     * 12.6 shows as "13g" and 0f as "0g".
     */
    private fun updateField(txt: TextView?, value: Float?) {
        val number = String.format("%.0f", value)
        val txtString = SpannableStringBuilder()

        var start = txtString.length
        txtString.append(number)
        txtString.setSpan(
            TextAppearanceSpan(
                null, 0, resources.getDimensionPixelSize(R.dimen.calories_pie_chart_dimen1), null, null
            ), start, start + number.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // The second span starts right after the number and covers only the one-character "g".
        start = txtString.length
        txtString.append("g")
        txtString.setSpan(
            TextAppearanceSpan(
                null, 0, resources.getDimensionPixelSize(R.dimen.calories_pie_chart_dimen2), null, null
            ), start, start + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        txt!!.text = txtString

    }

    /**
     * Puts the chart in its empty state: all three labels read "0g" and the graph holds one white
     * slice of value 100, which fills the whole circle.
     */
    fun reset() {
        updateField(requireView().findViewById<View>(R.id.txtCarbs) as XMLTypefaceTextView, 0f)
        updateField(requireView().findViewById<View>(R.id.txtFat) as XMLTypefaceTextView, 0f)
        updateField(requireView().findViewById<View>(R.id.txtProtein) as XMLTypefaceTextView, 0f)
        val series = PieChartData()
        series.value = 100f
        series.color = Color.WHITE
        series.title = ""
        val seriesList: ArrayList<PieChartData> =
            ArrayList()
        seriesList.add(series)
        requireView().findViewById<PieChartView>(R.id.graph).data = seriesList
        requireView().findViewById<PieChartView>(R.id.graph).reload()
    }

    /**
     * Slices are added in carbs, protein, fat order. A nutrient whose value is missing or not
     * above zero gets no slice, but its label is still set to "0g". If the check-in has no
     * "nutrition" property, the graph is still reloaded with an empty list, and the radius is
     * assigned after reload.
     */
    fun refresh() {
        val seriesList: ArrayList<PieChartData> =
            ArrayList()

        if (checkin != null) {
            if (checkin!!.containsProperty("nutrition")) {
                // The property is cast unchecked to a string-keyed map. Values are looked up under
                // CaloriesManager.TOTAL_CARBS, PROTEIN and TOTAL_FAT.
                val nutrition =
                    checkin!!.getProperty(
                        "nutrition"
                    ) as Map<String, Any?>

                updateSeries(
                    seriesList,
                    nutrition,
                    CaloriesManager.TOTAL_CARBS,
                    Color.WHITE,
                    requireView().findViewById<View>(R.id.txtCarbs) as XMLTypefaceTextView,
                    TextUtils.capitalise(getString(R.string.carb).lowercase(Locale.getDefault()))
                )
                updateSeries(
                    seriesList,
                    nutrition,
                    CaloriesManager.PROTEIN,
                    ContextCompat.getColor(requireActivity(), R.color.piechart_protein),
                    requireView().findViewById<View>(R.id.txtProtein) as XMLTypefaceTextView,
                    TextUtils.capitalise(getString(R.string.protein).lowercase(Locale.getDefault()))
                )
                updateSeries(
                    seriesList,
                    nutrition,
                    CaloriesManager.TOTAL_FAT,
                    ContextCompat.getColor(requireActivity(), R.color.piechart_totalfats),
                    requireView().findViewById<View>(R.id.txtFat) as XMLTypefaceTextView,
                    TextUtils.capitalise(getString(R.string.fat).lowercase(Locale.getDefault()))
                )
            }
            requireView().findViewById<PieChartView>(R.id.graph).data = seriesList
            requireView().findViewById<PieChartView>(R.id.graph).reload()
            requireView().findViewById<PieChartView>(R.id.graph).radius =
                resources.getDimensionPixelOffset(R.dimen.pie_chart_radius)
        }
    }

    /**
     * Adds the slice to seriesList and writes its grams to txt when preparePieChartData returns
     * one, and writes 0f otherwise, so every call updates the label.
     */
    private fun updateSeries(
        seriesList: ArrayList<PieChartData>,
        nutrition: Map<String, Any?>,
        series: String,
        color: Int,
        txt: TextView,
        displayValues: String
    ) {
        val serie = preparePieChartData(
            nutrition, series, color, displayValues
        )

        if (serie != null) {
            seriesList.add(serie)

            updateField(txt, serie.value)
        } else updateField(txt, 0f)
    }

    /**
     * Converts the value through its string form, so an Int 25 and the string "25" both give 25f.
     * A missing key or a value of zero or less returns null. Text that is not a float, including a
     * null entry, makes toFloat throw NumberFormatException.
     */
    private fun preparePieChartData(
        nutrition: Map<String, Any?>,
        value: String,
        color: Int,
        displayValues: String
    ): PieChartData? {
        if (nutrition.containsKey(value)) {
            val parsedValue = nutrition[value].toString().toFloat()

            if (parsedValue > 0) {
                val data = PieChartData()
                data.value = parsedValue
                data.color = color
                data.title = displayValues
                return data
            }
        }

        return null
    }
}
