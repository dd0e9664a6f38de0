/*
 * Holds one segment of an activity (distance, start timestamp, whole-second duration and a display
 * fraction) and derives speed and pace from distance and duration.
 */
package com.tellalio.android.argus.check_ins.split;

public class Split {

    private double distance;
    private long startTimeStamp;
    private long durationInSeconds;
    private float percent;

    public Split() {
    }

    /**
     * Distance per second; a zero duration returns 0 instead of an infinite or NaN quotient.
     */
    public double getSpeed() {
        if (durationInSeconds == 0) {
            return 0;
        }
        return distance / durationInSeconds;
    }

    /**
     * Seconds per unit of distance, the inverse of speed; zero distance returns 0.
     */
    public double getPace() {
        if (distance == 0) {
            return 0;
        }
        return durationInSeconds/distance;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(final double distance) {
        this.distance = distance;
    }

    public long getStartTimeStamp() {
        return startTimeStamp;
    }

    public void setStartTimeStamp(final long startTimeStamp) {
        this.startTimeStamp = startTimeStamp;
    }

    public long getDurationInSeconds() {
        return durationInSeconds;
    }

    public void setDurationInSeconds(final long durationInSeconds) {
        this.durationInSeconds = durationInSeconds;
    }

    /**
     * Stored as a fraction and returned as a percentage, so 0.5 reads back as 50.
     */
    public float getPercent() {
        return percent * 100;
    }

    public void setPercent(final float percent) {
        this.percent = percent;
    }
}
