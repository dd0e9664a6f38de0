/*
 * Builds a 61-bar sleep chart from a check-in. prepareData must run first: it resolves the start
 * and end times, creates one SleepTimeMeasurement per evenly spaced slot, and adds each chart
 * element's percent to the slot its timestamp falls in. generateBars turns each slot's mean into a
 * bar whose height and color follow that mean and stores the bars. Touch lookups read those stored
 * bars and slots. Labels, text paint and time format come from a LabelPresenter.
 */
package com.tellalio.android.argus.view.charts.sleeptime;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import androidx.core.content.ContextCompat;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.view.charts.BarGraphAdapter;
import com.tellalio.android.argus.view.charts.ChartDisplayElement;
import com.tellalio.android.argus.view.charts.LabelPresenter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SleepTimeBarGraphAdapter extends BarGraphAdapter<SleepTimeChartElement> implements LabelPresenter.DataProvider {

    private String VIEW_LOG_TAG = SleepTimeBarGraphAdapter.class.getSimpleName();

    private LabelPresenter mLabelPresenter;
    /**
     * Bars from the latest generateBars call; empty until it runs.
     */
    private ArrayList<ChartDisplayElement> mChartDisplayElements = new ArrayList<>();

    private final ArrayList<SleepTimeMeasurement> sleepTimeMeasurements = new ArrayList<>();
    /**
     * Both stay null until prepareData, so labels need that call first.
     */
    private Long startTimeLong;
    private Long endTimeLong;

    public SleepTimeBarGraphAdapter(Context context) {
        super(context);
        mLabelPresenter = new LabelPresenter(this, context);
    }

    @Override
    public void prepareData(ICheckIn checkIn, List<SleepTimeChartElement> chartData) {
        mLabelPresenter.setDateTimeZone(checkIn.countDateTimeZone());

        startTimeLong = getLongValueOrNull(checkIn, "start");
        endTimeLong = getLongValueOrNull(checkIn, "end");
        // A missing start falls back to the check-in start; a missing end falls back to the last
        // chart element, or to the check-in start when there is no chart data.
        if (startTimeLong == null) {
            startTimeLong = checkIn.getStart();
        }
        if (endTimeLong == null) {
            endTimeLong = (chartData == null || chartData.isEmpty()) ? checkIn.getStart()
                    : chartData.get(chartData.size() - 1).getTimestamp();
        }

        Date startDate = new Date(startTimeLong);
        Date endDate = new Date(endTimeLong);
        // Slot width, by integer division. Example: 8 hours (28,800,000 ms) over 61 slots gives
        // 472,131 ms per slot.
        long millisecondsPerElementOfGraph = (endDate.getTime() - startDate.getTime()) / getNumberOfIntervals();
        long millisStartTime = startDate.getTime();
        sleepTimeMeasurements.clear();
        for (int i = 0; i < getNumberOfIntervals(); i++) {
            SleepTimeMeasurement sleepTimeMeasurement = new SleepTimeMeasurement();
            // Each slot records its own start time; sumValuesToPosition reports it.
            sleepTimeMeasurement.addTimestamp(millisStartTime + i * millisecondsPerElementOfGraph);
            sleepTimeMeasurements.add(sleepTimeMeasurement);
        }
        // With no data the slots still exist, empty, so a flat chart can be drawn.
        if (chartData == null || chartData.isEmpty()) {
            return;
        }
        long startElementTimestamp = millisStartTime;
        for (SleepTimeChartElement chartElement: chartData) {
            // The slot offset counts from startTimeLong, the same origin as the slot timestamps.
            int measurementsPosition = millisecondsPerElementOfGraph == 0 ? 0
                    : (int) ((chartElement.getTimestamp() - startElementTimestamp) / millisecondsPerElementOfGraph);

            // Clamping: elements before the start go to slot 0. An element at the end time divides
            // to exactly 61, which maps silently to the last slot. Larger indexes also map there,
            // but with an error log. Example: 28,800,000 / 472,131 = 61, so slot 60.
            if (measurementsPosition < 0) {
                Log.e(VIEW_LOG_TAG, "Counted position 0" +
                        " is invalid for check in " + checkIn);
                measurementsPosition = 0;
            } else if (measurementsPosition > getNumberOfIntervals()) {
                measurementsPosition = getNumberOfIntervals() - 1;
                Log.e(VIEW_LOG_TAG, "Counted position " + measurementsPosition +
                        " is invalid for check in " + checkIn);
            } else if (measurementsPosition == getNumberOfIntervals()) {
                measurementsPosition = getNumberOfIntervals() - 1;
            }

            // Several elements in one slot are summed here and averaged by getMeanPercent.
            sleepTimeMeasurements.get(measurementsPosition).addMeasurement(chartElement.getPercent());
        }
    }

    @Override
    public List<ChartDisplayElement> generateLabels() {
        return mLabelPresenter.generateLabelList(startTimeLong, endTimeLong);
    }

    /**
     * Looks in the nested "sleepreport" map when the check-in has one, and only then; otherwise it
     * reads the top-level property. A Long is returned as is and a Date as epoch milliseconds. Any
     * other type, or a missing value, gives null, so prepareData falls back.
     */
    private Long getLongValueOrNull(ICheckIn checkIn, String propertyName) {
        Object value = null;
        if (checkIn.containsProperty("sleepreport")) {
            value = checkIn.getPropertyAsMap("sleepreport").get(propertyName);
        } else if (checkIn.containsProperty(propertyName)) {
            value = checkIn.getProperty(propertyName);
        }
        if (value != null) {
            if (value instanceof Long) {
                return (Long) value;
            } else if (value instanceof Date) {
                Date date = (Date) value;
                return date.getTime();
            }
        }
        return null;
    }

    @Override
    public List<ChartDisplayElement> generateBars() {
        ArrayList<ChartDisplayElement> newList = new ArrayList<>();
        // Each bar gets width/61 with 20% padding on both sides. Example: 610 px gives 10 px slots
        // with bars from x+2 to x+8.
        float barWidth = (float) getWidth() / getNumberOfIntervals();
        float padding = 0.2f * barWidth;
        int size = sleepTimeMeasurements.size();

        float percent_previous = -1;
        // The bottom margin keeps room under the bars for labels.
        float padding_bottom = graphTextPadding + 30.0f;

        for (int i = 0; i < size; i++) {

            SleepTimeMeasurement sleepTimeMeasurement = sleepTimeMeasurements.get(i);

            // Inverted mean: the bar top is this fraction of the usable height, so a higher mean
            // draws a taller bar. A mean of 0 still leaves a bar placeHolderHeight tall.
            float percent_current = 1.0f - sleepTimeMeasurement.getMeanPercent();
            ChartDisplayElement chartDisplayElement = new ChartDisplayElement();
            // An empty slot after the first reuses the previous slot's height, so gaps show the
            // last known level. Slot 0 always uses its own value.
            if (sleepTimeMeasurement.getAmount() != 0 || i == 0) {
                percent_previous = percent_current;
            }
            chartDisplayElement.setRectangle(new RectF(i * barWidth + padding,
                            (getHeight() - placeHolderHeight - padding_bottom) * percent_previous,
                            (i * barWidth + barWidth - padding),
                            (getHeight() - padding_bottom)));

            int color = getBarColor(context, sleepTimeMeasurement, percent_previous, newList);
            chartDisplayElement.setColor(color);

            newList.add(chartDisplayElement);
        }
        mChartDisplayElements = newList;
        return newList;
    }

    @Override
    public int getWidth() {
        return graphViewWidth;
    }

    @Override
    public int getHeight() {
        return graphViewHeight;
    }

    @Override
    public int getNumberOfIntervals() {
        // Sets both the number of slots in prepareData and the bar width in generateBars.
        return 61;
    }

    /**
     * An empty slot copies the previous bar's color, which is already resolved. Slot 0 falls
     * through to transparent. Otherwise the inverted mean picks the color: below 0.1 (mean above
     * 0.9) orange, below 0.6 green, else blue. Example: a mean of 0.5 gives 0.5, which is green.
     */
    private int getBarColor(Context context, SleepTimeMeasurement sleepTimeMeasurement,
                            float percent_previous, ArrayList<ChartDisplayElement> newList) {
        int color = R.color.transparent;
        if (sleepTimeMeasurement.getAmount() == 0){
            if (!newList.isEmpty())
                return newList.get(newList.size() - 1).getColor();
        } else if(percent_previous<0.1){
            color = R.color.chart_orange;
        } else if(percent_previous<0.6){
            color = R.color.chart_sleeptime_green;
        } else{
            color = R.color.chart_sleeptime_blue;
        }
        return ContextCompat.getColor(context, color);
    }

    @Override
    public Paint getTextPaint() {
        return mLabelPresenter.getTextPaint();
    }

    @Override
    public Map<String, Number> sumValuesToPosition(int position) {
        // Positions are slot indexes, not pixels; out-of-range ones give null.
        if (sleepTimeMeasurements.isEmpty() ||
                position >= sleepTimeMeasurements.size() || position < 0) {
            return null;
        } else {
            SleepTimeMeasurement sleepTimeMeasurement = sleepTimeMeasurements.get(position);
            Map<String, Number> values = new HashMap<>(2);

            values.put("timestamp", sleepTimeMeasurement.getTimestamp());
            values.put("mean_percent", sleepTimeMeasurement.getMeanPercent());

            return values;
        }
    }

    @Override
    public SimpleDateFormat getTimeFormat() {
        return mLabelPresenter.getTimeFormat();
    }

    @Override
    public int getIndicatorPositionOnEventTouchUp(MotionEvent event) {
        // Uses the raw touch x in pixels.
        return (int) event.getX();
    }

    @Override
    public int getSelectionInitialPosition() {
        return getWidth() / 4;
    }

    /**
     * Based on time, get chart element, that should be displayed on graph.
     *
     * @param time - time in milliseconds
     * @return element displayed on time
     */
    @Override
    public ChartDisplayElement getBarToDisplayByTimestamp(long time) {
        // The index is used on the stored bars directly, so generateBars must have run for the
        // current slots; before that the list is empty and get throws.
        int index = getBarIndexNearestToTimestamp(time, sleepTimeMeasurements);

        return mChartDisplayElements.get(index);
    }

}
