/*
 * Converts a sleep-report check-in's raw chart data into time-sorted SleepTimeChartElements and
 * supplies the adapter that draws them. Only the first map of the raw list is read. Its "x" list
 * gives timestamps and its "y" list gives percents, paired by index. A null or empty raw list
 * yields an empty list.
 */
package com.tellalio.android.argus.view.charts.sleeptime;

import android.content.Context;

import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.view.charts.BarGraphAdapter;
import com.tellalio.android.argus.view.charts.BarGraphDataLoadStrategy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class SleepTimeBarGraphLoadStrategy extends BarGraphDataLoadStrategy<SleepTimeChartElement> {

    @Override
    public List<SleepTimeChartElement> convertCheckInFragmentToChartElement(ICheckIn checkIn, List rawList, UserProfile userProfile) throws Exception {
        if (rawList != null && !rawList.isEmpty()) {
            // A first entry that is not a HashMap, or "x"/"y" values that are not ArrayLists, fail
            // with ClassCastException. A missing "y" fails with NullPointerException.
            HashMap rawMap = (HashMap) rawList.get(0);
            ArrayList valuesList = (ArrayList) rawMap.get("y");
            ArrayList timeList = (ArrayList) rawMap.get("x");
            List<SleepTimeChartElement> result = new ArrayList<>(valuesList.size());
            // Stops at the shorter list, so unpaired trailing entries are dropped.
            for (int i = 0; i < valuesList.size() && i < timeList.size(); i++) {
                SleepTimeChartElement chartElement = new SleepTimeChartElement();
                // Going through Number accepts any numeric type for times and percents.
                chartElement.setTimestamp(((Number)timeList.get(i)).longValue());
                chartElement.setPercent(((Number)valuesList.get(i)).floatValue());
                result.add(chartElement);
            }
            // The adapter takes the last element of this list as the end of a report without
            // one, so the order matters.
            Collections.sort(result);
            return result;
        } else {
            return new ArrayList<>();
        }
    }

    @Override
    public BarGraphAdapter getAdapter(Context context) {
        return new SleepTimeBarGraphAdapter(context);
    }

    @Override
    public String getPropertyName() {
        return "charts";
    }

    @Override
    public String getHandledType() {
        return "sleepreport";
    }

}
