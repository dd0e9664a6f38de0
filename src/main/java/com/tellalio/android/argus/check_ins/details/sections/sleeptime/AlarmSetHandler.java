/*
 * Builds the "Alarm set" grid cell from the alarmTime entry of the first check-in's sleep report.
 * The entry is rendered as a clock time in the check-in's zone, in the same way as the alarm ring
 * cell.
 */
package com.tellalio.android.argus.check_ins.details.sections.sleeptime;

import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.datetime.DateUtils;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

public class AlarmSetHandler implements GridElementHandler {

    public static final String TAG = AlarmSetHandler.class.getSimpleName();

    private final GridElementHandlerHelper gridElementHandlerHelper = new GridElementHandlerHelper();

    @Override
    public boolean isSupported(List<? extends ICheckIn> checkIns) {
        Map<String, Object> sleepReport = gridElementHandlerHelper.getSleepReport(checkIns);
        // The cell is offered only when the report exists and holds a non-null alarmTime.
        return sleepReport != null && sleepReport.get("alarmTime") != null;
    }

    @Override
    public GridElement getCaptionAndValue(List<? extends ICheckIn> checkIns) {
        GridElement gridElement = new GridElement();
        Map<String, Object> sleepReport = gridElementHandlerHelper.getSleepReport(checkIns);
        Number alarmTime = (Number) sleepReport.get("alarmTime");

        //set 'alarm set' value
        SimpleDateFormat timeFormat = DateUtils.getSimpleLocaleHourWithTimeZoneFormat(AppContextProvider.getContext());
        // The zone comes from the first check-in, matching where getSleepReport reads the report.
        timeFormat.setTimeZone(checkIns.get(0).countDateTimeZone().toTimeZone());
        gridElement.setName("Alarm set");
        String alarmTimeString = timeFormat.format(alarmTime.longValue());
        gridElement.setValue(alarmTimeString);

        return gridElement;
    }

    @Override
    public String getName() {
        return TAG;
    }
}
