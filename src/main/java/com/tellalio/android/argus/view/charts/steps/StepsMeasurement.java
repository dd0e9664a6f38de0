/*
 * Accumulates the steps and distance of one chart interval on top of a Timestamp; the adapter adds
 * each element's values in and reads the totals back for bar heights and running sums.
 */
package com.tellalio.android.argus.view.charts.steps;

import com.tellalio.android.argus.view.charts.Timestamp;

public class StepsMeasurement extends Timestamp{
    private long distance;
    private long steps;

    public long getDistance() {
        return distance;
    }
    public long getSteps() {
        return steps;
    }

    public void addSteps(long amount)
    {
        steps = steps + amount;
    }

    public void addDistance(long amount) {
        distance = distance + amount;
    }

    public int getAmount() {
        return 0;
    }
}
