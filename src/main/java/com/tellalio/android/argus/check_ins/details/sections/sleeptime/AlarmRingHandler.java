/*
 * Builds the "Alarm ring" grid cell for a sleep report. isSupported accepts the check-ins only
 * when the first check-in's sleep report has a firstAlarmRingTime entry. getCaptionAndValue then
 * formats that entry as a clock time.
 */
package com.tellalio.android.argus.check_ins.details.sections.sleeptime;

import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.datetime.DateUtils;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

public class AlarmRingHandler implements GridElementHandler {
    public static final String TAG = AlarmRingHandler.class.getSimpleName();

    private final GridElementHandlerHelper gridElementHandlerHelper = new GridElementHandlerHelper();

    @Override
    public boolean isSupported(List<? extends ICheckIn> checkIns) {

        Map<String, Object> sleepReport = gridElementHandlerHelper.getSleepReport(checkIns);
        // A missing report or a null entry both mean this cell is not shown.
        return sleepReport != null && sleepReport.get("firstAlarmRingTime") != null;
    }

    @Override
    public GridElement getCaptionAndValue(List<? extends ICheckIn> checkIns) {
        GridElement gridElement = new GridElement();
        Map<String, Object> sleepReport = gridElementHandlerHelper.getSleepReport(checkIns);
        Number firstAlarmRingTime = (Number) sleepReport.get("firstAlarmRingTime");

        gridElement.setName("Alarm ring");

        // The format is locale-aware and is set to the first check-in's zone, so the ring time
        // appears as local time where the check-in was made.
        SimpleDateFormat timeFormat = DateUtils.getSimpleLocaleHourWithTimeZoneFormat(AppContextProvider.getContext());
        timeFormat.setTimeZone(checkIns.get(0).countDateTimeZone().toTimeZone());
        // The number is read as milliseconds since the epoch, which DateFormat accepts as a
        // Number.
        String alarmRingTime = timeFormat.format(firstAlarmRingTime.longValue());
        gridElement.setValue(alarmRingTime);

        return gridElement;
    }

    @Override
    public String getName() {
        return TAG;
    }
}
