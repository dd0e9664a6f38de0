package com.tellalio.android.argus.streak;

/**
 * Source of the current time for the streak service.
 */
public class TimeHelper {

    /**
     * @return the current wall-clock time in milliseconds since the epoch
     */
    public long getCurrentTime() {
        return System.currentTimeMillis();
    }
}
