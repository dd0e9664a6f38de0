/*
 * Shows average bolus insulin per day for the last week as a bar chart. onViewCreated binds the
 * views, creates a BolusInsulinGraphPresenter, sets up the chart axes and asks the presenter to
 * load. The presenter calls renderChart with a GlucoseBarGraphModel whose graphData maps a day
 * offset to that day's doses, and renderSeries turns each day into one bar of its mean. It also
 * shows the mean of those daily means. Local broadcasts and refresh both call presenter.onRefresh,
 * and onDestroyView unregisters the receiver and detaches the presenter.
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

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class BolusInsulinBarGraphFragment extends Fragment implements InsulinGraphContact.View, OnRenderChartListener {
    @BindView(R.id.bar_chart)
    protected BarChart mBarChart;

    @BindView(R.id.averageWeekely)
    protected TextView averageValue;

    @BindView(R.id.insulinText)
    protected TextView insulinText;

    @BindView(R.id.averageTextLabel)
    protected TextView averageTextLabel;

    /**
     * Origin for the x-axis labels: x value 0 is labelled with the date seven days before the
     * chart was set up.
     */
    private static final int DAYS_SUPPORTED = 7;
    private static final float ZERO_DAY = 0;

    /**
     * Running sum of the daily averages for one render; renderChart resets it.
     */
    private float averageWeekely;
    private float average;

    /**
     * Set in onViewCreated to at most one decimal digit with no grouping, so 12.345 prints as
     * "12.3".
     */
    private NumberFormat nf;

    private InsulinGraphContact.Presenter presenter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_insulin_barchart, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        presenter = new BolusInsulinGraphPresenter(this, getActivity());

        insulinText.setText("Bolus Insulin Averages");

        nf = NumberFormat.getNumberInstance();
        nf.setMaximumFractionDigits(1);
        nf.setGroupingUsed(false);

        // The axes are set up before the presenter starts loading, so the first render already has
        // date labels.
        initChart();
        presenter.onViewReady();

        // One receiver is registered for both actions; the single unregisterReceiver in
        // onDestroyView removes both.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter("checkin"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter("checkinLoadFinished"));
    }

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
        // fromDate is fixed when the chart is set up, so x value 3 is labelled with the date four
        // days before that moment.
        final DateTime fromDate = new DateTime().minusDays(DAYS_SUPPORTED);
        final DateTimeFormatter dtf = DateTimeFormat.forPattern("MM/dd");
        mBarChart.getXAxis().setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return dtf.print(fromDate.plusDays((int) value));
            }
        });

        // With bars at x 0 to 7 and width 0.5, the extra quarter on each side keeps the first and
        // last bars fully visible.
        mBarChart.getXAxis().setAxisMinimum(-0.25f);
        mBarChart.getXAxis().setAxisMaximum(7.25f);
        mBarChart.getXAxis().setDrawGridLines(false);

        // Both y axes are hidden; values drawn above the bars carry the numbers instead.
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

        mBarChart.setOnTouchListener(null);
    }

    @Override
    public void renderChart(GlucoseChartModel model) {
        // Fresh empty data and a zeroed sum stop a refresh from stacking a second data set or
        // adding to the old total.
        mBarChart.setData(new BarData());
        averageWeekely = ZERO_DAY;
        // BolusInsulinGraphPresenter always delivers a GlucoseBarGraphModel, which makes this cast
        // hold for that presenter.
        GlucoseBarGraphModel others = (GlucoseBarGraphModel) model;
        renderSeries(others.graphData, "Other", R.color.chart_other_color);
    }

    private void renderSeries(Map<Integer, ArrayList<Double>> data, String title, @ColorRes int color) {
        onDataSetChanged(data.isEmpty());

        if (data.isEmpty()) {
            // With no data, the average label and value are hidden.
            averageTextLabel.setVisibility(View.INVISIBLE);
            averageValue.setText("");
            return;
        }

        List<BarEntry> entries = new ArrayList<>();
        // Each day becomes one bar at x = day, with height equal to the mean of that day's doses:
        // day 3 with 4.0 and 6.0 gives a bar of 5.
        for (Map.Entry<Integer, ArrayList<Double>> set : data.entrySet()) {
            Integer day = set.getKey();
            ArrayList<Double> values = set.getValue();

            float totalValue = 0;
            for (Double value : values) {
                totalValue += value.floatValue();
            }

            float averageDaily = totalValue / values.size();
            averageWeekely += averageDaily;
            entries.add(new BarEntry(day, averageDaily));
        }
        // The average is taken over days with data, not over seven. For example, daily averages of
        // 5 and 7 give 6. A zero average hides the label and value.
        average = averageWeekely / data.entrySet().size();
        if (average != 0) {
            averageTextLabel.setVisibility(View.VISIBLE);
            averageValue.setText(String.valueOf(nf.format(average)));
        } else {
            averageTextLabel.setVisibility(View.INVISIBLE);
            averageValue.setText("");
        }

        // The data set is added to the BarData that renderChart installed on the chart.
        BarDataSet barDataSet = new BarDataSet(entries, title);
        barDataSet.setColor(ContextCompat.getColor(getActivity(), color));
        barDataSet.setDrawValues(true);
        barDataSet.setDrawIcons(true);
        barDataSet.setValueTextSize(11);

        BarData barData = mBarChart.getData();
        if (barData == null) barData = new BarData();
        barData.setBarWidth(0.5f);
        barData.addDataSet(barDataSet);

        // notifyDataSetChanged recomputes the chart's bounds from the new data, and invalidate
        // redraws it.
        mBarChart.notifyDataSetChanged();
        mBarChart.invalidate();
    }

    @Override
    public void onDataSetChanged(boolean isEmpty) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering first stops broadcasts from reaching a presenter that is being detached.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        presenter.detachView();
    }

    @Override
    public void refresh() {
        presenter.onRefresh();
    }
}
