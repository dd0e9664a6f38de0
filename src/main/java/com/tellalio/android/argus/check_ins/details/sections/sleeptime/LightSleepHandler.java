/*
 * Builds the "Light Sleep" grid cell as the lightDuration share of the sleep report's total
 * duration, shown as a rounded whole percentage.
 */
package com.tellalio.android.argus.check_ins.details.sections.sleeptime;

import com.tellalio.android.argus.api.model.ICheckIn;

import java.util.List;
import java.util.Map;

public class LightSleepHandler implements GridElementHandler {
    public static final String TAG = LightSleepHandler.class.getSimpleName();

    private GridElementHandlerHelper mGridElementHandlerHelper = new GridElementHandlerHelper();

    @Override
    public boolean isSupported(List<? extends ICheckIn> checkIns) {
        Map<String, Object> sleepReport = mGridElementHandlerHelper.getSleepReport(checkIns);
        // Both entries must be present, since the percentage divides one by the other.
        return sleepReport != null && sleepReport.get("lightDuration") != null && sleepReport.get("duration") != null;
    }

    @Override
    public GridElement getCaptionAndValue(List<? extends ICheckIn> checkIns) {
        GridElement gridElement = new GridElement();
        Map<String, Object> sleepReport = mGridElementHandlerHelper.getSleepReport(checkIns);
        Number awakeTime = (Number) sleepReport.get("lightDuration");
        gridElement.setName("Light Sleep");
        Number duration = (Number) sleepReport.get("duration");
        // For example, lightDuration 14400 over duration 28800 gives 50.0, shown as "50%".
        double awakePercent = awakeTime.doubleValue() / duration.doubleValue() * 100;
        gridElement.setValue(String.valueOf(Math.round(awakePercent)) + "%");

        return gridElement;
    }

    @Override
    public String getName() {
        return TAG;
    }
}
