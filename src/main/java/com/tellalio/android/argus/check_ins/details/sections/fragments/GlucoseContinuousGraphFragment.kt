/*
 * Plots a check-in's continuous glucose profile as a line chart spanning the check-in, with a date
 * heading and a preview of the selected point. onViewCreated binds the views and configures the
 * chart through initChart. It then sets every date formatter to the check-in's time zone and fills
 * the chart from the "glucose_profile" property when that property is present. initChart must run
 * first because it sets timeBase, from which every entry's x value and every axis label is
 * measured. The divider and grid colour come from a resource id passed in the arguments.
 */
package com.tellalio.android.argus.check_ins.details.sections.fragments

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat

import butterknife.BindView
import butterknife.ButterKnife

import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.ICheckIn
import com.tellalio.android.argus.glucose.GlucoseConverter
import com.tellalio.android.argus.utils.datetime.DateUtils
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class GlucoseContinuousGraphFragment : CheckinDetailFragment() {

    /**
     * Found in onCreateView, whereas valuePreview and scrubLabel are bound by ButterKnife in
     * onViewCreated. The selection listener uses all three.
     */
    private lateinit var chart: LineChart

    @BindView(R.id.value_preview)
    lateinit var valuePreview: View

    @BindView(R.id.graph_details_label)
    lateinit var scrubLabel: TextView
    private lateinit var dateTextValue: TextView
    /**
     * Holds a colour resource id, not a colour, and is resolved with ContextCompat wherever it is
     * applied.
     */
    private var dividerColorId = 0
    // Chart x values are milliseconds after this time, because a float cannot hold epoch
    // milliseconds exactly.
    private var timeBase = 0L

    private val mFormat = SimpleDateFormat("EEEE, MMM dd, yyyy", Locale.US)
    /**
     * These formatters receive the check-in's time zone in onViewCreated, before any label is
     * formatted.
     */
    private val hoursTimeFormatter = SimpleDateFormat("hh:mm a")
    private val justHoursFormatter = SimpleDateFormat("ha")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to divider_dark when there are no arguments or the key is absent.
        dividerColorId = arguments?.getInt(
            DIVIDER_COLOR_ID,
            R.color.divider_dark
        ) ?: R.color.divider_dark
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_glucose_continuous_graph, container, false)
            .also {
                chart = it.findViewById(R.id.line_chart)
                dateTextValue = it.findViewById(R.id.dateValue)
            }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ButterKnife.bind(this, view)
        val divider: View = view.findViewById(R.id.fragment_divider)
        divider.setBackgroundColor(ContextCompat.getColor(requireContext(), dividerColorId))
        // Requires an oldest check-in with a non-null start. initChart additionally requires a
        // non-null end.
        val oldestCheckIn = getOldestCheckIn()!!
        initChart(oldestCheckIn)
        val d = Date(oldestCheckIn.start!!)
        val timeZone: TimeZone = DateUtils.establishTimeZone(oldestCheckIn)
        mFormat.timeZone = timeZone
        hoursTimeFormatter.timeZone = timeZone
        justHoursFormatter.timeZone = timeZone
        dateTextValue.text = mFormat.format(d)
        val ministart: Long = oldestCheckIn.start ?: 0
        // Without the glucose profile property, the chart is configured but left without data.
        if (oldestCheckIn.containsProperty(PROPERTY_GLUCOSE_PROFILE))
            // Both bounds start at 50, so the y range always includes 50.
            prepareGlucoseProfile(oldestCheckIn, ministart, BLOOD_SUGAR_DEFAULT_MAX_OFFSET, BLOOD_SUGAR_DEFAULT_MAX_OFFSET)
    }

    /**
     * Builds the single data set and the y range from the profile. mMin and mMax are starting
     * bounds that readings can only widen.
     */
    private fun prepareGlucoseProfile(checkIn: ICheckIn, ministart: Long, mMin: Float, mMax: Float) {
        var mMinVar = mMin
        var mMaxVar = mMax
        val glucose = checkIn.getProperty(PROPERTY_GLUCOSE_PROFILE)

        // The property must be a list of [offset, value] pairs; x is the offset added to the
        // check-in start, then plotted relative to timeBase.
        val start = glucose as ArrayList<*>
        val values = ArrayList<Entry>()

        start.forEach {
            val singleUtc = it as ArrayList<*>
            // Element 0 is an offset from the check-in start and element 1 is the glucose value.
            // Any other shape throws a cast or index exception.
            val x = (singleUtc[0] as Number).toLong()
            val y = (singleUtc[1] as Number).toFloat()
            values.add(Entry((x + ministart - timeBase).toFloat(), y))
            if (y < mMinVar) {
                mMinVar = y
            }
            if (y > mMaxVar) {
                mMaxVar = y
            }
        }

        val set = LineDataSet(values, "")
        set.setCircleColor(Color.WHITE)
        set.setDrawValues(false)
        set.setHighLightColor(ContextCompat.getColor(requireContext(), R.color.transparent))
        val data = LineData(set)

        // Example: starting bounds of 50 with readings from 70 to 180 give min 50, max 180 and
        // diff 130, so the axis runs from 50 - 65 = -15 up to 50 + 130 + 50 = 230. A diff of 0,
        // which occurs with no readings or only readings of 50, is replaced by 50.
        var diff: Float = mMaxVar - mMinVar
        if (diff == 0f) {
            diff = 50f
        }

        chart.axisLeft.axisMinimum = ((mMinVar - (diff / 2f)).toDouble()).toFloat()
        chart.axisLeft.axisMaximum = ((mMinVar + diff).toDouble() + 50.toFloat()).toFloat()
        chart.data = data
        chart.invalidate()

        Log.d(TAG, "onViewCreated: ")
    }

    override fun getDetailFragmentTag(): String {
        return TAG
    }

    override fun shouldShowFragment(): Boolean {
        return true
    }

    private fun initChart(oldestCheckIn: ICheckIn) {
        val timeStart: Long = oldestCheckIn.start!!
        val timeEnd: Long = oldestCheckIn.end!!
        // Must be set before any entries are built, because entries store their x values as float
        // offsets from this start.
        timeBase = timeStart

        with(chart) {
            description.isEnabled = false
            setTouchEnabled(true)
            setPinchZoom(false)
            setDoubleTapToZoomEnabled(false)
            dragDecelerationFrictionCoef = 0.9f
            setDrawGridBackground(false)
            setHighlightPerDragEnabled(true)
            // Installs the selection listener that drives the value preview.
            setupValueHightlighting()
            setBackgroundColor(Color.TRANSPARENT)
            legend.isEnabled = false
        }

        with(chart.xAxis) {
            position = XAxis.XAxisPosition.BOTTOM
            textSize = 10f
            textColor = Color.WHITE
            setDrawAxisLine(true)
            setDrawGridLines(false)
            textColor = Color.WHITE
            // Two hours of padding on each side, never below zero
            axisMinimum = (
                ((timeStart - 7200000L)
                    .let { if (it < 0L) 0L else it } - timeBase)
                    .toFloat()
                )

            // Adds the same two hours (7.2E6 ms) after the check-in end, keeping x values as small
            // offsets from timeBase.
            axisMaximum = (timeEnd - timeBase).toFloat() + 7.2E6f
            // Each axis label turns an offset back into an absolute time by adding timeBase. The
            // label shows the hour and am/pm in the check-in's time zone.
            valueFormatter = object : ValueFormatter() {
                override fun getFormattedValue(value: Float): String {
                    val d = Date(value.toLong() + timeBase)
                    return justHoursFormatter.format(d)
                }
            }
        }

        with(chart.axisLeft) {
            setDrawGridLines(true)
            gridColor = ContextCompat.getColor(requireContext(), dividerColorId)
            isGranularityEnabled = true
            setDrawAxisLine(true)
            textColor = Color.WHITE
        }

        chart.axisRight.isEnabled = false
    }

    private fun setupValueHightlighting() {
        chart.setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
            override fun onValueSelected(entry: Entry, h: Highlight) {
                valuePreview.visibility = View.VISIBLE
                // Shows the point's time in the check-in's time zone and its y value in bold. The
                // HTML is parsed by toSpanned.
                scrubLabel.text = """${hoursTimeFormatter.format(entry.x.toLong() + timeBase)} <b> ${GlucoseConverter.formatGlucose(entry.y.toDouble())} mg/dL</b>""".toSpanned()
                // Center the preview over the selected point
                val x = h.xPx - valuePreview.measuredWidth / 2
                valuePreview.x = x.toFloat()
            }

            // Hides the preview when the selection is cleared.
            override fun onNothingSelected() {
                valuePreview.visibility = View.GONE
            }
        })
    }

    companion object {
        val TAG: String = "GlucoseContinuousGraph"
        /**
         * Starting value for both y bounds in prepareGlucoseProfile, not only for the maximum.
         */
        private const val BLOOD_SUGAR_DEFAULT_MAX_OFFSET = 50f
        private const val DIVIDER_COLOR_ID = "DIVIDER_COLOR_ID"
        private const val PROPERTY_GLUCOSE_PROFILE = "glucose_profile"
    }
}
