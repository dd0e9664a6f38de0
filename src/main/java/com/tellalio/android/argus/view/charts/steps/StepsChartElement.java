package com.tellalio.android.argus.view.charts.steps;

import com.tellalio.android.argus.view.charts.Timestamp;

/**
 * The steps and distance of one span, placed at the span's end as an offset from the check-in
 * start.
 */
public class StepsChartElement extends Timestamp {

    private int stepCountInSpan;
    private long distance;

    public int getStepCountInSpan() {
        return stepCountInSpan;
    }

    public void setStepCountInSpan(int stepCountInSpan) {
        this.stepCountInSpan = stepCountInSpan;
    }

    public long getDistance() {
        return distance;
    }

    public void setDistance(long distance) {
        this.distance = distance;
    }
}
