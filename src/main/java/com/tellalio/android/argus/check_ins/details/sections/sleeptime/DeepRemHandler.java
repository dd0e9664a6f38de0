/*
 * Builds the "Deep + REM" grid cell as the deepDuration share of the sleep report's total
 * duration, rounded to a whole percentage.
 */
package com.tellalio.android.argus.check_ins.details.sections.sleeptime;

import com.tellalio.android.argus.api.model.ICheckIn;

import java.util.List;
import java.util.Map;

public class DeepRemHandler implements GridElementHandler {

    public static final String TAG = DeepRemHandler.class.getSimpleName();

    private GridElementHandlerHelper mGridElementHandlerHelper = new GridElementHandlerHelper();

    @Override
    public boolean isSupported(List<? extends ICheckIn> checkIns) {
        Map<String, Object> sleepReport = mGridElementHandlerHelper.getSleepReport(checkIns);
        // Offered only when both the deep duration and the total duration are present in the
        // report.
        return sleepReport != null && sleepReport.get("deepDuration") != null && sleepReport.get("duration") != null;
    }

    @Override
    public GridElement getCaptionAndValue(List<? extends ICheckIn> checkIns) {
        GridElement gridElement = new GridElement();
        Map<String, Object> sleepReport = mGridElementHandlerHelper.getSleepReport(checkIns);
        Number awakeTime = (Number) sleepReport.get("deepDuration");
        gridElement.setName("Deep + REM");
        Number duration = (Number) sleepReport.get("duration");
        // For example, deepDuration 7200 over duration 28800 gives 25.0, displayed as "25%";
        // Math.round rounds halves up.
        double awakePercent = awakeTime.doubleValue() / duration.doubleValue() * 100;
        gridElement.setValue(String.valueOf(Math.round(awakePercent)) + "%");

        return gridElement;
    }

    @Override
    public String getName() {
        return TAG;
    }

}
