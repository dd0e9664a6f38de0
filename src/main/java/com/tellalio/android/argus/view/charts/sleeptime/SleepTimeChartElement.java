package com.tellalio.android.argus.view.charts.sleeptime;

import com.tellalio.android.argus.view.charts.Timestamp;

/**
 * One sleep measurement: the share of movement (0..1) at its time.
 */
public class SleepTimeChartElement extends Timestamp {

    private float percent;

    public float getPercent() {
        return percent;
    }

    public void setPercent(float percent) {
        this.percent = percent;
    }
}
