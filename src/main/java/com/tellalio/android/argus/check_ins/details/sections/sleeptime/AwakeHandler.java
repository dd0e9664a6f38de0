/*
 * Builds the "Awake" grid cell as the share of the sleep report's total duration spent awake,
 * shown as a whole percentage.
 */
package com.tellalio.android.argus.check_ins.details.sections.sleeptime;

import com.tellalio.android.argus.api.model.ICheckIn;

import java.util.List;
import java.util.Map;

public class AwakeHandler implements GridElementHandler {

    public static final String TAG = AwakeHandler.class.getSimpleName();

    private final GridElementHandlerHelper gridElementHandlerHelper = new GridElementHandlerHelper();

    @Override
    public boolean isSupported(List<? extends ICheckIn> checkIns) {
        Map<String, Object> sleepReport = gridElementHandlerHelper.getSleepReport(checkIns);
        // Both entries are needed because the value is a ratio of the two.
        return sleepReport != null && sleepReport.get("awakeDuration") != null && sleepReport.get("duration") != null;
    }

    @Override
    public GridElement getCaptionAndValue(List<? extends ICheckIn> checkIns) {
        GridElement gridElement = new GridElement();
        Map<String, Object> sleepReport = gridElementHandlerHelper.getSleepReport(checkIns);
        Number awakeTime = (Number) sleepReport.get("awakeDuration");
        Number duration = (Number) sleepReport.get("duration");
        gridElement.setName("Awake");
        // Both values must be in the same unit. For example, awakeDuration 1800 and duration 28800
        // give 6.25, which rounds to "6%".
        double awakePercent = awakeTime.doubleValue() / duration.doubleValue() * 100;
        gridElement.setValue(String.valueOf(Math.round(awakePercent)) + "%");
        return gridElement;
    }

    @Override
    public String getName() {
        return TAG;
    }
}
