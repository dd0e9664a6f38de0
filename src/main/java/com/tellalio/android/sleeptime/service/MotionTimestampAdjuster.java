package com.tellalio.android.sleeptime.service;

/**
 * Class which calculates correct timestamp on base of given elapsed time of measurement.
 */
public class MotionTimestampAdjuster {

    public MotionTimestampAdjuster() {

    }

    /**
     * Maps a System.nanoTime-based stamp onto wall-clock milliseconds. For example, a stamp
     * 2,500,000,000 ns old gives now minus 2500 ms.
     */
    public long calculateCorrectedTimestamp(long sensorNanoTime) {
        final long elapsedTimeMillis = (getNanoTime() - sensorNanoTime) / 1000000;
        return getCurrentTimeMillis() - elapsedTimeMillis;
    }

    protected long getNanoTime() {
        return System.nanoTime();
    }

    protected long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }
}
