/*
 * Turns a check-in's step elements into sixty evenly spaced bars for the chart. prepareData must
 * run first: it fixes a time window around the check-in day, rebuilds the interval buckets and
 * adds each element's steps and distance into the bucket holding its time. generateBars then
 * scales each bucket's step total against the largest total to get a rectangle, and caches the
 * bars for lookups by timestamp. Labels, text paint and time format come from the label presenter,
 * which this adapter feeds with startTimeLong and endTimeLong. sumValuesToPosition reads the same
 * buckets to report running totals.
 */
package com.tellalio.android.argus.view.charts.steps;

import android.content.Context;
import android.graphics.Color;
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
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StepsBarGraphAdapter extends BarGraphAdapter<StepsChartElement> implements LabelPresenter.DataProvider {
    private static final String VIEW_LOG_TAG = "StepsBarGraphAdapter";

    /**
     * Fixed number of buckets and bars; the window length is divided by it, so each bar covers one
     * sixtieth of the window.
     */
    private static final int NUMBER_OF_INTERVALS = 60;
    /**
     * Bars from the last generateBars call, indexed like stepsMeasurements; empty until bars have
     * been generated.
     */
    private List<ChartDisplayElement> mChartDisplayElements = new ArrayList<>();
    /**
     * One bucket per interval, rebuilt by each prepareData call; bucket i starts at the window
     * start plus i gaps.
     */
    private final ArrayList<StepsMeasurement> stepsMeasurements = new ArrayList<>();
    private final int placeholderColor;
    private LabelPresenter mLabelPresenter;
    /**
     * Window bounds in epoch milliseconds, null until prepareData runs; passed to the label
     * presenter when labels are generated.
     */
    private Long startTimeLong;
    private Long endTimeLong;

    public StepsBarGraphAdapter(Context context) {
        super(context);
        placeholderColor = ContextCompat.getColor(context, R.color.white_50_alpha);
        mLabelPresenter = new LabelPresenter(this, context);
    }

    //-------- actual implementations ---------//
    @Override
    public void prepareData(ICheckIn checkIn, List<StepsChartElement> graphData) {
        // The time zone is set first so that labels use the check-in's zone, the same zone the
        // window dates below are computed in.
        mLabelPresenter.setDateTimeZone(checkIn.countDateTimeZone());

        final long checkInStart = checkIn.getStart();

        final Date checkInDay = getCheckInDayMidnight(checkIn);
        final Date start = getStartDate(checkInDay, checkIn,graphData);
        final Date end = getEndDate(checkInDay, checkIn,graphData);
        startTimeLong = start.getTime();
        endTimeLong = end.getTime();

        // Integer division: a 6:00 to 22:00 window is 57,600,000 ms, which gives a gap of 960,000
        // ms (16 minutes); any remainder lies past the start of the last bucket.
        final long gap = (end.getTime() - start.getTime()) / NUMBER_OF_INTERVALS;
        // Clearing before rebuilding keeps repeated calls from stacking up buckets.
        stepsMeasurements.clear();
        for (int i = 0; i < NUMBER_OF_INTERVALS; ++i) {
            final StepsMeasurement stepsMeasurement = new StepsMeasurement();
            stepsMeasurement.addTimestamp(start.getTime() + (i * gap));
            stepsMeasurements.add(stepsMeasurement);
        }

        // distribute every element into the interval containing its timestamp
        for (StepsChartElement data : graphData) {
            // Element timestamps are offsets from the check-in start, so checkInStart is added to
            // make them absolute before they are measured from the window start; with a 16-minute
            // gap, an element 40 minutes after the window start gives index 2.
            int counted = (int) ((data.getTimestamp() + checkInStart - start.getTime()) / gap);
            // Out-of-range indexes are clamped so the get() below stays within the sixty buckets.
            if (counted < 0) {
                Log.e(VIEW_LOG_TAG, "Counted position 0 is invalid for check in " + checkIn);
                counted = 0;
            } else if (counted > NUMBER_OF_INTERVALS) {
                Log.e(VIEW_LOG_TAG, "Counted position 59 is invalid for check in " + checkIn);
                counted = NUMBER_OF_INTERVALS - 1;
            } else if (counted == NUMBER_OF_INTERVALS) {
                counted = NUMBER_OF_INTERVALS - 1;
            }

            // Several elements can share a bucket; their steps and distances accumulate.
            final StepsMeasurement stepsMeasurement = stepsMeasurements.get(counted);
            stepsMeasurement.addDistance(data.getDistance());
            stepsMeasurement.addSteps(data.getStepCountInSpan());
        }
    }

    @Override
    public List<ChartDisplayElement> generateBars() {
        List<ChartDisplayElement> chartDisplayElements = new ArrayList<>();
        // Each interval gets an equal slice of the view width; 20% of the slice is trimmed from
        // each side, so each bar is 60% of its slice wide.
        float barWidthAndGap = getWidth() / (float) getNumberOfIntervals();
        float spaceBetweenBars = barWidthAndGap * 0.2F; // correlates with gap
        float maxSteps = getMaxSteps();// correlates with heights
        float xLeft;
        float xRight;
        // Space reserved at the bottom for label text; every bar ends this far above the bottom
        // edge of the view.
        float offsetHeight = graphTextPadding + 30;
        for (int i = 0, countMeasurements = stepsMeasurements.size(); i < countMeasurements; ++i) {
            StepsMeasurement stepsMeasurement = stepsMeasurements.get(i);
            long measurementValue = stepsMeasurement.getSteps();
            float zeroTopY;
            ChartDisplayElement rectangleDisplayElement = new ChartDisplayElement();
            // An empty bucket gets a fixed-height placeholder in placeholderColor, sitting
            // directly above the reserved bottom area.
            if (measurementValue == 0) {
                zeroTopY = getHeight() - (placeHolderHeight + offsetHeight);
                xLeft = (i * barWidthAndGap) + spaceBetweenBars;
                xRight = (i * barWidthAndGap) + barWidthAndGap - spaceBetweenBars;
                rectangleDisplayElement.setRectangle(new RectF(xLeft, zeroTopY, xRight, zeroTopY + placeHolderHeight));
                rectangleDisplayElement.setColor(placeholderColor);
            } else {
                // The top is scaled so that the busiest bucket reaches y 0. With a max of 1000 and
                // a bucket of 250, the top sits at 75% of the drawable height. The bottom lies
                // placeHolderHeight below that scale's base, so every nonzero bar is at least as
                // tall as a placeholder.
                float difference = maxSteps - measurementValue;
                float measurementOnMaxScale = difference / maxSteps;
                float top = ((getHeight() - (placeHolderHeight + offsetHeight)) * measurementOnMaxScale);
                xLeft = (i * barWidthAndGap) + spaceBetweenBars;
                xRight = (i * barWidthAndGap) + barWidthAndGap - spaceBetweenBars;
                rectangleDisplayElement.setRectangle(new RectF(xLeft, top, xRight, getHeight() - offsetHeight));
                rectangleDisplayElement.setColor(Color.WHITE);
            }

            chartDisplayElements.add(rectangleDisplayElement);
        }
        // Cached so that getBarToDisplayByTimestamp can return the bar drawn for a bucket.
        mChartDisplayElements = chartDisplayElements;
        return mChartDisplayElements;
    }

    @Override
    public List<ChartDisplayElement> generateLabels() {
        // Uses the window from the last prepareData call; before that call both bounds are null.
        return mLabelPresenter.generateLabelList(startTimeLong, endTimeLong);
    }

    @Override
    public Paint getTextPaint()
    {
        return mLabelPresenter.getTextPaint();
    }

    @Override
    public Map<String, Number> sumValuesToPosition(int position) {
        // Returns null, not an empty map, when no data has been prepared.
        if (stepsMeasurements.isEmpty()) {
            return null;
        }

        // Sums buckets 0 through position inclusive, capped at the bucket count. Position 2 sums
        // three buckets, and a negative position sums none, which gives zeros.
        int endPosition = Math.min(position + 1, stepsMeasurements.size());
        Map<String, Number> convertedValues = new HashMap<>(2);
        long distance = 0;
        long steps = 0;
        for (int i = 0; i < endPosition; ++i) {
            distance += stepsMeasurements.get(i).getDistance();
            steps += stepsMeasurements.get(i).getSteps();
        }
        convertedValues.put("distance", distance);
        convertedValues.put("steps", steps);
        return convertedValues;
    }

    @Override
    public SimpleDateFormat getTimeFormat()
    {
        return mLabelPresenter.getTimeFormat();
    }

    @Override
    public int getIndicatorPositionOnEventTouchUp(MotionEvent event) {
        // don't animate touch up x position for Steps graph
        return -1;
    }

    @Override
    public int getSelectionInitialPosition() {
        // Returns -1, as the touch-up handler does, instead of a bar index.
        return -1;
    }

    @Override
    public int getNumberOfIntervals() {
        return NUMBER_OF_INTERVALS;
    }

    /**
     * The window starts at 6:00 on the check-in day in the check-in's zone, or earlier at the
     * first element's absolute time if that falls before 6:00. Only the first element is checked,
     * so graphData is expected to be sorted by timestamp.
     */
    private Date getStartDate(Date dayMidnight, ICheckIn checkIn,  List<StepsChartElement> graphData) {
        Calendar calendar = GregorianCalendar.getInstance(checkIn.countDateTimeZone().toTimeZone(), Locale.getDefault());
        calendar.setTime(dayMidnight);
        // Only the hour is set; minutes and smaller fields stay zero because dayMidnight was
        // already truncated to midnight.
        calendar.set(Calendar.HOUR_OF_DAY, 6);
        long startOfDay = calendar.getTimeInMillis();
        if (graphData != null && !graphData.isEmpty()) {
            StepsChartElement firstElement = graphData.get(0);
            long earliestMoment = checkIn.getStart() + firstElement.getTimestamp();

            if (earliestMoment < startOfDay ) {
                calendar.setTimeInMillis(earliestMoment);
            }
        }
        return calendar.getTime();
    }

    /**
     * Mirrors getStartDate: the window ends at 22:00 on the same day, or later at the last
     * element's absolute time when that falls after 22:00.
     */
    private Date getEndDate(Date dayMidnight, ICheckIn checkIn,  List<StepsChartElement> graphData) {
        Calendar calendar = GregorianCalendar.getInstance(checkIn.countDateTimeZone().toTimeZone(), Locale.getDefault());
        calendar.setTime(dayMidnight);
        calendar.set(Calendar.HOUR_OF_DAY, 22);
        long endOfDay = calendar.getTimeInMillis();
        if (graphData != null && !graphData.isEmpty()) {
            StepsChartElement lastElement = graphData.get(graphData.size() - 1);
            long laterMoment = checkIn.getStart() + lastElement.getTimestamp();

            if (laterMoment > endOfDay) {
                calendar.setTimeInMillis(laterMoment);
            }
        }
        return calendar.getTime();
    }

    private Date getCheckInDayMidnight(ICheckIn checkIn) {
        // The day is chosen by the check-in's midpoint, found by halving the duration and adding
        // it to the start.
        long middle = checkIn.getStart() + (checkIn.getEnd() - checkIn.getStart()) / 2;
        Calendar calendar = GregorianCalendar.getInstance(checkIn.countDateTimeZone().toTimeZone(), Locale.getDefault());
        calendar.setTimeInMillis(middle);
        // Truncating every field below the day gives midnight in the check-in's zone.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * Returns 0 when there are no buckets or every bucket is empty; generateBars divides by it
     * only for nonzero buckets.
     */
    private float getMaxSteps() {
        float max = 0;
        if (stepsMeasurements.isEmpty()) {
            return max;
        }

        for (StepsMeasurement measurement : stepsMeasurements) {
            if (measurement.getSteps() > max) {
                max = measurement.getSteps();
            }
        }
        return max;
    }

    @Override
    public ChartDisplayElement getBarToDisplayByTimestamp(long timestamp) {
        // Maps the timestamp to the nearest bucket through the superclass helper, then returns the
        // cached bar at that index; generateBars must have run since the last prepareData so the
        // cached list matches the buckets.
        int barIndexNearestToTimestamp = getBarIndexNearestToTimestamp(timestamp, stepsMeasurements);
        return mChartDisplayElements.get(barIndexNearestToTimestamp);
    }
}
