/*
 * Turns a list of check-ins into timeline dots. Each glucose check-in becomes a GlucoseTimelineDot
 * holding its value. Each consumed-calories check-in becomes a CarbsTimelineDot holding the carbs
 * that CaloriesManager extracts from it. Both kinds are placed by time of day rather than absolute
 * time, so dots from different days share one axis. Other check-in types are skipped, and output
 * order follows input order.
 */
package com.tellalio.android.argus.glucose.model;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.glucose.customview.timeline.CarbsTimelineDot;
import com.tellalio.android.argus.glucose.customview.timeline.GlucoseTimelineDot;
import com.tellalio.android.argus.glucose.customview.timeline.TimelineDot;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class TimelineEventGenerator {

    public List<TimelineDot> createEventsFromCheckins(List<ICheckIn> checkInsForColor) {
        List<TimelineDot> timelineDotList = new ArrayList<>();
        for (ICheckIn checkin : checkInsForColor) {
            String type = checkin.getType();
            if (isGlucose(type)) {
                // The value is truncated toward zero, so 7.9 becomes 7.
                int value = (int) checkin.getValue();
                long timestamp = calculateMidnightTimestamp(checkin);
                timelineDotList.add(new GlucoseTimelineDot(value, timestamp, R.color.new_fab_glucose));
            }
            if (isCarbs(type)) {
                double value = CaloriesManager.getCarbsFromFoodCheckin(checkin);
                long timestamp = calculateMidnightTimestamp(checkin);
                timelineDotList.add(new CarbsTimelineDot((int) value, timestamp, R.color.calorie_mama));
            }
        }
        return timelineDotList;
    }

    private boolean isCarbs(String type) {
        return "consumedcalories".equalsIgnoreCase(type);
    }

    private boolean isGlucose(String type) {
        return "glucose".equalsIgnoreCase(type);
    }

    // Milliseconds elapsed since local midnight of the check-in's day
    private long calculateMidnightTimestamp(ICheckIn checkin) {
        long timeStamp = checkin.getTimeStamp();
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(timeStamp);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Example: a check-in at 08:30 local time gives 8.5 × 3,600,000 = 30,600,000. The calendar
        // uses the device's default time zone.
        return timeStamp - calendar.getTimeInMillis();
    }
}
