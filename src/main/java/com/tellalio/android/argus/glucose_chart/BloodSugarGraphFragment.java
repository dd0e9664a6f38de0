/*
 * Shows up to 90 days of glucose readings as three scatter series (before meal, after meal,
 * other), with one medicine's doses as bars on the right axis of a single CombinedChart.
 * onViewCreated binds the views, creates the presenter, configures the chart and then tells the
 * presenter the view is ready. It also registers a receiver that asks for a refresh on two local
 * broadcasts. The presenter then drives the View methods. Each render or clear takes the chart's
 * CombinedData (or a new one), replaces one kind of data and redraws. X values are days, with 90
 * standing for today. Touches and glucose renders report the visible day range back to the
 * presenter.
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
import com.tellalio.android.argus.glucose_chart.model.GlucoseChartModel;
import com.tellalio.android.argus.glucose_chart.model.GlucoseStats;
import com.tellalio.android.argus.glucose_chart.model.GlucoseValue;
import com.tellalio.android.argus.glucose_chart.model.MedNamesInfo;
import com.tellalio.android.argus.glucose_chart.model.MedicineChartModel;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.UiUtils;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.ScatterDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class BloodSugarGraphFragment extends Fragment implements BloodSugarGraphContract.View, OnRenderChartListener {

    /**
     * X value of the oldest day on the chart.
     */
    private static final float ZERO_DAY = 0f;
    private static final String TAG = "BloodSugarGraphFragment";
    /**
     * Added to the maximum when all readings are equal, so the y range below is never zero.
     */
    private static final float BLOOD_SUGAR_DEFAULT_MAX_OFFSET = 50f;
    /**
     * "MMM" prints the short month name, e.g. for the month label above the chart.
     */
    private static final org.joda.time.format.DateTimeFormatter monthFormatter = DateTimeFormat.forPattern("MMM");


    @BindView(R.id.scatter_chart)
    protected CombinedChart glucoseChart;
    @BindView(R.id.blood_sugar_char_title)
    protected TextView bloodSugarTitle;
    @BindView(R.id.current_month)
    protected TextView currentMonth;

    private BloodSugarGraphContract.Presenter presenter;

    /**
     * The same receiver is registered for two actions; it ignores the intent and only triggers a
     * refresh.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (presenter != null) presenter.onRefresh();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_blood_sugar_graph, container, false);
    }

    @Override
    public void onViewCreated(android.view.View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        // The presenter must exist before the touch listener and receiver can call it.
        presenter = new BloodSugarGraphPresenter(this, getActivity());
        initChart();
        // Called after initChart, so the presenter's first callbacks reach a configured chart.
        presenter.onViewReady();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter("checkin"));
        // A second registration of the same receiver; the single unregister in onDestroyView
        // removes both.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter("checkinLoadFinished"));
    }

    @Override
    public void refresh() {
        presenter.onRefresh();
    }

    private void initChart() {
        XAxis xAxis = glucoseChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        setupAxisXFormatter();
        // Bars are drawn first, so glucose points appear on top of medicine bars.
        glucoseChart.setDrawOrder(new CombinedChart.DrawOrder[]{
                CombinedChart.DrawOrder.BAR, CombinedChart.DrawOrder.SCATTER});
        glucoseChart.getAxisLeft().setValueFormatter(new ValueFormatter() {

            // Hides negative labels, since renderGlucoseChart can set the axis minimum below zero.
            public String getFormattedValue(float value) {
                return (value >= 0) ? String.valueOf(value) : "";
            }
        });

        glucoseChart.getXAxis().setAxisMinimum(ZERO_DAY);
        glucoseChart.getXAxis().setAxisMaximum(90);
        glucoseChart.getXAxis().setDrawGridLines(false);

        glucoseChart.getAxisRight().setEnabled(true);

        glucoseChart.setGridBackgroundColor(ContextCompat.getColor(getActivity(), R.color.chart_grid_color));
        glucoseChart.getAxisLeft().setZeroLineColor(ContextCompat.getColor(getActivity(), R.color.chart_grid_color));
        glucoseChart.getAxisLeft().setGridColor(ContextCompat.getColor(getActivity(), R.color.chart_grid_color));
        glucoseChart.getXAxis().setGridColor(ContextCompat.getColor(getActivity(), R.color.chart_grid_color));
        glucoseChart.getAxisLeft().setTextColor(ContextCompat.getColor(getActivity(), R.color.chart_axis_label_color));
        glucoseChart.getXAxis().setTextColor(ContextCompat.getColor(getActivity(), R.color.chart_title));

        // These limits override the ones set above: half a day of padding keeps points on day 0
        // and day 90 from sitting on the chart edge.
        glucoseChart.getXAxis().setAxisMinimum(ZERO_DAY - 0.5f);
        glucoseChart.getXAxis().setAxisMaximum(BloodSugarGraphContract.Presenter.DAYS_SUPPORTED + 0.5f);
        glucoseChart.setScrollContainer(true);
        // disable scaling and zooming touch events
        glucoseChart.setDoubleTapToZoomEnabled(false);
        glucoseChart.setPinchZoom(false);
        glucoseChart.setScaleEnabled(false);

        // Starts medicine bars at zero on the right axis.
        glucoseChart.getAxisRight().setAxisMinimum(ZERO_DAY);

        setupScrolalbleMonthChange();

        Description description = new Description();
        description.setText("");
        glucoseChart.setDescription(description);
        setupLegend();
        clearGlucoseChart();
        setupChartClickEvent();

    }

    private void setupScrolalbleMonthChange() {
        // Returns false so the chart still handles the touch. The listener runs before the chart
        // processes the event, so it reads the visible range before this event's scroll.
        glucoseChart.setOnTouchListener((v, event) -> {
            updateMonthName();
            presenter.onViewPortChanged((int) glucoseChart.getLowestVisibleX(), (int) glucoseChart.getHighestVisibleX());
            return false;
        });
    }

    private void updateMonthName() {
        if (ContextUtils.isDetachedOrAttachedToFinishing(BloodSugarGraphFragment.this)) return;

        // Example: if the lowest visible x is 60, daysAgo is 30 and the label shows the month of
        // the date 30 days before now. The int cast truncates fractional x values.
        int daysAgo = 90 - ((int) glucoseChart.getLowestVisibleX());

        DateTime datetime = new DateTime(System.currentTimeMillis()).minusDays(daysAgo);

        String monthName = monthFormatter.print(datetime.getMillis());
        currentMonth.setText(monthName);
    }

    private void setupChartClickEvent() {
        glucoseChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // Forwards a tap on a data point as a click on the fragment's root view.
                getView().performClick();
            }

            @Override
            public void onNothingSelected() {

            }
        });
    }

    private void setupAxisXFormatter() {
        // The base date is fixed when the formatter is created. Label n is the day of the month of
        // that date plus n days, so x 90 shows today's day.
        final DateTime deadline = new DateTime().minusDays(90);
        final DateTimeFormatter dtf = DateTimeFormat.forPattern("dd");
        glucoseChart.getXAxis().setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Only whole-day positions get a label; e.g. 3.0 gives a label, but 3.5 (ceil 4)
                // and -0.5 do not.
                if (isInteger(value)) {
                    return dtf.print(deadline.plusDays((int) value));
                } else {
                    return "";
                }
            }
        });
    }

    private boolean isInteger(float v) {
        return v == Math.ceil(v);
    }

    private void setupLegend() {
        LegendEntry lb = new LegendEntry();
        lb.formColor = ContextCompat.getColor(getActivity(), R.color.chart_before_meal_color);
        lb.label = "Before Meal";
        lb.form = Legend.LegendForm.CIRCLE;

        LegendEntry lab = new LegendEntry();
        lab.formColor = ContextCompat.getColor(getActivity(), R.color.chart_after_meal_color);
        lab.label = "After Meal";
        lab.form = Legend.LegendForm.CIRCLE;

        LegendEntry lc = new LegendEntry();
        lc.formColor = ContextCompat.getColor(getActivity(), R.color.chart_other_color);
        lc.label = "Other";
        lc.form = Legend.LegendForm.CIRCLE;
        glucoseChart.getLegend().setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);

        // The legend is custom and fixed: it always shows these three entries, whatever data is
        // present.
        glucoseChart.getLegend().setCustom(Arrays.asList(lb, lab, lc));

    }

    @Override
    public void setGlucoseUnits(String units) {
        bloodSugarTitle.setText(getString(R.string.blood_sugar_chart_title_format, units));
    }

    @Override
    public void renderGlucoseChart(GlucoseChartModel chartModel) {
        Log.d(TAG, "renderGlucoseChart");

        // Counts as empty only when all three categories are empty. In that case the listener is
        // told and the chart keeps what it already shows.
        boolean isEmpty = chartModel.isAfterMealsEmpty() && chartModel.isBeforeMealsEmpty() && chartModel.isOthersEmpty();

        onDataSetChanged(isEmpty);
        if (isEmpty) {
            return;
        }

        float max = (float) chartModel.maxValue;
        float min = (float) chartModel.minValue;

        // Example: if every reading is 100, max becomes 150.
        if (max == min) {
            max += BLOOD_SUGAR_DEFAULT_MAX_OFFSET;
        }

        // The axis minimum sits half the range below the lowest reading. Example: min 80, max 200
        // gives offset 60 and a minimum of 20.
        float offsetValue = (max - min) / 2;
        double yLimitMinOffset = -offsetValue + min;
        YAxis leftAxis = glucoseChart.getAxisLeft();
        leftAxis.setAxisMinimum((float) yLimitMinOffset);

        renderSeries(chartModel.getBeforeMeals(), "Before Meal", R.color.chart_before_meal_color);
        renderSeries(chartModel.getAfterMeals(), "After Meal", R.color.chart_after_meal_color);
        renderSeries(chartModel.getOthers(), "Other", R.color.chart_other_color);

        // Scrolls toward x 90 so the newest days are in view.
        glucoseChart.moveViewTo(90f, 0, YAxis.AxisDependency.LEFT);
        // Posted so the visible range is read after the move has been applied. The fragment may be
        // detached by then, so that is checked first.
        glucoseChart.post(() -> {
            if (ContextUtils.isDetachedOrAttachedToFinishing(BloodSugarGraphFragment.this)) return;
            updateMonthName();
            presenter.onViewPortChanged((int) glucoseChart.getLowestVisibleX(), (int) glucoseChart.getHighestVisibleX());
        });
    }

    @Override
    public void clearGlucoseChart() {
        CombinedData data = glucoseChart.getCombinedData();
        if (data != null) {
            // Swaps in empty scatter data and leaves the medicine bars. Nothing happens if the
            // chart has no data yet.
            data.setData(new ScatterData());
            updateChart(data);
        }
    }

    @Override
    public void setTitleVisible(boolean visible) {
        bloodSugarTitle.setVisibility(visible ? android.view.View.VISIBLE : android.view.View.GONE);
    }

    @Override
    public void setZoomLevel(ZoomLevel zoomLevel) {
        glucoseChart.zoomToCenter(0, 0);
        // The x factor is 11 for a week and 4 for a month; a y factor of 1 leaves the vertical
        // scale unchanged. Other levels get no further zoom.
        switch (zoomLevel) {
            case WEEK:
                glucoseChart.zoomToCenter(11f, 1f);
                break;
            case MONTH:
                glucoseChart.zoomToCenter(4f, 1f);
                break;
            default:
                break;
        }
        glucoseChart.invalidate();
        // Keeps pinch zoom off after the programmatic zoom.
        glucoseChart.setPinchZoom(false);
    }

    @Override
    public Observable<MedNamesInfo> getMedNames() {
        // The view's streams are the presenter's streams, passed straight through.
        return presenter.getMedNames();
    }

    @Override
    public Observable<GlucoseStats> getStatsFromCurrentViewport() {
        return presenter.getStatsFromCurrentViewport();
    }

    @Override
    public void showMedicineData(MedicineChartModel.MedEntries entries) {
        // A null argument leaves the current bars untouched.
        if (entries == null) {return;}
        List<MedicineChartModel.MedValue> medItems = entries.getValues();
        List<BarEntry> values = new ArrayList<>();

        // The right axis goes up to four times the largest dose, so bars reach at most a quarter
        // of the height. Example: a largest dose of 10 gives an axis maximum of 40.
        glucoseChart.getAxisRight().setAxisMaximum(entries.getMaxValue() * 4f);
        for (MedicineChartModel.MedValue med : medItems) {
            // Bars use the same day scale as the glucose points.
            values.add(new BarEntry(med.daysFromEnd, med.value));
        }

        BarDataSet set1 = new BarDataSet(values, entries.name);
        set1.setColor(ContextCompat.getColor(getActivity(), R.color.chart_med_color));
        set1.setDrawValues(false);
        set1.setDrawIcons(true);

        CombinedData combinedData = glucoseChart.getData();
        if (combinedData == null) {
            combinedData = new CombinedData();
        }

        BarData barData = combinedData.getBarData() == null ? new BarData() : combinedData.getBarData();
        // Bar width is in x units, i.e. a fifth of a day.
        barData.setBarWidth(0.2f);
        // Existing BarData is reused, but its data sets are cleared, so only the current
        // medicine's bars remain.
        barData.clearValues();
        set1.setAxisDependency(YAxis.AxisDependency.RIGHT);
        barData.addDataSet(set1);

        barData.notifyDataChanged();
        updateChart(barData, YAxis.AxisDependency.RIGHT);
        bloodSugarTitle.setText(bloodSugarTitle.getText());
    }

    /**
     * Puts the bars into the chart's combined data, redraws, scrolls to the newest days and
     * refreshes the month label. Unlike renderGlucoseChart, it does not report the viewport to the
     * presenter.
     */
    private void updateChart(BarData barData, YAxis.AxisDependency axisDependency) {
        CombinedData combinedData = glucoseChart.getData();
        if (combinedData == null) {
            combinedData = new CombinedData();
        }

        combinedData.setData(barData);
        updateChart(combinedData);
        glucoseChart.moveViewTo(90f, 0, axisDependency);
        glucoseChart.post(() -> updateMonthName());
    }

    @Override
    public void clearMedicineData() {
        CombinedData data = glucoseChart.getCombinedData();
        if (data != null) {
            // Swaps in empty bar data and leaves the glucose points.
            data.setData(new BarData());
            updateChart(data);
        }
    }

    @Override
    public void setCurrentMed(String name) {
        // A medicine chosen in the UI is passed to the presenter, which then supplies the data.
        presenter.onMedChanged(name);
    }

    private void renderSeries(List<GlucoseValue> values, String label, int colorId) {
        // An empty list returns early, so any existing set with this label is left in place.
        if (values.isEmpty()) {return;}
        List<Entry> scatterEntries1 = new ArrayList<>();
        for (GlucoseValue value : values) {
            scatterEntries1.add(new Entry(value.daysFromEnd, (float) value.value));
        }

        ScatterDataSet set1 = new ScatterDataSet(scatterEntries1, label);
        set1.setScatterShape(ScatterChart.ScatterShape.CIRCLE);
        set1.setScatterShapeSize(UiUtils.px(8f));
        set1.setColor(ContextCompat.getColor(getActivity(), colorId));
        set1.setDrawValues(false);

        set1.setDrawIcons(true);

        CombinedData combinedData = glucoseChart.getData();
        if (combinedData == null) {combinedData = new CombinedData();}

        ScatterData scatterData = combinedData.getScatterData() == null ? new ScatterData() : combinedData.getScatterData();

        // An existing set with the same label (case-insensitive) is removed, so rendering again
        // replaces it instead of adding a duplicate.
        IScatterDataSet dataSetByLabel = scatterData.getDataSetByLabel(label, true);
        if (dataSetByLabel != null) {scatterData.removeDataSet(dataSetByLabel);}

        scatterData.addDataSet(set1);

        scatterData.notifyDataChanged();

        combinedData.setData(scatterData);
        updateChart(combinedData);
    }

    private void updateChart(CombinedData combinedData) {
        // notifyDataSetChanged recalculates axis ranges from the new data before invalidate
        // redraws.
        glucoseChart.setData(combinedData);
        glucoseChart.notifyDataSetChanged();
        glucoseChart.invalidate();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes both registrations made in onViewCreated.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        presenter.detachView();
    }

    @Override
    public void onDataSetChanged(boolean isEmpty) {

    }
}
