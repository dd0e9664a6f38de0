/*
 * Turns raw sleep samples into summary numbers. normalize keeps the samples inside a time window
 * and divides their values by the largest one. countSleepTimePhases splits a window's length into
 * awake, light and deep time by the share of samples in each value band. Those bands sit between 0
 * and 1, the range normalize maps non-negative values into.
 */
package com.tellalio.android.sleeptime.algorithm;

import java.util.ArrayList;
import java.util.List;

public class SleepTimeDataProcessor {

    /**
     * A value of at least 0.9 counts as awake, from 0.4 up to that as light, and below 0.4 as
     * deep.
     */
    public static final double PHASE_WAKE_THRESHOLD = 0.9f;
    public static final double PHASE_LIGHT_THRESHOLD = 0.4f;

    public SleepTimeDataProcessor() {

    }

    public SleepTimeDataPoint[] normalize(long startTimestamp, long endTimestamp, SleepTimeDataPoint[] dataPoints) {
        SleepTimeDataPoint[] retVal = null;
        // Null or empty input returns null; input with no sample in the inclusive window returns
        // an empty array.
        if (dataPoints != null && dataPoints.length > 0) {
            List<SleepTimeDataPoint> dataPointList = new ArrayList<>(dataPoints.length);
            double maxValue = 0;

            for (SleepTimeDataPoint dataPoint : dataPoints) {
                if (startTimestamp <= dataPoint.getTimestamp() && dataPoint.getTimestamp() <= endTimestamp) {
                    double newValue = dataPoint.getValue();
                    if (newValue > maxValue) {
                        maxValue = newValue;
                    }
                    dataPointList.add(dataPoint);
                }
            }

            retVal = new SleepTimeDataPoint[dataPointList.size()];
            dataPointList.toArray(retVal);

            // A max of 0 is skipped to avoid dividing by zero, and a max of 1 would change
            // nothing; for values 2 and 4 the max is 4 and they become 0.5 and 1.0.
            if (maxValue != 1 && maxValue != 0) {
                for (int i = 0; i < retVal.length; ++i) {
                    if (retVal[i] != null) {
                        double oldValue = retVal[i].getValue();
                        if (oldValue != 0) {
                            retVal[i] = new SleepTimeDataPoint(retVal[i].getTimestamp(), oldValue / maxValue);
                        }
                    }
                }
            }
        }
        return retVal;
    }

    public SleepTimePhases countSleepTimePhases(long startTimestamp, long endTimestamp, SleepTimeDataPoint[] dataPoints) {
        SleepTimePhases result = null;
        if (dataPoints != null && dataPoints.length > 0) {
            double duration = Math.abs(endTimestamp - startTimestamp) / 1000.0; //All measured in second
            double awakeDuration = duration;
            double lightDuration = 0;
            double deepDuration = 0;
            double efficiency = 0;
            // Below 30 samples the whole span stays awake with efficiency 0, and samples are not
            // checked against the window. For 3600000 ms and 60 samples, 6 wake, 30 light and 24
            // deep give 360, 1800 and 1440 seconds and efficiency 3240*100/3600 = 90.
            if (dataPoints.length >= 30) {
                int wakeCount = 0;
                int lightCount = 0;
                int deepCount = 0;
                for (SleepTimeDataPoint dataPoint : dataPoints) {
                    double value = dataPoint.getValue();
                    if (value >= PHASE_WAKE_THRESHOLD) {
                        wakeCount++;
                    } else if (value < PHASE_WAKE_THRESHOLD && value >= PHASE_LIGHT_THRESHOLD) {
                        lightCount++;
                    } else {
                        deepCount++;
                    }
                }

                awakeDuration = duration * wakeCount / dataPoints.length;
                lightDuration = duration * lightCount / dataPoints.length;
                deepDuration = duration * deepCount / dataPoints.length;

                double sleepDuration = duration - awakeDuration;
                efficiency = sleepDuration * 100 / duration;
            }

            result = new SleepTimePhases(deepDuration, lightDuration, awakeDuration, efficiency);
        }
        return result;
    }
}
