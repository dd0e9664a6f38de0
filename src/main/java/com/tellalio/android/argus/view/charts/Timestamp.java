package com.tellalio.android.argus.view.charts;

/**
 * A chart value placed at a point in time, in milliseconds. Values sort by that time, earliest
 * first.
 */
public class Timestamp implements Comparable<Timestamp> {

    private long timestamp;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Moves the time later by the given milliseconds.
     */
    public void addTimestamp(long milliseconds) {
        timestamp += milliseconds;
    }

    @Override
    public int compareTo(Timestamp other) {
        return Long.compare(timestamp, other.timestamp);
    }
}
