/*
 * Draws a bar chart of basal insulin per day over the last week, with one bar per day holding the
 * mean of that day's doses, and shows the mean of those daily values as an average. onViewCreated
 * binds the views, creates a BasalInsulinGraphPresenter, configures the chart and asks the
 * presenter to load. It also registers a receiver so that local "checkin" and
 * "checkinLoadFinished" broadcasts trigger a reload. The presenter answers through renderChart
 * with a map from day index to that day's doses, which replaces the chart data and recomputes the
 * average. onDestroyView unregisters the receiver and detaches the presenter.
 */
package com.tellalio.android.argus.glucose_chart;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.glucose_chart.model.GlucoseBarGraphModel;
import com.tellalio.android.argus.glucose_chart.model.GlucoseChartModel;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class BasalInsulinBarGraphFragment extends Fragment implements InsulinGraphContact.View, OnRenderChartListener {
    @BindView(R.id.bar_chart)
    protected BarChart mBarChart;
    @BindView(R.id.insulinText)
    protected TextView insulinText;
    @BindView(R.id.averageWeekely)
    protected TextView averageValue;
    @BindView(R.id.averageTextLabel)
    protected TextView averageTextLabel;

    /**
     * The x-axis origin is this many days before now. It must match the presenter's seven-day
     * period so bar indices line up with their date labels.
     */
    private static final int DAYS_SUPPORTED = 7;
    private InsulinGraphContact.Presenter presenter;

    private static final float ZERO_DAY = 0f;
    private NumberFormat nf;

    /**
     * Running sum of daily averages, built up in renderSeries and reset to zero in clearAverage
     * before each render.
     */
    private float averageWeekely;
    /**
     * Mean of the daily averages, derived in renderSeries and formatted into the average text
     * view.
     */
    private float average;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_insulin_barchart, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        presenter = new BasalInsulinGraphPresenter(this, getActivity());
        insulinText.setText("Basal Insulin Averages");
        // Average text gets at most one fraction digit, no thousands grouping, and the device
        // locale's decimal separator.
        nf = NumberFormat.getNumberInstance();
        nf.setMaximumFractionDigits(1);
        nf.setGroupingUsed(false);
        initChart();
        presenter.onViewReady();

        // The same receiver is registered for two actions, and the single unregisterReceiver call
        // in onDestroyView removes both.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter(
                "checkin"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter(
                "checkinLoadFinished"));
    }

    /**
     * Any broadcast on either action reloads the data. The intent's contents are not read.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (presenter != null) {
                presenter.onRefresh();
            }
        }
    };

    private void initChart() {
        mBarChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);

        // Day index 0 on the axis maps to this moment seven days back, which is the presenter's
        // period start.
        DateTime deadline = new DateTime().minusDays(DAYS_SUPPORTED);

        final DateTimeFormatter dtf = DateTimeFormat.forPattern("MM/dd");
        mBarChart.getXAxis().setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Example: value 3 gives four days before today printed as MM/dd, and value 7
                // gives today.
                DateTime newDeadline = deadline.plusDays((int) value);
                return dtf.print(newDeadline);
            }
        });
        // The quarter-unit margins around indices 0 to 7 leave room for the half-width bars at
        // both ends.
        mBarChart.getXAxis().setAxisMinimum(-0.25f);
        mBarChart.getXAxis().setAxisMaximum(7.25f);

        mBarChart.getXAxis().setDrawGridLines(false);

        mBarChart.getAxisLeft().setEnabled(false);
        mBarChart.getAxisRight().setEnabled(false);

        mBarChart.setDrawBarShadow(false);
        mBarChart.setDrawValueAboveBar(true);
        mBarChart.getDescription().setEnabled(false);
        mBarChart.getLegend().setEnabled(false);

        mBarChart.setDrawValueAboveBar(true);

        mBarChart.setDoubleTapToZoomEnabled(false);
        mBarChart.setPinchZoom(false);
        mBarChart.setDrawGridBackground(false);
        // With zoom also disabled above, the chart stays a fixed view of the week under touch.
        mBarChart.setOnTouchListener(null);
    }

    @Override
    public void onDataSetChanged(boolean hasNoData) {

    }

    @Override
    public void renderChart(GlucoseChartModel chartModel) {
        // Setting an empty BarData first means renderSeries below adds its data set to a fresh
        // container, so each render replaces the previous bars instead of stacking on them.
        clearSeries();
        clearAverage();
        renderSeries(((GlucoseBarGraphModel) chartModel).graphData, "Other", R.color.chart_other_color);
    }

    private void clearSeries() {
        renderSeries(new BarData());
    }

    private void clearAverage() {
        averageWeekely = 0;
        initAverage(View.GONE);
    }

    /**
     * Builds one bar per day key and accumulates the average. An empty map returns early and
     * leaves the cleared chart and hidden average in place.
     */
    private void renderSeries(Map<Integer, ArrayList<Double>> data, String name, int colorId) {
        onDataSetChanged(data.isEmpty());
        if (data.isEmpty()) {
            return;
        }

        final List<BarEntry> values = new ArrayList<>();

        for (Map.Entry<Integer, ArrayList<Double>> entry : data.entrySet()) {
            Integer day = entry.getKey();
            ArrayList<Double> dayDoses = entry.getValue();
            float sum = 0;
            for (Double l : dayDoses) {
                sum += l.floatValue();
            }
            // Example: doses [10, 20] on day 0 give a bar of 15.
            float avg = sum/dayDoses.size();
            averageWeekely += avg;
            values.add(new BarEntry(day, avg));
        }
        // Example: daily means 15 and 12 give averageWeekely 27 and average 27 / 2 = 13.5. Days
        // with no entry are not counted.
        average = averageWeekely/data.entrySet().size();
        // The average labels stay hidden, as clearAverage left them, when the mean is exactly
        // zero.
        if (average != ZERO_DAY) {
            initAverage(View.VISIBLE);
        }
        BarDataSet set = new BarDataSet(values, name);
        set.setColor(ContextCompat.getColor(getActivity(), colorId));

        set.setDrawValues(true);
        set.setDrawIcons(true);
        set.setValueTextSize(11f);

        // After clearSeries this returns the empty BarData set there. The null branch covers a
        // chart that has no data yet.
        BarData data1 = mBarChart.getData();
        if (data1 == null) {
            data1 = new BarData();
        }
        // Width is in x-axis units, so each bar covers half a day slot.
        data1.setBarWidth(0.5f);
        data1.addDataSet(set);

        renderSeries(data1);
    }

    /**
     * The value is formatted even when hiding, so the text holds the previous average while
     * invisible.
     */
    private void initAverage(int visibility) {
        averageTextLabel.setVisibility(visibility);
        averageValue.setVisibility(visibility);
        averageValue.setText(String.valueOf(nf.format(average)));
    }

    /**
     * The chart needs notifyDataSetChanged and invalidate after setData to recompute its bounds
     * and redraw.
     */
    private void renderSeries(BarData data) {
        mBarChart.setData(data);
        mBarChart.notifyDataSetChanged();
        mBarChart.invalidate();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        presenter.detachView();
    }

    /**
     * Reloads through the presenter, the same path the broadcasts use.
     */
    @Override
    public void refresh() {
        presenter.onRefresh();
    }
}
