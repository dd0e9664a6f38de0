/*
 * Builds the "Snoozed" grid cell from the sleep report's snoozeCount. The count is formatted
 * through the unit_time plural resource, so the wording follows the count's plural form.
 */
package com.tellalio.android.argus.check_ins.details.sections.sleeptime;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.utils.AppContextProvider;

import java.util.List;
import java.util.Map;

public class SnoozedHandler  implements GridElementHandler {

    public static final String TAG = SnoozedHandler.class.getSimpleName();

    private GridElementHandlerHelper mGridElementHandlerHelper = new GridElementHandlerHelper();

    @Override
    public boolean isSupported(List<? extends ICheckIn> checkIns) {
        Map<String, Object> sleepReport = mGridElementHandlerHelper.getSleepReport(checkIns);
        // Offered only when the first check-in's report has a non-null snoozeCount.
        return sleepReport != null && sleepReport.get("snoozeCount") != null;
    }

    @Override
    public GridElement getCaptionAndValue(List<? extends ICheckIn> checkIns) {
        GridElement gridElement = new GridElement();
        Map<String, Object> sleepReport = mGridElementHandlerHelper.getSleepReport(checkIns);
        Number snoozeCount = (Number) sleepReport.get("snoozeCount");
        gridElement.setName("Snoozed");
        // The count is passed both to choose the plural form and as the format argument; intValue
        // truncates, so 2.9 is shown as 2.
        gridElement.setValue(String.valueOf(AppContextProvider.getContext().getResources().getQuantityString(R.plurals.unit_time, snoozeCount.intValue(), snoozeCount.intValue())));
        return gridElement;
    }

    @Override
    public String getName() {
        return TAG;
    }
}
