/*
 * One bar slot: a timestamp plus a running sum and count of added percents. Its mean stays 0 until
 * a value is added, which avoids dividing by zero.
 */
package com.tellalio.android.argus.view.charts.sleeptime;

import com.tellalio.android.argus.view.charts.Timestamp;

public class SleepTimeMeasurement extends Timestamp {
    private float percent;
    private int amount;

    public SleepTimeMeasurement() {
    }

    public float getPercent() {
        return percent;
    }

    public void addMeasurement(float measurement) {
        amount++;
        percent += measurement;
    }

    public float getMeanPercent() {
        return amount == 0 ? 0 : percent / amount;
    }

    public int getAmount() {
        return amount;
    }
}
