/*
 * Converts a check-in's raw steps fragments into sorted chart elements and supplies the steps
 * adapter. Each fragment is a list: a span end as an offset from the check-in start, then a step
 * count, then an optional distance. A missing distance is computed from the user profile over the
 * time since the previous span's end. Spans are also recorded in maps ordered by end time, and
 * leftover tail spans become extra elements. The result is sorted by timestamp so the adapter can
 * treat its first and last elements as the earliest and latest.
 */
package com.tellalio.android.argus.view.charts.steps;

import android.content.Context;

import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.tracking.steps.StepSpanData;
import com.tellalio.android.argus.utils.StepsStatisticsCalculator;
import com.tellalio.android.argus.view.charts.BarGraphAdapter;
import com.tellalio.android.argus.view.charts.BarGraphDataLoadStrategy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class StepsBarGraphLoadStrategy extends BarGraphDataLoadStrategy<StepsChartElement> {
    public static final String PROPERTY_STEPS_PROFILE = "steps_profile";


    @Override
    public List<StepsChartElement> convertCheckInFragmentToChartElement(ICheckIn checkIn, List data, UserProfile profile) throws Exception {
        // remember spans in order they arrived with units computed accordingly
        SortedMap<Long, StepSpanData> spanDataBeforeEnd = new TreeMap<>();
        // fill out with tail span data in order to allow best adjusting
        SortedMap<Long, StepSpanData> spanTail = new TreeMap<>();
        List<StepsChartElement> newData = new ArrayList<>();
        // Falls back to the check-in timestamp when there is no start; every fragment offset is
        // measured from this value.
        long start = checkIn.getStart() != null ? checkIn.getStart() : checkIn.getTimeStamp();
        if (data != null && data.size() > 0) {
            // Start of the current span; each span runs from the previous span's end to its own
            // end, so the first span begins at the check-in start.
            long prevEnd = start;
            for (List fragment : (List<List>) data) {
                // Null fragments and fragments with fewer than two items are skipped and leave
                // prevEnd unchanged.
                if (fragment != null && fragment.size() > 1) {
                    long currentSpanEnd = start + ((Number) fragment.get(0)).longValue();
                    // A tail span with the same absolute end is merged with this fragment, so that
                    // span is recorded only once.
                    StepSpanData smartSpanData = spanTail.remove(currentSpanEnd);
                    if (smartSpanData != null) {
                        // The larger count wins: a tail count of 120 and a fragment count of 150
                        // give 150, and the fragment's count and distance are then rewritten to
                        // match.
                        int count = Math.max(smartSpanData.getStepsCountInSpan(), ((Number) fragment.get(1)).intValue());
                        // if not equal need to push the result up the tail
                        if (count != smartSpanData.getStepsCountInSpan()) {
                            if (fragment.size() > 1) {
                                fragment.set(1, count);
                            } else {
                                fragment.add(1, count);
                            }
                            // Distance is recomputed from the later of the tail span's start and
                            // the previous end, so it does not overlap the span before.
                            long computationStart = Math.max(smartSpanData.getTimestampOfStart(), prevEnd);
                            fragment.set(2, StepsStatisticsCalculator.computeDistance(profile, count,
                                    computationStart, smartSpanData.getTimestampOfEnd()));
                            // put the actual span data in the tail
                            smartSpanData = new StepSpanData(count, computationStart, smartSpanData.getTimestampOfEnd());
                        }
                        // push the proper span data down the tail
                        spanDataBeforeEnd.put(smartSpanData.getTimestampOfEnd(), smartSpanData);
                    } else {
                        // Only a two-item fragment needs its distance computed; a supplied third
                        // item is kept as it is.
                        if (fragment.size() < 3) {
                            // compute distance here
                            fragment.add(2, StepsStatisticsCalculator.computeDistance(profile, ((Number) fragment.get(1)).intValue(),
                                    prevEnd, currentSpanEnd));
                            smartSpanData = new StepSpanData(((Number) fragment.get(1)).intValue(), prevEnd, currentSpanEnd);
                        } else {
                            smartSpanData = new StepSpanData(((Number) fragment.get(1)).intValue(), prevEnd, currentSpanEnd);
                        }
                        // push the proper data into the adjusted set
                        spanDataBeforeEnd.put(smartSpanData.getTimestampOfEnd(), smartSpanData);
                    }
                    // adjust next boundary
                    prevEnd = currentSpanEnd;
                    // The element timestamp stays relative to the check-in start; the adapter adds
                    // the start back when it places the element in a bucket.
                    final StepsChartElement stepsData = new StepsChartElement();
                    stepsData.setTimestamp(((Number) fragment.get(0)).longValue());
                    stepsData.setStepCountInSpan(((Number) fragment.get(1)).intValue());
                    stepsData.setDistance(((Number) fragment.get(2)).longValue());
                    newData.add(stepsData);
                }
            }
        }
        // finish off leftover tail
        for (StepSpanData tailData : spanTail.values()) {
            // Tail spans that no fragment consumed are still recorded, and are turned into
            // elements below.
            spanDataBeforeEnd.put(tailData.getTimestampOfEnd(), tailData);
            long timestamp = tailData.getTimestampOfEnd() - start;
            // Tail spans ending at or before the start are recorded but produce no element.
            if (timestamp > 0) {
                final StepsChartElement tailStepsData = new StepsChartElement();
                tailStepsData.setTimestamp(timestamp);
                tailStepsData.setStepCountInSpan(tailData.getStepsCountInSpan());
                // Tail spans carry no distance of their own, so it is computed here and truncated
                // to a whole long.
                tailStepsData.setDistance((long) StepsStatisticsCalculator.computeDistance(profile, tailData.getStepsCountInSpan(),
                        tailData.getTimestampOfStart(), tailData.getTimestampOfEnd()));
                newData.add(tailStepsData);
            }
        }
        spanTail.clear();
        // sort by timestamp as it is no longer guaranteed
        Collections.sort(newData);
        return newData;
    }

    @Override
    public BarGraphAdapter getAdapter(Context context) {
        return new StepsBarGraphAdapter(context);
    }

    @Override
    public String getHandledType() {
        return "steps";
    }

    @Override
    public String getPropertyName() {
        return PROPERTY_STEPS_PROFILE;
    }
}
