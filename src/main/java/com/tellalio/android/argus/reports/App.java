package com.tellalio.android.argus.reports;

/**
 * Apps that offer insight reports. Each is chosen by the check-in type its screens pass in.
 */
public enum App {
    HEARTRATE("heartrate"),
    SLEEPTIME("sleepreport"),
    GLUCOSEREPORT("glucosereport");

    private final String expectedCheckinType;

    App(String expectedCheckinType) {
        this.expectedCheckinType = expectedCheckinType;
    }

    /**
     * @return Check-in type a report screen of this app is opened for.
     */
    public String getExpectedCheckinType() {
        return expectedCheckinType;
    }
}
