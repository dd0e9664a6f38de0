/*
 * Shows a glucose insights table that sorts loaded check-in values into very-low, low, in-range,
 * high and very-high bands and prints each band's share of all readings as a percentage.
 * onCreateView looks up the label and percentage views, onResume fills the band labels from the
 * stored thresholds one second later, and the inner listener passes loaded check-ins to
 * requestGlucoseCheckin. The view fields are read with !!, so percentages can only be written once
 * onCreateView has run.
 */
package com.tellalio.android.argus.insights

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView

import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.preferences.GlucoseBuddyParameters
import com.tellalio.android.argus.utils.Log

import java.util.LinkedList

class GBInsightsFragment : BaseInsightFragment() {
    companion object {
        private const val LOG_TAG = "GBInsightsFragment"

        @JvmStatic
        fun newInstance(
            type: String,
            subtype: String?,
            statistics: List<InsightsStatistic>?,
            binder: CheckInListViewBinder?,
            showReport: Boolean
        ): GBInsightsFragment {
            val fragment = GBInsightsFragment()
            fragment.arguments = BaseInsightFragment.newArguments(type, subtype, statistics, binder, showReport)
            return fragment
        }
    }

    private var mType: String = "glucose"
    private var measureHeartRate: Button? = null
    private var parameter: GlucoseBuddyParameters? = null
    private var veryHighText: TextView? = null
    private var highText: TextView? = null
    private var rangeText: TextView? = null
    private var lowText: TextView? = null
    private var veryLowText: TextView? = null
    private var veryLowTableRow: TableRow? = null
    private var veryHighTableRow: TableRow? = null
    private var veryHighPercentage: TextView? = null
    private var veryLowPercentage: TextView? = null
    private var lowPercentage: TextView? = null
    private var highPercentage: TextView? = null
    private var rangePercentageText: TextView? = null
    var chartTitle: TextView? = null
    private var tableView: TableLayout? = null
    /**
     * Created on first use in onResume, so it posts to the looper of the thread that calls
     * onResume.
     */
    private val refreshHandler by lazy { Handler() }

    /**
     * Supplies the listener that routes loaded check-ins into requestGlucoseCheckin.
     */
    override fun provideQueryResultsListenerImpl(): OnQueryResultsListenerImplementation {
        return GBOnQueryResultsListenerImplementation()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = super.onCreateView(inflater, container, savedInstanceState)

        mType = "glucose"

        // The root view from the base class is assumed non-null; the !! throws otherwise. This ID
        // and chartTitle's come from a different R class than the other views.
        measureHeartRate = rootView!!.findViewById(com.cyvoria.glucosebuddyfree.R.id.measureHeartRate)
        measureHeartRate!!.text = "+ Add Your Data"

        veryHighText = rootView.findViewById(R.id.veryHighText)
        highText = rootView.findViewById(R.id.highText)
        rangeText = rootView.findViewById(R.id.rangeText)
        lowText = rootView.findViewById(R.id.lowText)
        veryLowText = rootView.findViewById(R.id.veryLowText)

        veryLowTableRow = rootView.findViewById(R.id.veryLowTableRow)
        veryHighTableRow = rootView.findViewById(R.id.veryHighTableRow)

        veryHighPercentage = rootView.findViewById(R.id.veryHighPercentage)
        veryLowPercentage = rootView.findViewById(R.id.veryLowPercentage)
        lowPercentage = rootView.findViewById(R.id.lowPercentage)
        highPercentage = rootView.findViewById(R.id.highPercentage)
        rangePercentageText = rootView.findViewById(R.id.rangePercentage)

        chartTitle = rootView.findViewById(com.cyvoria.glucosebuddyfree.R.id.chartTitle)

        tableView = rootView.findViewById(R.id.tableView)

        chartTitle!!.text = "mg/dL"

        tableView!!.visibility = View.VISIBLE

        return rootView
    }

    /**
     * Resets all five percentage labels to "--" first, so an empty list shows dashes instead of
     * earlier figures. Thresholds are reread from GlucoseBuddyParameters on each call. With low
     * 70, very low 54, high 180 and very high 250, readings 54, 60, 70, 180 and 250 land in
     * very-low, low, in-range, high and very-high. A threshold that does not parse as a number
     * turns off every band that needs it.
     */
    fun requestGlucoseCheckin(checkins: LinkedList<CheckIn>) {
        veryHighPercentage!!.text = "--"
        highPercentage!!.text = "--"
        lowPercentage!!.text = "--"
        veryLowPercentage!!.text = "--"
        rangePercentageText!!.text = "--"
        parameter = GlucoseBuddyParameters(activity)
        if (checkins.size > 0) {
            var veryHigh = 0
            var high = 0
            var veryLow = 0
            var low = 0
            var range = 0
            // Count the readings in each band of the user's thresholds
            for (i in 0 until checkins.size) {
                val getGlucose: CheckIn = checkins[i]
                val bgV = parameter!!.bgLowValue.toDoubleOrNull()
                val bgvL = parameter!!.bgVeryLowValue.toDoubleOrNull()

                // With a very-low threshold, low is (veryLow, low); without one, low is everything
                // strictly below low.
                if ((bgvL != null && (bgV != null && getGlucose.getValue() < bgV && getGlucose.getValue() > bgvL)) || (bgvL == null && bgV != null && getGlucose.getValue() < bgV)) {
                    low += 1
                }

                val bgv = parameter!!.bgLowValue.toDoubleOrNull()
                val bgvh = parameter!!.bgHighValue.toDoubleOrNull()

                // In range is [low, high), so a reading equal to the low threshold counts here and
                // not as low.
                if ((bgv != null && bgvh != null && getGlucose.getValue() >= bgv && getGlucose.getValue() < bgvh)) {
                    range += 1
                }

               val bvH = parameter!!.bgHighValue.toDoubleOrNull()
               val bvH1 = parameter!!.bgVeryHighValue.toDoubleOrNull()

                // Mirrors the low rule: with a very-high threshold, high is [high, veryHigh);
                // without one, high is every reading at or above high.
                if ((bvH1 != null && (bvH != null &&  getGlucose.getValue() >= bvH && getGlucose.getValue() < bvH1)) || (bvH1 == null && bvH != null && getGlucose.getValue() >= bvH)) {
                    high += 1
                }


                // Very high and very low each include their own threshold value, which is why the
                // high and low bands stop just short of it.
                if (bvH1 != null && getGlucose.getValue() >= bvH1) {
                    veryHigh += 1
                }

                if (bgvL != null && getGlucose.getValue() <= bgvL) {
                    veryLow += 1
                }
            }

            var veryHighPer = 0.0
            var highPer = 0.0
            var veryLowPer = 0.0
            var lowPer = 0.0
            var rangePer: Double
            // Math.round(100f * count) equals 100 × count, so 3 of 8 readings gives 300 / 8 =
            // 37.5, shown as "37.5 %". Bands with no readings keep 0.0.
            if (veryHigh > 0) veryHighPer =
                (Math.round(100f * veryHigh).toDouble()) / checkins.size.toDouble()
            if (high > 0) highPer =
                (Math.round(100f * high).toDouble()) / checkins.size.toDouble()
            if (veryLow > 0) veryLowPer =
                (Math.round(100f * veryLow).toDouble()) / checkins.size.toDouble()
            if (low > 0) lowPer =
                (Math.round(100f * low).toDouble()) / checkins.size.toDouble()
            // In range has no zero guard, but 0 readings still gives 0.0. The five shares need not
            // add up to 100 when a threshold is missing or unparsable, because some readings then
            // fall in no band.
            rangePer = (range*100).toDouble() / checkins.size.toDouble()

            veryHighPercentage!!.text =
                String.format("%.1f", veryHighPer) + " %"
            highPercentage!!.text = String.format("%.1f", highPer) + " %"
            lowPercentage!!.text = String.format("%.1f", lowPer) + " %"
            veryLowPercentage!!.text =
                String.format("%.1f", veryLowPer) + " %"

            rangePercentageText!!.text =
                String.format("%.1f", rangePer) + " %"
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()

        // Runs one second after resuming. Thresholds are reloaded here so labels reflect any
        // change made while the fragment was away.
        refreshHandler.postDelayed({
            parameter = GlucoseBuddyParameters(activity)
            highText!!.text =
                String.format(getString(R.string.high_text), parameter!!.bgHighValue)
            // The very-high row is hidden when the threshold is "--" or empty; otherwise it is
            // shown with the value formatted into very_high_text.
            if (!parameter!!.bgVeryHighValue.equals("--", ignoreCase = true)) {
                if (parameter!!.bgVeryHighValue.equals("", ignoreCase = true)) {
                    veryHighTableRow!!.visibility = View.GONE
                } else {
                    veryHighTableRow!!.visibility = View.VISIBLE
                    veryHighText!!.text = String.format(
                        getString(R.string.very_high_text),
                        parameter!!.bgVeryHighValue
                    )
                }
            } else {
                veryHighTableRow!!.visibility = View.GONE
            }
            rangeText!!.text =
                String.format(
                    getString(R.string.in_range_text),
                    parameter!!.bgLowValue, parameter!!.bgHighValue
                )
            lowText!!.text =
                String.format(getString(R.string.low_text), parameter!!.bgLowValue)
            // Same visibility rule as the very-high row, applied to the very-low threshold.
            if (!parameter!!.bgVeryLowValue.equals("--", ignoreCase = true)) {
                if (parameter!!.bgVeryLowValue.equals("", ignoreCase = true)) {
                    veryLowTableRow!!.visibility = View.GONE
                } else {
                    veryLowTableRow!!.visibility = View.VISIBLE
                    veryLowText!!.text = String.format(
                        getString(R.string.very_low_text),
                        parameter!!.bgVeryLowValue
                    )
                }
            } else {
                veryLowTableRow!!.visibility = View.GONE
            }
        }, 1000)
    }

    override fun onPause() {
        // Drops a pending label update so it does not run while paused.
        refreshHandler.removeCallbacksAndMessages(null)
        super.onPause()
    }

    override fun onDestroy() {
        Log.d(LOG_TAG, "onDestroy()")
        super.onDestroy()
    }

    /**
     * Passes the loaded check-ins on to [requestGlucoseCheckin].
     */
    inner class GBOnQueryResultsListenerImplementation :
        OnQueryResultsListenerImplementation() {
        /**
         * Receives the check-ins after tag filtering and recomputes the percentages straight onto
         * this fragment's views.
         */
        override fun onCheckinItemsLoaded(filteredByTagsCheckins: LinkedList<CheckIn>) {
            requestGlucoseCheckin(filteredByTagsCheckins as LinkedList<CheckIn>)
        }
    }
}
