/*
 * Configures an MPAndroidChart CombinedChart to show check-in entries as a scatter plot over a
 * chosen time span. After init hides the description and legend, each loadItems call sorts the
 * entries by x, hides their value labels, rebuilds both axes from the TimeSpanFilteringInput and a
 * fixed 20 to 200 vertical range, then hands the data to the chart and redraws it. The x-axis
 * range, label count and label formatter are all picked from the same SpanType, so the items' x
 * values must follow that span's scale, for example 0 to 24 for DAY. Colors are read from the
 * chart view's context resources and theme on each call.
 */
package com.tellalio.android.argus.insights

import android.content.Context
import android.content.res.Resources
import com.tellalio.android.argus.R
import com.tellalio.android.argus.utils.datetime.DateUtils
import com.tellalio.android.argus.utils.span_range.SpanType
import com.tellalio.android.argus.utils.span_range.TimeSpanFilteringInput
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.ScatterData
import com.github.mikephil.charting.data.ScatterDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.github.mikephil.charting.utils.EntryXComparator
import java.util.Collections

class InsightsGraph(private val chartView: CombinedChart) {
    val context: Context = chartView.context

    private val resources: Resources
        get() = context.getResources()

    private val theme: Resources.Theme
        get() = context.getTheme()

    /**
     * Assigning a listener passes it straight on to the chart view, which calls it when an entry
     * is selected.
     */
    var onChartValueSelectedListener: OnChartValueSelectedListener? = null
        set(selectedListener) {
            chartView.setOnChartValueSelectedListener(selectedListener)
        }

    /**
     * Sets up only the chart parts that do not depend on loaded data; loadItems configures
     * everything else.
     */
    fun init() {
        disableChartDescriptionAndLegend()
    }

    private fun disableChartDescriptionAndLegend() {
        chartView.getDescription().setEnabled(false)
        chartView.getLegend().setEnabled(false)
    }

    /**
     * Rebuilds the data and axes on every call, so it can be called again whenever the items or
     * the span change. With an empty list no data set is added, and the chart receives empty
     * scatter data.
     */
    fun loadItems(items: List<InsightGraphItem>, filteringData: TimeSpanFilteringInput) {
        val combinedData = CombinedData()
        val scatterData = ScatterData()
        if (!items.isEmpty()) {
            // Copying into a new list keeps the sort from reordering the caller's list; the chart
            // expects entries in ascending x order, and several entries may share one x value.
            val entries = ArrayList<Entry>(items)
            Collections.sort(entries, EntryXComparator())
            val scatterDataSet = ScatterDataSet(entries, "")
            scatterData.addDataSet(scatterDataSet)
        }
        makeGraphEntryTextGone(scatterData, combinedData)
        setUpXAxis(filteringData)
        setUpYAxis()
        combinedData.setData(scatterData)
        chartView.setData(combinedData)
        // The chart must recompute its ranges from the new data before invalidate schedules the
        // redraw.
        chartView.notifyDataSetChanged()
        chartView.invalidate()
    }

    private fun makeGraphEntryTextGone(
        scatterChartData: ScatterData,
        combinedChartData: CombinedData
    ) {
        // Value labels are suppressed in three ways at once: a transparent text color, drawing
        // turned off, and a zero text size.
        combinedChartData.setValueTextColor(resources.getColor(R.color.transparent, theme))
        scatterChartData.setValueTextColor(resources.getColor(R.color.transparent, theme))
        combinedChartData.setDrawValues(false)
        scatterChartData.setDrawValues(false)
        scatterChartData.setValueTextSize(0F)
    }

    private fun setUpXAxis(filteringData: TimeSpanFilteringInput) {
        val xAxis = chartView.getXAxis()
        xAxis.setDrawAxisLine(false)
        xAxis.setDrawGridLines(false)
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)
        xAxis.setAxisLineColor(resources.getColor(R.color.transparent, theme))
        xAxis.setGridColor(resources.getColor(R.color.transparent, theme))
        xAxis.setTextColor(resources.getColor(R.color.white, theme))
        xAxis.setValueFormatter(createChartYAxisValueFormatter(filteringData))
        // The range is set before the label count, which spreads its labels between these limits.
        xAxis.setUpMinMaxValues(filteringData)
        xAxis.setUpXAxisLabelCount(filteringData)

    }

    private fun XAxis.setUpXAxisLabelCount(filteringData: TimeSpanFilteringInput){
        val spanType = filteringData.spanType
        val labelCount =
            when (spanType){
                SpanType.DAY -> 5
                SpanType.WEEK -> 7
                SpanType.MONTH -> 10
                SpanType.YEAR -> 12
                else -> throw IllegalStateException("Unexpected value: $spanType")
            }
        // With force set to true, exactly this many labels are spread evenly from minimum to
        // maximum. For example, YEAR puts 12 labels on 0 to 11, one per unit, while DAY puts 5
        // labels on 0 to 24, one every 6 units.
        setLabelCount(labelCount, true)
        setGranularity(1F)
    }

    private fun XAxis.setUpMinMaxValues(filteringData: TimeSpanFilteringInput){
        // Clears the limits left by a previous load before the new ones are set.
        resetAxisMaximum()
        resetAxisMinimum()
        val spanType = filteringData.spanType
        val (min: Float, max: Float) =
            when (spanType){
                SpanType.DAY -> Pair(0F, 24F)
                SpanType.WEEK -> Pair(1F, 7F)
                SpanType.MONTH -> {
                    // Throws if fromTimestamp is null; a 30 from getMaxDaysInMonth gives the range
                    // 1 to 30.
                    val yearMonthDay = filteringData.fromTimestamp!!
                    val monthDays = DateUtils.getMaxDaysInMonth(yearMonthDay).toFloat()
                    Pair(1F, monthDays)
                }
                SpanType.YEAR -> Pair(0F, 11F)
                else -> throw IllegalStateException("Unexpected SpanType: $spanType")
            }
        axisMinimum = min
        axisMaximum = max
    }

    private fun createChartYAxisValueFormatter(filteringData: TimeSpanFilteringInput): ValueFormatter {
        val spanType = filteringData.spanType
        // Read for every span type, so a null fromTimestamp throws here even for MONTH, whose
        // formatter does not take it.
        val fromTimestamp = filteringData.fromTimestamp!!
        return when (spanType){
            SpanType.DAY -> DayChartValueFormatter(fromTimestamp)
            SpanType.WEEK -> WeekChartValueFormatter(fromTimestamp)
            SpanType.MONTH -> MonthChartValueFormatter()
            SpanType.YEAR -> YearChartValueFormatter(fromTimestamp)
            else -> throw IllegalStateException("Unexpected SpanType: $spanType")
        }
    }

    private fun setUpYAxis() {
        setUpRightYAxis()
        setUpLeftYAxis()
    }

    private fun setUpLeftYAxis() {
        val leftAxis = chartView.getAxisLeft()
        leftAxis.setAxisLineColor(resources.getColor(R.color.transparent, theme))
        leftAxis.setGridColor(resources.getColor(R.color.transparent, theme))
        leftAxis.setDrawAxisLine(false)
        leftAxis.setTextColor(resources.getColor(R.color.insight_graph_text_color, theme))
        leftAxis.setDrawZeroLine(false)
        leftAxis.setDrawGridLines(false)
        // The right axis gets the same 20 to 200 range, so both sides share one vertical scale.
        leftAxis.setAxisMinimum(20F)
        leftAxis.setAxisMaximum(200F)
        // The formatter receives the bounds read back from the axis, so it matches the range set
        // just above.
        leftAxis.setValueFormatter(
            YAxisHeartRateValueFormatter(
                leftAxis.getAxisMinimum(),
                leftAxis.getAxisMaximum()
            )
        )
        applyLimitLines(leftAxis)
    }

    private fun setUpRightYAxis() {
        // Kept at the same range as the left axis, but with its labels, lines and limit lines
        // hidden, so only the left axis shows.
        val rightAxis = chartView.getAxisRight()
        rightAxis.setDrawAxisLine(false)
        rightAxis.setDrawLabels(false)
        rightAxis.setDrawZeroLine(false)
        rightAxis.setDrawGridLines(false)
        rightAxis.setAxisMinimum(20F)
        rightAxis.setAxisMaximum(200F)
        rightAxis.setAxisLineColor(resources.getColor(R.color.transparent, theme))
        rightAxis.setGridColor(resources.getColor(R.color.transparent, theme))
        rightAxis.removeAllLimitLines()
    }

    private fun applyLimitLines(leftAxis: YAxis) {
        // Removing first stops repeated loadItems calls from stacking duplicate lines.
        leftAxis.removeAllLimitLines()
        // Eight horizontal guide lines, one every 20 units from 40 to 180, all inside the 20 to
        // 200 axis range.
        leftAxis.addLimitLine(createYAxisLimitLine(40))
        leftAxis.addLimitLine(createYAxisLimitLine(60))
        leftAxis.addLimitLine(createYAxisLimitLine(80))
        leftAxis.addLimitLine(createYAxisLimitLine(100))
        leftAxis.addLimitLine(createYAxisLimitLine(120))
        leftAxis.addLimitLine(createYAxisLimitLine(140))
        leftAxis.addLimitLine(createYAxisLimitLine(160))
        leftAxis.addLimitLine(createYAxisLimitLine(180))
    }

    private fun createYAxisLimitLine(value: Int): LimitLine {
        val limitLine = LimitLine(value.toFloat())
        limitLine.setLineColor(resources.getColor(R.color.insights_dark, theme))
        return limitLine
    }
}
